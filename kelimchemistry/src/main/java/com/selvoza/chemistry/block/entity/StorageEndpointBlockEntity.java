/*
 * Block entity that links a storage network to the inventory in front of its block and holds that
 * link's filter and routing settings. The block's facing picks the neighbouring position and the
 * side looking back at the endpoint, and the item capability found there is used for indexing,
 * inserting and extracting. Each access first checks redstone activity, the mode's permission and
 * the item filter, then walks the inventory's slots in order inside a transaction. Any settings
 * change marks the entity dirty, pushes a block update and invalidates the network topology around
 * it, and settings plus nine one-item filter entries persist under fixed keys.
 */
package com.selvoza.chemistry.block.entity;

import com.selvoza.chemistry.block.StorageEndpointBlock;
import com.selvoza.chemistry.menu.StorageEndpointMenu;
import com.selvoza.chemistry.registry.ModBlockEntities;
import com.selvoza.chemistry.storage.StorageEndpointConfiguration;
import com.selvoza.chemistry.storage.StorageEndpointMode;
import com.selvoza.chemistry.storage.StorageItemFilter;
import com.selvoza.chemistry.storage.StorageNetworkTopology;
import com.selvoza.chemistry.storage.StorageRedstoneMode;

import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.NonNullList;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.transaction.Transaction;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

import org.jspecify.annotations.Nullable;

public final class StorageEndpointBlockEntity extends BlockEntity implements MenuProvider, StorageEndpointConfiguration {
    /**
     * Number of filter entries; the list size, the slot bounds checks and the save/load loops all
     * depend on it.
     */
    public static final int FILTER_SLOT_COUNT = 9;
    /**
     * Number of synced menu values, which must match the indexes 0 to 6 handled in menuData.get.
     */
    public static final int DATA_COUNT = 7;
    /**
     * Priority bounds used by changePriority and on load; for example priority 8 with delta 5
     * clamps to 9.
     */
    public static final int MIN_PRIORITY = -9;
    public static final int MAX_PRIORITY = 9;

    private static final String BLACKLIST_KEY = "blacklist";
    private static final String MATCH_TAGS_KEY = "match_tags";
    private static final String IGNORE_DATA_KEY = "ignore_data";
    private static final String PRIORITY_KEY = "priority";
    private static final String REDSTONE_MODE_KEY = "redstone_mode";

    /**
     * Each entry is either EMPTY or a one-item copy, because setFilterEntry and loading both cut
     * counts to 1.
     */
    private final NonNullList<ItemStack> filterEntries =
            NonNullList.withSize(FILTER_SLOT_COUNT, ItemStack.EMPTY);
    /**
     * Read-only view for the menu: booleans go out as 0/1, enums as ordinals, index 6 reports the
     * live redstone state, and unknown indexes read 0.
     */
    private final ContainerData menuData = new ContainerData() {
        @Override
        public int get(final int index) {
            return switch (index) {
                case 0 -> mode().ordinal();
                case 1 -> blacklist ? 1 : 0;
                case 2 -> matchTags ? 1 : 0;
                case 3 -> ignoreData ? 1 : 0;
                case 4 -> priority;
                case 5 -> redstoneMode.ordinal();
                case 6 -> isActive() ? 1 : 0;
                default -> 0;
            };
        }

        @Override
        public void set(final int index, final int value) {
        }

        @Override
        public int getCount() {
            return DATA_COUNT;
        }
    };

    private boolean blacklist;
    private boolean matchTags;
    private boolean ignoreData;
    private int priority;
    private StorageRedstoneMode redstoneMode = StorageRedstoneMode.ALWAYS;

    public StorageEndpointBlockEntity(final BlockPos pos, final BlockState state) {
        super(ModBlockEntities.STORAGE_ENDPOINT.get(), pos, state);
    }

    /**
     * The mode comes from the block type, not saved data; a state whose block isn't an endpoint
     * falls back to STORAGE.
     */
    @Override
    public StorageEndpointMode mode() {
        return getBlockState().getBlock() instanceof StorageEndpointBlock endpoint
                ? endpoint.mode()
                : StorageEndpointMode.STORAGE;
    }

