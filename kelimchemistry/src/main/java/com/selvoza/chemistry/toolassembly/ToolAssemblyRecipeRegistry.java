/*
 * Holds the active assembly recipes as one immutable snapshot behind an atomic reference. replace
 * builds a new snapshot and swaps it in whole, so each read sees the list and id map of a single
 * snapshot. Id lookups use the map, and index lookups use the order of the list passed to replace.
 */
package com.selvoza.chemistry.toolassembly;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicReference;

import net.minecraft.resources.Identifier;

public final class ToolAssemblyRecipeRegistry {
    /**
     * Starts empty, so before the first replace, all returns an empty list and every lookup finds
     * nothing.
     */
    private static final AtomicReference<Snapshot> CURRENT = new AtomicReference<>(Snapshot.empty());

    private ToolAssemblyRecipeRegistry() {
    }

    public static List<ToolAssemblyRecipe> all() {
        return CURRENT.get().recipes();
    }

    public static Optional<ToolAssemblyRecipe> find(Identifier id) {
        return Optional.ofNullable(CURRENT.get().byId().get(id));
    }

    public static Optional<ToolAssemblyRecipe> byIndex(int index) {
        List<ToolAssemblyRecipe> recipes = all();
        // Negative or out-of-range indexes give an empty Optional rather than an exception.
        return index >= 0 && index < recipes.size() ? Optional.of(recipes.get(index)) : Optional.empty();
    }

    /**
     * Linear scan that returns the position byIndex would use for this id, or -1 when the id is
     * absent.
     */
    public static int indexOf(Identifier id) {
        List<ToolAssemblyRecipe> recipes = all();
        for (int index = 0; index < recipes.size(); index++) {
            if (recipes.get(index).id().equals(id)) {
                return index;
            }
        }
        return -1;
    }

    public static void replace(List<ToolAssemblyRecipe> recipes) {
        // If the list repeats an id, Snapshot.of throws before set runs, so the current snapshot
        // stays in place.
        CURRENT.set(Snapshot.of(recipes));
    }

    private record Snapshot(List<ToolAssemblyRecipe> recipes, Map<Identifier, ToolAssemblyRecipe> byId) {
        private static Snapshot empty() {
            return new Snapshot(List.of(), Map.of());
        }

        private static Snapshot of(List<ToolAssemblyRecipe> recipes) {
            Objects.requireNonNull(recipes, "recipes");
            List<ToolAssemblyRecipe> ordered = List.copyOf(recipes);
            Map<Identifier, ToolAssemblyRecipe> byId = new LinkedHashMap<>();
            for (ToolAssemblyRecipe recipe : ordered) {
                // putIfAbsent returns the earlier entry when an id repeats, and that rejects the
                // whole list.
                ToolAssemblyRecipe previous = byId.putIfAbsent(recipe.id(), recipe);
                if (previous != null) {
                    throw new IllegalArgumentException("Duplicate tool assembly recipe id: " + recipe.id());
                }
            }
            // The list keeps the input order for index lookups, and the map is turned into an
            // immutable copy.
            return new Snapshot(ordered, Map.copyOf(byId));
        }
    }
}
