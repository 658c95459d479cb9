/*
 * Stores up to one storage endpoint on each of the six sides of a cable and serves item traffic
 * through the inventory that endpoint faces. Each side keeps a mode ordinal, a priority, a
 * redstone mode ordinal, nine filter stacks and one bit in each of three flag masks. Callers can
 * index, insert and extract items through the neighbouring inventory on each side, always gated by
 * mode, redstone state and filter. Every state change goes through sync, which marks the entity
 * dirty, pushes the full saved data to clients and invalidates the storage topology. The same
 * state is written per side on save, read back with clamping on load, and turned back into
 * endpoint items when the block is removed.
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
import com.selvoza.chemistry.storage.StorageRedstoneMode;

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
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

import org.jspecify.annotations.Nullable;

public final class ServerCableBlockEntity extends BlockEntity {
    /**
     * Each side owns nine filter stacks, so filterEntries holds 6 * 9 = 54 entries.
     */
    private static final int FILTER_SLOTS = 9;

    // -1 marks a side without an endpoint; otherwise the StorageEndpointMode ordinal.
    private final int[] endpointModes = new int[]{-1, -1, -1, -1, -1, -1};
    /**
     * Raw per-side priorities, clamped to the endpoint priority range on load, on change and on
     * read.
     */
    private final int[] endpointPriorities = new int[Direction.values().length];
    /**
     * Per-side StorageRedstoneMode ordinals, always read back through fromId.
     */
    private final int[] endpointRedstoneModes = new int[Direction.values().length];
    /**
     * Flat direction-major layout: side d, slot s lives at d * 9 + s, so EAST (ordinal 5), slot 2
     * is index 47.
     */
    private final NonNullList<ItemStack> filterEntries = NonNullList.withSize(Direction.values().length * FILTER_SLOTS, ItemStack.EMPTY);
    /**
     * This mask and the two below hold one bit per side at 1 << ordinal; NORTH (ordinal 2) is bit
     * value 4.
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
     * Returns null both for the -1 "no endpoint" marker and for any ordinal outside the enum, such
     * as an unexpected value read from saved data.
     */
    public @Nullable StorageEndpointMode endpointMode(Direction direction) {
        int id = endpointModes[direction.ordinal()];
        var modes = StorageEndpointMode.values();
        return id >= 0 && id < modes.length ? modes[id] : null;
    }

    public int endpointPriority(Direction direction) {
        return Math.clamp(endpointPriorities[direction.ordinal()],
                StorageEndpointBlockEntity.MIN_PRIORITY, StorageEndpointBlockEntity.MAX_PRIORITY);
    }

    public StorageRedstoneMode endpointRedstoneMode(Direction direction) {
        return StorageRedstoneMode.fromId(endpointRedstoneModes[direction.ordinal()]);
    }

    /**
     * Without a level the endpoint counts as active; otherwise the side's redstone mode decides
     * from whether the cable's own position receives a signal.
     */
    public boolean endpointActive(Direction direction) {
        return level == null || endpointRedstoneMode(direction).active(level.hasNeighborSignal(worldPosition));
    }

    /**
     * Sides come back in Direction ordinal order as an immutable list.
     */
    public List<Direction> endpointDirections() {
        List<Direction> result = new ArrayList<>();
        for (Direction direction : Direction.values()) {
            if (hasEndpoint(direction)) {
                result.add(direction);
            }
        }
        return List.copyOf(result);
    }

    /**
     * Fails when the side already has an endpoint or the neighbour exposes no item capability. A
     * fresh endpoint starts at priority 0 with redstone mode ALWAYS, and the connection and
     * topology are refreshed only after the state is synced.
     */
    public boolean installEndpoint(ServerLevel level, Direction direction, StorageEndpointMode mode) {
        if (hasEndpoint(direction) || attachedInventory(level, direction) == null) {
            return false;
        }
        endpointModes[direction.ordinal()] = mode.ordinal();
        endpointPriorities[direction.ordinal()] = 0;
        endpointRedstoneModes[direction.ordinal()] = StorageRedstoneMode.ALWAYS.ordinal();
        sync();
        ServerCableBlock.refreshConnection(level, worldPosition, direction);
        StorageNetworkTopology.invalidateAround(level, worldPosition);
        return true;
    }

    /**
     * Clears every per-side setting, including flag bits and filter slots, so a later install
     * starts from defaults. Filter entries are single-count copies and are discarded, while the
     * endpoint item itself is returned for the caller to hand out; with no endpoint, EMPTY is
     * returned and nothing changes.
     */
    public ItemStack removeEndpoint(ServerLevel level, Direction direction) {
        StorageEndpointMode mode = endpointMode(direction);
        if (mode == null) {
            return ItemStack.EMPTY;
        }
        endpointModes[direction.ordinal()] = -1;
        endpointPriorities[direction.ordinal()] = 0;
        endpointRedstoneModes[direction.ordinal()] = StorageRedstoneMode.ALWAYS.ordinal();
        blacklistMask &= ~mask(direction);
        tagMatchingMask &= ~mask(direction);
        ignoreDataMask &= ~mask(direction);
        for (int slot = 0; slot < FILTER_SLOTS; slot++) {
            filterEntries.set(filterIndex(direction, slot), ItemStack.EMPTY);
        }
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
     * Looks at the block next to the cable on this side, queried on the face pointing back at the
     * cable, and returns null without querying when that chunk is not loaded.
     */
    public @Nullable ResourceHandler<ItemResource> attachedInventory(ServerLevel level, Direction direction) {
        BlockPos targetPos = inventoryPos(direction);
        if (!level.hasChunkAt(targetPos)) {
            return null;
        }
        return level.getCapability(Capabilities.Item.BLOCK, targetPos, inventorySide(direction));
    }

    public boolean allows(Direction direction, ItemResource resource) {
        return StorageItemFilter.allows(resource, filterEntries(direction), flag(blacklistMask, direction), flag(tagMatchingMask, direction), flag(ignoreDataMask, direction));
    }

    /**
     * Adds each allowed, non-empty slot's amount into totals. Merging with saturatingAdd keeps a
     * resource's total at Integer.MAX_VALUE instead of wrapping when many inventories add up.
     * Sides that are missing, inactive, not indexed or without an inventory add nothing.
     */
    public void collectIndexedItems(ServerLevel level, Direction direction, Map<ItemResource, Integer> totals) {
        StorageEndpointMode mode = endpointMode(direction);
        ResourceHandler<ItemResource> handler = attachedInventory(level, direction);
        if (mode == null || !endpointActive(direction) || !mode.indexed() || handler == null) {
            return;
        }
        for (int slot = 0; slot < handler.size(); slot++) {
            ItemResource resource = handler.getResource(slot);
            int amount = handler.getAmountAsInt(slot);
            if (!resource.isEmpty() && amount > 0 && allows(direction, resource)) {
                totals.merge(resource, amount, ServerCableBlockEntity::saturatingAdd);
            }
        }
    }

    public int insertInTransaction(ServerLevel level, Direction direction, ItemResource resource, int amount, TransactionContext transaction) {
        StorageEndpointMode mode = endpointMode(direction);
        ResourceHandler<ItemResource> handler = attachedInventory(level, direction);
        if (mode == null || !endpointActive(direction) || !mode.insertionAllowed() || handler == null || !allows(direction, resource)) {
            return 0;
        }
        int inserted = 0;
        // Fills slots in order until the request is met; for 64 items where slot 0 takes 10 and
        // slot 1 takes 54, the loop stops after slot 1. The enclosing transaction decides whether
        // these insertions commit.
        for (int slot = 0; slot < handler.size() && inserted < amount; slot++) {
            inserted += handler.insert(slot, resource, amount - inserted, transaction);
        }
        return inserted;
    }

    public int extractInTransaction(ServerLevel level, Direction direction, ItemResource resource, int amount, TransactionContext transaction) {
        StorageEndpointMode mode = endpointMode(direction);
        ResourceHandler<ItemResource> handler = attachedInventory(level, direction);
        if (mode == null || !endpointActive(direction) || !mode.extractionAllowed() || handler == null || !allows(direction, resource)) {
            return 0;
        }
        int extracted = 0;
        for (int slot = 0; slot < handler.size() && extracted < amount; slot++) {
            // Only slots currently holding exactly this resource are drained.
            if (handler.getResource(slot).equals(resource)) {
                extracted += handler.extract(slot, resource, amount - extracted, transaction);
            }
        }
        return extracted;
    }

    /**
     * Each call builds a new view that holds only the direction and reads and writes this entity's
     * arrays directly.
     */
    public StorageEndpointConfiguration configuration(Direction direction) {
        return new CableEndpointConfiguration(direction);
    }

    public void openEndpointMenu(Player player, Direction direction) {
        if (!hasEndpoint(direction)) {
            return;
        }
        StorageEndpointMode mode = endpointMode(direction);
        // The title key is built from the mode's serialized name plus the "_endpoint" suffix.
        Component title = Component.translatable("block.kelimchemistry." + mode.serializedName() + "_endpoint");
        SimpleMenuProvider provider = new SimpleMenuProvider(
                (containerId, inventory, menuPlayer) -> new StorageEndpointMenu(containerId, inventory, this, direction),
                title
        );
        // The menu's opening data carries the cable position followed by the side ordinal as one
        // byte, and whatever reads it must use the same order.
        player.openMenu(provider, buffer -> {
            buffer.writeBlockPos(worldPosition);
            buffer.writeByte(direction.ordinal());
        });
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // Missing keys fall back to cleared flags and, below, to -1, so a side with no saved mode
        // has no endpoint.
        blacklistMask = input.getIntOr("endpoint_blacklist_mask", 0);
        tagMatchingMask = input.getIntOr("endpoint_tag_matching_mask", 0);
        ignoreDataMask = input.getIntOr("endpoint_ignore_data_mask", 0);
        for (Direction direction : Direction.values()) {
            endpointModes[direction.ordinal()] = input.getIntOr(modeKey(direction), -1);
            endpointPriorities[direction.ordinal()] = Math.clamp(input.getIntOr(priorityKey(direction), 0),
                    StorageEndpointBlockEntity.MIN_PRIORITY, StorageEndpointBlockEntity.MAX_PRIORITY);
            // Passing the stored value through fromId and back to an ordinal turns any saved
            // number into a valid mode ordinal.
            endpointRedstoneModes[direction.ordinal()] = StorageRedstoneMode.fromId(input.getIntOr(redstoneModeKey(direction), 0)).ordinal();
            for (int slot = 0; slot < FILTER_SLOTS; slot++) {
                // Missing or empty entries become EMPTY, and copyWithCount(1) keeps every filter
                // stack at a count of one.
                filterEntries.set(filterIndex(direction, slot), input.read(filterKey(direction, slot), ItemStack.OPTIONAL_CODEC).orElse(ItemStack.EMPTY).copyWithCount(1));
            }
        }
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        output.putInt("endpoint_blacklist_mask", blacklistMask);
        output.putInt("endpoint_tag_matching_mask", tagMatchingMask);
        output.putInt("endpoint_ignore_data_mask", ignoreDataMask);
        // Keys are named per side by the direction's serialized name, for example endpoint_mode_
        // plus the name, or endpoint_filter_ plus the name and the slot.
        for (Direction direction : Direction.values()) {
            output.putInt(modeKey(direction), endpointModes[direction.ordinal()]);
            output.putInt(priorityKey(direction), endpointPriorities[direction.ordinal()]);
            output.putInt(redstoneModeKey(direction), endpointRedstoneModes[direction.ordinal()]);
            for (int slot = 0; slot < FILTER_SLOTS; slot++) {
                output.store(filterKey(direction, slot), ItemStack.OPTIONAL_CODEC, filterEntries.get(filterIndex(direction, slot)));
            }
        }
    }

    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        // Only on the server, one endpoint item per installed side drops at the block centre;
        // filter entries are not dropped.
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
        // The update packet and tag both carry the full saved data, so clients receive every
        // side's mode, flags and filters.
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider provider) {
        return saveWithoutMetadata(provider);
    }

    /**
     * Builds a new list for one side's nine slots; it holds the stored stack objects themselves,
     * not copies.
     */
    private List<ItemStack> filterEntries(Direction direction) {
        List<ItemStack> entries = new ArrayList<>(FILTER_SLOTS);
        for (int slot = 0; slot < FILTER_SLOTS; slot++) {
            entries.add(filterEntries.get(filterIndex(direction, slot)));
        }
        return entries;
    }

    /**
     * On a client level only setChanged runs; on the server, clients are also sent a block update
     * and the surrounding topology is invalidated.
     */
    private void sync() {
        setChanged();
        if (level instanceof ServerLevel serverLevel) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
            StorageNetworkTopology.invalidateAround(serverLevel, worldPosition);
        }
    }

    /**
     * The switch covers each of the three modes, so a new mode needs its own item here.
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

    private static boolean flag(int flags, Direction direction) {
        return (flags & mask(direction)) != 0;
    }

    /**
     * Sets or clears just this side's bit; for example flags 4 with NORTH disabled gives 0.
     */
    private static int setFlag(int flags, Direction direction, boolean enabled) {
        return enabled ? flags | mask(direction) : flags & ~mask(direction);
    }

    private static int filterIndex(Direction direction, int slot) {
        return direction.ordinal() * FILTER_SLOTS + slot;
    }

    private static String modeKey(Direction direction) {
        return "endpoint_mode_" + direction.getSerializedName();
    }

    private static String priorityKey(Direction direction) {
        return "endpoint_priority_" + direction.getSerializedName();
    }

    private static String redstoneModeKey(Direction direction) {
        return "endpoint_redstone_mode_" + direction.getSerializedName();
    }

    private static String filterKey(Direction direction, int slot) {
        return "endpoint_filter_" + direction.getSerializedName() + "_" + slot;
    }

    /**
     * Adding as long cannot overflow; Integer.MAX_VALUE plus 5 yields Integer.MAX_VALUE.
     */
    private static int saturatingAdd(int left, int right) {
        long total = (long) left + right;
        return total >= Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) total;
    }

    /**
     * Per-side view handed to the endpoint menu; every setter ends in sync so the change is saved,
     * sent to clients and reflected in the topology.
     */
    private final class CableEndpointConfiguration implements StorageEndpointConfiguration {
        private final Direction direction;

        private CableEndpointConfiguration(Direction direction) {
            this.direction = direction;
        }

        @Override
        public StorageEndpointMode mode() {
            StorageEndpointMode mode = endpointMode(direction);
            // A side without an endpoint reports STORAGE rather than null.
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
        public int priority() {
            return endpointPriority(direction);
        }

        @Override
        public StorageRedstoneMode redstoneMode() {
            return endpointRedstoneMode(direction);
        }

        @Override
        public boolean isActive() {
            return endpointActive(direction);
        }

        @Override
        public void toggleBlacklist() {
            // XOR flips only this side's bit and leaves the other five sides untouched.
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
        public void changePriority(int delta) {
            int index = direction.ordinal();
            // The sum is clamped after adding the delta, so repeated changes stop at the minimum
            // or maximum priority.
            endpointPriorities[index] = Math.clamp(endpointPriorities[index] + delta,
                    StorageEndpointBlockEntity.MIN_PRIORITY, StorageEndpointBlockEntity.MAX_PRIORITY);
            sync();
        }

        @Override
        public void cycleRedstoneMode() {
            // Advances to the mode returned by next() and stores its ordinal.
            endpointRedstoneModes[direction.ordinal()] = endpointRedstoneMode(direction).next().ordinal();
            sync();
        }

        @Override
        public ItemStack getFilterEntry(int slot) {
            // Out-of-range slots read as EMPTY, and a copy is returned so callers cannot alter the
            // stored entry.
            return slot < 0 || slot >= FILTER_SLOTS ? ItemStack.EMPTY : filterEntries.get(filterIndex(direction, slot)).copy();
        }

        @Override
        public void setFilterEntry(int slot, ItemStack stack) {
            if (slot < 0 || slot >= FILTER_SLOTS) {
                return;
            }
            // Empty input stores the shared EMPTY; anything else is stored as a single-count copy.
            filterEntries.set(filterIndex(direction, slot), stack.isEmpty() ? ItemStack.EMPTY : stack.copyWithCount(1));
            sync();
        }
    }
}
