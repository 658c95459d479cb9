// Stand-in for NeoForge's ResourceHandlerUtil: moves resources between handlers inside a transaction.
package net.neoforged.neoforge.transfer;

import java.util.function.Predicate;
import net.neoforged.neoforge.transfer.resource.Resource;
import net.neoforged.neoforge.transfer.resource.ResourceStack;
import net.neoforged.neoforge.transfer.transaction.Transaction;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;
import org.jspecify.annotations.Nullable;

public final class ResourceHandlerUtil {
    private ResourceHandlerUtil() {
    }

    public static <T extends Resource> @Nullable ResourceStack<T> moveFirst(@Nullable ResourceHandler<T> from,
            @Nullable ResourceHandler<T> to, Predicate<T> filter, int amount, @Nullable TransactionContext transaction) {
        if (from == null || to == null || amount <= 0) {
            return null;
        }
        for (int i = 0; i < from.size(); i++) {
            T resource = from.getResource(i);
            if (resource.isEmpty() || !filter.test(resource)) {
                continue;
            }
            int moved = move(from, to, resource, amount, transaction);
            if (moved > 0) {
                return new ResourceStack<>(resource, moved);
            }
        }
        return null;
    }

    public static <T extends Resource> int moveStacking(@Nullable ResourceHandler<T> from,
            @Nullable ResourceHandler<T> to, Predicate<T> filter, int amount, @Nullable TransactionContext transaction) {
        if (from == null || to == null || amount <= 0) {
            return 0;
        }
        int total = 0;
        for (int pass = 0; pass < 2 && total < amount; pass++) {
            for (int i = 0; i < from.size() && total < amount; i++) {
                T resource = from.getResource(i);
                if (resource.isEmpty() || !filter.test(resource)) {
                    continue;
                }
                if (pass == 0 && !contains(to, resource)) {
                    continue;
                }
                total += move(from, to, resource, amount - total, transaction);
            }
        }
        return total;
    }

    private static <T extends Resource> boolean contains(ResourceHandler<T> handler, T resource) {
        for (int i = 0; i < handler.size(); i++) {
            if (resource.equals(handler.getResource(i)) && handler.getAmountAsLong(i) > 0) {
                return true;
            }
        }
        return false;
    }

    private static <T extends Resource> int move(ResourceHandler<T> from, ResourceHandler<T> to, T resource, int amount,
            @Nullable TransactionContext transaction) {
        try (Transaction tx = Transaction.open(transaction)) {
            int available;
            try (Transaction simulation = Transaction.open(tx)) {
                available = from.extract(resource, amount, simulation);
            }
            int inserted = available <= 0 ? 0 : to.insert(resource, available, tx);
            if (inserted <= 0 || from.extract(resource, inserted, tx) != inserted) {
                return 0;
            }
            tx.commit();
            return inserted;
        }
    }
}
