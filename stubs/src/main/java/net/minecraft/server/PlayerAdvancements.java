// Stand-in for Minecraft's PlayerAdvancements: the criteria a player has been awarded.
package net.minecraft.server;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.resources.Identifier;

public class PlayerAdvancements {
    private final Map<Identifier, Set<String>> done = new HashMap<>();

    /** True when the criterion was newly granted. */
    public boolean award(AdvancementHolder advancement, String criterion) {
        if (!advancement.criteria().contains(criterion)) return false;
        return done.computeIfAbsent(advancement.id(), id -> new HashSet<>()).add(criterion);
    }

    public boolean isDone(AdvancementHolder advancement) {
        Set<String> got = done.get(advancement.id());
        // Done here means every criterion has been granted, while the game checks the
        // advancement's requirements, which can be met by any one criterion of a group.
        return got != null && got.containsAll(advancement.criteria());
    }

    public Set<String> awarded(Identifier advancement) { return Set.copyOf(done.getOrDefault(advancement, Set.of())); }
}
