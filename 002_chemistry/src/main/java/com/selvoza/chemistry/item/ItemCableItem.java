package com.selvoza.chemistry.item;

import com.selvoza.chemistry.block.ItemCableBlock;

import java.util.Locale;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.block.Block;

/**
 * Block item for an item cable; the tooltip reads the rate and the filter support from the cable
 * block.
 */
public final class ItemCableItem extends BlockItem {
    public ItemCableItem(Block block, Properties properties) {
        super(block, properties);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay tooltipDisplay,
                                Consumer<Component> tooltipAdder, TooltipFlag flag) {
        super.appendHoverText(stack, context, tooltipDisplay, tooltipAdder, flag);
        if (!(getBlock() instanceof ItemCableBlock cable)) {
            return;
        }
        tooltipAdder.accept(Component.translatable("tooltip.kelimchemistry.cable.rate.item", cable.transferRate())
                .withStyle(ChatFormatting.AQUA));
        // The suffix is the filter level's name, e.g. item_cable.filter.basic.
        tooltipAdder.accept(Component.translatable("tooltip.kelimchemistry.item_cable.filter."
                        + cable.filterSupport().name().toLowerCase(Locale.ROOT))
                .withStyle(ChatFormatting.GRAY));
    }
}
