/*
 * Item that carries one fixed ChemicalSample and adds a single aqua tooltip line showing that
 * sample's symbol after the base item's tooltip lines, worded one way for elements and another for
 * every other kind.
 */
package com.selvoza.chemistry.item;

import com.selvoza.chemistry.core.ChemicalKind;
import com.selvoza.chemistry.core.ChemicalSample;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;

public final class ChemicalSampleItem extends Item {
    /**
     * Set once in the constructor and read only when the tooltip is built; every stack of this
     * item shows the same sample.
     */
    private final ChemicalSample sample;

    public ChemicalSampleItem(ChemicalSample sample, Properties properties) {
        super(properties);
        this.sample = sample;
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
        // Only ChemicalKind.ELEMENT selects the symbol key; any other kind falls to the formula
        // key. The same sample.symbol() string fills the key's argument either way.
        String key = sample.kind() == ChemicalKind.ELEMENT
                ? "tooltip.kelimchemistry.chemical_sample.symbol"
                : "tooltip.kelimchemistry.chemical_sample.formula";
        tooltipAdder.accept(Component.translatable(key, sample.symbol())
                .withStyle(ChatFormatting.AQUA));
    }
}
