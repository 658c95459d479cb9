package com.selvoza.chemistry.machine;

/// Cable-only fluid transport limits for each pipe tier.
public final class ChemistryFluidTransfer {
    /**
     * Each tier carries four times the one below: 25, 100 and 400 mB per tick.
     */
    public static final int MAKESHIFT_CABLE_MILLIBUCKETS_PER_TICK = 25;
    public static final int CABLE_MILLIBUCKETS_PER_TICK = 100;
    public static final int REINFORCED_CABLE_MILLIBUCKETS_PER_TICK = 400;

    private ChemistryFluidTransfer() {
    }
}
