/*
 * Immutable index of item compositions keyed by item id, built once through of() and queried by
 * id. The input collection's order is kept, so all() returns compositions in that order, and an
 * empty input yields the shared EMPTY instance.
 */
package com.selvoza.chemistry.core;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

public final class CompositionCatalog {
    private static final CompositionCatalog EMPTY = new CompositionCatalog(Map.of());

    private final Map<String, ItemComposition> compositionsByItemId;

    private CompositionCatalog(Map<String, ItemComposition> compositionsByItemId) {
        // Copying into a fresh map and wrapping it as unmodifiable stops later changes to the
        // builder's map from reaching the catalog.
        this.compositionsByItemId = Collections.unmodifiableMap(new LinkedHashMap<>(compositionsByItemId));
    }

    public static CompositionCatalog empty() {
        return EMPTY;
    }

    public static CompositionCatalog of(Collection<ItemComposition> compositions) {
        Objects.requireNonNull(compositions, "compositions");
        Map<String, ItemComposition> indexed = new LinkedHashMap<>();
        for (ItemComposition composition : compositions) {
            // putIfAbsent leaves the first entry in place, so a second composition with the same
            // item id throws instead of overwriting it.
            ItemComposition previous = indexed.putIfAbsent(composition.itemId(), composition);
            if (previous != null) {
                throw new IllegalArgumentException("Duplicate composition for " + composition.itemId());
            }
        }
        return indexed.isEmpty() ? EMPTY : new CompositionCatalog(indexed);
    }

    public Optional<ItemComposition> find(String itemId) {
        return Optional.ofNullable(compositionsByItemId.get(itemId));
    }

    public Collection<ItemComposition> all() {
        return List.copyOf(compositionsByItemId.values());
    }

    public int size() {
        return compositionsByItemId.size();
    }
}
