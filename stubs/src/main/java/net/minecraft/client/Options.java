// Stand-in for Minecraft's Options: keeps the chosen resource packs and how often it was saved.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.server.packs.repository.PackRepository;

public class Options {
    public final List<String> resourcePacks = new ArrayList<>();
    public List<String> savedResourcePacks = List.of();
    public int saves;

    public void updateResourcePacks(PackRepository repository) {
        resourcePacks.clear();
        resourcePacks.addAll(repository.getSelectedIds());
    }

    /**
     * Keeps the pack list in memory only. Minecraft's save writes the options file.
     */
    public void save() {
        savedResourcePacks = List.copyOf(resourcePacks);
        saves++;
    }
}
