/*
 * Immutable pairing of a non-empty item resource with a positive count.
 */
package com.selvoza.chemistry.storage;

import net.neoforged.neoforge.transfer.item.ItemResource;

public record StorageIndexEntry(ItemResource resource, int count) {
	public StorageIndexEntry {
		// A null or empty resource throws, and counts below 1 are raised to 1, e.g. 0 or -5 both
		// become 1.
		if (resource == null || resource.isEmpty()) {
			throw new IllegalArgumentException("Storage index entries require a non-empty item resource");
		}
		count = Math.max(1, count);
	}
}
