/*
 * Connects the mod's chemistry machines to the JEI recipe viewer. At load, JEI calls the
 * registration hooks, which declare one category per recipe type, add the recipes, add info pages
 * for storage-network items, and link machine blocks and screens to those types. registerRecipes
 * also stores a copy of each refreshable registry in static fields. Once JEI's runtime exists, a
 * refresh callback is handed to ClientRecipeCatalogSync; each call diffs the live registries
 * against those copies and updates JEI in place. The callback is removed when the runtime goes
 * away.
 */
package com.selvoza.chemistry.integration.jei;

import com.selvoza.chemistry.client.ChemistryMachineScreen;
import com.selvoza.chemistry.client.ClientRecipeCatalogSync;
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
import mezz.jei.api.recipe.IRecipeManager;
import mezz.jei.api.recipe.types.IRecipeType;
import mezz.jei.api.registration.IGuiHandlerRegistration;
import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;
import mezz.jei.api.runtime.IJeiRuntime;

import net.minecraft.client.renderer.Rect2i;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * JEI entrypoint.
 */
@JeiPlugin
public final class KelimChemistryJeiPlugin implements IModPlugin {
    private static final Logger LOGGER = LoggerFactory.getLogger(KelimChemistryJeiPlugin.class);
    /**
     * Non-null only between onRuntimeAvailable and onRuntimeUnavailable; a refresh outside that
     * window does nothing.
     */
    private static volatile IJeiRuntime runtime;
    /**
     * Each list holds the recipes last handed to JEI for its type and is the "previous" side of
     * the next diff. Being volatile, a write here is visible to whichever thread runs the next
     * refresh.
     */
    private static volatile List<ItemComposition> registeredCompositions = List.of();
    private static volatile List<ChemicalReaction> registeredReactions = List.of();
    private static volatile List<ToolAssemblyRecipe> registeredToolAssemblyRecipes = List.of();
    private static volatile List<AlloyFurnaceRecipe> registeredAlloyFurnaceRecipes = List.of();

    /**
     * Decomposition and synthesis both take ItemComposition, and one composition list feeds both,
     * so they always list the same entries.
     */
    public static final IRecipeType<ItemComposition> DECOMPOSITION =
            IRecipeType.create("kelimchemistry", "decomposition", ItemComposition.class);
    public static final IRecipeType<ItemComposition> SYNTHESIS = IRecipeType.create(
            "kelimchemistry", "synthesis", ItemComposition.class
    );
    /**
     * Compound decomposition, geothermal and fuel-cell recipes are added once at registration and
     * are not part of the runtime refresh.
     */
    public static final IRecipeType<CompoundDecomposition> COMPOUND_DECOMPOSITION = IRecipeType.create(
            "kelimchemistry", "compound_decomposition", CompoundDecomposition.class
    );
    public static final IRecipeType<GeothermalGenerationRecipe> GEOTHERMAL_GENERATION = IRecipeType.create(
            "kelimchemistry", "geothermal_generation", GeothermalGenerationRecipe.class
    );
    public static final IRecipeType<ChemicalReaction> CHEMICAL_REACTION = IRecipeType.create(
            "kelimchemistry", "chemical_reaction", ChemicalReaction.class
    );
    public static final IRecipeType<FuelCellGenerationRecipe> FUEL_CELL_GENERATION = IRecipeType.create(
            "kelimchemistry", "fuel_cell_generation", FuelCellGenerationRecipe.class
    );
    public static final IRecipeType<ToolAssemblyRecipe> TOOL_ASSEMBLY = IRecipeType.create(
            "kelimchemistry", "tool_assembly", ToolAssemblyRecipe.class
    );
    public static final IRecipeType<AlloyFurnaceRecipe> ALLOY_FURNACE = IRecipeType.create(
            "kelimchemistry", "alloy_furnace", AlloyFurnaceRecipe.class
    );

    @Override
    public Identifier getPluginUid() {
        return Identifier.fromNamespaceAndPath("kelimchemistry", "jei_plugin");
    }

