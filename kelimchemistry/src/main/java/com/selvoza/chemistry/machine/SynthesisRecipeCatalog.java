/*
 * Lists the registry compositions that can be made from samples and works out how many of each
 * sample every one needs. A composition counts only when requirements returns a non-empty map, and
 * all, find, indexOf and byIndex all apply that same filter. Each call to all, indexOf or byIndex
 * rebuilds the sorted list, so an index from indexOf matches byIndex only while the registry stays
 * the same.
 */
package com.selvoza.chemistry.machine;

import com.selvoza.chemistry.core.ChemicalAmount;
import com.selvoza.chemistry.core.ChemicalSample;
import com.selvoza.chemistry.core.ItemComposition;
import com.selvoza.chemistry.data.CompositionRegistry;

import java.util.Comparator;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public final class SynthesisRecipeCatalog {
	private SynthesisRecipeCatalog() {
	}

	/** Only compositions whose outputs all have a sample form are listed, sorted by item id. */
	public static List<ItemComposition> all() {
		return CompositionRegistry.all().stream()
				.filter(composition -> !requirements(composition).isEmpty())
				.sorted(Comparator.comparing(ItemComposition::itemId))
				.toList();
	}

	public static Optional<ItemComposition> find(String itemId) {
		if (itemId == null || itemId.isBlank()) {
			return Optional.empty();
		}
		return CompositionRegistry.find(itemId).filter(composition -> !requirements(composition).isEmpty());
	}

	/**
	 * Linear search over a freshly built list. It returns -1 for an id that is absent, filtered
	 * out or null, because equals on a real item id is false for null.
	 */
	public static int indexOf(String itemId) {
		List<ItemComposition> recipes = all();
		for (int index = 0; index < recipes.size(); index++) {
			if (recipes.get(index).itemId().equals(itemId)) {
				return index;
			}
		}
		return -1;
	}

	public static Optional<ItemComposition> byIndex(int index) {
		List<ItemComposition> recipes = all();
		return index >= 0 && index < recipes.size() ? Optional.of(recipes.get(index)) : Optional.empty();
	}

	/** Returns an empty map when any output has no sample form. */
	public static Map<ChemicalSample, Integer> requirements(ItemComposition composition) {
		Map<ChemicalSample, Integer> required = new EnumMap<>(ChemicalSample.class);
		for (ChemicalAmount amount : composition.outputs()) {
			ChemicalSample sample = ChemicalSample.fromUnit(amount.unit()).orElse(null);
			if (sample == null) {
				return Map.of();
			}
			// Outputs that map to the same sample are summed: two outputs giving 3 and 2 of one
			// sample store 5. Each count comes from ChemistryRecipeDisplay.sampleCount using the
			// composition's sample scale.
			required.merge(sample, ChemistryRecipeDisplay.sampleCount(amount, composition.sampleScale()), Integer::sum);
		}
		// An empty outputs list also gives an empty map, so such a composition is treated as not
		// synthesizable.
		return Map.copyOf(required);
	}
}
