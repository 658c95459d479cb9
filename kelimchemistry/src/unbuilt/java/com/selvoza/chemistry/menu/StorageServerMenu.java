/*
 * Read-only status menu for the storage server, with no item slots, exposing seven integers:
 * energy stored, capacity, current use, network status, node counts and active transfers. On the
 * server the values come from the block entity's menuData. On the client, a blank
 * SimpleContainerData of seven is filled by vanilla data-slot sync, and the accessors clamp the
 * raw values for display.
 */
package com.selvoza.chemistry.menu;

import com.selvoza.chemistry.block.entity.StorageServerBlockEntity;
import com.selvoza.chemistry.registry.ModBlocks;
import com.selvoza.chemistry.registry.ModMenuTypes;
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

public final class StorageServerMenu extends AbstractContainerMenu {
    public static final int IMAGE_WIDTH = 230;
    public static final int IMAGE_HEIGHT = 156;

    private final ContainerLevelAccess access;
    private final ContainerData data;

    public StorageServerMenu(int containerId, Inventory playerInventory, RegistryFriendlyByteBuf buffer) {
        // Client-side constructor: only the block position is read from the buffer.
        this(containerId, playerInventory, createClientContext(playerInventory, buffer.readBlockPos()));
    }

    public StorageServerMenu(
            int containerId,
            Inventory playerInventory,
            StorageServerBlockEntity server) {
        this(
                containerId,
                playerInventory,
                ContainerLevelAccess.create(server.getLevel(), server.getBlockPos()),
                server.menuData());
    }

    private StorageServerMenu(int containerId, Inventory playerInventory, ClientContext context) {
        this(containerId, playerInventory, context.access(), context.data());
    }

    private StorageServerMenu(
            int containerId,
            Inventory playerInventory,
            ContainerLevelAccess access,
            ContainerData data) {
        super(ModMenuTypes.STORAGE_SERVER.get(), containerId);
        // The data must provide at least seven values, since the accessors read indices 0 to 6.
        checkContainerDataCount(data, 7);
        this.access = access;
        this.data = data;
        addDataSlots(data);
    }

    public int energyStored() {
        // Clamped at zero so a negative synced value never shows.
        return Math.max(0, data.get(0));
    }

    public int energyCapacity() {
        // At least 1, so energyPercent never divides by zero.
        return Math.max(1, data.get(1));
    }

    public int energyPercent() {
        // Example: 750 stored of 1000 gives 750·100/1000 = 75. A stored value above capacity is
        // capped at 100.
        return Math.min(100, energyStored() * 100 / energyCapacity());
    }

    public int currentEnergyUse() {
        return Math.max(0, data.get(2));
    }

    public StorageNetworkStatus status() {
        // The raw id is passed to fromId unchanged.
        return StorageNetworkStatus.fromId(data.get(3));
    }

    public int networkNodeCount() {
        return Math.max(0, data.get(4));
    }

    public int storageNodeCount() {
        return Math.max(0, data.get(5));
    }

    public int activeTransfers() {
        return Math.max(0, data.get(6));
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // No slots exist, so there is nothing to move.
        return ItemStack.EMPTY;
    }

    @Override
    public boolean stillValid(Player player) {
        // Vanilla check that the storage server block is still at the menu's position and the
        // player is close enough.
        return stillValid(access, player, ModBlocks.STORAGE_SERVER.get());
    }

    private static ClientContext createClientContext(Inventory playerInventory, BlockPos pos) {
        Level level = playerInventory.player.level();
        return new ClientContext(
                ContainerLevelAccess.create(level, pos),
                new SimpleContainerData(7));
    }

    private record ClientContext(ContainerLevelAccess access, ContainerData data) {
    }
}
