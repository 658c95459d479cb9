/*
 * Runs the controller of an item storage network. Each server tick it gives itself a persistent
 * network id and walks the connected network blocks breadth-first, a few at a time, to find
 * standalone endpoints, cable endpoint faces and interfaces. It then picks a status from the scan
 * result and stored energy, and charges a base upkeep when online. Interfaces call in to read a
 * cached, sorted item index and to move items between a player's inventory and the attached
 * storage inventories inside a root transaction. Energy is paid per started 16-item batch only
 * after a commit. Scan results are published only when a scan completes, and loading resets all
 * derived state so the next tick rescans.
 */
package com.selvoza.chemistry.block.entity;

import com.selvoza.chemistry.block.ServerCableBlock;
import com.selvoza.chemistry.block.StorageServerBlock;
import com.selvoza.chemistry.menu.StorageServerMenu;
import com.selvoza.chemistry.registry.ModBlockEntities;
import com.selvoza.chemistry.storage.StorageAdvancements;
import com.selvoza.chemistry.storage.StorageEndpointMode;
import com.selvoza.chemistry.storage.StorageIndexEntry;
import com.selvoza.chemistry.storage.StorageIndexSnapshot;
import com.selvoza.chemistry.storage.StorageNetworkConnectable;
import com.selvoza.chemistry.storage.StorageNetworkStatus;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.energy.EnergyHandler;
import net.neoforged.neoforge.transfer.energy.SimpleEnergyHandler;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.item.VanillaContainerWrapper;
import net.neoforged.neoforge.transfer.transaction.Transaction;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

import org.jspecify.annotations.Nullable;

/**
 * Acts as its own menu provider, and the menu it opens is bound to this entity and reads menuData.
 */
public final class StorageServerBlockEntity extends BlockEntity implements MenuProvider {
    public static final int ENERGY_CAPACITY = 250_000;
    /**
     * Passed as the energy handler's insert limit, with an extract limit of 0. Outside callers can
     * fill the buffer but not drain it, while this class spends energy through set.
     */
    public static final int MAX_ENERGY_INPUT = 160;
    public static final int BASE_ENERGY_PER_TICK = 5;
    /**
     * The discovered set counts the server itself. A server plus 127 other blocks fits, and one
     * more block marks the network too large.
     */
    public static final int MAX_NETWORK_NODES = 128;
    /**
     * Budget of queue entries processed per tick. A network of 128 blocks needs at least four
     * ticks before its first scan completes.
     */
    public static final int SCAN_NODES_PER_TICK = 32;
    public static final int TRANSFER_ENERGY_PER_16_ITEMS = 1;
    public static final int MAX_INDEX_ENTRIES = 4096;
    public static final int MAX_INDEXED_SLOTS = 16384;
    /**
     * Must match the seven cases answered by menuData.get.
     */
    public static final int DATA_COUNT = 7;
    /**
     * Topology is rescanned after this many ticks even if invalidateTopology is never called, so
     * missed block changes are picked up eventually.
     */
    private static final int TOPOLOGY_FALLBACK_REFRESH_TICKS = 200;
    private static final int INDEX_REFRESH_TICKS = 10;
    /**
     * Slots 0 to 35 of the vanilla player inventory are the hotbar and main grid. Armor and
     * offhand slots are never read from or filled.
     */
    private static final int PLAYER_STORAGE_SLOT_COUNT = 36;
    private static final String ENERGY_KEY = "energy";
    private static final String NETWORK_ID_KEY = "network_id";

    /**
     * Marking the entity changed on every energy change makes sure the new amount is written by
     * saveAdditional.
     */
    private final SimpleEnergyHandler energyStorage = new SimpleEnergyHandler(ENERGY_CAPACITY, MAX_ENERGY_INPUT, 0) {
        @Override
        protected void onEnergyChanged(int previousAmount) {
            StorageServerBlockEntity.this.setChanged();
        }
    };
    /**
     * Read-only view for the menu: status travels as its enum ordinal, and set ignores writes, so
     * the client cannot change server values.
     */
    private final ContainerData menuData = new ContainerData() {
        @Override
        public int get(int dataId) {
            return switch (dataId) {
                case 0 -> energyStorage.getAmountAsInt();
                case 1 -> ENERGY_CAPACITY;
                case 2 -> currentEnergyUse;
                case 3 -> status.ordinal();
                case 4 -> networkNodeCount;
                case 5 -> storageNodeCount;
                case 6 -> activeTransfers;
                default -> 0;
            };
        }

        @Override
        public void set(int dataId, int value) {
        }

        @Override
        public int getCount() {
            return DATA_COUNT;
        }
    };
    /**
     * Working state of the scan in progress. It is kept apart from the published sets below, so
     * readers never see a half-finished walk.
     */
    private final Queue<BlockPos> scanQueue = new ArrayDeque<>();
    private final Set<BlockPos> scanDiscovered = new HashSet<>();
    private final Set<BlockPos> scannedEndpointPositions = new HashSet<>();
    private final Set<CableEndpointRef> scannedCableEndpoints = new HashSet<>();
    private final Set<BlockPos> scannedInterfacePositions = new HashSet<>();

