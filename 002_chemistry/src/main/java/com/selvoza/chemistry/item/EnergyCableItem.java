package com.selvoza.chemistry.item;

import com.selvoza.chemistry.block.EnergyCableBlock;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.block.Block;

/**
 * Block item for an energy cable; the tooltip reads the rate and hazards from the cable block.
 */
public final class EnergyCableItem extends BlockItem {
    public EnergyCableItem(Block block, Properties properties) {
        super(block, properties);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay tooltipDisplay,
                                Consumer<Component> tooltipAdder, TooltipFlag flag) {
        super.appendHoverText(stack, context, tooltipDisplay, tooltipAdder, flag);
        if (!(getBlock() instanceof EnergyCableBlock cable)) {
            return;
        }
        tooltipAdder.accept(Component.translatable("tooltip.kelimchemistry.cable.rate.energy", cable.transferRate())
                .withStyle(ChatFormatting.AQUA));
        if (cable.isWaterSensitive()) {
            tooltipAdder.accept(Component.translatable("tooltip.kelimchemistry.energy_cable.water_sensitive")
                    .withStyle(ChatFormatting.RED));
        }
        if (cable.shocksOnContact()) {
            tooltipAdder.accept(Component.translatable("tooltip.kelimchemistry.energy_cable.shocks")
                    .withStyle(ChatFormatting.RED));
        }
    }
}
