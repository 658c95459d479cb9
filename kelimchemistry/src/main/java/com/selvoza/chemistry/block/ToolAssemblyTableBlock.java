package com.selvoza.chemistry.block;

import com.selvoza.chemistry.block.entity.ToolAssemblyTableBlockEntity;
import com.selvoza.chemistry.item.CableWrenchItem;
import com.selvoza.chemistry.machine.ChemistryMachineKind;
import com.selvoza.chemistry.registry.ModBlockEntities;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.jspecify.annotations.Nullable;

/**
 * Workbench that assembles electric tools from their parts; its block entity checks the recipe
 * every server tick.
 */
public final class ToolAssemblyTableBlock extends BaseEntityBlock {
    /**
     * simpleCodec rebuilds the block from its properties alone, since the table has no other block
     * fields to encode.
     */
    private static final MapCodec<ToolAssemblyTableBlock> CODEC = simpleCodec(ToolAssemblyTableBlock::new);

    public ToolAssemblyTableBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ToolAssemblyTableBlockEntity(pos, state);
    }

    /**
     * createTickerHelper returns null for any type other than TOOL_ASSEMBLY_TABLE, so the lambda
     * only ever receives this table's block entity.
     */
    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Assembly runs on the server only; clients get no ticker.
        return level instanceof ServerLevel
                ? createTickerHelper(type, ModBlockEntities.TOOL_ASSEMBLY_TABLE.get(),
                (tickLevel, pos, tickState, blockEntity) -> blockEntity.serverTick())
                : null;
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    /**
     * Opens the table on the server; the client menu is built from the position and the recipe
     * list the block entity writes.
     */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // The block entity itself is the MenuProvider. A missing or different block entity at pos
        // opens nothing, and the click still reports success below.
        if (!level.isClientSide() && level.getBlockEntity(pos) instanceof ToolAssemblyTableBlockEntity table) {
            player.openMenu(table, table::writeOpeningData);
        }
        // Success is returned on both sides whether or not a table was found, so the click is
        // always consumed here.
        return level.isClientSide() ? InteractionResult.SUCCESS : InteractionResult.SUCCESS_SERVER;
    }

    // Sneak-wrenching picks the table up like the machines; its parts drop as the block goes.
    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player,
            InteractionHand hand, BlockHitResult hit) {
        // A wrench without sneaking, or any other item, goes to the default item handling instead
        // of being collected.
        if (stack.getItem() instanceof CableWrenchItem && player.isShiftKeyDown()) {
            return CableWrenchItem.collectMachine(level, pos, ChemistryMachineKind.TOOL_ASSEMBLY_TABLE, player);
        }
        return super.useItemOn(stack, state, level, pos, player, hand, hit);
    }
}
