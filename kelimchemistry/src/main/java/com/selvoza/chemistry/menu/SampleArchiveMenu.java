/*
 * Server and client menu for a sample archive block, with one deposit field and the player
 * inventory. On the server, broadcastChanges watches the archive's revision and, when it moves,
 * sends the archive's entries to the viewing player in numbered chunks. On the client,
 * acceptIndexChunk collects the chunks of the newest revision and replaces the visible list once
 * all have arrived. Deposits, extractions and shift-clicks each run inside one root transaction
 * that is committed only when both sides of the move agree, so an incomplete move is discarded.
 * The client-side instance has no archive or viewer, so every item operation returns early there.
 */
package com.selvoza.chemistry.menu;

import com.selvoza.chemistry.block.entity.SampleArchiveBlockEntity;
import com.selvoza.chemistry.core.ChemicalSample;
import com.selvoza.chemistry.network.SampleArchiveIndexPayload;
import com.selvoza.chemistry.registry.ModBlocks;
import com.selvoza.chemistry.registry.ModItems;
import com.selvoza.chemistry.registry.ModMenuTypes;
import com.selvoza.chemistry.storage.SampleArchiveEntry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.network.RegistryFriendlyByteBuf;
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
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.item.VanillaContainerWrapper;
import net.neoforged.neoforge.transfer.transaction.Transaction;

import org.jspecify.annotations.Nullable;

/**
 * Client and server menu for a versioned archive snapshot. A fixed deposit slot
 * inserts the carried stack; extractions go into the player's first 36 inventory
 * slots.
 */
public final class SampleArchiveMenu extends AbstractContainerMenu {
    public static final int IMAGE_WIDTH = 248;

    public static final int IMAGE_HEIGHT = 271;

    public static final int DEPOSIT_SLOT_X = 207;

    public static final int DEPOSIT_SLOT_Y = 187;

    /**
     * Index of the deposit field in this.slots, because the constructor adds it before any player
     * slot; clicked relies on this.
     */
    private static final int DEPOSIT_SLOT = 0;

    /**
     * Player slots follow the deposit slot, so quickMoveStack rejects anything below this index.
     */
    private static final int PLAYER_SLOT_START = 1;

    /**
     * Extraction only targets container slots 0–35 of the player inventory, which in the vanilla
     * inventory are the main storage and hotbar, keeping samples out of armor and offhand slots.
     */
    private static final int PLAYER_STORAGE_SLOT_COUNT = 36;

    /**
     * Used only by stillValid to check the block and the player's distance.
     */
    private final ContainerLevelAccess access;

    /**
     * Null on the client, where the menu is built from the block position alone.
     */
    private final @Nullable SampleArchiveBlockEntity archive;

    /**
     * Null on the client and for any player that is not a ServerPlayer; sendIndex needs it, so
     * broadcastChanges skips sending without it.
     */
    private final @Nullable ServerPlayer viewer;

    /**
     * Chunks received for pendingRevision, keyed by chunk index; a repeated index overwrites its
     * earlier entry instead of adding to the count.
     */
    private final Map<Integer, List<SampleArchiveEntry>> pendingChunks = new HashMap<>();

    /**
     * Last fully assembled snapshot; stays empty until every chunk of one revision has arrived.
     */
    private List<SampleArchiveEntry> entries = List.of();

    /**
     * Starts below any revision sendIndex produces (the first is 1), so the first chunk received
     * always starts a new collection.
     */
    private int pendingRevision = -1;

    private int pendingChunkCount;

    /**
     * Server-side counter that rises by one for each snapshot sent, independent of the archive's
     * own revision numbers.
     */
    private int sentRevision;

    /**
     * Starts at Integer.MIN_VALUE so the first broadcastChanges sends a full index, unless the
     * archive reports exactly that value.
     */
    private int lastArchiveRevision = Integer.MIN_VALUE;

    public SampleArchiveMenu(
        final int containerId,
        final Inventory playerInventory,
        final RegistryFriendlyByteBuf extraData
    ) {
        // Client constructor: the opening side must write the block position first in the extra
        // data; archive and viewer stay null.
        this(containerId, playerInventory, ContainerLevelAccess.create(playerInventory.player.level(), extraData.readBlockPos()), null, null);
    }

    public SampleArchiveMenu(
        final int containerId,
        final Inventory playerInventory,
        final SampleArchiveBlockEntity archive
    ) {
        // Server constructor: the viewer is set only when the player is a ServerPlayer, otherwise
        // no index is ever sent.
        this(containerId, playerInventory, ContainerLevelAccess.create(archive.getLevel(), archive.getBlockPos()), archive, playerInventory.player instanceof ServerPlayer serverPlayer ? serverPlayer : null);
    }

