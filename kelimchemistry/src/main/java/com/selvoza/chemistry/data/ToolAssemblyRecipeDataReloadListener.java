/*
 * Loads tool assembly recipes from the JSON files under the tool_assembly data directory on each
 * resource reload and installs them in ToolAssemblyRecipeRegistry. prepare reads and parses every
 * file into an immutable list and fails the whole batch if any file is bad. apply then replaces
 * the registry contents with that list and logs the count.
 */
package com.selvoza.chemistry.data;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.selvoza.chemistry.toolassembly.ToolAssemblyRecipe;
import com.selvoza.chemistry.toolassembly.ToolAssemblyRecipeRegistry;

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

public final class ToolAssemblyRecipeDataReloadListener extends SimplePreparableReloadListener<List<ToolAssemblyRecipe>> {
    private static final Logger LOGGER = LoggerFactory.getLogger(ToolAssemblyRecipeDataReloadListener.class);
    private static final FileToIdConverter DIRECTORY = FileToIdConverter.json("tool_assembly");
    private static final Identifier LISTENER_ID = Identifier.fromNamespaceAndPath("kelimchemistry", "tool_assembly");

    private final ToolAssemblyRecipeJsonParser parser = new ToolAssemblyRecipeJsonParser();

    public Identifier listenerId() {
        return LISTENER_ID;
    }

    @Override
    protected List<ToolAssemblyRecipe> prepare(ResourceManager resourceManager, ProfilerFiller profiler) {
        // Sorting by the full identifier string gives the recipe list the same order on every
        // reload, whatever order the resource map uses.
        List<Map.Entry<Identifier, Resource>> entries = new ArrayList<>(DIRECTORY.listMatchingResources(resourceManager).entrySet());
        entries.sort(Comparator.comparing(entry -> entry.getKey().toString()));

        List<ToolAssemblyRecipe> recipes = new ArrayList<>(entries.size());
        List<String> errors = new ArrayList<>();

        for (Map.Entry<Identifier, Resource> entry : entries) {
            Identifier sourceId = entry.getKey();
            try (Reader reader = entry.getValue().openAsReader()) {
                JsonElement json = JsonParser.parseReader(reader);
                // fileToId strips the directory and the .json extension to form the recipe id. The
                // unconverted sourceId is kept for error messages.
                recipes.add(parser.parse(DIRECTORY.fileToId(sourceId), sourceId, json));
            } catch (IOException | RuntimeException exception) {
                errors.add(sourceId + ": " + exception.getMessage());
            }
        }

        if (!errors.isEmpty()) {
            // Throwing here means apply never receives a partial list from this reload.
            throw new IllegalStateException("Failed to load tool assembly recipes:\n - " + String.join("\n - ", errors));
        }
        return List.copyOf(recipes);
    }

    @Override
    protected void apply(List<ToolAssemblyRecipe> recipes, ResourceManager resourceManager, ProfilerFiller profiler) {
        ToolAssemblyRecipeRegistry.replace(recipes);
        LOGGER.info("Loaded {} tool assembly recipes from {}", recipes.size(), DIRECTORY);
    }
}
