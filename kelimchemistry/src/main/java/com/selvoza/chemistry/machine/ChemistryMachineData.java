/*
 * Fixed layout of a machine's synchronized integer data slots, including the computed positions of
 * the analysis output rows and synthesis filters.
 */
package com.selvoza.chemistry.machine;

public final class ChemistryMachineData {
    public static final int PROGRESS = 0;
    public static final int MAX_PROGRESS = 1;
    public static final int ANALYSIS_STATUS = 2;
    public static final int ANALYSIS_CONFIDENCE = 3;
    public static final int ANALYSIS_OUTPUT_COUNT = 4;
    /**
     * These three are status values stored in the ANALYSIS_STATUS slot, not slot indices.
     */
    public static final int ANALYSIS_EMPTY = 0;
    public static final int ANALYSIS_NO_DATA = 1;
    public static final int ANALYSIS_READY = 2;
    public static final int MAX_ANALYSIS_OUTPUTS = 6;
    private static final int OUTPUT_START = 5;
    private static final int OUTPUT_STRIDE = 3;
    /**
     * Output rows take slots 5 through 22 (5 + 6 rows × 3), so the fixed slots resume at 23.
     */
    public static final int ENERGY = 23;
    public static final int ENERGY_CAPACITY = 24;
    public static final int BURN_TIME = 25;
    public static final int MAX_BURN_TIME = 26;
    public static final int FLUID_AMOUNT = 27;
    public static final int FLUID_CAPACITY = 28;
    public static final int ACTIVE = 29;
    public static final int SIDE_OUTPUT_MASK = 30;
    public static final int LOCKED_SYNTHESIS_RECIPE = 31;
    public static final int SIDE_INPUT_MASK = 32;
    public static final int ENERGY_BANK_COUNT = 33;
    public static final int ENERGY_TRANSFER = 34;
    private static final int SYNTHESIS_FILTER_START = 35;
    /**
     * The synthesis filters take slots 35 through 40, which are the six slots before this one.
     */
    public static final int ALLOY_FURNACE_MODE = 41;
    public static final int LOCKED_ALLOY_RECIPE = 42;
    public static final int ALLOY_INPUT_COUNT = 43;
    /**
     * This is one past the highest index, 43, and gives the total number of data slots.
     */
    public static final int DATA_COUNT = 44;

    private ChemistryMachineData() {
    }

    public static int outputSample(int row) {
        // Each row holds sample, measure unit and amount in consecutive slots. For example, row 2
        // maps to 5 + 2 × 3 = 11, so its unit is 12 and its amount is 13. The row is not checked
        // against MAX_ANALYSIS_OUTPUTS.
        return OUTPUT_START + row * OUTPUT_STRIDE;
    }

    public static int outputMeasureUnit(int row) {
        return outputSample(row) + 1;
    }

    public static int outputAmount(int row) {
        return outputSample(row) + 2;
    }

    /// Data index of the synthesis filter for the given reactor ingredient slot.
    public static int synthesisFilter(int slot) {
        return SYNTHESIS_FILTER_START + slot;
    }
}
