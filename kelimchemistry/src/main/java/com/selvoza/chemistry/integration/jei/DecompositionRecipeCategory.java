/*
 * Shows an ItemComposition as a decomposition in JEI. The source item is the input, and its
 * component sample stacks are the outputs, laid out in a grid three columns wide.
 */
package com.selvoza.chemistry.integration.jei;

import com.selvoza.chemistry.core.ItemComposition;
import com.selvoza.chemistry.machine.ChemistryRecipeDisplay;
import com.selvoza.chemistry.registry.ModBlocks;

import java.util.List;

import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.category.AbstractRecipeCategory;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public final class DecompositionRecipeCategory extends AbstractRecipeCategory<ItemComposition> {

    public DecompositionRecipeCategory(IGuiHelper guiHelper) {
        super(
                KelimChemistryJeiPlugin.DECOMPOSITION,
                Component.translatable("jei.kelimchemistry.decomposition"),
                guiHelper.createDrawableItemLike(ModBlocks.DECOMPOSER.get()),
                140,
                66);
    }

    @Override
    public void setRecipe(IRecipeLayoutBuilder builder, ItemComposition recipe,
            IFocusGroup focuses) {
        ItemStack source = ChemistryRecipeDisplay.sourceStack(recipe);
        // An empty source stack means no input slot is added, but the output grid is still drawn.
        if (!source.isEmpty()) {
            builder.addInputSlot(4, 24).setStandardSlotBackground().add(source);
        }
        List<ItemStack> outputs = ChemistryRecipeDisplay.sampleStacks(recipe);
        for (int index = 0; index < outputs.size(); index++) {
            // Index modulo 3 gives the column and integer division gives the row, with rows 28
            // pixels apart. For index 4 that is column 1, row 1, so the slot sits at x 87, y 41.
            int column = index % 3;
            int row = index / 3;
            builder.addOutputSlot(65 + column * 22, 13 + row * 28)
                    .setOutputSlotBackground()
                    .add(outputs.get(index));
        }
    }
}
