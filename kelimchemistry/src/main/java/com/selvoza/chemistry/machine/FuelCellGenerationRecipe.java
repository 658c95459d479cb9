/*
 * Describes the fuel cell's built-in reaction: its chemical inputs, energy per tick, cycle length
 * in ticks and water made per cycle.
 */
package com.selvoza.chemistry.machine;

import com.selvoza.chemistry.core.ChemicalSample;

import java.util.List;

import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;

public record FuelCellGenerationRecipe(List<ChemicalStack> inputs, int energyPerTick, int cycleTicks, int waterPerCycle) {
    public FuelCellGenerationRecipe {
        // Copies into an unmodifiable list, so later changes to the caller's list do not reach the
        // recipe.
        inputs = List.copyOf(inputs);
    }

    /**
     * Takes two hydrogen and one oxygen as inputs; the rate, cycle length and water amount come
     * from ChemistryEnergy.
     */
    public static FuelCellGenerationRecipe hydrogenOxygen() {
        return new FuelCellGenerationRecipe(
                List.of(new ChemicalStack(ChemicalSample.HYDROGEN, 2), new ChemicalStack(ChemicalSample.OXYGEN, 1)),
                ChemistryEnergy.FUEL_CELL_OUTPUT_PER_TICK, ChemistryEnergy.FUEL_CELL_CYCLE_TICKS, ChemistryEnergy.FUEL_CELL_WATER_PER_CYCLE
        );
    }

    public Fluid outputFluid() {
        return Fluids.WATER;
    }

    /**
     * Computed as an int product; for example, 40 per tick over a 100-tick cycle gives 4000.
     */
    public int energyPerCycle() {
        return energyPerTick * cycleTicks;
    }
}
