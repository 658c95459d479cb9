/*
 * Keeps a single energy buffer whose size equals the cable's transfer rate. On each server tick it
 * floods out through adjacent cables of the same block and pushes that buffer into non-cable
 * neighbours of every reached cable. Per-side connection modes are packed two bits per direction
 * into one int. Sides facing a generator switch to IN the first time an operational, uninitialized
 * cable ticks. Capability access goes through per-side wrappers, which check the mode and enlist a
 * journal that marks the side active when the root transaction commits. Modes, energy and active
 * sides are saved and sent to clients, and the active mask clears ACTIVE_TICKS after the last
 * mark.
 */
package com.selvoza.chemistry.block.entity;

import com.selvoza.chemistry.block.CableConnectionGeometry;
import com.selvoza.chemistry.block.CableConnectionMode;
import com.selvoza.chemistry.block.EnergyCableBlock;
import com.selvoza.chemistry.machine.ChemistryMachineKind;
import com.selvoza.chemistry.registry.ModBlockEntities;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.transfer.energy.EnergyHandler;
import net.neoforged.neoforge.transfer.energy.SimpleEnergyHandler;
import net.neoforged.neoforge.transfer.transaction.RootCommitJournal;
import net.neoforged.neoforge.transfer.transaction.Transaction;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

import org.jspecify.annotations.Nullable;

/// Energy cable that buffers energy and pushes it out through its connected cable network each tick.
public final class EnergyCableBlockEntity extends BlockEntity implements CableConnectionView {

    /**
     * Caps the number of positions the flood fill may visit, start included, which bounds the work
     * done per tick on large cable runs.
     */
    private static final int MAX_NETWORK_SIZE = 1024;
    /**
     * Number of game ticks a side stays marked active after its latest transfer.
     */
    private static final int ACTIVE_TICKS = 6;

    /**
     * Taken from the EnergyCableBlock at construction, or 40 otherwise; it is passed as all three
     * limits of the buffer and is also the cap applied when loading.
     */
    private final int transferRate;
    private final SimpleEnergyHandler buffer;
    /**
     * One journal per side; its callback marks that side active when a transaction it was enlisted
     * in commits at the root.
     */
    private final Map<Direction, RootCommitJournal> activityJournals;
    private final Map<Direction, EnergyHandler> sideHandlers;
    /**
     * Two bits per direction at offset ordinal × 2, written from a mode ordinal by
     * setConnectionMode and read back through fromId in connectionMode.
     */
    private int connectionModes = defaultConnectionModes();
    /**
     * One bit per direction ordinal, set while that side recently moved energy; it is saved and
     * synced, and cleared by clearExpiredActivity.
     */
    private int activeConnectionMask;
    /**
     * Game time from which clearExpiredActivity resets the active mask; each markActive call
     * pushes it forward.
     */
    private long activeUntil;
    /**
     * Starts at Long.MIN_VALUE so that isTransferringEnergy is false until the first marked
     * transfer.
     */
    private long lastEnergyTransferTick = Long.MIN_VALUE;
    /**
     * Stays false until generator defaults are applied or a wrench cycles a mode; while it is
     * false, the side handlers ignore modes in both directions.
     */
    private boolean connectionsInitialized;
    /**
     * Not saved, so each new entity instance, after loading or placement, resynchronises its
     * visible arms exactly once.
     */
    private boolean geometrySynchronized;

