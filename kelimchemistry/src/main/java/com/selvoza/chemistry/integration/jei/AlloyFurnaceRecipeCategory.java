/*
 * Shows alloy furnace recipes in JEI. The constructor fixes the recipe type, the translated title,
 * the furnace block as icon and a 160 by 70 pixel panel. JEI then calls setRecipe to place the
 * item slots for one AlloyFurnaceRecipe, and draw to write its energy and time figures beside
 * them.
 */
package com.selvoza.chemistry.integration.jei;

import com.selvoza.chemistry.machine.AlloyFurnaceRecipe;
import com.selvoza.chemistry.registry.ModBlocks;

import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.category.AbstractRecipeCategory;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

public final class AlloyFurnaceRecipeCategory extends AbstractRecipeCategory<AlloyFurnaceRecipe> {
    public AlloyFurnaceRecipeCategory(IGuiHelper guiHelper) {
        super(
                KelimChemistryJeiPlugin.ALLOY_FURNACE,
                Component.translatable("jei.kelimchemistry.alloy_furnace"),
                guiHelper.createDrawableItemLike(ModBlocks.ALLOY_FURNACE.get()),
                160,
                70
        );
    }

    @Override
    public void setRecipe(IRecipeLayoutBuilder builder, AlloyFurnaceRecipe recipe, IFocusGroup focuses) {
        // Inputs run in a single row with a 22 px step, so three inputs sit at x 4, 26 and 48,
        // left of the output slot at x 136.
        for (int index = 0; index < recipe.inputs().size(); index++) {
            builder.addInputSlot(4 + index * 22, 25)
                    .setStandardSlotBackground()
                    .add(recipe.inputs().get(index).displayStack());
        }

        builder.addOutputSlot(136, 25)
                .setOutputSlotBackground()
                .add(recipe.resultStack());
    }

    @Override
    public void draw(
            AlloyFurnaceRecipe recipe,
            IRecipeSlotsView recipeSlotsView,
            GuiGraphicsExtractor graphics,
            double mouseX,
            double mouseY
    ) {
        Font font = Minecraft.getInstance().font;
        // Each line passes its number as the translation argument, so the lang entry decides the
        // wording and units. Starting at x 76 puts the text after the third input slot at x 48.
        graphics.text(font, Component.translatable("jei.kelimchemistry.alloy_furnace.energy", recipe.energyPerTick()), 76, 20, 0xFF263238, false);
        graphics.text(font, Component.translatable("jei.kelimchemistry.alloy_furnace.time", recipe.processTime()), 76, 36, 0xFF607D8B, false);
    }
}
