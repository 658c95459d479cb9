package com.selvoza.chemistry.block;

import com.selvoza.chemistry.block.entity.EnergyCableBlockEntity;
import com.selvoza.chemistry.registry.ModBlockEntities;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.transfer.energy.EnergyHandler;

import org.jspecify.annotations.Nullable;

/**
 * Energy cable of one tier: six side flags drive its shape, and its block entity moves energy
 * through every connected cable of the same block. Water-sensitive tiers stop while water touches
 * them, and shocking tiers hurt whatever stands on them while they carry energy.
 */
public final class EnergyCableBlock extends BaseEntityBlock {
    /**
     * These are ItemCableBlock's own property objects, so ItemCableBlock.property and
     * ItemCableBlock.shape work on this block's states.
     */
    public static final BooleanProperty NORTH = ItemCableBlock.NORTH;
    public static final BooleanProperty SOUTH = ItemCableBlock.SOUTH;
    public static final BooleanProperty WEST = ItemCableBlock.WEST;
    public static final BooleanProperty EAST = ItemCableBlock.EAST;
    public static final BooleanProperty DOWN = ItemCableBlock.DOWN;
    public static final BooleanProperty UP = ItemCableBlock.UP;
    /**
     * Set while water is next to the cable; only water-sensitive cables stop because of it.
     */
    public static final BooleanProperty WET = BooleanProperty.create("wet");
    private final int transferRate;
    private final boolean waterSensitive;
    private final boolean shocksOnContact;
    private final MapCodec<EnergyCableBlock> codec;

    public EnergyCableBlock(BlockBehaviour.Properties properties, int transferRate, boolean waterSensitive,
            boolean shocksOnContact) {
        super(properties);
        this.transferRate = transferRate;
        this.waterSensitive = waterSensitive;
        this.shocksOnContact = shocksOnContact;
        // The codec rebuilds the block with the same tier values, which are not part of the
        // properties.
        this.codec = simpleCodec(nextProperties ->
                new EnergyCableBlock(nextProperties, transferRate, waterSensitive, shocksOnContact));
        // A cable starts with every side closed and dry; placement and neighbour updates set the
        // real values.
        registerDefaultState(this.stateDefinition.any()
                .setValue(NORTH, false)
                .setValue(SOUTH, false)
                .setValue(WEST, false)
                .setValue(EAST, false)
                .setValue(DOWN, false)
                .setValue(UP, false)
                .setValue(WET, false));
    }

    public int transferRate() {
        return this.transferRate;
    }

    /**
     * A water-sensitive cable is out of service while wet; every other cable always works.
     */
    public boolean isOperational(BlockState state) {
        // For example, a cable built without water sensitivity reports true even while WET is set.
        return !this.waterSensitive || !state.getValue(WET);
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return this.codec;
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // WET is set here too, so a cable placed beside water is wet from the start rather than
        // after the next neighbour change.
        BlockState state = defaultBlockState().setValue(WET, touchesWater(context.getLevel(), context.getClickedPos()));
        for (Direction direction : Direction.values()) {
            var neighbor = context.getClickedPos().relative(direction);
            // Placement ignores disabled modes, so every side whose neighbour qualifies starts
            // connected.
            state = state.setValue(ItemCableBlock.property(direction), connectsTo(context.getLevel(), neighbor, context.getLevel().getBlockState(neighbor), direction));
        }
        return state;
    }

