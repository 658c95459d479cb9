/*
 * Backs a crafting terminal block on the server by finding the storage server that controls this
 * terminal and, on each server tick, setting the block's visual state to show whether that server
 * is online. The lookup caches the server's position and only searches the network topology again
 * once the cached entry has expired or no longer checks out. Opening the terminal builds a menu
 * bound to this entity.
 */
package com.selvoza.chemistry.block.entity;

import com.selvoza.chemistry.block.CraftingTerminalBlock;
import com.selvoza.chemistry.menu.CraftingTerminalMenu;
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

public final class CraftingTerminalBlockEntity extends BlockEntity implements MenuProvider {
    /**
     * A cached controller position is trusted for at most this many game ticks before a full
     * topology search is forced.
     */
    private static final int CONTROLLER_REFRESH_TICKS = 20;

    @Nullable private BlockPos controllerPos;
    /**
     * Not persisted; after a reload controllerPos is null, so the first lookup always searches.
     */
    private long nextControllerRefresh;

    public CraftingTerminalBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.CRAFTING_TERMINAL.get(), pos, state);
    }

    public void serverTick(ServerLevel level) {
        StorageServerBlockEntity controller = controller(level);
        CraftingTerminalBlock.updateVisualState(
                level, worldPosition, controller != null && controller.status() == StorageNetworkStatus.ONLINE);
    }

    @Nullable
    public StorageServerBlockEntity controller(ServerLevel level) {
        long gameTime = level.getGameTime();
        // Fast path: the cached position is reused only while unexpired, loaded, still holding a
        // storage server, and that server still claims this terminal. Any failed check falls
        // through to a fresh search.
        if (controllerPos != null && gameTime < nextControllerRefresh
                && level.hasChunkAt(controllerPos)
                && level.getBlockEntity(controllerPos) instanceof StorageServerBlockEntity server
                && server.controlsInterface(worldPosition)) {
            return server;
        }
        StorageServerBlockEntity foundServer = StorageNetworkTopology.findConnectedServer(
                level,
                worldPosition
        );
        // The search result is cached with a new expiry, e.g. a search at game time 100 is trusted
        // until 120. A found server that does not control this terminal is remembered but not
        // returned, and it fails the fast-path check on later calls.
        controllerPos = foundServer == null ? null : foundServer.getBlockPos().immutable();
        nextControllerRefresh = gameTime + CONTROLLER_REFRESH_TICKS;
        return foundServer != null && foundServer.controlsInterface(worldPosition)
                ? foundServer
                : null;
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("block.kelimchemistry.crafting_terminal");
    }

    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
        return new CraftingTerminalMenu(containerId, playerInventory, this);
    }
}