    /**
     * FACING points at the inventory: inventoryPos is one block that way and inventorySide is that
     * neighbour's face looking back, e.g. facing north reaches the north neighbour through its
     * south side.
     */
    public Direction inventoryDirection() {
        return getBlockState().getValue(StorageEndpointBlock.FACING);
    }

    public BlockPos inventoryPos() {
        return worldPosition.relative(inventoryDirection());
    }

    public Direction inventorySide() {
        return inventoryDirection().getOpposite();
    }

    @Override
    public boolean isBlacklist() {
        return blacklist;
    }

    @Override
    public boolean matchesTags() {
        return matchTags;
    }

    @Override
    public boolean ignoresData() {
        return ignoreData;
    }

    @Override
    public int priority() {
        return priority;
    }

    @Override
    public StorageRedstoneMode redstoneMode() {
        return redstoneMode;
    }

    /**
     * With no level yet the endpoint counts as active; otherwise the redstone mode decides from
     * whether this position receives a signal.
     */
    @Override
    public boolean isActive() {
        return level == null || redstoneMode.active(level.hasNeighborSignal(worldPosition));
    }

    @Override
    public void toggleBlacklist() {
        blacklist = !blacklist;
        settingsChanged();
    }

    @Override
    public void toggleTagMatching() {
        matchTags = !matchTags;
        settingsChanged();
    }

    @Override
    public void toggleIgnoreData() {
        ignoreData = !ignoreData;
        settingsChanged();
    }

    @Override
    public void changePriority(final int delta) {
        priority = Math.clamp(priority + delta, MIN_PRIORITY, MAX_PRIORITY);
        settingsChanged();
    }

    @Override
    public void cycleRedstoneMode() {
        redstoneMode = redstoneMode.next();
        settingsChanged();
    }

    @Override
    public ItemStack getFilterEntry(final int slot) {
        return slot >= 0 && slot < FILTER_SLOT_COUNT ? filterEntries.get(slot).copy() : ItemStack.EMPTY;
    }

    @Override
    public void setFilterEntry(final int slot, final ItemStack stack) {
        if (slot < 0 || slot >= FILTER_SLOT_COUNT) {
            return;
        }

        filterEntries.set(slot, stack.isEmpty() ? ItemStack.EMPTY : stack.copyWithCount(1));
        settingsChanged();
    }

    /**
     * Returns copies, so editing the returned stacks leaves the filter unchanged.
     */
    public List<ItemStack> filterEntries() {
        return filterEntries.stream().map(ItemStack::copy).toList();
    }

    public boolean allows(final ItemResource resource) {
        return StorageItemFilter.allows(resource, filterEntries, blacklist, matchTags, ignoreData);
    }

    public boolean hasAttachedInventory(final ServerLevel level) {
        return attachedInventory(level) != null;
    }

    /**
     * Adds this endpoint's visible items into shared totals, skipping everything when the mode
     * isn't indexed or the endpoint is inactive.
     */
    public void collectIndexedItems(final ServerLevel level, final Map<ItemResource, Integer> totals) {
        if (!mode().indexed() || !isActive()) {
            return;
        }

        final ResourceHandler<ItemResource> handler = attachedInventory(level);
        if (handler == null) {
            return;
        }

        for (int slot = 0; slot < handler.size(); slot++) {
            final ItemResource resource = handler.getResource(slot);
            final int amount = handler.getAmountAsInt(slot);
            if (resource.isEmpty() || amount <= 0 || !allows(resource)) {
                continue;
            }

            // The same resource in several slots or endpoints is summed, capped at
            // Integer.MAX_VALUE instead of wrapping.
            totals.merge(resource, amount, StorageEndpointBlockEntity::saturatingAdd);
        }
    }

    /**
     * Runs inside the caller's transaction, so the insertion commits or rolls back with it;
     * returns the amount actually accepted.
     */
    int insertInTransaction(
            final ServerLevel level,
            final ItemResource resource,
            final int amount,
            final TransactionContext transaction
    ) {
        if (!isActive() || !mode().insertionAllowed() || amount <= 0 || !allows(resource)) {
            return 0;
        }

        final ResourceHandler<ItemResource> handler = attachedInventory(level);
        return handler == null ? 0 : insertAcrossSlots(handler, resource, amount, transaction);
    }

