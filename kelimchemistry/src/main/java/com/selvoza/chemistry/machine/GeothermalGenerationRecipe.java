/*
 * Describes lava-fuelled generation: output per tick, ticks per millibucket of lava, and the
 * amount in one bucket.
 */
package com.selvoza.chemistry.machine;

import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;

public record GeothermalGenerationRecipe(int energyPerTick, int lavaTicksPerMillibucket, int lavaAmount) {
    public static GeothermalGenerationRecipe lava() {
        return new GeothermalGenerationRecipe(ChemistryEnergy.GEOTHERMAL_OUTPUT_PER_TICK, ChemistryEnergy.GEOTHERMAL_LAVA_TICKS_PER_MILLIBUCKET, 1000);
    }

    public Fluid fluid() {
        return Fluids.LAVA;
    }

    public int energyPerBucket() {
        // Output per tick times ticks per millibucket times 1000 millibuckets; for example, 10 per
        // tick and 2 ticks give 20000.
        return energyPerTick * lavaTicksPerMillibucket * lavaAmount;
    }
}