    public EnergyCableBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.ENERGY_CABLE.get(), pos, state);
        this.transferRate = state.getBlock() instanceof EnergyCableBlock cable ? cable.transferRate() : 40;
        // Every change to the buffer marks the entity dirty so it gets saved.
        this.buffer = new SimpleEnergyHandler(transferRate, transferRate, transferRate) {
            @Override
            protected void onEnergyChanged(int previousAmount) {
                EnergyCableBlockEntity.this.setChanged();
            }
        };
        this.activityJournals = createActivityJournals();
        this.sideHandlers = createSideHandlers();
    }

    /**
     * Returns null unless the block is an operational cable; a null side gets the raw buffer with
     * no mode checks, while a real side gets its mode-checking wrapper.
     */
    public @Nullable EnergyHandler energyHandler(@Nullable Direction side) {
        if (!(getBlockState().getBlock() instanceof EnergyCableBlock cableBlock)
                || !cableBlock.isOperational(getBlockState())) return null;
        return side == null ? this.buffer : this.sideHandlers.get(side);
    }

    public void serverTick(ServerLevel level, BlockPos pos) {
        // Runs before the operational check, so arm visibility is set even on a cable that cannot
        // transfer.
        synchronizeDisabledGeometry(level, pos);
        // Expiry is also checked before the operational check, so a disabled cable's active sides
        // still go dark.
        clearExpiredActivity(level);
        if (!(getBlockState().getBlock() instanceof EnergyCableBlock cableBlock)
                || !cableBlock.isOperational(getBlockState())) return;
        initializeConnectionModes(level, pos);

        // The network is rebuilt from scratch on every tick, starting at this cable.
        CableNetwork network = collectNetwork(level, pos);
        // The budget is the network's slowest rate capped by this cable's stored energy; for
        // example, a 40-rate cable in a network holding a 20-rate cable, with 15 stored, gets 15.
        int remaining = Math.min(network.transferRate(), this.buffer.getAmountAsInt());
        if (remaining <= 0) return;

        // Cables are visited in flood order, so receivers next to cables nearer the start are
        // served first; every unit comes from this cable's buffer, not from the cable where it
        // exits.
        for (BlockPos cablePos : network.cables()) {
            if (remaining <= 0) break;
            // When no cable entity is found, no mode filter applies to that position's sides.
            EnergyCableBlockEntity cable = level.getBlockEntity(cablePos) instanceof EnergyCableBlockEntity entity ? entity : null;

            for (Direction direction : Direction.values()) {
                BlockPos targetPos = cablePos.relative(direction);
                if (!level.hasChunkAt(targetPos)) continue;

                BlockState targetState = level.getBlockState(targetPos);
                // Energy leaves only into non-cable blocks, and only through sides whose mode
                // sends to blocks.
                if (targetState.getBlock() instanceof EnergyCableBlock
                        || cable != null && !cable.connectionMode(direction).sendsToBlock()) continue;

                EnergyHandler target = level.getCapability(Capabilities.Energy.BLOCK, targetPos, direction.getOpposite());
                // Skips a missing target and a target that is this cable's own raw buffer.
                if (target == null || target == this.buffer) continue;

                // The target's insert learns how much it takes, then the same amount is pulled
                // from the raw buffer in the same transaction; leaving the block without commit
                // rolls back both. Because the raw buffer skips the side journals, activity is
                // recorded by markTransferPath.
                try (Transaction transaction = Transaction.openRoot()) {
                    int inserted = target.insert(remaining, transaction);
                    // Commit only if the buffer can supply exactly what the target accepted.
                    int extracted = this.buffer.extract(inserted, transaction);
                    if (inserted <= 0 || extracted != inserted) continue;
                    transaction.commit();
                    // For example, with remaining at 15 and a target taking 10, 5 is left for
                    // later targets.
                    remaining -= inserted;
                    markTransferPath(level, network, pos, cablePos, direction);
                }
            }
        }
    }

    /**
     * Breadth-first flood over operational cables of exactly this cable's block, so cables of a
     * different block never join. Each discovered position records the cable that found it, for
     * path tracing.
     */
    private CableNetwork collectNetwork(ServerLevel level, BlockPos start) {
        Queue<BlockPos> pending = new ArrayDeque<>();
        Set<BlockPos> visited = new HashSet<>();
        List<BlockPos> cables = new ArrayList<>();
        Map<BlockPos, BlockPos> parents = new HashMap<>();
        int networkRate = this.transferRate;
        Block networkCableBlock = getBlockState().getBlock();

        pending.add(start);
        visited.add(start);

        // New positions stop being queued once visited holds MAX_NETWORK_SIZE, and the loop then
        // ends when the queue drains.
        while (!pending.isEmpty() && visited.size() <= MAX_NETWORK_SIZE) {
            BlockPos cablePos = pending.remove();
            BlockState cableState = level.getBlockState(cablePos);
            // Each dequeued position is rechecked, so a non-matching or inoperative position is
            // dropped and adds nothing to the rate or the neighbours.
            if (cableState.getBlock() != networkCableBlock
                    || !(cableState.getBlock() instanceof EnergyCableBlock cable)
                    || !cable.isOperational(cableState)) continue;

            cables.add(cablePos);
            networkRate = Math.min(networkRate, cable.transferRate());
            for (Direction direction : Direction.values()) {
                BlockPos targetPos = cablePos.relative(direction);
                // Neighbours in unloaded chunks are not read, so the network stops at an unloaded
                // border.
                if (!level.hasChunkAt(targetPos)) continue;
                BlockState targetState = level.getBlockState(targetPos);
                if (targetState.getBlock() != networkCableBlock
                        || !(targetState.getBlock() instanceof EnergyCableBlock targetCable)
                        || !targetCable.isOperational(targetState)) continue;
                // visited.add rejects repeats, so each position keeps its first discoverer as its
                // parent, which gives a shortest hop path back to the start.
                if (visited.size() < MAX_NETWORK_SIZE && visited.add(targetPos)) {
                    parents.put(targetPos, cablePos);
                    pending.add(targetPos);
                }
            }
        }

        // The slowest operational cable bounds the rate of the whole network.
        return new CableNetwork(List.copyOf(cables), Map.copyOf(parents), networkRate);
    }

    /**
     * Used when the wrench cycles a side: the mode advances, the cable counts as initialized so
     * generator defaults never overwrite the choice, and clients are updated.
     */
    public CableConnectionMode cycleConnectionMode(Direction direction) {
        CableConnectionMode mode = connectionMode(direction).next();
        setConnectionMode(direction, mode);
        this.connectionsInitialized = true;
        sync();
        return mode;
    }

    @Override
    public CableConnectionMode connectionMode(Direction direction) {
        // Moves the side's two bits to the bottom; for ordinal 3 the shift is 6, so bits 6–7 are
        // read.
        return CableConnectionMode.fromId((this.connectionModes >> modeShift(direction)) & 0b11);
    }

    @Override
    public int activeConnectionMask() {
        return this.activeConnectionMask;
    }

    public boolean isTransferringEnergy(long gameTime) {
        // True when the last marked transfer happened at gameTime or one tick earlier.
        return this.lastEnergyTransferTick == gameTime || this.lastEnergyTransferTick == gameTime - 1L;
    }

    private void initializeConnectionModes(ServerLevel level, BlockPos pos) {
        // The flag is saved, so this runs once per cable, not once per load; only sides facing the
        // four generator kinds change, and other sides keep their current mode.
        if (this.connectionsInitialized) return;
        // Sides facing a generator start in IN mode; the cable wrench can change them later.
        for (Direction direction : Direction.values()) {
            if (level.getBlockEntity(pos.relative(direction)) instanceof ChemistryMachineBlockEntity machine
                    && (machine.kind() == ChemistryMachineKind.GENERATOR
                    || machine.kind() == ChemistryMachineKind.MAKESHIFT_GENERATOR
                    || machine.kind() == ChemistryMachineKind.GEOTHERMAL_GENERATOR
                    || machine.kind() == ChemistryMachineKind.FUEL_CELL_GENERATOR)) {
                setConnectionMode(direction, CableConnectionMode.IN);
            }
        }
        this.connectionsInitialized = true;
        sync();
    }

    private Map<Direction, EnergyHandler> createSideHandlers() {
        Map<Direction, EnergyHandler> handlers = new EnumMap<>(Direction.class);
        for (Direction direction : Direction.values()) {
            handlers.put(direction, createSideHandler(direction));
        }
        // Built once in the constructor, and Map.copyOf makes the result immutable.
        return Map.copyOf(handlers);
    }

    private Map<Direction, RootCommitJournal> createActivityJournals() {
        Map<Direction, RootCommitJournal> journals = new EnumMap<>(Direction.class);
        for (Direction direction : Direction.values()) {
            journals.put(direction, new RootCommitJournal(() -> {
                // this.level is read when the commit happens, so nothing is marked while the
                // entity has no ServerLevel.
                if (this.level instanceof ServerLevel serverLevel) {
                    markActive(serverLevel, direction);
                }
            }));
        }
        return Map.copyOf(journals);
    }

    private EnergyHandler createSideHandler(Direction direction) {
        return new EnergyHandler() {
            @Override
            public long getAmountAsLong() {
                return EnergyCableBlockEntity.this.buffer.getAmountAsLong();
            }

            @Override
            public long getCapacityAsLong() {
                return EnergyCableBlockEntity.this.buffer.getCapacityAsLong();
            }

            @Override
            public int insert(int amount, TransactionContext transaction) {
                // Until connectionsInitialized is true, every side accepts regardless of its
                // stored mode.
                if (EnergyCableBlockEntity.this.connectionsInitialized
                        && !EnergyCableBlockEntity.this.connectionMode(direction).acceptsFromBlock()) return 0;
                int inserted = EnergyCableBlockEntity.this.buffer.insert(amount, transaction);
                if (inserted > 0) {
                    // Enlists this side's journal only when energy actually moved, so an insert
                    // that is later rolled back never marks the side.
                    EnergyCableBlockEntity.this.activityJournals.get(direction).updateSnapshots(transaction);
                }
                return inserted;
            }

            @Override
            public int extract(int amount, TransactionContext transaction) {
                // Extraction by neighbours follows the same rule, refusing only on an initialized
                // side whose mode does not send.
                if (EnergyCableBlockEntity.this.connectionsInitialized
                        && !EnergyCableBlockEntity.this.connectionMode(direction).sendsToBlock()) return 0;
                int extracted = EnergyCableBlockEntity.this.buffer.extract(amount, transaction);
                if (extracted > 0) {
                    EnergyCableBlockEntity.this.activityJournals.get(direction).updateSnapshots(transaction);
                }
                return extracted;
            }
        };
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // Clamps loaded energy into 0 to transferRate; for example, a saved 100 on a 40-rate cable
        // loads as 40.
        this.buffer.set(Math.min(this.transferRate, Math.max(0, input.getIntOr("energy", 0))));
        // -1 stands for a missing key, because any packed mode value is non-negative.
        int savedModes = input.getIntOr("connection_modes", -1);
        if (savedModes >= 0) {
            this.connectionModes = savedModes;
        } else {
            // Older saves stored only a mask of input sides.
            int legacyInputMask = input.getIntOr("input_mask", 0);
            this.connectionModes = defaultConnectionModes();
            for (Direction direction : Direction.values()) {
                // Each set bit of the old mask turns that side to IN, and every other side stays
                // OUT.
                if ((legacyInputMask & mask(direction)) != 0) {
                    setConnectionMode(direction, CableConnectionMode.IN);
                }
            }
        }
        // Clients also run this method on update data, which has the same keys, so they receive
        // modes, activity and energy.
        this.activeConnectionMask = input.getIntOr("active_connection_mask", 0);
        this.connectionsInitialized = input.getBooleanOr("connections_initialized", false);
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        output.putInt("energy", this.buffer.getAmountAsInt());
        output.putInt("connection_modes", this.connectionModes);
        output.putInt("active_connection_mask", this.activeConnectionMask);
        output.putBoolean("connections_initialized", this.connectionsInitialized);
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        // Connection modes and activity are synchronized to clients through block entity data.
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider provider) {
        // Sends the full saved data, energy included, to clients.
        return saveWithoutMetadata(provider);
    }

    private void setConnectionMode(Direction direction, CableConnectionMode mode) {
        int shift = modeShift(direction);
        // Clears the side's two bits, then ORs in the mode ordinal; for example, setting a side at
        // shift 4 rewrites only bits 4–5.
        this.connectionModes = (this.connectionModes & ~(0b11 << shift)) | (mode.ordinal() << shift);
    }

    private void markActive(ServerLevel level, Direction direction) {
        // Every call extends the active window and stamps the transfer tick, but it syncs only
        // when a new side lights up, so repeated activity on a lit side sends nothing.
        int previousMask = this.activeConnectionMask;
        this.activeConnectionMask |= mask(direction);
        this.activeUntil = level.getGameTime() + ACTIVE_TICKS;
        this.lastEnergyTransferTick = level.getGameTime();
        if (previousMask != this.activeConnectionMask) sync();
    }

    /// Marks every side used by a transfer, following the BFS parent map from the output cable back to the start.
    private static void markTransferPath(ServerLevel level, CableNetwork network,
                                         BlockPos start, BlockPos end, Direction outputDirection) {
        EnergyCableBlockEntity outputCable = cableAt(level, end);
        if (outputCable != null) {
            // The output cable's side that faces the receiving block is lit first.
            outputCable.markActive(level, outputDirection);
        }

        // Walks the parent links from the output cable back to start, lighting both facing sides
        // of each hop; when end equals start, the loop does not run.
        for (BlockPos current = end; !current.equals(start); ) {
            BlockPos parent = network.parents().get(current);
            // Stops early if a link is missing or two linked positions are not adjacent.
            if (parent == null) return;
            Direction pathDirection = directionBetween(parent, current);
            if (pathDirection == null) return;

            EnergyCableBlockEntity parentCable = cableAt(level, parent);
            EnergyCableBlockEntity currentCable = cableAt(level, current);
            if (parentCable != null) parentCable.markActive(level, pathDirection);
            if (currentCable != null) currentCable.markActive(level, pathDirection.getOpposite());
            current = parent;
        }
    }

    private static @Nullable EnergyCableBlockEntity cableAt(ServerLevel level, BlockPos pos) {
        // Returns null when no cable entity is at pos, and callers then skip marking that side.
        return level.getBlockEntity(pos) instanceof EnergyCableBlockEntity cable ? cable : null;
    }

    private static @Nullable Direction directionBetween(BlockPos from, BlockPos to) {
        // Returns the side of from that touches to, or null when the two positions are not
        // adjacent.
        for (Direction direction : Direction.values()) {
            if (from.relative(direction).equals(to)) return direction;
        }
        return null;
    }

    private void clearExpiredActivity(ServerLevel level) {
        // Clears only after activeUntil is reached with no newer mark, then pushes the empty mask
        // to clients.
        if (this.activeConnectionMask != 0 && level.getGameTime() >= this.activeUntil) {
            this.activeConnectionMask = 0;
            sync();
        }
    }

    private void sync() {
        // Marks the entity dirty and, on the server, resends the block so that getUpdatePacket
        // carries the new data.
        setChanged();
        if (this.level != null && !this.level.isClientSide()) {
            this.level.sendBlockUpdated(this.worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    private void synchronizeDisabledGeometry(ServerLevel level, BlockPos pos) {
        // Runs once per entity instance; each arm is visible only when the neighbour connects and
        // the side is not DISABLED.
        if (this.geometrySynchronized) return;
        this.geometrySynchronized = true;
        BlockState state = level.getBlockState(pos);
        if (!(state.getBlock() instanceof EnergyCableBlock cableBlock)) return;
        for (Direction direction : Direction.values()) {
            BlockPos neighborPos = pos.relative(direction);
            boolean compatible = cableBlock.connectsTo(level, neighborPos, level.getBlockState(neighborPos), direction);
            CableConnectionGeometry.setVisible(level, pos, direction,
                    compatible && connectionMode(direction) != CableConnectionMode.DISABLED);
        }
    }

    private static int mask(Direction direction) {
        // One bit per direction ordinal, from bit 0 to bit 5.
        return 1 << direction.ordinal();
    }

    private static int modeShift(Direction direction) {
        return direction.ordinal() * 2;
    }

    private static int defaultConnectionModes() {
        int modes = 0;
        for (Direction direction : Direction.values()) {
            // Every side starts in OUT mode.
            modes |= CableConnectionMode.OUT.ordinal() << modeShift(direction);
        }
        return modes;
    }

    /**
     * Snapshot of one tick's flood: the cables in visit order, the child-to-parent links, and the
     * minimum rate.
     */
    private record CableNetwork(List<BlockPos> cables,
                                Map<BlockPos, BlockPos> parents,
                                int transferRate) {
    }
}
