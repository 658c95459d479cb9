/*
 * Read-only status menu for a storage network monitor with no item slots, only twelve synced
 * integers. On the server the values come from the monitor block entity's menuData(); on the
 * client a blank SimpleContainerData(12) is filled by vanilla data-slot sync. The getters decode
 * fixed indices, clamping most counts to be non-negative and the energy capacity to at least 1,
 * and stillValid keeps the menu open while the monitor block is still at the position and the
 * player is in reach.
 */
package com.selvoza.chemistry.menu;

import com.selvoza.chemistry.block.entity.StorageNetworkMonitorBlockEntity;
import com.selvoza.chemistry.registry.ModBlocks;
import com.selvoza.chemistry.registry.ModMenuTypes;
import com.selvoza.chemistry.storage.StorageDistributionMode;
import com.selvoza.chemistry.storage.StorageNetworkStatus;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Synchronized status snapshot menu for the storage network monitor. The
 * monitor owns no inventory slots.
 */
public final class StorageNetworkMonitorMenu extends AbstractContainerMenu {
    public static final int IMAGE_WIDTH = 248;

    public static final int IMAGE_HEIGHT = 176;

    private final ContainerLevelAccess access;

    private final ContainerData data;

    public StorageNetworkMonitorMenu(
        final int containerId,
        final Inventory playerInventory,
        final RegistryFriendlyByteBuf extraData
    ) {
        // Client constructor: the opening side must write the monitor's block position as the
        // extra data.
        this(containerId, playerInventory, createClientContext(playerInventory, extraData.readBlockPos()));
    }

    public StorageNetworkMonitorMenu(
        final int containerId,
        final Inventory playerInventory,
        final StorageNetworkMonitorBlockEntity monitor
    ) {
        // The monitor's own data object backs the server instance, so its values are read at each
        // sync.
        this(
            containerId,
            playerInventory,
            ContainerLevelAccess.create(monitor.getLevel(), monitor.getBlockPos()),
            monitor.menuData()
        );
    }

    private StorageNetworkMonitorMenu(
        final int containerId,
        final Inventory playerInventory,
        final ClientContext context
    ) {
        this(containerId, playerInventory, context.access(), context.data());
    }

    private StorageNetworkMonitorMenu(
        final int containerId,
        final Inventory playerInventory,
        final ContainerLevelAccess access,
        final ContainerData data
    ) {
        super(ModMenuTypes.STORAGE_NETWORK_MONITOR.get(), containerId);
        // Rejects data with fewer than twelve values.
        checkContainerDataCount(data, 12);
        this.access = access;
        this.data = data;
        // Registers all twelve values so the server's values reach the client copy.
        this.addDataSlots(data);
    }

    public int energyStored() {
        // Each getter reads a fixed index that must match the layout of the monitor's menuData();
        // negative values read as 0.
        return Math.max(0, this.data.get(0));
    }

    public int energyCapacity() {
        // Clamped to at least 1 so energyPercent never divides by zero, even before the first sync
        // when all values are 0.
        return Math.max(1, this.data.get(1));
    }

    public int currentEnergyUse() {
        return Math.max(0, this.data.get(2));
    }

    public StorageNetworkStatus status() {
        // Unlike the counts, status and distribution mode are decoded from their raw ids by
        // fromId.
        return StorageNetworkStatus.fromId(this.data.get(3));
    }

    public int networkNodeCount() {
        return Math.max(0, this.data.get(4));
    }

    public int storageNodeCount() {
        return Math.max(0, this.data.get(5));
    }

    public int activeTransfers() {
        return Math.max(0, this.data.get(6));
    }

    public int maintenanceEnergyUse() {
        return Math.max(0, this.data.get(7));
    }

    public int activeStorageNodeCount() {
        return Math.max(0, this.data.get(8));
    }

    public int indexedItemCount() {
        return Math.max(0, this.data.get(9));
    }

    public int indexedTypeCount() {
        return Math.max(0, this.data.get(10));
    }

    public StorageDistributionMode distributionMode() {
        return StorageDistributionMode.fromId(this.data.get(11));
    }

    public int energyPercent() {
        // Integer percentage capped at 100; for example, 2500 stored of 10000 gives 25, and 15000
        // of 10000 gives 150, which is capped to 100.
        return Math.min(100, this.energyStored() * 100 / this.energyCapacity());
    }

    @Override
    public ItemStack quickMoveStack(final Player player, final int index) {
        // The menu has no slots, so there is nothing to move.
        return ItemStack.EMPTY;
    }

    @Override
    public boolean stillValid(final Player player) {
        // Closes the menu when the monitor block is gone or the player is out of reach.
        return stillValid(this.access, player, ModBlocks.STORAGE_NETWORK_MONITOR.get());
    }

    private static ClientContext createClientContext(
        final Inventory playerInventory,
        final BlockPos pos
    ) {
        final Level level = playerInventory.player.level();
        // The client starts with twelve zeros until the server's values arrive.
        return new ClientContext(ContainerLevelAccess.create(level, pos), new SimpleContainerData(12));
    }

    /**
     * Lets the client constructor build both values in one static helper before it calls
     * this(...).
     */
    private record ClientContext(
        ContainerLevelAccess access,
        ContainerData data
    ) {
    }
}
