/*
 * Keeps a portable energy bank's FE charge in the item stack's custom data and carries it into the
 * placed block. storedEnergy and setStoredEnergy are the only readers and writers of the stored
 * key, and both clamp to the small bank capacity. When the block is placed, the stack's charge is
 * copied into the new machine block entity on the server. The durability bar and tooltip show the
 * same clamped value.
 */
package com.selvoza.chemistry.item;

import com.selvoza.chemistry.block.entity.ChemistryMachineBlockEntity;
import com.selvoza.chemistry.machine.ChemistryEnergy;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/**
 * Portable FE storage that keeps its charge on the item stack.
*/
public final class SmallEnergyBankItem extends BlockItem {
    private static final String ENERGY_KEY = "kelimchemistry_energy";

    public SmallEnergyBankItem(Block block, Properties properties) {
        super(block, properties);
    }

    /**
     * Reads the saved integer, which is 0 when there is no custom data or no key, then clamps it
     * to the range from 0 to capacity. Out-of-range data written by other means therefore never
     * shows up.
     */
    public static int storedEnergy(ItemStack stack) {
        return Math.max(
            0,
            Math.min(
                ChemistryEnergy.SMALL_ENERGY_BANK_CAPACITY,
                stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag().getIntOr(ENERGY_KEY, 0)
            )
        );
    }

    public static void setStoredEnergy(ItemStack stack, int amount) {
        int clamped = Math.max(0, Math.min(ChemistryEnergy.SMALL_ENERGY_BANK_CAPACITY, amount));
        // At zero the key is removed rather than stored as 0. storedEnergy reads a missing key as
        // 0 anyway, so an empty bank carries no energy entry.
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> {
            if (clamped == 0) {
                tag.remove(ENERGY_KEY);
            } else {
                tag.putInt(ENERGY_KEY, clamped);
            }
        });
    }

    @Override
    protected boolean updateCustomBlockEntityTag(
        BlockPos pos,
        Level level,
        @Nullable Player player,
        ItemStack stack,
        BlockState placedState
    ) {
        boolean changed = super.updateCustomBlockEntityTag(pos, level, player, stack, placedState);
        // Only the server pushes the charge, and only into a ChemistryMachineBlockEntity.
        // Returning true reports a change even when the base call made none.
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
        // The result is scaled to a 13-step bar. For example, 50,000 of 100,000 FE gives 13 × 0.5
        // = 6.5, which rounds to 7. The floor of 1 keeps a tiny charge visible: 100 FE gives
        // 0.013, which rounds to 0 and is raised to 1.
        return Math.max(1, Math.round(13.0F * storedEnergy(stack) / ChemistryEnergy.SMALL_ENERGY_BANK_CAPACITY));
    }

    @Override
    public int getBarColor(ItemStack stack) {
        return 0x20D9E8;
    }

    @Override
    public void appendHoverText(
        ItemStack stack,
        TooltipContext context,
        TooltipDisplay tooltipDisplay,
        Consumer<Component> tooltipAdder,
        TooltipFlag flag
    ) {
        super.appendHoverText(stack, context, tooltipDisplay, tooltipAdder, flag);
        tooltipAdder.accept(
            Component.translatable(
                "tooltip.kelimchemistry.energy_bank.stored",
                storedEnergy(stack),
                ChemistryEnergy.SMALL_ENERGY_BANK_CAPACITY
            ).withStyle(ChatFormatting.AQUA)
        );
    }
}
