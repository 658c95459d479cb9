/*
 * Boots the game with JEI and checks what the mod's plugin left in JEI's runtime: category ids,
 * visible recipe counts, catalyst blocks per recipe type, info pages and screen handlers.
 */
package com.selvoza.chemistry.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.selvoza.chemistry.integration.jei.KelimChemistryJeiPlugin;
import com.selvoza.chemistry.machine.CompoundDecompositionCatalog;
import com.selvoza.chemistry.registry.ModBlocks;
import com.selvoza.chemistry.registry.ModItems;

import java.util.List;

import mezz.jei.api.constants.RecipeTypes;
import mezz.jei.library.StandInJei;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.loading.StandInLauncher;
import org.junit.jupiter.api.Test;

/** The JEI plugin's categories, recipes, catalysts, info pages and gui handler, as JEI's runtime holds them. */
class JeiPluginTest {
    @Test
    void thePluginRegistersItsCategoriesRecipesCatalystsInfoPagesAndGuiHandler() {
        StandInJei jei = StandInLauncher.boot().jei;
        // Compared as lists, so the order of the category keys is checked as well.
        assertEquals(List.of("decomposition", "compound_decomposition", "synthesis", "chemical_reaction", "fuel_cell_generation",
                "geothermal_generation", "tool_assembly", "alloy_furnace"),
                jei.categories.keySet().stream().map(type -> type.getUid().getPath()).toList());
        // The counts follow their own order, not the category order: geothermal comes fourth here
        // and chemical reaction fifth, so each count must match the type listed beside it.
        assertEquals(List.of(5, CompoundDecompositionCatalog.all().size(), 5, 1, 3, 1, 6, 2), List.of(
                jei.visibleRecipes(KelimChemistryJeiPlugin.DECOMPOSITION).size(),
                jei.visibleRecipes(KelimChemistryJeiPlugin.COMPOUND_DECOMPOSITION).size(),
                jei.visibleRecipes(KelimChemistryJeiPlugin.SYNTHESIS).size(),
                jei.visibleRecipes(KelimChemistryJeiPlugin.GEOTHERMAL_GENERATION).size(),
                jei.visibleRecipes(KelimChemistryJeiPlugin.CHEMICAL_REACTION).size(),
                jei.visibleRecipes(KelimChemistryJeiPlugin.FUEL_CELL_GENERATION).size(),
                jei.visibleRecipes(KelimChemistryJeiPlugin.TOOL_ASSEMBLY).size(),
                jei.visibleRecipes(KelimChemistryJeiPlugin.ALLOY_FURNACE).size()));

        // Vanilla smelting and crafting also list the mod's machines as catalysts, in this order.
        assertEquals(List.of(ModBlocks.ELECTRIC_FURNACE.get(), ModBlocks.MAKESHIFT_ELECTRIC_FURNACE.get(), ModBlocks.ALLOY_FURNACE.get()),
                jei.catalysts.get(RecipeTypes.SMELTING));
        assertEquals(List.of(ModBlocks.CRAFTING_TERMINAL.get()), jei.catalysts.get(RecipeTypes.CRAFTING));
        assertEquals(List.of(ModBlocks.DECOMPOSER.get()), jei.catalysts.get(KelimChemistryJeiPlugin.COMPOUND_DECOMPOSITION));
        // Catalysts across all recipe types total 12, including the five listed above.
        assertEquals(12, jei.catalystCount());

        assertEquals(7, jei.infoPages.size());
        // The third info page covers the three endpoint items together, and its first line is the
        // storage endpoint's translation key.
        assertEquals(List.of(ModItems.IMPORT_ENDPOINT.get(), ModItems.EXPORT_ENDPOINT.get(), ModItems.STORAGE_ENDPOINT.get()),
                jei.infoPages.get(2).stacks().stream().map(ItemStack::getItem).toList());
        assertEquals(Component.translatable("jei.kelimchemistry.storage_endpoint.info"), jei.infoPages.get(2).lines().getFirst());
        // ChemistryMachineScreen is the only screen with a gui handler.
        assertEquals(List.of(ChemistryMachineScreen.class), List.copyOf(jei.guiHandlers.keySet()));
    }
}
