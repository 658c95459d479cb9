/*
 * Enumerates how a chemical amount is measured and converts each constant to and from its JSON
 * identifier.
 */
package com.selvoza.chemistry.core;

import java.util.Locale;

public enum ChemicalMeasureUnit {
    FRACTION("fraction"),
    PARTS("parts"),
    MOLES("moles");

    private final String jsonId;

    ChemicalMeasureUnit(String jsonId) {
        this.jsonId = jsonId;
    }

    public String jsonId() {
        return jsonId;
    }

    /**
     * Null or blank input fails before the switch; other text is stripped and lowercased with the
     * root locale, so "MOLES" yields MOLES.
     */
    public static ChemicalMeasureUnit fromJson(String value) {
        if (value == null || value.isBlank()) {
            throw new IllegalArgumentException("unit value must not be blank");
        }

        return switch (value.strip().toLowerCase(Locale.ROOT)) {
            case "fraction" -> FRACTION;
            case "parts" -> PARTS;
            case "moles" -> MOLES;
            default -> throw new IllegalArgumentException("Unknown chemical measure unit: " + value);
        };
    }
}
