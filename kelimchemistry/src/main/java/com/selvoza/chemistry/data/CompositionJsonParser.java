/*
 * Turns one JSON document into an ItemComposition and checks every field's type along the way. A
 * failure is an IllegalArgumentException whose message names the source resource and a dotted path
 * such as outputs[2].amount. parse reads the top-level fields and hands the outputs array to
 * parseOutputs, which builds one ChemicalAmount per entry. All reading goes through small required
 * and optional helpers that share the error and path builders.
 */
package com.selvoza.chemistry.data;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.selvoza.chemistry.core.ChemicalAmount;
import com.selvoza.chemistry.core.ChemicalKind;
import com.selvoza.chemistry.core.ChemicalMeasureUnit;
import com.selvoza.chemistry.core.ChemicalUnit;
import com.selvoza.chemistry.core.CompositionModel;
import com.selvoza.chemistry.core.ItemComposition;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.Identifier;

public final class CompositionJsonParser {
    public ItemComposition parse(Identifier sourceLocation, JsonElement element) {
        JsonObject root = requireObject(element, sourceLocation, "root");

        String itemId = requireString(root, "item", sourceLocation, "root");
        CompositionModel model = CompositionModel.fromJson(requireString(root, "model", sourceLocation, "root"));
        double confidence = requireDouble(root, "confidence", sourceLocation, "root");
        // sample_scale falls back to 4 when it is absent or JSON null; a value that is given must
        // lie in 1..64.
        int sampleScale = readOptionalInt(root, "sample_scale", 4, sourceLocation, "root");
        // notes is optional and becomes an empty string when it is missing or null.
        String notes = readOptionalString(root, "notes", sourceLocation, "root");
        List<ChemicalAmount> outputs = parseOutputs(root, sourceLocation);

        return new ItemComposition(itemId, model, outputs, confidence, sampleScale, notes);
    }

    /**
     * Keeps the entry order of the array and returns an unmodifiable copy; an empty array is
     * accepted and yields an empty list. Each entry needs type, symbol, name, amount and unit, and
     * its index is carried into the error path.
     */
    private List<ChemicalAmount> parseOutputs(JsonObject root, Identifier sourceLocation) {
        JsonArray outputsArray = requireArray(root, "outputs", sourceLocation, "root");
        List<ChemicalAmount> outputs = new ArrayList<>(outputsArray.size());

        for (int index = 0; index < outputsArray.size(); index++) {
            JsonElement element = outputsArray.get(index);
            JsonObject output = requireObject(element, sourceLocation, "outputs[" + index + "]");

            ChemicalKind kind = ChemicalKind.fromJson(requireString(output, "type", sourceLocation, "outputs[" + index + "]"));
            String symbol = requireString(output, "symbol", sourceLocation, "outputs[" + index + "]");
            String name = requireString(output, "name", sourceLocation, "outputs[" + index + "]");
            double amount = requireDouble(output, "amount", sourceLocation, "outputs[" + index + "]");
            ChemicalMeasureUnit measureUnit = ChemicalMeasureUnit.fromJson(requireString(output, "unit", sourceLocation, "outputs[" + index + "]"));

            outputs.add(new ChemicalAmount(new ChemicalUnit(symbol, name, kind), amount, measureUnit));
        }

        return List.copyOf(outputs);
    }

    private static JsonObject requireObject(JsonElement element, Identifier sourceLocation, String path) {
        if (element == null || !element.isJsonObject()) {
            throw error(sourceLocation, path, "must be a JSON object");
        }
        return element.getAsJsonObject();
    }

    private static JsonArray requireArray(JsonObject object, String fieldName, Identifier sourceLocation, String context) {
        JsonElement element = object.get(fieldName);
        if (element == null || !element.isJsonArray()) {
            throw error(sourceLocation, path(context, fieldName), "must be a JSON array");
        }
        return element.getAsJsonArray();
    }

    /**
     * The value is stripped before the blank check, so "  " fails as blank while " Fe " returns
     * "Fe". JSON numbers and booleans are rejected even though Gson could render them as text.
     */
    private static String requireString(JsonObject object, String fieldName, Identifier sourceLocation, String context) {
        JsonElement element = object.get(fieldName);
        if (element == null || !element.isJsonPrimitive() || !element.getAsJsonPrimitive().isString()) {
            throw error(sourceLocation, path(context, fieldName), "must be a string");
        }

        String value = element.getAsString().strip();
        if (value.isEmpty()) {
            throw error(sourceLocation, path(context, fieldName), "must not be blank");
        }
        return value;
    }

    private static String readOptionalString(JsonObject object, String fieldName, Identifier sourceLocation, String context) {
        JsonElement element = object.get(fieldName);
        if (element == null || element.isJsonNull()) {
            return "";
        }
        if (!element.isJsonPrimitive() || !element.getAsJsonPrimitive().isString()) {
            throw error(sourceLocation, path(context, fieldName), "must be a string");
        }
        return element.getAsString().strip();
    }

    /**
     * The finiteness check catches literals too large for a double, such as 1e400, which parses to
     * Infinity. No range is enforced here, so a negative amount or confidence passes.
     */
    private static double requireDouble(JsonObject object, String fieldName, Identifier sourceLocation, String context) {
        JsonElement element = object.get(fieldName);
        if (element == null || !element.isJsonPrimitive() || !element.getAsJsonPrimitive().isNumber()) {
            throw error(sourceLocation, path(context, fieldName), "must be a number");
        }

        double value = element.getAsDouble();
        if (!Double.isFinite(value)) {
            throw error(sourceLocation, path(context, fieldName), "must be finite");
        }
        return value;
    }

    /**
     * After conversion with getAsInt only the 1..64 bound is checked. A JSON string such as "4" is
     * rejected earlier by the number check.
     */
    private static int readOptionalInt(JsonObject object, String fieldName, int defaultValue, Identifier sourceLocation, String context) {
        JsonElement element = object.get(fieldName);
        if (element == null || element.isJsonNull()) {
            return defaultValue;
        }
        if (!element.isJsonPrimitive() || !element.getAsJsonPrimitive().isNumber()) {
            throw error(sourceLocation, path(context, fieldName), "must be an integer");
        }

        int value = element.getAsInt();
        if (value < 1 || value > 64) {
            throw error(sourceLocation, path(context, fieldName), "must be between 1 and 64");
        }
        return value;
    }

    /**
     * The exception is returned rather than thrown so that callers can write throw error(...),
     * which lets the compiler see that the branch ends. Example message: ns:foo.json:
     * outputs[1].unit must be a string.
     */
    private static IllegalArgumentException error(Identifier sourceLocation, String path, String message) {
        return new IllegalArgumentException(sourceLocation + ": " + path + " " + message);
    }

    /**
     * A null or blank context yields the bare field name. Every call in this class passes root or
     * outputs[i], which gives paths such as root.item.
     */
    private static String path(String context, String fieldName) {
        return context == null || context.isBlank() ? fieldName : context + "." + fieldName;
    }
}
