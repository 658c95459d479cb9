/*
 * A fluid tank block that pairs with a FluidTankBlockEntity and handles right-clicks. An empty
 * hand shows the contents. A held item is offered to NeoForge's FluidUtil to move fluid, and the
 * contents are shown if nothing moved. Sneaking with a CableWrenchItem picks up an empty tank as
 * an item. The client side only returns SUCCESS, and all state changes and messages happen on the
 * server.
 */
package com.selvoza.chemistry.block;

import com.selvoza.chemistry.block.entity.FluidTankBlockEntity;
import com.selvoza.chemistry.item.CableWrenchItem;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.transfer.fluid.FluidUtil;

public final class FluidTankBlock extends BaseEntityBlock {
    /**
     * Set per block instance; it is read only by the lava bucket check in useItemOn.
     */
    private final boolean heatResistant;
    private final MapCodec<FluidTankBlock> codec;

    public FluidTankBlock(BlockBehaviour.Properties properties, boolean heatResistant) {
        super(properties);
        this.heatResistant = heatResistant;
        // simpleCodec supplies only the properties, so the lambda captures heatResistant;
        // otherwise a decoded block would lose the flag.
        this.codec = simpleCodec(nextProperties -> new FluidTankBlock(nextProperties, heatResistant));
    }

    public boolean isHeatResistant() {
        return heatResistant;
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return codec;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new FluidTankBlockEntity(pos, state);
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    protected InteractionResult useWithoutItem(
            BlockState state,
            Level level,
            BlockPos pos,
            Player player,
            BlockHitResult hit
    ) {
        // Only the server shows the contents. If there is no tank entity at pos, nothing is shown
        // but the click still succeeds.
        if (!level.isClientSide() && level.getBlockEntity(pos) instanceof FluidTankBlockEntity tank) {
            tank.showContents(player);
        }
        return level.isClientSide() ? InteractionResult.SUCCESS : InteractionResult.SUCCESS_SERVER;
    }

    @Override
    protected InteractionResult useItemOn(
            ItemStack stack,
            BlockState state,
            Level level,
            BlockPos pos,
            Player player,
            InteractionHand hand,
            BlockHitResult hit
    ) {
        // This check comes before the client-side return, so both sides enter collectTank and each
        // gets its own result there.
        if (stack.getItem() instanceof CableWrenchItem && player.isShiftKeyDown()) {
            return collectTank(level, pos, state, player);
        }

        if (level.isClientSide()) {
            return InteractionResult.SUCCESS;
        }

        if (!(level.getBlockEntity(pos) instanceof FluidTankBlockEntity tank)) {
            return InteractionResult.PASS;
        }

        // Checked before FluidUtil so a tank without heat resistance never takes lava from a
        // bucket.
        if (!heatResistant && stack.is(Items.LAVA_BUCKET)) {
            player.sendOverlayMessage(Component.translatable(
                    "message.kelimchemistry.fluid_tank.requires_heat_resistance"
            ));
            return InteractionResult.FAIL;
        }

        // A true result means fluid moved between the held item and the tank, so the contents
        // message is skipped.
        if (FluidUtil.interactWithFluidHandler(player, hand, level, pos, hit.getDirection(), null)) {
            return InteractionResult.SUCCESS_SERVER;
        }

        // Reached when the held item moved no fluid, such as a non-container or a transfer that
        // could not proceed.
        tank.showContents(player);
        return InteractionResult.SUCCESS_SERVER;
    }

    private static InteractionResult collectTank(Level level, BlockPos pos, BlockState state, Player player) {
        if (level.isClientSide()) {
            return InteractionResult.SUCCESS;
        }
        // The ServerLevel cast is needed for the destroyBlock call below.
        if (!(level instanceof ServerLevel serverLevel) || !(level.getBlockEntity(pos) instanceof FluidTankBlockEntity tank)) {
            return InteractionResult.PASS;
        }
        // Only empty tanks can be collected, because the stack built below is a bare block item
        // that carries no fluid.
        if (!tank.isEmpty()) {
            player.sendOverlayMessage(Component.translatable("message.kelimchemistry.fluid_tank.empty_before_collecting"));
            return InteractionResult.FAIL;
        }

        // Built from the state's own block, so the returned item is the same heat-resistant or
        // plain variant.
        ItemStack tankStack = new ItemStack(state.getBlock());
        // Passing false suppresses the normal drops, because the stack is given directly; if
        // destruction fails, nothing is given.
        if (!serverLevel.destroyBlock(pos, false, player, 512)) {
            return InteractionResult.FAIL;
        }
        // Players with infinite materials get no item, and if the inventory is full the stack is
        // dropped instead.
        if (!player.hasInfiniteMaterials() && !player.addItem(tankStack)) {
            player.drop(tankStack, false);
        }
        player.sendOverlayMessage(Component.translatable("message.kelimchemistry.fluid_tank.collected"));
        return InteractionResult.SUCCESS_SERVER;
    }
}
