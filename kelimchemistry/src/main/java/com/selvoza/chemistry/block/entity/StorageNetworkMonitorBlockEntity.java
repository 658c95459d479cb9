/*
 * Block entity for a monitor that reports on the storage server controlling it. It finds that
 * server through the network topology and caches its position, reusing it for up to 20 ticks while
 * it stays valid. Each server tick sets the block's visual state from whether the controller is
 * online, and its menu data forwards reads to the controller's menu data with fallbacks when there
 * is none.
 */
package com.selvoza.chemistry.block.entity;

import com.selvoza.chemistry.block.StorageNetworkMonitorBlock;
import com.selvoza.chemistry.menu.StorageNetworkMonitorMenu;
import com.selvoza.chemistry.registry.ModBlockEntities;
import com.selvoza.chemistry.storage.StorageNetworkStatus;
import com.selvoza.chemistry.storage.StorageNetworkTopology;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

public final class StorageNetworkMonitorBlockEntity extends BlockEntity implements MenuProvider {
    /**
     * Ticks a cached controller position is trusted before a new topology search.
     */
    private static final int CONTROLLER_REFRESH_TICKS = 20;

    /**
     * Cached controller position and the game time when that cache expires.
     */
    private @Nullable BlockPos controllerPos;
    private long nextControllerRefresh;
    /**
     * On the client or with no controller, every index reads 0 except index 1, which reads the
     * server energy capacity constant; indexes 9 and 10 call storageIndex for this position before
     * reading.
     */
    private final ContainerData menuData = new ContainerData() {
        @Override
        public int get(final int index) {
            if (!(level instanceof ServerLevel serverLevel)) {
                return index == 1 ? StorageServerBlockEntity.ENERGY_CAPACITY : 0;
            }

            final StorageServerBlockEntity server = controller(serverLevel);
            if (server == null) {
                return index == 1 ? StorageServerBlockEntity.ENERGY_CAPACITY : 0;
            }

            if (index == 9 || index == 10) {
                server.storageIndex(serverLevel, worldPosition);
            }
            return server.menuData().get(index);
        }

        @Override
        public void set(final int index, final int value) {
        }

        @Override
        public int getCount() {
            return StorageServerBlockEntity.DATA_COUNT;
        }
    };

    public StorageNetworkMonitorBlockEntity(final BlockPos pos, final BlockState state) {
        super(ModBlockEntities.STORAGE_NETWORK_MONITOR.get(), pos, state);
    }

    public void serverTick(final ServerLevel level) {
        final StorageServerBlockEntity controller = controller(level);
        StorageNetworkMonitorBlock.updateVisualState(
                level,
                worldPosition,
                controller != null && controller.status() == StorageNetworkStatus.ONLINE
        );
    }

    /**
     * The cached server is reused only before expiry, with its chunk loaded, a server still there
     * and it still controlling this monitor; otherwise a fresh search runs and the timer resets,
     * and a found server that doesn't control this monitor is cached but null is returned.
     */
    public @Nullable StorageServerBlockEntity controller(final ServerLevel level) {
        final long gameTime = level.getGameTime();
        if (controllerPos != null && gameTime < nextControllerRefresh && level.hasChunkAt(controllerPos)
                && level.getBlockEntity(controllerPos) instanceof StorageServerBlockEntity server
                && server.controlsInterface(worldPosition)) {
            return server;
        }

        final StorageServerBlockEntity connected = StorageNetworkTopology.findConnectedServer(level, worldPosition);
        controllerPos = connected == null ? null : connected.getBlockPos().immutable();
        nextControllerRefresh = gameTime + CONTROLLER_REFRESH_TICKS;
        return connected != null && connected.controlsInterface(worldPosition) ? connected : null;
    }

    public ContainerData menuData() {
        return menuData;
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("block.kelimchemistry.storage_network_monitor");
    }

    @Override
    public AbstractContainerMenu createMenu(final int containerId, final Inventory playerInventory, final Player player) {
        return new StorageNetworkMonitorMenu(containerId, playerInventory, this);
    }
}
