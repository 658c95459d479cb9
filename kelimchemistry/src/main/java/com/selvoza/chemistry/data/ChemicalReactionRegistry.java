/*
 * Holds the current set of chemical reactions as one immutable snapshot that readers always see
 * whole. replace builds a new snapshot from a list, checks that ids are unique and records each
 * reaction's position, then swaps it in atomically. all, find, byIndex and indexOf each read
 * whichever snapshot is current at that moment.
 */
package com.selvoza.chemistry.data;

import com.selvoza.chemistry.machine.ChemicalReaction;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicReference;

public final class ChemicalReactionRegistry {
    /**
     * Starts empty, so lookups return empty results or -1 until replace is first called. Two
     * separate calls can see different snapshots if replace runs between them.
     */
    private static final AtomicReference<Snapshot> CURRENT = new AtomicReference<>(Snapshot.empty());

    private ChemicalReactionRegistry() {
    }

    public static List<ChemicalReaction> all() {
        return CURRENT.get().reactions();
    }

    public static Optional<ChemicalReaction> find(String id) {
        return Optional.ofNullable(CURRENT.get().byId().get(id));
    }

    public static Optional<ChemicalReaction> byIndex(int index) {
        List<ChemicalReaction> reactions = all();
        return index >= 0 && index < reactions.size() ? Optional.of(reactions.get(index)) : Optional.empty();
    }

    public static int indexOf(String id) {
        return CURRENT.get().indexById().getOrDefault(id, -1);
    }

    public static void replace(List<ChemicalReaction> reactions) {
        CURRENT.set(Snapshot.of(reactions));
    }

    private record Snapshot(
            List<ChemicalReaction> reactions,
            Map<String, ChemicalReaction> byId,
            Map<String, Integer> indexById
    ) {
        private static Snapshot empty() {
            return new Snapshot(List.of(), Map.of(), Map.of());
        }

        /**
         * The whole snapshot is built before CURRENT changes, so a duplicate id throws and the
         * previous snapshot stays in place. Example: ids a, b, a fail on the second a.
         */
        private static Snapshot of(List<ChemicalReaction> reactions) {
            Objects.requireNonNull(reactions, "reactions");

            List<ChemicalReaction> ordered = List.copyOf(reactions);
            Map<String, ChemicalReaction> byId = new LinkedHashMap<>();
            Map<String, Integer> indexById = new LinkedHashMap<>();

            for (int index = 0; index < ordered.size(); index++) {
                ChemicalReaction reaction = ordered.get(index);
                ChemicalReaction previous = byId.putIfAbsent(reaction.id(), reaction);
                if (previous != null) {
                    throw new IllegalArgumentException("Duplicate chemical reaction id: " + reaction.id());
                }
                indexById.put(reaction.id(), index);
            }

            return new Snapshot(ordered, Map.copyOf(byId), Map.copyOf(indexById));
        }
    }
}
