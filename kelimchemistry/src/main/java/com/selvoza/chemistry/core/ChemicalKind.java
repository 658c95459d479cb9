/*
 * Maps the two chemical kinds to and from their lowercase JSON identifiers.
 */
package com.selvoza.chemistry.core;

import java.util.Locale;

public enum ChemicalKind {
    ELEMENT("element"),
    COMPOUND("compound");

    private final String jsonId;

    ChemicalKind(String jsonId) {
        this.jsonId = jsonId;
    }

    public String jsonId() {
        return jsonId;
    }

    public static ChemicalKind fromJson(String value) {
        if (value == null || value.isBlank()) {
            throw new IllegalArgumentException("kind value must not be blank");
        }

        // Input is trimmed and lowercased with the root locale, so " Element " resolves to ELEMENT
        // whatever the default locale is; any other text throws.
        return switch (value.strip().toLowerCase(Locale.ROOT)) {
            case "element" -> ELEMENT;
            case "compound" -> COMPOUND;
            default -> throw new IllegalArgumentException("Unknown chemical kind: " + value);
        };
    }
}
