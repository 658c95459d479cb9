/*
 * Sorts either the player's main inventory grid or the largest unrestricted storage slot group of
 * an open menu. sort gets its slots from findSortableSlots and merges equal items across them into
 * totals. It splits each total into stacks no larger than the smallest slot limit and orders the
 * groups by the chosen SortMode. It checks every target slot before writing any of them, so a
 * failed check leaves all slots untouched. Storage slots are grouped per container, and a group
 * needs at least five slots that accept probe items and the current contents. The enums map
 * network ids to targets and modes, with fallbacks for unknown ids.
 */
package com.selvoza.chemistry.inventory;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.AbstractCraftingMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public final class InventoryOperations {
	private static final int PLAYER_HOTBAR_START = 0;
	/**
	 * Container indices 9 to 35 form the main grid, so the hotbar (0 to 8) is never sorted, though
	 * quick transfer allows it.
	 */
	private static final int PLAYER_MAIN_START = 9;
	private static final int PLAYER_MAIN_END = 36;

	/**
	 * Stacks order by registry id string, then damage, then display name, with the component-patch
	 * hash as the last tiebreak.
	 */
	private static final Comparator<ItemStack> ITEM_ORDER = Comparator
			.comparing((ItemStack stack) -> BuiltInRegistries.ITEM.getKey(stack.getItem()).toString())
			.thenComparingInt(ItemStack::getDamageValue)
			.thenComparing(stack -> stack.getHoverName().getString())
			.thenComparingInt(stack -> stack.getComponentsPatch().hashCode());
	private static final int MIN_STORAGE_SLOTS = 5;

	private InventoryOperations() {
	}

	public static boolean canSort(AbstractContainerMenu menu, Player player, SortTarget target) {
		return menu.getCarried().isEmpty() && findSortableSlots(menu, player, target).size() >= 2;
	}

	public static boolean sort(AbstractContainerMenu menu, Player player, SortTarget target, SortMode mode) {
		// A stack held on the cursor or a menu that is no longer valid aborts before anything is
		// read.
		if (!menu.getCarried().isEmpty() || !menu.stillValid(player)) {
			return false;
		}

		List<Slot> slots = findSortableSlots(menu, player, target);
		if (slots.size() < 2) {
			return false;
		}

		// An empty result means a slot reported a stack limit of zero or less, or there is
		// nothing to sort; either way the sort aborts.
		List<ItemStack> sorted = normalizeAndSort(slots, mode);
		// A result larger than the slot list means the merged stacks need more slots than exist.
		// For example, 40 items across two slots with a smallest limit of 16 split into 16, 16 and
		// 8, which is three stacks for two slots, so the sort aborts.
		if (sorted.isEmpty() || sorted.size() > slots.size()) {
			return false;
		}
		// Padding with EMPTY gives every slot an assignment, so trailing slots are cleared.
		while (sorted.size() < slots.size()) {
			sorted.add(ItemStack.EMPTY);
		}

		// This validation pass runs before any write, so a stack that exceeds a slot's limit or is
		// refused by mayPlace cancels the whole sort.
		for (int index = 0; index < slots.size(); index++) {
			ItemStack stack = sorted.get(index);
			if (!stack.isEmpty()
					&& (stack.getCount() > slots.get(index).getMaxStackSize(stack) || !slots.get(index).mayPlace(stack))) {
				return false;
			}
		}

		boolean changed = false;
		for (int index = 0; index < slots.size(); index++) {
			Slot slot = slots.get(index);
			// The copy keeps the old stack for setByPlayer, and slots whose item, components and
			// count already match are left alone.
			ItemStack previous = slot.getItem().copy();
			ItemStack replacement = sorted.get(index);
			if (!ItemStack.matches(previous, replacement)) {
				slot.setByPlayer(replacement, previous);
				changed = true;
			}
		}
		// Every sorted slot is marked changed, then menu listeners get one broadcast.
		if (changed) {
			for (Slot slot : slots) {
				slot.setChanged();
			}
			menu.broadcastChanges();
		}
		return changed;
	}

	public static boolean canQuickTransfer(AbstractContainerMenu menu, Player player, Slot slot) {
		// Null, inactive, fake, empty or unpickable slots can never be quick-transferred.
		if (slot == null || !slot.isActive() || slot.isFake() || !slot.hasItem() || !slot.mayPickup(player)) {
			return false;
		}
		// Player inventory slots qualify for container indices 0 to 35, the hotbar and main grid,
		// which leaves out any higher indices.
		if (slot.container == player.getInventory()) {
			int containerSlot = slot.getContainerSlot();
			return containerSlot >= 0 && containerSlot < PLAYER_MAIN_END;
		}
		return findStorageSlots(menu, player).contains(slot);
	}

	public static List<Slot> findSortableSlots(AbstractContainerMenu menu, Player player, SortTarget target) {
		return switch (target) {
			case PLAYER -> menu.slots.stream()
					.filter(slot -> slot.container == player.getInventory())
					.filter(slot -> slot.getContainerSlot() >= PLAYER_MAIN_START
							&& slot.getContainerSlot() < PLAYER_MAIN_END)
					.filter(slot -> isModifiable(slot, player))
					.sorted(Comparator.comparingInt(Slot::getContainerSlot))
					.toList();
			case STORAGE -> findStorageSlots(menu, player);
		};
	}

	private static List<Slot> findStorageSlots(AbstractContainerMenu menu, Player player) {
		// Crafting menus report no storage group, so their grids are never sorted or targeted.
		if (menu instanceof AbstractCraftingMenu) {
			return List.of();
		}
		// An IdentityHashMap groups slots by container instance, not by equals.
		Map<Container, List<Slot>> groups = new IdentityHashMap<>();
		for (Slot slot : menu.slots) {
			if (slot.container == player.getInventory() || !slot.isActive() || slot.isFake()) {
				continue;
			}
			groups.computeIfAbsent(slot.container, ignored -> new ArrayList<>()).add(slot);
		}
		// Only groups of five or more unrestricted slots compete, the largest wins, and its slots
		// are returned in menu index order.
		return groups.values().stream()
				.filter(group -> group.size() >= MIN_STORAGE_SLOTS)
				.filter(group -> isUnrestrictedStorageGroup(group, player))
				.max(Comparator.comparingInt(List::size))
				.map(group -> group.stream().sorted(Comparator.comparingInt(slot -> slot.index)).toList())
				.orElseGet(List::of);
	}

	private static boolean isUnrestrictedStorageGroup(List<Slot> slots, Player player) {
		// A repeated container index inside the group disqualifies it.
		Set<Integer> containerSlots = new LinkedHashSet<>();
		List<ItemStack> contents = slots.stream()
				.map(Slot::getItem)
				.filter(stack -> !stack.isEmpty())
				.toList();
		// Each slot must allow pickup, accept every probe item and accept every item now in the
		// group, so the sort can move any content into any slot of the group.
		List<ItemStack> storageProbes = storageProbes();

		for (Slot slot : slots) {
			if (!containerSlots.add(slot.getContainerSlot()) || !slot.mayPickup(player)) {
				return false;
			}
			for (ItemStack probe : storageProbes) {
				if (!slot.mayPlace(probe)) {
					return false;
				}
			}
			for (ItemStack stack : contents) {
				if (!slot.mayPlace(stack)) {
					return false;
				}
			}
		}
		return true;
	}

	// Ordinary items that any general-purpose storage slot is expected to accept.
	private static List<ItemStack> storageProbes() {
		return List.of(
				Items.COBBLESTONE.getDefaultInstance(),
				Items.STICK.getDefaultInstance(),
				Items.WATER_BUCKET.getDefaultInstance());
	}

	/**
	 * Empty slots count as modifiable, while a filled slot must accept its own item back.
	 */
	private static boolean isModifiable(Slot slot, Player player) {
		return slot.isActive()
				&& !slot.isFake()
				&& slot.mayPickup(player)
				&& (slot.getItem().isEmpty() || slot.mayPlace(slot.getItem()));
	}

	/**
	 * Stacks merge by same item and components through a linear search. The prototype is a copy of
	 * count 1, and the total goes into remaining, so 40 stone and 30 stone become one aggregate of
	 * 70.
	 */
	private static List<Aggregate> aggregate(List<Slot> slots) {
		List<Aggregate> aggregates = new ArrayList<>();
		for (Slot slot : slots) {
			ItemStack stack = slot.getItem();
			if (stack.isEmpty()) {
				continue;
			}
			Aggregate matching = aggregates.stream()
					.filter(aggregate -> ItemStack.isSameItemSameComponents(aggregate.prototype(), stack))
					.findFirst()
					.orElse(null);
			if (matching == null) {
				aggregates.add(new Aggregate(stack.copyWithCount(1), stack.getCount()));
			} else {
				matching.add(stack.getCount());
			}
		}
		aggregates.sort(Comparator.comparing(Aggregate::prototype, ITEM_ORDER));
		return aggregates;
	}

	private static List<ItemStack> normalizeAndSort(List<Slot> slots, SortMode mode) {
		List<StackGroup> groups = new ArrayList<>();
		for (Aggregate aggregate : aggregate(slots)) {
			// The limit is the minimum over all slots, because any stack may land in any slot, and
			// it falls back to the item's own maximum when the list is empty. With a limit of 64,
			// 70 stone splits into 64 and 6.
			int maxStackSize = slots.stream()
					.mapToInt(slot -> slot.getMaxStackSize(aggregate.prototype()))
					.min()
					.orElse(aggregate.prototype().getMaxStackSize());
			// A limit of zero or less would keep the loop below from ever reducing remaining, so
			// the sort aborts with an empty list.
			if (maxStackSize <= 0) {
				return List.of();
			}
			int remaining = aggregate.remaining();
			List<ItemStack> group = new ArrayList<>();
			while (remaining > 0) {
				int amount = Math.min(remaining, maxStackSize);
				group.add(aggregate.prototype().copyWithCount(amount));
				remaining -= amount;
			}
			// The total is taken from aggregate.remaining() because the local remaining has been
			// drained to zero.
			groups.add(new StackGroup(aggregate.prototype(), aggregate.remaining(), List.copyOf(group)));
		}

		// Count modes compare group totals, not single stacks, so all stacks of one item stay
		// together. Alphabetical modes compare prototypes, whose count is always 1, so their count
		// tiebreak never decides.
		groups.sort((left, right) -> switch (mode) {
			case COUNT_DESCENDING -> Comparator.comparingInt(StackGroup::totalCount)
					.reversed()
					.thenComparing(StackGroup::prototype, ITEM_ORDER)
					.compare(left, right);
			case COUNT_ASCENDING -> Comparator.comparingInt(StackGroup::totalCount)
					.thenComparing(StackGroup::prototype, ITEM_ORDER)
					.compare(left, right);
			default -> mode.comparator().compare(left.prototype(), right.prototype());
		});

		List<ItemStack> result = new ArrayList<>(slots.size());
		groups.forEach(group -> result.addAll(group.stacks()));
		return result;
	}

	private static final class Aggregate {
		private final ItemStack prototype;
		private int remaining;

		private Aggregate(ItemStack prototype, int remaining) {
			this.prototype = prototype;
			this.remaining = remaining;
		}

		private ItemStack prototype() {
			return prototype;
		}

		private int remaining() {
			return remaining;
		}

		private void add(int amount) {
			remaining += amount;
		}
	}

	private record StackGroup(ItemStack prototype, int totalCount, List<ItemStack> stacks) {
	}

	public enum SortTarget {
		PLAYER,
		STORAGE;

		public static SortTarget fromNetworkId(int id) {
			// Any id other than STORAGE's ordinal, 1, falls back to PLAYER.
			return id == STORAGE.ordinal() ? STORAGE : PLAYER;
		}
	}

	public enum SortMode {
		A_TO_Z(ITEM_ORDER.thenComparing(Comparator.comparingInt(ItemStack::getCount).reversed())),
		/**
		 * Only the item order is reversed, and equal items still break ties by descending count.
		 */
		Z_TO_A(ITEM_ORDER.reversed().thenComparing(Comparator.comparingInt(ItemStack::getCount).reversed())),
		COUNT_DESCENDING(Comparator.comparingInt(ItemStack::getCount).reversed().thenComparing(ITEM_ORDER)),
		COUNT_ASCENDING(Comparator.comparingInt(ItemStack::getCount).thenComparing(ITEM_ORDER));

		private final Comparator<ItemStack> comparator;

		SortMode(Comparator<ItemStack> comparator) {
			this.comparator = comparator;
		}

		public Comparator<ItemStack> comparator() {
			return this.comparator;
		}

		public static SortMode fromNetworkId(int id) {
			// Ids follow declaration order, and out-of-range ids fall back to A_TO_Z.
			return id >= 0 && id < values().length ? values()[id] : A_TO_Z;
		}
	}
}
