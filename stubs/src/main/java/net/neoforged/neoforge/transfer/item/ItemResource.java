// Stand-in for NeoForge's ItemResource: an item with its components, without a count.
package net.neoforged.neoforge.transfer.item;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.transfer.resource.Resource;

public final class ItemResource implements Resource {
    public static final ItemResource EMPTY = new ItemResource(ItemStack.EMPTY);
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemResource> STREAM_CODEC =
            StreamCodec.composite(ItemStack.OPTIONAL_STREAM_CODEC, ItemResource::toStack, ItemResource::of);
    private final ItemStack prototype;

    private ItemResource(ItemStack prototype) {
        this.prototype = prototype;
    }

    public static ItemResource of(ItemStack stack) {
        return stack.isEmpty() ? EMPTY : new ItemResource(stack.copyWithCount(1));
    }

    @Override
    public boolean isEmpty() {
        return this == EMPTY || prototype.isEmpty();
    }

    public Item getItem() {
        return prototype.getItem();
    }

    public boolean matches(ItemStack stack) {
        return isEmpty() ? stack.isEmpty() : ItemStack.isSameItemSameComponents(prototype, stack);
    }

    public ItemStack toStack() {
        return toStack(1);
    }

    public ItemStack toStack(int count) {
        return isEmpty() || count <= 0 ? ItemStack.EMPTY : prototype.copyWithCount(count);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ItemResource resource
                && (isEmpty() ? resource.isEmpty() : !resource.isEmpty() && resource.matches(prototype));
    }

    @Override
    public int hashCode() {
        return isEmpty() ? 0 : prototype.getItem().hashCode();
    }

    @Override
    public String toString() {
        return isEmpty() ? "ItemResource[empty]" : "ItemResource[" + prototype + "]";
    }
}
