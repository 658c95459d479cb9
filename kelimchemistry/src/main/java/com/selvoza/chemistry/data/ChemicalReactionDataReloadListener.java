/*
 * Loads reaction definitions from the chemistry/reactions data directory during a resource reload
 * and hands them to ChemicalReactionRegistry. prepare lists the matching JSON files, parses each
 * with ChemicalReactionJsonParser, and either returns the whole list or throws once with every
 * file's error. apply then replaces the registry contents and logs the count. Because a failing
 * prepare stops apply from running, a broken data pack leaves the previously loaded reactions in
 * place.
 */
package com.selvoza.chemistry.data;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.selvoza.chemistry.machine.ChemicalReaction;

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

/** Loads {@code data/<namespace>/chemistry/reactions/*.json} into the reaction registry. */
public final class ChemicalReactionDataReloadListener extends SimplePreparableReloadListener<List<ChemicalReaction>> {
    private static final Logger LOGGER = LoggerFactory.getLogger(ChemicalReactionDataReloadListener.class);
    private static final FileToIdConverter DIRECTORY = FileToIdConverter.json("chemistry/reactions");
    private static final Identifier LISTENER_ID = Identifier.fromNamespaceAndPath(
            "kelimchemistry",
            "chemistry/reactions");

    private final ChemicalReactionJsonParser parser = new ChemicalReactionJsonParser();

    /**
     * Fixed identifier kelimchemistry:chemistry/reactions that names this listener.
     */
    public Identifier listenerId() {
        return LISTENER_ID;
    }

    @Override
    protected List<ChemicalReaction> prepare(
            ResourceManager resourceManager,
            ProfilerFiller profiler
    ) {
        List<Map.Entry<Identifier, Resource>> entries =
                new ArrayList<>(DIRECTORY.listMatchingResources(resourceManager).entrySet());
        // Sorted by full resource id, so reactions arrive in the same order on every reload.
        entries.sort(Comparator.comparing(entry -> entry.getKey().toString()));

        List<ChemicalReaction> reactions = new ArrayList<>(entries.size());
        List<String> errors = new ArrayList<>();
        for (Map.Entry<Identifier, Resource> entry : entries) {
            Identifier sourceId = entry.getKey();
            try (Reader reader = entry.getValue().openAsReader()) {
                JsonElement json = JsonParser.parseReader(reader);
                // fileToId drops the chemistry/reactions/ prefix and the .json suffix, so
                // ns:chemistry/reactions/rust.json becomes ns:rust; the parser stores that as the
                // reaction id string.
                reactions.add(parser.parse(DIRECTORY.fileToId(sourceId), sourceId, json));
            } catch (IOException | RuntimeException exception) {
                errors.add(sourceId + ": " + exception.getMessage());
            }
        }

        if (!errors.isEmpty()) {
            // Each error goes on its own " - " line under the heading.
            throw new IllegalStateException("Failed to load chemical reactions:\n - "
                    + String.join("\n - ", errors));
        }
        return List.copyOf(reactions);
    }

    @Override
    protected void apply(
            List<ChemicalReaction> reactions,
            ResourceManager resourceManager,
            ProfilerFiller profiler
    ) {
        // Receives the unmodifiable list returned by prepare; this is reached only when every file
        // parsed.
        ChemicalReactionRegistry.replace(reactions);
        LOGGER.info("Loaded {} chemical reactions from {}", reactions.size(), DIRECTORY);
    }
}
