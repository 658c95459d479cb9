/*
 * Shows the fuel cell generator's power recipe in JEI on a 150 by 66 panel with the generator
 * block as icon. setRecipe places the sampled input items in a row, plus a fluid gauge for the
 * fluid the recipe outputs. draw writes the energy per tick, the cycle length with its energy, and
 * the water per cycle.
 */
package com.selvoza.chemistry.integration.jei;

import com.selvoza.chemistry.machine.ChemistryRecipeDisplay;
import com.selvoza.chemistry.machine.FuelCellGenerationRecipe;
import com.selvoza.chemistry.registry.ModBlocks;

import java.util.List;
import java.util.Locale;

import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.category.AbstractRecipeCategory;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public final class FuelCellGenerationRecipeCategory extends AbstractRecipeCategory<FuelCellGenerationRecipe> {
    public FuelCellGenerationRecipeCategory(IGuiHelper guiHelper) {
        super(
                KelimChemistryJeiPlugin.FUEL_CELL_GENERATION,
                Component.translatable("jei.kelimchemistry.fuel_cell_generation"),
                guiHelper.createDrawableItemLike(ModBlocks.FUEL_CELL_GENERATOR.get()),
                150,
                66
        );
    }

    @Override
    public void setRecipe(IRecipeLayoutBuilder builder, FuelCellGenerationRecipe recipe, IFocusGroup focuses) {
        List<ItemStack> inputs = ChemistryRecipeDisplay.sampleStacks(recipe.inputs());
        for (int index = 0; index < inputs.size(); index++) {
            // Inputs sit in one row with a 22 px step, at x 4, 26, 48 and so on, left of the text
            // at x 53.
            builder.addInputSlot(4 + index * 22, 14)
                    .setStandardSlotBackground()
                    .add(inputs.get(index));
        }

        // The gauge capacity equals the amount added, so the 16 by 34 gauge draws full; the true
        // flag asks JEI to show that capacity.
        builder.addOutputSlot(126, 13)
                .setOutputSlotBackground()
                .setFluidRenderer(recipe.waterPerCycle(), true, 16, 34)
                .add(recipe.outputFluid(), recipe.waterPerCycle());
    }

    @Override
    public void draw(
            FuelCellGenerationRecipe recipe,
            IRecipeSlotsView recipeSlotsView,
            GuiGraphicsExtractor graphics,
            double mouseX,
            double mouseY
    ) {
        Font font = Minecraft.getInstance().font;
        graphics.text(font, Component.translatable("jei.kelimchemistry.fuel_cell_generation.output", recipe.energyPerTick()), 53, 13, 0xFF263238, false);
        // This key takes two arguments, the cycle length in ticks and then the grouped energy per
        // cycle, so its lang entry needs two placeholders in that order.
        graphics.text(font, Component.translatable("jei.kelimchemistry.fuel_cell_generation.cycle", recipe.cycleTicks(), formatEnergy(recipe.energyPerCycle())), 53, 27, 0xFF607D8B, false);
        graphics.text(font, Component.translatable("jei.kelimchemistry.fuel_cell_generation.water", recipe.waterPerCycle()), 53, 41, 0xFF238FC5, false);
    }

    /**
     * Groups digits with spaces under Locale.ROOT, so 50000 prints as "50 000".
     */
    private static String formatEnergy(int value) {
        return String.format(Locale.ROOT, "%,d", value).replace(',', ' ');
    }
}
