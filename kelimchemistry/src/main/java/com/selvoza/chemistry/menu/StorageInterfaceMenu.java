/*
 * Container menu for the storage interface block: it shows the storage network's item index and
 * lets a player deposit the carried stack, shift-click inventory stacks into the network, and pull
 * items out. On the server, broadcastChanges asks the block entity for its controller and takes a
 * snapshot of the index. It compares the snapshot's revision, type count and truncation flag, plus
 * the status and network id, with the values it last sent, and sends the index in chunks only when
 * one of them differs. On the client, acceptIndexChunk gathers the chunks of one revision and
 * swaps in the whole list once every chunk has arrived. The client constructor leaves the block
 * entity and viewer null, so every server-side path returns early there.
 */
package com.selvoza.chemistry.menu;

import com.selvoza.chemistry.block.entity.StorageInterfaceBlockEntity;
import com.selvoza.chemistry.block.entity.StorageServerBlockEntity;
import com.selvoza.chemistry.network.StorageIndexPayload;
import com.selvoza.chemistry.registry.ModBlocks;
import com.selvoza.chemistry.registry.ModMenuTypes;
import com.selvoza.chemistry.storage.StorageIndexEntry;
import com.selvoza.chemistry.storage.StorageIndexSnapshot;
import com.selvoza.chemistry.storage.StorageNetworkStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.transfer.item.ItemResource;

import org.jspecify.annotations.Nullable;

public final class StorageInterfaceMenu extends AbstractContainerMenu {
    public static final int IMAGE_WIDTH = 248;
    public static final int IMAGE_HEIGHT = 253;
    public static final int DEPOSIT_SLOT_X = 207;
    public static final int DEPOSIT_SLOT_Y = 169;
    /**
     * The deposit slot is index 0 because the constructor adds it before any player inventory
     * slot.
     */
    private static final int DEPOSIT_SLOT = 0;
    /**
     * quickMoveStack uses this bound to reject shift-clicks on the deposit slot.
     */
    private static final int PLAYER_SLOT_START = 1;

    private final ContainerLevelAccess access;
    private final @Nullable StorageInterfaceBlockEntity storageInterface;
    private final @Nullable ServerPlayer viewer;
    /**
     * Index list shown on the client. It is replaced only when a whole revision has arrived, so
     * the screen never shows a half-received list.
     */
    private List<StorageIndexEntry> indexEntries = List.of();
    /**
     * Chunks of the revision now being received, keyed by chunk index, so a repeated chunk
     * overwrites its earlier copy instead of adding to the count.
     */
    private final Map<Integer, List<StorageIndexEntry>> pendingChunks = new HashMap<>();
    private StorageNetworkStatus networkStatus = StorageNetworkStatus.OFFLINE;
    private int totalTypes;
    private boolean truncated;
    /**
     * Starts below any revision sendIndex produces (the first is 1), so the first payload always
     * counts as a new revision.
     */
    private int pendingRevision = -1;
    private int pendingChunkCount;
    /**
     * Server-side counter. It is incremented before each send, so revisions go 1, 2, 3 and so on.
     */
    private int sentRevision;
    /**
     * The MIN_VALUE starting values can never match a real snapshot, so the first broadcastChanges
     * on the server always sends the index.
     */
    private int lastServerRevision = Integer.MIN_VALUE;
    private int lastStatusId = Integer.MIN_VALUE;
    private int lastTotalTypes = Integer.MIN_VALUE;
    private boolean lastTruncated;
    private String lastNetworkId = "";

    /**
     * Client-side constructor built from the open-menu buffer. It reads only the block position,
     * so storageInterface and viewer stay null.
     */
    public StorageInterfaceMenu(int containerId, Inventory playerInventory, RegistryFriendlyByteBuf buffer) {
        this(
                containerId,
                playerInventory,
                ContainerLevelAccess.create(playerInventory.player.level(), buffer.readBlockPos()),
                null,
                null);
    }

    /**
     * Server-side constructor. The viewer is set only for a ServerPlayer, and broadcastChanges
     * needs it before it will sync the index.
     */
    public StorageInterfaceMenu(
            int containerId,
            Inventory playerInventory,
            StorageInterfaceBlockEntity storageInterface) {
        this(
                containerId,
                playerInventory,
                ContainerLevelAccess.create(storageInterface.getLevel(), storageInterface.getBlockPos()),
                storageInterface,
                playerInventory.player instanceof ServerPlayer serverPlayer ? serverPlayer : null);
    }

