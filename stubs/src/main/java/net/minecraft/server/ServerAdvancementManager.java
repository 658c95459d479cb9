// Stand-in for Minecraft's ServerAdvancementManager: advancements read from data/<ns>/advancement/*.json.
package net.minecraft.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.resources.FileToIdConverter;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.util.profiling.ProfilerFiller;
import org.jspecify.annotations.Nullable;

public class ServerAdvancementManager implements PreparableReloadListener {
    private static final FileToIdConverter LISTER = FileToIdConverter.json("advancement");
    private Map<Identifier, AdvancementHolder> advancements = Map.of();

    @Override
    public void reload(ResourceManager manager, ProfilerFiller profiler) {
        Map<Identifier, AdvancementHolder> loaded = new HashMap<>();
        for (Map.Entry<Identifier, Resource> entry : LISTER.listMatchingResources(manager).entrySet()) {
            Identifier id = LISTER.fileToId(entry.getKey());
            try (Reader reader = entry.getValue().openAsReader()) {
                JsonElement json = JsonParser.parseReader(reader);
                // Only the names of the criteria are read; the game decodes the whole advancement
                // and logs and skips a file that fails to parse, whereas here bad JSON throws and
                // stops the reload.
                JsonObject criteria = json.getAsJsonObject().getAsJsonObject("criteria");
                loaded.put(id, new AdvancementHolder(id, criteria == null ? Set.of() : Set.copyOf(criteria.keySet())));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        advancements = Map.copyOf(loaded);
    }

    public @Nullable AdvancementHolder get(Identifier id) { return advancements.get(id); }

    public int size() { return advancements.size(); }
}
