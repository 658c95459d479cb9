// Stand-in for NeoForge's VanillaContainerWrapper: a Container seen as an item ResourceHandler, journaled per slot.
package net.neoforged.neoforge.transfer.item;

import com.google.common.collect.MapMaker;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.TransferPreconditions;
import net.neoforged.neoforge.transfer.transaction.SnapshotJournal;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

public class VanillaContainerWrapper implements ResourceHandler<ItemResource> {
    private static final Map<Container, VanillaContainerWrapper> WRAPPERS = new MapMaker().weakKeys().makeMap();
    private final Container container;
    private final List<SlotJournal> journals = new ArrayList<>();

    protected VanillaContainerWrapper(Container container) {
        this.container = container;
    }

    public static ResourceHandler<ItemResource> of(Container container) {
        return WRAPPERS.computeIfAbsent(container, VanillaContainerWrapper::new);
    }

    private SlotJournal journal(int index) {
        while (journals.size() <= index) {
            journals.add(new SlotJournal(journals.size()));
        }
        return journals.get(index);
    }

    @Override
    public int size() {
        return container.getContainerSize();
    }

    @Override
    public ItemResource getResource(int index) {
        return ItemResource.of(container.getItem(index));
    }

    @Override
    public long getAmountAsLong(int index) {
        return container.getItem(index).getCount();
    }

    @Override
    public long getCapacityAsLong(int index, ItemResource resource) {
        return resource.isEmpty() ? container.getMaxStackSize() : container.getMaxStackSize(resource.toStack());
    }

    @Override
    public boolean isValid(int index, ItemResource resource) {
        return container.canPlaceItem(index, resource.toStack());
    }

    @Override
    public int insert(int index, ItemResource resource, int amount, TransactionContext transaction) {
        TransferPreconditions.checkNonEmptyNonNegative(resource, amount);
        ItemStack current = container.getItem(index);
        if (!current.isEmpty() && !resource.matches(current) || current.isEmpty() && !isValid(index, resource)) {
            return 0;
        }
        int inserted = Math.min(amount, getCapacityAsInt(index, resource) - current.getCount());
        if (inserted <= 0) {
            return 0;
        }
        journal(index).updateSnapshots(transaction);
        container.setItem(index, resource.toStack(current.getCount() + inserted));
        return inserted;
    }

    @Override
    public int insert(ItemResource resource, int amount, TransactionContext transaction) {
        TransferPreconditions.checkNonEmptyNonNegative(resource, amount);
        int inserted = 0;
        for (int pass = 0; pass < 2; pass++) {
            for (int i = 0; i < size() && inserted < amount; i++) {
                if (container.getItem(i).isEmpty() == (pass == 1)) {
                    inserted += insert(i, resource, amount - inserted, transaction);
                }
            }
        }
        return inserted;
    }

    @Override
    public int extract(int index, ItemResource resource, int amount, TransactionContext transaction) {
        TransferPreconditions.checkNonEmptyNonNegative(resource, amount);
        ItemStack current = container.getItem(index);
        if (current.isEmpty() || !resource.matches(current)) {
            return 0;
        }
        int extracted = Math.min(amount, current.getCount());
        if (extracted <= 0) {
            return 0;
        }
        journal(index).updateSnapshots(transaction);
        container.setItem(index, current.getCount() == extracted ? ItemStack.EMPTY : current.copyWithCount(current.getCount() - extracted));
        return extracted;
    }

    private final class SlotJournal extends SnapshotJournal<ItemStack> {
        private final int index;

        private SlotJournal(int index) {
            this.index = index;
        }

        @Override
        protected ItemStack createSnapshot() {
            return container.getItem(index).copy();
        }

        @Override
        protected void revertToSnapshot(ItemStack snapshot) {
            container.setItem(index, snapshot);
        }

        @Override
        protected void onRootCommit(ItemStack originalState) {
            container.setChanged();
        }
    }
}