    private StorageInterfaceMenu(
            int containerId,
            Inventory playerInventory,
            ContainerLevelAccess access,
            @Nullable StorageInterfaceBlockEntity storageInterface,
            @Nullable ServerPlayer viewer) {
        super(ModMenuTypes.STORAGE_INTERFACE.get(), containerId);
        this.access = access;
        this.storageInterface = storageInterface;
        this.viewer = viewer;
        // The deposit slot has its own one-slot container that never receives items, because
        // clicked intercepts every click on it.
        addSlot(new DepositSlot(new SimpleContainer(1), DEPOSIT_SLOT, DEPOSIT_SLOT_X, DEPOSIT_SLOT_Y));
        addStandardInventorySlots(playerInventory, 24, 169);
    }

    public List<StorageIndexEntry> indexEntries() {
        return indexEntries;
    }

    public StorageNetworkStatus networkStatus() {
        return networkStatus;
    }

    public int totalTypes() {
        return totalTypes;
    }

    public boolean isTruncated() {
        return truncated;
    }

    @Override
    public void broadcastChanges() {
        super.broadcastChanges();
        // Client-side menus, and server menus whose viewer is not in a ServerLevel, get only the
        // vanilla slot sync.
        if (viewer == null
                || storageInterface == null
                || !(viewer.level() instanceof ServerLevel level)) {
            return;
        }
        // With no controller the network is reported as OFFLINE with an empty snapshot, which
        // still sends one empty chunk and clears the client list.
        StorageServerBlockEntity server = storageInterface.controller(level);
        StorageNetworkStatus status = server == null ? StorageNetworkStatus.OFFLINE : server.status();
        StorageIndexSnapshot snapshot = server == null
                ? StorageIndexSnapshot.EMPTY
                : server.storageIndex(level, storageInterface.getBlockPos());
        String networkId = server == null ? "" : server.networkId();
        // Only resend the index when something visible to the client changed
        if (snapshot.revision() == lastServerRevision
                && status.ordinal() == lastStatusId
                && snapshot.totalTypes() == lastTotalTypes
                && snapshot.truncated() == lastTruncated
                && networkId.equals(lastNetworkId)) {
            return;
        }
        // The values are stored before sending, so the next tick compares against what is being
        // sent now.
        lastServerRevision = snapshot.revision();
        lastStatusId = status.ordinal();
        lastTotalTypes = snapshot.totalTypes();
        lastTruncated = snapshot.truncated();
        lastNetworkId = networkId;
        sendIndex(status, snapshot);
    }

    public void acceptIndexChunk(StorageIndexPayload payload) {
        // Payloads from an older revision are dropped. A newer revision discards any partial
        // chunks of the previous one.
        if (payload.revision() < pendingRevision) {
            return;
        }
        if (payload.revision() != pendingRevision) {
            pendingRevision = payload.revision();
            // The count is clamped to 1, so a payload that claims zero chunks still counts as one
            // chunk instead of failing the range check below on every index.
            pendingChunkCount = Math.max(1, payload.chunkCount());
            pendingChunks.clear();
        }
        // Out-of-range indices are ignored, so the map never holds more keys than
        // pendingChunkCount. Because of that, a matching size means every index from 0 up is
        // present.
        if (payload.chunkIndex() < 0 || payload.chunkIndex() >= pendingChunkCount) {
            return;
        }
        pendingChunks.put(payload.chunkIndex(), payload.entries());
        // Status, type count and truncation take effect from any chunk of the revision, before its
        // entry list is complete.
        networkStatus = payload.status();
        totalTypes = payload.totalTypes();
        truncated = payload.truncated();
        // Example: with chunkCount 3, chunks 0 and 2 leave indexEntries unchanged until chunk 1
        // arrives.
        if (pendingChunks.size() != pendingChunkCount) {
            return;
        }
        List<StorageIndexEntry> complete = new ArrayList<>();
        for (int chunk = 0; chunk < pendingChunkCount; chunk++) {
            List<StorageIndexEntry> entries = pendingChunks.get(chunk);
            if (entries == null) {
                return;
            }
            complete.addAll(entries);
        }
        // pendingRevision is kept after the clear. A late duplicate chunk of the same revision is
        // therefore collected again rather than starting a new revision.
        indexEntries = List.copyOf(complete);
        pendingChunks.clear();
    }

