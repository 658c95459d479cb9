/*
 * Validates one reaction JSON object and builds a ChemicalReaction from three parts: an inputs
 * array of sample stacks, a single output stack, and the optional process_time and
 * energy_per_tick. Each stack is an object whose sample key must resolve through
 * ChemicalSample.fromKey and whose count is optional. Every helper throws IllegalArgumentException
 * naming the source file and a dotted path, so the first bad field ends parsing of that file.
 */
package com.selvoza.chemistry.data;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.selvoza.chemistry.core.ChemicalSample;
import com.selvoza.chemistry.machine.ChemicalReaction;
import com.selvoza.chemistry.machine.ChemicalStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.Identifier;

/** Strictly validates one reaction JSON file. */
public final class ChemicalReactionJsonParser {
    public ChemicalReaction parse(Identifier reactionId, Identifier sourceLocation, JsonElement element) {
        JsonObject root = requireObject(element, sourceLocation, "root");
        JsonArray inputArray = requireArray(root, "inputs", sourceLocation, "root");

        List<ChemicalStack> inputs = new ArrayList<>(inputArray.size());
        for (int index = 0; index < inputArray.size(); index++) {
            inputs.add(parseStack(inputArray.get(index), sourceLocation, "inputs[" + index + "]"));
        }

        // The output is a single stack; a missing output key is reported as "output must be a JSON
        // object".
        ChemicalStack output = parseStack(root.get("output"), sourceLocation, "output");
        // Defaults are 200 ticks and 40 energy per tick, with the same bounds as the alloy parser
        // but half its default energy.
        int processTime = readInt(root, "process_time", 200, 1, 12_000, sourceLocation);
        int energyPerTick = readInt(root, "energy_per_tick", 40, 1, 10_000, sourceLocation);
        // The reaction id is stored as its string form, such as ns:rust.
        return new ChemicalReaction(reactionId.toString(), inputs, output, processTime, energyPerTick);
    }

    private static ChemicalStack parseStack(JsonElement element, Identifier sourceLocation, String path) {
        JsonObject object = requireObject(element, sourceLocation, path);
        // The value is stripped before lookup, so surrounding spaces do not change which sample is
        // found.
        String sampleKey = requireString(object, "sample", sourceLocation, path);
        // An unknown key throws with that key included in the message.
        ChemicalSample sample = ChemicalSample.fromKey(sampleKey)
                .orElseThrow(() -> error(sourceLocation, path + ".sample",
                        "references unknown sample " + sampleKey));
        // Count defaults to 1 and is limited to 1..64.
        int count = readInt(object, "count", 1, 1, 64, sourceLocation, path);
        return new ChemicalStack(sample, count);
    }

    private static JsonObject requireObject(JsonElement element, Identifier sourceLocation, String path) {
        if (element == null || !element.isJsonObject()) {
            throw error(sourceLocation, path, "must be a JSON object");
        }
        return element.getAsJsonObject();
    }

    private static JsonArray requireArray(
            JsonObject object,
            String fieldName,
            Identifier sourceLocation,
            String context
    ) {
        JsonElement element = object.get(fieldName);
        if (element == null || !element.isJsonArray()) {
            throw error(sourceLocation, context + "." + fieldName, "must be a JSON array");
        }
        return element.getAsJsonArray();
    }

    private static String requireString(
            JsonObject object,
            String fieldName,
            Identifier sourceLocation,
            String context
    ) {
        JsonElement element = object.get(fieldName);
        if (element == null || !element.isJsonPrimitive() || !element.getAsJsonPrimitive().isString()) {
            throw error(sourceLocation, context + "." + fieldName, "must be a string");
        }
        String value = element.getAsString().strip();
        if (value.isBlank()) {
            throw error(sourceLocation, context + "." + fieldName, "must not be blank");
        }
        return value;
    }

    private static int readInt(
            JsonObject object,
            String fieldName,
            int defaultValue,
            int minimum,
            int maximum,
            Identifier sourceLocation
    ) {
        // Shorthand whose error paths start at root, giving paths such as root.process_time.
        return readInt(object, fieldName, defaultValue, minimum, maximum, sourceLocation, "root");
    }

    private static int readInt(
            JsonObject object,
            String fieldName,
            int defaultValue,
            int minimum,
            int maximum,
            Identifier sourceLocation,
            String context
    ) {
        JsonElement element = object.get(fieldName);
        // A missing or null field returns the default without a range check; every default used in
        // this file lies inside its range.
        if (element == null || element.isJsonNull()) {
            return defaultValue;
        }
        // Numeric strings such as "200" are rejected; only JSON numbers pass.
        if (!element.isJsonPrimitive() || !element.getAsJsonPrimitive().isNumber()) {
            throw error(sourceLocation, context + "." + fieldName, "must be an integer");
        }
        // getAsInt truncates fractions before the range check, so 0.5 becomes 0 and fails a
        // minimum of 1.
        int value = element.getAsInt();
        if (value < minimum || value > maximum) {
            throw error(sourceLocation, context + "." + fieldName,
                    "must be between " + minimum + " and " + maximum);
        }
        return value;
    }

    private static IllegalArgumentException error(Identifier sourceLocation, String path, String message) {
        // Returned rather than thrown, so callers can throw it directly or supply it to
        // orElseThrow.
        return new IllegalArgumentException(sourceLocation + ": " + path + " " + message);
    }
}
