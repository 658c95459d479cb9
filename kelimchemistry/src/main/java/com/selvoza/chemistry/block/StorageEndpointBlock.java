package com.selvoza.chemistry.block;

import com.selvoza.chemistry.block.entity.StorageEndpointBlockEntity;
import com.selvoza.chemistry.item.CableWrenchItem;
import com.selvoza.chemistry.storage.StorageEndpointMode;
import com.selvoza.chemistry.storage.StorageNetworkConnectable;
import com.selvoza.chemistry.storage.StorageNetworkTopology;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Storage endpoint as a block of its own: FACING points at the inventory it serves, and every
 * other face joins the storage network. The mode alone decides whether it imports, exports or
 * stores.
 */
public final class StorageEndpointBlock extends BaseEntityBlock implements StorageNetworkConnectable {
    /**
     * FACING allows all six directions, so an endpoint can also serve an inventory above or below
     * it.
     */
    public static final EnumProperty<Direction> FACING = BlockStateProperties.FACING;
    private final StorageEndpointMode mode;
    private final MapCodec<StorageEndpointBlock> codec;

    public StorageEndpointBlock(BlockBehaviour.Properties properties, StorageEndpointMode mode) {
        super(properties);
        this.mode = mode;
        // The codec keeps the mode, which is not part of the properties.
        this.codec = simpleCodec(nextProperties -> new StorageEndpointBlock(nextProperties, mode));
        // NORTH is only the default; placement always sets FACING.
        registerDefaultState(this.stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    /**
     * The mode is fixed per block instance and does not change with the state.
     */
    public StorageEndpointMode mode() {
        return this.mode;
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return this.codec;
    }

    /**
     * Faces the block that was clicked, so the endpoint serves the inventory it was placed
     * against; the networks around are invalidated on the server.
     */
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Invalidation runs on the server before the state is returned, so the networks rescan
        // with this endpoint.
        if (context.getLevel() instanceof ServerLevel level) {
            StorageNetworkTopology.invalidateAround(level, context.getClickedPos());
        }
        // Example: clicking the top face of a chest gives UP as the clicked face, so FACING
        // becomes DOWN, toward the chest.
        return defaultBlockState().setValue(FACING, context.getClickedFace().getOpposite());
    }

    /**
     * The inventory face carries no cable link.
     */
    @Override
    public boolean canConnectServerCable(BlockState state, Direction side) {
        // Example: with FACING west, a cable to the west gets no link, while the other five faces
        // do.
        return side != state.getValue(FACING);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new StorageEndpointBlockEntity(pos, state);
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        return openMenu(level, pos, player);
    }

    /**
     * Shift clicking with a cable wrench breaks the endpoint with its drops; any other use opens
     * the filter screen.
     */
    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player,
            InteractionHand hand, BlockHitResult hit) {
        if (stack.getItem() instanceof CableWrenchItem && player.isShiftKeyDown()) {
            // The client only reports success; the block is broken on the server.
            if (level.isClientSide()) return InteractionResult.SUCCESS;
            // Unlike the archive pickup, this break keeps the normal drops; a failed break returns
            // FAIL.
            return level.destroyBlock(pos, true, player, 512) ? InteractionResult.SUCCESS_SERVER : InteractionResult.FAIL;
        }
        return openMenu(level, pos, player);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    private static InteractionResult openMenu(Level level, BlockPos pos, Player player) {
        // The menu is opened on the server only; without an endpoint entity nothing opens, yet
        // both sides still report success.
        if (!level.isClientSide() && level.getBlockEntity(pos) instanceof StorageEndpointBlockEntity endpoint) {
            // The client menu reads the position and then a side byte; -1 marks an endpoint block
            // rather than a cable face.
            player.openMenu(endpoint, buffer -> {
                buffer.writeBlockPos(pos);
                buffer.writeByte(-1);
            });
        }
        return level.isClientSide() ? InteractionResult.SUCCESS : InteractionResult.SUCCESS_SERVER;
    }
}
