/*
 * Runs a fluid cable on the server: each tick it pulls fluid from neighbouring containers on sides
 * set to accept, and pushes it into containers reachable through the connected network of the same
 * cable block. Per-side connection modes are packed two bits per direction into one int, which is
 * saved and sent to clients. A separate six-bit mask marks sides that moved fluid recently.
 * serverTick drives everything: a one-time geometry sync, activity expiry, lazy choice of initial
 * modes, a breadth-first network walk, then transfers capped by the slowest cable's rate.
 */
package com.selvoza.chemistry.block.entity;

import com.selvoza.chemistry.block.CableConnectionGeometry;
import com.selvoza.chemistry.block.CableConnectionMode;
import com.selvoza.chemistry.block.FluidCableBlock;
import com.selvoza.chemistry.registry.ModBlockEntities;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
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
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.ResourceHandlerUtil;
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.neoforged.neoforge.transfer.resource.ResourceStack;
import net.neoforged.neoforge.transfer.transaction.Transaction;

public final class FluidCableBlockEntity extends BlockEntity implements CableConnectionView
{
    /**
     * Caps how many cable positions one walk may visit; both the loop condition and the enqueue
     * check test it, so at most this many positions are ever queued.
     */
    private static final int MAX_NETWORK_SIZE = 1_024;
    private static final int ACTIVE_TICKS = 6;

    // Two bits per direction, indexed by Direction ordinal.
    private int connectionModes = defaultConnectionModes();
    /**
     * One bit per direction, set by markActive through mask(), so only bits 0–5 are used.
     */
    private int activeConnectionMask;
    /**
     * All active bits share this single deadline, so the whole mask clears only after ACTIVE_TICKS
     * pass with no transfer on any side.
     */
    private long activeUntil;
    /**
     * Saved, so modes chosen automatically or by the player are not replaced by the automatic
     * defaults after a reload.
     */
    private boolean connectionsInitialized;
    /**
     * Not saved, so every new instance, including one created on load, runs the geometry pass once
     * on its first tick.
     */
    private boolean geometrySynchronized;

    public FluidCableBlockEntity(final BlockPos pos, final BlockState state)
    {
        super(ModBlockEntities.FLUID_CABLE.get(), pos, state);
    }

    public void serverTick(final ServerLevel level, final BlockPos pos)
    {
        // Geometry and expiry run before the early returns below, so they happen even for cables
        // that never pull.
        synchronizeDisabledGeometry(level, pos);
        clearExpiredActivity(level);
        initializeConnectionModes(level, pos);
        // A cable with no IN side never starts a transfer, so it skips the network walk entirely.
        if (!hasInputConnection()) {
            return;
        }

        final CableNetwork network = collectInsertionEndpoints(level, pos);
        final List<Endpoint> targets = network.endpoints();
        if (targets.isEmpty()) {
            return;
        }

        // One budget is shared by every source side and target. For example, with a rate of 100,
        // if the first source moves 60 into the first target, only 40 remain for all later pairs
        // this tick.
        int remaining = network.transferRate();
        for (final Direction direction : Direction.values()) {
            if (remaining <= 0) {
                break;
            }
            if (!connectionMode(direction).acceptsFromBlock()) {
                continue;
            }

            final BlockPos sourcePos = pos.relative(direction);
            final ResourceHandler<FluidResource> source = level.getCapability(
                Capabilities.Fluid.BLOCK,
                sourcePos,
                direction.getOpposite()
            );
            if (source == null) {
                continue;
            }

            for (final Endpoint targetEndpoint : targets) {
                if (remaining <= 0) {
                    break;
                }
                // Skips the container the fluid is drawn from. The handler comparison below also
                // catches the same handler being returned through another position.
                if (targetEndpoint.pos().equals(sourcePos)) {
                    continue;
                }
                final ResourceHandler<FluidResource> target = level.getCapability(
                    Capabilities.Fluid.BLOCK,
                    targetEndpoint.pos(),
                    targetEndpoint.containerSide()
                );
                if (target == null || target == source) {
                    continue;
                }

                // Each attempt has its own root transaction. It is committed only when something
                // moved, so an empty attempt is rolled back when the try block closes.
                try (final Transaction transaction = Transaction.openRoot()) {
                    final ResourceStack<FluidResource> moved = ResourceHandlerUtil.moveFirst(
                        source,
                        target,
                        resource -> true,
                        remaining,
                        transaction
                    );
                    if (moved != null && !moved.isEmpty()) {
                        transaction.commit();
                        remaining -= moved.amount();
                        markActive(level, direction);
                        // Also lights the face of the cable that touches the target, which may be
                        // a different cable from this one.
                        if (level.getBlockEntity(targetEndpoint.cablePos()) instanceof FluidCableBlockEntity targetCable) {
                            targetCable.markActive(level, targetEndpoint.cableDirection());
                        }
                    }
                }
            }
        }
    }

