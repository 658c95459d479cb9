/*
 * A Chemical Reactor recipe that the constructor checks. It has 1 to 6 distinct elemental inputs,
 * one compound output, and bounded time and energy. requirements() turns the inputs into a lookup
 * from sample to required count.
 */
package com.selvoza.chemistry.machine;

import com.selvoza.chemistry.core.ChemicalKind;
import com.selvoza.chemistry.core.ChemicalSample;

import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * One shared Chemical Reactor recipe: unique elemental inputs and a compound output.
*/
public record ChemicalReaction(
    String id,
    List<ChemicalStack> inputs,
    ChemicalStack output,
    int processTime,
    int energyPerTick
) {
    public ChemicalReaction {
        // The id is stripped before the blank check, so an id made only of spaces is rejected.
        id = Objects.requireNonNull(id, "id").strip();
        inputs = List.copyOf(inputs);
        output = Objects.requireNonNull(output, "output");
        if (id.isBlank()) {
            throw new IllegalArgumentException("reaction id must not be blank");
        }
        if (inputs.isEmpty() || inputs.size() > 6) {
            throw new IllegalArgumentException("reaction must contain between 1 and 6 inputs");
        }
        Set<ChemicalSample> samples = new HashSet<>();
        for (ChemicalStack input : inputs) {
            if (input.sample().kind() != ChemicalKind.ELEMENT) {
                throw new IllegalArgumentException("reaction inputs must be elemental samples");
            }
            // Set.add returns false for a repeat, which makes a duplicate input sample throw.
            if (!samples.add(input.sample())) {
                throw new IllegalArgumentException("reaction input samples must be unique");
            }
        }
        if (output.sample().kind() != ChemicalKind.COMPOUND) {
            throw new IllegalArgumentException("reaction output must be a compound sample");
        }
        if (processTime <= 0 || processTime > 12_000) {
            throw new IllegalArgumentException("process time must be between 1 and 12000 ticks");
        }
        if (energyPerTick <= 0 || energyPerTick > 10_000) {
            throw new IllegalArgumentException("energy per tick must be between 1 and 10000 FE");
        }
    }

    /**
     * The constructor makes input samples unique, so no put overwrites an earlier count. The
     * returned map cannot be modified.
     */
    public Map<ChemicalSample, Integer> requirements() {
        Map<ChemicalSample, Integer> requirements = new EnumMap<>(ChemicalSample.class);
        for (ChemicalStack input : inputs) {
            requirements.put(input.sample(), input.count());
        }
        return Map.copyOf(requirements);
    }
}
