// Stand-in for Minecraft's Slot: one container cell shown in a menu.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class Slot {
    private final int slot;
    public final Container container;
    public int index;
    public final int x;
    public final int y;

    public Slot(Container container, int slot, int x, int y) {
        this.container = container;
        this.slot = slot;
        this.x = x;
        this.y = y;
    }

    public int getContainerSlot() {
        return slot;
    }

    public ItemStack getItem() {
        return container.getItem(slot);
    }

    public boolean hasItem() {
        return !getItem().isEmpty();
    }

    public void set(ItemStack stack) {
        container.setItem(slot, stack);
        setChanged();
    }

    public void setByPlayer(ItemStack stack) {
        setByPlayer(stack, getItem());
    }

    public void setByPlayer(ItemStack stack, ItemStack previous) {
        set(stack);
    }

    public void setChanged() {
        container.setChanged();
    }

    public int getMaxStackSize() {
        return container.getMaxStackSize();
    }

    public int getMaxStackSize(ItemStack stack) {
        return Math.min(getMaxStackSize(), stack.getMaxStackSize());
    }

    public ItemStack remove(int amount) {
        return container.removeItem(slot, amount);
    }

    public boolean mayPlace(ItemStack stack) {
        return true;
    }

    public boolean mayPickup(Player player) {
        return true;
    }

    public boolean isActive() {
        return true;
    }

    public boolean isFake() {
        return false;
    }

    public boolean allowModification(Player player) {
        return mayPickup(player) && mayPlace(getItem());
    }

    public void onTake(Player player, ItemStack stack) {
        setChanged();
    }

    public void onQuickCraft(ItemStack now, ItemStack original) {
        int taken = original.getCount() - now.getCount();
        if (taken > 0) {
            onQuickCraft(original, taken);
        }
    }

    protected void onQuickCraft(ItemStack stack, int amount) {
    }

    protected void onSwapCraft(int amount) {
    }

    protected void checkTakeAchievements(ItemStack stack) {
    }

    public ItemStack safeClone(Player player) {
        return getItem().copy();
    }

    /**
     * Lacks two steps of Minecraft's version: it does not refuse a partial take when
     * allowModification is false, and it does not call setByPlayer with an empty stack once the
     * slot is emptied.
     */
    public ItemStack safeTake(int count, int limit, Player player) {
        if (!mayPickup(player)) {
            return ItemStack.EMPTY;
        }
        ItemStack taken = remove(Math.min(count, limit));
        if (!taken.isEmpty()) {
            onTake(player, taken);
        }
        return taken;
    }

    public ItemStack safeInsert(ItemStack stack, int count) {
        if (stack.isEmpty() || !mayPlace(stack)) {
            return stack;
        }
        ItemStack current = getItem();
        int moved = Math.min(Math.min(count, stack.getCount()), getMaxStackSize(stack) - current.getCount());
        if (moved <= 0) {
            return stack;
        }
        if (current.isEmpty()) {
            setByPlayer(stack.copyWithCount(moved));
            stack.shrink(moved);
        } else if (ItemStack.isSameItemSameComponents(current, stack)) {
            stack.shrink(moved);
            ItemStack grown = current.copyWithCount(current.getCount() + moved);
            setByPlayer(grown, current);
        }
        return stack;
    }
}
