/*
 * Defines an assembly recipe as up to eight ordered component inputs, an optional tool input, and
 * an output item and count. The constructor enforces that shape. matches compares stacks slot by
 * slot, and assemble builds the output, optionally carrying over the tool's component data.
 */
package com.selvoza.chemistry.toolassembly;

import java.util.List;
import java.util.Objects;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

public record ToolAssemblyRecipe(Identifier id, List<ToolAssemblyIngredient> components, @Nullable ToolAssemblyIngredient tool,
        Identifier resultItemId, int resultCount, boolean preserveToolData) {
    public ToolAssemblyRecipe {
        id = Objects.requireNonNull(id, "id");
        components = List.copyOf(components);
        resultItemId = Objects.requireNonNull(resultItemId, "resultItemId");
        // Without a tool at least two components are required; with a tool a single component is
        // enough.
        int minimumComponents = tool == null ? 2 : 1;
        if (components.size() < minimumComponents || components.size() > 8) {
            throw new IllegalArgumentException("assembly recipe must contain between " + minimumComponents
                    + " and 8 components");
        }
        if (resultCount <= 0 || resultCount > 64) {
            throw new IllegalArgumentException("assembly result count must be between 1 and 64");
        }
        if (tool != null && tool.count() != 1) {
            throw new IllegalArgumentException("assembly tool input must have a count of 1");
        }
        if (preserveToolData && tool == null) {
            throw new IllegalArgumentException("preserve_tool_data requires a tool input");
        }
    }

    public boolean matches(List<ItemStack> componentStacks, ItemStack toolStack) {
        if (componentStacks.size() < components.size()) {
            return false;
        }
        // Matching is positional: component i must fit stack i, so the right items placed in
        // different slots fail.
        for (int index = 0; index < components.size(); index++) {
            if (!components.get(index).matches(componentStacks.get(index))) {
                return false;
            }
        }
        // Slots beyond the recipe's components must be empty; with 3 components and 5 stacks,
        // stacks 3 and 4 must be empty.
        for (int index = components.size(); index < componentStacks.size(); index++) {
            if (!componentStacks.get(index).isEmpty()) {
                return false;
            }
        }
        // A recipe with no tool input requires the tool slot to be empty.
        return tool == null ? toolStack.isEmpty() : tool.matches(toolStack);
    }

    public ItemStack assemble(ItemStack toolStack) {
        ItemStack assembled = resultStack();
        if (preserveToolData && !toolStack.isEmpty()) {
            assembled.applyComponents(toolStack.getComponentsPatch());
            // The count is set again after the patch so that the output keeps resultCount.
            assembled.setCount(resultCount);
        }
        return assembled;
    }

    public ItemStack resultStack() {
        // An unregistered result id yields ItemStack.EMPTY instead of throwing.
        return BuiltInRegistries.ITEM.getOptional(resultItemId)
                .map(item -> new ItemStack(item, resultCount))
                .orElse(ItemStack.EMPTY);
    }
}