    /**
     * Setting the initialized flag keeps initializeConnectionModes from later overwriting the
     * player's choice.
     */
    public CableConnectionMode cycleConnectionMode(final Direction direction)
    {
        final CableConnectionMode mode = connectionMode(direction).next();
        setConnectionMode(direction, mode);
        connectionsInitialized = true;
        sync();
        return mode;
    }

    @Override
    public CableConnectionMode connectionMode(final Direction direction)
    {
        // Direction ordinal times two gives the bit offset. For example, ordinal 2 reads bits 4–5.
        return CableConnectionMode.fromId((connectionModes >> modeShift(direction)) & 0b11);
    }

    @Override
    public int activeConnectionMask()
    {
        return activeConnectionMask;
    }

    // A freshly placed cable that does not join a network pulls from the first adjacent fluid container.
    private void initializeConnectionModes(final ServerLevel level, final BlockPos pos)
    {
        if (connectionsInitialized) {
            return;
        }

        // Any adjacent cable of the same block keeps the all-OUT default, so extending a network
        // does not create new pulling sides.
        boolean joinsExistingNetwork = false;
        final Block networkCableBlock = getBlockState().getBlock();
        for (final Direction direction : Direction.values()) {
            if (level.getBlockState(pos.relative(direction)).getBlock() == networkCableBlock) {
                joinsExistingNetwork = true;
                break;
            }
        }

        if (!joinsExistingNetwork) {
            // Only the first side in Direction.values() order that exposes a fluid handler becomes
            // IN.
            for (final Direction direction : Direction.values()) {
                if (level.getCapability(Capabilities.Fluid.BLOCK, pos.relative(direction), direction.getOpposite()) != null) {
                    setConnectionMode(direction, CableConnectionMode.IN);
                    break;
                }
            }
        }

        // Set even when no container was found, so a container placed beside the cable later is
        // not picked up automatically.
        connectionsInitialized = true;
        sync();
    }

    // Breadth-first walk over connected cables of the same block, gathering containers they can insert into.
    private CableNetwork collectInsertionEndpoints(final ServerLevel level, final BlockPos start)
    {
        final Queue<BlockPos> pending = new ArrayDeque<>();
        final Set<BlockPos> visited = new HashSet<>();
        final Set<Endpoint> found = new HashSet<>();
        final List<Endpoint> endpoints = new ArrayList<>();
        // Starts from this cable's own rate, or 100 if its block is not a FluidCableBlock. Each
        // visited cable then lowers it to the minimum.
        int networkRate = getBlockState().getBlock() instanceof FluidCableBlock cable ? cable.transferRate() : 100;
        final Block networkCableBlock = getBlockState().getBlock();

        pending.add(start);
        visited.add(start);
        while (!pending.isEmpty() && visited.size() <= MAX_NETWORK_SIZE) {
            final BlockPos cablePos = pending.remove();
            final BlockState cableState = level.getBlockState(cablePos);
            // Queued positions whose block has since changed contribute neither rate nor
            // endpoints.
            if (cableState.getBlock() != networkCableBlock) {
                continue;
            }
            // When no cable entity is found, the mode check below is skipped and every side counts
            // as sending.
            final FluidCableBlockEntity cableEntity = level.getBlockEntity(cablePos) instanceof FluidCableBlockEntity entity
                ? entity
                : null;
            if (cableState.getBlock() instanceof FluidCableBlock cableBlock) {
                networkRate = Math.min(networkRate, cableBlock.transferRate());
            }

            for (final Direction direction : Direction.values()) {
                final BlockPos targetPos = cablePos.relative(direction);
                // Positions in unloaded chunks are ignored rather than read.
                if (!level.hasChunkAt(targetPos)) {
                    continue;
                }

                final BlockState targetState = level.getBlockState(targetPos);
                // Any cable block is never treated as an endpoint, but only the same block is
                // followed. Different cable kinds therefore border each other without merging.
                if (targetState.getBlock() instanceof FluidCableBlock) {
                    if (targetState.getBlock() == networkCableBlock && visited.size() < MAX_NETWORK_SIZE && visited.add(targetPos)) {
                        pending.add(targetPos);
                    }
                    continue;
                }

                // Uses the sending cable's own mode for that side, so OUT sides of every cable in
                // the network can receive fluid.
                if (cableEntity != null && !cableEntity.connectionMode(direction).sendsToBlock()) {
                    continue;
                }

                final Direction containerSide = direction.getOpposite();
                if (level.getCapability(Capabilities.Fluid.BLOCK, targetPos, containerSide) != null) {
                    final Endpoint endpoint = new Endpoint(cablePos.immutable(), direction, targetPos.immutable(), containerSide);
                    // The set removes duplicates by record equality. The list keeps breadth-first
                    // order, so nearer endpoints are tried first in serverTick and fill first.
                    if (found.add(endpoint)) {
                        endpoints.add(endpoint);
                    }
                }
            }
        }
        // Returns an unmodifiable copy so the caller cannot change the collected list.
        return new CableNetwork(List.copyOf(endpoints), networkRate);
    }

