// Stand-in for NeoForge's Transaction: nested transactions, closed innermost first; journals keep snapshots.
package net.neoforged.neoforge.transfer.transaction;

import java.util.ArrayList;
import java.util.List;
import org.jspecify.annotations.Nullable;

public final class Transaction implements TransactionContext, AutoCloseable {
    /**
     * One static field holds the open transaction for the whole process, unlike NeoForge, which
     * tracks open transactions per thread, so here transactions opened on different threads
     * collide.
     */
    private static @Nullable Transaction current;
    private static final List<Runnable> ROOT_COMMITS = new ArrayList<>();
    private final @Nullable Transaction parent;
    private final int depth;
    private final List<SnapshotJournal<?>> journals = new ArrayList<>();
    private boolean open = true;

    private Transaction(@Nullable Transaction parent) {
        this.parent = parent;
        this.depth = parent == null ? 0 : parent.depth + 1;
    }

    public static Transaction openRoot() {
        if (current != null) {
            throw new IllegalStateException("A transaction is already open");
        }
        return current = new Transaction(null);
    }

    public static Transaction open(@Nullable TransactionContext parent) {
        if (parent == null) {
            return openRoot();
        }
        if (parent != current) {
            throw new IllegalStateException("Only the innermost open transaction may be nested");
        }
        return current = new Transaction((Transaction) parent);
    }

    public static @Nullable TransactionContext getCurrent() {
        return current;
    }

    @Override
    public int depth() {
        return depth;
    }

    void enlist(SnapshotJournal<?> journal) {
        journals.add(journal);
    }

    @Nullable Transaction parent() {
        return parent;
    }

    static void afterRoot(Runnable action) {
        ROOT_COMMITS.add(action);
    }

    public void commit() {
        finish(true);
    }

    @Override
    public void close() {
        if (open) {
            finish(false);
        }
    }

    private void finish(boolean commit) {
        if (!open || current != this) {
            throw new IllegalStateException("Transaction is not the innermost open one");
        }
        open = false;
        for (int i = journals.size() - 1; i >= 0; i--) {
            journals.get(i).closeAt(this, commit);
        }
        journals.clear();
        current = parent;
        if (parent == null) {
            List<Runnable> actions = new ArrayList<>(ROOT_COMMITS);
            ROOT_COMMITS.clear();
            actions.forEach(Runnable::run);
        }
    }
}
