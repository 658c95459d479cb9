// Stand-in for Minecraft's ItemContainerContents: the stacks of a container item, by slot.
package net.minecraft.world.item.component;

import com.mojang.serialization.Codec;
import java.util.List;
import java.util.stream.Stream;
import net.minecraft.world.item.ItemStack;

public final class ItemContainerContents {
    public static final ItemContainerContents EMPTY = new ItemContainerContents(List.of());
    /**
     * Encodes a plain list of optional stacks with no size cap, while Minecraft's codec writes
     * each stack with its slot index and caps the list at 256.
     */
    public static final Codec<ItemContainerContents> CODEC = ItemStack.OPTIONAL_CODEC.listOf()
            .xmap(ItemContainerContents::fromItems, contents -> contents.items);

    private final List<ItemStack> items;

    private ItemContainerContents(List<ItemStack> items) {
        this.items = items;
    }

    public static ItemContainerContents fromItems(List<ItemStack> items) {
        int last = items.size();
        while (last > 0 && items.get(last - 1).isEmpty()) {
            last--;
        }
        return last == 0 ? EMPTY : new ItemContainerContents(items.subList(0, last).stream().map(ItemStack::copy).toList());
    }

    public void copyInto(List<ItemStack> target) {
        for (int i = 0; i < target.size(); i++) {
            target.set(i, i < items.size() ? items.get(i).copy() : ItemStack.EMPTY);
        }
    }

    public Stream<ItemStack> stream() {
        return items.stream().map(ItemStack::copy);
    }

    public Stream<ItemStack> nonEmptyItemCopyStream() {
        return stream().filter(stack -> !stack.isEmpty());
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ItemContainerContents contents && ItemStack.listMatches(items, contents.items);
    }

    @Override
    public int hashCode() {
        return items.stream().mapToInt(stack -> stack.getItem().hashCode() * 31 + stack.getCount()).sum();
    }
}
