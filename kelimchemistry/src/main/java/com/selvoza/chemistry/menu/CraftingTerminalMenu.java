/*
 * Runs a 3x3 crafting menu whose ingredients are pulled from a storage network and whose leftovers
 * go back to that network, and it also streams the network's item index to the player viewing it.
 * On the server side, broadcastChanges polls the terminal's controller each tick and sends the
 * index in numbered, revisioned chunks only when something changed. The menu built from a buffer
 * has no terminal or viewer, and it rebuilds the list from those chunks in acceptIndexChunk. Slot
 * order matters throughout: result at 0, grid at 1 to 9, deposit at 10, then the player inventory.
 */
package com.selvoza.chemistry.menu;

import com.selvoza.chemistry.block.entity.CraftingTerminalBlockEntity;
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
import java.util.Optional;

import net.minecraft.core.NonNullList;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.game.ClientboundContainerSetSlotPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractCraftingMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.inventory.RecipeBookType;
import net.minecraft.world.inventory.RecipeCraftingHolder;
import net.minecraft.world.inventory.ResultContainer;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;
import net.neoforged.neoforge.common.CommonHooks;
import net.neoforged.neoforge.event.EventHooks;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.transfer.item.ItemResource;

import org.jspecify.annotations.Nullable;

/**
 * Crafting workstation whose 3x3 grid is filled from, and returns items to, a storage network.
 *
 * <p>When the menu closes, grid items go back to the network first and only fall back to the
 * player's inventory if the network cannot take them.
 */
public final class CraftingTerminalMenu extends AbstractCraftingMenu {
    /**
     * Pixel size of the screen background; the X/Y constants below are slot positions in that same
     * space, passed straight to the slots.
     */
    public static final int IMAGE_WIDTH = 310;
    public static final int IMAGE_HEIGHT = 253;

    public static final int CRAFT_X = 190;
    public static final int CRAFT_Y = 58;
    public static final int RESULT_X = 272;
    public static final int RESULT_Y = 76;
    public static final int DEPOSIT_SLOT_X = 273;
    public static final int DEPOSIT_SLOT_Y = 128;

    public static final int PLAYER_INVENTORY_X = 74;
    public static final int PLAYER_INVENTORY_Y = 169;

    /**
     * Slot indices follow the order the constructor adds slots, so reordering the addSlot calls
     * breaks every range check in quickMoveStack and clicked.
     */
    private static final int RESULT_SLOT = 0;
    private static final int CRAFT_SLOT_START = 1;
    /**
     * Exclusive end of the grid range, which is also the index of the deposit slot that is added
     * right after the grid.
     */
    private static final int CRAFT_SLOT_END = 10;
    private static final int DEPOSIT_SLOT = CRAFT_SLOT_END;
    private static final int PLAYER_SLOT_START = CRAFT_SLOT_END + 1;

    private final ContainerLevelAccess access;
    private final Player player;
    /**
     * Both are null in the menu built from a buffer, so every network action and index send
     * returns early there.
     */
    private final @Nullable CraftingTerminalBlockEntity terminal;
    private final @Nullable ServerPlayer viewer;

    /**
     * Received-side mirror of the index; replaced as a whole only when every chunk of one revision
     * has arrived.
     */
    private List<StorageIndexEntry> indexEntries = List.of();
    private final Map<Integer, List<StorageIndexEntry>> pendingChunks = new HashMap<>();
    private StorageNetworkStatus networkStatus = StorageNetworkStatus.OFFLINE;
    private int totalTypes;
    private boolean truncated;
    /**
     * Starts below the first revision sent (sentRevision is pre-incremented from 0 to 1), so the
     * first chunk always starts a new assembly.
     */
    private int pendingRevision = -1;
    private int pendingChunkCount;
    private int sentRevision;
    /**
     * Values from the last send; the MIN_VALUE starts cannot match a real snapshot, so the first
     * broadcast always sends.
     */
    private int lastServerRevision = Integer.MIN_VALUE;
    private int lastStatusId = Integer.MIN_VALUE;
    private int lastTotalTypes = Integer.MIN_VALUE;
    private boolean lastTruncated;
    private String lastNetworkId = "";
    /**
     * Set while the recipe book fills the grid so each slot change does not recompute the result;
     * finishPlacingRecipe clears it and recomputes once.
     */
    private boolean placingRecipe;

