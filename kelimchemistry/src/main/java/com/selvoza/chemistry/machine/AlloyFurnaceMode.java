/*
 * Two furnace modes that next() switches between and that are read back from a stored ordinal.
 */
package com.selvoza.chemistry.machine;

public enum AlloyFurnaceMode {
    SMELTING,
    ALLOYING;

    public AlloyFurnaceMode next() {
        return this == SMELTING ? ALLOYING : SMELTING;
    }

    public static AlloyFurnaceMode fromOrdinal(int ordinal) {
        // Any value other than ALLOYING's ordinal, including out-of-range ones such as -1 or 7,
        // decodes to SMELTING.
        return ordinal == ALLOYING.ordinal() ? ALLOYING : SMELTING;
    }
}
