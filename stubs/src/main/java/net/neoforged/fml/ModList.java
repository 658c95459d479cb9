// Stand-in for NeoForge's ModList.
package net.neoforged.fml;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public final class ModList {
    private static final ModList INSTANCE = new ModList();
    private final Map<String, ModContainer> mods = new LinkedHashMap<>();

    private ModList() {
    }

    public static ModList get() { return INSTANCE; }

    public synchronized void add(ModContainer container) { mods.put(container.getModId(), container); }

    public synchronized boolean isLoaded(String modId) { return mods.containsKey(modId); }

    public synchronized Optional<? extends ModContainer> getModContainerById(String modId) {
        return Optional.ofNullable(mods.get(modId));
    }

    public synchronized List<ModContainer> getMods() { return List.copyOf(mods.values()); }

    public synchronized int size() { return mods.size(); }
}
