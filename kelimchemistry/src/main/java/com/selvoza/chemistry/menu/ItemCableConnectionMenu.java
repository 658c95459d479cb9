/*
 * Menu for setting up one side of an item cable. It holds an installed-filter slot, a grid of
 * ghost filter entries, the player inventory, and six synced values: mode, installed filter type,
 * supported filter type and three advanced-filter flags. On the server the filter container writes
 * slot changes back to the cable block entity, and the data values are read live from it. The
 * client builds an empty container and data array, which menu syncing fills. Ghost entries are set
 * by clicking with a carried stack, and menu buttons cycle the mode or toggle the advanced flags.
 */
package com.selvoza.chemistry.menu;

import com.selvoza.chemistry.block.CableConnectionGeometry;
import com.selvoza.chemistry.block.CableConnectionMode;
import com.selvoza.chemistry.block.ItemCableBlock;
import com.selvoza.chemistry.block.ItemCableFilterType;
import com.selvoza.chemistry.block.entity.ItemCableBlockEntity;
import com.selvoza.chemistry.registry.ModItems;
import com.selvoza.chemistry.registry.ModMenuTypes;

import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.jspecify.annotations.Nullable;

public final class ItemCableConnectionMenu extends AbstractContainerMenu {
	/**
	 * Slot 0 plus the ghost entries. Player slots follow from 10, and PLAYER_SLOT_END is
	 * exclusive, which covers the 36 inventory slots.
	 */
	private static final int CONNECTION_SLOT_COUNT = 10;
	private static final int INSTALLED_FILTER_SLOT = 0;
	private static final int GHOST_FILTER_SLOT_START = 1;
	private static final int PLAYER_SLOT_START = 10;
	private static final int PLAYER_SLOT_END = 46;
	/**
	 * Indices into data. The clickMenuButton ids are different: 0 cycles the mode, and 1 to 3
	 * toggle blacklist, tag matching and ignore data.
	 */
	private static final int MODE_DATA = 0;
	private static final int FILTER_TYPE_DATA = 1;
	private static final int FILTER_SUPPORT_DATA = 2;
	private static final int BLACKLIST_DATA = 3;
	private static final int TAG_MATCHING_DATA = 4;
	private static final int IGNORE_DATA = 5;
	private static final int DATA_COUNT = 6;

	private final Container filterContainer;
	private final ContainerLevelAccess access;
	/**
	 * Null on the client, where clicked and clickMenuButton return without doing anything.
	 */
	private final @Nullable ItemCableBlockEntity cable;
	private final Direction connectionSide;
	private final ContainerData data;

	public ItemCableConnectionMenu(int containerId, Inventory playerInventory, RegistryFriendlyByteBuf buffer) {
		this(containerId, playerInventory, createClientContext(playerInventory, buffer));
	}

	public ItemCableConnectionMenu(
			int containerId,
			Inventory playerInventory,
			ItemCableBlockEntity cable,
			Direction connectionSide
	) {
		this(
				containerId,
				playerInventory,
				createServerContainer(cable, connectionSide),
				ContainerLevelAccess.create(cable.getLevel(), cable.getBlockPos()),
				cable,
				connectionSide,
				createServerData(cable, connectionSide)
		);
	}

	private ItemCableConnectionMenu(int containerId, Inventory playerInventory, ClientContext context) {
		// connectionSide is only read together with cable, so NORTH has no effect on the client.
		this(containerId, playerInventory, context.filterContainer(), context.access(), null, Direction.NORTH, context.data());
	}

	private ItemCableConnectionMenu(
			int containerId,
			Inventory playerInventory,
			Container filterContainer,
			ContainerLevelAccess access,
			@Nullable ItemCableBlockEntity cable,
			Direction connectionSide,
			ContainerData data
	) {
		super(ModMenuTypes.ITEM_CABLE_CONNECTION.get(), containerId);
		// Both checks throw if the container or the data are smaller than this layout needs.
		checkContainerSize(filterContainer, CONNECTION_SLOT_COUNT);
		checkContainerDataCount(data, DATA_COUNT);
		this.filterContainer = filterContainer;
		this.access = access;
		this.cable = cable;
		this.connectionSide = connectionSide;
		this.data = data;

		// Filter support and install state are passed as method references, so the slot follows
		// the current synced values.
		addSlot(new InstalledFilterSlot(filterContainer, INSTALLED_FILTER_SLOT, 67, 22, this::filterSupport, this::isFilterInstalled));
		// All advanced-size entries are created, three per row with a 22-pixel pitch: entry 4 sits
		// at x = 104 + 22, y = 22 + 22. The lambda hides entries beyond the installed filter's
		// capacity.
		for (int entry = 0; entry < ItemCableFilterType.ADVANCED.slotCount(); entry++) {
			final int entryIndex = entry;
			addSlot(new GhostFilterSlot(
					filterContainer,
					GHOST_FILTER_SLOT_START + entry,
					104 + (entry % 3) * 22,
					22 + (entry / 3) * 22,
					() -> entryIndex < filterCapacity()
			));
		}
		// Adds the 27 main and 9 hotbar slots, giving indices 10 to 45.
		addStandardInventorySlots(playerInventory, 8, 111);
		addDataSlots(data);
	}

