/*
 * Scans every JSON file under the chemistry/compositions data folder of each namespace and parses
 * each one into an ItemComposition. The results are built into one CompositionCatalog during the
 * preparation phase of a resource reload. Parse failures and repeated item ids are gathered into
 * one list instead of stopping at the first, so a single exception reports them all. The apply
 * phase then hands the finished catalog to CompositionRegistry, so readers see either the old set
 * or the new one, never a partial one.
 */
package com.selvoza.chemistry.data;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.selvoza.chemistry.core.CompositionCatalog;
import com.selvoza.chemistry.core.ItemComposition;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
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

/**
 * Loads chemistry compositions from {@code data/<namespace>/chemistry/compositions/**.json}.
 *
 * <p>Duplicate item IDs and malformed JSON are collected as errors; any error fails the reload
 * before the new catalog is applied.</p>
 */
public final class CompositionDataReloadListener extends SimplePreparableReloadListener<CompositionCatalog> {
    private static final Logger LOGGER = LoggerFactory.getLogger(CompositionDataReloadListener.class);
    /**
     * Maps each data file to an identifier relative to the chemistry/compositions folder, matching
     * only files with the json extension.
     */
    private static final FileToIdConverter DIRECTORY = FileToIdConverter.json("chemistry/compositions");
    private static final Identifier LISTENER_ID =
            Identifier.fromNamespaceAndPath("kelimchemistry", "chemistry/compositions");

    private final CompositionJsonParser parser = new CompositionJsonParser();

    /** Identifier of this reload listener. */
    public Identifier listenerId() {
        return LISTENER_ID;
    }

    @Override
    protected CompositionCatalog prepare(ResourceManager resourceManager, ProfilerFiller profiler) {
        Map<Identifier, Resource> resources = DIRECTORY.listMatchingResources(resourceManager);
        List<Map.Entry<Identifier, Resource>> entries = new ArrayList<>(resources.entrySet());
        // Sorting by the string form of the file id makes the load order stable from run to run,
        // and that order decides which file wins when two files name the same item.
        entries.sort(Comparator.comparing(entry -> entry.getKey().toString()));

        // Keyed by item id. Insertion order follows the sorted file order, and the catalog is
        // built from these values in that order.
        Map<String, ItemComposition> compositionsByItemId = new LinkedHashMap<>();
        List<String> errors = new ArrayList<>();

        for (Map.Entry<Identifier, Resource> entry : entries) {
            Identifier sourceId = entry.getKey();
            Resource resource = entry.getValue();
            try (Reader reader = resource.openAsReader()) {
                JsonElement json = JsonParser.parseReader(reader);
                ItemComposition composition = parser.parse(sourceId, json);
                // putIfAbsent keeps the first entry. If a:stone.json and b:stone_alt.json both
                // give item id minecraft:stone, the a file is kept and the b file is recorded as a
                // duplicate error.
                ItemComposition previous = compositionsByItemId.putIfAbsent(
                        composition.itemId(), composition);
                if (previous != null) {
                    errors.add(sourceId + ": duplicate item id " + composition.itemId());
                }
            } catch (IOException | RuntimeException exception) {
                errors.add(sourceId + ": " + exception.getMessage());
            }
        }

        if (!errors.isEmpty()) {
            throw new IllegalStateException(
                    "Failed to load chemistry compositions:\n - " + String.join("\n - ", errors));
        }
        return CompositionCatalog.of(compositionsByItemId.values());
    }

    @Override
    protected void apply(
            CompositionCatalog catalog,
            ResourceManager resourceManager,
            ProfilerFiller profiler) {
        CompositionRegistry.replace(catalog);
        // Reports the size of the catalog just installed, which is the count of distinct item ids
        // loaded.
        LOGGER.info("Loaded {} chemistry composition profiles from {}", catalog.size(), DIRECTORY);
    }
}
