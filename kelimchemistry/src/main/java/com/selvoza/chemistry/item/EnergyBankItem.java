/*
 * Block item for the energy bank that carries the bank's charge in custom data between pickup and
 * placement. CableWrenchItem.collectMachine writes the charge through setStoredEnergy, and
 * placement copies it into the new block entity. Both reading and writing clamp the value to the
 * range 0 to ENERGY_BANK_CAPACITY. Placement is refused when
 * ChemistryMachineBlockEntity.canPlaceEnergyBank rejects the position. The durability bar and the
 * tooltip show the charge.
 */
package com.selvoza.chemistry.item;

import com.selvoza.chemistry.block.entity.ChemistryMachineBlockEntity;
import com.selvoza.chemistry.machine.ChemistryEnergy;

import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

public final class EnergyBankItem extends BlockItem {
    private static final String ENERGY_KEY = "kelimchemistry_energy";

    public EnergyBankItem(Block block, Properties properties) {
        super(block, properties);
    }

    /**
     * Clamps on read as well, so an out-of-range stored value still gives a number within range. A
     * missing key reads as 0.
     */
    public static int storedEnergy(ItemStack stack) {
        CustomData data = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        return Math.max(0, Math.min(ChemistryEnergy.ENERGY_BANK_CAPACITY,
                data.copyTag().getIntOr(ENERGY_KEY, 0)));
    }

    /**
     * A charge of 0 or less removes the key instead of storing zero. Values above capacity are
     * stored as the capacity.
     */
    public static void setStoredEnergy(ItemStack stack, int amount) {
        int clamped = Math.max(0, Math.min(ChemistryEnergy.ENERGY_BANK_CAPACITY, amount));
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> {
            if (clamped == 0) {
                tag.remove(ENERGY_KEY);
            } else {
                tag.putInt(ENERGY_KEY, clamped);
            }
        });
    }

    @Override
    protected boolean canPlace(BlockPlaceContext context, BlockState stateForPlacement) {
        if (!super.canPlace(context, stateForPlacement)) {
            return false;
        }
        BlockPos pos = context.getClickedPos();
        // The check runs on both sides, but the refusal message is sent only from the server.
        boolean allowed = ChemistryMachineBlockEntity.canPlaceEnergyBank(context.getLevel(), pos);
        Player player = context.getPlayer();
        if (!allowed && player != null && !context.getLevel().isClientSide()) {
            player.sendOverlayMessage(Component.translatable(
                    "message.kelimchemistry.energy_bank.network_full",
                    ChemistryEnergy.ENERGY_BANK_NETWORK_LIMIT));
        }
        return allowed;
    }

    @Override
    protected boolean updateCustomBlockEntityTag(BlockPos pos, Level level, @Nullable Player player,
                                                 ItemStack stack, BlockState placedState) {
        // The superclass first applies any block-entity data carried on the stack. The charge is
        // then written over it, and true is returned because the block entity was changed.
        boolean changed = super.updateCustomBlockEntityTag(pos, level, player, stack, placedState);
        if (!level.isClientSide() && level.getBlockEntity(pos) instanceof ChemistryMachineBlockEntity bank) {
            bank.setLocalEnergyStored(storedEnergy(stack));
            return true;
        }
        return changed;
    }

    @Override
    public boolean isBarVisible(ItemStack stack) {
        return storedEnergy(stack) > 0;
    }

    @Override
    public int getBarWidth(ItemStack stack) {
        // The bar is 13 units wide at full charge. At half capacity, 13 × 0.5 = 6.5 rounds to 7.
        // The minimum of 1 keeps a tiny charge visible, and the bar only shows at all when the
        // charge is above 0.
        return Math.max(1, Math.round(13.0F * storedEnergy(stack)
                / ChemistryEnergy.ENERGY_BANK_CAPACITY));
    }

    @Override
    public int getBarColor(ItemStack stack) {
        return 0x20D9E8;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay tooltipDisplay,
                                Consumer<Component> tooltipAdder, TooltipFlag flag) {
        super.appendHoverText(stack, context, tooltipDisplay, tooltipAdder, flag);
        tooltipAdder.accept(Component.translatable(
                        "tooltip.kelimchemistry.energy_bank.stored",
                        storedEnergy(stack),
                        ChemistryEnergy.ENERGY_BANK_CAPACITY)
                .withStyle(net.minecraft.ChatFormatting.AQUA));
    }
}
