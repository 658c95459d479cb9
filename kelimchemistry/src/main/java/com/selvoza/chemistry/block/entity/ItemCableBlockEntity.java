/*
 * Moves items between inventories through a network of identical cable blocks. Each server tick,
 * sides whose mode accepts from a block act as sources, and a breadth-first search over
 * neighbouring cables of the same block finds destination inventories. Per-side state is packed
 * into ints: two bits per side for the connection mode and one bit per side for each filter flag,
 * while filter entries sit in one flat list indexed by side and slot. serverTick runs one-time
 * geometry setup, activity expiry and one-time mode setup before moving anything. State persists
 * through loadAdditional and saveAdditional, and sync pushes the full saved data to clients as the
 * update tag.
 */
package com.selvoza.chemistry.block.entity;

import com.selvoza.chemistry.block.CableConnectionGeometry;
import com.selvoza.chemistry.block.CableConnectionMode;
import com.selvoza.chemistry.block.ItemCableBlock;
import com.selvoza.chemistry.block.ItemCableFilterType;
import com.selvoza.chemistry.registry.ModBlockEntities;
import com.selvoza.chemistry.registry.ModItems;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Queue;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Containers;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.ResourceHandlerUtil;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.transaction.Transaction;

public final class ItemCableBlockEntity extends BlockEntity implements CableConnectionView {
    /**
     * Caps how many positions the flood fill may visit; in a larger network only the first 1024
     * reached are searched.
     */
    private static final int MAX_NETWORK_SIZE = 1024;
    /**
     * Every side reserves this many slots in filterEntries, the advanced type's slot count; other
     * filter types use the slots from zero up to their own count.
     */
    private static final int FILTER_SLOTS_PER_CONNECTION = ItemCableFilterType.ADVANCED.slotCount();
    /**
     * After a transfer, activity bits stay set until this many game ticks have passed since the
     * latest transfer.
     */
    private static final int ACTIVE_TICKS = 6;

    // Two bits per direction, holding the ordinal of its CableConnectionMode.
    private int connectionModes = defaultConnectionModes();
    /**
     * One bit per side (see mask) set when items recently moved through that side; it is saved and
     * sent to clients, and cleared as a whole once activeUntil is reached.
     */
    private int activeConnectionMask;
    /**
     * One deadline shared by all sides, so a transfer on any side also extends the highlight of
     * the others.
     */
    private long activeUntil;
    /**
     * A side's bit in advancedFilterMask is only meaningful when its bit here is set;
     * loadAdditional masks saved data to keep that subset rule.
     */
    private int installedFilterMask;
    private int advancedFilterMask;
    /**
     * The blacklist, tag-matching and ignore-data bits only apply to advanced sides; setFilterType
     * clears them when a side leaves the advanced type, and each getter also checks the type.
     */
    private int blacklistFilterMask;
    private int tagMatchingMask;
    private int ignoreDataMask;
    /**
     * Once true, initializeConnectionModes does nothing; it is saved, and cycleConnectionMode sets
     * it so automatic setup never overrides a mode chosen there.
     */
    private boolean connectionsInitialized;
    /**
     * Not saved, so geometry is synchronized once per loaded instance, on its first server tick.
     */
    private boolean geometrySynchronized;
    /**
     * Flat storage indexed by filterIndex: side ordinal 2, slot 1 lands at 2 *
     * FILTER_SLOTS_PER_CONNECTION + 1.
     */
    private final NonNullList<ItemStack> filterEntries = NonNullList.withSize(
            Direction.values().length * FILTER_SLOTS_PER_CONNECTION,
            ItemStack.EMPTY
    );