    /**
     * Reads only the block position, so this menu has no terminal or viewer and cannot reach the
     * network.
     */
    public CraftingTerminalMenu(int containerId, Inventory playerInventory, RegistryFriendlyByteBuf buffer) {
        this(containerId,
            playerInventory,
            ContainerLevelAccess.create(playerInventory.player.level(), buffer.readBlockPos()),
            null,
            null);
    }

    /**
     * The viewer is set only when the owning player is a ServerPlayer; without it broadcastChanges
     * never sends the index.
     */
    public CraftingTerminalMenu(int containerId, Inventory playerInventory, CraftingTerminalBlockEntity terminal) {
        this(containerId,
            playerInventory,
            ContainerLevelAccess.create(terminal.getLevel(), terminal.getBlockPos()),
            terminal,
            playerInventory.player instanceof ServerPlayer serverPlayer ? serverPlayer : null);
    }

    private CraftingTerminalMenu(int containerId, Inventory playerInventory, ContainerLevelAccess access,
                                 @Nullable CraftingTerminalBlockEntity terminal, @Nullable ServerPlayer viewer) {
        super(ModMenuTypes.CRAFTING_TERMINAL.get(), containerId, 3, 3);
        this.access = access;
        this.player = playerInventory.player;
        this.terminal = terminal;
        this.viewer = viewer;

        // Must be added first so it gets RESULT_SLOT index 0.
        this.addSlot(new NetworkCraftingResultSlot(
            this, playerInventory.player, this.craftSlots, this.resultSlots, RESULT_X, RESULT_Y));
        this.addCraftingGridSlots(CRAFT_X, CRAFT_Y);

        // Clicking this slot sends the carried stack to the network, so the slot itself never holds items.
        this.addSlot(new DepositSlot(new SimpleContainer(1), 0, DEPOSIT_SLOT_X, DEPOSIT_SLOT_Y));
        this.addStandardInventorySlots(playerInventory, PLAYER_INVENTORY_X, PLAYER_INVENTORY_Y);
    }

    public List<StorageIndexEntry> indexEntries() {
        return this.indexEntries;
    }

    public StorageNetworkStatus networkStatus() {
        return this.networkStatus;
    }

    public int totalTypes() {
        return this.totalTypes;
    }

    public boolean isTruncated() {
        return this.truncated;
    }

    @Override
    public void broadcastChanges() {
        super.broadcastChanges();
        // Only a menu holding both a terminal and a server-side viewer can read the network and
        // send packets.
        if (this.viewer == null || this.terminal == null || !(this.viewer.level() instanceof ServerLevel level)) {
            return;
        }

        StorageServerBlockEntity server = this.terminal.controller(level);
        StorageNetworkStatus status = server == null ? StorageNetworkStatus.OFFLINE : server.status();
        StorageIndexSnapshot snapshot = server == null
            ? StorageIndexSnapshot.EMPTY
            : server.storageIndex(level, this.terminal.getBlockPos());
        String networkId = server == null ? "" : server.networkId();
        // A resend is skipped only if revision, status, type count, truncation flag and network id
        // all match the previous send; any single change sends a full new revision.
        if (snapshot.revision() == this.lastServerRevision
            && status.ordinal() == this.lastStatusId
            && snapshot.totalTypes() == this.lastTotalTypes
            && snapshot.truncated() == this.lastTruncated
            && networkId.equals(this.lastNetworkId)) {
            return;
        }

        this.lastServerRevision = snapshot.revision();
        this.lastStatusId = status.ordinal();
        this.lastTotalTypes = snapshot.totalTypes();
        this.lastTruncated = snapshot.truncated();
        this.lastNetworkId = networkId;
        this.sendIndex(status, snapshot);
    }

