package com.selvoza.chemistry.storage;

import net.minecraft.world.item.ItemStack;

/**
 * Per-endpoint filter settings; toggles flip the stored flag in place.
 */
public interface StorageEndpointConfiguration {
	StorageEndpointMode mode();

	boolean isBlacklist();

	boolean matchesTags();

	boolean ignoresData();

	void toggleBlacklist();

	void toggleTagMatching();

	void toggleIgnoreData();

	ItemStack getFilterEntry(int index);

	void setFilterEntry(int index, ItemStack stack);
}