	public CableConnectionMode connectionMode() {
		return CableConnectionMode.fromId(data.get(MODE_DATA));
	}

	public boolean isFilterInstalled() {
		return filterType() != ItemCableFilterType.NONE;
	}

	public boolean isAdvancedFilterInstalled() {
		return filterType() == ItemCableFilterType.ADVANCED;
	}

	public int filterCapacity() {
		return filterType().slotCount();
	}

	public boolean isBlacklist() {
		// The flags read as false unless an advanced filter is installed, whatever the synced
		// value.
		return isAdvancedFilterInstalled() && data.get(BLACKLIST_DATA) != 0;
	}

	public boolean matchesTags() {
		return isAdvancedFilterInstalled() && data.get(TAG_MATCHING_DATA) != 0;
	}

	public boolean ignoresData() {
		return isAdvancedFilterInstalled() && data.get(IGNORE_DATA) != 0;
	}

	public boolean supportsFilters() {
		return filterSupport() != ItemCableFilterType.NONE;
	}

	public boolean supportsAdvancedFilters() {
		return filterSupport() == ItemCableFilterType.ADVANCED;
	}

	private ItemCableFilterType filterType() {
		return ItemCableFilterType.fromId(data.get(FILTER_TYPE_DATA));
	}

	private ItemCableFilterType filterSupport() {
		return ItemCableFilterType.fromId(data.get(FILTER_SUPPORT_DATA));
	}

	@Override
	public void clicked(int slotId, int button, ContainerInput containerInput, Player player) {
		// Only ghost slots take the custom path. Everything else, including clicks outside any
		// slot, uses the default handling.
		if (slotId < GHOST_FILTER_SLOT_START || slotId >= CONNECTION_SLOT_COUNT) {
			super.clicked(slotId, button, containerInput, player);
			return;
		}
		int entryIndex = slotId - GHOST_FILTER_SLOT_START;
		// Checks the cable's own filter type instead of the synced data, so entries beyond the
		// installed capacity cannot be set.
		if (cable == null || entryIndex >= cable.filterType(connectionSide).slotCount()) {
			return;
		}
		ItemStack carried = getCarried();
		// Stores a one-item copy and leaves the carried stack as it is. An empty hand clears the
		// entry.
		ItemStack filterStack = carried.isEmpty() ? ItemStack.EMPTY : carried.copyWithCount(1);
		// On the server this goes through ConnectionFilterContainer.setChanged, which writes the
		// entry to the cable.
		filterContainer.setItem(slotId, filterStack);
		broadcastChanges();
	}

	@Override
	public boolean clickMenuButton(Player player, int id) {
		if (cable == null) {
			return false;
		}
		if (id == MODE_DATA) {
			// The mode can change with or without a filter. The connection geometry is shown for
			// every mode except DISABLED.
			CableConnectionMode mode = cable.cycleConnectionMode(connectionSide);
			if (cable.getLevel() instanceof ServerLevel serverLevel) {
				CableConnectionGeometry.setVisible(
						serverLevel,
						cable.getBlockPos(),
						connectionSide,
						mode != CableConnectionMode.DISABLED
				);
			}
			broadcastChanges();
			return true;
		}
		// Flag buttons work only while this side has an advanced filter installed.
		if (!cable.filterType(connectionSide).equals(ItemCableFilterType.ADVANCED)) {
			return false;
		}
		if (id == 1) {
			cable.toggleBlacklist(connectionSide);
		} else if (id == 2) {
			cable.toggleTagMatching(connectionSide);
		} else if (id == 3) {
			cable.toggleIgnoreData(connectionSide);
		} else {
			return false;
		}
		broadcastChanges();
		return true;
	}

