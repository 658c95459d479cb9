/*
 * Shows the same ItemComposition in the reverse direction for JEI. The component sample stacks are
 * the inputs, in a grid three columns wide on the left, and the source item is the single output
 * on the right, under the synthesizer block icon.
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

public final class SynthesisRecipeCategory extends AbstractRecipeCategory<ItemComposition> {

    public SynthesisRecipeCategory(IGuiHelper guiHelper) {
        super(
                KelimChemistryJeiPlugin.SYNTHESIS,
                Component.translatable("jei.kelimchemistry.synthesis"),
                guiHelper.createDrawableItemLike(ModBlocks.SYNTHESIZER.get()),
                140,
                66);
    }

    @Override
    public void setRecipe(IRecipeLayoutBuilder builder, ItemComposition recipe,
            IFocusGroup focuses) {
        List<ItemStack> inputs = ChemistryRecipeDisplay.sampleStacks(recipe);
        for (int index = 0; index < inputs.size(); index++) {
            // Uses the same grid rule as decomposition but starts at x 4. Index 5 gives column 2,
            // row 1, placing the slot at x 48, y 41.
            int column = index % 3;
            int row = index / 3;
            builder.addInputSlot(4 + column * 22, 13 + row * 28)
                    .setStandardSlotBackground()
                    .add(inputs.get(index));
        }
        ItemStack result = ChemistryRecipeDisplay.sourceStack(recipe);
        // The output slot at x 116 sits to the right of the input columns, whose last column
        // starts at x 48. It is skipped when the source stack is empty.
        if (!result.isEmpty()) {
            builder.addOutputSlot(116, 24).setOutputSlotBackground().add(result);
        }
    }
}
