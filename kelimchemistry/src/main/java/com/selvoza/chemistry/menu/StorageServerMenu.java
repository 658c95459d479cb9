/*
 * Menu for a storage server block that has no item slots and only mirrors a fixed array of integer
 * status values, plus one button. On the server it is built from the block entity and shares that
 * entity's menu data. On the client it is built from a block position in the opening buffer and a
 * blank data array that data-slot sync fills in. The getters decode values by index, and button 0
 * asks the server-side block entity to cycle its distribution mode.
 */
package com.selvoza.chemistry.menu;

import com.selvoza.chemistry.block.entity.StorageServerBlockEntity;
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

import org.jspecify.annotations.Nullable;

public final class StorageServerMenu extends AbstractContainerMenu {
    public static final int IMAGE_WIDTH = 230;
    public static final int IMAGE_HEIGHT = 156;

    private final ContainerLevelAccess access;
    private final ContainerData data;
    /**
     * Null on the client, where the menu is created from the buffer, so only the server-side
     * instance can act on the block entity.
     */
    private final @Nullable StorageServerBlockEntity server;

    public StorageServerMenu(int containerId, Inventory playerInventory, RegistryFriendlyByteBuf buffer) {
        // Reads exactly one block position from the buffer, so whatever opens this menu on the
        // server must write that position first.
        this(containerId, playerInventory, createClientContext(playerInventory, buffer.readBlockPos()));
    }

    public StorageServerMenu(int containerId, Inventory playerInventory, StorageServerBlockEntity server) {
        this(containerId, playerInventory, ContainerLevelAccess.create(server.getLevel(), server.getBlockPos()), server.menuData(), server);
    }

    private StorageServerMenu(int containerId, Inventory playerInventory, ClientContext context) {
        this(containerId, playerInventory, context.access(), context.data(), null);
    }

    private StorageServerMenu(
        int containerId,
        Inventory playerInventory,
        ContainerLevelAccess access,
        ContainerData data,
        @Nullable StorageServerBlockEntity server
    ) {
        super(ModMenuTypes.STORAGE_SERVER.get(), containerId);
        // Fails if the data holds fewer slots than DATA_COUNT, because the getters below read
        // indexes 0 to 11 directly.
        checkContainerDataCount(data, StorageServerBlockEntity.DATA_COUNT);
        this.access = access;
        this.data = data;
        this.server = server;
        // Registers every value for syncing, which is how the blank client array receives the
        // server's numbers.
        this.addDataSlots(data);
    }

    public int energyStored() { return Math.max(0, data.get(0)); }
    /**
     * At least 1 so the percentage never divides by zero, for example before the first sync when
     * every value is still 0.
     */
    public int energyCapacity() { return Math.max(1, data.get(1)); }
    /**
     * Example: 500 stored of 2000 gives 500 * 100 / 2000 = 25, and the cap keeps a stored value
     * above capacity from showing more than 100.
     */
    public int energyPercent() { return Math.min(100, energyStored() * 100 / energyCapacity()); }
    public int currentEnergyUse() { return Math.max(0, data.get(2)); }
    public StorageNetworkStatus status() { return StorageNetworkStatus.fromId(data.get(3)); }
    public int networkNodeCount() { return Math.max(0, data.get(4)); }
    public int storageNodeCount() { return Math.max(0, data.get(5)); }
    public int activeTransfers() { return Math.max(0, data.get(6)); }
    public int maintenanceEnergyUse() { return Math.max(0, data.get(7)); }
    public int activeStorageNodeCount() { return Math.max(0, data.get(8)); }
    public int indexedItemCount() { return Math.max(0, data.get(9)); }
    public int indexedTypeCount() { return Math.max(0, data.get(10)); }
    public StorageDistributionMode distributionMode() {
        return StorageDistributionMode.fromId(data.get(11));
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        if (id == 0 && server != null) {
            server.cycleDistributionMode();
            // Sends the changed values to the client right away.
            broadcastChanges();
            return true;
        }
        return false;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // With no item slots there is nothing to shift-click, so nothing ever moves.
        return ItemStack.EMPTY;
    }

    @Override
    public boolean stillValid(Player player) {
        return stillValid(access, player, ModBlocks.STORAGE_SERVER.get());
    }

    private static ClientContext createClientContext(Inventory playerInventory, BlockPos pos) {
        Level level = playerInventory.player.level();
        return new ClientContext(ContainerLevelAccess.create(level, pos), new SimpleContainerData(StorageServerBlockEntity.DATA_COUNT));
    }

    private record ClientContext(ContainerLevelAccess access, ContainerData data) {
    }
}
