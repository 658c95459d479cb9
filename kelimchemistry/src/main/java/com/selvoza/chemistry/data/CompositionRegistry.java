/*
 * Holds the catalog in use behind an AtomicReference that starts out empty. Every static lookup
 * reads whichever catalog is current at that moment.
 */
package com.selvoza.chemistry.data;

import com.selvoza.chemistry.core.CompositionCatalog;
import com.selvoza.chemistry.core.ItemComposition;

import java.util.Collection;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Runtime composition store.
 *
 * <p>A data reload swaps in a complete catalog atomically.</p>
 */
public final class CompositionRegistry {
    private static final AtomicReference<CompositionCatalog> CURRENT =
            new AtomicReference<>(CompositionCatalog.empty());

    private CompositionRegistry() {}

    public static CompositionCatalog current() { return CURRENT.get(); }

    /**
     * Each accessor reads CURRENT on its own. A caller that needs find, all and size from the same
     * catalog should call current() once and query that catalog.
     */
    public static Optional<ItemComposition> find(String itemId) {
        return current().find(itemId);
    }

    public static Collection<ItemComposition> all() { return current().all(); }

    public static int size() { return current().size(); }

    public static void replace(CompositionCatalog catalog) {
        CURRENT.set(Objects.requireNonNull(catalog, "catalog"));
    }
}