    @Override
    public void registerCategories(IRecipeCategoryRegistration registration) {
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
        // The copy is a fixed baseline, so later registry changes cannot alter what the refresh
        // diffs against. List.copyOf throws if the registry returns a null element.
        List<ItemComposition> compositions = List.copyOf(CompositionRegistry.all());
        registeredCompositions = compositions;
        registeredReactions = List.copyOf(ChemicalReactionRegistry.all());
        registeredToolAssemblyRecipes = List.copyOf(ToolAssemblyRecipeRegistry.all());
        registeredAlloyFurnaceRecipes = List.copyOf(AlloyFurnaceRecipeRegistry.all());
        registration.addRecipes(DECOMPOSITION, compositions);
        registration.addRecipes(COMPOUND_DECOMPOSITION, CompoundDecompositionCatalog.all());
        registration.addRecipes(SYNTHESIS, compositions);
        // Geothermal and fuel-cell generation each show exactly one fixed recipe.
        registration.addRecipes(GEOTHERMAL_GENERATION, List.of(GeothermalGenerationRecipe.lava()));
        registration.addRecipes(CHEMICAL_REACTION, registeredReactions);
        registration.addRecipes(FUEL_CELL_GENERATION, List.of(FuelCellGenerationRecipe.hydrogenOxygen()));
        registration.addRecipes(TOOL_ASSEMBLY, registeredToolAssemblyRecipes);
        registration.addRecipes(ALLOY_FURNACE, registeredAlloyFurnaceRecipes);

        registration.addIngredientInfo(
                ModItems.STORAGE_SERVER.get(),
                Component.translatable("jei.kelimchemistry.storage_server.info")
        );
        registration.addIngredientInfo(
                ModItems.SERVER_CABLE.get(),
                Component.translatable("jei.kelimchemistry.server_cable.info")
        );
        // The import, export and storage endpoints share one info page, so the page is attached to
        // all three stacks at once.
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
        registration.addIngredientInfo(
                ModItems.CRAFTING_TERMINAL.get(),
                Component.translatable("jei.kelimchemistry.crafting_terminal.info")
        );
        registration.addIngredientInfo(
                ModItems.STORAGE_NETWORK_MONITOR.get(),
                Component.translatable("jei.kelimchemistry.storage_network_monitor.info")
        );
        registration.addIngredientInfo(
                ModItems.SAMPLE_ARCHIVE.get(),
                Component.translatable("jei.kelimchemistry.sample_archive.info")
        );
    }

    @Override
    public void onRuntimeAvailable(IJeiRuntime jeiRuntime) {
        // The runtime is stored before the callback is installed, so the first refresh already
        // finds it.
        runtime = jeiRuntime;
        ClientRecipeCatalogSync.setJeiRefresh(KelimChemistryJeiPlugin::refreshSynchronizedRecipes);
    }

    @Override
    public void onRuntimeUnavailable() {
        // The callback is dropped first; if a refresh still slips in, it sees the null runtime and
        // returns without touching JEI.
        ClientRecipeCatalogSync.setJeiRefresh(null);
        runtime = null;
    }

    private static void refreshSynchronizedRecipes() {
        // The volatile field is read once, so the null check and the later use see the same
        // runtime.
        IJeiRuntime currentRuntime = runtime;
        if (currentRuntime == null) {
            return;
        }
        try {
            IRecipeManager recipeManager = currentRuntime.getRecipeManager();
            // Both composition types are diffed against the same old and new lists, and the
            // snapshot moves forward only after both succeed.
            List<ItemComposition> compositions = List.copyOf(CompositionRegistry.all());
            refreshRecipes(recipeManager, DECOMPOSITION, registeredCompositions, compositions);
            refreshRecipes(recipeManager, SYNTHESIS, registeredCompositions, compositions);
            // A snapshot changes only after its type's refresh returns. If an exception stops the
            // run partway, the types already done keep their new snapshots and the rest keep the
            // old ones, so the next refresh diffs each type from what JEI actually holds.
            registeredCompositions = compositions;

            List<ChemicalReaction> reactions = List.copyOf(ChemicalReactionRegistry.all());
            refreshRecipes(recipeManager, CHEMICAL_REACTION, registeredReactions, reactions);
            registeredReactions = reactions;

            List<ToolAssemblyRecipe> toolAssemblyRecipes = List.copyOf(ToolAssemblyRecipeRegistry.all());
            refreshRecipes(recipeManager, TOOL_ASSEMBLY, registeredToolAssemblyRecipes, toolAssemblyRecipes);
            registeredToolAssemblyRecipes = toolAssemblyRecipes;

            List<AlloyFurnaceRecipe> alloyFurnaceRecipes = List.copyOf(AlloyFurnaceRecipeRegistry.all());
            refreshRecipes(recipeManager, ALLOY_FURNACE, registeredAlloyFurnaceRecipes, alloyFurnaceRecipes);
            registeredAlloyFurnaceRecipes = alloyFurnaceRecipes;
        } catch (RuntimeException exception) {
            LOGGER.error("Failed to refresh synchronized MineChemistry recipes in JEI", exception);
        }
    }

