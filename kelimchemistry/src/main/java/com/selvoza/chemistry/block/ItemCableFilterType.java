/*
 * Filter tiers for cables with their slot counts, ordered by declaration so tiers can be compared.
 */
package com.selvoza.chemistry.block;

public enum ItemCableFilterType {
    NONE(0),
    BASIC(2),
    ADVANCED(9);

    private final int slotCount;

    ItemCableFilterType(int slotCount) {
        this.slotCount = slotCount;
    }

    public int slotCount() {
        return this.slotCount;
    }

    public boolean supports(ItemCableFilterType requiredType) {
        // NONE is never supported. Any other tier covers itself and lower tiers, so ADVANCED
        // supports BASIC but BASIC does not support ADVANCED.
        return requiredType != NONE && requiredType.ordinal() <= ordinal();
    }

    public static ItemCableFilterType fromId(int id) {
        var values = values();
        return id >= 0 && id < values.length ? values[id] : NONE;
    }
}
