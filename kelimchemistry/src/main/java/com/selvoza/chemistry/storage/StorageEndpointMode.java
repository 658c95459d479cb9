/*
 * Endpoint modes, each fixed when declared with three flags: whether items may be inserted,
 * whether items may be extracted, and whether the endpoint's contents are indexed.
 */
package com.selvoza.chemistry.storage;

import java.util.Locale;

public enum StorageEndpointMode {
	/**
	 * IMPORT only accepts items and EXPORT only hands them out, while STORAGE is the one mode that
	 * does both and is indexed.
	 */
	IMPORT(true, false, false),
	EXPORT(false, true, false),
	STORAGE(true, true, true);

	private final boolean insertionAllowed;
	private final boolean extractionAllowed;
	private final boolean indexed;

	StorageEndpointMode(boolean insertionAllowed, boolean extractionAllowed, boolean indexed) {
		this.insertionAllowed = insertionAllowed;
		this.extractionAllowed = extractionAllowed;
		this.indexed = indexed;
	}

	public boolean insertionAllowed() {
		return this.insertionAllowed;
	}

	public boolean extractionAllowed() {
		return this.extractionAllowed;
	}

	public boolean indexed() {
		return this.indexed;
	}

	/**
	 * The constant name in lower case, e.g. STORAGE becomes storage, using Locale.ROOT so the
	 * result does not depend on the default locale.
	 */
	public String serializedName() {
		return this.name().toLowerCase(Locale.ROOT);
	}
}
