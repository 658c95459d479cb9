package com.selvoza.chemistry.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemContainerContents;

/**
 * Container view of a backpack stack: it loads the stack's CONTAINER contents slot by slot and
 * writes them back on every change, so the items live on the backpack itself.
 */
public final class BackpackContainer extends SimpleContainer {
    /**
     * Contents are written to this stack instance on every change.
     */
    private final ItemStack backpack;
    /**
     * False while the constructor fills the slots, so loading does not write partial contents back.
     */
    private boolean loaded;

    public BackpackContainer(ItemStack backpack, int slotCount) {
        super(slotCount);
        this.backpack = backpack;
        NonNullList<ItemStack> items = NonNullList.withSize(slotCount, ItemStack.EMPTY);
        // Contents saved by a larger backpack are cut to this container's slots.
        backpack.getOrDefault(DataComponents.CONTAINER, ItemContainerContents.EMPTY).copyInto(items);
        for (int slot = 0; slot < slotCount; slot++) {
            // setItem triggers setChanged, which is why loaded is still false at this point.
            setItem(slot, items.get(slot));
        }
        this.loaded = true;
    }

    @Override
    public void setChanged() {
        super.setChanged();
        if (!loaded) {
            return;
        }
        // Every slot is listed, empty ones included, so each item keeps its slot index.
        List<ItemStack> items = new ArrayList<>(getContainerSize());
        for (int slot = 0; slot < getContainerSize(); slot++) {
            items.add(getItem(slot));
        }
        // The whole CONTAINER component is replaced each time rather than one slot being patched.
        backpack.set(DataComponents.CONTAINER, ItemContainerContents.fromItems(items));
    }
}
