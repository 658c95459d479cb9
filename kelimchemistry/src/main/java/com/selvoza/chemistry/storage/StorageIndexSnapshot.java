/*
 * Immutable, revision-numbered view of index entries, with the full type count and a flag for a
 * cut-short list.
 */
package com.selvoza.chemistry.storage;

import java.util.List;

public record StorageIndexSnapshot(int revision, List<StorageIndexEntry> entries, int totalTypes, boolean truncated) {
	public static final StorageIndexSnapshot EMPTY = new StorageIndexSnapshot(0, List.of(), 0, false);

	public StorageIndexSnapshot {
		// copyOf detaches the list from the caller's copy. totalTypes is raised to at least the
		// entry count, e.g. 3 entries with totalTypes 0 gives 3.
		entries = List.copyOf(entries);
		totalTypes = Math.max(entries.size(), totalTypes);
	}
}
