/*
 * Immutable quantity of one chemical unit, validated on construction; the two-argument form
 * measures the amount as a fraction.
 */
package com.selvoza.chemistry.core;

import java.util.Objects;

public record ChemicalAmount(ChemicalUnit unit, double amount, ChemicalMeasureUnit measureUnit) {
    public ChemicalAmount {
        unit = Objects.requireNonNull(unit, "unit");
        measureUnit = Objects.requireNonNull(measureUnit, "measureUnit");
        // Rejects NaN, infinities, zero and negatives, so every instance holds a strictly positive
        // amount.
        if (!Double.isFinite(amount) || amount <= 0.0) {
            throw new IllegalArgumentException("amount must be a positive finite number");
        }
    }

    public ChemicalAmount(ChemicalUnit unit, double amount) {
        this(unit, amount, ChemicalMeasureUnit.FRACTION);
    }
}
