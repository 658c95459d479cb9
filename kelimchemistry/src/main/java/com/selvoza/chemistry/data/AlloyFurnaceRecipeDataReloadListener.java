/*
 * Reload listener that reads every JSON file under the alloy_furnace data directory, turns each
 * into an AlloyFurnaceRecipe with AlloyFurnaceRecipeJsonParser, and publishes the list to
 * AlloyFurnaceRecipeRegistry. prepare does the reading and parsing; apply then runs with prepare's
 * result and swaps the registry contents. If any file fails, prepare throws once with every
 * collected error, so apply does not run and the registry keeps its previous snapshot.
 */
package com.selvoza.chemistry.data;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.selvoza.chemistry.machine.AlloyFurnaceRecipe;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.FileToIdConverter;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimplePreparableReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Loads {@code data/<namespace>/alloy_furnace/*.json} into {@link AlloyFurnaceRecipeRegistry}. */
public final class AlloyFurnaceRecipeDataReloadListener
        extends SimplePreparableReloadListener<List<AlloyFurnaceRecipe>> {
    private static final Logger LOGGER = LoggerFactory.getLogger(AlloyFurnaceRecipeDataReloadListener.class);
    private static final FileToIdConverter DIRECTORY = FileToIdConverter.json("alloy_furnace");
    private static final Identifier LISTENER_ID = Identifier.fromNamespaceAndPath(
            "kelimchemistry",
            "alloy_furnace");

    private final AlloyFurnaceRecipeJsonParser parser = new AlloyFurnaceRecipeJsonParser();

    /**
     * Returns the fixed id kelimchemistry:alloy_furnace that names this listener.
     */
    public Identifier listenerId() {
        return LISTENER_ID;
    }

    @Override
    protected List<AlloyFurnaceRecipe> prepare(ResourceManager resourceManager, ProfilerFiller profiler) {
        List<Map.Entry<Identifier, Resource>> entries =
                new ArrayList<>(DIRECTORY.listMatchingResources(resourceManager).entrySet());
        // Sorting by id string keeps the recipe order, and therefore the registry indices, the
        // same on every load, whatever order the resource map iterates in.
        entries.sort(Comparator.comparing(entry -> entry.getKey().toString()));

        List<AlloyFurnaceRecipe> recipes = new ArrayList<>(entries.size());
        List<String> errors = new ArrayList<>();
        for (Map.Entry<Identifier, Resource> entry : entries) {
            Identifier sourceId = entry.getKey();
            try (Reader reader = entry.getValue().openAsReader()) {
                JsonElement json = JsonParser.parseReader(reader);
                // fileToId removes the directory prefix and the .json extension, so
                // ns:alloy_furnace/bronze.json gives the recipe id ns:bronze; sourceId keeps the
                // full path for error messages.
                recipes.add(parser.parse(DIRECTORY.fileToId(sourceId), sourceId, json));
            } catch (IOException | RuntimeException exception) {
                errors.add(sourceId + ": " + exception.getMessage());
            }
        }

        if (!errors.isEmpty()) {
            throw new IllegalStateException("Failed to load alloy furnace recipes:\n - "
                    + String.join("\n - ", errors));
        }
        // Returns an unmodifiable copy, which apply receives unchanged.
        return List.copyOf(recipes);
    }

    @Override
    protected void apply(List<AlloyFurnaceRecipe> recipes, ResourceManager resourceManager, ProfilerFiller profiler) {
        // Duplicate recipe ids are not checked in prepare; the registry rejects them here, while
        // the snapshot is being built.
        AlloyFurnaceRecipeRegistry.replace(recipes);
        LOGGER.info("Loaded {} alloy furnace recipes from {}", recipes.size(), DIRECTORY);
    }
}
