/*
 * Immutable bundle of four catalogs: item compositions, chemical reactions, tool assembly recipes
 * and alloy furnace recipes. Construction copies each list and rejects any duplicate id within a
 * list. current() fills it from the four registries.
 */
package com.selvoza.chemistry.network;

import com.selvoza.chemistry.core.ItemComposition;
import com.selvoza.chemistry.data.AlloyFurnaceRecipeRegistry;
import com.selvoza.chemistry.data.ChemicalReactionRegistry;
import com.selvoza.chemistry.data.CompositionRegistry;
import com.selvoza.chemistry.machine.AlloyFurnaceRecipe;
import com.selvoza.chemistry.machine.ChemicalReaction;
import com.selvoza.chemistry.toolassembly.ToolAssemblyRecipe;
import com.selvoza.chemistry.toolassembly.ToolAssemblyRecipeRegistry;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public record RecipeCatalogSnapshot(
    List<ItemComposition> compositions,
    List<ChemicalReaction> reactions,
    List<ToolAssemblyRecipe> toolAssemblyRecipes,
    List<AlloyFurnaceRecipe> alloyFurnaceRecipes
) {
    /**
     * Every path, including current(), goes through here, so each snapshot holds unmodifiable
     * lists with ids unique per list, and List.copyOf also throws on a null list or element.
     */
    public RecipeCatalogSnapshot {
        compositions = List.copyOf(compositions);
        reactions = List.copyOf(reactions);
        toolAssemblyRecipes = List.copyOf(toolAssemblyRecipes);
        alloyFurnaceRecipes = List.copyOf(alloyFurnaceRecipes);
        ensureUniqueIdentifiers(compositions, reactions, toolAssemblyRecipes, alloyFurnaceRecipes);
    }

    public static RecipeCatalogSnapshot current() {
        return new RecipeCatalogSnapshot(
            List.copyOf(CompositionRegistry.all()),
            ChemicalReactionRegistry.all(),
            ToolAssemblyRecipeRegistry.all(),
            AlloyFurnaceRecipeRegistry.all()
        );
    }

    private static void ensureUniqueIdentifiers(
        List<ItemComposition> compositions,
        List<ChemicalReaction> reactions,
        List<ToolAssemblyRecipe> toolAssemblyRecipes,
        List<AlloyFurnaceRecipe> alloyFurnaceRecipes
    ) {
        // One set is reused and cleared between lists, so ids only need to be unique within a
        // list: a composition and a reaction may share an id, but two reactions with id x throw.
        Set<String> identifiers = new HashSet<>();
        for (ItemComposition composition : compositions) {
            if (!identifiers.add(composition.itemId())) {
                // The first duplicate aborts construction, so no partially checked snapshot is
                // ever returned.
                throw new IllegalArgumentException("Duplicate composition item id: " + composition.itemId());
            }
        }

        identifiers.clear();
        for (ChemicalReaction reaction : reactions) {
            if (!identifiers.add(reaction.id())) {
                throw new IllegalArgumentException("Duplicate chemical reaction id: " + reaction.id());
            }
        }

        identifiers.clear();
        for (ToolAssemblyRecipe recipe : toolAssemblyRecipes) {
            // Tool assembly and alloy furnace ids are compared by their string form.
            String id = recipe.id().toString();
            if (!identifiers.add(id)) {
                throw new IllegalArgumentException("Duplicate tool assembly recipe id: " + id);
            }
        }

        identifiers.clear();
        for (AlloyFurnaceRecipe recipe : alloyFurnaceRecipes) {
            String id = recipe.id().toString();
            if (!identifiers.add(id)) {
                throw new IllegalArgumentException("Duplicate alloy furnace recipe id: " + id);
            }
        }
    }
}
