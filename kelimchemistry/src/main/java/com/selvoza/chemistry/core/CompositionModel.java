/*
 * Lists the ways an item's composition can be modelled, from pure substances to approximations,
 * and converts each to and from a snake_case JSON identifier.
 */
package com.selvoza.chemistry.core;

import java.util.Locale;

public enum CompositionModel {
    PURE("pure"),
    FORMULA("formula"),
    SIMPLIFIED_MASS_FRACTION("simplified_mass_fraction"),
    GAMEPLAY_APPROXIMATION("gameplay_approximation");

    private final String jsonId;

    CompositionModel(String jsonId) {
        this.jsonId = jsonId;
    }

    public String jsonId() {
        return jsonId;
    }

    public static CompositionModel fromJson(String value) {
        if (value == null || value.isBlank()) {
            throw new IllegalArgumentException("model value must not be blank");
        }

        // Matching ignores case and surrounding whitespace, so "Simplified_Mass_Fraction " maps to
        // SIMPLIFIED_MASS_FRACTION; an unknown id throws rather than falling back to a default.
        return switch (value.strip().toLowerCase(Locale.ROOT)) {
            case "pure" -> PURE;
            case "formula" -> FORMULA;
            case "simplified_mass_fraction" -> SIMPLIFIED_MASS_FRACTION;
            case "gameplay_approximation" -> GAMEPLAY_APPROXIMATION;
            default -> throw new IllegalArgumentException("Unknown composition model: " + value);
        };
    }
}
