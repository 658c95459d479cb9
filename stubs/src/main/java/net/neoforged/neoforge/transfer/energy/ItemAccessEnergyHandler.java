// Stand-in for NeoForge's ItemAccessEnergyHandler: energy kept in an item's data component.
package net.neoforged.neoforge.transfer.energy;

import net.minecraft.core.component.DataComponentType;
import net.neoforged.neoforge.transfer.access.ItemAccess;
import net.neoforged.neoforge.transfer.transaction.SnapshotJournal;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

public class ItemAccessEnergyHandler extends SnapshotJournal<Integer> implements EnergyHandler {
    private final ItemAccess access;
    private final DataComponentType<Integer> component;
    private final int capacity;
    private final int maxInsert;
    private final int maxExtract;

    public ItemAccessEnergyHandler(ItemAccess access, DataComponentType<Integer> component, int capacity, int maxInsert,
            int maxExtract) {
        this.access = access;
        this.component = component;
        this.capacity = capacity;
        this.maxInsert = maxInsert;
        this.maxExtract = maxExtract;
    }

    private int stored() {
        return Math.max(0, Math.min(capacity, access.stack().getOrDefault(component, 0)));
    }

    @Override
    public long getAmountAsLong() {
        return access.stack().isEmpty() ? 0 : stored();
    }

    @Override
    public long getCapacityAsLong() {
        return access.stack().isEmpty() ? 0 : capacity;
    }

    @Override
    public int insert(int amount, TransactionContext transaction) {
        int stored = stored();
        int inserted = access.stack().getCount() != 1 ? 0 : Math.min(Math.max(0, amount), Math.min(maxInsert, capacity - stored));
        if (inserted > 0) {
            updateSnapshots(transaction);
            access.stack().set(component, stored + inserted);
        }
        return Math.max(0, inserted);
    }

    @Override
    public int extract(int amount, TransactionContext transaction) {
        int stored = stored();
        int extracted = access.stack().getCount() != 1 ? 0 : Math.min(Math.max(0, amount), Math.min(maxExtract, stored));
        if (extracted > 0) {
            updateSnapshots(transaction);
            access.stack().set(component, stored - extracted);
        }
        return Math.max(0, extracted);
    }

    @Override
    protected Integer createSnapshot() {
        return stored();
    }

    @Override
    protected void revertToSnapshot(Integer snapshot) {
        access.stack().set(component, snapshot);
    }
}
