// Stand-in for Minecraft's PackRepository: available packs (from the pack finders) and the selection.
package net.minecraft.server.packs.repository;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class PackRepository {
    private static final List<Pack> FOUND = new CopyOnWriteArrayList<>();
    private final Map<String, Pack> available = new LinkedHashMap<>();
    private final List<String> selected = new ArrayList<>();

    /** Packs offered by AddPackFindersEvent; every repository sees them on its next reload. */
    public static void addFoundPack(Pack pack) {
        FOUND.removeIf(p -> p.getId().equals(pack.getId()));
        FOUND.add(pack);
    }

    public synchronized void reload() {
        available.clear();
        for (Pack pack : FOUND) available.put(pack.getId(), pack);
        selected.retainAll(available.keySet());
        for (Pack pack : available.values()) {
            // Missing required packs are added to the end of the selection, both here and in
            // setSelected; the game places them by their default position, top or bottom.
            if (pack.isRequired() && !selected.contains(pack.getId())) selected.add(pack.getId());
        }
    }

    public synchronized boolean isAvailable(String id) { return available.containsKey(id); }

    public synchronized Collection<String> getSelectedIds() { return List.copyOf(selected); }

    public synchronized void setSelected(Collection<String> ids) {
        selected.clear();
        for (String id : ids) {
            if (available.containsKey(id) && !selected.contains(id)) selected.add(id);
        }
        for (Pack pack : available.values()) {
            if (pack.isRequired() && !selected.contains(pack.getId())) selected.add(pack.getId());
        }
    }
}
