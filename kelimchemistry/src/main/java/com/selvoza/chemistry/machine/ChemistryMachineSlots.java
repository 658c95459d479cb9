/*
 * Fixes the index of each slot in a nine-slot machine inventory, with separate constants for each
 * machine's layout.
 */
package com.selvoza.chemistry.machine;

public final class ChemistryMachineSlots {
    public static final int SLOT_COUNT = 9;

    /**
     * Indices overlap between machines. Depending on the machine, slot 0 is the primary input, the
     * first synthesizer or reactor input, the furnace input, the geothermal bucket, the fuel
     * cell's hydrogen or the bank's charging slot.
     */
    public static final int PRIMARY_INPUT = 0;

    public static final int DECOMPOSER_OUTPUT_START = 1;
    public static final int DECOMPOSER_OUTPUT_END = 7;

    public static final int SYNTHESIZER_INPUT_START = 0;
    public static final int SYNTHESIZER_INPUT_END = 6;
    public static final int SYNTHESIZER_RESULT = 7;

    public static final int REACTOR_INPUT_START = 0;
    public static final int REACTOR_INPUT_END = 6;
    public static final int REACTOR_RESULT = 7;

    public static final int ELECTRIC_FURNACE_INPUT = 0;
    public static final int ELECTRIC_FURNACE_RESULT = 1;
    public static final int ALLOY_FURNACE_INPUT_START = 0;
    public static final int ALLOY_FURNACE_INPUT_END = 3;
    public static final int ALLOY_FURNACE_RESULT = 3;

    public static final int GEOTHERMAL_BUCKET = 0;
    public static final int FUEL_CELL_HYDROGEN = 0;
    public static final int FUEL_CELL_OXYGEN = 1;
    public static final int ENERGY_BANK_CHARGING = 0;

    /**
     * Slot 8, the last of SLOT_COUNT, is the research journal slot; no other constant here goes
     * above 7.
     */
    public static final int RESEARCH_JOURNAL = 8;

    private ChemistryMachineSlots() {
    }
}