    /**
     * Published topology, replaced by immutable copies only when a scan finishes. Empty until the
     * first scan completes.
     */
    private Set<BlockPos> endpointPositions = Set.of();
    private Set<CableEndpointRef> cableEndpoints = Set.of();
    private Set<BlockPos> interfacePositions = Set.of();
    private StorageIndexSnapshot cachedStorageIndex = StorageIndexSnapshot.EMPTY;
    /**
     * Blank until the first tick, when ensureNetworkId fills it.
     */
    private String networkId = "";
    private StorageNetworkStatus status = StorageNetworkStatus.OFFLINE;
    private int currentEnergyUse;
    /**
     * Starts at 1, standing for the server alone, until a scan reports the real size.
     */
    private int networkNodeCount = 1;
    private int storageNodeCount;
    private int activeTransfers;
    private int scannedServerCount;
    private int scannedStorageCount;
    /**
     * Game-time deadlines. A value of 0 means the work is due at the next check.
     */
    private long nextTopologyScan;
    private long nextIndexRefresh;
    /**
     * Bumped only when a rebuilt index differs from the cached one, so a revision number always
     * names one snapshot content.
     */
    private int indexRevision;
    private boolean scanning;
    private boolean scanTooLarge;
    private boolean topologyReady;
    /**
     * Starts true so the very first tick begins a scan.
     */
    private boolean topologyDirty = true;
    private boolean networkConflict;
    private boolean networkTooLarge;