	@Override
	public ItemStack quickMoveStack(Player player, int index) {
		// Ghost slots never take part in shift-click moves.
		if (index < 0 || index >= slots.size() || (index >= GHOST_FILTER_SLOT_START && index < CONNECTION_SLOT_COUNT)) {
			return ItemStack.EMPTY;
		}
		Slot slot = slots.get(index);
		if (!slot.hasItem()) {
			return ItemStack.EMPTY;
		}
		ItemStack stack = slot.getItem();
		ItemStack moved = stack.copy();
		// The installed filter goes back to the player slots, searched from the end. A player
		// stack goes into slot 0 only if this side supports its filter type. Because that slot's
		// max stack size is 1, shift-clicking 5 filters moves one and leaves 4.
		boolean transferred = index == INSTALLED_FILTER_SLOT
				? moveItemStackTo(stack, PLAYER_SLOT_START, PLAYER_SLOT_END, true)
				: isAcceptedFilter(stack) && moveItemStackTo(stack, INSTALLED_FILTER_SLOT, INSTALLED_FILTER_SLOT + 1, false);
		if (!transferred) {
			return ItemStack.EMPTY;
		}
		if (stack.isEmpty()) {
			slot.setByPlayer(ItemStack.EMPTY);
		} else {
			slot.setChanged();
		}
		return moved;
	}

