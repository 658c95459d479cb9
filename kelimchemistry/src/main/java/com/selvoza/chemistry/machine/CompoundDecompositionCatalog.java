/*
 * Builds a fixed list of decomposition recipes once, at class load, and answers lookups against
 * it. Each compound sample's symbol is parsed as a formula into element counts. Every element
 * symbol is then matched to an element sample, and those stacks become the outputs of a recipe
 * that consumes one unit of the compound.
 */
package com.selvoza.chemistry.machine;

import com.selvoza.chemistry.core.ChemicalKind;
import com.selvoza.chemistry.core.ChemicalSample;
import com.selvoza.chemistry.core.FormulaParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public final class CompoundDecompositionCatalog {
    private static final FormulaParser FORMULA_PARSER = new FormulaParser();
    /**
     * Must stay declared after FORMULA_PARSER, because static fields initialize in textual order
     * and createDecompositions uses the parser.
     */
    private static final List<CompoundDecomposition> DECOMPOSITIONS = createDecompositions();

    private CompoundDecompositionCatalog() {
    }

    public static List<CompoundDecomposition> all() {
        return DECOMPOSITIONS;
    }

    public static Optional<CompoundDecomposition> find(final ChemicalSample input) {
        // Compares samples by reference and takes the first match. Because one recipe is built per
        // compound sample, at most one recipe can match.
        return DECOMPOSITIONS.stream().filter(decomposition -> decomposition.input().sample() == input).findFirst();
    }

    public static boolean canDecompose(final ChemicalSample sample) {
        return find(sample).isPresent();
    }

    private static List<CompoundDecomposition> createDecompositions() {
        final List<CompoundDecomposition> decompositions = new ArrayList<>();

        for (final ChemicalSample sample : ChemicalSample.values()) {
            if (sample.kind() != ChemicalKind.COMPOUND) {
                continue;
            }

            final List<ChemicalStack> outputs = new ArrayList<>();

            for (final Map.Entry<String, Integer> entry : FORMULA_PARSER.parse(sample.symbol()).entrySet()) {
                final ChemicalSample element = findElement(entry.getKey())
                    .orElseThrow(() -> new IllegalStateException("Missing chemical sample for element " + entry.getKey() + " in " + sample.symbol()));

                // An element count outside 1 to 64, such as a subscript of 70, makes ChemicalStack
                // throw and aborts class initialization.
                outputs.add(new ChemicalStack(element, entry.getValue()));
            }

            // Every recipe uses the sample's item id, a process time of 100 and 30 energy per
            // tick. A formula with more distinct elements than MAX_ANALYSIS_OUTPUTS throws here.
            decompositions.add(new CompoundDecomposition(sample.itemId(), new ChemicalStack(sample, 1), outputs, 100, 30));
        }

        return List.copyOf(decompositions);
    }

    private static Optional<ChemicalSample> findElement(final String symbol) {
        for (final ChemicalSample sample : ChemicalSample.values()) {
            if (sample.kind() == ChemicalKind.ELEMENT && sample.symbol().equals(symbol)) {
                return Optional.of(sample);
            }
        }

        return Optional.empty();
    }
}
