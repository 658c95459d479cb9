/*
 * Describes one decomposition recipe: an input stack split into one or more output stacks, with a
 * positive processing time and positive energy per tick, all checked on construction.
 */
package com.selvoza.chemistry.machine;

import java.util.List;

public record CompoundDecomposition(String id, ChemicalStack input, List<ChemicalStack> outputs, int processTime, int energyPerTick) {
    public CompoundDecomposition {
        if (id == null || id.isBlank()) {
            throw new IllegalArgumentException("id must not be blank");
        }
        // Copying before the size check makes the record's list immutable. List.copyOf also
        // rejects a null list or null entries.
        outputs = List.copyOf(outputs);
        if (outputs.isEmpty() || outputs.size() > ChemistryMachineData.MAX_ANALYSIS_OUTPUTS) {
            throw new IllegalArgumentException("decomposition output count is unsupported");
        }
        if (processTime <= 0 || energyPerTick <= 0) {
            throw new IllegalArgumentException("processing values must be positive");
        }
    }
}
