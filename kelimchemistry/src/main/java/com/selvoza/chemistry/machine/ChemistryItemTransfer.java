package com.selvoza.chemistry.machine;

/// Item transport limits for each chemistry cable tier.
public final class ChemistryItemTransfer {
    /**
     * Each tier carries four times the one below: 1, 4 and 16 items per tick.
     */
    public static final int MAKESHIFT_CABLE_ITEMS_PER_TICK = 1;
    public static final int CABLE_ITEMS_PER_TICK = 4;
    public static final int REINFORCED_CABLE_ITEMS_PER_TICK = 16;

    private ChemistryItemTransfer() {
    }
}
