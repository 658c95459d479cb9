/*
 * Holds the current alloy furnace recipes as one immutable Snapshot behind an AtomicReference, so
 * a single call always sees a list and its id and index maps from the same load. replace builds a
 * new snapshot and swaps it in; until the first replace, every lookup sees the empty snapshot.
 * Each call reads CURRENT separately, so two calls made around a reload may see different
 * snapshots. Indices are positions in the list passed to replace.
 */
package com.selvoza.chemistry.data;

import com.selvoza.chemistry.machine.AlloyFurnaceRecipe;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicReference;

/** Immutable registry containing the latest successfully validated alloy furnace reload snapshot. */
public final class AlloyFurnaceRecipeRegistry {
    private static final AtomicReference<Snapshot> CURRENT = new AtomicReference<>(Snapshot.empty());

    private AlloyFurnaceRecipeRegistry() {
    }

    public static List<AlloyFurnaceRecipe> all() {
        return CURRENT.get().recipes();
    }

    public static Optional<AlloyFurnaceRecipe> find(String id) {
        // Keys are the Identifier.toString() form, so callers pass strings like ns:bronze; an
        // unknown id gives an empty Optional.
        return Optional.ofNullable(CURRENT.get().byId().get(id));
    }

    public static Optional<AlloyFurnaceRecipe> byIndex(int index) {
        List<AlloyFurnaceRecipe> recipes = all();
        // Negative or too-large indices give an empty Optional instead of throwing.
        return index >= 0 && index < recipes.size() ? Optional.of(recipes.get(index)) : Optional.empty();
    }

    public static int indexOf(String id) {
        // Returns -1 when the id is not in the current snapshot.
        return CURRENT.get().indexById().getOrDefault(id, -1);
    }

    public static void replace(List<AlloyFurnaceRecipe> recipes) {
        // If Snapshot.of throws on a duplicate id, set is never reached and the previous recipes
        // stay active.
        CURRENT.set(Snapshot.of(recipes));
    }

    private record Snapshot(
            List<AlloyFurnaceRecipe> recipes,
            Map<String, AlloyFurnaceRecipe> byId,
            Map<String, Integer> indexById
    ) {
        private static Snapshot empty() {
            return new Snapshot(List.of(), Map.of(), Map.of());
        }

        private static Snapshot of(List<AlloyFurnaceRecipe> recipes) {
            Objects.requireNonNull(recipes, "recipes");
            List<AlloyFurnaceRecipe> ordered = List.copyOf(recipes);
            Map<String, AlloyFurnaceRecipe> byId = new LinkedHashMap<>();
            Map<String, Integer> indexById = new LinkedHashMap<>();
            for (int index = 0; index < ordered.size(); index++) {
                AlloyFurnaceRecipe recipe = ordered.get(index);
                String id = recipe.id().toString();
                // putIfAbsent returns the earlier recipe when an id repeats, and that aborts the
                // whole snapshot.
                if (byId.putIfAbsent(id, recipe) != null) {
                    throw new IllegalArgumentException("Duplicate alloy furnace recipe id: " + id);
                }
                indexById.put(id, index);
            }
            // Map.copyOf makes unmodifiable maps with no defined iteration order, so recipe order
            // comes only from the ordered list.
            return new Snapshot(ordered, Map.copyOf(byId), Map.copyOf(indexById));
        }
    }
}
