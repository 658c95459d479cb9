/*
 * Per-side cable mode that pairs two flags, taking from and sending to the adjacent block, with a
 * translation key suffix; modes cycle in declaration order and decode from their ordinal.
 */
package com.selvoza.chemistry.block;

public enum CableConnectionMode {
    IN(true, false, "input"),
    OUT(false, true, "output"),
    IN_OUT(true, true, "input_output"),
    DISABLED(false, false, "disabled");

    private final boolean acceptsFromBlock;
    private final boolean sendsToBlock;
    private final String translationSuffix;

    CableConnectionMode(boolean acceptsFromBlock, boolean sendsToBlock, String translationSuffix) {
        this.acceptsFromBlock = acceptsFromBlock;
        this.sendsToBlock = sendsToBlock;
        this.translationSuffix = translationSuffix;
    }

    public boolean acceptsFromBlock() {
        return acceptsFromBlock;
    }

    public boolean sendsToBlock() {
        return sendsToBlock;
    }

    public String translationSuffix() {
        return translationSuffix;
    }

    /**
     * Wraps after the last constant: IN to OUT to IN_OUT to DISABLED and back to IN.
     */
    public CableConnectionMode next() {
        return values()[(ordinal() + 1) % values().length];
    }

    /**
     * The id is the ordinal, so reordering constants changes decoded modes; out-of-range ids such
     * as -1 or 4 fall back to OUT instead of throwing.
     */
    public static CableConnectionMode fromId(int id) {
        return id >= 0 && id < values().length ? values()[id] : OUT;
    }
}