    public ItemCableBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.ITEM_CABLE.get(), pos, state);
    }

    /**
     * The network is searched again every tick, and one budget is shared by all source sides and
     * all targets. Sources are tried in Direction.values() order, and for each source the
     * endpoints are tried in discovery order. So earlier sides and nearer targets get items first.
     */
    public void serverTick(ServerLevel level, BlockPos pos) {
        synchronizeDisabledGeometry(level, pos);
        clearExpiredActivity(level);
        initializeConnectionModes(level, pos);
        // With no accepting side there is nothing to pull from, so the network search is skipped.
        if (!hasInputConnection()) {
            return;
        }

        CableNetwork network = collectInsertionEndpoints(level, pos);
        List<Endpoint> targets = network.endpoints();
        if (targets.isEmpty()) {
            return;
        }
        // Example: with a budget of 4, if the first target takes 3 items, the next attempt may
        // move at most 1, and the loops stop at 0.
        int remaining = network.transferRate();

        for (Direction direction : Direction.values()) {
            if (remaining <= 0) {
                return;
            }
            if (!connectionMode(direction).acceptsFromBlock()) {
                continue;
            }

            BlockPos sourcePos = pos.relative(direction);
            // The source inventory is asked for the face that touches this cable.
            ResourceHandler<ItemResource> source = level.getCapability(
                    Capabilities.Item.BLOCK,
                    sourcePos,
                    direction.getOpposite()
            );
            if (source == null) {
                continue;
            }

            for (Endpoint targetEndpoint : targets) {
                if (remaining <= 0) {
                    break;
                }
                // Skips pushing items back into the very block they are being pulled from.
                if (targetEndpoint.pos().equals(sourcePos)) {
                    continue;
                }
                ResourceHandler<ItemResource> target = level.getCapability(
                        Capabilities.Item.BLOCK,
                        targetEndpoint.pos(),
                        targetEndpoint.inventorySide()
                );
                // Also skipped when the lookup returns the same handler object as the source.
                if (target == null || target == source) {
                    continue;
                }

                // Each attempt uses its own root transaction; when nothing moved it closes
                // uncommitted, leaving both handlers unchanged.
                try (Transaction transaction = Transaction.openRoot()) {
                    // An item must pass both this cable's filter on the source side and the filter
                    // on whichever cable side touches the target.
                    int moved = ResourceHandlerUtil.moveStacking(
                            source,
                            target,
                            resource -> allows(direction, resource) && targetEndpoint.allows(level, resource),
                            remaining,
                            transaction
                    );
                    if (moved > 0) {
                        transaction.commit();
                        remaining -= moved;
                        markActive(level, direction);
                        // The endpoint may belong to another cable in the network; its side facing
                        // the target is marked active too, so clients see the flow at both ends.
                        if (level.getBlockEntity(targetEndpoint.cablePos())
                                instanceof ItemCableBlockEntity targetCable) {
                            targetCable.markActive(level, targetEndpoint.cableDirection());
                        }
                    }
                }
            }
        }
    }

    /**
     * Advances the side to the next mode and marks the connections initialized, so the automatic
     * setup cannot replace the choice. It then saves and notifies clients.
     */
    public CableConnectionMode cycleConnectionMode(Direction direction) {
        CableConnectionMode mode = connectionMode(direction).next();
        setConnectionMode(direction, mode);
        connectionsInitialized = true;
        sync();
        return mode;
    }

    @Override
    public CableConnectionMode connectionMode(Direction direction) {
        // Reads the side's two-bit field: for ordinal 3 the shift is 6, so (modes >> 6) & 3.
        return CableConnectionMode.fromId(connectionModes >> modeShift(direction) & 3);
    }

    @Override
    public int activeConnectionMask() {
        return activeConnectionMask;
    }

    /**
     * Switching to a type empties every slot from the new type's slot count upward, so downgrading
     * discards those entries. Switching away from advanced also clears its flags. The entity is
     * only marked changed when the type itself differs.
     */
    public void setFilterType(Direction direction, ItemCableFilterType filterType) {
        ItemCableFilterType previousType = filterType(direction);
        if (filterType == ItemCableFilterType.NONE) {
            installedFilterMask &= ~mask(direction);
            advancedFilterMask &= ~mask(direction);
        } else {
            installedFilterMask |= mask(direction);
            advancedFilterMask = setFlag(
                    advancedFilterMask,
                    direction,
                    filterType == ItemCableFilterType.ADVANCED
            );
        }
        int retainedSlots = filterType.slotCount();
        for (int slot = retainedSlots; slot < FILTER_SLOTS_PER_CONNECTION; slot++) {
            filterEntries.set(filterIndex(direction, slot), ItemStack.EMPTY);
        }
        if (filterType != ItemCableFilterType.ADVANCED) {
            blacklistFilterMask &= ~mask(direction);
            tagMatchingMask &= ~mask(direction);
            ignoreDataMask &= ~mask(direction);
        }
        if (previousType != filterType) {
            setChanged();
        }
    }

    public boolean hasFilter(Direction direction) {
        return (installedFilterMask & mask(direction)) != 0;
    }

    /**
     * Derived from two bits: no installed bit gives NONE, installed plus advanced gives ADVANCED,
     * and installed alone gives BASIC.
     */
    public ItemCableFilterType filterType(Direction direction) {
        if (!hasFilter(direction)) {
            return ItemCableFilterType.NONE;
        }
        return (advancedFilterMask & mask(direction)) != 0
                ? ItemCableFilterType.ADVANCED
                : ItemCableFilterType.BASIC;
    }

    /**
     * Requires the advanced type, so a stale bit on another type reads as false; the same holds
     * for the two getters below.
     */
    public boolean isBlacklist(Direction direction) {
        return filterType(direction) == ItemCableFilterType.ADVANCED
                && (blacklistFilterMask & mask(direction)) != 0;
    }

    public boolean matchesTags(Direction direction) {
        return filterType(direction) == ItemCableFilterType.ADVANCED
                && (tagMatchingMask & mask(direction)) != 0;
    }

    public boolean ignoresData(Direction direction) {
        return filterType(direction) == ItemCableFilterType.ADVANCED
                && (ignoreDataMask & mask(direction)) != 0;
    }

    /**
     * No effect unless the side has an advanced filter; the same holds for the other two toggles.
     */
    public void toggleBlacklist(Direction direction) {
        if (filterType(direction) == ItemCableFilterType.ADVANCED) {
            blacklistFilterMask ^= mask(direction);
            setChanged();
        }
    }

    public void toggleTagMatching(Direction direction) {
        if (filterType(direction) == ItemCableFilterType.ADVANCED) {
            tagMatchingMask ^= mask(direction);
            setChanged();
        }
    }

    public void toggleIgnoreData(Direction direction) {
        if (filterType(direction) == ItemCableFilterType.ADVANCED) {
            ignoreDataMask ^= mask(direction);
            setChanged();
        }
    }

    /**
     * A slot outside the side's current type range reads as empty. A copy is returned, so callers
     * cannot alter the stored stack.
     */
    public net.minecraft.world.item.ItemStack getFilterEntry(Direction direction, int slot) {
        if (slot < 0 || slot >= filterType(direction).slotCount()) {
            return net.minecraft.world.item.ItemStack.EMPTY;
        }
        return filterEntries.get(filterIndex(direction, slot)).copy();
    }

    /**
     * Stores a one-item copy, clears the slot for an empty stack, and silently ignores a slot
     * outside the current type range.
     */
    public void setFilterEntry(
            Direction direction,
            int slot,
            net.minecraft.world.item.ItemStack stack
    ) {
        if (slot < 0 || slot >= filterType(direction).slotCount()) {
            return;
        }
        filterEntries.set(
                filterIndex(direction, slot),
                stack.isEmpty()
                        ? net.minecraft.world.item.ItemStack.EMPTY
                        : stack.copyWithCount(1)
        );
        setChanged();
    }

    /**
     * Scans the side's non-empty entries until one matches: basic entries compare the item only,
     * advanced ones use matchesAdvancedFilter. A match admits the item in whitelist mode and
     * rejects it in blacklist mode.
     */
    private boolean allows(Direction direction, ItemResource resource) {
        ItemCableFilterType filterType = filterType(direction);
        if (filterType == ItemCableFilterType.NONE) {
            return true;
        }

        boolean hasEntry = false;
        boolean matched = false;
        net.minecraft.world.item.ItemStack resourceStack = resource.toStack();
        for (int slot = 0; slot < filterType.slotCount(); slot++) {
            net.minecraft.world.item.ItemStack filter = filterEntries.get(filterIndex(direction, slot));
            if (filter.isEmpty()) {
                continue;
            }
            hasEntry = true;
            if (filterType == ItemCableFilterType.BASIC
                    ? resourceStack.is(filter.getItem())
                    : matchesAdvancedFilter(direction, resourceStack, filter)) {
                matched = true;
                break;
            }
        }

        // A filter without entries lets everything through.
        if (!hasEntry) {
            return true;
        }
        // Example: in blacklist mode, an entry matching the item makes matched true, so the item
        // is refused; an item matching no entry passes.
        return isBlacklist(direction) ? !matched : matched;
    }

    /**
     * An entry matches when it is the same item and either data is ignored or the components are
     * equal. Failing that, with tag matching on, it matches when the resource has any tag of the
     * filter stack.
     */
    private boolean matchesAdvancedFilter(
            Direction direction,
            ItemStack resourceStack,
            ItemStack filterStack
    ) {
        if (resourceStack.is(filterStack.getItem())
                && (ignoresData(direction)
                || ItemStack.isSameItemSameComponents(resourceStack, filterStack))) {
            return true;
        }
        return matchesTags(direction)
                && filterStack.tags().anyMatch(resourceStack::is);
    }

    /**
     * Runs once per entity. If any neighbour is this same cable block, all sides keep their
     * default OUT. Otherwise the first side, in Direction.values() order, with an item inventory
     * becomes IN. Clients are then notified.
     */
    private void initializeConnectionModes(ServerLevel level, BlockPos pos) {
        if (connectionsInitialized) {
            return;
        }

        boolean joinsExistingNetwork = false;
        Block networkCableBlock = getBlockState().getBlock();
        for (Direction direction : Direction.values()) {
            // Compares against this exact block, so a neighbouring cable of a different block does
            // not count as an existing network.
            if (level.getBlockState(pos.relative(direction)).getBlock() == networkCableBlock) {
                joinsExistingNetwork = true;
                break;
            }
        }
        // A standalone cable pulls from the first adjacent inventory it finds.
        if (!joinsExistingNetwork) {
            for (Direction direction : Direction.values()) {
                if (level.getCapability(Capabilities.Item.BLOCK, pos.relative(direction), direction.getOpposite()) != null) {
                    setConnectionMode(direction, CableConnectionMode.IN);
                    break;
                }
            }
        }

        connectionsInitialized = true;
        sync();
    }

    /**
     * Breadth-first search that traverses only cables of this exact block. A neighbour that is any
     * ItemCableBlock is never an endpoint. A non-cable neighbour exposing an item capability
     * becomes one, unless the cable's mode on that side does not send to blocks.
     */
    private CableNetwork collectInsertionEndpoints(ServerLevel level, BlockPos start) {
        Queue<BlockPos> pending = new ArrayDeque<>();
        Set<BlockPos> visited = new HashSet<>();
        Set<Endpoint> found = new HashSet<>();
        List<Endpoint> endpoints = new ArrayList<>();
        // Starts from this block's transfer rate, or 4 when the block is not an ItemCableBlock;
        // each visited cable can only lower it.
        int networkRate = getBlockState().getBlock() instanceof ItemCableBlock cable
                ? cable.transferRate()
                : 4;
        Block networkCableBlock = getBlockState().getBlock();

        pending.add(start);
        visited.add(start);

        // Visits are capped both here and when queueing neighbours, so visited never exceeds
        // MAX_NETWORK_SIZE.
        while (!pending.isEmpty() && visited.size() <= MAX_NETWORK_SIZE) {
            BlockPos cablePos = pending.remove();
            BlockState cableState = level.getBlockState(cablePos);
            // Skips a queued position whose block is not this cable, such as the start when the
            // block there has changed.
            if (cableState.getBlock() != networkCableBlock) {
                continue;
            }
            ItemCableBlockEntity cable = level.getBlockEntity(cablePos) instanceof ItemCableBlockEntity entity
                    ? entity
                    : null;
            if (cableState.getBlock() instanceof ItemCableBlock cableBlock) {
                networkRate = Math.min(networkRate, cableBlock.transferRate());
            }

            for (Direction direction : Direction.values()) {
                BlockPos targetPos = cablePos.relative(direction);
                // Neighbours in unloaded chunks are neither traversed nor used as endpoints.
                if (!level.hasChunkAt(targetPos)) {
                    continue;
                }

                BlockState targetState = level.getBlockState(targetPos);
                if (targetState.getBlock() instanceof ItemCableBlock) {
                    if (targetState.getBlock() == networkCableBlock
                            && visited.size() < MAX_NETWORK_SIZE
                            && visited.add(targetPos)) {
                        pending.add(targetPos);
                    }
                    continue;
                }
                // A cable position without this entity type has no modes to check, so all its
                // sides are treated as sending.
                if (cable != null && !cable.connectionMode(direction).sendsToBlock()) {
                    continue;
                }

                Direction inventorySide = direction.getOpposite();
                if (level.getCapability(Capabilities.Item.BLOCK, targetPos, inventorySide) != null) {
                    Endpoint endpoint = new Endpoint(
                            cablePos.immutable(),
                            direction,
                            targetPos.immutable(),
                            inventorySide
                    );
                    // Endpoint is a record, so an equal endpoint found twice is listed only once,
                    // keeping discovery order.
                    if (found.add(endpoint)) {
                        endpoints.add(endpoint);
                    }
                }
            }
        }
        return new CableNetwork(List.copyOf(endpoints), networkRate);
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // A missing key reads as -1, marking the older format. There, each bit of the legacy
        // extraction mask turns that side's default mode into IN.
        int savedModes = input.getIntOr("connection_modes", -1);
        if (savedModes >= 0) {
            connectionModes = savedModes;
        } else {
            int legacyExtractionMask = input.getIntOr("extraction_mask", 0);
            connectionModes = defaultConnectionModes();
            for (Direction direction : Direction.values()) {
                if ((legacyExtractionMask & mask(direction)) != 0) {
                    setConnectionMode(direction, CableConnectionMode.IN);
                }
            }
        }
        activeConnectionMask = input.getIntOr("active_connection_mask", 0);
        installedFilterMask = input.getIntOr("installed_filter_mask", 0);
        // Masking each level by the one above keeps the subset rules even for inconsistent saved
        // data.
        advancedFilterMask = input.getIntOr("advanced_filter_mask", 0) & installedFilterMask;
        blacklistFilterMask = input.getIntOr("blacklist_filter_mask", 0) & advancedFilterMask;
        tagMatchingMask = input.getIntOr("tag_matching_mask", 0) & advancedFilterMask;
        ignoreDataMask = input.getIntOr("ignore_data_mask", 0) & advancedFilterMask;
        connectionsInitialized = input.getBooleanOr("connections_initialized", false);
        for (Direction direction : Direction.values()) {
            for (int slot = 0; slot < FILTER_SLOTS_PER_CONNECTION; slot++) {
                // New-format stacks are read first. Basic-range slots that come back empty fall
                // back to the item id string of the older format.
                ItemStack filterStack = input.read(
                        filterStackKey(direction, slot),
                        ItemStack.OPTIONAL_CODEC
                ).orElse(ItemStack.EMPTY);
                // Fall back to the older item-id entries for basic slots.
                if (filterStack.isEmpty()
                        && slot < ItemCableFilterType.BASIC.slotCount()) {
                    String itemId = input.getStringOr(filterKey(direction, slot), "");
                    Identifier identifier = Identifier.tryParse(itemId);
                    Item item = identifier == null
                            ? Items.AIR
                            : BuiltInRegistries.ITEM.getValue(identifier);
                    filterStack = item == Items.AIR
                            ? ItemStack.EMPTY
                            : new ItemStack(item);
                }
                // Stored entries are normalized to a count of one.
                filterEntries.set(
                        filterIndex(direction, slot),
                        filterStack.copyWithCount(1)
                );
            }
        }
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        output.putInt("connection_modes", connectionModes);
        output.putInt("active_connection_mask", activeConnectionMask);
        output.putInt("installed_filter_mask", installedFilterMask);
        output.putInt("advanced_filter_mask", advancedFilterMask);
        output.putInt("blacklist_filter_mask", blacklistFilterMask);
        output.putInt("tag_matching_mask", tagMatchingMask);
        output.putInt("ignore_data_mask", ignoreDataMask);
        output.putBoolean("connections_initialized", connectionsInitialized);
        for (Direction direction : Direction.values()) {
            for (int slot = 0; slot < FILTER_SLOTS_PER_CONNECTION; slot++) {
                ItemStack filter = filterEntries.get(filterIndex(direction, slot));
                output.store(filterStackKey(direction, slot), ItemStack.OPTIONAL_CODEC, filter);
                if (slot < ItemCableFilterType.BASIC.slotCount()) {
                    output.putString(
                            filterKey(direction, slot),
                            filter.isEmpty()
                                    ? ""
                                    : BuiltInRegistries.ITEM.getKey(filter.getItem())
                                    .toString()
                    );
                }
            }
        }
    }

    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        if (level != null && !level.isClientSide()) {
            int advancedCount = Integer.bitCount(advancedFilterMask);
            int basicCount = Integer.bitCount(installedFilterMask & ~advancedFilterMask);
            if (basicCount > 0) {
                Containers.dropItemStack(
                        level,
                        pos.getX() + 0.5,
                        pos.getY() + 0.5,
                        pos.getZ() + 0.5,
                        new net.minecraft.world.item.ItemStack(
                                ModItems.ITEM_CABLE_FILTER.get(),
                                basicCount
                        )
                );
            }
            if (advancedCount > 0) {
                Containers.dropItemStack(
                        level,
                        pos.getX() + 0.5,
                        pos.getY() + 0.5,
                        pos.getZ() + 0.5,
                        new net.minecraft.world.item.ItemStack(
                                ModItems.ADVANCED_ITEM_CABLE_FILTER.get(),
                                advancedCount
                        )
                );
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
        return saveWithoutMetadata(provider);
    }

    private boolean hasInputConnection() {
        for (Direction direction : Direction.values()) {
            if (connectionMode(direction).acceptsFromBlock()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Clears the side's two bits, then ORs in the ordinal: ordinal 1 on side ordinal 2 gives shift
     * 4, so bits 4 and 5 become 01.
     */
    private void setConnectionMode(Direction direction, CableConnectionMode mode) {
        int shift = modeShift(direction);
        connectionModes = connectionModes & ~(0b11 << shift) | mode.ordinal() << shift;
    }

    /**
     * Every transfer pushes the shared deadline forward, but clients are only updated when a new
     * side bit appears, not on each transfer.
     */
    private void markActive(ServerLevel level, Direction direction) {
        int previousMask = activeConnectionMask;
        activeConnectionMask |= mask(direction);
        activeUntil = level.getGameTime() + ACTIVE_TICKS;
        if (previousMask != activeConnectionMask) {
            sync();
        }
    }

    /**
     * All activity bits are cleared together once the shared deadline passes.
     */
    private void clearExpiredActivity(ServerLevel level) {
        if (activeConnectionMask != 0 && level.getGameTime() >= activeUntil) {
            activeConnectionMask = 0;
            sync();
        }
    }

    /**
     * Marks the entity for saving and, on the server, sends a block update so clients receive the
     * update tag.
     */
    private void sync() {
        setChanged();
        if (level != null && !level.isClientSide()) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    /**
     * Runs once per instance. A side is shown as connected only if the block accepts that
     * neighbour and the side's mode is not DISABLED.
     */
    private void synchronizeDisabledGeometry(ServerLevel level, BlockPos pos) {
        if (geometrySynchronized) {
            return;
        }
        geometrySynchronized = true;
        BlockState state = level.getBlockState(pos);
        if (!(state.getBlock() instanceof ItemCableBlock cableBlock)) {
            return;
        }
        for (Direction direction : Direction.values()) {
            BlockPos neighborPos = pos.relative(direction);
            boolean compatible = cableBlock.connectsTo(
                    level,
                    neighborPos,
                    level.getBlockState(neighborPos),
                    direction
            );
            CableConnectionGeometry.setVisible(
                    level,
                    pos,
                    direction,
                    compatible && connectionMode(direction) != CableConnectionMode.DISABLED
            );
        }
    }

    /**
     * One bit per side, bits 0 through 5 by Direction ordinal.
     */
    private static int mask(Direction direction) {
        return 1 << direction.ordinal();
    }

    private static int modeShift(Direction direction) {
        return direction.ordinal() * 2;
    }

    private static int setFlag(int flags, Direction direction, boolean enabled) {
        return enabled ? flags | mask(direction) : flags & ~mask(direction);
    }

    /**
     * Sets every side to OUT, the mode used before any saved or automatic setup.
     */
    private static int defaultConnectionModes() {
        int modes = 0;
        for (Direction direction : Direction.values()) {
            modes |= CableConnectionMode.OUT.ordinal() << modeShift(direction);
        }
        return modes;
    }

    private static int filterIndex(Direction direction, int slot) {
        return direction.ordinal() * FILTER_SLOTS_PER_CONNECTION + slot;
    }

    /**
     * Key of the older format, holding an item id string.
     */
    private static String filterKey(Direction direction, int slot) {
        return "filter_" + direction.getSerializedName() + "_" + slot;
    }

    /**
     * Key of the current format, holding a whole item stack.
     */
    private static String filterStackKey(Direction direction, int slot) {
        return "filter_stack_" + direction.getSerializedName() + "_" + slot;
    }

    /**
     * Endpoints found by the search, plus the per-tick item budget for the network.
     */
    private record CableNetwork(List<Endpoint> endpoints, int transferRate) {
    }

    /**
     * cablePos and cableDirection name the cable and its side touching the inventory; pos and
     * inventorySide name the inventory and the face queried on it.
     */
    private record Endpoint(
            BlockPos cablePos,
            Direction cableDirection,
            BlockPos pos,
            Direction inventorySide
    ) {
        /**
         * If no cable entity is at cablePos when checked, every resource is allowed.
         */
        private boolean allows(ServerLevel level, ItemResource resource) {
            return !(level.getBlockEntity(cablePos) instanceof ItemCableBlockEntity cable)
                    || cable.allows(cableDirection, resource);
        }
    }
}
