/*
 * Defines the storage network's server block, whose blockstate carries two boolean flags, online
 * and conflict, both starting false. Code outside the block sets these flags through
 * updateVisualState, which writes a new state only when a flag actually differs. Each block owns a
 * StorageServerBlockEntity, and the ticker is created only on a ServerLevel, where it forwards
 * every tick to the entity's serverTick. Right-clicking opens the entity's menu on the server,
 * whether the hand is empty or holds an item. The one exception is sneaking with a cable wrench,
 * which breaks the block with drops instead.
 */
package com.selvoza.chemistry.block;

import com.selvoza.chemistry.block.entity.StorageServerBlockEntity;
import com.selvoza.chemistry.item.CableWrenchItem;
import com.selvoza.chemistry.registry.ModBlockEntities;
import com.selvoza.chemistry.storage.StorageAdvancements;
import com.selvoza.chemistry.storage.StorageNetworkConnectable;
import com.selvoza.chemistry.storage.StorageNetworkStatus;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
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
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;

import org.jspecify.annotations.Nullable;

/// Server block of the storage network; shows online and conflict state.
public final class StorageServerBlock extends BaseEntityBlock implements StorageNetworkConnectable {

    /**
     * These properties are registered in createBlockStateDefinition and defaulted to false in the
     * constructor; within this file only updateVisualState changes them.
     */
    public static final BooleanProperty ONLINE = BooleanProperty.create("online");
    public static final BooleanProperty CONFLICT = BooleanProperty.create("conflict");
    /**
     * The codec rebuilds the block from its Properties alone, because the constructor takes no
     * other argument; codec() returns this instance.
     */
    private static final MapCodec<StorageServerBlock> CODEC = simpleCodec(StorageServerBlock::new);

    public StorageServerBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any()
                .setValue(ONLINE, false)
                .setValue(CONFLICT, false));
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new StorageServerBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(
            Level level, BlockState state, BlockEntityType<T> type) {
        // The lambda uses the serverLevel captured from this call instead of tickLevel; on the
        // client null is returned, so the entity never ticks there.
        return level instanceof ServerLevel serverLevel
                ? createTickerHelper(type, ModBlockEntities.STORAGE_SERVER.get(),
                (tickLevel, tickPos, tickState, blockEntity) -> blockEntity.serverTick(serverLevel))
                : null;
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    protected InteractionResult useWithoutItem(
            BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        return openMenu(level, pos, player);
    }

    @Override
    protected InteractionResult useItemOn(
            ItemStack stack, BlockState state, Level level, BlockPos pos, Player player,
            InteractionHand hand, BlockHitResult hit) {
        // Sneaking with a cable wrench dismantles the block: the client reports success at once,
        // while the server destroys the block with drops and the player as the breaker.
        if (stack.getItem() instanceof CableWrenchItem && player.isShiftKeyDown()) {
            if (level.isClientSide()) return InteractionResult.SUCCESS;
            // destroyBlock returns false when nothing was destroyed, and that case is reported as
            // FAIL.
            return level.destroyBlock(pos, true, player, 512)
                    ? InteractionResult.SUCCESS_SERVER : InteractionResult.FAIL;
        }
        // Any other held item, or a wrench held without sneaking, takes the same menu path as an
        // empty hand.
        return openMenu(level, pos, player);
    }

    /// Updates the block state only when a visual property actually changed.
    public static void updateVisualState(ServerLevel level, BlockPos pos, boolean online, boolean conflict) {
        BlockState state = level.getBlockState(pos);
        // Returns silently if the block at pos is no longer a server block, so callers need not
        // check first.
        if (!(state.getBlock() instanceof StorageServerBlock)) return;

        // setValue returns the shared cached state, so an identity check detects a change; for
        // example, asking for online true and conflict false on a state that already has both
        // gives next == state, and nothing is sent.
        BlockState next = state.setValue(ONLINE, online).setValue(CONFLICT, conflict);
        if (next != state) {
            // UPDATE_CLIENTS pushes the new state to clients without triggering neighbour updates.
            level.setBlock(pos, next, Block.UPDATE_CLIENTS);
        }
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(ONLINE, CONFLICT);
    }

    /**
     * The menu opens only on the server and only when the block entity is a MenuProvider; the
     * advancement is granted before the menu opens and only while the server entity reports
     * ONLINE.
     */
    private static InteractionResult openMenu(Level level, BlockPos pos, Player player) {
        if (!level.isClientSide()
                && level.getBlockEntity(pos) instanceof MenuProvider provider) {
            if (player instanceof ServerPlayer serverPlayer
                    && provider instanceof StorageServerBlockEntity server
                    && server.status() == StorageNetworkStatus.ONLINE) {
                StorageAdvancements.award(serverPlayer, "storage_network_online");
            }
            player.openMenu(provider, pos);
        }
        // Returns SUCCESS on the client and SUCCESS_SERVER on the server, even when no menu was
        // opened.
        return level.isClientSide() ? InteractionResult.SUCCESS : InteractionResult.SUCCESS_SERVER;
    }
}
