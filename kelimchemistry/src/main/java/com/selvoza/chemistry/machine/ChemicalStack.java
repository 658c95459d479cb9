/*
 * Pairs a non-null chemical sample with a count, which the compact constructor restricts to
 * between 1 and 64.
 */
package com.selvoza.chemistry.machine;

import com.selvoza.chemistry.core.ChemicalSample;

import java.util.Objects;

public record ChemicalStack(ChemicalSample sample, int count) {
    public ChemicalStack {
        sample = Objects.requireNonNull(sample, "sample");
        if (count <= 0 || count > 64) {
            throw new IllegalArgumentException("count must be between 1 and 64");
        }
    }
}
