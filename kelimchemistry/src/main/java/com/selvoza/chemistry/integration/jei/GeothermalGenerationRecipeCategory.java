/*
 * Shows the geothermal generator's lava-to-power figures in JEI on a 140 by 66 panel with the
 * generator as icon. setRecipe adds only an input fluid gauge, with no output slot. draw lists the
 * energy per tick, the lavaTicksPerMillibucket value and the grouped energy per bucket to the
 * right of the gauge.
 */
package com.selvoza.chemistry.integration.jei;

import com.selvoza.chemistry.machine.GeothermalGenerationRecipe;
import com.selvoza.chemistry.registry.ModBlocks;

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

public final class GeothermalGenerationRecipeCategory extends AbstractRecipeCategory<GeothermalGenerationRecipe> {
    public GeothermalGenerationRecipeCategory(IGuiHelper guiHelper) {
        super(
                KelimChemistryJeiPlugin.GEOTHERMAL_GENERATION,
                Component.translatable("jei.kelimchemistry.geothermal_generation"),
                guiHelper.createDrawableItemLike(ModBlocks.GEOTHERMAL_GENERATOR.get()),
                140,
                66
        );
    }

    @Override
    public void setRecipe(IRecipeLayoutBuilder builder, GeothermalGenerationRecipe recipe, IFocusGroup focuses) {
        // With the capacity set to lavaAmount and the fluid added in that same amount, the 16 by
        // 34 gauge always draws full.
        builder.addInputSlot(8, 15)
                .setStandardSlotBackground()
                .setFluidRenderer(recipe.lavaAmount(), true, 16, 34)
                .add(recipe.fluid(), recipe.lavaAmount());
    }

    @Override
    public void draw(
            GeothermalGenerationRecipe recipe,
            IRecipeSlotsView recipeSlotsView,
            GuiGraphicsExtractor graphics,
            double mouseX,
            double mouseY
    ) {
        Font font = Minecraft.getInstance().font;
        graphics.text(font, Component.translatable("jei.kelimchemistry.geothermal_generation.output", recipe.energyPerTick()), 36, 14, 0xFF263238, false);
        graphics.text(font, Component.translatable("jei.kelimchemistry.geothermal_generation.consumption", recipe.lavaTicksPerMillibucket()), 36, 28, 0xFF607D8B, false);
        graphics.text(font, Component.translatable("jei.kelimchemistry.geothermal_generation.bucket_energy", formatEnergy(recipe.energyPerBucket())), 36, 42, 0xFFE86F16, false);
    }

    /**
     * Groups digits with spaces under Locale.ROOT, so 1000000 shows as "1 000 000".
     */
    private static String formatEnergy(int value) {
        return String.format(Locale.ROOT, "%,d", value).replace(',', ' ');
    }
}
