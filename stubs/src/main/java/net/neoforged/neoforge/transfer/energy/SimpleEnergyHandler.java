// Stand-in for NeoForge's SimpleEnergyHandler: an int buffer with insert/extract limits, journaled.
package net.neoforged.neoforge.transfer.energy;

import net.neoforged.neoforge.transfer.transaction.SnapshotJournal;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

public class SimpleEnergyHandler extends SnapshotJournal<Integer> implements EnergyHandler {
    protected final int capacity;
    protected final int maxInsert;
    protected final int maxExtract;
    protected int energy;

    public SimpleEnergyHandler(int capacity, int maxInsert, int maxExtract) {
        this.capacity = capacity;
        this.maxInsert = maxInsert;
        this.maxExtract = maxExtract;
    }

    public void set(int amount) {
        this.energy = amount;
    }

    @Override
    public long getAmountAsLong() {
        return energy;
    }

    @Override
    public long getCapacityAsLong() {
        return capacity;
    }

    @Override
    public int insert(int amount, TransactionContext transaction) {
        int inserted = Math.min(Math.max(0, amount), Math.min(maxInsert, capacity - energy));
        if (inserted > 0) {
            updateSnapshots(transaction);
            energy += inserted;
        }
        return Math.max(0, inserted);
    }

    @Override
    public int extract(int amount, TransactionContext transaction) {
        int extracted = Math.min(Math.max(0, amount), Math.min(maxExtract, energy));
        if (extracted > 0) {
            updateSnapshots(transaction);
            energy -= extracted;
        }
        return Math.max(0, extracted);
    }

    @Override
    protected Integer createSnapshot() {
        return energy;
    }

    @Override
    protected void revertToSnapshot(Integer snapshot) {
        energy = snapshot;
    }

    @Override
    protected void onRootCommit(Integer originalState) {
        if (originalState != energy) {
            onEnergyChanged(originalState);
        }
    }

    protected void onEnergyChanged(int previousAmount) {
    }
}
