/*
 * An alloy-furnace recipe that the constructor checks once, so every instance has 2 or 3 inputs in
 * a fixed order and values inside set limits. matches tests a whole row of slots by position, and
 * acceptsInput tests one slot. resultStack turns the result id into a stack when it is needed.
 */
package com.selvoza.chemistry.machine;

import com.selvoza.chemistry.toolassembly.ToolAssemblyIngredient;

import java.util.List;
import java.util.Objects;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.ItemStack;

/**
 * Explicit alloy-furnace synthesis. Ingredients reuse tool-assembly item and tag models.
*/
public record AlloyFurnaceRecipe(
    Identifier id,
    List<ToolAssemblyIngredient> inputs,
    Identifier resultItemId,
    int resultCount,
    int processTime,
    int energyPerTick
) {
    public AlloyFurnaceRecipe {
        id = Objects.requireNonNull(id, "id");
        // The inputs list is copied into an unmodifiable list, and the size check runs on that
        // copy.
        inputs = List.copyOf(inputs);
        resultItemId = Objects.requireNonNull(resultItemId, "resultItemId");
        if (inputs.size() < 2 || inputs.size() > 3) {
            throw new IllegalArgumentException("alloy recipe must contain between 2 and 3 inputs");
        }
        if (resultCount <= 0 || resultCount > 64) {
            throw new IllegalArgumentException("alloy result count must be between 1 and 64");
        }
        if (processTime <= 0 || processTime > 12000) {
            throw new IllegalArgumentException("alloy process time must be between 1 and 12000 ticks");
        }
        if (energyPerTick <= 0 || energyPerTick > 10000) {
            throw new IllegalArgumentException("alloy energy use must be between 1 and 10000 FE/t");
        }
    }

    /**
     * Slots are matched by position against the ingredient at the same index. Extra slots past the
     * inputs must be empty: a two-input recipe tested against three slots needs the third slot
     * empty. A list shorter than the inputs fails.
     */
    public boolean matches(List<ItemStack> stacks) {
        if (stacks.size() < inputs.size()) {
            return false;
        }
        for (int index = 0; index < inputs.size(); index++) {
            if (!inputs.get(index).matches(stacks.get(index))) {
                return false;
            }
        }
        for (int index = inputs.size(); index < stacks.size(); index++) {
            if (!stacks.get(index).isEmpty()) {
                return false;
            }
        }
        return true;
    }

    /// Returns whether the item in a single input slot participates in this recipe. Empty stacks are
    /// rejected.
    public boolean acceptsInput(int index, ItemStack stack) {
        if (index < 0 || index >= inputs.size() || stack.isEmpty()) {
            return false;
        }
        ToolAssemblyIngredient ingredient = inputs.get(index);
        // An ingredient's item id takes precedence. The tag id is used only when no item id is
        // set.
        if (ingredient.itemId() != null) {
            return Objects.equals(BuiltInRegistries.ITEM.getKey(stack.getItem()), ingredient.itemId());
        }
        return stack.is(TagKey.create(Registries.ITEM, ingredient.tagId()));
    }

    public ItemStack resultStack() {
        // Gives an empty stack when the result id is not a registered item.
        return BuiltInRegistries.ITEM.getOptional(resultItemId)
            .map(item -> new ItemStack(item, resultCount))
            .orElse(ItemStack.EMPTY);
    }
}
