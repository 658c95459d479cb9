/*
 * Keeps the endpoint state of a cable block for each of its six sides and uses it to move items to
 * and from the neighbouring inventories. Each side has a mode ordinal, nine filter stacks, and one
 * bit in each of three int masks, all indexed by the direction's ordinal. Installing or removing
 * an endpoint changes this state, then calls sync, refreshes the block's connection and
 * invalidates the storage network topology around the cable. The indexing, insert and extract
 * methods look up the neighbour's item capability on each call and pass every resource through
 * that side's filter. A per-side configuration view lets a menu read and change the flags and
 * filter slots, and all of this state is saved to disk and sent to clients.
 */
package com.selvoza.chemistry.block.entity;

import com.selvoza.chemistry.block.ServerCableBlock;
import com.selvoza.chemistry.menu.StorageEndpointMenu;
import com.selvoza.chemistry.registry.ModBlockEntities;
import com.selvoza.chemistry.registry.ModItems;
import com.selvoza.chemistry.storage.StorageEndpointConfiguration;
import com.selvoza.chemistry.storage.StorageEndpointMode;
import com.selvoza.chemistry.storage.StorageItemFilter;
import com.selvoza.chemistry.storage.StorageNetworkTopology;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Containers;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.common.extensions.IPlayerExtension;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

import org.jspecify.annotations.Nullable;

public final class ServerCableBlockEntity extends BlockEntity {
    /**
     * Number of filter stacks each side owns; filterIndex and the configuration view both bound
     * slot numbers by it.
     */
    private static final int FILTER_SLOTS = 9;

    // Mode ordinal per direction, -1 when no endpoint is installed.
    private final int[] endpointModes = {-1, -1, -1, -1, -1, -1};
    /**
     * Flat storage for 6 × 9 = 54 filter stacks: a side's slot sits at ordinal * 9 + slot, so the
     * side with ordinal 2, slot 4, is entry 22.
     */
    private final NonNullList<ItemStack> filterEntries = NonNullList.withSize(Direction.values().length * FILTER_SLOTS, ItemStack.EMPTY);
    /**
     * Bit d of this mask and the two below belongs to the direction whose ordinal is d, and the
     * bits are passed as flags to StorageItemFilter.allows.
     */
    private int blacklistMask;
    private int tagMatchingMask;
    private int ignoreDataMask;

