// Stand-in for Minecraft's Language: the client's en_us.json files under assets/<namespace>/lang on the classpath.
package net.minecraft.locale;

import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;

public final class Language {
    private static final Language INSTANCE = new Language();
    private final Map<String, String> entries = new ConcurrentHashMap<>();
    private final Set<String> loaded = new HashSet<>();

    public static Language getInstance() {
        return INSTANCE;
    }

    /** The game's namespace and every loaded mod's, each read once from all its files on the classpath. */
    public synchronized String getOrDefault(String key, String fallback) {
        // Each lookup first reads any namespace not read yet, so mods listed after an earlier call
        // are still found. Only en_us files are read, whatever language the game has chosen.
        Stream.concat(Stream.of("minecraft"), ModList.get().getMods().stream().map(ModContainer::getModId))
                .filter(loaded::add).forEach(this::load);
        return entries.getOrDefault(key, fallback);
    }

    public boolean has(String key) {
        return getOrDefault(key, null) != null;
    }

    private void load(String namespace) {
        try {
            for (URL file : Collections.list(Language.class.getClassLoader().getResources("assets/" + namespace + "/lang/en_us.json"))) {
                try (Reader in = new InputStreamReader(file.openStream(), StandardCharsets.UTF_8)) {
                    JsonParser.parseReader(in).getAsJsonObject().entrySet()
                            .forEach(entry -> entries.put(entry.getKey(), entry.getValue().getAsString()));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
