/*
 * Keeps the storage interface block's visual state in step with whether a storage server it can
 * reach is online, and opens the interface menu for it. Each server tick resolves the controller
 * through controller(level) and passes updateVisualState a flag that is true only when a server is
 * returned and its status is ONLINE. The controller lookup reuses a cached server position for a
 * short window and otherwise searches the network again.
 */
package com.selvoza.chemistry.block.entity;

import com.selvoza.chemistry.block.StorageInterfaceBlock;
import com.selvoza.chemistry.menu.StorageInterfaceMenu;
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
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

public final class StorageInterfaceBlockEntity extends BlockEntity implements MenuProvider {
    /**
     * Cache lifetime in game ticks: after a search at game time 100 the cached position can be
     * reused until tick 119, and a new search runs from tick 120.
     */
    private static final int CONTROLLER_REFRESH_TICKS = 20;

    /**
     * Position of the server found by the last search, or null when that search found none, in
     * which case every call searches again.
     */
    private @Nullable BlockPos controllerPos;
    private long nextControllerRefresh;

    public StorageInterfaceBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.STORAGE_INTERFACE.get(), pos, state);
    }

    public void serverTick(ServerLevel level) {
        StorageServerBlockEntity controller = controller(level);
        StorageInterfaceBlock.updateVisualState(
                level,
                worldPosition,
                controller != null && controller.status() == StorageNetworkStatus.ONLINE
        );
    }

    public @Nullable StorageServerBlockEntity controller(ServerLevel level) {
        long gameTime = level.getGameTime();
        // The cached server is reused only if the window is still open, its chunk is loaded, a
        // storage server block entity is still there, and it still controls this interface; any
        // failed check falls through to a full search.
        if (controllerPos != null
                && gameTime < nextControllerRefresh
                && level.hasChunkAt(controllerPos)
                && level.getBlockEntity(controllerPos) instanceof StorageServerBlockEntity server
                && server.controlsInterface(worldPosition)) {
            return server;
        }

        StorageServerBlockEntity server = StorageNetworkTopology.findConnectedServer(level, worldPosition);
        // An immutable copy is stored so the cache cannot change if the server's own position
        // object is mutable.
        controllerPos = server == null ? null : server.getBlockPos().immutable();
        // The window restarts even when no server was found, so a missing server is searched for
        // at most once every 20 ticks.
        nextControllerRefresh = gameTime + CONTROLLER_REFRESH_TICKS;
        // A found server that does not control this interface is still cached, yet null is
        // returned; later calls then fail the cached check and search again.
        return server != null && server.controlsInterface(worldPosition) ? server : null;
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("block.kelimchemistry.storage_interface");
    }

    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
        return new StorageInterfaceMenu(containerId, playerInventory, this);
    }
}
