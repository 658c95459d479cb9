/*
 * Links a storage network to the item inventory on the block this endpoint faces, gated by the
 * endpoint's mode and a nine-slot item filter. The mode comes from the block type, and the block's
 * facing gives both the neighbouring inventory position and the side used to look up its item
 * capability. Indexing, inserting and extracting all resolve the inventory through
 * attachedInventory and test resources with allows. Insert and extract exist as package-level
 * helpers that join a caller's transaction and as public simulate/commit pairs that open their own
 * root transaction. Filter settings are saved, loaded, and shown to menus through a read-only
 * ContainerData.
 */
package com.selvoza.chemistry.block.entity;

import com.selvoza.chemistry.block.StorageEndpointBlock;
import com.selvoza.chemistry.menu.StorageEndpointMenu;
import com.selvoza.chemistry.registry.ModBlockEntities;
import com.selvoza.chemistry.storage.StorageEndpointConfiguration;
import com.selvoza.chemistry.storage.StorageEndpointMode;
import com.selvoza.chemistry.storage.StorageItemFilter;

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
    public static final int FILTER_SLOT_COUNT = 9;
    /**
     * One value per index handled in menuData.get: 0 is the mode ordinal, and 1 to 3 are the
     * blacklist, tag-matching and ignore-data flags as 0 or 1.
     */
    public static final int DATA_COUNT = 4;
    private static final String BLACKLIST_KEY = "blacklist";
    private static final String MATCH_TAGS_KEY = "match_tags";
    private static final String IGNORE_DATA_KEY = "ignore_data";

    /**
     * Each slot holds either EMPTY or a one-item stack, because both setFilterEntry and
     * loadAdditional reduce counts to 1.
     */
    private final NonNullList<ItemStack> filterEntries = NonNullList.withSize(FILTER_SLOT_COUNT, ItemStack.EMPTY);
    private final ContainerData menuData = new ContainerData() {
        @Override
        public int get(int index) {
            return switch (index) {
                // The mode is sent as its ordinal, so the reading side must decode it with the
                // same enum order.
                case 0 -> mode().ordinal();
                case 1 -> blacklist ? 1 : 0;
                case 2 -> matchTags ? 1 : 0;
                case 3 -> ignoreData ? 1 : 0;
                default -> 0;
            };
        }

        @Override
        public void set(int index, int value) {
        }

        @Override
        public int getCount() {
            return DATA_COUNT;
        }
    };
    private boolean blacklist;
    private boolean matchTags;
    private boolean ignoreData;

    public StorageEndpointBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.STORAGE_ENDPOINT.get(), pos, state);
    }

    @Override
    public StorageEndpointMode mode() {
        // Falls back to STORAGE when the current block is not a StorageEndpointBlock.
        return getBlockState().getBlock() instanceof StorageEndpointBlock endpoint
                ? endpoint.mode()
                : StorageEndpointMode.STORAGE;
    }

    public Direction inventoryDirection() {
        return getBlockState().getValue(StorageEndpointBlock.FACING);
    }

    public BlockPos inventoryPos() {
        return worldPosition.relative(inventoryDirection());
    }

    public Direction inventorySide() {
        // The face of the neighbouring inventory that touches this endpoint: an endpoint facing
        // north queries the block to its north on that block's south side.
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
    public ItemStack getFilterEntry(int slot) {
        // Out-of-range slots read as EMPTY, and a copy is returned so callers cannot alter the
        // stored entry.
        if (slot < 0 || slot >= FILTER_SLOT_COUNT) {
            return ItemStack.EMPTY;
        }

        return filterEntries.get(slot).copy();
    }

    @Override
    public void setFilterEntry(int slot, ItemStack stack) {
        if (slot < 0 || slot >= FILTER_SLOT_COUNT) {
            return;
        }

        // A stack of 64 placed here is stored as a one-item copy, leaving the caller's stack
        // untouched.
        filterEntries.set(slot, stack.isEmpty() ? ItemStack.EMPTY : stack.copyWithCount(1));
        settingsChanged();
    }

    public List<ItemStack> filterEntries() {
        // Copies of every entry in an unmodifiable list.
        return filterEntries.stream().map(ItemStack::copy).toList();
    }

    public boolean allows(ItemResource resource) {
        return StorageItemFilter.allows(
                resource,
                filterEntries,
                blacklist,
                matchTags,
                ignoreData
        );
    }

    public boolean hasAttachedInventory(ServerLevel level) {
        return attachedInventory(level) != null;
    }

    /**
     * Adds the amounts of all filter-accepted resources in the attached inventory to {@code totals},
     * but only when this endpoint's mode is indexed.
     */
    public void collectIndexedItems(ServerLevel level, Map<ItemResource, Integer> totals) {
        // Endpoints whose mode is not indexed add nothing, even with an inventory attached.
        if (!mode().indexed()) {
            return;
        }

        ResourceHandler<ItemResource> handler = attachedInventory(level);
        if (handler == null) {
            return;
        }

        for (int slot = 0; slot < handler.size(); slot++) {
            ItemResource resource = handler.getResource(slot);
            int amount = handler.getAmountAsInt(slot);
            // Skips empty slots, non-positive amounts and resources the filter rejects.
            if (resource.isEmpty() || amount <= 0 || !allows(resource)) {
                continue;
            }

            // The same resource found in several slots is summed, and saturatingAdd caps the total
            // at Integer.MAX_VALUE instead of wrapping negative.
            totals.merge(resource, amount, StorageEndpointBlockEntity::saturatingAdd);
        }
    }

    int insertInTransaction(
            ServerLevel level,
            ItemResource resource,
            int amount,
            TransactionContext transaction
    ) {
        // Nothing is committed here; the caller's transaction decides whether the inserted items
        // stay.
        if (!mode().insertionAllowed() || amount <= 0 || !allows(resource)) {
            return 0;
        }

        ResourceHandler<ItemResource> handler = attachedInventory(level);
        return handler == null ? 0 : insertAcrossSlots(handler, resource, amount, transaction);
    }

    int extractInTransaction(
            ServerLevel level,
            ItemResource resource,
            int amount,
            TransactionContext transaction
    ) {
        if (!mode().extractionAllowed() || amount <= 0 || !allows(resource)) {
            return 0;
        }

        ResourceHandler<ItemResource> handler = attachedInventory(level);
        return handler == null ? 0 : extractAcrossSlots(handler, resource, amount, transaction);
    }

    public int simulateInsert(ServerLevel level, ItemResource resource, int amount) {
        if (!mode().insertionAllowed() || amount <= 0 || !allows(resource)) {
            return 0;
        }

        ResourceHandler<ItemResource> handler = attachedInventory(level);
        if (handler == null) {
            return 0;
        }

        // The root transaction is never committed, so closing it rolls the insertion back and only
        // the amount that would fit is returned.
        try (Transaction transaction = Transaction.openRoot()) {
            return insertAcrossSlots(handler, resource, amount, transaction);
        }
    }

    public int commitInsert(ServerLevel level, ItemResource resource, int amount) {
        if (!mode().insertionAllowed() || amount <= 0 || !allows(resource)) {
            return 0;
        }

        ResourceHandler<ItemResource> handler = attachedInventory(level);
        if (handler == null) {
            return 0;
        }

        try (Transaction transaction = Transaction.openRoot()) {
            int inserted = insertAcrossSlots(handler, resource, amount, transaction);
            // The transaction is committed only when something moved; otherwise closing it aborts.
            if (inserted > 0) {
                transaction.commit();
            }

            return inserted;
        }
    }

    public int simulateExtract(ServerLevel level, ItemResource resource, int amount) {
        if (!mode().extractionAllowed() || amount <= 0 || !allows(resource)) {
            return 0;
        }

        ResourceHandler<ItemResource> handler = attachedInventory(level);
        if (handler == null) {
            return 0;
        }

        try (Transaction transaction = Transaction.openRoot()) {
            // Like simulateInsert, the uncommitted transaction undoes the extraction when it
            // closes.
            return extractAcrossSlots(handler, resource, amount, transaction);
        }
    }

    public int commitExtract(ServerLevel level, ItemResource resource, int amount) {
        if (!mode().extractionAllowed() || amount <= 0 || !allows(resource)) {
            return 0;
        }

        ResourceHandler<ItemResource> handler = attachedInventory(level);
        if (handler == null) {
            return 0;
        }

        try (Transaction transaction = Transaction.openRoot()) {
            int extracted = extractAcrossSlots(handler, resource, amount, transaction);
            // Committed only when at least one item was extracted.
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
        // The translation key differs per mode, built from the mode's serialized name.
        return Component.translatable("block.kelimchemistry." + mode().serializedName() + "_endpoint");
    }

    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
        return new StorageEndpointMenu(containerId, playerInventory, this);
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // Flags missing from saved data default to false.
        blacklist = input.getBooleanOr(BLACKLIST_KEY, false);
        matchTags = input.getBooleanOr(MATCH_TAGS_KEY, false);
        ignoreData = input.getBooleanOr(IGNORE_DATA_KEY, false);
        for (int slot = 0; slot < FILTER_SLOT_COUNT; slot++) {
            // Each slot is read under its filter_<n> key, a missing entry becomes EMPTY, and
            // copyWithCount(1) keeps loaded entries to a single item.
            filterEntries.set(
                    slot,
                    input.read(filterKey(slot), ItemStack.OPTIONAL_CODEC)
                            .orElse(ItemStack.EMPTY)
                            .copyWithCount(1)
            );
        }
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        output.putBoolean(BLACKLIST_KEY, blacklist);
        output.putBoolean(MATCH_TAGS_KEY, matchTags);
        output.putBoolean(IGNORE_DATA_KEY, ignoreData);
        for (int slot = 0; slot < FILTER_SLOT_COUNT; slot++) {
            // OPTIONAL_CODEC is used so empty slots can be written as well.
            output.store(filterKey(slot), ItemStack.OPTIONAL_CODEC, filterEntries.get(slot));
        }
    }

    @Nullable ResourceHandler<ItemResource> attachedInventory(ServerLevel level) {
        BlockPos targetPos = inventoryPos();
        // An unloaded neighbour counts as no inventory, so every operation returns 0 without
        // querying the capability.
        if (!level.hasChunkAt(targetPos)) {
            return null;
        }

        // The result may be null when no item handler is exposed on that side, and callers treat
        // null as no inventory.
        return level.getCapability(Capabilities.Item.BLOCK, targetPos, inventorySide());
    }

    private static int insertAcrossSlots(
            ResourceHandler<ItemResource> handler,
            ItemResource resource,
            int amount,
            TransactionContext transaction
    ) {
        int inserted = 0;
        // Slots are filled in order, and each is asked only for the amount still missing. For
        // example, with an amount of 20, if slot 0 takes 16, slot 1 is asked for 4, and the loop
        // stops once 20 are placed.
        for (int slot = 0; slot < handler.size() && inserted < amount; slot++) {
            inserted += handler.insert(slot, resource, amount - inserted, transaction);
        }

        return inserted;
    }

    private static int extractAcrossSlots(
            ResourceHandler<ItemResource> handler,
            ItemResource resource,
            int amount,
            TransactionContext transaction
    ) {
        int extracted = 0;
        for (int slot = 0; slot < handler.size() && extracted < amount; slot++) {
            // Only slots already holding exactly this resource are drained, each asked for the
            // remaining amount until the request is met.
            if (handler.getResource(slot).equals(resource)) {
                extracted += handler.extract(slot, resource, amount - extracted, transaction);
            }
        }

        return extracted;
    }

    private static int saturatingAdd(int left, int right) {
        // Adding in long avoids int overflow, so Integer.MAX_VALUE plus 5 yields
        // Integer.MAX_VALUE.
        long total = (long) left + right;
        return total >= Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) total;
    }

    private void settingsChanged() {
        // setChanged marks the entity for saving, and sendBlockUpdated with UPDATE_ALL pushes the
        // new settings to clients; the null check covers an entity not yet placed in a level.
        setChanged();
        if (level != null) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
        }
    }

    private static String filterKey(int slot) {
        // Keys run from filter_0 to filter_8 and must match between saving and loading.
        return "filter_" + slot;
    }
}
