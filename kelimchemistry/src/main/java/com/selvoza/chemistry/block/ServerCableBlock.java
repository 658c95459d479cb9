package com.selvoza.chemistry.block;

import com.selvoza.chemistry.block.entity.ServerCableBlockEntity;
import com.selvoza.chemistry.storage.StorageNetworkConnectable;
import com.selvoza.chemistry.storage.StorageNetworkTopology;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Cable of the storage network. It links the server, endpoints and terminals, and each of its
 * sides can carry a storage endpoint for the inventory next to it. A side shows an arm when it
 * joins another network block or carries an endpoint.
 */
public final class ServerCableBlock extends BaseEntityBlock {
    /**
     * The arm properties are the ones of ItemCableBlock, so ItemCableBlock.property and
     * ItemCableBlock.shape apply to these states unchanged.
     */
    public static final BooleanProperty NORTH = ItemCableBlock.NORTH;
    public static final BooleanProperty SOUTH = ItemCableBlock.SOUTH;
    public static final BooleanProperty WEST = ItemCableBlock.WEST;
    public static final BooleanProperty EAST = ItemCableBlock.EAST;
    public static final BooleanProperty DOWN = ItemCableBlock.DOWN;
    public static final BooleanProperty UP = ItemCableBlock.UP;
    private static final MapCodec<ServerCableBlock> CODEC = simpleCodec(ServerCableBlock::new);

    public ServerCableBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // All arms start off; placement and updateShape set them from the neighbours.
        registerDefaultState(this.stateDefinition.any()
                .setValue(NORTH, false)
                .setValue(SOUTH, false)
                .setValue(WEST, false)
                .setValue(EAST, false)
                .setValue(DOWN, false)
                .setValue(UP, false));
    }

    /**
     * Server cables and every block that takes part in the storage network.
     */
    public static boolean isNetworkBlock(BlockState state) {
        return state.getBlock() instanceof ServerCableBlock || state.getBlock() instanceof StorageNetworkConnectable;
    }

    /**
     * Whether the network passes from one block to its neighbour in the given direction; both
     * blocks must accept the link on the faces that touch.
     */
    public static boolean connectsNetwork(BlockState state, Direction direction, BlockState neighborState) {
        // Example: a StorageEndpointBlock facing east refuses its east face, so a cable east of it
        // gets no network link toward it.
        return acceptsLink(state, direction) && acceptsLink(neighborState, direction.getOpposite());
    }

    /**
     * Re-reads one side after an endpoint was installed or removed; the callers invalidate the
     * network themselves.
     */
    public static void refreshConnection(ServerLevel level, BlockPos pos, Direction direction) {
        BlockState state = level.getBlockState(pos);
        // Positions that no longer hold a cable are left alone.
        if (!(state.getBlock() instanceof ServerCableBlock)) {
            return;
        }
        BlockState next = state.setValue(ItemCableBlock.property(direction), connects(level, pos, state, direction, level.getBlockState(pos.relative(direction))));
        // setValue hands back the same state instance when the value does not change, so an
        // unchanged side writes nothing.
        if (next != state) {
            // Only clients are updated; no neighbour update is sent from here.
            level.setBlock(pos, next, Block.UPDATE_CLIENTS);
        }
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    /**
     * Placing a cable invalidates the networks around it on the server, so servers rescan with the
     * new link.
     */
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        BlockPos pos = context.getClickedPos();
        // The invalidation runs on the server before the state is built.
        if (context.getLevel() instanceof ServerLevel level) {
            StorageNetworkTopology.invalidateAround(level, pos);
        }
        BlockState state = defaultBlockState();
        // Every side is computed with the same rule that updateShape uses later.
        for (Direction direction : Direction.values()) {
            state = state.setValue(ItemCableBlock.property(direction), connects(context.getLevel(), pos, state, direction, context.getLevel().getBlockState(pos.relative(direction))));
        }
        return state;
    }

    /**
     * When a side gains or loses its link, for example because a neighbouring cable was broken,
     * the networks around are invalidated on the server.
     */
    @Override
    protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess accessor,
            BlockPos pos, Direction direction, BlockPos neighborPos, BlockState neighborState, RandomSource random) {
        // Networks are invalidated only when this side's arm actually flips, and only when the
        // reader is a ServerLevel.
        boolean connected = connects(level, pos, state, direction, neighborState);
        if (connected != state.getValue(ItemCableBlock.property(direction)) && level instanceof ServerLevel serverLevel) {
            StorageNetworkTopology.invalidateAround(serverLevel, pos);
        }
        return state.setValue(ItemCableBlock.property(direction), connected);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(NORTH, SOUTH, WEST, EAST, DOWN, UP);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Outline and collision share one shape built from the arm properties.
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
        return new ServerCableBlockEntity(pos, state);
    }

    private static boolean connects(LevelReader level, BlockPos pos, BlockState state, Direction direction, BlockState neighborState) {
        // A side has an arm for a network link, or for an endpoint stored in this cable's block
        // entity even with no network block beside it.
        if (isNetworkBlock(neighborState) && connectsNetwork(state, direction, neighborState)) {
            return true;
        }
        return level.getBlockEntity(pos) instanceof ServerCableBlockEntity cable && cable.hasEndpoint(direction);
    }

    /**
     * Cables accept a link on every face; other network blocks decide per face.
     */
    private static boolean acceptsLink(BlockState state, Direction side) {
        // A cable accepts every face, so between two cables the link always holds.
        if (state.getBlock() instanceof ServerCableBlock) {
            return true;
        }
        return state.getBlock() instanceof StorageNetworkConnectable connectable
                && connectable.canConnectServerCable(state, side);
    }
}
