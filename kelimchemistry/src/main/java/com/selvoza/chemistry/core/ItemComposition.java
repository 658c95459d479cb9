/*
 * Immutable record describing what an item breaks down into, with every rule checked in the
 * compact constructor. As a result, any instance already has a namespaced id, a non-null model,
 * one to six outputs, a finite confidence in 0..1, a sampleScale of 1..64 and non-null notes.
 */
package com.selvoza.chemistry.core;

import java.util.List;
import java.util.Objects;

/** Composition of an item, split into chemical outputs. */
public record ItemComposition(
        String itemId,
        CompositionModel model,
        List<ChemicalAmount> outputs,
        double confidence,
        int sampleScale,
        String notes
) {
    public static final int MAX_OUTPUTS = 6;

    /**
     * In a compact constructor, the reassigned parameters become the stored fields, so outputs is
     * kept as an unmodifiable copy and notes as a stripped, non-null string.
     */
    public ItemComposition {
        itemId = requireItemId(itemId);
        model = Objects.requireNonNull(model, "model");
        outputs = List.copyOf(Objects.requireNonNull(outputs, "outputs"));
        if (outputs.isEmpty()) {
            throw new IllegalArgumentException("outputs must not be empty");
        }
        if (outputs.size() > MAX_OUTPUTS) {
            throw new IllegalArgumentException("outputs must contain at most " + MAX_OUTPUTS + " products");
        }
        // The isFinite check rejects NaN, which would otherwise pass both comparisons because
        // every comparison with NaN is false.
        if (!Double.isFinite(confidence) || confidence < 0.0D || confidence > 1.0D) {
            throw new IllegalArgumentException("confidence must be between 0 and 1");
        }
        if (sampleScale < 1 || sampleScale > 64) {
            throw new IllegalArgumentException("sampleScale must be between 1 and 64");
        }
        notes = notes == null ? "" : notes.strip();
    }

    /** Alias for {@link #notes()}. */
    public String note() {
        return notes;
    }

    /**
     * Adds up the amount of each output; for example, amounts 2.0 and 0.5 give 2.5.
     */
    public double totalAmount() {
        return outputs.stream().mapToDouble(ChemicalAmount::amount).sum();
    }

    private static String requireItemId(String value) {
        // matches() needs the whole string to fit the pattern: a lowercase namespace, a colon,
        // then a lowercase path that may contain slashes. So minecraft:iron_ingot passes, while
        // Minecraft:Iron and iron_ingot fail.
        if (value == null || !value.matches("[a-z0-9_.-]+:[a-z0-9_/.-]+")) {
            throw new IllegalArgumentException("itemId must be a namespaced Minecraft id");
        }
        return value;
    }
}