    private SampleArchiveMenu(
        final int containerId,
        final Inventory playerInventory,
        final ContainerLevelAccess access,
        final @Nullable SampleArchiveBlockEntity archive,
        final @Nullable ServerPlayer viewer
    ) {
        super(ModMenuTypes.SAMPLE_ARCHIVE.get(), containerId);
        this.access = access;
        this.archive = archive;
        this.viewer = viewer;

        // Added first so it becomes slot 0; its one-slot container never holds anything, because
        // DepositSlot refuses placement and clicked intercepts the slot.
        this.addSlot(new DepositSlot(new SimpleContainer(1), 0, DEPOSIT_SLOT_X, DEPOSIT_SLOT_Y));
        // Adds the 36 player slots as indices 1 to 36, below the sample list area.
        this.addStandardInventorySlots(playerInventory, 24, 187);
    }

    public List<SampleArchiveEntry> entries() {
        return this.entries;
    }

    @Override
    public void broadcastChanges() {
        super.broadcastChanges();
        // super runs first so normal slot sync happens every time; the index is resent only on the
        // server and only when the archive's revision differs from the last one sent.
        if (this.viewer == null || this.archive == null || this.archive.revision() == this.lastArchiveRevision) {
            return;
        }

        // The revision is recorded before sending, so each archive revision produces one snapshot.
        this.lastArchiveRevision = this.archive.revision();
        this.sendIndex(this.archive.entries());
    }

    /** Client-side reassembly entry point for chunked archive snapshots. */
    public void acceptIndexChunk(final SampleArchiveIndexPayload payload) {
        // Chunks from an older revision than the one being collected are dropped, so a late packet
        // cannot overwrite newer data.
        if (payload.revision() < this.pendingRevision) {
            return;
        }
        // A newer revision discards any partial collection; the chunk count is clamped to at least
        // 1 so an empty snapshot still completes.
        if (payload.revision() != this.pendingRevision) {
            this.pendingRevision = payload.revision();
            this.pendingChunkCount = Math.max(1, payload.chunkCount());
            this.pendingChunks.clear();
        }
        // Indices outside 0 to count minus 1 are ignored and cannot make the map reach the
        // expected size.
        if (payload.chunkIndex() < 0 || payload.chunkIndex() >= this.pendingChunkCount) {
            return;
        }

        this.pendingChunks.put(payload.chunkIndex(), payload.entries());
        // Assembly waits until the map holds exactly chunkCount distinct indices, for example
        // three chunks of revision 5 received in any order.
        if (this.pendingChunks.size() != this.pendingChunkCount) {
            return;
        }

        final List<SampleArchiveEntry> complete = new ArrayList<>();
        // Concatenates the chunks in index order, so the entries keep the server's ordering
        // regardless of arrival order.
        for (int chunk = 0; chunk < this.pendingChunkCount; chunk++) {
            final List<SampleArchiveEntry> part = this.pendingChunks.get(chunk);
            if (part == null) {
                return;
            }
            complete.addAll(part);
        }
        // The copy is unmodifiable, so entries() can hand it out directly.
        this.entries = List.copyOf(complete);
        this.pendingChunks.clear();
    }

    /** Atomically moves one item or up to one full stack into the player's inventory. */
    public void extractToPlayer(
        final ServerPlayer player,
        final ChemicalSample sample,
        final boolean fullStack
    ) {
        // Only the server-side instance has an archive, so this does nothing on the client.
        if (this.archive == null) {
            return;
        }

        // Throws if the sample has no matching item.
        final ItemStack sampleStack = ModItems.sampleItem(sample).orElseThrow().toStack();
        final ItemResource resource = ItemResource.of(sampleStack);
        final ResourceHandler<ItemResource> playerInventory = VanillaContainerWrapper.of(player.getInventory());
        // A full-stack request asks for the item's max stack size; the archive may supply fewer.
        final int requested = fullStack ? sampleStack.getMaxStackSize() : 1;

        try (Transaction transaction = Transaction.openRoot()) {
            final int extracted = this.archive.itemHandler().extract(resource, requested, transaction);
            // If the player's first 36 slots cannot take everything extracted, returning without
            // commit rolls back the archive extraction, so no items are lost or duplicated.
            if (extracted <= 0 || insertAcrossPlayerInventory(playerInventory, resource, extracted, transaction) != extracted) {
                return;
            }
            transaction.commit();
        }

        // Lets the viewer receive a fresh index right away if the move changed the archive's
        // revision.
        this.broadcastChanges();
    }

    @Override
    public void clicked(
        final int slotId,
        final int button,
        final ContainerInput containerInput,
        final Player player
    ) {
        // Any button or input type on the deposit field deposits the carried stack; vanilla click
        // handling never sees slot 0.
        if (slotId == DEPOSIT_SLOT) {
            this.depositCarriedStack();
            return;
        }

        super.clicked(slotId, button, containerInput, player);
    }

