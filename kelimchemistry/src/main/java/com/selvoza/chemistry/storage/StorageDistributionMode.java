package com.selvoza.chemistry.storage;

import java.util.Locale;

/**
 * How a storage server picks among endpoints of equal priority when inserting. Saved by ordinal,
 * so the order must stay as it is.
 */
public enum StorageDistributionMode {
	FILL_FIRST,
	EMPTY_FIRST,
	ROUND_ROBIN;

	/**
	 * Wraps after the last constant: ROUND_ROBIN.next() is FILL_FIRST.
	 */
	public StorageDistributionMode next() {
		return values()[(ordinal() + 1) % values().length];
	}

	public String serializedName() {
		// Locale.ROOT keeps the lowercase name the same on every system locale, such as Turkish,
		// where 'I' lowercases differently.
		return name().toLowerCase(Locale.ROOT);
	}

	/**
	 * Unknown ids fall back to FILL_FIRST instead of throwing.
	 */
	public static StorageDistributionMode fromId(int id) {
		return id >= 0 && id < values().length ? values()[id] : FILL_FIRST;
	}
}
