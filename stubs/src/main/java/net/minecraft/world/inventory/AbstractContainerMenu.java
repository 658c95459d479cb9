// Stand-in for Minecraft's AbstractContainerMenu: slots, the carried stack, clicks, data slots and change sync.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import org.jspecify.annotations.Nullable;

public abstract class AbstractContainerMenu {
    public static final int SLOT_CLICKED_OUTSIDE = -999;
    public final NonNullList<Slot> slots = NonNullList.create();
    public final int containerId;
    private final @Nullable MenuType<?> menuType;
    private final List<ContainerData> dataSources = new ArrayList<>();
    private final List<Integer> dataIndices = new ArrayList<>();
    private final List<Integer> remoteData = new ArrayList<>();
    private final List<ItemStack> remoteSlots = new ArrayList<>();
    private ItemStack carried = ItemStack.EMPTY;
    private ItemStack remoteCarried = ItemStack.EMPTY;
    private final List<Slot> dragSlots = new ArrayList<>();
    private int dragType = -1;
    private int stateId;
    public @Nullable Synchronizer synchronizer;

    /** Receives what broadcastChanges finds changed (the integrated client copies it into its menu). */
    public interface Synchronizer {
        void slotChanged(AbstractContainerMenu menu, int slot, ItemStack stack);

        void dataChanged(AbstractContainerMenu menu, int id, int value);

        void carriedChanged(AbstractContainerMenu menu, ItemStack stack);
    }

    protected AbstractContainerMenu(@Nullable MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    public MenuType<?> getType() {
        if (menuType == null) {
            throw new UnsupportedOperationException("Menu has no type: " + this);
        }
        return menuType;
    }

    protected static void checkContainerSize(Container container, int minimum) {
        if (container.getContainerSize() < minimum) {
            throw new IllegalArgumentException("Container size " + container.getContainerSize() + " is smaller than expected " + minimum);
        }
    }

    protected static void checkContainerDataCount(ContainerData data, int minimum) {
        if (data.getCount() < minimum) {
            throw new IllegalArgumentException("Container data count " + data.getCount() + " is smaller than expected " + minimum);
        }
    }

    protected static boolean stillValid(ContainerLevelAccess access, Player player, Block block) {
        return access.evaluate((level, pos) -> level.getBlockState(pos).is(block)
                && player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) <= 64.0, true);
    }