    @Override
    public ItemStack quickMoveStack(final Player player, final int index) {
        // Rejects the client instance, the deposit slot and out-of-range indices.
        if (this.archive == null || index < PLAYER_SLOT_START || index >= this.slots.size()) {
            return ItemStack.EMPTY;
        }

        final Slot slot = this.slots.get(index);
        // Only player inventory slots with an item can be shift-clicked into the archive.
        if (slot.container != player.getInventory() || !slot.hasItem()) {
            return ItemStack.EMPTY;
        }

        // Copied before the move, because the slot's stack shrinks or becomes empty during the
        // transaction.
        final ItemStack original = slot.getItem().copy();
        final ResourceHandler<ItemResource> playerInventory = VanillaContainerWrapper.of(player.getInventory());
        final int inventorySlot = slot.getContainerSlot();
        final ItemResource resource = playerInventory.getResource(inventorySlot);
        final int amount = playerInventory.getAmountAsInt(inventorySlot);

        try (Transaction transaction = Transaction.openRoot()) {
            // Inserts into the archive first, then removes exactly the amount accepted from the
            // player slot; if either part fails or the counts differ, the uncommitted transaction
            // undoes both.
            final int inserted = this.archive.itemHandler().insert(resource, amount, transaction);
            final int extracted = playerInventory.extract(inventorySlot, resource, inserted, transaction);
            if (inserted <= 0 || inserted != extracted) {
                return ItemStack.EMPTY;
            }
            transaction.commit();
        }

        slot.setChanged();
        this.broadcastChanges();
        // Returning the pre-move copy lets the vanilla shift-click loop call again while the slot
        // still holds the same item; it stops once nothing fits and EMPTY is returned.
        return original;
    }

    @Override
    public boolean stillValid(final Player player) {
        // Closes the menu when the block at the stored position is no longer a sample archive or
        // the player is out of reach.
        return stillValid(this.access, player, ModBlocks.SAMPLE_ARCHIVE.get());
    }

    private void depositCarriedStack() {
        if (this.archive == null || this.getCarried().isEmpty()) {
            return;
        }

        final ItemStack carried = this.getCarried();
        final ItemResource resource = ItemResource.of(carried);
        final int inserted;
        try (Transaction transaction = Transaction.openRoot()) {
            // Offers the whole carried count; the archive may accept only part of it.
            inserted = this.archive.itemHandler().insert(resource, carried.getCount(), transaction);
            // If nothing was accepted, the carried stack stays untouched and nothing is committed.
            if (inserted <= 0) {
                return;
            }
            transaction.commit();
        }
        // Shrinks only after commit; for example, carrying 64 with 40 accepted leaves 24 on the
        // cursor.
        carried.shrink(inserted);
        this.setCarried(carried.isEmpty() ? ItemStack.EMPTY : carried);
        this.broadcastChanges();
    }

    private void sendIndex(final List<SampleArchiveEntry> archiveEntries) {
        // Pre-increment makes the first revision 1, above the client's starting pendingRevision of
        // -1.
        final int revision = ++this.sentRevision;
        // Ceiling division with a floor of one chunk; if MAX_CHUNK_ENTRIES were 50, 120 entries
        // give (120+49)/50 = 3 chunks of 50, 50 and 20, and an empty archive still sends one empty
        // chunk so the client clears its list.
        final int chunkCount = Math.max(1, (archiveEntries.size() + SampleArchiveIndexPayload.MAX_CHUNK_ENTRIES - 1) / SampleArchiveIndexPayload.MAX_CHUNK_ENTRIES);
        for (int chunk = 0; chunk < chunkCount; chunk++) {
            final int from = chunk * SampleArchiveIndexPayload.MAX_CHUNK_ENTRIES;
            final int to = Math.min(archiveEntries.size(), from + SampleArchiveIndexPayload.MAX_CHUNK_ENTRIES);
            // Each chunk carries the revision, its index and the total count, which
            // acceptIndexChunk uses to reassemble the list.
            PacketDistributor.sendToPlayer(
                this.viewer,
                new SampleArchiveIndexPayload(this.containerId, revision, chunk, chunkCount, archiveEntries.subList(from, to))
            );
        }
    }

    /** Inserts into at most the first 36 player inventory slots and returns the amount inserted. */
    private static int insertAcrossPlayerInventory(
        final ResourceHandler<ItemResource> inventory,
        final ItemResource resource,
        final int amount,
        final Transaction transaction
    ) {
        int inserted = 0;
        // Caps the slots at 36 even when the wrapper reports more.
        final int slots = Math.min(PLAYER_STORAGE_SLOT_COUNT, inventory.size());
        // Each slot is offered only the remainder; for example, asking for 64 with 10 going into
        // slot 0 asks slot 1 for 54, and the loop stops once the total reaches the amount.
        for (int slot = 0; slot < slots && inserted < amount; slot++) {
            inserted += inventory.insert(slot, resource, amount - inserted, transaction);
        }
        return inserted;
    }

    /** Visual-only carried-stack field; real sample movement stays inside menu operations. */
    private static final class DepositSlot extends Slot {
        private DepositSlot(final Container container, final int slot, final int x, final int y) {
            super(container, slot, x, y);
        }

        /**
         * Both rules return false, so vanilla slot logic never moves a stack into or out of the
         * one-slot container; clicked handles the deposit field instead.
         */
        @Override
        public boolean mayPlace(final ItemStack stack) {
            return false;
        }

        @Override
        public boolean mayPickup(final Player player) {
            return false;
        }

        @Override
        public boolean isFake() {
            return true;
        }
    }
}
