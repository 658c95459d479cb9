// Stand-in for Minecraft's InteractionResult.
package net.minecraft.world;

public sealed interface InteractionResult {
    Fail FAIL = new Fail();
    Pass PASS = new Pass();
    Success SUCCESS = new Success(false);
    Success SUCCESS_SERVER = new Success(true);
    TryEmptyHandInteraction TRY_WITH_EMPTY_HAND = new TryEmptyHandInteraction();

    default boolean consumesAction() {
        return this instanceof Success;
    }

    record Fail() implements InteractionResult {
    }

    record Pass() implements InteractionResult {
    }

    record Success(boolean serverOnly) implements InteractionResult {
    }

    /** A block's use with the item that leaves the click to the block's use without it. */
    record TryEmptyHandInteraction() implements InteractionResult {
    }
}
