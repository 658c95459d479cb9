package com.selvoza.chemistry.block;

import com.selvoza.chemistry.block.entity.SampleArchiveBlockEntity;
import com.selvoza.chemistry.item.CableWrenchItem;
import com.selvoza.chemistry.item.SampleArchiveItem;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Archive block for chemical samples; picking it up with the cable wrench keeps every stored count
 * on the item, and placing that item puts them back.
 */
public final class SampleArchiveBlock extends BaseEntityBlock {
    private static final MapCodec<SampleArchiveBlock> CODEC = simpleCodec(SampleArchiveBlock::new);

    public SampleArchiveBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new SampleArchiveBlockEntity(pos, state);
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
     * A sneaking wrench use picks the archive up with its contents; any other use opens the
     * archive screen.
     */
    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player,
            InteractionHand hand, BlockHitResult hit) {
        // Only a sneaking wrench use collects the archive; the wrench without sneaking falls
        // through to the screen like any other item.
        if (stack.getItem() instanceof CableWrenchItem && player.isShiftKeyDown()) {
            return collectArchive(level, pos, state, player);
        }
        return openMenu(level, pos, player);
    }

    private static InteractionResult openMenu(Level level, BlockPos pos, Player player) {
        // The client menu reads the position, so it is sent along.
        if (!level.isClientSide() && level.getBlockEntity(pos) instanceof SampleArchiveBlockEntity archive) {
            player.openMenu(archive, pos);
        }
        // Both sides report success even when no archive entity is found, so the use ends here
        // without a screen.
        return level.isClientSide() ? InteractionResult.SUCCESS : InteractionResult.SUCCESS_SERVER;
    }

    /**
     * The counts are copied onto the stack before the block is destroyed, because afterwards the
     * block entity is gone; a failed destroy hands nothing out.
     */
    private static InteractionResult collectArchive(Level level, BlockPos pos, BlockState state, Player player) {
        // The client only reports success; the pickup and the message happen on the server.
        if (level.isClientSide()) {
            return InteractionResult.SUCCESS;
        }
        // Without a server level or an archive entity, nothing is destroyed and PASS is returned.
        if (!(level instanceof ServerLevel serverLevel) || !(level.getBlockEntity(pos) instanceof SampleArchiveBlockEntity archive)) {
            return InteractionResult.PASS;
        }
        // The stack takes its block from the current state, so it is the same archive block that
        // stands here.
        ItemStack archiveStack = new ItemStack(state.getBlock());
        SampleArchiveItem.setContents(archiveStack, archive.copyCounts());
        // No normal drops, so the archive does not come back twice.
        if (!serverLevel.destroyBlock(pos, false, player, 512)) {
            return InteractionResult.FAIL;
        }
        // Players with infinite materials get no item back; others get it in the inventory, or
        // dropped at their feet when it does not fit.
        if (!player.hasInfiniteMaterials() && !player.addItem(archiveStack)) {
            player.drop(archiveStack, false);
        }
        // The message is sent even when no item was handed out.
        player.sendOverlayMessage(Component.translatable("message.kelimchemistry.sample_archive.collected"));
        return InteractionResult.SUCCESS_SERVER;
    }
}