    public StorageServerBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.STORAGE_SERVER.get(), pos, state);
    }

    /**
     * The order matters: the id exists before anything else runs, and the topology is advanced
     * before status is chosen from it.
     */
    public void serverTick(ServerLevel level) {
        ensureNetworkId();
        updateTopology(level);

        // Per-tick counters reset here. consumeTransferEnergy then adds transfer costs and counts
        // on top until the next reset.
        currentEnergyUse = 0;
        activeTransfers = 0;
        StorageNetworkStatus nextStatus;
        // Priority is too large, then conflict, then offline, so a conflicting network with full
        // energy still reports CONFLICT. Upkeep is drawn only on the ONLINE branch. With 4 energy
        // stored the server goes offline and nothing is drained.
        if (networkTooLarge) {
            nextStatus = StorageNetworkStatus.TOO_LARGE;
        } else if (networkConflict) {
            nextStatus = StorageNetworkStatus.CONFLICT;
        } else if (!topologyReady || energyStorage.getAmountAsInt() < BASE_ENERGY_PER_TICK) {
            nextStatus = StorageNetworkStatus.OFFLINE;
        } else {
            energyStorage.set(energyStorage.getAmountAsInt() - BASE_ENERGY_PER_TICK);
            currentEnergyUse = BASE_ENERGY_PER_TICK;
            nextStatus = StorageNetworkStatus.ONLINE;
        }
        // Status is saved state only through setChanged, so this avoids marking the entity dirty
        // on every tick.
        if (nextStatus != status) {
            status = nextStatus;
            setChanged();
        }
        // Called every tick: the block is lit only when online, and the error flag covers both
        // conflict and too-large.
        StorageServerBlock.updateVisualState(level, worldPosition, status == StorageNetworkStatus.ONLINE,
                status == StorageNetworkStatus.CONFLICT || status == StorageNetworkStatus.TOO_LARGE);
    }

    /**
     * The side is ignored, so every face exposes the same buffer.
     */
    public EnergyHandler energyHandler(@Nullable Direction side) {
        return energyStorage;
    }

    public String networkId() {
        return networkId;
    }

    public StorageNetworkStatus status() {
        return status;
    }

    public ContainerData menuData() {
        return menuData;
    }

    /**
     * Drops any scan in progress. topologyReady false makes controlsInterface refuse requests and
     * the next tick report OFFLINE until a fresh scan finishes; the dirty flag and zero deadline
     * make that scan start next tick.
     */
    public void invalidateTopology() {
        scanQueue.clear();
        scanDiscovered.clear();
        scanning = false;
        topologyReady = false;
        topologyDirty = true;
        nextTopologyScan = 0L;
    }

    public Set<BlockPos> endpointPositions() {
        return endpointPositions;
    }

    /**
     * Does not check energy or status; canServeInterface adds the ONLINE requirement for
     * transfers.
     */
    public boolean controlsInterface(BlockPos interfacePos) {
        return topologyReady && !networkConflict && !networkTooLarge && interfacePositions.contains(interfacePos);
    }

    /**
     * The index is rebuilt lazily on request, at most once per INDEX_REFRESH_TICKS unless a
     * transfer or topology change reset the deadline.
     */
    public StorageIndexSnapshot storageIndex(ServerLevel level, BlockPos interfacePos) {
        if (status != StorageNetworkStatus.ONLINE || !controlsInterface(interfacePos)) {
            return StorageIndexSnapshot.EMPTY;
        }
        if (level.getGameTime() >= nextIndexRefresh) {
            rebuildStorageIndex(level);
        }
        return cachedStorageIndex;
    }

    /**
     * Moves the whole stack in one main-inventory slot into storage, all or nothing. If storage
     * accepts fewer items than were taken, the transaction closes uncommitted and both sides roll
     * back.
     */
    public boolean insertPlayerInventorySlot(ServerLevel level, BlockPos interfacePos, ServerPlayer player, int inventorySlot) {
        if (!canServeInterface(interfacePos)
                || inventorySlot < 0
                || inventorySlot >= PLAYER_STORAGE_SLOT_COUNT) {
            return false;
        }
        ResourceHandler<ItemResource> playerInventory = VanillaContainerWrapper.of(player.getInventory());
        ItemResource resource = playerInventory.getResource(inventorySlot);
        int amount = playerInventory.getAmountAsInt(inventorySlot);
        // Energy is checked before the transaction but only charged after commit. A 64-item stack
        // needs 4 energy available.
        if (resource.isEmpty() || amount <= 0 || !hasTransferEnergy(amount)) {
            return false;
        }

        // Try-with-resources closes the transaction, and returning before commit aborts every
        // change made inside it.
        try (Transaction transaction = Transaction.openRoot()) {
            int extracted = playerInventory.extract(inventorySlot, resource, amount, transaction);
            if (extracted != amount
                    || insertAcrossStorageEndpoints(level, resource, amount, transaction) != amount) {
                return false;
            }
            transaction.commit();
        }
        // Runs only after a successful commit, so failed attempts cost nothing and leave the index
        // deadline untouched.
        finishStorageTransfer(amount);
        StorageAdvancements.award(player, "storage_transaction");
        return true;
    }

    /**
     * Inserts the stack's item and count into storage all or nothing. This method only reads the
     * stack, and nothing here shrinks or replaces it.
     */
    public boolean insertCarriedStack(ServerLevel level, BlockPos interfacePos, ServerPlayer player, ItemStack stack) {
        if (!canServeInterface(interfacePos)
                || stack.isEmpty()
                || !hasTransferEnergy(stack.getCount())) {
            return false;
        }

        ItemResource resource = ItemResource.of(stack);
        int amount = stack.getCount();
        try (Transaction transaction = Transaction.openRoot()) {
            if (insertAcrossStorageEndpoints(level, resource, amount, transaction) != amount) {
                return false;
            }
            transaction.commit();
        }
        finishStorageTransfer(amount);
        StorageAdvancements.award(player, "storage_transaction");
        return true;
    }

    public boolean extractToPlayer(
            ServerLevel level,
            BlockPos interfacePos,
            ServerPlayer player,
            ItemResource resource,
            boolean fullStack
    ) {
        if (!canServeInterface(interfacePos) || resource.isEmpty()) {
            return false;
        }
        // The lookup goes through the index, so a resource left out of a truncated index cannot be
        // extracted from here even if storage holds it.
        StorageIndexEntry indexed = storageIndex(level, interfacePos).entries().stream()
                .filter(entry -> entry.resource().equals(resource))
                .findFirst()
                .orElse(null);
        if (indexed == null) {
            return false;
        }

        // Full-stack requests are capped by both the indexed count and the item's stack size. With
        // 100 indexed items of a 64-stack item, 64 are requested; with 10 indexed, 10. Otherwise a
        // single item is requested.
        int requested = fullStack ? Math.min(indexed.count(), resource.toStack().getMaxStackSize()) : 1;
        if (requested <= 0 || !hasTransferEnergy(requested)) {
            return false;
        }

        ResourceHandler<ItemResource> playerInventory = VanillaContainerWrapper.of(player.getInventory());
        try (Transaction transaction = Transaction.openRoot()) {
            int extracted = extractAcrossStorageEndpoints(level, resource, requested, transaction);
            // The index can be up to ten ticks old. Requiring exact amounts on both sides means a
            // stale count or a full player inventory simply rolls back.
            if (extracted != requested
                    || insertAcrossPlayerInventory(playerInventory, resource, requested, transaction) != requested) {
                return false;
            }
            transaction.commit();
        }
        finishStorageTransfer(requested);
        StorageAdvancements.award(player, "storage_transaction");
        return true;
    }

    /**
     * Direct single-endpoint insert without a transaction: it simulates, checks the energy for the
     * simulated amount, commits, then charges for what was actually inserted. Unlike the interface
     * paths it leaves the index deadline alone, so the index catches up at its next scheduled
     * refresh.
     */
    public int insertIntoEndpoint(ServerLevel level, BlockPos endpointPos, ItemResource resource, int amount) {
        StorageEndpointBlockEntity endpoint = connectedEndpoint(level, endpointPos);
        // EXPORT endpoints refuse inserts here; extractFromEndpoint mirrors this by refusing
        // IMPORT endpoints.
        if (endpoint == null || endpoint.mode() == StorageEndpointMode.EXPORT) {
            return 0;
        }
        int simulated = endpoint.simulateInsert(level, resource, amount);
        int energyCost = transferEnergyCost(simulated);
        if (simulated <= 0 || energyStorage.getAmountAsInt() < energyCost) {
            return 0;
        }
        int inserted = endpoint.commitInsert(level, resource, simulated);
        consumeTransferEnergy(inserted);
        return inserted;
    }

    /**
     * Same simulate, check, commit and charge sequence as insertIntoEndpoint, in the extract
     * direction.
     */
    public int extractFromEndpoint(ServerLevel level, BlockPos endpointPos, ItemResource resource, int amount) {
        StorageEndpointBlockEntity endpoint = connectedEndpoint(level, endpointPos);
        if (endpoint == null || endpoint.mode() == StorageEndpointMode.IMPORT) {
            return 0;
        }
        int simulated = endpoint.simulateExtract(level, resource, amount);
        int energyCost = transferEnergyCost(simulated);
        if (simulated <= 0 || energyStorage.getAmountAsInt() < energyCost) {
            return 0;
        }
        int extracted = endpoint.commitExtract(level, resource, simulated);
        consumeTransferEnergy(extracted);
        return extracted;
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("block.kelimchemistry.storage_server");
    }

    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
        return new StorageServerMenu(containerId, playerInventory, this);
    }

    /**
     * The id is generated once and saved by saveAdditional; it is read back on load, so it stays
     * stable across reloads.
     */
    private void ensureNetworkId() {
        if (!networkId.isBlank()) {
            return;
        }
        networkId = UUID.randomUUID().toString();
        setChanged();
    }

    private void updateTopology(ServerLevel level) {
        long gameTime = level.getGameTime();
        // A new scan starts only when none is running, so invalidation or the fallback deadline
        // never interrupts a walk halfway.
        if (!scanning && (topologyDirty || gameTime >= nextTopologyScan)) {
            beginTopologyScan();
        }
        if (!scanning) {
            return;
        }

        // Breadth-first scan spread over several ticks, a fixed number of nodes per tick
        int nodes = SCAN_NODES_PER_TICK;
        // The budget is spent before the checks below, so unloaded or non-network positions use up
        // the per-tick allowance too.
        while (nodes-- > 0 && !scanQueue.isEmpty()) {
            BlockPos current = scanQueue.remove();
            // Positions in unloaded chunks are dropped. They stay in scanDiscovered, so the same
            // scan does not queue them again.
            if (!level.hasChunkAt(current)) {
                continue;
            }
            BlockState currentState = level.getBlockState(current);
            // Re-checked because the block may have changed since it was discovered, possibly in
            // an earlier tick.
            if (!ServerCableBlock.isNetworkBlock(currentState)) {
                continue;
            }
            // The scan starts at this server, which is counted here too, so a conflict means more
            // than one server.
            if (currentState.getBlock() instanceof StorageServerBlock) {
                scannedServerCount++;
            }
            // The branches are exclusive, so one block is recorded as at most one kind of node.
            if (level.getBlockEntity(current) instanceof StorageEndpointBlockEntity endpoint) {
                scannedEndpointPositions.add(current.immutable());
                // Only endpoints in an indexed mode with an inventory attached count toward the
                // storage total.
                if (endpoint.mode().indexed() && endpoint.hasAttachedInventory(level)) {
                    scannedStorageCount++;
                }
            } else if (level.getBlockEntity(current) instanceof ServerCableBlockEntity cable) {
                // Each endpoint face of a cable is recorded separately as a position and direction
                // pair.
                for (Direction direction : cable.endpointDirections()) {
                    CableEndpointRef cableRef = new CableEndpointRef(current.immutable(), direction);
                    scannedCableEndpoints.add(cableRef);
                    StorageEndpointMode mode = cable.endpointMode(direction);
                    if (mode != null && mode.indexed() && cable.hasAttachedInventory(level, direction)) {
                        scannedStorageCount++;
                    }
                }
            } else if (level.getBlockEntity(current) instanceof StorageInterfaceBlockEntity) {
                scannedInterfacePositions.add(current.immutable());
            } else if (currentState.getBlock() instanceof StorageNetworkConnectable connectable
                    && connectable.exposesStorageInventory()) {
                scannedStorageCount++;
            }

            // A neighbour is followed only if it is a network block and connectsNetwork accepts
            // the link from this side.
            for (Direction direction : Direction.values()) {
                BlockPos neighbor = current.relative(direction);
                if (!level.hasChunkAt(neighbor) || scanDiscovered.contains(neighbor)) {
                    continue;
                }
                BlockState neighborState = level.getBlockState(neighbor);
                if (!ServerCableBlock.isNetworkBlock(neighborState)
                        || !ServerCableBlock.connectsNetwork(currentState, direction, neighborState)) {
                    continue;
                }
                // A position is added to discovered before it is queued, so each position is
                // queued at most once per scan.
                scanDiscovered.add(neighbor.immutable());
                // Clearing the queue ends the outer loop as well, and the scan completes this tick
                // with the too-large flag set.
                if (scanDiscovered.size() > MAX_NETWORK_NODES) {
                    scanTooLarge = true;
                    scanQueue.clear();
                    break;
                }
                scanQueue.add(neighbor.immutable());
            }
        }

        // Leftover work waits for the next tick, and the published topology stays unchanged until
        // then.
        if (!scanQueue.isEmpty()) {
            return;
        }

        scanning = false;
        // After the limit trips, discovered holds at most 129 entries, and this cap keeps the
        // reported count there.
        int nextNodeCount = Math.min(scanDiscovered.size(), MAX_NETWORK_NODES + 1);
        boolean nextConflict = scannedServerCount > 1;
        boolean nextTooLarge = scanTooLarge;
        // The comparison uses the old published values before they are overwritten, so the index
        // is invalidated and the entity marked changed only on a real change.
        boolean topologyChanged = networkNodeCount != nextNodeCount
                || storageNodeCount != scannedStorageCount
                || !endpointPositions.equals(scannedEndpointPositions)
                || !cableEndpoints.equals(scannedCableEndpoints)
                || !interfacePositions.equals(scannedInterfacePositions)
                || networkConflict != nextConflict
                || networkTooLarge != nextTooLarge;
        networkNodeCount = nextNodeCount;
        storageNodeCount = scannedStorageCount;
        // Set.copyOf takes snapshots, so clearing the scan sets at the next beginTopologyScan
        // leaves the published sets intact.
        endpointPositions = Set.copyOf(scannedEndpointPositions);
        cableEndpoints = Set.copyOf(scannedCableEndpoints);
        interfacePositions = Set.copyOf(scannedInterfacePositions);
        networkConflict = nextConflict;
        networkTooLarge = nextTooLarge;
        topologyReady = true;
        topologyDirty = false;
        nextTopologyScan = gameTime + TOPOLOGY_FALLBACK_REFRESH_TICKS;
        if (topologyChanged) {
            invalidateStorageIndex();
            setChanged();
        }
    }

    /**
     * Seeds the walk with the server's own position and resets every scan counter and set, so
     * results from earlier scans never leak in.
     */
    private void beginTopologyScan() {
        scanQueue.clear();
        scanDiscovered.clear();
        scanQueue.add(worldPosition.immutable());
        scanDiscovered.add(worldPosition.immutable());
        scannedServerCount = 0;
        scannedStorageCount = 0;
        scannedEndpointPositions.clear();
        scannedCableEndpoints.clear();
        scannedInterfacePositions.clear();
        scanTooLarge = false;
        scanning = true;
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // Stored energy is clamped to 0 through the capacity before use, so an out-of-range saved
        // value cannot overfill the buffer.
        energyStorage.set(Math.max(0, Math.min(ENERGY_CAPACITY, input.getIntOr(ENERGY_KEY, 0))));
        networkId = input.getStringOr(NETWORK_ID_KEY, "");
        // Derived state is not saved. Resetting it here keeps the server offline with empty
        // topology and index until the first scan after load finishes.
        status = StorageNetworkStatus.OFFLINE;
        scanning = false;
        topologyReady = false;
        topologyDirty = true;
        networkConflict = false;
        networkTooLarge = false;
        endpointPositions = Set.of();
        cableEndpoints = Set.of();
        interfacePositions = Set.of();
        cachedStorageIndex = StorageIndexSnapshot.EMPTY;
        nextIndexRefresh = 0L;
        nextTopologyScan = 0L;
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        output.putInt(ENERGY_KEY, energyStorage.getAmountAsInt());
        if (!networkId.isBlank()) {
            output.putString(NETWORK_ID_KEY, networkId);
        }
    }

    /**
     * Only standalone endpoint blocks listed in the published set qualify; cable endpoint faces
     * cannot be reached through this lookup.
     */
    private @Nullable StorageEndpointBlockEntity connectedEndpoint(ServerLevel level, BlockPos endpointPos) {
        if (status != StorageNetworkStatus.ONLINE
                || !endpointPositions.contains(endpointPos)
                || !level.hasChunkAt(endpointPos)) {
            return null;
        }
        return level.getBlockEntity(endpointPos) instanceof StorageEndpointBlockEntity endpoint ? endpoint : null;
    }

    private boolean canServeInterface(BlockPos interfacePos) {
        return status == StorageNetworkStatus.ONLINE && controlsInterface(interfacePos);
    }

    /**
     * Sums item counts across storage endpoints in fill order, under a shared budget of 16384
     * slots. If an endpoint cannot be scanned fully, the rest are skipped and the snapshot is
     * marked truncated.
     */
    private void rebuildStorageIndex(ServerLevel level) {
        Map<ItemResource, Integer> totals = new HashMap<>();
        int indexedSlots = 0;
        boolean slotLimitReached = false;
        for (EndpointHandle endpoint : storageEndpoints(level)) {
            int remainingSlots = MAX_INDEXED_SLOTS - indexedSlots;
            // Hit when earlier endpoints used the budget exactly and another endpoint remains.
            if (remainingSlots <= 0) {
                slotLimitReached = true;
                break;
            }
            int scannedSlots = endpoint.collectIndexedItems(totals, remainingSlots);
            indexedSlots += scannedSlots;
            // Example: after 10000 slots, an endpoint with 8000 slots is scanned only up to 6384
            // of them, which is fewer than 8000, so the index is marked truncated.
            if (scannedSlots < endpoint.indexableSlotCount()) {
                slotLimitReached = true;
                break;
            }
        }

        // Sorted by item registry id, then by the resource's string form, so the order does not
        // depend on HashMap iteration.
        List<StorageIndexEntry> allEntries = totals.entrySet().stream()
                .map(entry -> new StorageIndexEntry(entry.getKey(), entry.getValue()))
                .sorted(Comparator.comparing((StorageIndexEntry entry) -> BuiltInRegistries.ITEM
                        .getKey(entry.resource().toStack().getItem()).toString())
                        .thenComparing(entry -> entry.resource().toString()))
                .toList();
        // totalTypes keeps the full count of item types even when only the first 4096 entries are
        // kept.
        boolean truncated = slotLimitReached || allEntries.size() > MAX_INDEX_ENTRIES;
        List<StorageIndexEntry> entries = truncated
                ? List.copyOf(allEntries.subList(0, Math.min(allEntries.size(), MAX_INDEX_ENTRIES)))
                : allEntries;
        // A new snapshot and revision are made only when the entries, the type count or the
        // truncation flag differ.
        if (!entries.equals(cachedStorageIndex.entries())
                || allEntries.size() != cachedStorageIndex.totalTypes()
                || truncated != cachedStorageIndex.truncated()) {
            indexRevision++;
            cachedStorageIndex = new StorageIndexSnapshot(indexRevision, entries, allEntries.size(), truncated);
        }
        // The next refresh is scheduled even when nothing changed, which limits rebuilds to one
        // per ten ticks.
        nextIndexRefresh = level.getGameTime() + INDEX_REFRESH_TICKS;
    }

    /**
     * The list order here is the order in which inventories are filled and drained. Standalone
     * endpoints come first, sorted by packed position, followed by cable faces sorted by position
     * and then direction. Only STORAGE-mode endpoints are included.
     */
    private List<EndpointHandle> storageEndpoints(ServerLevel level) {
        List<EndpointHandle> endpoints = new ArrayList<>();
        Set<BlockPos> attachedInventories = new LinkedHashSet<>();
        // Identity set so the same handler reached through two endpoints is only counted once
        Set<ResourceHandler<ItemResource>> attachedHandlers = Collections.newSetFromMap(new IdentityHashMap<>());
        List<BlockPos> legacyPositions = endpointPositions.stream()
                .sorted(Comparator.comparingLong(BlockPos::asLong))
                .toList();
        for (BlockPos pos : legacyPositions) {
            if (!level.hasChunkAt(pos) || !(level.getBlockEntity(pos) instanceof StorageEndpointBlockEntity endpoint)) {
                continue;
            }
            // Endpoints in any mode other than STORAGE are skipped, even though the topology scan
            // recorded them.
            if (endpoint.mode() == StorageEndpointMode.STORAGE) {
                addEndpoint(
                        endpoints,
                        attachedInventories,
                        attachedHandlers,
                        endpoint.inventoryPos().immutable(),
                        endpoint.attachedInventory(level),
                        endpoint.mode(),
                        endpoint::allows
                );
            }
        }
        List<CableEndpointRef> cableRefs = cableEndpoints.stream()
                .sorted(Comparator.comparingLong((CableEndpointRef cableRef) -> cableRef.cablePos().asLong())
                        .thenComparingInt(cableRef -> cableRef.direction().ordinal()))
                .toList();
        for (CableEndpointRef ref : cableRefs) {
            if (!level.hasChunkAt(ref.cablePos())
                    || !(level.getBlockEntity(ref.cablePos()) instanceof ServerCableBlockEntity cable)) {
                continue;
            }
            StorageEndpointMode mode = cable.endpointMode(ref.direction());
            if (mode != StorageEndpointMode.STORAGE) {
                continue;
            }
            addEndpoint(
                    endpoints,
                    attachedInventories,
                    attachedHandlers,
                    cable.inventoryPos(ref.direction()).immutable(),
                    cable.attachedInventory(level, ref.direction()),
                    mode,
                    resource -> cable.allows(ref.direction(), resource)
            );
        }
        return endpoints;
    }

    /**
     * Skips endpoints with no handler, and any inventory already reached by position or by the
     * same handler object. The first endpoint in order wins.
     */
    private static void addEndpoint(
            List<EndpointHandle> endpoints,
            Set<BlockPos> attachedInventories,
            Set<ResourceHandler<ItemResource>> attachedHandlers,
            BlockPos inventoryPos,
            @Nullable ResourceHandler<ItemResource> handler,
            StorageEndpointMode mode,
            Predicate<ItemResource> filter
    ) {
        if (handler == null || attachedInventories.contains(inventoryPos) || attachedHandlers.contains(handler)) {
            return;
        }
        attachedInventories.add(inventoryPos);
        attachedHandlers.add(handler);
        endpoints.add(new EndpointHandle(mode, handler, filter));
    }

    /**
     * Each endpoint is offered the amount still left to place. A partial result is returned as is,
     * and the caller decides whether to roll the transaction back.
     */
    private int insertAcrossStorageEndpoints(
            ServerLevel level,
            ItemResource resource,
            int amount,
            TransactionContext transaction
    ) {
        int inserted = 0;
        for (EndpointHandle endpoint : storageEndpoints(level)) {
            inserted += endpoint.insert(resource, amount - inserted, transaction);
            if (inserted >= amount) {
                break;
            }
        }
        return inserted;
    }

    /**
     * Drains endpoints in the same order insertion fills them, stopping once the requested amount
     * is met.
     */
    private int extractAcrossStorageEndpoints(
            ServerLevel level,
            ItemResource resource,
            int amount,
            TransactionContext transaction
    ) {
        int extracted = 0;
        for (EndpointHandle endpoint : storageEndpoints(level)) {
            extracted += endpoint.extract(resource, amount - extracted, transaction);
            if (extracted >= amount) {
                break;
            }
        }
        return extracted;
    }

    /**
     * Fills slots in index order, so in the vanilla layout the hotbar is used before the main
     * grid.
     */
    private static int insertAcrossPlayerInventory(
            ResourceHandler<ItemResource> playerInventory,
            ItemResource resource,
            int amount,
            TransactionContext transaction
    ) {
        int inserted = 0;
        int slots = Math.min(PLAYER_STORAGE_SLOT_COUNT, playerInventory.size());
        for (int slot = 0; slot < slots && inserted < amount; slot++) {
            inserted += playerInventory.insert(slot, resource, amount - inserted, transaction);
        }
        return inserted;
    }

    /**
     * Zero or negative moves are refused outright rather than treated as free.
     */
    private boolean hasTransferEnergy(int movedItems) {
        return movedItems > 0 && energyStorage.getAmountAsInt() >= transferEnergyCost(movedItems);
    }

    private void finishStorageTransfer(int movedItems) {
        consumeTransferEnergy(movedItems);
        invalidateStorageIndex();
    }

    /**
     * A zero deadline makes the next storageIndex call rebuild, because game time is never below
     * 0.
     */
    private void invalidateStorageIndex() {
        nextIndexRefresh = 0L;
    }

    /**
     * activeTransfers counts transfer operations, not items. Energy is floored at 0 in case the
     * buffer dropped after the earlier check.
     */
    private void consumeTransferEnergy(int movedItems) {
        if (movedItems <= 0) {
            return;
        }
        int cost = transferEnergyCost(movedItems);
        energyStorage.set(Math.max(0, energyStorage.getAmountAsInt() - cost));
        currentEnergyUse += cost;
        activeTransfers++;
        setChanged();
    }

    // Cost per started batch of 16 items
    private static int transferEnergyCost(int movedItems) {
        // Examples: 1 item or 16 items cost 1 energy, 17 items cost 2, and 64 items cost 4.
        return movedItems <= 0 ? 0 : Math.max(1, (movedItems + 15) / 16)
                * TRANSFER_ENERGY_PER_16_ITEMS;
    }

    /**
     * Caps the sum at Integer.MAX_VALUE, so huge per-item totals in the index do not wrap to
     * negative numbers.
     */
    private static int saturatingAdd(int left, int right) {
        long total = (long) left + right;
        return total >= Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) total;
    }

    /**
     * Names one endpoint face of a cable. Record equality lets scan results be compared and
     * deduplicated by value.
     */
    private record CableEndpointRef(BlockPos cablePos, Direction direction) {
    }

    /**
     * Pairs an inventory handler with its endpoint mode and filter. Every operation below goes
     * through the mode checks and the filter first.
     */
    private record EndpointHandle(
            StorageEndpointMode mode,
            ResourceHandler<ItemResource> handler,
            Predicate<ItemResource> filter
    ) {
        private int indexableSlotCount() {
            return mode.indexed() ? handler.size() : 0;
        }

        /**
         * Returns the number of slots it examined, not items, so rebuildStorageIndex can tell when
         * an endpoint was only partly scanned. Items rejected by the filter are left out of the
         * totals.
         */
        private int collectIndexedItems(Map<ItemResource, Integer> totals, int maxSlots) {
            if (!mode.indexed()) {
                return 0;
            }
            int scannedSlots = Math.min(handler.size(), Math.max(0, maxSlots));
            for (int slot = 0; slot < scannedSlots; slot++) {
                ItemResource resource = handler.getResource(slot);
                int amount = handler.getAmountAsInt(slot);
                if (!resource.isEmpty() && amount > 0 && filter.test(resource)) {
                    totals.merge(resource, amount, StorageServerBlockEntity::saturatingAdd);
                }
            }
            return scannedSlots;
        }

        /**
         * Offers the remainder to each slot in turn, all inside the caller's transaction, so an
         * abort undoes every slot.
         */
        private int insert(ItemResource resource, int amount, TransactionContext transaction) {
            if (!mode.insertionAllowed() || amount <= 0 || !filter.test(resource)) {
                return 0;
            }
            int inserted = 0;
            for (int slot = 0; slot < handler.size() && inserted < amount; slot++) {
                inserted += handler.insert(slot, resource, amount - inserted, transaction);
            }
            return inserted;
        }

        private int extract(ItemResource resource, int amount, TransactionContext transaction) {
            if (!mode.extractionAllowed() || amount <= 0 || !filter.test(resource)) {
                return 0;
            }
            int extracted = 0;
            for (int slot = 0; slot < handler.size() && extracted < amount; slot++) {
                // Only slots already holding exactly this resource are asked to give items up.
                if (handler.getResource(slot).equals(resource)) {
                    extracted += handler.extract(slot, resource, amount - extracted, transaction);
                }
            }
            return extracted;
        }
    }
}
