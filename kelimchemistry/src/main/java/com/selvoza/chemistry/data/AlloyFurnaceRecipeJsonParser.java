/*
 * Turns one alloy furnace JSON object into an AlloyFurnaceRecipe, throwing
 * IllegalArgumentException at the first field that breaks a rule. parse reads the inputs array,
 * the result object and two optional integers, and relies on small helpers that each check one
 * JSON shape. Error messages take the form "source: path message", with paths such as
 * inputs[2].count. Item ids are checked against the built-in item registry while parsing, but tag
 * ids are checked only for identifier syntax.
 */
package com.selvoza.chemistry.data;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.selvoza.chemistry.machine.AlloyFurnaceRecipe;
import com.selvoza.chemistry.toolassembly.ToolAssemblyIngredient;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

/** Strictly validates one alloy furnace JSON recipe. */
public final class AlloyFurnaceRecipeJsonParser {
    /**
     * No length check is made on inputs here, so an empty array passes this method.
     */
    public AlloyFurnaceRecipe parse(Identifier recipeId, Identifier sourceLocation, JsonElement element) {
        JsonObject root = requireObject(element, sourceLocation, "root");
        JsonArray inputArray = requireArray(root, "inputs", sourceLocation, "root");
        List<ToolAssemblyIngredient> inputs = new ArrayList<>(inputArray.size());
        for (int index = 0; index < inputArray.size(); index++) {
            inputs.add(parseIngredient(inputArray.get(index), sourceLocation, "inputs[" + index + "]"));
        }

        // A missing result key gives null, which requireObject reports as "result must be a JSON
        // object".
        Result result = parseResult(root.get("result"), sourceLocation);
        // process_time defaults to 200 and must be 1..12000; energy_per_tick below defaults to 80
        // and must be 1..10000.
        int processTime = readInt(root, "process_time", 200, 1, 12_000, sourceLocation, "root");
        int energyPerTick = readInt(root, "energy_per_tick", 80, 1, 10_000, sourceLocation, "root");
        return new AlloyFurnaceRecipe(recipeId, inputs, result.itemId(), result.count(), processTime, energyPerTick);
    }

    private static ToolAssemblyIngredient parseIngredient(JsonElement element, Identifier sourceLocation, String path) {
        JsonObject object = requireObject(element, sourceLocation, path);
        boolean hasItem = object.has("item");
        boolean hasTag = object.has("tag");
        // Equal flags mean both keys are present or neither is, and both cases are rejected.
        if (hasItem == hasTag) {
            throw error(sourceLocation, path, "must define exactly one item or tag");
        }

        // Only the key that is present gets parsed, so exactly one of itemId and tagId is non-null
        // in the built ingredient.
        Identifier itemId = hasItem
                ? parseIdentifier(requireString(object, "item", sourceLocation, path), sourceLocation, path + ".item")
                : null;
        Identifier tagId = hasTag
                ? parseIdentifier(requireString(object, "tag", sourceLocation, path), sourceLocation, path + ".tag")
                : null;
        if (itemId != null) {
            // Tags are not resolved, so a well-formed but unknown tag id passes this parser.
            requireItem(itemId, sourceLocation, path + ".item");
        }
        int count = readInt(object, "count", 1, 1, 64, sourceLocation, path);
        return new ToolAssemblyIngredient(itemId, tagId, count);
    }

    private static Result parseResult(JsonElement element, Identifier sourceLocation) {
        JsonObject object = requireObject(element, sourceLocation, "result");
        Identifier itemId = parseIdentifier(
                requireString(object, "item", sourceLocation, "result"),
                sourceLocation,
                "result.item");
        requireItem(itemId, sourceLocation, "result.item");
        return new Result(itemId, readInt(object, "count", 1, 1, 64, sourceLocation, "result"));
    }

    private static Item requireItem(Identifier itemId, Identifier sourceLocation, String path) {
        // getOptional is empty for unregistered ids; air is rejected as well, so an id naming the
        // empty item cannot be used as an input or result.
        Item item = BuiltInRegistries.ITEM.getOptional(itemId).orElse(null);
        if (item == null || item == Items.AIR) {
            throw error(sourceLocation, path, "references unknown item " + itemId);
        }
        return item;
    }

    private static Identifier parseIdentifier(String value, Identifier sourceLocation, String path) {
        // tryParse returns null rather than throwing on malformed text, such as text with
        // uppercase letters, and that null is turned into a located error here.
        Identifier id = Identifier.tryParse(value);
        if (id == null) {
            throw error(sourceLocation, path, "is not a valid identifier: " + value);
        }
        return id;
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
        // Numbers and booleans are rejected rather than converted to text.
        if (element == null || !element.isJsonPrimitive() || !element.getAsJsonPrimitive().isString()) {
            throw error(sourceLocation, context + "." + fieldName, "must be a string");
        }
        // The value is stripped before the blank check, so whitespace-only values are rejected and
        // the returned id has no surrounding spaces.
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
            Identifier sourceLocation,
            String context
    ) {
        JsonElement element = object.get(fieldName);
        // An absent field and an explicit JSON null both fall back to the default, without any
        // range check.
        if (element == null || element.isJsonNull()) {
            return defaultValue;
        }
        // Numeric strings such as "200" fail here, because only JSON numbers are accepted.
        if (!element.isJsonPrimitive() || !element.getAsJsonPrimitive().isNumber()) {
            throw error(sourceLocation, context + "." + fieldName, "must be an integer");
        }
        // getAsInt truncates fractions, so 1.9 becomes 1 before the range check.
        int value = element.getAsInt();
        if (value < minimum || value > maximum) {
            throw error(sourceLocation, context + "." + fieldName,
                    "must be between " + minimum + " and " + maximum);
        }
        return value;
    }

    private static IllegalArgumentException error(Identifier sourceLocation, String path, String message) {
        // Produces messages such as "ns:alloy_furnace/x.json: inputs[0].count must be between 1
        // and 64"; callers throw the returned exception.
        return new IllegalArgumentException(sourceLocation + ": " + path + " " + message);
    }

    /**
     * Carries the result item id and count back from parseResult as a pair.
     */
    private record Result(Identifier itemId, int count) {}
}
