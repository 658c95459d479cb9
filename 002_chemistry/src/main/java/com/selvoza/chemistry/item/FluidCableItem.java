package com.selvoza.chemistry.item;

import com.selvoza.chemistry.block.FluidCableBlock;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.block.Block;

/**
 * Block item for a fluid pipe; the tooltip reads the rate from the pipe block.
 */
public final class FluidCableItem extends BlockItem {
    public FluidCableItem(Block block, Properties properties) {
        super(block, properties);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay tooltipDisplay,
                                Consumer<Component> tooltipAdder, TooltipFlag flag) {
        super.appendHoverText(stack, context, tooltipDisplay, tooltipAdder, flag);
        if (getBlock() instanceof FluidCableBlock cable) {
            tooltipAdder.accept(Component.translatable("tooltip.kelimchemistry.cable.rate.fluid", cable.transferRate())
                    .withStyle(ChatFormatting.AQUA));
        }
    }
}
