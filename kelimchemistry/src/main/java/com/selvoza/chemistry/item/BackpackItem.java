/*
 * Defines a backpack item with one of three fixed capacities that opens a BackpackMenu bound to
 * the inventory slot holding it. Using the item maps the hand to an inventory slot and calls
 * openFromSlot. That method checks the slot, builds the menu provider and writes the slot index
 * and capacity into the buffer passed to openMenu. Static helpers decide which stacks may be
 * stored in a backpack and which slot holds the player's preferred backpack.
 */
package com.selvoza.chemistry.item;

import com.selvoza.chemistry.menu.BackpackMenu;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.BundleContents;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.Level;

public final class BackpackItem extends Item {
	public static final int FIELD_SLOTS = 18;
	public static final int REINFORCED_SLOTS = 27;
	public static final int LABORATORY_SLOTS = 36;

	private final int slotCount;

	public BackpackItem(Properties properties, int slotCount) {
		super(properties);
		// Any capacity other than 18, 27 or 36 fails here, at item construction, instead of later
		// when a menu is built.
		if (!isSupportedSlotCount(slotCount)) {
			throw new IllegalArgumentException("Unsupported backpack capacity: " + slotCount);
		}
		this.slotCount = slotCount;
	}

	public int slotCount() {
		return this.slotCount;
	}

	public static boolean isBackpack(ItemStack stack) {
		return !stack.isEmpty() && stack.getItem() instanceof BackpackItem;
	}

	public static boolean canStore(ItemStack stack) {
		// Backpacks are refused, and so is any stack carrying non-empty container contents, a
		// non-empty bundle or a loot-table reference, which keeps storage from nesting.
		if (stack.isEmpty() || isBackpack(stack)) {
			return false;
		}
		ItemContainerContents container = stack.get(DataComponents.CONTAINER);
		if (container != null && container.nonEmptyItemCopyStream().findAny().isPresent()) {
			return false;
		}
		BundleContents bundle = stack.get(DataComponents.BUNDLE_CONTENTS);
		return (bundle == null || bundle.isEmpty()) && stack.get(DataComponents.CONTAINER_LOOT) == null;
	}

	public static int findPreferredSlot(Inventory inventory) {
		// Search order is the selected hotbar slot, then the offhand, then slots 0 up to
		// INVENTORY_SIZE in order, with -1 when none holds a backpack.
		int selected = inventory.getSelectedSlot();
		if (isBackpack(inventory.getItem(selected))) {
			return selected;
		}
		if (isBackpack(inventory.getItem(Inventory.SLOT_OFFHAND))) {
			return Inventory.SLOT_OFFHAND;
		}
		for (int slot = 0; slot < Inventory.INVENTORY_SIZE; slot++) {
			if (isBackpack(inventory.getItem(slot))) {
				return slot;
			}
		}
		return -1;
	}

	public static boolean openFromSlot(ServerPlayer player, int sourceSlot) {
		// Out-of-range indices and slots without a backpack return false without opening anything.
		if (sourceSlot < 0 || sourceSlot >= player.getInventory().getContainerSize()) {
			return false;
		}
		ItemStack backpackStack = player.getInventory().getItem(sourceSlot);
		if (!(backpackStack.getItem() instanceof BackpackItem backpack)) {
			return false;
		}

		// The menu factory captures the slot index and capacity, and the title is the stack's
		// hover name, so a renamed backpack shows its own name.
		MenuProvider provider = new SimpleMenuProvider(
				(containerId, inventory, menuPlayer) -> new BackpackMenu(
						containerId, inventory, sourceSlot, backpack.slotCount()),
				backpackStack.getHoverName());
		// Two varints are written, slot index first and then capacity, and whatever reads this
		// buffer must read them in that order.
		player.openMenu(provider, buffer -> {
			buffer.writeVarInt(sourceSlot);
			buffer.writeVarInt(backpack.slotCount());
		});
		return true;
	}

	public static boolean isSupportedSlotCount(int slots) {
		return slots == FIELD_SLOTS || slots == REINFORCED_SLOTS || slots == LABORATORY_SLOTS;
	}

	@Override
	public InteractionResult use(Level level, Player player, InteractionHand hand) {
		// The client reports success without opening anything, because only the server branch
		// calls openFromSlot.
		if (level.isClientSide()) {
			return InteractionResult.SUCCESS;
		}
		if (player instanceof ServerPlayer serverPlayer) {
			// The off hand maps to SLOT_OFFHAND and the main hand to the selected hotbar slot, so
			// openFromSlot reads the stack actually held.
			int sourceSlot = hand == InteractionHand.OFF_HAND
					? Inventory.SLOT_OFFHAND
					: player.getInventory().getSelectedSlot();
			return BackpackItem.openFromSlot(serverPlayer, sourceSlot)
					? InteractionResult.SUCCESS_SERVER
					: InteractionResult.FAIL;
		}
		// This is reached only on the server when the player is not a ServerPlayer.
		return InteractionResult.PASS;
	}

	@Override
	public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay tooltipDisplay,
			Consumer<Component> tooltipAdder, TooltipFlag flag) {
		super.appendHoverText(stack, context, tooltipDisplay, tooltipAdder, flag);
		tooltipAdder.accept(Component.translatable("tooltip.kelimchemistry.backpack.capacity", this.slotCount)
				.withStyle(ChatFormatting.AQUA));
	}

	@Override
	public boolean canFitInsideContainerItems(ItemStack stack) {
		return false;
	}

	@Deprecated
	@Override
	public boolean canFitInsideContainerItems() {
		return false;
	}
}
