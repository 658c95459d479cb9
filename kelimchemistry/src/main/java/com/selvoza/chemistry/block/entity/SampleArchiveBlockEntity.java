/*
 * Stores chemical sample items as one count per sample type, capped at CAPACITY_PER_SAMPLE each,
 * and exposes them through a NeoForge transfer handler with one slot per sample type. Inserts and
 * extracts go through a snapshot journal so a transaction can roll them back. When the outermost
 * transaction commits, the archive bumps a revision counter, marks itself dirty and sends a client
 * update. Counts are saved only when nonzero, clamped on load, and can be seeded from an archive
 * item stack. The menu and summary methods all read the same counts array.
 */
package com.selvoza.chemistry.block.entity;

import com.selvoza.chemistry.core.ChemicalSample;
import com.selvoza.chemistry.item.SampleArchiveItem;
import com.selvoza.chemistry.menu.SampleArchiveMenu;
import com.selvoza.chemistry.registry.ModBlockEntities;
import com.selvoza.chemistry.registry.ModItems;
import com.selvoza.chemistry.storage.SampleArchiveEntry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.TransferPreconditions;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.transaction.SnapshotJournal;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

public final class SampleArchiveBlockEntity extends BlockEntity implements MenuProvider {
    /**
     * Per-type cap: inserts stop here and loaded values are clamped to it.
     */
    public static final int CAPACITY_PER_SAMPLE = 4096;

    private static final String COUNT_PREFIX = "sample_";
    private static final ChemicalSample[] SAMPLES = ChemicalSample.values();
    /**
     * Indexed in ChemicalSample declaration order, so handler slot i and counts[i] both refer to
     * SAMPLES[i].
     */
    private final int[] counts = new int[SAMPLES.length];
    private final ArchiveItemHandler itemHandler = new ArchiveItemHandler();
    /**
     * Not saved; it increases on every load, item load and committed transfer.
     */
    private int revision;

