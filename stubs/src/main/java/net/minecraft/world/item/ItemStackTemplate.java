// Stand-in for Minecraft's ItemStackTemplate: an item, count and components to make stacks from.
package net.minecraft.world.item;

import net.minecraft.core.component.DataComponentPatch;

public record ItemStackTemplate(Item item, int count, DataComponentPatch components) implements ItemInstance {
    public ItemStackTemplate(Item item) {
        this(item, 1, DataComponentPatch.EMPTY);
    }

    public ItemStack create() {
        ItemStack stack = new ItemStack(item, count);
        stack.applyComponents(components);
        return stack;
    }

    @Override
    public Item getItem() {
        return item;
    }

    @Override
    public int getCount() {
        return count;
    }
}
