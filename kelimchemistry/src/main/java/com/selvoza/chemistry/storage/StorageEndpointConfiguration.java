/*
 * Read and write access to one endpoint's settings. It covers the mode, filter flags, priority and
 * redstone behavior, with toggle, step and cycle mutators beside the getters and indexed access to
 * the filter slots.
 */
package com.selvoza.chemistry.storage;

import net.minecraft.world.item.ItemStack;

public interface StorageEndpointConfiguration {
	StorageEndpointMode mode();

	boolean isBlacklist();

	boolean matchesTags();

	boolean ignoresData();

	int priority();

	StorageRedstoneMode redstoneMode();

	boolean isActive();

	void toggleBlacklist();

	void toggleTagMatching();

	void toggleIgnoreData();

	void changePriority(int delta);

	void cycleRedstoneMode();

	ItemStack getFilterEntry(int index);

	void setFilterEntry(int index, ItemStack stack);
}
