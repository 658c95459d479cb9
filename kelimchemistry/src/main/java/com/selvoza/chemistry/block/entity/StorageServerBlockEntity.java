/*
 * Runs the controller of a block-based item storage network. Each server tick it advances a
 * breadth-first scan of connected network blocks in bounded slices, records endpoint blocks,
 * cable-side endpoints and interface blocks, charges a maintenance energy cost and, while online,
 * runs import/export automation. Interfaces call in to insert into and extract from the network's
 * storage inventories; each such move runs in a root transaction that commits only when the whole
 * amount moves, then draws transfer energy and schedules an index rebuild. The item index is a
 * sorted, capped snapshot of totals, rebuilt lazily when its refresh time has passed. Topology is
 * transient: loading clears it and forces a fresh scan, while energy, network id and distribution
 * mode are saved.
 */
package com.selvoza.chemistry.block.entity;

import com.selvoza.chemistry.block.ServerCableBlock;
import com.selvoza.chemistry.block.StorageServerBlock;
import com.selvoza.chemistry.menu.StorageServerMenu;
import com.selvoza.chemistry.registry.ModBlockEntities;
import com.selvoza.chemistry.storage.StorageAdvancements;
import com.selvoza.chemistry.storage.StorageDistributionMode;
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
 * createMenu hands this instance to StorageServerMenu. The DATA_COUNT values in menuData flow one
 * way only, because its set method ignores writes.
 */
public final class StorageServerBlockEntity extends BlockEntity implements MenuProvider {
    public static final int ENERGY_CAPACITY = 250_000;
    /**
     * Passed to the energy handler as its insert limit, with an extract limit of 0. Energy
     * therefore leaves only through the set calls in this class.
     */
    public static final int MAX_ENERGY_INPUT = 160;
    public static final int BASE_ENERGY_PER_TICK = 5;
    /**
     * Maintenance charge per started group of 16 network nodes beyond the server itself; see
     * maintenanceEnergyCost for the rounding.
     */
    public static final int NODE_ENERGY_PER_16 = 1;
    public static final int INTERFACE_ENERGY_PER_TICK = 1;
    /**
     * Maintenance charge per started group of 4 active storage nodes.
     */
    public static final int STORAGE_ENERGY_PER_4 = 1;
    /**
     * Once the discovered set grows past this many positions, the server's own position included,
     * the scan stops and the network is marked TOO_LARGE.
     */
    public static final int MAX_NETWORK_NODES = 128;
    /**
     * Queue entries processed per tick, including skipped ones. Scanning a network of the maximum
     * size therefore takes at least four ticks.
     */
    public static final int SCAN_NODES_PER_TICK = 32;
    /**
     * Transfer energy per started group of 16 moved items: 1 item costs 1, 17 items cost 2.
     */
    public static final int TRANSFER_ENERGY_PER_16_ITEMS = 1;
    /**
     * Upper bound on the items moved in one automation operation; smaller batches are tried when
     * either side accepts less.
     */
    public static final int AUTOMATION_ITEMS_PER_OPERATION = 16;
    /**
     * Counts only successful moves. An endpoint that moves nothing does not use up one of these
     * operations.
     */
    public static final int MAX_AUTOMATION_OPERATIONS_PER_TICK = 4;
    /**
     * Caps the entries kept in a snapshot. totalTypes still reports the full count of distinct
     * resources.
     */
    public static final int MAX_INDEX_ENTRIES = 4096;
    /**
     * Caps the inventory slots read per index rebuild, summed over all storage endpoints.
     */
    public static final int MAX_INDEXED_SLOTS = 16_384;
    /**
     * Must equal the number of cases 0 to 11 answered by menuData.get.
     */
    public static final int DATA_COUNT = 12;

    /**
     * Rescan interval used even when nothing calls invalidateTopology, so topology changes are
     * still picked up eventually.
     */
    private static final int TOPOLOGY_FALLBACK_REFRESH_TICKS = 200;
    /**
     * The minimum age of the index before a query rebuilds it, unless invalidateStorageIndex
     * forces an earlier rebuild.
     */
    private static final int INDEX_REFRESH_TICKS = 10;
    /**
     * In the vanilla player inventory, slots 0 to 35 are the hotbar and main grid. Limiting player
     * transfers to these slots keeps armor and offhand slots out of them.
     */
    private static final int PLAYER_STORAGE_SLOT_COUNT = 36;
    private static final String ENERGY_KEY = "energy";
    private static final String NETWORK_ID_KEY = "network_id";
    private static final String DISTRIBUTION_MODE_KEY = "distribution_mode";