    /**
     * Like insertInTransaction, but removes matching items within the caller's transaction and
     * returns the amount taken.
     */
    int extractInTransaction(
            final ServerLevel level,
            final ItemResource resource,
            final int amount,
            final TransactionContext transaction
    ) {
        if (!isActive() || !mode().extractionAllowed() || amount <= 0 || !allows(resource)) {
            return 0;
        }

        final ResourceHandler<ItemResource> handler = attachedInventory(level);
        return handler == null ? 0 : extractAcrossSlots(handler, resource, amount, transaction);
    }

    /**
     * The root transaction closes without commit, so the inventory is left unchanged and the
     * result only reports how much would fit.
     */
    public int simulateInsert(final ServerLevel level, final ItemResource resource, final int amount) {
        if (!isActive() || !mode().insertionAllowed() || amount <= 0 || !allows(resource)) {
            return 0;
        }

        final ResourceHandler<ItemResource> handler = attachedInventory(level);
        if (handler == null) {
            return 0;
        }

        try (final Transaction transaction = Transaction.openRoot()) {
            return insertAcrossSlots(handler, resource, amount, transaction);
        }
    }

    /**
     * Commits only when something was inserted; a result of 0 closes the transaction without
     * committing.
     */
    public int commitInsert(final ServerLevel level, final ItemResource resource, final int amount) {
        if (!isActive() || !mode().insertionAllowed() || amount <= 0 || !allows(resource)) {
            return 0;
        }

        final ResourceHandler<ItemResource> handler = attachedInventory(level);
        if (handler == null) {
            return 0;
        }

        try (final Transaction transaction = Transaction.openRoot()) {
            final int inserted = insertAcrossSlots(handler, resource, amount, transaction);
            if (inserted > 0) {
                transaction.commit();
            }
            return inserted;
        }
    }

    /**
     * Closes its root transaction without commit, so it reports how much could be taken without
     * removing anything.
     */
    public int simulateExtract(final ServerLevel level, final ItemResource resource, final int amount) {
        if (!isActive() || !mode().extractionAllowed() || amount <= 0 || !allows(resource)) {
            return 0;
        }

        final ResourceHandler<ItemResource> handler = attachedInventory(level);
        if (handler == null) {
            return 0;
        }

        try (final Transaction transaction = Transaction.openRoot()) {
            return extractAcrossSlots(handler, resource, amount, transaction);
        }
    }

    /**
     * Commits only when at least one item was extracted.
     */
    public int commitExtract(final ServerLevel level, final ItemResource resource, final int amount) {
        if (!isActive() || !mode().extractionAllowed() || amount <= 0 || !allows(resource)) {
            return 0;
        }

        final ResourceHandler<ItemResource> handler = attachedInventory(level);
        if (handler == null) {
            return 0;
        }

        try (final Transaction transaction = Transaction.openRoot()) {
            final int extracted = extractAcrossSlots(handler, resource, amount, transaction);
            if (extracted > 0) {
                transaction.commit();
            }
            return extracted;
        }
    }

    public ContainerData menuData() {
        return menuData;
    }

    @Override
    public Component getDisplayName() {
        // The key is built from the mode's serialized name, so a name n gives
        // block.kelimchemistry.n_endpoint.
        return Component.translatable("block.kelimchemistry." + mode().serializedName() + "_endpoint");
    }

    @Override
    public AbstractContainerMenu createMenu(
            final int containerId,
            final Inventory playerInventory,
            final Player player
    ) {
        return new StorageEndpointMenu(containerId, playerInventory, this);
    }