    @Override
    protected void loadAdditional(final ValueInput input)
    {
        super.loadAdditional(input);
        // The -1 fallback marks a save without this key. Stored values use at most 12 bits, so any
        // real value is non-negative.
        final int savedModes = input.getIntOr("connection_modes", -1);
        if (savedModes >= 0) {
            connectionModes = savedModes;
        } else {
            // Older saves only stored which sides extract.
            final int legacyExtractionMask = input.getIntOr("extraction_mask", 0);
            connectionModes = defaultConnectionModes();
            for (final Direction direction : Direction.values()) {
                if ((legacyExtractionMask & mask(direction)) != 0) {
                    setConnectionMode(direction, CableConnectionMode.IN);
                }
            }
        }
        // activeUntil is not stored, so a restored non-zero mask clears on the first tick after
        // loading.
        activeConnectionMask = input.getIntOr("active_connection_mask", 0);
        connectionsInitialized = input.getBooleanOr("connections_initialized", false);
    }

    @Override
    protected void saveAdditional(final ValueOutput output)
    {
        super.saveAdditional(output);
        output.putInt("connection_modes", connectionModes);
        output.putInt("active_connection_mask", activeConnectionMask);
        output.putBoolean("connections_initialized", connectionsInitialized);
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket()
    {
        // The packet carries the tag from getUpdateTag, which is the full saved data including
        // modes and the active mask.
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public CompoundTag getUpdateTag(final HolderLookup.Provider lookupProvider)
    {
        return saveWithoutMetadata(lookupProvider);
    }

    private boolean hasInputConnection()
    {
        for (final Direction direction : Direction.values()) {
            if (connectionMode(direction).acceptsFromBlock()) {
                return true;
            }
        }
        return false;
    }

    private void setConnectionMode(final Direction direction, final CableConnectionMode mode)
    {
        final int shift = modeShift(direction);
        // Clears the side's two bits and then writes the mode ordinal into them, which requires
        // each ordinal to fit in two bits.
        connectionModes = (connectionModes & ~(0b11 << shift)) | (mode.ordinal() << shift);
    }

    private void markActive(final ServerLevel level, final Direction direction)
    {
        final int previousMask = activeConnectionMask;
        activeConnectionMask |= mask(direction);
        activeUntil = level.getGameTime() + ACTIVE_TICKS;
        // Only newly set bits trigger a client update. Repeated transfers on an already-active
        // side just extend the deadline.
        if (previousMask != activeConnectionMask) {
            sync();
        }
    }

    private void clearExpiredActivity(final ServerLevel level)
    {
        if (activeConnectionMask != 0 && level.getGameTime() >= activeUntil) {
            activeConnectionMask = 0;
            sync();
        }
    }

    /**
     * Marks the entity for saving and, on the server, pushes a block update so clients receive the
     * update packet.
     */
    private void sync()
    {
        setChanged();
        if (level != null && !level.isClientSide()) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    /**
     * Runs once per instance. A side is shown only if the block's connectsTo accepts the neighbour
     * and the side's mode is not DISABLED.
     */
    private void synchronizeDisabledGeometry(final ServerLevel level, final BlockPos pos)
    {
        if (geometrySynchronized) {
            return;
        }
        geometrySynchronized = true;

        final BlockState state = level.getBlockState(pos);
        if (!(state.getBlock() instanceof FluidCableBlock cableBlock)) {
            return;
        }

        for (final Direction direction : Direction.values()) {
            final BlockPos neighborPos = pos.relative(direction);
            final boolean compatible = cableBlock.connectsTo(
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

    private static int mask(final Direction direction)
    {
        return 1 << direction.ordinal();
    }

    private static int modeShift(final Direction direction)
    {
        return direction.ordinal() * 2;
    }

    /**
     * Every side starts as OUT, so a new cable only delivers until a side is switched to IN.
     */
    private static int defaultConnectionModes()
    {
        int modes = 0;
        for (final Direction direction : Direction.values()) {
            modes |= CableConnectionMode.OUT.ordinal() << modeShift(direction);
        }
        return modes;
    }

    /**
     * Holds the cable and its side facing the container, plus the container position and the
     * container's side facing the cable, which is the side the capability is queried on.
     */
    private record Endpoint(BlockPos cablePos, Direction cableDirection, BlockPos pos, Direction containerSide)
    {
    }

    /**
     * Pairs the collected endpoints with the minimum transfer rate found during the walk.
     */
    private record CableNetwork(List<Endpoint> endpoints, int transferRate)
    {
    }
}