    /**
     * Older revisions are dropped, and a newer revision discards any partly assembled older one.
     * Example: holding chunks of revision 3, a chunk of revision 4 clears them, and late chunks of
     * 3 are then ignored.
     */
    public void acceptIndexChunk(StorageIndexPayload payload) {
        if (payload.revision() < this.pendingRevision) return;
        if (payload.revision() != this.pendingRevision) {
            this.pendingRevision = payload.revision();
            // Guards against a zero chunk count, which would otherwise make an empty map count as
            // complete.
            this.pendingChunkCount = Math.max(1, payload.chunkCount());
            this.pendingChunks.clear();
        }
        // Out-of-range indices are ignored; a duplicate index overwrites its earlier entries
        // without growing the map.
        if (payload.chunkIndex() < 0 || payload.chunkIndex() >= this.pendingChunkCount) return;

        this.pendingChunks.put(payload.chunkIndex(), payload.entries());
        // Status, totals and truncation come from the latest chunk right away, before the entry
        // list is complete.
        this.networkStatus = payload.status();
        this.totalTypes = payload.totalTypes();
        this.truncated = payload.truncated();
        if (this.pendingChunks.size() != this.pendingChunkCount) return;

        List<StorageIndexEntry> complete = new ArrayList<>();
        // Chunks are joined in index order regardless of arrival order.
        for (int chunk = 0; chunk < this.pendingChunkCount; ++chunk) {
            List<StorageIndexEntry> entries = this.pendingChunks.get(chunk);
            if (entries == null) return;
            complete.addAll(entries);
        }
        this.indexEntries = List.copyOf(complete);
        this.pendingChunks.clear();
    }

    /**
     * Action 2 moves one item into the grid, 0 fills the cursor up to a full stack, and any other
     * value moves a single item to the cursor.
     */
    public void pullFromNetwork(ServerPlayer player, ItemResource resource, int action) {
        if (this.terminal == null || !(player.level() instanceof ServerLevel level)) return;
        StorageServerBlockEntity server = this.terminal.controller(level);
        if (server == null) return;

        if (action == 2) {
            this.pullOneIntoGrid(level, server, player, resource);
        } else {
            this.pullIntoCursor(level, server, player, resource, action == 0);
        }
        // Pushes the changed grid or cursor and a possibly changed index to the client in the same
        // call.
        this.broadcastChanges();
    }

    @Override
    public void slotsChanged(Container container) {
        // The access callback runs the recompute only when the level is a ServerLevel.
        if (this.placingRecipe) return;
        this.access.execute((level, pos) -> {
            if (level instanceof ServerLevel serverLevel) {
                updateCraftingResult(this, serverLevel, this.owner(), this.craftSlots, this.resultSlots, null);
            }
        });
    }

    @Override
    protected void beginPlacingRecipe() {
        this.placingRecipe = true;
    }

    @Override
    protected void finishPlacingRecipe(ServerLevel level, RecipeHolder<CraftingRecipe> recipe) {
        this.placingRecipe = false;
        // Uses the recipe the book placed as a hint, so the result matches what the player picked.
        updateCraftingResult(this, level, this.owner(), this.craftSlots.asCraftInput(), recipe);
    }

