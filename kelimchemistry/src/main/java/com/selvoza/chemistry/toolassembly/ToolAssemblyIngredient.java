/*
 * Describes one recipe input as either a single registry item or an item tag, plus a required
 * stack size, and tests stacks against it. The constructor rejects definitions that set both
 * sources or neither, or a count outside 1 to 64. matches checks the stack size before the item
 * identity, and the display methods build preview stacks from the item registry at call time.
 */
package com.selvoza.chemistry.toolassembly;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

public record ToolAssemblyIngredient(@Nullable Identifier itemId, @Nullable Identifier tagId, int count) {
    public ToolAssemblyIngredient {
        // Comparing the two null tests rejects both-null and both-set, so later code can rely on
        // exactly one of itemId or tagId being present.
        if ((itemId == null) == (tagId == null)) {
            throw new IllegalArgumentException("assembly ingredient must define exactly one item or tag");
        }
        if (count <= 0 || count > 64) {
            throw new IllegalArgumentException("assembly ingredient count must be between 1 and 64");
        }
    }

    public boolean matches(ItemStack stack) {
        // Larger stacks still match; a count of 3 accepts a stack of 5.
        if (stack.isEmpty() || stack.getCount() < count) {
            return false;
        }
        if (itemId != null) {
            return Objects.equals(BuiltInRegistries.ITEM.getKey(stack.getItem()), itemId);
        }
        // Reached only when itemId is null, so the constructor guarantees tagId is set here.
        return stack.is(TagKey.create(Registries.ITEM, tagId));
    }

    public List<ItemStack> displayStacks() {
        if (itemId != null) {
            Item item = BuiltInRegistries.ITEM.getOptional(itemId).orElse(null);
            // An id absent from the item registry yields an empty list rather than an error.
            return item == null ? List.of() : List.of(new ItemStack(item, count));
        }
        List<ItemStack> stacks = new ArrayList<>();
        for (Holder<Item> holder : BuiltInRegistries.ITEM.getTagOrEmpty(TagKey.create(Registries.ITEM, tagId))) {
            stacks.add(new ItemStack(holder, count));
        }
        return List.copyOf(stacks);
    }

    public ItemStack displayStack() {
        List<ItemStack> stacks = displayStacks();
        return stacks.isEmpty() ? ItemStack.EMPTY : stacks.getFirst().copy();
    }
}
