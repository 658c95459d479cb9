package com.selvoza.chemistry.storage;

import com.selvoza.chemistry.core.ChemicalSample;
import com.selvoza.chemistry.registry.ModItems;

import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.registries.DeferredItem;

/**
 * One sample of an archive with its stored count; a count of zero still names the sample.
 */
public record SampleArchiveEntry(ChemicalSample sample, int count) {
	/**
	 * A single item of the sample for display; the count is shown separately. Empty when the
	 * sample has no registered item.
	 */
	public ItemStack stack() {
		// toStack gives a single item. Callers must check isEmpty for samples with no registered
		// item.
		return ModItems.sampleItem(sample).map(DeferredItem::toStack).orElse(ItemStack.EMPTY);
	}
}
