package com.selvoza.chemistry.block;

import com.selvoza.chemistry.block.entity.FluidCableBlockEntity;
import com.selvoza.chemistry.registry.ModBlockEntities;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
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
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.neoforge.capabilities.Capabilities;

import org.jspecify.annotations.Nullable;

/**
 * Fluid pipe of one tier: six side flags drive its shape, and its block entity pumps fluid from
 * input sides to output sides across every connected pipe of the same block.
 */
public final class FluidCableBlock extends BaseEntityBlock {
    /**
     * These are shared with ItemCableBlock, so ItemCableBlock.property and shape apply to pipe
     * states unchanged.
     */
    public static final BooleanProperty NORTH = ItemCableBlock.NORTH;
    public static final BooleanProperty SOUTH = ItemCableBlock.SOUTH;
    public static final BooleanProperty WEST = ItemCableBlock.WEST;
    public static final BooleanProperty EAST = ItemCableBlock.EAST;
    public static final BooleanProperty DOWN = ItemCableBlock.DOWN;
    public static final BooleanProperty UP = ItemCableBlock.UP;
    private final int transferRate;
    private final MapCodec<FluidCableBlock> codec;

    /**
     * The rate is fixed per block instance; every pipe placed from this block shares it.
     */
    public FluidCableBlock(BlockBehaviour.Properties properties, int transferRate) {
        super(properties);
        this.transferRate = transferRate;
        // The codec keeps the rate, which is not part of the properties.
        this.codec = simpleCodec(nextProperties -> new FluidCableBlock(nextProperties, transferRate));
        // Every side starts closed; getStateForPlacement opens the qualifying ones.
        registerDefaultState(this.stateDefinition.any()
                .setValue(NORTH, false)
                .setValue(SOUTH, false)
                .setValue(WEST, false)
                .setValue(EAST, false)
                .setValue(DOWN, false)
                .setValue(UP, false));
    }

    /**
     * Millibuckets per tick that a network of this pipe can move.
     */
    public int transferRate() {
        return this.transferRate;
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return this.codec;
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Pipes have no WET flag, so placement only decides the six sides.
        BlockState state = defaultBlockState();
        for (Direction direction : Direction.values()) {
            var neighbor = context.getClickedPos().relative(direction);
            // Disabled modes are not consulted at placement, so every qualifying neighbour starts
            // connected.
            state = state.setValue(ItemCableBlock.property(direction), connectsTo(context.getLevel(), neighbor, context.getLevel().getBlockState(neighbor), direction));
        }
        return state;
    }

    /**
     * Only the side facing the changed neighbour is recomputed; the other five keep their flags.
     */
    @Override
    protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess accessor,
            BlockPos pos, Direction direction, BlockPos neighborPos, BlockState neighborState, RandomSource random) {
        // A disabled side stays closed even when the neighbour could take fluid.
        return state.setValue(ItemCableBlock.property(direction),
                connectsTo(level, neighborPos, neighborState, direction) && !CableConnectionGeometry.isDisabled(level, pos, direction));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(NORTH, SOUTH, WEST, EAST, DOWN, UP);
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
        return new FluidCableBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Only the server moves fluid; the client gets no ticker.
        if (!(level instanceof ServerLevel serverLevel)) {
            return null;
        }
        // createTickerHelper returns null unless the type is the fluid cable type.
        return createTickerHelper(type, ModBlockEntities.FLUID_CABLE.get(), (tickerLevel, pos, tickerState, blockEntity) ->
                blockEntity.serverTick(serverLevel, pos));
    }

    /**
     * Advances the clicked side to its next connection mode and returns it, or null when the click
     * found no side leading to a fluid container.
     */
    public @Nullable CableConnectionMode toggleConnectionMode(ServerLevel level, BlockPos pos, BlockState state, Player player, Vec3 hitLocation) {
        // Without a pipe block entity there is no mode to cycle, so nothing is shown or changed.
        if (!(level.getBlockEntity(pos) instanceof FluidCableBlockEntity cable)) {
            return null;
        }
        // Only sides leading to a non-pipe fluid container carry a mode; pipe-to-pipe joins have
        // none.
        var connection = findFluidConnection(level, pos, state, hitLocation);
        if (connection == null) {
            player.sendOverlayMessage(Component.translatable("message.kelimchemistry.cable.no_connection"));
            return null;
        }
        // The mode lives in the block entity; the side flag set below only mirrors it for the
        // shape and model.
        var mode = cable.cycleConnectionMode(connection);
        // The arm is hidden while the side is DISABLED, so the geometry follows the mode.
        CableConnectionGeometry.setVisible(level, pos, connection, mode != CableConnectionMode.DISABLED);
        // Each mode needs a translation entry under this key, which is built from its suffix.
        player.sendOverlayMessage(Component.translatable("message.kelimchemistry.cable.mode." + mode.translationSuffix()));
        return mode;
    }

    public boolean connectsTo(LevelReader level, BlockPos neighborPos, BlockState neighborState, Direction direction) {
        // Pipes join only pipes of the same block, so tiers stay separate.
        if (neighborState.getBlock() instanceof FluidCableBlock) {
            // This compares block instances, so two pipe tiers, both FluidCableBlock, stay
            // unjoined.
            return neighborState.getBlock() == this;
        }
        // Other blocks connect when they hold fluid on the facing side; that check needs a full
        // Level.
        return level instanceof Level actualLevel
                && actualLevel.getCapability(Capabilities.Fluid.BLOCK, neighborPos, direction.getOpposite()) != null;
    }

    /**
     * The clicked side if it leads to a non-pipe fluid container and is connected or disabled.
     */
    private static @Nullable Direction findFluidConnection(ServerLevel level, BlockPos pos, BlockState state, Vec3 hitLocation) {
        var connection = CableHitTarget.connection(pos, hitLocation);
        // A disabled side has its flag cleared, so the isDisabled test keeps it clickable for
        // re-enabling. Pipe neighbours are rejected, and the neighbour must still expose a fluid
        // handler on the facing side.
        if (connection == null
                || (!state.getValue(ItemCableBlock.property(connection))
                        && !CableConnectionGeometry.isDisabled(level, pos, connection))
                || level.getBlockState(pos.relative(connection)).getBlock() instanceof FluidCableBlock
                || level.getCapability(Capabilities.Fluid.BLOCK, pos.relative(connection), connection.getOpposite()) == null) {
            return null;
        }
        return connection;
    }
}