    protected Slot addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
        remoteSlots.add(ItemStack.EMPTY);
        return slot;
    }

    protected void addStandardInventorySlots(Container inventory, int left, int top) {
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                addSlot(new Slot(inventory, column + (row + 1) * 9, left + column * 18, top + row * 18));
            }
        }
        for (int column = 0; column < 9; column++) {
            addSlot(new Slot(inventory, column, left + column * 18, top + 58));
        }
    }

    protected void addDataSlots(ContainerData data) {
        for (int i = 0; i < data.getCount(); i++) {
            dataSources.add(data);
            dataIndices.add(i);
            remoteData.add(Integer.MIN_VALUE);
        }
    }

    public Slot getSlot(int index) {
        return slots.get(index);
    }

    public int dataCount() {
        return dataSources.size();
    }

    public int getData(int id) {
        return dataSources.get(id).get(dataIndices.get(id));
    }

    public void setData(int id, int value) {
        dataSources.get(id).set(dataIndices.get(id), value);
    }

    public void setItem(int slot, int stateId, ItemStack stack) {
        getSlot(slot).set(stack);
        this.stateId = stateId;
    }

    public ItemStack getCarried() {
        return carried;
    }

    public void setCarried(ItemStack stack) {
        this.carried = stack;
    }

    public int getStateId() {
        return stateId;
    }

    public int incrementStateId() {
        stateId = (stateId + 1) & 32767;
        return stateId;
    }

    public void setRemoteSlot(int slot, ItemStack stack) {
        remoteSlots.set(slot, stack.copy());
    }

    public void broadcastChanges() {
        for (int i = 0; i < slots.size(); i++) {
            ItemStack stack = slots.get(i).getItem();
            if (!ItemStack.matches(remoteSlots.get(i), stack)) {
                remoteSlots.set(i, stack.copy());
                if (synchronizer != null) {
                    synchronizer.slotChanged(this, i, stack.copy());
                }
            }
        }
        for (int id = 0; id < dataSources.size(); id++) {
            int value = getData(id);
            if (remoteData.get(id) != value) {
                remoteData.set(id, value);
                if (synchronizer != null) {
                    synchronizer.dataChanged(this, id, value);
                }
            }
        }
        if (!ItemStack.matches(remoteCarried, carried)) {
            remoteCarried = carried.copy();
            if (synchronizer != null) {
                synchronizer.carriedChanged(this, carried.copy());
            }
        }
    }

    public void slotsChanged(Container container) {
        broadcastChanges();
    }

    public boolean clickMenuButton(Player player, int id) {
        return false;
    }

    public boolean canTakeItemForPickAll(ItemStack carried, Slot slot) {
        return true;
    }

    public abstract ItemStack quickMoveStack(Player player, int index);

    public abstract boolean stillValid(Player player);

    /**
     * Unlike Minecraft, which does this only for a server player and drops the stack when that
     * player is gone, this stub always puts a carried stack back into the inventory.
     */
    public void removed(Player player) {
        if (!carried.isEmpty()) {
            player.getInventory().placeItemBackInInventory(carried);
            carried = ItemStack.EMPTY;
        }
    }

    public void clicked(int slotId, int button, ContainerInput input, Player player) {
        switch (input) {
            case PICKUP -> clickPickup(slotId, button, player);
            case QUICK_MOVE -> {
                if (slotId < 0 || slotId >= slots.size() || !slots.get(slotId).mayPickup(player)) {
                    return;
                }
                Slot slot = slots.get(slotId);
                ItemStack moved = quickMoveStack(player, slotId);
                // Repeats the quick move at most 256 more times, whereas Minecraft keeps repeating
                // for as long as the slot still holds the same item as the moved stack.
                for (int guard = 0; guard < 256 && !moved.isEmpty() && ItemStack.isSameItem(slot.getItem(), moved); guard++) {
                    moved = quickMoveStack(player, slotId);
                }
            }
            case SWAP -> clickSwap(slotId, button, player);
            case CLONE -> {
                if (player.hasInfiniteMaterials() && carried.isEmpty() && slotId >= 0 && slots.get(slotId).hasItem()) {
                    ItemStack stack = slots.get(slotId).getItem();
                    setCarried(stack.copyWithCount(stack.getMaxStackSize()));
                }
            }
            case THROW -> {
                if (carried.isEmpty() && slotId >= 0) {
                    Slot slot = slots.get(slotId);
                    ItemStack taken = slot.safeTake(button == 0 ? 1 : slot.getItem().getCount(), Integer.MAX_VALUE, player);
                    if (!taken.isEmpty()) {
                        player.drop(taken, true);
                    }
                }
            }
            case PICKUP_ALL -> clickPickupAll(slotId, player);
            case QUICK_CRAFT -> clickQuickCraft(slotId, button, player);
        }
    }

    private void clickPickup(int slotId, int button, Player player) {
        if (slotId == SLOT_CLICKED_OUTSIDE) {
            if (!carried.isEmpty()) {
                player.drop(button == 0 ? carried : split(carried, 1), true);
                if (button == 0) {
                    carried = ItemStack.EMPTY;
                }
            }
            return;
        }
        if (slotId < 0 || slotId >= slots.size()) {
            return;
        }
        Slot slot = slots.get(slotId);
        ItemStack inSlot = slot.getItem();
        if (inSlot.isEmpty()) {
            if (!carried.isEmpty()) {
                carried = slot.safeInsert(carried, button == 0 ? carried.getCount() : 1);
            }
        } else if (slot.mayPickup(player)) {
            if (carried.isEmpty()) {
                int count = button == 0 ? inSlot.getCount() : (inSlot.getCount() + 1) / 2;
                setCarried(slot.safeTake(count, Integer.MAX_VALUE, player));
            } else if (slot.mayPlace(carried)) {
                if (ItemStack.isSameItemSameComponents(inSlot, carried)) {
                    carried = slot.safeInsert(carried, button == 0 ? carried.getCount() : 1);
                } else if (carried.getCount() <= slot.getMaxStackSize(carried)) {
                    ItemStack previous = inSlot;
                    slot.setByPlayer(carried, previous);
                    setCarried(previous);
                }
            } else if (ItemStack.isSameItemSameComponents(inSlot, carried)) {
                int room = carried.getMaxStackSize() - carried.getCount();
                if (room >= inSlot.getCount()) {
                    ItemStack taken = slot.safeTake(inSlot.getCount(), room, player);
                    carried.grow(taken.getCount());
                }
            }
        }
        slot.setChanged();
    }

    /** A drag: button bits 0-1 are the stage (0 start, 1 add slot, 2 end), bits 2-3 the kind (0 split, 1 one each, 2 clone). */
    private void clickQuickCraft(int slotId, int button, Player player) {
        int stage = button & 3;
        int kind = button >> 2 & 3;
        if (stage == 0) {
            dragSlots.clear();
            dragType = carried.isEmpty() || kind == 2 && !player.hasInfiniteMaterials() ? -1 : kind;
        } else if (stage == 1 && dragType >= 0 && slotId >= 0 && slotId < slots.size()) {
            Slot slot = slots.get(slotId);
            ItemStack inSlot = slot.getItem();
            if (!dragSlots.contains(slot) && slot.mayPlace(carried)
                    && (inSlot.isEmpty() || ItemStack.isSameItemSameComponents(inSlot, carried))
                    && (dragType == 2 || carried.getCount() > dragSlots.size())) {
                dragSlots.add(slot);
            }
        } else if (stage == 2 && dragType >= 0 && !dragSlots.isEmpty()) {
            int each = dragType == 0 ? Math.max(1, carried.getCount() / dragSlots.size()) : dragType == 1 ? 1 : carried.getMaxStackSize();
            ItemStack source = carried.copy();
            for (Slot slot : dragSlots) {
                if (dragType != 2 && carried.isEmpty()) {
                    break;
                }
                ItemStack offer = dragType == 2 ? source.copyWithCount(each) : carried;
                slot.safeInsert(offer, each);
            }
            dragSlots.clear();
            dragType = -1;
        }
    }

    private void clickSwap(int slotId, int button, Player player) {
        if (slotId < 0 || slotId >= slots.size() || (button < 0 || button >= 9) && button != Inventory.SLOT_OFFHAND) {
            return;
        }
        Inventory inventory = player.getInventory();
        Slot slot = slots.get(slotId);
        ItemStack held = inventory.getItem(button);
        ItemStack inSlot = slot.getItem();
        if (held.isEmpty() && inSlot.isEmpty()) {
            return;
        }
        if (held.isEmpty()) {
            // Minecraft also calls the slot's onSwapCraft with the taken count here, and this stub
            // skips that call.
            if (slot.mayPickup(player)) {
                inventory.setItem(button, inSlot);
                slot.setByPlayer(ItemStack.EMPTY, inSlot);
                slot.onTake(player, inSlot);
            }
        } else if (inSlot.isEmpty()) {
            if (slot.mayPlace(held)) {
                int max = slot.getMaxStackSize(held);
                boolean whole = held.getCount() <= max;
                slot.setByPlayer(whole ? held : split(held, max));
                if (whole) {
                    inventory.setItem(button, ItemStack.EMPTY);
                }
            }
        } else if (slot.mayPickup(player) && slot.mayPlace(held) && held.getCount() <= slot.getMaxStackSize(held)) {
            slot.setByPlayer(held, inSlot);
            inventory.setItem(button, inSlot);
            slot.onTake(player, inSlot);
        }
    }

    /**
     * Ignores the button and the clicked slot. Minecraft walks the slots backwards for button 1,
     * and it gathers only when the clicked slot is empty or cannot be picked up from.
     */
    private void clickPickupAll(int slotId, Player player) {
        if (slotId < 0 || carried.isEmpty()) {
            return;
        }
        for (int pass = 0; pass < 2; pass++) {
            for (Slot slot : slots) {
                if (carried.getCount() >= carried.getMaxStackSize()) {
                    return;
                }
                ItemStack stack = slot.getItem();
                if (!stack.isEmpty() && ItemStack.isSameItemSameComponents(stack, carried) && slot.mayPickup(player)
                        && canTakeItemForPickAll(carried, slot)
                        && (pass == 1 || stack.getCount() < stack.getMaxStackSize())) {
                    ItemStack taken = slot.safeTake(stack.getCount(), carried.getMaxStackSize() - carried.getCount(), player);
                    carried.grow(taken.getCount());
                }
            }
        }
    }

    protected boolean moveItemStackTo(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        if (stack.getMaxStackSize() > 1) {
            for (int i = reverse ? end - 1 : start; !stack.isEmpty() && (reverse ? i >= start : i < end); i += reverse ? -1 : 1) {
                Slot slot = slots.get(i);
                ItemStack target = slot.getItem();
                if (!target.isEmpty() && ItemStack.isSameItemSameComponents(stack, target)) {
                    int room = slot.getMaxStackSize(target) - target.getCount();
                    if (room > 0) {
                        int amount = Math.min(room, stack.getCount());
                        stack.shrink(amount);
                        target.grow(amount);
                        slot.setChanged();
                        moved = true;
                    }
                }
            }
        }
        for (int i = reverse ? end - 1 : start; !stack.isEmpty() && (reverse ? i >= start : i < end); i += reverse ? -1 : 1) {
            Slot slot = slots.get(i);
            if (slot.getItem().isEmpty() && slot.mayPlace(stack)) {
                int amount = Math.min(slot.getMaxStackSize(stack), stack.getCount());
                slot.setByPlayer(split(stack, amount));
                slot.setChanged();
                moved = true;
                break;
            }
        }
        return moved;
    }

    private static ItemStack split(ItemStack stack, int amount) {
        ItemStack part = stack.copyWithCount(Math.min(amount, stack.getCount()));
        stack.shrink(part.getCount());
        return part;
    }
}
