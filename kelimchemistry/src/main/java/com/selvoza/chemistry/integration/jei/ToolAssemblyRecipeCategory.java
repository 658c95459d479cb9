/*
 * Shows tool assembly table recipes in JEI on a 176 by 74 panel with the table as icon. setRecipe
 * places an optional tool slot, a grid of component slots and the result slot. There is no draw
 * override, so the panel holds only these slots.
 */
package com.selvoza.chemistry.integration.jei;

import com.selvoza.chemistry.registry.ModBlocks;
import com.selvoza.chemistry.toolassembly.ToolAssemblyRecipe;

import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.category.AbstractRecipeCategory;

import net.minecraft.network.chat.Component;

public final class ToolAssemblyRecipeCategory extends AbstractRecipeCategory<ToolAssemblyRecipe> {
    public ToolAssemblyRecipeCategory(IGuiHelper guiHelper) {
        super(
                KelimChemistryJeiPlugin.TOOL_ASSEMBLY,
                Component.translatable("jei.kelimchemistry.tool_assembly"),
                guiHelper.createDrawableItemLike(ModBlocks.TOOL_ASSEMBLY_TABLE.get()),
                176,
                74
        );
    }

    @Override
    public void setRecipe(IRecipeLayoutBuilder builder, ToolAssemblyRecipe recipe, IFocusGroup focuses) {
        // A recipe without a tool gets no slot here, and the component slots keep their positions
        // either way.
        if (recipe.tool() != null) {
            builder.addInputSlot(4, 28)
                    .setStandardSlotBackground()
                    .add(recipe.tool().displayStack());
        }

        for (int index = 0; index < recipe.components().size(); index++) {
            // Components fill a grid four wide from x 30, with a 22 px column step and a 28 px row
            // step; index 5 sits at x 52, y 41.
            int x = 30 + index % 4 * 22;
            int y = 13 + index / 4 * 28;
            builder.addInputSlot(x, y)
                    .setStandardSlotBackground()
                    .add(recipe.components().get(index).displayStack());
        }

        builder.addOutputSlot(152, 28)
                .setOutputSlotBackground()
                .add(recipe.resultStack());
    }
}
