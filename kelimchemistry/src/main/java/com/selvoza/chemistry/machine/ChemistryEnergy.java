package com.selvoza.chemistry.machine;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Shared chemistry energy-flow balance constants.
*/
public final class ChemistryEnergy {
    public static final int GENERATOR_OUTPUT_PER_TICK = 40;
    public static final int MAKESHIFT_GENERATOR_OUTPUT_PER_TICK = 20;
    public static final int MAKESHIFT_GENERATOR_CAPACITY = 20_000;
    public static final int GENERATOR_LAVA_ENERGY_PER_BUCKET = 100_000;
    public static final int GENERATOR_LAVA_BURN_TICKS =
        GENERATOR_LAVA_ENERGY_PER_BUCKET / GENERATOR_OUTPUT_PER_TICK;
    public static final int UNINSULATED_CABLE_TRANSFER_PER_TICK = 10;
    public static final int MAKESHIFT_CABLE_TRANSFER_PER_TICK = 20;
    public static final int CABLE_TRANSFER_PER_TICK = 40;
    public static final int REINFORCED_CABLE_TRANSFER_PER_TICK = 160;
    public static final int PUMP_TRANSFER_PER_TICK = 100;
    public static final int PUMP_ENERGY_PER_TICK = 20;
    public static final int ELECTRIC_FURNACE_ENERGY_PER_TICK = 40;
    /// The makeshift heater consumes half as much as the electric furnace and keeps a small local FE reserve.
    public static final int MAKESHIFT_ELECTRIC_FURNACE_ENERGY_PER_TICK = 20;
    public static final int MAKESHIFT_ELECTRIC_FURNACE_CAPACITY = 10_000;
    public static final int ALLOY_FURNACE_SMELTING_ENERGY_PER_TICK = 60;
    public static final int ALLOY_FURNACE_CAPACITY = 80_000;
    public static final int CHEMICAL_REACTOR_ENERGY_PER_TICK = 40;
    /**
     * Twice the generator output: 80 FE per tick.
     */
    public static final int GEOTHERMAL_OUTPUT_PER_TICK = GENERATOR_OUTPUT_PER_TICK * 2;
    public static final int GEOTHERMAL_LAVA_TICKS_PER_MILLIBUCKET = 10;
    /// The fuel cell supplies 80 FE/t and consumes 250 mB of water per 30-tick cycle.
    public static final int FUEL_CELL_OUTPUT_PER_TICK = 80;
    public static final int FUEL_CELL_CYCLE_TICKS = 30;
    public static final int FUEL_CELL_WATER_PER_CYCLE = 250;
    /**
     * 80 FE per tick * 30 ticks = 2,400 FE per 250 mB of water.
     */
    public static final int FUEL_CELL_ENERGY_PER_CYCLE =
        FUEL_CELL_OUTPUT_PER_TICK * FUEL_CELL_CYCLE_TICKS;
    public static final int ENERGY_BANK_NETWORK_LIMIT = 27;
    public static final int ENERGY_BANK_CAPACITY = 250_000;
    /**
     * Four cable tiers' worth: 40 * 4 = 160 FE per tick.
     */
    public static final int ENERGY_BANK_TRANSFER_PER_TICK = CABLE_TRANSFER_PER_TICK * 4;
    public static final int SMALL_ENERGY_BANK_CAPACITY = 100_000;
    /**
     * Matches the standard cable rate of 40 FE per tick.
     */
    public static final int SMALL_ENERGY_BANK_TRANSFER_PER_TICK = CABLE_TRANSFER_PER_TICK;
    public static final int SMALL_ENERGY_BANK_CHARGING_PER_TICK = 20;

    private ChemistryEnergy() {
    }

    /// Returns the standard fuel duration, except for lava buckets, which burn long enough to yield
    /// GENERATOR_LAVA_ENERGY_PER_BUCKET.
    public static int generatorBurnTicks(ItemStack fuel, int standardBurnTicks) {
        // The standard burn time is replaced for lava buckets only, so the lava energy stays fixed
        // at 100,000 FE regardless of the passed value.
        return fuel.is(Items.LAVA_BUCKET)
            ? GENERATOR_LAVA_BURN_TICKS
            : standardBurnTicks;
    }
}
