/*
 * Validated identity of an element or compound: symbol and display name are stripped and must not
 * be blank, and the symbol must match a token or polymer pattern.
 */
package com.selvoza.chemistry.core;

import java.util.Objects;

public record ChemicalUnit(String symbol, String displayName, ChemicalKind kind) {
    public ChemicalUnit {
        symbol = requireToken(symbol, "symbol");
        displayName = requireText(displayName, "displayName");
        kind = Objects.requireNonNull(kind, "kind");
    }

    /**
     * Prefixing with the kind keeps an element and a compound that share a symbol apart, e.g.
     * "element:Fe".
     */
    public String normalizedKey() {
        return kind.jsonId() + ":" + symbol;
    }

    private static String requireToken(String value, String fieldName) {
        String text = requireText(value, fieldName);
        // Stripping happens in requireText first, so surrounding spaces never fail these patterns;
        // "(C2H4)n" passes only the second pattern.
        boolean simpleToken = text.matches("[A-Za-z][A-Za-z0-9_()]*");
        boolean polymerFormula = text.matches("\\([A-Za-z][A-Za-z0-9]*\\)n");
        if (!simpleToken && !polymerFormula) {
            throw new IllegalArgumentException(fieldName + " must be a simple chemical token: " + value);
        }
        return text;
    }

    private static String requireText(String value, String fieldName) {
        if (value == null || value.isBlank()) {
            throw new IllegalArgumentException(fieldName + " must not be blank");
        }
        return value.strip();
    }
}
