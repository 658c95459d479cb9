/*
 * Hooks the mod into JEI: the @JeiPlugin annotation lets JEI find the class, and JEI then calls
 * its register methods. The IRecipeType constants are the keys that tie together each category,
 * the recipe lists added for it and the blocks listed as its crafting stations. For a category to
 * show its recipes and stations, the same constant has to be used in every one of those steps.
 * Besides recipes, the plugin adds info pages for the storage network items and keeps JEI's
 * overlay off the synthesis recipe panel of ChemistryMachineScreen.
 */
package com.selvoza.chemistry.integration.jei;

import com.selvoza.chemistry.client.ChemistryMachineScreen;
import com.selvoza.chemistry.core.ItemComposition;
import com.selvoza.chemistry.data.AlloyFurnaceRecipeRegistry;
import com.selvoza.chemistry.data.ChemicalReactionRegistry;
import com.selvoza.chemistry.data.CompositionRegistry;
import com.selvoza.chemistry.machine.AlloyFurnaceRecipe;
import com.selvoza.chemistry.machine.ChemicalReaction;
import com.selvoza.chemistry.machine.CompoundDecomposition;
import com.selvoza.chemistry.machine.CompoundDecompositionCatalog;
import com.selvoza.chemistry.machine.FuelCellGenerationRecipe;
import com.selvoza.chemistry.machine.GeothermalGenerationRecipe;
import com.selvoza.chemistry.registry.ModBlocks;
import com.selvoza.chemistry.registry.ModItems;
import com.selvoza.chemistry.toolassembly.ToolAssemblyRecipe;
import com.selvoza.chemistry.toolassembly.ToolAssemblyRecipeRegistry;

import java.util.List;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.constants.RecipeTypes;
import mezz.jei.api.gui.handlers.IGuiContainerHandler;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.types.IRecipeType;
import mezz.jei.api.registration.IGuiHandlerRegistration;
import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;

import net.minecraft.client.renderer.Rect2i;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

@JeiPlugin
public final class KelimChemistryJeiPlugin implements IModPlugin {
    /**
     * DECOMPOSITION and SYNTHESIS both carry ItemComposition, so the one composition list feeds
     * two separate views, told apart only by these ids.
     */
    public static final IRecipeType<ItemComposition> DECOMPOSITION = IRecipeType.create(
            "kelimchemistry",
            "decomposition",
            ItemComposition.class
    );

    public static final IRecipeType<ItemComposition> SYNTHESIS = IRecipeType.create(
            "kelimchemistry",
            "synthesis",
            ItemComposition.class
    );

    /**
     * COMPOUND_DECOMPOSITION carries entries from CompoundDecompositionCatalog rather than item
     * compositions.
     */
    public static final IRecipeType<CompoundDecomposition> COMPOUND_DECOMPOSITION = IRecipeType.create(
            "kelimchemistry",
            "compound_decomposition",
            CompoundDecomposition.class
    );

    public static final IRecipeType<GeothermalGenerationRecipe> GEOTHERMAL_GENERATION = IRecipeType.create(
            "kelimchemistry",
            "geothermal_generation",
            GeothermalGenerationRecipe.class
    );
    public static final IRecipeType<ChemicalReaction> CHEMICAL_REACTION = IRecipeType.create(
            "kelimchemistry",
            "chemical_reaction",
            ChemicalReaction.class
    );
    public static final IRecipeType<FuelCellGenerationRecipe> FUEL_CELL_GENERATION = IRecipeType.create(
            "kelimchemistry",
            "fuel_cell_generation",
            FuelCellGenerationRecipe.class
    );
    public static final IRecipeType<ToolAssemblyRecipe> TOOL_ASSEMBLY = IRecipeType.create(
            "kelimchemistry",
            "tool_assembly",
            ToolAssemblyRecipe.class
    );
    public static final IRecipeType<AlloyFurnaceRecipe> ALLOY_FURNACE = IRecipeType.create(
            "kelimchemistry",
            "alloy_furnace",
            AlloyFurnaceRecipe.class
    );

    @Override
    public Identifier getPluginUid() {
        // JEI tells plugins apart by this id, so it must stay unique and unchanged.
        return Identifier.fromNamespaceAndPath("kelimchemistry", "jei_plugin");
    }

    @Override
    public void registerCategories(IRecipeCategoryRegistration registration) {
        // Every category built here takes this helper; the alloy, reaction, fuel cell, geothermal
        // and tool categories build their block icon from it.
        IGuiHelper guiHelper = registration.getJeiHelpers().getGuiHelper();
        registration.addRecipeCategories(
                new DecompositionRecipeCategory(guiHelper),
                new CompoundDecompositionRecipeCategory(guiHelper),
                new SynthesisRecipeCategory(guiHelper),
                new ChemicalReactionRecipeCategory(guiHelper),
                new FuelCellGenerationRecipeCategory(guiHelper),
                new GeothermalGenerationRecipeCategory(guiHelper),
                new ToolAssemblyRecipeCategory(guiHelper),
                new AlloyFurnaceRecipeCategory(guiHelper)
        );
    }

