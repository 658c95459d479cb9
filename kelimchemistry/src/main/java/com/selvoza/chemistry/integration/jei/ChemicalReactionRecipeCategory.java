/*
 * Shows chemical reactor reactions in JEI on a 160 by 70 pixel panel with the reactor block as
 * icon. setRecipe turns the reaction's inputs and output into sample item stacks through
 * ChemistryRecipeDisplay and lays them out. draw then writes the energy per tick, the process time
 * and the total energy of one run to the right of the inputs.
 */
package com.selvoza.chemistry.integration.jei;

import com.selvoza.chemistry.machine.ChemicalReaction;
import com.selvoza.chemistry.machine.ChemistryRecipeDisplay;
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

public final class ChemicalReactionRecipeCategory extends AbstractRecipeCategory<ChemicalReaction> {
    public ChemicalReactionRecipeCategory(IGuiHelper guiHelper) {
        super(
                KelimChemistryJeiPlugin.CHEMICAL_REACTION,
                Component.translatable("jei.kelimchemistry.chemical_reaction"),
                guiHelper.createDrawableItemLike(ModBlocks.CHEMICAL_REACTOR.get()),
                160,
                70
        );
    }

    @Override
    public void setRecipe(IRecipeLayoutBuilder builder, ChemicalReaction recipe, IFocusGroup focuses) {
        // The number of slots follows the list that sampleStacks returns, not recipe.inputs()
        // directly.
        var samples = ChemistryRecipeDisplay.sampleStacks(recipe.inputs());
        for (int index = 0; index < samples.size(); index++) {
            // Slots fill a grid three wide, with a 22 px column step and a 28 px row step; index 4
            // lands in column 1, row 1, at x 26, y 38.
            int x = 4 + index % 3 * 22;
            int y = 10 + index / 3 * 28;
            builder.addInputSlot(x, y)
                    .setStandardSlotBackground()
                    .add(samples.get(index));
        }

        List<ItemStack> outputs = ChemistryRecipeDisplay.sampleStacks(List.of(recipe.output()));
        // The output gets a slot only when sampling yields a stack, and only the first stack is
        // shown.
        if (!outputs.isEmpty()) {
            builder.addOutputSlot(136, 25)
                    .setOutputSlotBackground()
                    .add(outputs.getFirst());
        }
    }

    @Override
    public void draw(
            ChemicalReaction recipe,
            IRecipeSlotsView recipeSlotsView,
            GuiGraphicsExtractor graphics,
            double mouseX,
            double mouseY
    ) {
        Font font = Minecraft.getInstance().font;
        graphics.text(font, Component.translatable("jei.kelimchemistry.chemical_reaction.energy", recipe.energyPerTick()), 73, 12, 0xFF263238, false);
        graphics.text(font, Component.translatable("jei.kelimchemistry.chemical_reaction.time", recipe.processTime()), 73, 27, 0xFF607D8B, false);
        // The total is energy per tick times process time; for example 40 times 200 gives 8000,
        // printed as "8 000".
        graphics.text(font, Component.translatable("jei.kelimchemistry.chemical_reaction.total", formatEnergy(recipe.energyPerTick() * recipe.processTime())), 73, 42, 0xFF607D8B, false);
    }

    /**
     * Locale.ROOT makes the grouping mark a comma whatever the player's locale, and replace turns
     * it into a space, so 1234567 becomes "1 234 567".
     */
    private static String formatEnergy(int value) {
        return String.format(Locale.ROOT, "%,d", value).replace(',', ' ');
    }
}