    @Override
    public void clicked(int slotId, int button, ContainerInput containerInput, Player player) {
        // The deposit slot never reaches the vanilla click logic, so it cannot hold items. The
        // cursor is cleared only when the network reports that it took the stack, and otherwise
        // the player keeps it.
        if (slotId == DEPOSIT_SLOT) {
            if (this.terminal != null && player instanceof ServerPlayer serverPlayer
                && serverPlayer.level() instanceof ServerLevel level
                && !this.getCarried().isEmpty()) {
                StorageServerBlockEntity server = this.terminal.controller(level);
                if (server != null && server.insertInterfaceStack(level, this.terminal.getBlockPos(), serverPlayer, this.getCarried())) {
                    this.setCarried(ItemStack.EMPTY);
                    this.broadcastChanges();
                }
            }
            return;
        }
        super.clicked(slotId, button, containerInput, player);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // Out-of-range or empty slots report that nothing moved by returning an empty stack.
        if (index < 0 || index >= this.slots.size()) return ItemStack.EMPTY;
        Slot slot = this.slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack original = slot.getItem().copy();
        ItemStack stack = slot.getItem();

        if (index == RESULT_SLOT) {
            // Crafted output fills the player inventory from the end, and onQuickCraft adds the
            // moved amount to the crafted count for stats and events.
            if (!this.moveItemStackTo(stack, PLAYER_SLOT_START, this.slots.size(), true)) return ItemStack.EMPTY;
            slot.onQuickCraft(stack, original);
        } else if (index >= CRAFT_SLOT_START && index < CRAFT_SLOT_END) {
            if (!this.moveItemStackTo(stack, PLAYER_SLOT_START, this.slots.size(), false)) return ItemStack.EMPTY;
        } else if (index >= PLAYER_SLOT_START) {
            // Shift-clicking a player item sends that inventory slot to the network by its
            // container index. Without a server-side player, terminal and controller, nothing
            // moves.
            if (this.terminal != null && player instanceof ServerPlayer serverPlayer
                && player.level() instanceof ServerLevel level) {
                StorageServerBlockEntity server = this.terminal.controller(level);
                if (server == null || !server.insertPlayerInventorySlot(
                    level, this.terminal.getBlockPos(), serverPlayer, slot.getContainerSlot())) {
                    return ItemStack.EMPTY;
                }
            } else {
                return ItemStack.EMPTY;
            }
        } else {
            // The deposit slot, index 10, falls here and never takes part in shift-clicks.
            return ItemStack.EMPTY;
        }

        if (stack.isEmpty()) {
            slot.setByPlayer(ItemStack.EMPTY, original);
        } else {
            slot.setChanged();
        }
        // An unchanged count means nothing moved, so onTake does not run and no ingredients are
        // consumed.
        if (stack.getCount() == original.getCount()) return ItemStack.EMPTY;
        slot.onTake(player, stack);
        // Crafted output that did not fit in the inventory is dropped at the player's feet.
        if (index == RESULT_SLOT && !stack.isEmpty()) {
            player.drop(stack, false);
        }
        this.broadcastChanges();
        return original;
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        // The result is only derived from the grid, so it is discarded rather than returned.
        this.resultSlots.clearContent();
        // Grid items are handed back only on the server side.
        if (!(player instanceof ServerPlayer serverPlayer) || !(player.level() instanceof ServerLevel level)) {
            return;
        }

        StorageServerBlockEntity server = this.terminal == null ? null : this.terminal.controller(level);
        // Each grid stack goes to the network first. If the network is missing or refuses it, a
        // dead or disconnected player drops it in the world, and a live player gets it back in
        // their inventory.
        for (int slotIndex = 0; slotIndex < this.craftSlots.getContainerSize(); ++slotIndex) {
            ItemStack stack = this.craftSlots.removeItemNoUpdate(slotIndex);
            if (stack.isEmpty()) continue;
            boolean returned = server != null
                && server.insertInterfaceStack(level, this.terminal.getBlockPos(), serverPlayer, stack);
            if (!returned) {
                if (!serverPlayer.isAlive() || serverPlayer.hasDisconnected()) {
                    serverPlayer.drop(stack, false);
                } else {
                    serverPlayer.getInventory().placeItemBackInInventory(stack);
                }
            }
        }
    }

    @Override
    public boolean stillValid(Player player) {
        return stillValid(this.access, player, ModBlocks.CRAFTING_TERMINAL.get());
    }