    @Override
    public void registerRecipes(IRecipeRegistration registration) {
        // List.copyOf takes one immutable snapshot, so both composition views get the same
        // recipes. It throws if the registry holds a null.
        List<ItemComposition> compositions = List.copyOf(CompositionRegistry.all());
        registration.addRecipes(DECOMPOSITION, compositions);
        registration.addRecipes(COMPOUND_DECOMPOSITION, CompoundDecompositionCatalog.all());
        registration.addRecipes(SYNTHESIS, compositions);
        // Geothermal and fuel cell generation each have one fixed recipe, wrapped in a one-element
        // list.
        registration.addRecipes(GEOTHERMAL_GENERATION, List.of(GeothermalGenerationRecipe.lava()));
        registration.addRecipes(CHEMICAL_REACTION, ChemicalReactionRegistry.all());
        registration.addRecipes(FUEL_CELL_GENERATION, List.of(FuelCellGenerationRecipe.hydrogenOxygen()));
        registration.addRecipes(TOOL_ASSEMBLY, ToolAssemblyRecipeRegistry.all());
        registration.addRecipes(ALLOY_FURNACE, AlloyFurnaceRecipeRegistry.all());
        // Each info page is tied to the item and takes its text from the lang key.
        registration.addIngredientInfo(
                ModItems.STORAGE_SERVER.get(),
                Component.translatable("jei.kelimchemistry.storage_server.info")
        );
        registration.addIngredientInfo(
                ModItems.SERVER_CABLE.get(),
                Component.translatable("jei.kelimchemistry.server_cable.info")
        );
        // addItemStackInfo attaches one shared text to all three endpoint stacks, while the calls
        // around it each cover a single item.
        registration.addItemStackInfo(
                List.of(
                        ModItems.IMPORT_ENDPOINT.toStack(),
                        ModItems.EXPORT_ENDPOINT.toStack(),
                        ModItems.STORAGE_ENDPOINT.toStack()
                ),
                Component.translatable("jei.kelimchemistry.storage_endpoint.info")
        );
        registration.addIngredientInfo(
                ModItems.STORAGE_INTERFACE.get(),
                Component.translatable("jei.kelimchemistry.storage_interface.info")
        );
    }

    @Override
    public void registerRecipeCatalysts(IRecipeCatalystRegistration registration) {
        // The decomposer is the station for both decomposition types.
        registration.addCraftingStation(DECOMPOSITION, ModBlocks.DECOMPOSER.get());
        registration.addCraftingStation(COMPOUND_DECOMPOSITION, ModBlocks.DECOMPOSER.get());
        registration.addCraftingStation(SYNTHESIS, ModBlocks.SYNTHESIZER.get());
        // Both electric furnaces and the alloy furnace are listed as stations for vanilla smelting
        // recipes. The alloy furnace is also the station for its own ALLOY_FURNACE type below.
        registration.addCraftingStation(RecipeTypes.SMELTING, ModBlocks.ELECTRIC_FURNACE.get());
        registration.addCraftingStation(RecipeTypes.SMELTING, ModBlocks.MAKESHIFT_ELECTRIC_FURNACE.get());
        registration.addCraftingStation(RecipeTypes.SMELTING, ModBlocks.ALLOY_FURNACE.get());
        registration.addCraftingStation(GEOTHERMAL_GENERATION, ModBlocks.GEOTHERMAL_GENERATOR.get());
        registration.addCraftingStation(CHEMICAL_REACTION, ModBlocks.CHEMICAL_REACTOR.get());
        registration.addCraftingStation(FUEL_CELL_GENERATION, ModBlocks.FUEL_CELL_GENERATOR.get());
        registration.addCraftingStation(TOOL_ASSEMBLY, ModBlocks.TOOL_ASSEMBLY_TABLE.get());
        registration.addCraftingStation(ALLOY_FURNACE, ModBlocks.ALLOY_FURNACE.get());
    }

    @Override
    public void registerGuiHandlers(IGuiHandlerRegistration registration) {
        registration.addGuiContainerHandler(ChemistryMachineScreen.class, new IGuiContainerHandler<>() {
            @Override
            public List<Rect2i> getGuiExtraAreas(ChemistryMachineScreen screen) {
                // The screen reports its synthesis panel as an optional rectangle. JEI gets a
                // one-element list when the panel is present and an empty list otherwise, so the
                // overlay avoids that area only while the panel exists.
                return screen.synthesisRecipePanelArea()
                        .map(List::of)
                        .orElseGet(List::of);
            }
        });
    }
}
