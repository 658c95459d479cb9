/*
 * Container menu for a backpack item held in one of the player's inventory slots, with its storage
 * slots laid out nine per row above the player inventory and hotbar. On the server the storage is
 * a BackpackContainer built from the stack in sourceSlot. On the client it is a plain
 * SimpleContainer of the same size, and the slot index and count are read from the network buffer.
 * The source slot cannot be taken or swapped away, and the menu closes once that slot no longer
 * holds a backpack of the same size.
 */
package com.selvoza.chemistry.menu;

import com.selvoza.chemistry.inventory.BackpackContainer;
import com.selvoza.chemistry.item.BackpackItem;
import com.selvoza.chemistry.registry.ModMenuTypes;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public final class BackpackMenu extends AbstractContainerMenu {
	private static final int COLUMNS = 9;
	private static final int BACKPACK_X = 8;
	private static final int BACKPACK_Y = 22;
	private static final int PLAYER_X = 8;

	private final int sourceSlot;
	private final int backpackSlots;
	private final Container backpackContainer;

	public BackpackMenu(int containerId, Inventory playerInventory, RegistryFriendlyByteBuf buffer) {
		// Reads the source slot first and the slot count second, so whoever writes the buffer must
		// use the same order. An unsupported count falls back to BackpackItem.FIELD_SLOTS.
		this(containerId, playerInventory, buffer.readVarInt(), sanitizeSlotCount(buffer.readVarInt()), null);
	}

	public BackpackMenu(int containerId, Inventory playerInventory, int sourceSlot, int slotCount) {
		this(containerId, playerInventory, sourceSlot, slotCount,
				createServerContainer(playerInventory, sourceSlot, slotCount));
	}

	private BackpackMenu(int containerId, Inventory playerInventory, int sourceSlot, int slotCount,
			Container serverContainer) {
		super(ModMenuTypes.BACKPACK.get(), containerId);
		this.sourceSlot = sourceSlot;
		// Sanitized again here, so the public server constructor also ends up with a supported
		// count.
		this.backpackSlots = sanitizeSlotCount(slotCount);
		this.backpackContainer = serverContainer == null ? new SimpleContainer(backpackSlots) : serverContainer;

		// checkContainerSize throws if the container holds fewer slots than backpackSlots.
		checkContainerSize(backpackContainer, backpackSlots);
		for (int slot = 0; slot < backpackSlots; slot++) {
			// Backpack slots come first in the slot list, at indices 0 to backpackSlots - 1. Slot
			// 10 lands in column 1, row 1, at x = 8 + 18 and y = 22 + 18.
			addSlot(new BackpackStorageSlot(backpackContainer, slot,
					BACKPACK_X + (slot % COLUMNS) * 18, BACKPACK_Y + (slot / COLUMNS) * 18));
		}

		int playerInventoryY = playerInventoryY();
		for (int row = 0; row < 3; row++) {
			for (int column = 0; column < 9; column++) {
				// Main inventory indices 9 to 35: row 1, column 3 gives 3 + 2 * 9 = 21.
				int inventorySlot = column + (row + 1) * 9;
				addSlot(playerSlot(playerInventory, inventorySlot,
						PLAYER_X + column * 18, playerInventoryY + row * 18));
			}
		}
		for (int column = 0; column < 9; column++) {
			// The hotbar (inventory indices 0 to 8) sits 58 pixels below the first row: three
			// 18-pixel rows plus a 4-pixel gap.
			addSlot(playerSlot(playerInventory, column, PLAYER_X + column * 18, playerInventoryY + 58));
		}
	}

	public int backpackSlots() {
		return backpackSlots;
	}

	public int backpackRows() {
		// Integer division, so a count that is not a multiple of 9 leaves its partial row out of
		// the layout height.
		return backpackSlots / COLUMNS;
	}

	public int playerInventoryY() {
		// With 27 slots: 3 rows, so 22 + 54 + 14 = 90.
		return BACKPACK_Y + backpackRows() * 18 + 14;
	}

	public int imageHeight() {
		return playerInventoryY() + 83;
	}

	@Override
	public boolean stillValid(Player player) {
		// An out-of-range slot closes the menu instead of being passed to getItem.
		if (sourceSlot < 0 || sourceSlot >= player.getInventory().getContainerSize()) {
			return false;
		}
		ItemStack current = player.getInventory().getItem(sourceSlot);
		// Closes if the slot now holds another item, or a backpack with a different slot count.
		return current.getItem() instanceof BackpackItem backpack && backpack.slotCount() == backpackSlots;
	}

	@Override
	public void clicked(int slotId, int button, ContainerInput input, Player player) {
		// For SWAP the button is the target inventory index. Dropping swaps aimed at the source
		// slot stops a number-key press from moving the open backpack.
		if (input != ContainerInput.SWAP || button != sourceSlot) {
			super.clicked(slotId, button, input, player);
		}
	}

	@Override
	public ItemStack quickMoveStack(Player player, int index) {
		if (index < 0 || index >= slots.size()) {
			return ItemStack.EMPTY;
		}
		Slot slot = slots.get(index);
		if (!slot.hasItem() || !slot.mayPickup(player)) {
			return ItemStack.EMPTY;
		}

		ItemStack source = slot.getItem();
		ItemStack copy = source.copy();
		// Backpack stacks go to the player slots, filling from the end so the hotbar comes first.
		// Player stacks enter the backpack only if BackpackItem.canStore accepts them.
		boolean moved = index < backpackSlots
				? moveItemStackTo(source, backpackSlots, slots.size(), true)
				: BackpackItem.canStore(source) && moveItemStackTo(source, 0, backpackSlots, false);
		if (!moved) {
			return ItemStack.EMPTY;
		}
		if (source.isEmpty()) {
			// Passes the pre-move copy as the old stack when the source slot empties.
			slot.setByPlayer(ItemStack.EMPTY, copy);
		} else {
			slot.setChanged();
		}
		return copy;
	}

	@Override
	public void removed(Player player) {
		backpackContainer.setChanged();
		super.removed(player);
	}

	private Slot playerSlot(Inventory inventory, int inventorySlot, int x, int y) {
		// Only the slot whose inventory index equals sourceSlot is locked. A hotbar source slot is
		// matched in the hotbar loop.
		return inventorySlot == sourceSlot
				? new LockedBackpackSlot(inventory, inventorySlot, x, y)
				: new Slot(inventory, inventorySlot, x, y);
	}

	private static Container createServerContainer(Inventory inventory, int sourceSlot, int slotCount) {
		if (sourceSlot < 0 || sourceSlot >= inventory.getContainerSize()) {
			// An out-of-range source slot gets an empty SimpleContainer, and stillValid rejects
			// the same range, so the menu closes.
			return new SimpleContainer(sanitizeSlotCount(slotCount));
		}
		return new BackpackContainer(inventory.getItem(sourceSlot), sanitizeSlotCount(slotCount));
	}

	private static int sanitizeSlotCount(int slotCount) {
		return BackpackItem.isSupportedSlotCount(slotCount) ? slotCount : BackpackItem.FIELD_SLOTS;
	}

	private static final class BackpackStorageSlot extends Slot {
		private BackpackStorageSlot(Container container, int slot, int x, int y) {
			super(container, slot, x, y);
		}

		@Override
		public boolean mayPlace(ItemStack stack) {
			return BackpackItem.canStore(stack);
		}
	}

	/** Locks the player inventory slot that holds the open backpack. */
	private static final class LockedBackpackSlot extends Slot {
		private LockedBackpackSlot(Container container, int slot, int x, int y) {
			super(container, slot, x, y);
		}

		@Override
		public boolean mayPickup(Player player) {
			return false;
		}

		@Override
		public boolean mayPlace(ItemStack stack) {
			return false;
		}
	}
}