    @Override
    public boolean canTakeItemForPickAll(ItemStack carried, Slot target) {
        // Keeps double-click collection from pulling from the result slot, which would count as
        // crafting.
        return target.container != this.resultSlots && super.canTakeItemForPickAll(carried, target);
    }

    @Override
    public Slot getResultSlot() {
        return this.slots.get(RESULT_SLOT);
    }

    @Override
    public List<Slot> getInputGridSlots() {
        // The range ends before the deposit slot, giving the nine grid slots.
        return this.slots.subList(CRAFT_SLOT_START, CRAFT_SLOT_END);
    }

    @Override
    public RecipeBookType getRecipeBookType() {
        return RecipeBookType.CRAFTING;
    }

    @Override
    protected Player owner() {
        return this.player;
    }

    /**
     * Pulls only into an empty cursor or one holding the same resource. Example: with a max stack
     * of 64 and 10 carried, a full pull asks for 54 and a single pull asks for 1; a full cursor
     * asks for 0.
     */
    private void pullIntoCursor(ServerLevel level, StorageServerBlockEntity server, ServerPlayer player,
                                ItemResource resource, boolean fullStack) {
        ItemStack carried = this.getCarried();
        if (!carried.isEmpty() && !ItemResource.of(carried).equals(resource)) return;

        int maxStackSize = resource.toStack().getMaxStackSize();
        int capacity = maxStackSize - carried.getCount();
        int requested = fullStack ? capacity : Math.min(1, capacity);
        int extracted = server.extractForInterface(level, this.terminal.getBlockPos(), player, resource, requested);
        // The cursor is left as it was unless at least one item came out.
        if (extracted <= 0) return;

        if (carried.isEmpty()) {
            ItemStack stack = resource.toStack();
            stack.setCount(extracted);
            this.setCarried(stack);
        } else {
            carried.grow(extracted);
            this.setCarried(carried);
        }
    }

    /**
     * Picks the first grid stack of this resource that still has room, otherwise the first empty
     * slot. Example: pulling dirt into [empty, dirt x5, ...] records slot 0, then slot 1 matches
     * and wins.
     */
    private void pullOneIntoGrid(ServerLevel level, StorageServerBlockEntity server, ServerPlayer player,
                                 ItemResource resource) {
        int target = -1;
        for (int slot = 0; slot < this.craftSlots.getContainerSize(); ++slot) {
            ItemStack stack = this.craftSlots.getItem(slot);
            if (!stack.isEmpty() && ItemResource.of(stack).equals(resource) && stack.getCount() < stack.getMaxStackSize()) {
                target = slot;
                break;
            }
            if (target < 0 && stack.isEmpty()) {
                target = slot;
            }
        }
        // Extraction is tried only once a target exists, and the grid changes only if exactly one
        // item came out.
        if (target < 0
            || server.extractForInterface(level, this.terminal.getBlockPos(), player, resource, 1) != 1) {
            return;
        }

        ItemStack stack = this.craftSlots.getItem(target);
        if (stack.isEmpty()) {
            this.craftSlots.setItem(target, resource.toStack());
        } else {
            stack.grow(1);
            // Growing the stack in place does not notify the container, so setChanged triggers
            // slotsChanged to recompute the result.
            this.craftSlots.setChanged();
        }
    }

