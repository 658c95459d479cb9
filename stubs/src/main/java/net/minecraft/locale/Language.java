// Stand-in for Minecraft's Language: en_us.json files under assets/<namespace>/lang on the classpath.
package net.minecraft.locale;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class Language {
    private static final Language INSTANCE = new Language();
    private final Map<String, String> entries = new ConcurrentHashMap<>();
    private final Set<String> loaded = new HashSet<>();

    public static Language getInstance() {
        return INSTANCE;
    }

    public synchronized String getOrDefault(String key, String fallback) {
        for (String part : key.split("\\.")) {
            if (!part.isEmpty() && loaded.add(part)) {
                load(part);
            }
        }
        return entries.getOrDefault(key, fallback);
    }

    public boolean has(String key) {
        return getOrDefault(key, null) != null;
    }

    private void load(String namespace) {
        try (InputStream in = Language.class.getResourceAsStream("/assets/" + namespace + "/lang/en_us.json")) {
            if (in != null) {
                JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                json.entrySet().forEach(entry -> entries.put(entry.getKey(), entry.getValue().getAsString()));
            }
        } catch (Exception e) {
            loaded.add(namespace);
        }
    }
}