    public ServerCableBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.SERVER_CABLE.get(), pos, state);
    }

    public boolean hasEndpoint(Direction direction) {
        return endpointModes[direction.ordinal()] >= 0;
    }

    /**
     * Any stored id outside the enum's range yields null, the same as -1, so callers treat both as
     * "no endpoint".
     */
    public @Nullable StorageEndpointMode endpointMode(Direction direction) {
        int id = endpointModes[direction.ordinal()];
        StorageEndpointMode[] modes = StorageEndpointMode.values();
        return id >= 0 && id < modes.length ? modes[id] : null;
    }

    /**
     * Returns an unmodifiable list in Direction.values() order.
     */
    public List<Direction> endpointDirections() {
        List<Direction> result = new ArrayList<>();
        for (Direction direction : Direction.values()) if (hasEndpoint(direction)) result.add(direction);
        return List.copyOf(result);
    }

    /**
     * Refuses when the side already has an endpoint or the neighbour exposes no item capability.
     * The mode is stored and synced before the connection refresh and topology invalidation, so
     * those calls already see the new endpoint.
     */
    public boolean installEndpoint(ServerLevel level, Direction direction, StorageEndpointMode mode) {
        if (hasEndpoint(direction) || attachedInventory(level, direction) == null) return false;
        endpointModes[direction.ordinal()] = mode.ordinal();
        sync();
        ServerCableBlock.refreshConnection(level, worldPosition, direction);
        StorageNetworkTopology.invalidateAround(level, worldPosition);
        return true;
    }

    /**
     * Clearing the side's flag bits and filter slots means a later install on this side starts
     * with a blank filter. Returns the endpoint's item, or an empty stack when the side had none.
     */
    public ItemStack removeEndpoint(ServerLevel level, Direction direction) {
        StorageEndpointMode mode = endpointMode(direction);
        if (mode == null) return ItemStack.EMPTY;
        endpointModes[direction.ordinal()] = -1;
        blacklistMask &= ~mask(direction);
        tagMatchingMask &= ~mask(direction);
        ignoreDataMask &= ~mask(direction);
        for (int slot = 0; slot < FILTER_SLOTS; slot++) filterEntries.set(filterIndex(direction, slot), ItemStack.EMPTY);
        sync();
        ServerCableBlock.refreshConnection(level, worldPosition, direction);
        StorageNetworkTopology.invalidateAround(level, worldPosition);
        return endpointStack(mode);
    }

    public boolean hasAttachedInventory(ServerLevel level, Direction direction) {
        return attachedInventory(level, direction) != null;
    }

    public BlockPos inventoryPos(Direction direction) {
        return worldPosition.relative(direction);
    }

    public Direction inventorySide(Direction direction) {
        return direction.getOpposite();
    }

    /**
     * Returns null without a capability lookup when the neighbour's chunk is not loaded. The
     * capability is queried on the neighbour's face that touches this cable: for NORTH that is the
     * block to the north, side SOUTH.
     */
    public @Nullable ResourceHandler<ItemResource> attachedInventory(ServerLevel level, Direction direction) {
        BlockPos targetPos = inventoryPos(direction);
        if (!level.hasChunkAt(targetPos)) return null;
        return level.getCapability(Capabilities.Item.BLOCK, targetPos, inventorySide(direction));
    }

    public boolean allows(Direction direction, ItemResource resource) {
        return StorageItemFilter.allows(resource, filterEntries(direction), flag(blacklistMask, direction),
                flag(tagMatchingMask, direction), flag(ignoreDataMask, direction));
    }

    /**
     * Adds the side's filtered slot amounts into totals, only for modes whose indexed() is true.
     * Merging with saturatingAdd means equal resources spread over many slots or sides cap at
     * Integer.MAX_VALUE rather than wrapping.
     */
    public void collectIndexedItems(ServerLevel level, Direction direction, Map<ItemResource, Integer> totals) {
        StorageEndpointMode mode = endpointMode(direction);
        ResourceHandler<ItemResource> handler = attachedInventory(level, direction);
        if (mode == null || !mode.indexed() || handler == null) return;
        for (int slot = 0; slot < handler.size(); slot++) {
            ItemResource resource = handler.getResource(slot);
            int amount = handler.getAmountAsInt(slot);
            if (!resource.isEmpty() && amount > 0 && allows(direction, resource)) {
                totals.merge(resource, amount, ServerCableBlockEntity::saturatingAdd);
            }
        }
    }

    /**
     * Walks the slots in order, asking each for only the amount still missing, and stops once
     * amount is reached. All changes belong to the caller's transaction, so they last only if it
     * commits. Returns 0 when the mode forbids insertion, no inventory is attached or the filter
     * rejects the resource.
     */
    public int insertInTransaction(ServerLevel level, Direction direction, ItemResource resource, int amount, TransactionContext transaction) {
        StorageEndpointMode mode = endpointMode(direction);
        ResourceHandler<ItemResource> handler = attachedInventory(level, direction);
        if (mode == null || !mode.insertionAllowed() || handler == null || !allows(direction, resource)) return 0;
        int inserted = 0;
        for (int slot = 0; slot < handler.size() && inserted < amount; slot++) {
            inserted += handler.insert(slot, resource, amount - inserted, transaction);
        }
        return inserted;
    }

    /**
     * Same slot walk as insertion, but only slots currently holding exactly the requested resource
     * are drawn from.
     */
    public int extractInTransaction(ServerLevel level, Direction direction, ItemResource resource, int amount, TransactionContext transaction) {
        StorageEndpointMode mode = endpointMode(direction);
        ResourceHandler<ItemResource> handler = attachedInventory(level, direction);
        if (mode == null || !mode.extractionAllowed() || handler == null || !allows(direction, resource)) return 0;
        int extracted = 0;
        for (int slot = 0; slot < handler.size() && extracted < amount; slot++) {
            if (handler.getResource(slot).equals(resource)) {
                extracted += handler.extract(slot, resource, amount - extracted, transaction);
            }
        }
        return extracted;
    }

    /**
     * Each call builds a new view that reads and writes this entity's live fields rather than a
     * snapshot.
     */
    public StorageEndpointConfiguration configuration(Direction direction) {
        return new CableEndpointConfiguration(direction);
    }

    public void openEndpointMenu(Player player, Direction direction) {
        if (!hasEndpoint(direction)) return;
        StorageEndpointMode mode = endpointMode(direction);
        // The title's translation key is built from the mode's serialized name.
        Component title = Component.translatable("block.kelimchemistry." + mode.serializedName() + "_endpoint");
        SimpleMenuProvider provider = new SimpleMenuProvider(
                (containerId, inventory, menuPlayer) -> new StorageEndpointMenu(containerId, inventory, this, direction),
                title);
        ((IPlayerExtension) player).openMenu(provider, buffer -> {
            // The extra menu data is the cable position followed by the direction ordinal as a
            // single byte.
            buffer.writeBlockPos(worldPosition);
            buffer.writeByte(direction.ordinal());
        });
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // Absent keys fall back to 0 for the masks and -1 for the modes, so missing data reads as
        // "no flags, no endpoint".
        blacklistMask = input.getIntOr("endpoint_blacklist_mask", 0);
        tagMatchingMask = input.getIntOr("endpoint_tag_matching_mask", 0);
        ignoreDataMask = input.getIntOr("endpoint_ignore_data_mask", 0);
        for (Direction direction : Direction.values()) {
            endpointModes[direction.ordinal()] = input.getIntOr(modeKey(direction), -1);
            for (int slot = 0; slot < FILTER_SLOTS; slot++) {
                filterEntries.set(filterIndex(direction, slot), input
                        .read(filterKey(direction, slot), ItemStack.OPTIONAL_CODEC)
                        .orElse(ItemStack.EMPTY)
                        .copyWithCount(1));
            }
        }
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        output.putInt("endpoint_blacklist_mask", blacklistMask);
        output.putInt("endpoint_tag_matching_mask", tagMatchingMask);
        output.putInt("endpoint_ignore_data_mask", ignoreDataMask);
        for (Direction direction : Direction.values()) {
            output.putInt(modeKey(direction), endpointModes[direction.ordinal()]);
            for (int slot = 0; slot < FILTER_SLOTS; slot++) {
                output.store(filterKey(direction, slot), ItemStack.OPTIONAL_CODEC, filterEntries.get(filterIndex(direction, slot)));
            }
        }
    }

    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        // Items are dropped only on the server: one endpoint item per installed side, at the
        // block's centre.
        if (level != null && !level.isClientSide()) {
            for (Direction direction : Direction.values()) {
                StorageEndpointMode mode = endpointMode(direction);
                if (mode != null) {
                    Containers.dropItemStack(level, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, endpointStack(mode));
                }
            }
        }
        super.preRemoveSideEffects(pos, state);
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider provider) {
        // The update tag is the full saved data, so clients receive modes, masks and filter stacks
        // after each sync.
        return saveWithoutMetadata(provider);
    }

    /**
     * Builds a new list holding the side's nine stored stacks in slot order.
     */
    private List<ItemStack> filterEntries(Direction direction) {
        List<ItemStack> entries = new ArrayList<>(FILTER_SLOTS);
        for (int slot = 0; slot < FILTER_SLOTS; slot++) entries.add(filterEntries.get(filterIndex(direction, slot)));
        return entries;
    }

    /**
     * setChanged marks the entity for saving; on the server sendBlockUpdated with UPDATE_CLIENTS
     * then pushes the update packet to clients.
     */
    private void sync() {
        setChanged();
        if (level != null && !level.isClientSide()) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    /**
     * The switch covers the three modes IMPORT, EXPORT and STORAGE, giving the matching endpoint
     * item.
     */
    private static ItemStack endpointStack(StorageEndpointMode mode) {
        return switch (mode) {
            case IMPORT -> ModItems.IMPORT_ENDPOINT.toStack();
            case EXPORT -> ModItems.EXPORT_ENDPOINT.toStack();
            case STORAGE -> ModItems.STORAGE_ENDPOINT.toStack();
        };
    }

    private static int mask(Direction direction) {
        return 1 << direction.ordinal();
    }

    /**
     * True when the direction's bit is set, e.g. mask 0b100 holds the flag for ordinal 2.
     */
    private static boolean flag(int flags, Direction direction) {
        return (flags & mask(direction)) != 0;
    }

    /**
     * Sets or clears only this direction's bit and leaves the other five unchanged.
     */
    private static int setFlag(int flags, Direction direction, boolean enabled) {
        return enabled ? flags | mask(direction) : flags & ~mask(direction);
    }

    private static int filterIndex(Direction direction, int slot) {
        return direction.ordinal() * FILTER_SLOTS + slot;
    }

    private static String modeKey(Direction direction) {
        // Produces keys such as "endpoint_mode_north" from the direction's serialized name.
        return "endpoint_mode_" + direction.getSerializedName();
    }

    private static String filterKey(Direction direction, int slot) {
        return "endpoint_filter_" + direction.getSerializedName() + "_" + slot;
    }

    /**
     * Adds in long to avoid overflow, then clamps: Integer.MAX_VALUE - 10 plus 20 gives 2147483657
     * as a long, which is returned as Integer.MAX_VALUE.
     */
    private static int saturatingAdd(int left, int right) {
        long total = (long) left + right;
        return total >= Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) total;
    }

    /**
     * A non-static inner class, so each view reads and changes the enclosing entity's masks and
     * filter list for its one direction.
     */
    private final class CableEndpointConfiguration implements StorageEndpointConfiguration {
        private final Direction direction;

        private CableEndpointConfiguration(Direction direction) {
            this.direction = direction;
        }

        @Override
        public StorageEndpointMode mode() {
            StorageEndpointMode mode = ServerCableBlockEntity.this.endpointMode(direction);
            // A side with no endpoint reports STORAGE instead of null.
            return mode == null ? StorageEndpointMode.STORAGE : mode;
        }

        @Override
        public boolean isBlacklist() {
            return flag(blacklistMask, direction);
        }

        @Override
        public boolean matchesTags() {
            return flag(tagMatchingMask, direction);
        }

        @Override
        public boolean ignoresData() {
            return flag(ignoreDataMask, direction);
        }

        @Override
        public void toggleBlacklist() {
            // XOR flips only this side's bit; sync then saves the change and sends it to clients.
            blacklistMask ^= mask(direction);
            sync();
        }

        @Override
        public void toggleTagMatching() {
            tagMatchingMask ^= mask(direction);
            sync();
        }

        @Override
        public void toggleIgnoreData() {
            ignoreDataMask ^= mask(direction);
            sync();
        }

        @Override
        public ItemStack getFilterEntry(int slot) {
            // Out-of-range slots give an empty stack, and the stored stack is returned as a copy,
            // so changing the result does not alter the filter.
            return slot >= 0 && slot < FILTER_SLOTS ? filterEntries.get(filterIndex(direction, slot)).copy() : ItemStack.EMPTY;
        }

        @Override
        public void setFilterEntry(int slot, ItemStack stack) {
            if (slot < 0 || slot >= FILTER_SLOTS) return;
            // Slots outside 0–8 are ignored, and non-empty stacks are stored as one-item copies.
            filterEntries.set(filterIndex(direction, slot), stack.isEmpty() ? ItemStack.EMPTY : stack.copyWithCount(1));
            sync();
        }
    }
}