    public SampleArchiveBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.SAMPLE_ARCHIVE.get(), pos, state);
    }

    public ResourceHandler<ItemResource> itemHandler() {
        return itemHandler;
    }

    public int revision() {
        return revision;
    }

    public List<SampleArchiveEntry> entries() {
        List<SampleArchiveEntry> entries = new ArrayList<>(SAMPLES.length);
        for (int index = 0; index < SAMPLES.length; index++) {
            entries.add(new SampleArchiveEntry(SAMPLES[index], counts[index]));
        }
        // Immutable copy, so callers cannot change archive state through the list.
        return List.copyOf(entries);
    }

    public int totalStored() {
        // Summed in a long so large counts cannot wrap, then capped at Integer.MAX_VALUE.
        long total = 0L;
        for (int count : counts) {
            total += count;
        }
        return (int) Math.min(Integer.MAX_VALUE, total);
    }

    public int storedTypes() {
        int types = 0;
        for (int count : counts) {
            if (count > 0) {
                types++;
            }
        }
        return types;
    }

    public int[] copyCounts() {
        // Returns a copy, so callers cannot write into the live counts.
        return counts.clone();
    }

    public void loadFromItem(ItemStack stack) {
        int[] stored = SampleArchiveItem.readCounts(stack);
        // Copies only the overlapping prefix: a shorter stored array leaves the remaining counts
        // as they were, and a longer one is truncated.
        System.arraycopy(stored, 0, counts, 0, Math.min(stored.length, counts.length));
        archiveChanged();
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("block.kelimchemistry.sample_archive");
    }

    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
        return new SampleArchiveMenu(containerId, inventory, this);
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        Arrays.fill(counts, 0);
        for (int index = 0; index < SAMPLES.length; index++) {
            // Missing keys read as 0, and values are clamped into 0..4096, e.g. 5000 loads as 4096
            // and -3 as 0.
            counts[index] = Math.max(
                    0,
                    Math.min(CAPACITY_PER_SAMPLE, input.getIntOr(COUNT_PREFIX + SAMPLES[index].itemId(), 0))
            );
        }
        revision++;
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        for (int index = 0; index < SAMPLES.length; index++) {
            // Zero counts are omitted; loading reads a missing key as 0, so a save and load round
            // trip keeps them unchanged.
            if (counts[index] > 0) {
                output.putInt(COUNT_PREFIX + SAMPLES[index].itemId(), counts[index]);
            }
        }
    }

    private void archiveChanged() {
        revision++;
        setChanged();
        // The client update is sent only on the server side; elsewhere only the revision and the
        // dirty mark change.
        if (level instanceof ServerLevel serverLevel) {
            serverLevel.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    private final class ArchiveItemHandler extends SnapshotJournal<int[]> implements ResourceHandler<ItemResource> {
        @Override
        public int size() {
            return SAMPLES.length;
        }

        @Override
        public ItemResource getResource(int index) {
            checkIndex(index);
            // An empty slot reports EMPTY rather than its sample item.
            return counts[index] == 0 ? ItemResource.EMPTY : resourceFor(index);
        }

        @Override
        public long getAmountAsLong(int index) {
            checkIndex(index);
            return counts[index];
        }

        @Override
        public long getCapacityAsLong(int index, ItemResource resource) {
            checkIndex(index);
            // An empty resource is given full capacity, while a different item gets 0.
            return resource.isEmpty() || isValid(index, resource) ? CAPACITY_PER_SAMPLE : 0;
        }

        @Override
        public boolean isValid(int index, ItemResource resource) {
            checkIndex(index);
            return !resource.isEmpty() && resource.equals(resourceFor(index));
        }

        @Override
        public int insert(int index, ItemResource resource, int amount, TransactionContext transaction) {
            checkIndex(index);
            TransferPreconditions.checkNonEmptyNonNegative(resource, amount);
            // A wrong item or a zero amount moves nothing and records no snapshot.
            if (!isValid(index, resource) || amount == 0) {
                return 0;
            }

            // Example: with a count of 4000 and an amount of 200, 96 is inserted and the count
            // becomes 4096; a full slot yields 0.
            int inserted = Math.min(amount, CAPACITY_PER_SAMPLE - counts[index]);
            if (inserted > 0) {
                // Recorded before the mutation so that an aborted transaction restores the counts
                // as they were before it.
                updateSnapshots(transaction);
                counts[index] += inserted;
            }
            return inserted;
        }

        @Override
        public int extract(int index, ItemResource resource, int amount, TransactionContext transaction) {
            checkIndex(index);
            TransferPreconditions.checkNonEmptyNonNegative(resource, amount);
            if (!isValid(index, resource) || amount == 0) {
                return 0;
            }

            // Example: with a count of 10 and an amount of 64, 10 is extracted and the slot
            // becomes empty.
            int extracted = Math.min(amount, counts[index]);
            if (extracted > 0) {
                updateSnapshots(transaction);
                counts[index] -= extracted;
            }
            return extracted;
        }

        @Override
        protected int[] createSnapshot() {
            // The snapshot is a copy so later mutations do not alter it.
            return counts.clone();
        }

        @Override
        protected void revertToSnapshot(int[] snapshot) {
            System.arraycopy(snapshot, 0, counts, 0, counts.length);
        }

        @Override
        protected void onRootCommit(int[] originalState) {
            // Only the outermost commit reaches here, so nested commits neither mark the archive
            // dirty nor sync it.
            archiveChanged();
        }

        private ItemResource resourceFor(int index) {
            // Throws if no item is registered for this sample type.
            return ItemResource.of(ModItems.sampleItem(SAMPLES[index]).orElseThrow().toStack());
        }

        private void checkIndex(int index) {
            if (index < 0 || index >= SAMPLES.length) {
                throw new IndexOutOfBoundsException(index);
            }
        }
    }
}