	@Override
	public boolean stillValid(Player player) {
		// Closes once the block is no longer an item cable, or the player is more than 8 blocks
		// (64 squared) from its center. The false default applies when the access has no level.
		return access.evaluate((level, pos) -> level.getBlockState(pos).getBlock() instanceof ItemCableBlock
				&& player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) <= 64.0, false);
	}

	private static ClientContext createClientContext(Inventory playerInventory, RegistryFriendlyByteBuf buffer) {
		Level level = playerInventory.player.level();
		// A null buffer falls back to BlockPos.ZERO.
		BlockPos pos = buffer == null ? BlockPos.ZERO : buffer.readBlockPos();
		return new ClientContext(
				new SimpleContainer(CONNECTION_SLOT_COUNT),
				ContainerLevelAccess.create(level, pos),
				new SimpleContainerData(DATA_COUNT)
		);
	}

	private static Container createServerContainer(ItemCableBlockEntity cable, Direction connectionSide) {
		ConnectionFilterContainer container = new ConnectionFilterContainer(cable, connectionSide);
		// Copies the cable's current filter and entries into the slots before the menu uses the
		// container.
		container.initialize();
		return container;
	}

	private static ContainerData createServerData(ItemCableBlockEntity cable, Direction connectionSide) {
		return new ContainerData() {
			@Override
			public int get(int index) {
				// Each read queries the cable, so broadcastChanges picks up button and filter-slot
				// changes. Enums are sent as ordinals.
				return switch (index) {
					case MODE_DATA -> cable.connectionMode(connectionSide).ordinal();
					case FILTER_TYPE_DATA -> cable.filterType(connectionSide).ordinal();
					// Support comes from the block, not the block entity. A block that is not a
					// cable reports NONE.
					case FILTER_SUPPORT_DATA -> cable.getBlockState().getBlock() instanceof ItemCableBlock cableBlock
							? cableBlock.filterSupport().ordinal()
							: ItemCableFilterType.NONE.ordinal();
					case BLACKLIST_DATA -> cable.isBlacklist(connectionSide) ? 1 : 0;
					case TAG_MATCHING_DATA -> cable.matchesTags(connectionSide) ? 1 : 0;
					case IGNORE_DATA -> cable.ignoresData(connectionSide) ? 1 : 0;
					default -> 0;
				};
			}

			@Override
			public void set(int index, int value) {
			}

			@Override
			public int getCount() {
				return DATA_COUNT;
			}
		};
	}

	private boolean isAcceptedFilter(ItemStack stack) {
		ItemCableFilterType requestedType = filterTypeFromStack(stack);
		// Applies the same rule as InstalledFilterSlot.mayPlace, checked before a shift-click
		// moves a player stack into slot 0.
		return filterSupport().supports(requestedType);
	}

	private static ItemCableFilterType filterTypeFromStack(ItemStack stack) {
		if (stack.is(ModItems.ADVANCED_ITEM_CABLE_FILTER.get())) {
			return ItemCableFilterType.ADVANCED;
		}
		// Any other item maps to NONE.
		return stack.is(ModItems.ITEM_CABLE_FILTER.get()) ? ItemCableFilterType.BASIC : ItemCableFilterType.NONE;
	}

	private static final class InstalledFilterSlot extends Slot {
		private final Supplier<ItemCableFilterType> support;
		private final BooleanSupplier installed;

		private InstalledFilterSlot(
				Container container,
				int slot,
				int x,
				int y,
				Supplier<ItemCableFilterType> support,
				BooleanSupplier installed
		) {
			super(container, slot, x, y);
			this.support = support;
			this.installed = installed;
		}

		@Override
		public boolean mayPlace(ItemStack stack) {
			return support.get().supports(ItemCableConnectionMenu.filterTypeFromStack(stack));
		}

		@Override
		public int getMaxStackSize(ItemStack stack) {
			// Only one filter fits, which also limits shift-click and drag placement.
			return 1;
		}

		@Override
		public boolean isActive() {
			// Stays visible while a filter is installed even if the block supports none, so the
			// filter can still be taken out.
			return installed.getAsBoolean() || support.get() != ItemCableFilterType.NONE;
		}
	}

	private static final class GhostFilterSlot extends Slot {
		private final BooleanSupplier active;

		private GhostFilterSlot(Container container, int slot, int x, int y, BooleanSupplier active) {
			super(container, slot, x, y);
			this.active = active;
		}

		@Override
		public boolean mayPlace(ItemStack stack) {
			// Entries change only through clicked. Placing and taking are refused, so no real item
			// moves in or out.
			return false;
		}

		@Override
		public boolean mayPickup(Player player) {
			return false;
		}

		@Override
		public boolean isFake() {
			return true;
		}

		@Override
		public boolean isActive() {
			return active.getAsBoolean();
		}
	}

	private static final class ConnectionFilterContainer extends SimpleContainer {
		private final ItemCableBlockEntity cable;
		private final Direction connectionSide;
		/**
		 * Set while slots are filled internally, so the super.setItem calls in initialize and
		 * setChanged do not write back to the cable again.
		 */
		private boolean synchronizing;

		private ConnectionFilterContainer(ItemCableBlockEntity cable, Direction connectionSide) {
			super(CONNECTION_SLOT_COUNT);
			this.cable = cable;
			this.connectionSide = connectionSide;
		}

		private void initialize() {
			synchronizing = true;
			if (cable.filterType(connectionSide) == ItemCableFilterType.ADVANCED) {
				super.setItem(INSTALLED_FILTER_SLOT, ModItems.ADVANCED_ITEM_CABLE_FILTER.toStack());
			} else if (cable.filterType(connectionSide) == ItemCableFilterType.BASIC) {
				super.setItem(INSTALLED_FILTER_SLOT, ModItems.ITEM_CABLE_FILTER.toStack());
			}
			for (int entry = 0; entry < ItemCableFilterType.ADVANCED.slotCount(); entry++) {
				// Loads every advanced-size entry, whatever filter type is installed.
				super.setItem(GHOST_FILTER_SLOT_START + entry, cable.getFilterEntry(connectionSide, entry));
			}
			synchronizing = false;
		}

		@Override
		public void setChanged() {
			// The base change is always recorded, even while synchronizing.
			super.setChanged();
			if (synchronizing) {
				return;
			}
			synchronizing = true;
			ItemCableFilterType requestedType = filterTypeFromStack(getItem(INSTALLED_FILTER_SLOT));
			ItemCableFilterType support = cable.getBlockState().getBlock() instanceof ItemCableBlock cableBlock
					? cableBlock.filterSupport()
					: ItemCableFilterType.NONE;
			// An item the block does not support installs NONE. So does an empty slot 0, since it
			// maps to NONE.
			ItemCableFilterType installedType = support.supports(requestedType) ? requestedType : ItemCableFilterType.NONE;
			cable.setFilterType(connectionSide, installedType);
			for (int entry = 0; entry < ItemCableFilterType.ADVANCED.slotCount(); entry++) {
				// Entries within the installed capacity are written to the cable. The rest are
				// cleared in this container only, so switching to a smaller filter empties the
				// extra ghost slots.
				if (entry < installedType.slotCount()) {
					cable.setFilterEntry(connectionSide, entry, getItem(GHOST_FILTER_SLOT_START + entry));
				} else {
					super.setItem(GHOST_FILTER_SLOT_START + entry, ItemStack.EMPTY);
				}
			}
			synchronizing = false;
		}
	}

	private record ClientContext(Container filterContainer, ContainerLevelAccess access, ContainerData data) {
	}
}
