/*
 * Turns a chemical formula into element counts with a recursive-descent parser over a shared
 * Cursor. parse normalises the text, then parseGroup reads symbols and parenthesised groups until
 * a closing parenthesis or the end, and nested groups are multiplied into the enclosing counts.
 * The result keeps first-seen element order and cannot be modified.
 */
package com.selvoza.chemistry.core;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class FormulaParser {
    public Map<String, Integer> parse(String formula) {
        if (formula == null || formula.isBlank()) {
            throw new IllegalArgumentException("formula must not be blank");
        }

        String normalizedFormula = formula.strip();
        // Polymer notation "(...)n" is parsed as its repeating unit
        if (normalizedFormula.startsWith("(") && normalizedFormula.endsWith(")n")) {
            // Drops the leading "(" and trailing ")n", so "(C2H4)n" becomes "C2H4" and counts one
            // repeat unit.
            normalizedFormula = normalizedFormula.substring(1, normalizedFormula.length() - 2);
        }

        Cursor cursor = new Cursor(normalizedFormula);
        Map<String, Integer> counts = parseGroup(cursor);
        // parseGroup stops at any ')', so an unmatched one at top level, as in "H2)O", is reported
        // here.
        if (cursor.hasNext()) {
            throw new IllegalArgumentException("Unexpected character at index " + cursor.index);
        }
        return Collections.unmodifiableMap(new LinkedHashMap<>(counts));
    }

    private Map<String, Integer> parseGroup(Cursor cursor) {
        Map<String, Integer> counts = new LinkedHashMap<>();
        // Example "Ca(OH)2": Ca gets 1, the group yields O=1,H=1, and its multiplier 2 merges
        // O=2,H=2; repeated symbols, like the H atoms in "CH3COOH", are summed.
        while (cursor.hasNext() && cursor.peek() != ')') {
            if (cursor.peek() == '(') {
                cursor.next();
                Map<String, Integer> nested = parseGroup(cursor);
                cursor.expect(')');
                int multiplier = parseNumber(cursor);
                merge(counts, nested, multiplier);
            } else {
                String symbol = parseElementSymbol(cursor);
                int amount = parseNumber(cursor);
                counts.merge(symbol, amount, Integer::sum);
            }
        }
        return counts;
    }

    private String parseElementSymbol(Cursor cursor) {
        char first = cursor.next();
        // A digit or lowercase letter where a symbol should start, as in "2H" or "h2", is rejected
        // here.
        if (!Character.isUpperCase(first)) {
            throw new IllegalArgumentException("Element symbols must start with an uppercase letter");
        }
        StringBuilder symbol = new StringBuilder().append(first);
        while (cursor.hasNext() && Character.isLowerCase(cursor.peek())) {
            symbol.append(cursor.next());
        }
        return symbol.toString();
    }

    private int parseNumber(Cursor cursor) {
        int start = cursor.index;
        while (cursor.hasNext() && Character.isDigit(cursor.peek())) {
            cursor.next();
        }
        // No digits means an implicit count of one; an explicit "0" is rejected, and digits beyond
        // int range make Integer.parseInt throw NumberFormatException.
        if (cursor.index == start) {
            return 1;
        }
        int value = Integer.parseInt(cursor.source.substring(start, cursor.index));
        if (value <= 0) {
            throw new IllegalArgumentException("Formula counts must be positive");
        }
        return value;
    }

    private void merge(Map<String, Integer> target, Map<String, Integer> source, int multiplier) {
        for (Map.Entry<String, Integer> entry : source.entrySet()) {
            target.merge(entry.getKey(), entry.getValue() * multiplier, Integer::sum);
        }
    }

    /**
     * Mutable read position shared by all parsing methods; peek and next assume hasNext has
     * already been checked.
     */
    private static final class Cursor {
        private final String source;
        private int index;

        private Cursor(String source) {
            this.source = source;
        }

        private boolean hasNext() {
            return index < source.length();
        }

        private char peek() {
            return source.charAt(index);
        }

        private char next() {
            return source.charAt(index++);
        }

        private void expect(char expected) {
            if (!hasNext() || next() != expected) {
                throw new IllegalArgumentException("Expected '" + expected + "'");
            }
        }
    }
}