    private void sendIndex(StorageNetworkStatus status, StorageIndexSnapshot snapshot) {
        // Each send gets a new, higher revision, so the receiver can drop stale chunks.
        int revision = ++this.sentRevision;
        List<StorageIndexEntry> entries = snapshot.entries();
        // The index is sent in payloads of at most 256 entries each.
        int chunkCount = Math.max(1, (entries.size() + StorageIndexPayload.MAX_CHUNK_ENTRIES - 1) / StorageIndexPayload.MAX_CHUNK_ENTRIES);
        for (int chunk = 0; chunk < chunkCount; ++chunk) {
            int from = chunk * StorageIndexPayload.MAX_CHUNK_ENTRIES;
            int to = Math.min(entries.size(), from + StorageIndexPayload.MAX_CHUNK_ENTRIES);
            PacketDistributor.sendToPlayer(
                this.viewer,
                new StorageIndexPayload(this.containerId,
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
     * Gives crafting remainders to the network; false means the caller must place the remainder
     * itself.
     */
    private boolean returnRemainderToNetwork(Player player, ItemStack remainder) {
        if (this.terminal == null || remainder.isEmpty()
            || !(player instanceof ServerPlayer serverPlayer)
            || !(player.level() instanceof ServerLevel level)) {
            return false;
        }
        StorageServerBlockEntity server = this.terminal.controller(level);
        return server != null && server.insertInterfaceStack(level, this.terminal.getBlockPos(), serverPlayer, remainder);
    }

    private static void updateCraftingResult(CraftingTerminalMenu menu, ServerLevel level, Player player,
                                             CraftingContainer container, ResultContainer resultSlots,
                                             @Nullable RecipeHolder<CraftingRecipe> recipeHint) {
        // Forwards the grid's current input; the result container used is always the menu's own.
        updateCraftingResult(menu, level, player, container.asCraftInput(), recipeHint);
    }

    private static void updateCraftingResult(CraftingTerminalMenu menu, ServerLevel level, Player player,
                                             CraftingInput input,
                                             @Nullable RecipeHolder<CraftingRecipe> recipeHint) {
        // Expects a server-side player, because it both records the recipe and sends a packet to
        // that player.
        ServerPlayer serverPlayer = (ServerPlayer) player;
        ItemStack result = ItemStack.EMPTY;
        Optional<RecipeHolder<CraftingRecipe>> recipe = level.getServer().getRecipeManager()
            .getRecipeFor(RecipeType.CRAFTING, input, level, recipeHint);
        if (recipe.isPresent()) {
            RecipeHolder<CraftingRecipe> holder = recipe.get();
            // A result appears only if the player may use the recipe and the assembled item is
            // enabled in this level.
            if (menu.resultSlots.setRecipeUsed(serverPlayer, holder)) {
                ItemStack assembled = holder.value().assemble(input);
                if (assembled.isItemEnabled(level.enabledFeatures())) {
                    result = assembled;
                }
            }
        }
        menu.resultSlots.setItem(RESULT_SLOT, result);
        // Recording the remote copy and sending the slot with a fresh state id updates the client
        // right away, and the next broadcast does not resend it.
        menu.setRemoteSlot(RESULT_SLOT, result);
        serverPlayer.connection.send(new ClientboundContainerSetSlotPacket(menu.containerId,
            menu.incrementStateId(), RESULT_SLOT, result));
    }

    /**
     * Refuses placing and pickup so vanilla item moves can never put anything in its backing
     * container.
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

    private static final class NetworkCraftingResultSlot extends Slot {
        private final CraftingTerminalMenu menu;
        private final CraftingContainer craftSlots;
        private final Player player;
        /**
         * Counts crafted items taken since the last stats update; checkTakeAchievements reports it
         * and resets it to zero.
         */
        private int removeCount;

        private NetworkCraftingResultSlot(CraftingTerminalMenu menu, Player player, CraftingContainer craftSlots,
                                          ResultContainer resultSlots, int x, int y) {
            super(resultSlots, 0, x, y);
            this.menu = menu;
            this.player = player;
            this.craftSlots = craftSlots;
        }

        @Override
        public boolean mayPlace(ItemStack stack) {
            return false;
        }

        @Override
        public ItemStack remove(int amount) {
            if (this.hasItem()) {
                // Counts only what the slot can actually give, e.g. removing 64 from a stack of 4
                // adds 4.
                this.removeCount += Math.min(amount, this.getItem().getCount());
            }
            return super.remove(amount);
        }

        @Override
        protected void onQuickCraft(ItemStack picked, int count) {
            this.removeCount += count;
            this.checkTakeAchievements(picked);
        }

        @Override
        protected void onSwapCraft(int count) {
            this.removeCount += count;
        }

        @Override
        public ItemStack safeClone(Player player) {
            ItemStack result = super.safeClone(player);
            result.getItem().onCraftedBy(result, player);
            return result;
        }

        @Override
        protected void checkTakeAchievements(ItemStack carried) {
            if (this.removeCount > 0) {
                carried.onCraftedBy(this.player, this.removeCount);
                EventHooks.firePlayerCraftingEvent(this.player, carried, this.craftSlots);
            }

            // Recipes are awarded only if the backing container tracks used recipes.
            if (this.container instanceof RecipeCraftingHolder holder) {
                holder.awardUsedRecipes(this.player, this.craftSlots.getItems());
            }
            this.removeCount = 0;
        }

        /**
         * Consumes one of each ingredient and places the recipe's remainders. A remainder goes to
         * the network first. If that fails, it goes into the emptied grid slot or merges with a
         * matching stack there, otherwise into the inventory, and it is dropped if the inventory
         * is full.
         */
        @Override
        public void onTake(Player player, ItemStack carried) {
            this.checkTakeAchievements(carried);
            CraftingInput.Positioned positioned = this.craftSlots.asPositionedCraftInput();
            CraftingInput input = positioned.input();
            int left = positioned.left();
            int top = positioned.top();

            // The crafting player is set only around the remainder lookup and cleared right after.
            CommonHooks.setCraftingPlayer(player);
            // When no recipe matches on the server, each input stack is treated as its own
            // remainder.
            NonNullList<ItemStack> remaining = player.level() instanceof ServerLevel serverLevel
                ? serverLevel.recipeAccess()
                .getRecipeFor(RecipeType.CRAFTING, input, serverLevel)
                .map(recipe -> recipe.value().getRemainingItems(input))
                .orElseGet(() -> copyInput(input))
                : CraftingRecipe.defaultCraftingReminder(input);
            CommonHooks.setCraftingPlayer(null);

            for (int y = 0; y < input.height(); ++y) {
                for (int x = 0; x < input.width(); ++x) {
                    // Maps trimmed-input coordinates back to grid slots. Example: a 2x2 input at
                    // left 1, top 1 on the 3-wide grid puts input x=1, y=0 at slot 1+1+(0+1)*3 =
                    // 5.
                    int slot = x + left + (y + top) * this.craftSlots.getWidth();
                    ItemStack current = this.craftSlots.getItem(slot);
                    ItemStack replacement = remaining.get(x + y * input.width());
                    if (!current.isEmpty()) {
                        // The stack is re-read after removal, so the merge below sees what is left
                        // in the slot.
                        this.craftSlots.removeItem(slot, 1);
                        current = this.craftSlots.getItem(slot);
                    }

                    if (replacement.isEmpty() || this.menu.returnRemainderToNetwork(player, replacement)) {
                        continue;
                    }
                    if (current.isEmpty()) {
                        this.craftSlots.setItem(slot, replacement);
                    } else if (ItemStack.isSameItemSameComponents(current, replacement)) {
                        // Merging grows the remainder by the slot's count and replaces the slot
                        // with it, keeping both amounts.
                        replacement.grow(current.getCount());
                        this.craftSlots.setItem(slot, replacement);
                    } else if (!player.getInventory().add(replacement)) {
                        player.drop(replacement, false);
                    }
                }
            }
        }

        @Override
        public boolean isFake() {
            return true;
        }

        /**
         * Builds a list with one entry per input position, holding the stacks from the input.
         */
        private static NonNullList<ItemStack> copyInput(CraftingInput input) {
            NonNullList<ItemStack> result = NonNullList.withSize(input.size(), ItemStack.EMPTY);
            for (int slot = 0; slot < input.size(); ++slot) {
                result.set(slot, input.getItem(slot));
            }
            return result;
        }
    }
}
