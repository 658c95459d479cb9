// Stand-in for NeoForge's SnapshotJournal: one snapshot per transaction depth, reverted on abort.
package net.neoforged.neoforge.transfer.transaction;

import java.util.ArrayList;
import java.util.List;

public abstract class SnapshotJournal<T> {
    private static final Object NONE = new Object();
    private final List<Object> snapshots = new ArrayList<>();

    public SnapshotJournal() {
    }

    public void updateSnapshots(TransactionContext transaction) {
        Transaction tx = (Transaction) transaction;
        int depth = tx.depth();
        while (snapshots.size() <= depth) {
            snapshots.add(NONE);
        }
        if (snapshots.get(depth) == NONE) {
            snapshots.set(depth, createSnapshot());
            tx.enlist(this);
        }
    }

    @SuppressWarnings("unchecked")
    void closeAt(Transaction tx, boolean commit) {
        int depth = tx.depth();
        T snapshot = (T) snapshots.set(depth, NONE);
        if (!commit) {
            revertToSnapshot(snapshot);
        } else if (depth > 0) {
            if (snapshots.get(depth - 1) == NONE) {
                snapshots.set(depth - 1, snapshot);
                tx.parent().enlist(this);
            }
        } else {
            Transaction.afterRoot(() -> onRootCommit(snapshot));
        }
    }

    protected abstract T createSnapshot();

    protected abstract void revertToSnapshot(T snapshot);

    protected void onRootCommit(T originalState) {
    }
}