    /**
     * setChanged on every energy change makes sure the stored amount is written by saveAdditional.
     */
    private final SimpleEnergyHandler energyStorage = new SimpleEnergyHandler(ENERGY_CAPACITY, MAX_ENERGY_INPUT, 0) {
        @Override
        protected void onEnergyChanged(int previousAmount) {
            setChanged();
        }
    };
    /**
     * Read-only view of server state for the menu. Each index maps to one value, and unknown
     * indices read as 0.
     */
    private final ContainerData menuData = new ContainerData() {
        @Override
        public int get(int dataId) {
            // Indices 3 and 11 send enum ordinals, so reordering the StorageNetworkStatus or
            // StorageDistributionMode constants changes what the menu receives.
            return switch (dataId) {
                case 0 -> energyStorage.getAmountAsInt();
                case 1 -> ENERGY_CAPACITY;
                case 2 -> currentEnergyUse;
                case 3 -> status.ordinal();
                case 4 -> networkNodeCount;
                case 5 -> storageNodeCount;
                case 6 -> activeTransfers;
                case 7 -> maintenanceEnergyUse;
                case 8 -> activeStorageNodeCount;
                case 9 -> indexedItemCount;
                case 10 -> cachedStorageIndex.totalTypes();
                case 11 -> distributionMode.ordinal();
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
     * Working state of the breadth-first scan. It carries over between ticks while scanning is
     * true, and is copied into the published sets below only when the queue drains.
     */
    private final Queue<BlockPos> scanQueue = new ArrayDeque<>();
    /**
     * Holds every position ever queued, the server's own included. It blocks re-queuing, and its
     * size is the node count.
     */
    private final Set<BlockPos> scanDiscovered = new HashSet<>();
    private final Set<BlockPos> scannedEndpointPositions = new HashSet<>();
    private final Set<CableEndpointRef> scannedCableEndpoints = new HashSet<>();
    private final Set<BlockPos> scannedInterfacePositions = new HashSet<>();

    /**
     * Published results of the last completed scan. They are immutable and are replaced as a
     * whole, never changed in place.
     */
    private Set<BlockPos> endpointPositions = Set.of();
    private Set<CableEndpointRef> cableEndpoints = Set.of();
    private Set<BlockPos> interfacePositions = Set.of();
    private StorageIndexSnapshot cachedStorageIndex = StorageIndexSnapshot.EMPTY;
    /**
     * Stays blank until the first tick, when ensureNetworkId assigns a random UUID.
     */
    private String networkId = "";
    private StorageNetworkStatus status = StorageNetworkStatus.OFFLINE;
    private int currentEnergyUse;
    /**
     * Starts at 1 for the server alone. That gives a node cost of 0, so before the first scan the
     * maintenance cost is just BASE_ENERGY_PER_TICK.
     */
    private int networkNodeCount = 1;
    private int storageNodeCount;
    private int activeTransfers;
    private int maintenanceEnergyUse = BASE_ENERGY_PER_TICK;
    private int activeStorageNodeCount;
    private int indexedItemCount;
    /**
     * Rotation offset for ROUND_ROBIN ordering. consumeTransferEnergy advances it once per
     * transfer, modulo the active storage count.
     */
    private int roundRobinCursor;
    private int scannedServerCount;
    private int scannedStorageCount;
    private int scannedActiveStorageCount;
    private long nextTopologyScan;
    private long nextIndexRefresh;
    /**
     * Increases only when rebuildStorageIndex produces different content. Unchanged rebuilds keep
     * the same snapshot and revision.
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
    private StorageDistributionMode distributionMode = StorageDistributionMode.FILL_FIRST;

    public StorageServerBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.STORAGE_SERVER.get(), pos, state);
    }

    /**
     * Order matters: the scan advances and the active count is refreshed before status is decided.
     * The per-tick counters are reset before automation adds this tick's transfers to them.
     */
    public void serverTick(ServerLevel level) {
        ensureNetworkId();
        updateTopology(level);
        refreshActiveStorageCount(level);
        // Interface calls made between ticks also add to these counters. They show the transfers
        // since the last reset, not strictly one tick.
        currentEnergyUse = 0;
        activeTransfers = 0;

        // TOO_LARGE outranks CONFLICT, which outranks OFFLINE. Both flags come from the last
        // completed scan, so they persist while a rescan is running.
        StorageNetworkStatus nextStatus;
        if (networkTooLarge) {
            nextStatus = StorageNetworkStatus.TOO_LARGE;
        } else if (networkConflict) {
            nextStatus = StorageNetworkStatus.CONFLICT;
        } else if (!topologyReady || energyStorage.getAmountAsInt() < maintenanceEnergyCost()) {
            nextStatus = StorageNetworkStatus.OFFLINE;
        } else {
            // maintenanceEnergyUse is refreshed only while online. When offline, the menu keeps
            // showing the last charged value.
            maintenanceEnergyUse = maintenanceEnergyCost();
            energyStorage.set(energyStorage.getAmountAsInt() - maintenanceEnergyUse);
            currentEnergyUse = maintenanceEnergyUse;
            nextStatus = StorageNetworkStatus.ONLINE;
        }

        // Marks the entity dirty only when the status actually changes.
        if (nextStatus != status) {
            status = nextStatus;
            setChanged();
        }

        // Automation runs only after this tick's maintenance has been paid.
        if (status == StorageNetworkStatus.ONLINE) {
            automateEndpoints(level);
        }

        // Updates the block's look every tick: one flag for online, one for conflict or oversize.
        StorageServerBlock.updateVisualState(level, worldPosition, status == StorageNetworkStatus.ONLINE,
                status == StorageNetworkStatus.CONFLICT || status == StorageNetworkStatus.TOO_LARGE);
    }

    /**
     * Ignores side and returns the same handler for every face.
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

    public StorageDistributionMode distributionMode() {
        return distributionMode;
    }

    /**
     * Resetting the cursor makes ROUND_ROBIN start again from the first endpoint in stable order.
     * The index is also scheduled for rebuild on the next query.
     */
    public void cycleDistributionMode() {
        distributionMode = distributionMode.next();
        roundRobinCursor = 0;
        invalidateStorageIndex();
        setChanged();
    }

    public int maintenanceEnergyUse() {
        return maintenanceEnergyUse;
    }

    public int activeStorageNodeCount() {
        return activeStorageNodeCount;
    }

    public int indexedItemCount() {
        return indexedItemCount;
    }

    /**
     * Abandons any scan in progress but keeps the published sets. With topologyReady false,
     * controlsInterface returns false, and the status drops to OFFLINE (unless the conflict or
     * oversize flags are set) until the next tick's new scan completes.
     */
    public void invalidateTopology() {
        scanQueue.clear();
        scanDiscovered.clear();
        scanning = false;
        topologyReady = false;
        topologyDirty = true;
        nextTopologyScan = 0L;
    }

    /**
     * Returns the immutable set from the last completed scan.
     */
    public Set<BlockPos> endpointPositions() {
        return endpointPositions;
    }

    /**
     * True only after a completed scan with no conflict and no oversize that found this position
     * as an interface, crafting terminal or monitor.
     */
    public boolean controlsInterface(BlockPos interfacePos) {
        return topologyReady && !networkConflict && !networkTooLarge && interfacePositions.contains(interfacePos);
    }

    /**
     * Returns EMPTY when the network is offline or does not control the interface. Otherwise it
     * rebuilds only when the refresh time has passed, so the result can be up to
     * INDEX_REFRESH_TICKS old.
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
     * Moves the whole stack in one player slot into storage, or nothing. For example, 64 items
     * need 4 energy, which is checked before and charged after the transaction.
     */
    public boolean insertPlayerInventorySlot(ServerLevel level, BlockPos interfacePos, ServerPlayer player, int inventorySlot) {
        if (!canServeInterface(interfacePos) || inventorySlot < 0 || inventorySlot >= PLAYER_STORAGE_SLOT_COUNT) {
            return false;
        }

        ResourceHandler<ItemResource> playerInventory = VanillaContainerWrapper.of(player.getInventory());
        ItemResource resource = playerInventory.getResource(inventorySlot);
        int amount = playerInventory.getAmountAsInt(inventorySlot);
        if (resource.isEmpty() || amount <= 0 || !hasTransferEnergy(amount)) {
            return false;
        }

        // Returning inside the try closes the transaction without a commit. That rolls back the
        // player extraction and any partial inserts together.
        try (Transaction transaction = Transaction.openRoot()) {
            int extracted = playerInventory.extract(inventorySlot, resource, amount, transaction);
            if (extracted != amount) {
                return false;
            }
            int inserted = insertAcrossStorageEndpoints(level, resource, amount, transaction);
            if (inserted != amount) {
                return false;
            }
            transaction.commit();
        }
        // Energy is drawn after commit and outside the transaction, so it never has to be rolled
        // back.
        finishStorageTransfer(amount);
        StorageAdvancements.award(player, "storage_transaction");
        return true;
    }

    /**
     * Nothing here shrinks the stack. A true result only means its whole count went into storage.
     */
    public boolean insertCarriedStack(ServerLevel level, BlockPos interfacePos, ServerPlayer player, ItemStack stack) {
        return insertInterfaceStack(level, interfacePos, player, stack);
    }

    public boolean insertInterfaceStack(ServerLevel level, BlockPos interfacePos, @Nullable ServerPlayer player, ItemStack stack) {
        if (!canServeInterface(interfacePos) || stack.isEmpty() || !hasTransferEnergy(stack.getCount())) {
            return false;
        }

        ItemResource resource = ItemResource.of(stack);
        int amount = stack.getCount();
        try (Transaction transaction = Transaction.openRoot()) {
            int inserted = insertAcrossStorageEndpoints(level, resource, amount, transaction);
            if (inserted != amount) {
                return false;
            }
            transaction.commit();
        }
        finishStorageTransfer(amount);
        if (player != null) {
            StorageAdvancements.award(player, "storage_transaction");
        }
        return true;
    }

    /**
     * Returns the number of items removed from storage, and places them nowhere; the caller
     * delivers that count. The count is capped by the possibly stale index total, and returns 0 if
     * storage then yields less than that.
     */
    public int extractForInterface(
            ServerLevel level,
            BlockPos interfacePos,
            @Nullable ServerPlayer player,
            ItemResource resource,
            int requested
    ) {
        if (!canServeInterface(interfacePos) || resource.isEmpty() || requested <= 0) {
            return 0;
        }
        // Only indexed entries are found. If the snapshot was truncated and this resource fell
        // past MAX_INDEX_ENTRIES, available is 0 and nothing is extracted.
        int available = storageIndex(level, interfacePos).entries().stream()
                .filter(entry -> entry.resource().equals(resource))
                .mapToInt(StorageIndexEntry::count)
                .findFirst()
                .orElse(0);
        int amount = Math.min(available, requested);
        if (amount <= 0 || !hasTransferEnergy(amount)) {
            return 0;
        }

        try (Transaction transaction = Transaction.openRoot()) {
            int extracted = extractAcrossStorageEndpoints(level, resource, amount, transaction);
            if (extracted != amount) {
                return 0;
            }
            transaction.commit();
        }
        finishStorageTransfer(amount);
        if (player != null) {
            StorageAdvancements.award(player, "storage_transaction");
        }
        return amount;
    }

    public boolean extractToPlayer(ServerLevel level, BlockPos interfacePos, ServerPlayer player, ItemResource resource, boolean fullStack) {
        if (!canServeInterface(interfacePos) || resource.isEmpty()) {
            return false;
        }
        StorageIndexEntry indexed = storageIndex(level, interfacePos).entries().stream()
                .filter(entry -> entry.resource().equals(resource))
                .findFirst()
                .orElse(null);
        if (indexed == null) {
            return false;
        }

        // With fullStack, 100 indexed cobblestone and a max stack size of 64, this requests 64.
        // Without fullStack it always requests 1.
        int requested = fullStack ? Math.min(indexed.count(), resource.toStack().getMaxStackSize()) : 1;
        if (requested <= 0 || !hasTransferEnergy(requested)) {
            return false;
        }

        ResourceHandler<ItemResource> playerInventory = VanillaContainerWrapper.of(player.getInventory());
        try (Transaction transaction = Transaction.openRoot()) {
            int extracted = extractAcrossStorageEndpoints(level, resource, requested, transaction);
            if (extracted != requested) {
                return false;
            }
            // Extraction and player insertion share one transaction. If the player can fit only
            // part of the request, both sides roll back.
            int inserted = insertAcrossPlayerInventory(playerInventory, resource, requested, transaction);
            if (inserted != requested) {
                return false;
            }
            transaction.commit();
        }
        finishStorageTransfer(requested);
        StorageAdvancements.award(player, "storage_transaction");
        return true;
    }

    /**
     * Inserts through a single listed endpoint block using its own simulate and commit steps
     * rather than a transaction. Endpoints in EXPORT mode are refused.
     */
    public int insertIntoEndpoint(ServerLevel level, BlockPos endpointPos, ItemResource resource, int amount) {
        StorageEndpointBlockEntity endpoint = connectedEndpoint(level, endpointPos);
        if (endpoint == null || endpoint.mode() == StorageEndpointMode.EXPORT) {
            return 0;
        }

        int simulated = endpoint.simulateInsert(level, resource, amount);
        // The energy check uses the simulated count; the charge afterwards uses the committed
        // count.
        int energyCost = transferEnergyCost(simulated);
        if (simulated <= 0 || energyStorage.getAmountAsInt() < energyCost) {
            return 0;
        }

        int inserted = endpoint.commitInsert(level, resource, simulated);
        consumeTransferEnergy(inserted);
        return inserted;
    }

    /**
     * Mirror of insertIntoEndpoint for extraction. Endpoints in IMPORT mode are refused.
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
     * Also fills in a blank id read from a save, so after the next tick every server has a
     * non-blank id.
     */
    private void ensureNetworkId() {
        if (!networkId.isBlank()) {
            return;
        }
        networkId = UUID.randomUUID().toString();
        setChanged();
    }

    /**
     * Starts a scan when idle and either dirty or past the fallback time, then processes up to
     * SCAN_NODES_PER_TICK queued positions. Results are published only once the queue is empty.
     */
    private void updateTopology(ServerLevel level) {
        long gameTime = level.getGameTime();
        if (!scanning && (topologyDirty || gameTime >= nextTopologyScan)) {
            beginTopologyScan();
        }
        if (!scanning) {
            return;
        }

        int budget = SCAN_NODES_PER_TICK;
        // The post-decrement allows exactly 32 iterations. Skipped positions use budget too.
        while (budget-- > 0 && !scanQueue.isEmpty()) {
            BlockPos current = scanQueue.remove();
            // A chunk can unload between the tick that queued a position and the tick that
            // processes it.
            if (!level.hasChunkAt(current)) {
                continue;
            }

            BlockState currentState = level.getBlockState(current);
            if (!ServerCableBlock.isNetworkBlock(currentState)) {
                continue;
            }

            // The server's own block is counted too, so reaching any second server gives a count
            // of 2.
            if (currentState.getBlock() instanceof StorageServerBlock) {
                scannedServerCount++;
            }
            // This is an else-if chain over the block entity type. An endpoint counts as storage
            // only when its mode is indexed and it has an attached inventory.
            if (level.getBlockEntity(current) instanceof StorageEndpointBlockEntity endpoint) {
                scannedEndpointPositions.add(current.immutable());
                if (endpoint.mode().indexed() && endpoint.hasAttachedInventory(level)) {
                    scannedStorageCount++;
                    if (endpoint.isActive()) {
                        scannedActiveStorageCount++;
                    }
                }
            } else if (level.getBlockEntity(current) instanceof ServerCableBlockEntity cable) {
                // Every endpoint side of a cable is recorded. Only indexed sides with an inventory
                // add to the storage counts.
                for (Direction direction : cable.endpointDirections()) {
                    CableEndpointRef endpointRef = new CableEndpointRef(current.immutable(), direction);
                    scannedCableEndpoints.add(endpointRef);
                    StorageEndpointMode mode = cable.endpointMode(direction);
                    if (mode != null && mode.indexed() && cable.hasAttachedInventory(level, direction)) {
                        scannedStorageCount++;
                        if (cable.endpointActive(direction)) {
                            scannedActiveStorageCount++;
                        }
                    }
                }
            } else if (level.getBlockEntity(current) instanceof StorageInterfaceBlockEntity
                    || level.getBlockEntity(current) instanceof CraftingTerminalBlockEntity
                    || level.getBlockEntity(current) instanceof StorageNetworkMonitorBlockEntity) {
                scannedInterfacePositions.add(current.immutable());
            } else if (currentState.getBlock() instanceof StorageNetworkConnectable connectable
                    && connectable.exposesStorageInventory()) {
                scannedStorageCount++;
            }

            // A neighbour is queued only if its chunk is loaded, it is a network block, and the
            // current block connects to it on that side. Marking it discovered before queuing
            // stops duplicates.
            for (Direction direction : Direction.values()) {
                BlockPos neighbor = current.relative(direction);
                if (!level.hasChunkAt(neighbor) || scanDiscovered.contains(neighbor)) {
                    continue;
                }
                BlockState neighborState = level.getBlockState(neighbor);
                if (ServerCableBlock.isNetworkBlock(neighborState)
                        && ServerCableBlock.connectsNetwork(currentState, direction, neighborState)) {
                    scanDiscovered.add(neighbor.immutable());
                    // The first position past the limit clears the queue and breaks out of the
                    // direction loop. The while loop then ends, and publishing runs with
                    // scanTooLarge set.
                    if (scanDiscovered.size() > MAX_NETWORK_NODES) {
                        scanTooLarge = true;
                        scanQueue.clear();
                        break;
                    }
                    scanQueue.add(neighbor.immutable());
                }
            }
        }

        // The scan is still in progress. The previous published state stays in use until the next
        // tick continues.
        if (!scanQueue.isEmpty()) {
            return;
        }

        scanning = false;
        // The discovered set stops growing right after it passes the limit, so the published count
        // is at most MAX_NETWORK_NODES + 1.
        int nextNodeCount = Math.min(scanDiscovered.size(), MAX_NETWORK_NODES + 1);
        boolean nextConflict = scannedServerCount > 1;
        boolean nextTooLarge = scanTooLarge;
        // Compared before the fields are overwritten, so the index rebuild and the save below
        // happen only on a real change.
        boolean topologyChanged = networkNodeCount != nextNodeCount
                || storageNodeCount != scannedStorageCount
                || activeStorageNodeCount != scannedActiveStorageCount
                || !endpointPositions.equals(scannedEndpointPositions)
                || !cableEndpoints.equals(scannedCableEndpoints)
                || !interfacePositions.equals(scannedInterfacePositions)
                || networkConflict != nextConflict
                || networkTooLarge != nextTooLarge;
        networkNodeCount = nextNodeCount;
        storageNodeCount = scannedStorageCount;
        activeStorageNodeCount = scannedActiveStorageCount;
        // Copies let the working sets be cleared by the next beginTopologyScan without touching
        // published data.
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
     * Seeds the queue with the server's own position and marks it discovered, so node counts
     * include the server.
     */
    private void beginTopologyScan() {
        scanQueue.clear();
        scanDiscovered.clear();
        scanQueue.add(worldPosition.immutable());
        scanDiscovered.add(worldPosition.immutable());
        scannedServerCount = 0;
        scannedStorageCount = 0;
        scannedActiveStorageCount = 0;
        scannedEndpointPositions.clear();
        scannedCableEndpoints.clear();
        scannedInterfacePositions.clear();
        scanTooLarge = false;
        scanning = true;
    }

    /**
     * Recounts active storage every tick from the published sets without rescanning. A toggled
     * endpoint is noticed within a tick. Endpoint blocks count when their mode is indexed; cable
     * sides count only in STORAGE mode.
     */
    private void refreshActiveStorageCount(ServerLevel level) {
        if (!topologyReady) {
            return;
        }
        int active = 0;
        for (BlockPos pos : endpointPositions) {
            if (level.hasChunkAt(pos)
                    && level.getBlockEntity(pos) instanceof StorageEndpointBlockEntity endpoint
                    && endpoint.mode().indexed()
                    && endpoint.isActive()
                    && endpoint.hasAttachedInventory(level)) {
                active++;
            }
        }
        for (CableEndpointRef ref : cableEndpoints) {
            if (level.hasChunkAt(ref.cablePos())
                    && level.getBlockEntity(ref.cablePos()) instanceof ServerCableBlockEntity cable
                    && cable.endpointMode(ref.direction()) == StorageEndpointMode.STORAGE
                    && cable.endpointActive(ref.direction())
                    && cable.hasAttachedInventory(level, ref.direction())) {
                active++;
            }
        }
        // A change in the active count schedules an index rebuild and marks the entity dirty.
        if (active != activeStorageNodeCount) {
            activeStorageNodeCount = active;
            invalidateStorageIndex();
            setChanged();
        }
    }

    /**
     * Energy is clamped to the range 0 to ENERGY_CAPACITY: a saved 300000 loads as 250000, a
     * negative value as 0. A missing network id loads as blank and is regenerated next tick. All
     * topology state is reset, so the server stays OFFLINE until a fresh scan completes.
     */
    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        energyStorage.set(Math.max(0, Math.min(ENERGY_CAPACITY, input.getIntOr(ENERGY_KEY, 0))));
        networkId = input.getStringOr(NETWORK_ID_KEY, "");
        distributionMode = StorageDistributionMode.fromId(input.getIntOr(DISTRIBUTION_MODE_KEY, 0));
        roundRobinCursor = 0;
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

    /**
     * Only energy, the network id (when non-blank) and the distribution mode are persisted.
     */
    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        output.putInt(ENERGY_KEY, energyStorage.getAmountAsInt());
        if (!networkId.isBlank()) {
            output.putString(NETWORK_ID_KEY, networkId);
        }
        // Written as the ordinal and read back through StorageDistributionMode.fromId.
        output.putInt(DISTRIBUTION_MODE_KEY, distributionMode.ordinal());
    }

    /**
     * Returns null unless the server is online, the position is in the last published endpoint
     * set, its chunk is loaded and the block entity there is still an endpoint.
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
     * Sums slot amounts per resource across storage endpoints in priority order, until
     * MAX_INDEXED_SLOTS slots have been read. Two 10000-slot inventories read 10000 and then 6384
     * slots, and the shortfall marks the snapshot truncated.
     */
    private void rebuildStorageIndex(ServerLevel level) {
        Map<ItemResource, Integer> totals = new HashMap<>();
        int indexedSlots = 0;
        boolean slotLimitReached = false;
        for (EndpointHandle endpoint : storageEndpoints(level)) {
            int remainingSlots = MAX_INDEXED_SLOTS - indexedSlots;
            if (remainingSlots <= 0) {
                slotLimitReached = true;
                break;
            }
            // Passing the remaining budget lets the last endpoint be read partly; items in its
            // unread slots are left out of the totals.
            int scannedSlots = endpoint.collectIndexedItems(totals, remainingSlots);
            indexedSlots += scannedSlots;
            if (scannedSlots < endpoint.indexableSlotCount()) {
                slotLimitReached = true;
                break;
            }
        }
        // Sorting by item registry id and then by resource text gives the same order on every
        // rebuild. That lets the equals check below detect unchanged content.
        List<StorageIndexEntry> allEntries = totals.entrySet().stream()
                .map(entry -> new StorageIndexEntry(entry.getKey(), entry.getValue()))
                .sorted(Comparator.comparing((StorageIndexEntry entry) -> BuiltInRegistries.ITEM.getKey(entry.resource().toStack().getItem()).toString())
                        .thenComparing(entry -> entry.resource().toString()))
                .toList();
        // Truncated when the slot budget ran out or there are more than 4096 distinct resources.
        // totalTypes still reports allEntries.size().
        boolean truncated = slotLimitReached || allEntries.size() > MAX_INDEX_ENTRIES;
        List<StorageIndexEntry> entries = truncated
                ? List.copyOf(allEntries.subList(0, Math.min(allEntries.size(), MAX_INDEX_ENTRIES)))
                : allEntries;
        // A new snapshot and revision are created only when the entries, type count or truncation
        // flag differ from the cached one.
        if (!entries.equals(cachedStorageIndex.entries())
                || allEntries.size() != cachedStorageIndex.totalTypes()
                || truncated != cachedStorageIndex.truncated()) {
            indexRevision++;
            cachedStorageIndex = new StorageIndexSnapshot(indexRevision, entries, allEntries.size(), truncated);
        }
        // Adds in a long and clamps each step at Integer.MAX_VALUE before the cast.
        long totalItems = 0L;
        for (int count : totals.values()) {
            totalItems = Math.min(Integer.MAX_VALUE, totalItems + Math.max(0, count));
        }
        indexedItemCount = (int) totalItems;
        nextIndexRefresh = level.getGameTime() + INDEX_REFRESH_TICKS;
    }

    /**
     * Collects active STORAGE-mode endpoints: endpoint blocks first, sorted by priority (high
     * first) then position, followed by cable sides in the same way. An inventory position or
     * handler already taken is skipped. Because endpoint blocks come before cable sides, a shared
     * inventory goes to an endpoint block whatever the priorities.
     */
    private List<EndpointHandle> storageEndpoints(ServerLevel level) {
        List<EndpointHandle> endpoints = new ArrayList<>();
        Set<BlockPos> attachedInventories = new LinkedHashSet<>();
        // Handlers are compared by reference, so two distinct handler objects over one inventory
        // are told apart only by inventoryPos.
        Set<ResourceHandler<ItemResource>> attachedHandlers = Collections.newSetFromMap(new IdentityHashMap<>());
        // Endpoints that are unloaded or no longer endpoints sort with priority 0. The loop below
        // skips them anyway.
        List<BlockPos> legacyPositions = endpointPositions.stream()
                .sorted(Comparator.comparingInt((BlockPos pos) -> level.hasChunkAt(pos) && level.getBlockEntity(pos) instanceof StorageEndpointBlockEntity endpoint
                        ? endpoint.priority()
                        : 0)
                        .reversed()
                        .thenComparingLong(BlockPos::asLong))
                .toList();
        for (BlockPos pos : legacyPositions) {
            if (level.hasChunkAt(pos)
                    && level.getBlockEntity(pos) instanceof StorageEndpointBlockEntity endpoint
                    && endpoint.mode() == StorageEndpointMode.STORAGE
                    && endpoint.isActive()) {
                addEndpoint(
                        endpoints,
                        attachedInventories,
                        attachedHandlers,
                        endpoint.inventoryPos().immutable(),
                        endpoint.attachedInventory(level),
                        endpoint.mode(),
                        endpoint::allows,
                        endpoint.priority(),
                        pos.asLong()
                );
            }
        }
        List<CableEndpointRef> cableRefs = cableEndpoints.stream()
                .sorted(Comparator.comparingInt((CableEndpointRef ref) -> level.hasChunkAt(ref.cablePos()) && level.getBlockEntity(ref.cablePos()) instanceof ServerCableBlockEntity cable
                                ? cable.endpointPriority(ref.direction())
                                : 0)
                        .reversed()
                        .thenComparingLong(ref -> ref.cablePos().asLong())
                        .thenComparingInt(ref -> ref.direction().ordinal()))
                .toList();
        for (CableEndpointRef ref : cableRefs) {
            if (level.hasChunkAt(ref.cablePos())
                    && level.getBlockEntity(ref.cablePos()) instanceof ServerCableBlockEntity cable) {
                StorageEndpointMode mode = cable.endpointMode(ref.direction());
                if (mode == StorageEndpointMode.STORAGE && cable.endpointActive(ref.direction())) {
                    addEndpoint(
                            endpoints,
                            attachedInventories,
                            attachedHandlers,
                            cable.inventoryPos(ref.direction()).immutable(),
                            cable.attachedInventory(level, ref.direction()),
                            mode,
                            resource -> cable.allows(ref.direction(), resource),
                            cable.endpointPriority(ref.direction()),
                            ref.cablePos().asLong() * 7L + ref.direction().ordinal()
                    );
                }
            }
        }
        return endpoints;
    }

    /**
     * Adds a handle unless the handler is null, or its position or handler was already taken by an
     * earlier endpoint.
     */
    private static void addEndpoint(
            List<EndpointHandle> endpoints,
            Set<BlockPos> attachedInventories,
            Set<ResourceHandler<ItemResource>> attachedHandlers,
            BlockPos inventoryPos,
            @Nullable ResourceHandler<ItemResource> handler,
            StorageEndpointMode mode,
            Predicate<ItemResource> filter,
            int priority,
            long stableOrder
    ) {
        if (handler == null || attachedInventories.contains(inventoryPos) || attachedHandlers.contains(handler)) {
            return;
        }
        attachedInventories.add(inventoryPos);
        attachedHandlers.add(handler);
        endpoints.add(new EndpointHandle(mode, handler, filter, priority, stableOrder));
    }

    /**
     * Offers each endpoint, in distribution order, whatever is still left. Partial inserts stay
     * inside the caller's transaction, and the caller decides whether to commit.
     */
    private int insertAcrossStorageEndpoints(ServerLevel level, ItemResource resource, int amount, TransactionContext transaction) {
        int inserted = 0;
        for (EndpointHandle endpoint : orderedStorageEndpoints(level, resource)) {
            inserted += endpoint.insert(resource, amount - inserted, transaction);
            if (inserted >= amount) {
                break;
            }
        }
        return inserted;
    }

    /**
     * Same pattern as insertion. The caller treats a total below amount as failure and lets the
     * transaction roll back.
     */
    private int extractAcrossStorageEndpoints(ServerLevel level, ItemResource resource, int amount, TransactionContext transaction) {
        int extracted = 0;
        for (EndpointHandle endpoint : orderedStorageEndpoints(level, resource)) {
            extracted += endpoint.extract(resource, amount - extracted, transaction);
            if (extracted >= amount) {
                break;
            }
        }
        return extracted;
    }

    /**
     * Gathers active non-STORAGE endpoints with a handler. Unlike storageEndpoints, an inventory
     * reached by several endpoints is not de-duplicated. The list is ordered by priority (high
     * first), then stableOrder.
     */
    private List<AutomationEndpointHandle> automationEndpoints(ServerLevel level) {
        List<AutomationEndpointHandle> endpoints = new ArrayList<>();
        for (BlockPos pos : endpointPositions) {
            if (level.hasChunkAt(pos)
                    && level.getBlockEntity(pos) instanceof StorageEndpointBlockEntity endpoint
                    && endpoint.mode() != StorageEndpointMode.STORAGE
                    && endpoint.isActive()) {
                ResourceHandler<ItemResource> handler = endpoint.attachedInventory(level);
                if (handler != null) {
                    endpoints.add(new AutomationEndpointHandle(
                            endpoint.mode(), handler, endpoint::allows, endpoint.priority(), pos.asLong()
                    ));
                }
            }
        }

        for (CableEndpointRef ref : cableEndpoints) {
            if (level.hasChunkAt(ref.cablePos())
                    && level.getBlockEntity(ref.cablePos()) instanceof ServerCableBlockEntity cable) {
                StorageEndpointMode mode = cable.endpointMode(ref.direction());
                if (mode != null && mode != StorageEndpointMode.STORAGE && cable.endpointActive(ref.direction())) {
                    ResourceHandler<ItemResource> handler = cable.attachedInventory(level, ref.direction());
                    if (handler != null) {
                        endpoints.add(new AutomationEndpointHandle(
                                mode,
                                handler,
                                resource -> cable.allows(ref.direction(), resource),
                                cable.endpointPriority(ref.direction()),
                                ref.cablePos().asLong() * 7L + ref.direction().ordinal()
                        ));
                    }
                }
            }
        }

        endpoints.sort(Comparator.comparingInt(AutomationEndpointHandle::priority)
                .reversed()
                .thenComparingLong(AutomationEndpointHandle::stableOrder));
        return endpoints;
    }

    /**
     * Gives each endpoint at most one attempt per tick and stops after four successful moves.
     * IMPORT endpoints pull from the network into their inventory; every other mode pushes the
     * inventory's contents into the network.
     */
    private void automateEndpoints(ServerLevel level) {
        List<AutomationEndpointHandle> endpoints = automationEndpoints(level);
        if (endpoints.isEmpty()) {
            return;
        }
        int operations = 0;
        for (AutomationEndpointHandle endpoint : endpoints) {
            if (operations >= MAX_AUTOMATION_OPERATIONS_PER_TICK) {
                break;
            }
            boolean moved = endpoint.mode() == StorageEndpointMode.IMPORT
                    ? moveNetworkToEndpoint(level, endpoint)
                    : moveEndpointToNetwork(level, endpoint);
            if (moved) {
                operations++;
            }
        }
    }

    /**
     * Goes through index entries in sorted order and moves the first resource the target's filter
     * accepts and that actually transfers. A success calls finishStorageTransfer, so the next
     * endpoint this tick works from a rebuilt index.
     */
    private boolean moveNetworkToEndpoint(ServerLevel level, AutomationEndpointHandle target) {
        if (level.getGameTime() >= nextIndexRefresh) {
            rebuildStorageIndex(level);
        }
        for (StorageIndexEntry entry : cachedStorageIndex.entries()) {
            if (!target.filter().test(entry.resource())) {
                continue;
            }
            // For example, an entry of 5 requests 5, and an entry of 200 requests 16.
            int requested = Math.min(AUTOMATION_ITEMS_PER_OPERATION, entry.count());
            int moved = moveExact(
                    requested,
                    (amount, transaction) -> extractAcrossStorageEndpoints(level, entry.resource(), amount, transaction),
                    (amount, transaction) -> target.insert(entry.resource(), amount, transaction)
            );
            if (moved > 0) {
                finishStorageTransfer(moved);
                return true;
            }
        }
        return false;
    }

    private boolean moveEndpointToNetwork(ServerLevel level, AutomationEndpointHandle source) {
        // Each resource is tried once: amount and extract already cover every slot that holds it.
        Set<ItemResource> tried = new HashSet<>();
        for (int slot = 0; slot < source.handler().size(); slot++) {
            ItemResource resource = source.handler().getResource(slot);
            if (resource.isEmpty() || source.handler().getAmountAsInt(slot) <= 0 || !source.filter().test(resource)
                    || !tried.add(resource)) {
                continue;
            }
            // Requests up to 16 of the resource's total across all source slots, not just this
            // slot's count.
            int requested = Math.min(AUTOMATION_ITEMS_PER_OPERATION, source.amount(resource));
            int moved = moveExact(
                    requested,
                    (amount, transaction) -> source.extract(resource, amount, transaction),
                    (amount, transaction) -> insertAcrossStorageEndpoints(level, resource, amount, transaction)
            );
            if (moved > 0) {
                finishStorageTransfer(moved);
                return true;
            }
        }
        return false;
    }

    /**
     * Both sides run in one root transaction per attempt. An attempt whose counts differ is rolled
     * back when the try block closes. Each candidate is checked against available energy, but the
     * energy is charged by the caller.
     */
    private int moveExact(int requested, TransactionalMove source, TransactionalMove target) {
        int nextCandidate;
        // Retries with the smaller of the two partial amounts until both sides accept the same count.
        for (int candidate = requested; candidate > 0 && hasTransferEnergy(candidate); candidate = Math.min(candidate - 1, nextCandidate)) {
            try (Transaction transaction = Transaction.openRoot()) {
                int extracted = source.move(candidate, transaction);
                int inserted = target.move(candidate, transaction);
                if (extracted == candidate && inserted == candidate) {
                    transaction.commit();
                    return candidate;
                }
                // Example: requested 16, source gives 16, target takes 10, so the next candidate
                // is min(15, 10) = 10, which both sides accept and which commits. If either side
                // gives 0, the loop ends and returns 0.
                nextCandidate = Math.min(extracted, inserted);
            }
        }
        return 0;
    }

    /**
     * Any game time is at least 0, so the next index query or automation pass rebuilds.
     */
    private void invalidateStorageIndex() {
        nextIndexRefresh = 0L;
    }

    /**
     * Fills slots 0 to 35 in order, hotbar first, offering each slot what is still left. The
     * caller rolls back if the total falls short.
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
     * Zero or negative counts always report false, so callers never charge energy for an empty
     * transfer.
     */
    private boolean hasTransferEnergy(int movedItems) {
        return movedItems > 0 && energyStorage.getAmountAsInt() >= transferEnergyCost(movedItems);
    }

    private void finishStorageTransfer(int movedItems) {
        consumeTransferEnergy(movedItems);
        invalidateStorageIndex();
    }

    /**
     * Energy is clamped at 0. activeTransfers rises once per call, not per item, and the cursor
     * wraps over the active storage count (at least 1). With 3 active nodes it goes 0, 1, 2, 0.
     */
    private void consumeTransferEnergy(int movedItems) {
        if (movedItems <= 0) {
            return;
        }
        int cost = transferEnergyCost(movedItems);
        energyStorage.set(Math.max(0, energyStorage.getAmountAsInt() - cost));
        currentEnergyUse += cost;
        activeTransfers++;
        roundRobinCursor = Math.floorMod(roundRobinCursor + 1, Math.max(1, activeStorageNodeCount));
        setChanged();
    }

    /**
     * Rounds up to whole groups of 16: 1 item costs 1, 16 cost 1, 17 cost 2, 64 cost 4.
     */
    private static int transferEnergyCost(int movedItems) {
        if (movedItems <= 0) {
            return 0;
        }
        return Math.max(1, (movedItems + 15) / 16) * TRANSFER_ENERGY_PER_16_ITEMS;
    }

    /**
     * Example with 40 nodes, 2 interfaces and 5 active storage nodes: node cost (39 + 15) / 16 =
     * 3, interface cost 2, storage cost (5 + 3) / 4 = 2. The total is 5 + 3 + 2 + 2 = 12.
     */
    private int maintenanceEnergyCost() {
        int cableAndNodeCost = Math.max(0, networkNodeCount - 1 + 15) / 16 * NODE_ENERGY_PER_16;
        int interfaceCost = interfacePositions.size() * INTERFACE_ENERGY_PER_TICK;
        int storageCost = Math.max(0, activeStorageNodeCount + 3) / 4 * STORAGE_ENERGY_PER_4;
        return BASE_ENERGY_PER_TICK + cableAndNodeCost + interfaceCost + storageCost;
    }

    /**
     * Rebuilds the storage endpoint list on every call and starts from stableOrder order, which
     * also gives each endpoint its index for round robin. Priority always sorts first. FILL_FIRST
     * then prefers endpoints holding more of the resource and more occupied slots; EMPTY_FIRST
     * prefers the opposite.
     */
    private List<EndpointHandle> orderedStorageEndpoints(ServerLevel level, ItemResource resource) {
        List<EndpointHandle> stable = storageEndpoints(level).stream().sorted(Comparator.comparingLong(EndpointHandle::stableOrder)).toList();
        List<EndpointHandle> endpoints = new ArrayList<>(stable);
        Comparator<EndpointHandle> comparator = Comparator.comparingInt(EndpointHandle::priority).reversed();
        comparator = switch (distributionMode) {
            case FILL_FIRST -> comparator
                    .thenComparing(Comparator.comparingInt((EndpointHandle endpoint) -> endpoint.matchingAmount(resource)).reversed())
                    .thenComparing(Comparator.comparingInt(EndpointHandle::occupiedSlots).reversed())
                    .thenComparingLong(EndpointHandle::stableOrder);
            case EMPTY_FIRST -> comparator
                    .thenComparingInt(endpoint -> endpoint.matchingAmount(resource))
                    .thenComparingInt(EndpointHandle::occupiedSlots)
                    .thenComparingLong(EndpointHandle::stableOrder);
            // Round robin turns the cursor into a rotation over each endpoint's place in the stable
            // order, modulo the endpoint count. Each finished transfer moves the cursor by one, so a
            // different endpoint is ordered first next time. Priority still comes before the
            // rotation.
            case ROUND_ROBIN -> comparator
                    .thenComparingInt(endpoint -> Math.floorMod(
                            stable.indexOf(endpoint) - roundRobinCursor,
                            Math.max(1, endpoints.size())
                    ));
        };
        // Round robin example: three endpoints of equal priority with stable indices 0, 1 and 2
        // and cursor 1 get keys 2, 0 and 1, so the order becomes the second, the third, then the
        // first.
        endpoints.sort(comparator);
        return endpoints;
    }

    /**
     * Clamps sums at or above Integer.MAX_VALUE to that value: MAX_VALUE - 1 + 5 gives MAX_VALUE.
     */
    private static int saturatingAdd(int left, int right) {
        long total = (long) left + right;
        return total >= Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) total;
    }

    /**
     * One side of a cable. Record equality on position and direction lets the scan sets
     * de-duplicate sides.
     */
    private record CableEndpointRef(BlockPos cablePos, Direction direction) {
    }

    /**
     * A per-call view of one storage inventory. The filter captures the endpoint block or cable
     * side it came from.
     */
    private record EndpointHandle(
            StorageEndpointMode mode,
            ResourceHandler<ItemResource> handler,
            Predicate<ItemResource> filter,
            int priority,
            long stableOrder
    ) {
        /**
         * Returns 0 for non-indexed modes, so the slot-limit check in rebuildStorageIndex never
         * fires for them.
         */
        private int indexableSlotCount() {
            return mode.indexed() ? handler.size() : 0;
        }

        /**
         * Reads only the first maxSlots slots, and returns how many it read so the caller can
         * track the shared slot budget.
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
         * Offers every slot in order what is still left. The handler decides per slot how much it
         * accepts.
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

        /**
         * Extracts only from slots that currently hold exactly this resource.
         */
        private int extract(ItemResource resource, int amount, TransactionContext transaction) {
            if (!mode.extractionAllowed() || amount <= 0 || !filter.test(resource)) {
                return 0;
            }
            int extracted = 0;
            for (int slot = 0; slot < handler.size() && extracted < amount; slot++) {
                if (handler.getResource(slot).equals(resource)) {
                    extracted += handler.extract(slot, resource, amount - extracted, transaction);
                }
            }
            return extracted;
        }

        /**
         * Used by FILL_FIRST and EMPTY_FIRST as a sort key. Large totals saturate instead of
         * overflowing.
         */
        private int matchingAmount(ItemResource resource) {
            int amount = 0;
            for (int slot = 0; slot < handler.size(); slot++) {
                if (handler.getResource(slot).equals(resource)) {
                    amount = saturatingAdd(amount, handler.getAmountAsInt(slot));
                }
            }
            return amount;
        }

        /**
         * Counts slots with a non-empty resource and a positive amount. It is the second sort key
         * in both fill modes.
         */
        private int occupiedSlots() {
            int occupied = 0;
            for (int slot = 0; slot < handler.size(); slot++) {
                if (!handler.getResource(slot).isEmpty() && handler.getAmountAsInt(slot) > 0) {
                    occupied++;
                }
            }
            return occupied;
        }
    }

    /**
     * Tries to move amount items within the given transaction and returns how many actually moved.
     */
    @FunctionalInterface
    private interface TransactionalMove {
        int move(int amount, TransactionContext transaction);
    }

    /**
     * Same shape as EndpointHandle, without the index helpers. amount sizes automation requests.
     */
    private record AutomationEndpointHandle(
            StorageEndpointMode mode,
            ResourceHandler<ItemResource> handler,
            Predicate<ItemResource> filter,
            int priority,
            long stableOrder
    ) {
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
                if (handler.getResource(slot).equals(resource)) {
                    extracted += handler.extract(slot, resource, amount - extracted, transaction);
                }
            }
            return extracted;
        }

        /**
         * Sums the resource over all slots, saturating at Integer.MAX_VALUE.
         */
        private int amount(ItemResource resource) {
            int total = 0;
            for (int slot = 0; slot < handler.size(); slot++) {
                if (handler.getResource(slot).equals(resource)) {
                    total = saturatingAdd(total, handler.getAmountAsInt(slot));
                }
            }
            return total;
        }
    }
}
