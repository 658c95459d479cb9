// Stand-in for Minecraft's InteractionResult.
package net.minecraft.world;

public sealed interface InteractionResult {
    Fail FAIL = new Fail();
    Pass PASS = new Pass();
    Success SUCCESS = new Success(false);
    Success SUCCESS_SERVER = new Success(true);

    default boolean consumesAction() {
        return this instanceof Success;
    }

    record Fail() implements InteractionResult {
    }

    record Pass() implements InteractionResult {
    }

    record Success(boolean serverOnly) implements InteractionResult {
    }
}
