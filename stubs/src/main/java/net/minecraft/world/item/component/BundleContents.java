// Stand-in for Minecraft's BundleContents: the stacks in a bundle.
package net.minecraft.world.item.component;

import com.mojang.serialization.Codec;
import java.util.List;
import net.minecraft.world.item.ItemStack;

public final class BundleContents {
    public static final BundleContents EMPTY = new BundleContents(List.of());
    public static final Codec<BundleContents> CODEC = ItemStack.OPTIONAL_CODEC.listOf()
            .xmap(BundleContents::new, contents -> contents.items);

    private final List<ItemStack> items;

    public BundleContents(List<ItemStack> items) {
        this.items = items.stream().filter(stack -> !stack.isEmpty()).map(ItemStack::copy).toList();
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof BundleContents contents && ItemStack.listMatches(items, contents.items);
    }

    @Override
    public int hashCode() {
        return items.size();
    }
}
