// Stand-in for NeoForge's FluidStacksResourceHandler: fluid slots of one capacity, journaled per slot.
package net.neoforged.neoforge.transfer.fluid;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.TransferPreconditions;
import net.neoforged.neoforge.transfer.transaction.SnapshotJournal;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

public class FluidStacksResourceHandler implements ResourceHandler<FluidResource> {
    protected final FluidStack[] stacks;
    protected final int capacity;
    private final SlotJournal[] journals;

    public FluidStacksResourceHandler(int size, int capacity) {
        this.stacks = new FluidStack[size];
        this.capacity = capacity;
        this.journals = new SlotJournal[size];
        for (int i = 0; i < size; i++) {
            stacks[i] = FluidStack.EMPTY;
            journals[i] = new SlotJournal(i);
        }
    }

    @Override
    public int size() {
        return stacks.length;
    }

    @Override
    public FluidResource getResource(int index) {
        return stacks[index].resource();
    }

    @Override
    public long getAmountAsLong(int index) {
        return stacks[index].getAmount();
    }

    @Override
    public long getCapacityAsLong(int index, FluidResource resource) {
        return capacity;
    }

    @Override
    public boolean isValid(int index, FluidResource resource) {
        return true;
    }

    @Override
    public int insert(int index, FluidResource resource, int amount, TransactionContext transaction) {
        TransferPreconditions.checkNonEmptyNonNegative(resource, amount);
        FluidStack current = stacks[index];
        if ((!current.isEmpty() && !current.resource().equals(resource)) || !isValid(index, resource)) {
            return 0;
        }
        int inserted = Math.min(amount, getCapacityAsInt(index, resource) - current.getAmount());
        if (inserted <= 0) {
            return 0;
        }
        journals[index].updateSnapshots(transaction);
        stacks[index] = FluidStack.of(resource, current.getAmount() + inserted);
        return inserted;
    }

    @Override
    public int extract(int index, FluidResource resource, int amount, TransactionContext transaction) {
        TransferPreconditions.checkNonEmptyNonNegative(resource, amount);
        FluidStack current = stacks[index];
        if (current.isEmpty() || !current.resource().equals(resource)) {
            return 0;
        }
        int extracted = Math.min(amount, current.getAmount());
        if (extracted <= 0) {
            return 0;
        }
        journals[index].updateSnapshots(transaction);
        stacks[index] = FluidStack.of(resource, current.getAmount() - extracted);
        return extracted;
    }

    public void set(int index, FluidResource resource, int amount) {
        stacks[index] = FluidStack.of(resource, amount);
    }

    /**
     * Only each slot's fluid id and amount are written, so fluid data components are lost on a
     * save and load in this stub, unlike the NeoForge handler, which stores whole fluid stacks
     * with their components.
     */
    public void serialize(ValueOutput output) {
        for (int i = 0; i < stacks.length; i++) {
            FluidStack stack = stacks[i];
            output.putString("fluid_" + i, stack.isEmpty() ? "" : BuiltInRegistries.FLUID.getKey(stack.getFluid()).toString());
            output.putInt("amount_" + i, stack.getAmount());
        }
    }

    public void deserialize(ValueInput input) {
        for (int i = 0; i < stacks.length; i++) {
            String id = input.getStringOr("fluid_" + i, "");
            int amount = input.getIntOr("amount_" + i, 0);
            stacks[i] = id.isEmpty() ? FluidStack.EMPTY
                    : FluidStack.of(FluidResource.of(BuiltInRegistries.FLUID.getValue(Identifier.parse(id))), amount);
        }
    }

    protected void onContentsChanged(int index, FluidStack previousContents) {
    }

    private final class SlotJournal extends SnapshotJournal<FluidStack> {
        private final int index;

        private SlotJournal(int index) {
            this.index = index;
        }

        @Override
        protected FluidStack createSnapshot() {
            return stacks[index];
        }

        @Override
        protected void revertToSnapshot(FluidStack snapshot) {
            stacks[index] = snapshot;
        }

        @Override
        protected void onRootCommit(FluidStack originalState) {
            FluidStack now = stacks[index];
            if (originalState.getAmount() != now.getAmount() || !originalState.resource().equals(now.resource())) {
                onContentsChanged(index, originalState);
            }
        }
    }
}