    @Override
    protected void loadAdditional(final ValueInput input) {
        super.loadAdditional(input);
        blacklist = input.getBooleanOr(BLACKLIST_KEY, false);
        matchTags = input.getBooleanOr(MATCH_TAGS_KEY, false);
        ignoreData = input.getBooleanOr(IGNORE_DATA_KEY, false);
        // A stored value outside -9 to 9 is brought back into range; a missing key gives 0.
        priority = Math.clamp(input.getIntOr(PRIORITY_KEY, 0), MIN_PRIORITY, MAX_PRIORITY);
        // Stored as an id and read back through fromId, with 0 when the key is missing.
        redstoneMode = StorageRedstoneMode.fromId(input.getIntOr(REDSTONE_MODE_KEY, 0));

        // Every slot is overwritten, so a missing key clears that slot to EMPTY, and counts are
        // forced to 1.
        for (int slot = 0; slot < FILTER_SLOT_COUNT; slot++) {
            filterEntries.set(
                    slot,
                    input.read(filterKey(slot), ItemStack.OPTIONAL_CODEC)
                            .orElse(ItemStack.EMPTY)
                            .copyWithCount(1)
            );
        }
    }

    @Override
    protected void saveAdditional(final ValueOutput output) {
        super.saveAdditional(output);
        output.putBoolean(BLACKLIST_KEY, blacklist);
        output.putBoolean(MATCH_TAGS_KEY, matchTags);
        output.putBoolean(IGNORE_DATA_KEY, ignoreData);
        output.putInt(PRIORITY_KEY, priority);
        // Saved by ordinal, so reordering the enum constants would change what existing saves
        // mean.
        output.putInt(REDSTONE_MODE_KEY, redstoneMode.ordinal());

        // Empty entries are written too, through the optional codec, keeping all nine keys
        // present.
        for (int slot = 0; slot < FILTER_SLOT_COUNT; slot++) {
            output.store(filterKey(slot), ItemStack.OPTIONAL_CODEC, filterEntries.get(slot));
        }
    }

    /**
     * An unloaded neighbour chunk counts as no inventory; otherwise the result is the item
     * capability on the facing side, which can still be null.
     */
    @Nullable
    ResourceHandler<ItemResource> attachedInventory(final ServerLevel level) {
        final BlockPos targetPos = inventoryPos();
        if (!level.hasChunkAt(targetPos)) {
            return null;
        }

        return level.getCapability(Capabilities.Item.BLOCK, targetPos, inventorySide());
    }

    /**
     * Offers the remaining amount to each slot in order until the request is met or slots run out;
     * e.g. 100 requested, slot 0 takes 64, slot 1 takes 36, then the loop stops.
     */
    private static int insertAcrossSlots(
            final ResourceHandler<ItemResource> handler,
            final ItemResource resource,
            final int amount,
            final TransactionContext transaction
    ) {
        int inserted = 0;
        for (int slot = 0; slot < handler.size() && inserted < amount; slot++) {
            inserted += handler.insert(slot, resource, amount - inserted, transaction);
        }
        return inserted;
    }

    /**
     * Only slots already holding exactly this resource are drained, in slot order; e.g. 10
     * requested with 4 in slot 2 and 20 in slot 5 takes 4 then 6.
     */
    private static int extractAcrossSlots(
            final ResourceHandler<ItemResource> handler,
            final ItemResource resource,
            final int amount,
            final TransactionContext transaction
    ) {
        int extracted = 0;
        for (int slot = 0; slot < handler.size() && extracted < amount; slot++) {
            if (!handler.getResource(slot).equals(resource)) {
                continue;
            }
            extracted += handler.extract(slot, resource, amount - extracted, transaction);
        }
        return extracted;
    }

    private static int saturatingAdd(final int left, final int right) {
        // Widened to long so two large counts can't wrap negative; MAX_VALUE plus 5 yields
        // MAX_VALUE.
        final long total = (long) left + right;
        return total >= Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) total;
    }

    /**
     * Always marks the entity for saving; only on the server does it also send a block update and
     * invalidate nearby topology so routing picks up the new settings.
     */
    private void settingsChanged() {
        setChanged();
        if (level instanceof ServerLevel serverLevel) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
            StorageNetworkTopology.invalidateAround(serverLevel, worldPosition);
        }
    }

    /**
     * Per-slot key, filter_0 to filter_8, shared by save and load.
     */
    private static String filterKey(final int slot) {
        return "filter_" + slot;
    }
}
