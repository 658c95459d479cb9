/*
 * Shared block for the chemistry machines, set up by a ChemistryMachineKind that decides how a
 * click with an item is handled. Each instance creates a ChemistryMachineBlockEntity and, only on
 * the server, ticks it through serverTick. A click is routed in priority order. A sneaking player
 * with a wrench collects the machine, and a wrench on an energy bank cycles the clicked side. A
 * geothermal or fuel cell generator first tries a fluid container exchange. Anything else opens
 * the block entity's menu.
 */
package com.selvoza.chemistry.block;

import com.selvoza.chemistry.block.entity.ChemistryMachineBlockEntity;
import com.selvoza.chemistry.item.CableWrenchItem;
import com.selvoza.chemistry.machine.ChemistryMachineKind;
import com.selvoza.chemistry.machine.EnergyBankSideMode;
import com.selvoza.chemistry.registry.ModBlockEntities;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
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
import net.neoforged.neoforge.transfer.fluid.FluidUtil;

import org.jspecify.annotations.Nullable;

public class ChemistryMachineBlock extends BaseEntityBlock {
    private final ChemistryMachineKind kind;
    private final MapCodec<ChemistryMachineBlock> codec;

    public ChemistryMachineBlock(BlockBehaviour.Properties properties, ChemistryMachineKind kind) {
        super(properties);
        this.kind = kind;
        // The codec lambda captures kind, so a block rebuilt from it keeps the same machine kind;
        // subclasses with their own state supply their own codec.
        this.codec = simpleCodec(nextProperties -> new ChemistryMachineBlock(nextProperties, kind));
    }

    public ChemistryMachineKind kind() {
        return kind;
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return codec;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ChemistryMachineBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Client levels get no ticker, so machine logic runs only server-side; capturing
        // serverLevel gives the lambda a ServerLevel without casting its own level argument.
        if (!(level instanceof ServerLevel serverLevel)) return null;
        // createTickerHelper yields null unless the requested type is CHEMISTRY_MACHINE, which is
        // what lets the lambda treat the entity as a machine block entity.
        return createTickerHelper(
                type,
                ModBlockEntities.CHEMISTRY_MACHINE.get(),
                (tickLevel, pos, tickState, entity) -> entity.serverTick(serverLevel, pos, tickState)
        );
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
        return openMenu(level, pos, player);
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
        // Checked before the energy bank branch, so a sneaking wrench click collects even an
        // energy bank instead of cycling a side.
        if (stack.getItem() instanceof CableWrenchItem && player.isShiftKeyDown()) {
            return CableWrenchItem.collectMachine(level, pos, kind, player);
        }
        if (stack.getItem() instanceof CableWrenchItem
                && (kind == ChemistryMachineKind.ENERGY_BANK
                || kind == ChemistryMachineKind.SMALL_ENERGY_BANK)) {
            // The client only reports success; the server cycles the mode and sends the message.
            if (level.isClientSide()) return InteractionResult.SUCCESS;
            if (level.getBlockEntity(pos) instanceof ChemistryMachineBlockEntity bank) {
                // The side is the clicked face: clicking the north face cycles the north side, and
                // the message names it through direction.minecraft.north.
                EnergyBankSideMode mode = bank.cycleEnergyBankSide(hit.getDirection());
                // A switch expression over an enum must be exhaustive, so adding an
                // EnergyBankSideMode constant will not compile until it gets a key here.
                String translationKey = switch (mode) {
                    case INPUT -> "message.kelimchemistry.energy_bank.side.input";
                    case OUTPUT -> "message.kelimchemistry.energy_bank.side.output";
                    case INPUT_OUTPUT -> "message.kelimchemistry.energy_bank.side.input_output";
                };
                player.sendOverlayMessage(Component.translatable(
                        translationKey,
                        Component.translatable("direction.minecraft." + hit.getDirection().getName())
                ));
            }
            // Success is returned even when no block entity is found, so a wrench click on a bank
            // never falls through to opening the menu.
            return InteractionResult.SUCCESS_SERVER;
        }
        // Only the server attempts the exchange; if no fluid moves, or on the client, control
        // falls through to opening the menu.
        if ((kind == ChemistryMachineKind.GEOTHERMAL_GENERATOR
                || kind == ChemistryMachineKind.FUEL_CELL_GENERATOR)
                && !level.isClientSide()
                && FluidUtil.interactWithFluidHandler(player, hand, level, pos, hit.getDirection(), null)) {
            return InteractionResult.SUCCESS_SERVER;
        }
        return openMenu(level, pos, player);
    }

    /**
     * Opens the menu only server-side and only when the block entity is a MenuProvider; passing
     * pos sends the position along with the open request. Reports success on both sides even when
     * no menu opened.
     */
    private static InteractionResult openMenu(Level level, BlockPos pos, Player player) {
        if (!level.isClientSide() && level.getBlockEntity(pos) instanceof MenuProvider menuProvider) {
            player.openMenu(menuProvider, pos);
        }
        return level.isClientSide() ? InteractionResult.SUCCESS : InteractionResult.SUCCESS_SERVER;
    }
}
