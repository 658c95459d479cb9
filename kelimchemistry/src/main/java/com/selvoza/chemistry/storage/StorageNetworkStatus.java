/*
 * Network states shown on the storage server screen, each mapped to a translation key from its
 * lower-cased name.
 */
package com.selvoza.chemistry.storage;

import java.util.Locale;

public enum StorageNetworkStatus {
	OFFLINE,
	ONLINE,
	CONFLICT,
	TOO_LARGE;

	public static StorageNetworkStatus fromId(int id) {
		StorageNetworkStatus[] values = values();
		// Ids outside 0..3 map to OFFLINE, and ids are declaration positions, so reordering the
		// constants changes what stored ids mean.
		return id >= 0 && id < values.length ? values[id] : OFFLINE;
	}

	public String translationKey() {
		return "screen.kelimchemistry.storage_server.status." + this.name().toLowerCase(Locale.ROOT);
	}
}