    /**
     * Server-side request to move a resource from the network to the player. fullStack is passed
     * to the controller unchanged.
     */
    public void extractFromNetwork(ServerPlayer player, ItemResource resource, boolean fullStack) {
        if (storageInterface == null || !(player.level() instanceof ServerLevel level)) {
            return;
        }
        StorageServerBlockEntity server = storageInterface.controller(level);
        if (server != null && server.extractToPlayer(level, storageInterface.getBlockPos(), player, resource, fullStack)) {
            // This resync runs only when extraction succeeded. broadcastChanges still sends only
            // if the snapshot or status actually changed.
            broadcastChanges();
        }
    }

    @Override
    public void clicked(int slotId, int button, ContainerInput containerInput, Player player) {
        // Clicks on the deposit slot never reach the default slot logic, on either side. On the
        // client they do nothing locally.
        if (slotId == DEPOSIT_SLOT) {
            if (storageInterface != null
                    && player instanceof ServerPlayer serverPlayer
                    && serverPlayer.level() instanceof ServerLevel level
                    && !getCarried().isEmpty()) {
                StorageServerBlockEntity server = storageInterface.controller(level);
                // The controller receives the carried stack itself rather than a copy.
                if (server != null && server.insertCarriedStack(
                        level,
                        storageInterface.getBlockPos(),
                        serverPlayer,
                        getCarried())) {
                    // The cursor is cleared only when the controller reports success, so a refused
                    // deposit leaves the stack on the cursor.
                    setCarried(ItemStack.EMPTY);
                    broadcastChanges();
                }
            }
            return;
        }
        super.clicked(slotId, button, containerInput, player);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // A shift-click moves a player inventory stack into the network. It returns a copy of the
        // original on success and EMPTY in every other case, including on the client, where
        // storageInterface is null.
        if (storageInterface == null
                || !(player instanceof ServerPlayer serverPlayer)
                || !(player.level() instanceof ServerLevel level)
                || index < PLAYER_SLOT_START
                || index >= slots.size()) {
            return ItemStack.EMPTY;
        }
        Slot slot = slots.get(index);
        // Only slots backed by the player's own inventory can be deposited.
        if (slot.container != player.getInventory() || !slot.hasItem()) {
            return ItemStack.EMPTY;
        }
        // The copy is taken first because the controller works on the inventory slot by its index
        // and may empty it.
        ItemStack original = slot.getItem().copy();
        StorageServerBlockEntity server = storageInterface.controller(level);
        if (server != null && server.insertPlayerInventorySlot(
                level,
                storageInterface.getBlockPos(),
                serverPlayer,
                slot.getContainerSlot())) {
            slot.setChanged();
            broadcastChanges();
            return original;
        }
        return ItemStack.EMPTY;
    }

    @Override
    public boolean stillValid(Player player) {
        // Vanilla check that the storage interface block is still at the menu's position and the
        // player is close enough.
        return stillValid(access, player, ModBlocks.STORAGE_INTERFACE.get());
    }

    // Splits the index into chunks of 256 entries, all tagged with the same revision
    private void sendIndex(StorageNetworkStatus status, StorageIndexSnapshot snapshot) {
        int revision = ++sentRevision;
        List<StorageIndexEntry> entries = snapshot.entries();
        // Ceiling division with a minimum of one chunk. Example with MAX_CHUNK_ENTRIES of 256: 600
        // entries give (600 + 255) / 256 = 3 chunks, and 0 entries give one empty chunk.
        int chunkCount = Math.max(1, (entries.size() + StorageIndexPayload.MAX_CHUNK_ENTRIES - 1) / StorageIndexPayload.MAX_CHUNK_ENTRIES);
        for (int chunk = 0; chunk < chunkCount; chunk++) {
            int from = chunk * StorageIndexPayload.MAX_CHUNK_ENTRIES;
            // The last chunk is cut at the list end. In the 600-entry example, chunk 2 covers
            // entries 512 to 600.
            int to = Math.min(entries.size(), from + StorageIndexPayload.MAX_CHUNK_ENTRIES);
            // viewer is non-null here, because broadcastChanges, the only caller, returns early
            // when it is null.
            PacketDistributor.sendToPlayer(viewer, new StorageIndexPayload(
                    containerId,
                    revision,
                    chunk,
                    chunkCount,
                    status.ordinal(),
                    snapshot.totalTypes(),
                    snapshot.truncated(),
                    entries.subList(from, to)));
        }
    }

    /**
     * Display-only slot that refuses placement and pickup and reports itself as fake. Deposits go
     * through clicked instead.
     */
    private static final class DepositSlot extends Slot {
        private DepositSlot(Container container, int slot, int x, int y) {
            super(container, slot, x, y);
        }

        @Override
        public boolean mayPlace(ItemStack stack) {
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
    }
}