    /**
     * Only the side facing the changed neighbour is recomputed, but WET is rechecked on every
     * update from any side.
     */
    @Override
    protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess accessor,
            BlockPos pos, Direction direction, BlockPos neighborPos, BlockState neighborState, RandomSource random) {
        // A disabled side stays closed even when the neighbour could accept energy.
        return state
                .setValue(ItemCableBlock.property(direction),
                        connectsTo(level, neighborPos, neighborState, direction) && !CableConnectionGeometry.isDisabled(level, pos, direction))
                .setValue(WET, touchesWater(level, pos));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(NORTH, SOUTH, WEST, EAST, DOWN, UP, WET);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return ItemCableBlock.shape(state);
    }

    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return ItemCableBlock.shape(state);
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new EnergyCableBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Only the server moves energy; the client gets no ticker.
        if (!(level instanceof ServerLevel serverLevel)) {
            return null;
        }
        // createTickerHelper yields null when the type is not the energy cable type, so no other
        // entity gets this ticker.
        return createTickerHelper(type, ModBlockEntities.ENERGY_CABLE.get(), (tickerLevel, pos, tickerState, blockEntity) ->
                blockEntity.serverTick(serverLevel, pos));
    }

    /**
     * Shocks an entity standing on a working cable that holds energy; cables without the hazard
     * flag, wet cables and empty cables are safe.
     */
    @Override
    public void stepOn(Level level, BlockPos pos, BlockState state, Entity entity) {
        // The cheap flag and state checks run before the block entity lookup.
        if (this.shocksOnContact
                && isOperational(state)
                && level instanceof ServerLevel serverLevel
                && level.getBlockEntity(pos) instanceof EnergyCableBlockEntity cable) {
            // This asks for the handler without a side. A null handler counts as empty, so it
            // gives no shock.
            EnergyHandler buffer = cable.energyHandler(null);
            if (buffer != null && buffer.getAmountAsLong() > 0) {
                // One point of damage, half a heart, from the lightning damage source.
                entity.hurtServer(serverLevel, serverLevel.damageSources().lightningBolt(), 1.0F);
            }
        }
        // Default stepping behaviour still runs whether or not a shock was dealt.
        super.stepOn(level, pos, state, entity);
    }

    /**
     * Advances the clicked side to its next connection mode and returns it, or null when the click
     * found no side leading to an energy block.
     */
    public @Nullable CableConnectionMode toggleConnectionMode(ServerLevel level, BlockPos pos, BlockState state, Player player, Vec3 hitLocation) {
        if (!(level.getBlockEntity(pos) instanceof EnergyCableBlockEntity cable)) {
            return null;
        }
        // Only a side leading to a non-cable energy block can change mode; cable-to-cable joins
        // have none.
        var connection = findEnergyConnection(level, pos, state, hitLocation);
        if (connection == null) {
            player.sendOverlayMessage(Component.translatable("message.kelimchemistry.cable.no_connection"));
            return null;
        }
        // The block entity holds the mode; the state flag set below only mirrors it for the model.
        var mode = cable.cycleConnectionMode(connection);
        // The arm is hidden while the side is DISABLED, so the geometry follows the mode.
        CableConnectionGeometry.setVisible(level, pos, connection, mode != CableConnectionMode.DISABLED);
        player.sendOverlayMessage(Component.translatable("message.kelimchemistry.cable.mode." + mode.translationSuffix()));
        return mode;
    }

    public boolean connectsTo(LevelReader level, BlockPos neighborPos, BlockState neighborState, Direction direction) {
        // Cables join only cables of the same block, so tiers stay separate.
        if (neighborState.getBlock() instanceof EnergyCableBlock) {
            // This is an identity check: two tiers are both EnergyCableBlock but separate block
            // instances, so they never join.
            return neighborState.getBlock() == this;
        }
        // Other blocks connect when they offer energy on the facing side; that check needs a full
        // Level.
        return level instanceof Level actualLevel
                && actualLevel.getCapability(Capabilities.Energy.BLOCK, neighborPos, direction.getOpposite()) != null;
    }

    /**
     * The clicked side if it leads to a non-cable energy block and is connected or disabled.
     */
    private static @Nullable Direction findEnergyConnection(ServerLevel level, BlockPos pos, BlockState state, Vec3 hitLocation) {
        var connection = CableHitTarget.connection(pos, hitLocation);
        // A side qualifies when its flag is set or it is disabled, since a disabled side has its
        // flag cleared. Cable neighbours are excluded, and the neighbour must still offer energy
        // on the facing side.
        if (connection == null
                || (!state.getValue(ItemCableBlock.property(connection))
                        && !CableConnectionGeometry.isDisabled(level, pos, connection))
                || level.getBlockState(pos.relative(connection)).getBlock() instanceof EnergyCableBlock
                || level.getCapability(Capabilities.Energy.BLOCK, pos.relative(connection), connection.getOpposite()) == null) {
            return null;
        }
        return connection;
    }

    /**
     * Water in any of the six neighbours, source or flowing, makes the cable wet; readers other
     * than a full Level report dry.
     */
    private static boolean touchesWater(LevelReader level, BlockPos pos) {
        if (!(level instanceof Level actualLevel)) {
            return false;
        }
        for (Direction direction : Direction.values()) {
            if (actualLevel.getFluidState(pos.relative(direction)).getType().isSame(Fluids.WATER)) {
                return true;
            }
        }
        return false;
    }
}