    /**
     * Swaps one recipe type's JEI contents from the previous snapshot to the current one. Equal
     * lists are left alone, so an unchanged registry causes no JEI churn. Recipes that left are
     * hidden rather than removed, and recipes in both lists stay as they are. New recipes are
     * added, then unhidden, since JEI skips adding a hidden recipe and one that left earlier is
     * still registered. An empty side is skipped, so hiding or adding nothing makes no manager
     * call.
     */
    private static <T> void refreshRecipes(IRecipeManager recipeManager, IRecipeType<T> type,
            List<T> previous, List<T> current) {
        if (previous.equals(current)) {
            return;
        }
        // Membership goes by the recipe classes' equals. Example: previous [A, B] and current [B,
        // C] give removed [A] and added [C]; B is left as it is.
        List<T> removed = previous.stream().filter(recipe -> !current.contains(recipe)).toList();
        List<T> added = current.stream().filter(recipe -> !previous.contains(recipe)).toList();
        if (!removed.isEmpty()) {
            recipeManager.hideRecipes(type, removed);
        }
        if (!added.isEmpty()) {
            recipeManager.addRecipes(type, added);
            // Unhiding covers a recipe that was hidden by an earlier refresh and has now come
            // back.
            recipeManager.unhideRecipes(type, added);
        }
    }

    @Override
    public void registerRecipeCatalysts(IRecipeCatalystRegistration registration) {
        // The decomposer serves two types, element decomposition and compound decomposition, so it
        // is listed as a station for both.
        registration.addCraftingStation(DECOMPOSITION, ModBlocks.DECOMPOSER.get());
        registration.addCraftingStation(COMPOUND_DECOMPOSITION, ModBlocks.DECOMPOSER.get());
        registration.addCraftingStation(SYNTHESIS, ModBlocks.SYNTHESIZER.get());
        // The electric, makeshift electric and alloy furnaces are all shown on vanilla smelting,
        // so furnace recipes list them as stations.
        registration.addCraftingStation(RecipeTypes.SMELTING, ModBlocks.ELECTRIC_FURNACE.get());
        registration.addCraftingStation(RecipeTypes.SMELTING, ModBlocks.MAKESHIFT_ELECTRIC_FURNACE.get());
        // The alloy furnace also has its own type, registered further down.
        registration.addCraftingStation(RecipeTypes.SMELTING, ModBlocks.ALLOY_FURNACE.get());
        registration.addCraftingStation(GEOTHERMAL_GENERATION, ModBlocks.GEOTHERMAL_GENERATOR.get());
        registration.addCraftingStation(CHEMICAL_REACTION, ModBlocks.CHEMICAL_REACTOR.get());
        registration.addCraftingStation(FUEL_CELL_GENERATION, ModBlocks.FUEL_CELL_GENERATOR.get());
        registration.addCraftingStation(TOOL_ASSEMBLY, ModBlocks.TOOL_ASSEMBLY_TABLE.get());
        registration.addCraftingStation(ALLOY_FURNACE, ModBlocks.ALLOY_FURNACE.get());
        // Listing the crafting terminal on vanilla crafting shows it as a station for ordinary
        // crafting-table recipes.
        registration.addCraftingStation(RecipeTypes.CRAFTING, ModBlocks.CRAFTING_TERMINAL.get());
    }

    @Override
    public void registerGuiHandlers(IGuiHandlerRegistration registration) {
        // Extra areas tell JEI which screen regions its overlay must keep clear of.
        registration.addGuiContainerHandler(ChemistryMachineScreen.class, new IGuiContainerHandler<>() {
            @Override
            public List<Rect2i> getGuiExtraAreas(ChemistryMachineScreen screen) {
                // The synthesis recipe panel's area is reported when the screen has one; otherwise
                // the list is empty and JEI keeps its normal layout.
                return screen.synthesisRecipePanelArea().map(List::of).orElseGet(List::of);
            }
        });
    }
}
