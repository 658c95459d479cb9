/*
 * Defines the storage network monitor block, built like the interface block but around
 * StorageNetworkMonitorBlockEntity. Placement on the server invalidates the topology around the
 * new position, and a server-only ticker drives the monitor entity each tick. Use opens the
 * monitor screen, unless the player is shift clicking with a cable wrench, which breaks the block
 * instead. In this class, the ONLINE property only flips through updateVisualState, and only when
 * the value actually changes.
 */
package com.selvoza.chemistry.block;

import com.selvoza.chemistry.block.entity.StorageNetworkMonitorBlockEntity;
import com.selvoza.chemistry.item.CableWrenchItem;
import com.selvoza.chemistry.registry.ModBlockEntities;
import com.selvoza.chemistry.storage.StorageAdvancements;
import com.selvoza.chemistry.storage.StorageNetworkConnectable;
import com.selvoza.chemistry.storage.StorageNetworkStatus;
import com.selvoza.chemistry.storage.StorageNetworkTopology;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;

import org.jspecify.annotations.Nullable;

/**
 * Storage network display whose ONLINE state mirrors whether its network is running; its screen
 * shows the controlling server's status, energy and storage figures.
 */
public final class StorageNetworkMonitorBlock extends BaseEntityBlock implements StorageNetworkConnectable {
    /**
     * Starts false in the default state; afterwards only updateVisualState in this class sets it.
     */
    public static final BooleanProperty ONLINE = BooleanProperty.create("online");
    /**
     * Limited to horizontal directions, so the monitor never faces up or down.
     */
    public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;
    /**
     * The block rebuilds from its properties alone, so one static codec serves every instance.
     */
    private static final MapCodec<StorageNetworkMonitorBlock> CODEC = simpleCodec(StorageNetworkMonitorBlock::new);

    public StorageNetworkMonitorBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Each property added in createBlockStateDefinition needs a default value here.
        this.registerDefaultState(this.stateDefinition.any().setValue(ONLINE, false).setValue(FACING, Direction.NORTH));
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    /**
     * Invalidates the networks around on the server so they take the new monitor in; the front
     * faces the player.
     */
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // This runs before the block stands in the level; client placement prediction skips the
        // invalidation.
        if (context.getLevel() instanceof ServerLevel level) StorageNetworkTopology.invalidateAround(level, context.getClickedPos());
        // The opposite of the player's look direction turns the front toward them; for example, a
        // player looking east gives FACING west.
        return this.defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new StorageNetworkMonitorBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> blockEntityType) {
        // The ticker exists on server levels only and captures serverLevel for the call.
        // createTickerHelper returns null when the type is not STORAGE_NETWORK_MONITOR, so a
        // mismatched block entity type is never ticked.
        return level instanceof ServerLevel serverLevel
                ? createTickerHelper(blockEntityType, ModBlockEntities.STORAGE_NETWORK_MONITOR.get(), (tickLevel, pos, tickState, blockEntity) -> blockEntity.serverTick(serverLevel))
                : null;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        return openMenu(level, pos, player);
    }

    /**
     * Shift clicking with a cable wrench breaks the block with its drops; any other item opens the
     * screen.
     */
    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hitResult) {
        if (stack.getItem() instanceof CableWrenchItem && player.isShiftKeyDown()) {
            // The client answers success at once; the actual break happens on the server.
            if (level.isClientSide()) return InteractionResult.SUCCESS;
            // Drops are enabled so the monitor comes back as loot; if the block is not destroyed,
            // the result is FAIL.
            return level.destroyBlock(pos, true, player, 512) ? InteractionResult.SUCCESS_SERVER : InteractionResult.FAIL;
        }
        return openMenu(level, pos, player);
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // Without this registration, the setValue calls in the constructor and in
        // updateVisualState would have no property to set.
        builder.add(ONLINE, FACING);
    }

    /**
     * Writes a new state only when ONLINE changes, and leaves positions that no longer hold a
     * monitor alone.
     */
    public static void updateVisualState(ServerLevel level, BlockPos pos, boolean online) {
        // The current state is read again, since the position may hold another block by the time
        // the update comes.
        BlockState state = level.getBlockState(pos);
        // The comparison skips the write when ONLINE already has the wanted value. The
        // UPDATE_CLIENTS flag sends the change to clients without neighbour updates.
        if (state.getBlock() instanceof StorageNetworkMonitorBlock && state.getValue(ONLINE) != online)
            level.setBlock(pos, state.setValue(ONLINE, online), Block.UPDATE_CLIENTS);
    }

    /**
     * Opens the menu on the server only; the player earns storage_network_online when the
     * monitor's controller reports ONLINE at that moment.
     */
    private static InteractionResult openMenu(Level level, BlockPos pos, Player player) {
        // Only the server goes on to open the menu, and only when the block entity at the position
        // provides one.
        if (!level.isClientSide() && level.getBlockEntity(pos) instanceof MenuProvider provider) {
            if (level instanceof ServerLevel serverLevel
                    && player instanceof ServerPlayer serverPlayer
                    && provider instanceof StorageNetworkMonitorBlockEntity monitor) {
                // The controller can be null; then the award check is skipped and the menu still
                // opens.
                var controller = monitor.controller(serverLevel);
                if (controller != null && controller.status() == StorageNetworkStatus.ONLINE)
                    StorageAdvancements.award(serverPlayer, "storage_network_online");
            }
            // The block position is passed as opening data so the client menu can find the
            // monitor.
            player.openMenu(provider, pos);
        }
        // Success on both sides lets the client show the use action while the server opens the
        // screen.
        return level.isClientSide() ? InteractionResult.SUCCESS : InteractionResult.SUCCESS_SERVER;
    }
}
