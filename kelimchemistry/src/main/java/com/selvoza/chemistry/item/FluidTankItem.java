/*
 * Block item for a fluid tank whose tooltip gives a fixed capacity and then which fluids it
 * accepts. The fluid line is chosen by a flag passed when the item is built. Neither line reads
 * the stack, so every stack of one item shows identical text.
 */
package com.selvoza.chemistry.item;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.block.Block;

public final class FluidTankItem extends BlockItem {
    /**
     * Fixed per item instance; true shows the heat-resistant-fluids line, false shows the
     * water-only line.
     */
    private final boolean heatResistant;

    public FluidTankItem(Block block, Properties properties, boolean heatResistant) {
        super(block, properties);
        this.heatResistant = heatResistant;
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
        // The value 16000 is a constant translation argument, so the shown capacity never depends
        // on the stack or on heatResistant.
        tooltipAdder.accept(Component.translatable("tooltip.kelimchemistry.fluid_tank.capacity", 16000)
                .withStyle(ChatFormatting.AQUA));
        // Styled gray, unlike the aqua capacity line above it, and added second so it always
        // follows the capacity.
        tooltipAdder.accept(Component.translatable(heatResistant
                        ? "tooltip.kelimchemistry.fluid_tank.heat_resistant_fluids"
                        : "tooltip.kelimchemistry.fluid_tank.water_only")
                .withStyle(ChatFormatting.GRAY));
    }
}
