/*
 * Lays out one CompoundDecomposition for JEI, with its single input on the left and each output
 * sample stack in one row to the right. The category uses the decomposer block as its icon.
 */
package com.selvoza.chemistry.integration.jei;

import com.selvoza.chemistry.machine.ChemistryRecipeDisplay;
import com.selvoza.chemistry.machine.CompoundDecomposition;
import com.selvoza.chemistry.registry.ModBlocks;

import java.util.List;

import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.category.AbstractRecipeCategory;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public final class CompoundDecompositionRecipeCategory
        extends AbstractRecipeCategory<CompoundDecomposition> {

    public CompoundDecompositionRecipeCategory(IGuiHelper guiHelper) {
        // Registers under the plugin's compound decomposition id with a 140 by 52 pixel area,
        // shorter than the item composition categories because outputs use a single row.
        super(
                KelimChemistryJeiPlugin.COMPOUND_DECOMPOSITION,
                Component.translatable("jei.kelimchemistry.compound_decomposition"),
                guiHelper.createDrawableItemLike(ModBlocks.DECOMPOSER.get()),
                140,
                52);
    }

    @Override
    public void setRecipe(IRecipeLayoutBuilder builder, CompoundDecomposition recipe,
            IFocusGroup focuses) {
        // The input is wrapped in a one-element list so sampleStacks can be reused. Only the first
        // resulting stack is shown, and no input slot is added if none comes back.
        List<ItemStack> input = ChemistryRecipeDisplay.sampleStacks(List.of(recipe.input()));
        if (!input.isEmpty()) {
            builder.addInputSlot(4, 18).setStandardSlotBackground().add(input.getFirst());
        }
        List<ItemStack> outputs = ChemistryRecipeDisplay.sampleStacks(recipe.outputs());
        for (int index = 0; index < outputs.size(); index++) {
            // Outputs are spaced 22 pixels apart on one row with no wrapping, so indices 0, 1 and
            // 2 land at x 66, 88 and 110.
            builder.addOutputSlot(66 + index * 22, 18)
                    .setOutputSlotBackground()
                    .add(outputs.get(index));
        }
    }
}
