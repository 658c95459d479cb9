package com.selvoza.chemistry.item;

import com.selvoza.chemistry.block.ItemCableFilterType;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;

/**
 * Filter card for an item cable connection; the advanced card holds more entries and needs a
 * cable with advanced filter support.
 */
public final class ItemCableFilterItem extends Item {
    private final ItemCableFilterType filterType;

    public ItemCableFilterItem(Properties properties) {
        this(properties, false);
    }

    public ItemCableFilterItem(Properties properties, boolean advanced) {
        super(properties);
        this.filterType = advanced ? ItemCableFilterType.ADVANCED : ItemCableFilterType.BASIC;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay tooltipDisplay,
                                Consumer<Component> tooltipAdder, TooltipFlag flag) {
        super.appendHoverText(stack, context, tooltipDisplay, tooltipAdder, flag);
        tooltipAdder.accept(Component.translatable("tooltip.kelimchemistry.item_cable_filter.slots", filterType.slotCount())
                .withStyle(ChatFormatting.AQUA));
        tooltipAdder.accept(Component.translatable("tooltip.kelimchemistry.item_cable_filter.install")
                .withStyle(ChatFormatting.GRAY));
    }
}
