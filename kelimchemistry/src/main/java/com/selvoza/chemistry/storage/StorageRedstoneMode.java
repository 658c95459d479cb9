package com.selvoza.chemistry.storage;

import java.util.Locale;

/**
 * Declaration order is load-bearing: endpoints save the ordinal, and fromId and next read it.
 */
public enum StorageRedstoneMode {
	ALWAYS,
	HIGH,
	LOW;

	/**
	 * ALWAYS ignores the signal; HIGH needs one and LOW needs none.
	 */
	public boolean active(boolean hasSignal) {
		// The switch has no default, so a new constant fails to compile until it gets a case here.
		return switch (this) {
			case ALWAYS -> true;
			case HIGH -> hasSignal;
			case LOW -> !hasSignal;
		};
	}

	/**
	 * Wraps after the last constant: LOW.next() is ALWAYS.
	 */
	public StorageRedstoneMode next() {
		return values()[(ordinal() + 1) % values().length];
	}

	public String serializedName() {
		return name().toLowerCase(Locale.ROOT);
	}

	/**
	 * Unknown ids, such as from corrupt save data, fall back to ALWAYS.
	 */
	public static StorageRedstoneMode fromId(int id) {
		return id >= 0 && id < values().length ? values()[id] : ALWAYS;
	}
}
