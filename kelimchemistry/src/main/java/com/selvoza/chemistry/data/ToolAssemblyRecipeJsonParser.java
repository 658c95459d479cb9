/*
 * Turns one tool assembly JSON document into a ToolAssemblyRecipe. It checks the document's shape
 * and ranges, and checks that every named item exists in the built-in item registry. parse reads
 * the components array through parseIngredient, an optional tool ingredient, a required result
 * through parseResult and an optional preserve_tool_data flag. Every failure is an
 * IllegalArgumentException naming the source resource and a dotted field path.
 */
package com.selvoza.chemistry.data;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.selvoza.chemistry.toolassembly.ToolAssemblyIngredient;
import com.selvoza.chemistry.toolassembly.ToolAssemblyRecipe;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

public final class ToolAssemblyRecipeJsonParser {
    public ToolAssemblyRecipe parse(Identifier recipeId, Identifier sourceLocation, JsonElement element) {
        JsonObject root = requireObject(element, sourceLocation, "root");
        // The components array is required, but an empty one passes here. Each entry's index goes
        // into its error path, such as components[3].item.
        JsonArray componentArray = requireArray(root, "components", sourceLocation, "root");
        List<ToolAssemblyIngredient> components = new ArrayList<>(componentArray.size());
        for (int index = 0; index < componentArray.size(); index++) {
            components.add(parseIngredient(componentArray.get(index), sourceLocation, "components[" + index + "]", true));
        }

        // tool is optional, but a key present with a JSON null value is still parsed and fails
        // because it is not an object. Its count is fixed at 1 because allowCount is false, so any
        // count field there is ignored.
        ToolAssemblyIngredient tool = root.has("tool")
                ? parseIngredient(root.get("tool"), sourceLocation, "tool", false)
                : null;
        // A missing result reaches requireObject as null and fails with "result must be a JSON
        // object".
        ResultSpec result = parseResult(root.get("result"), sourceLocation);
        boolean preserveToolData = readBoolean(root, "preserve_tool_data", false, sourceLocation);

        return new ToolAssemblyRecipe(recipeId, components, tool, result.itemId(), result.count(), preserveToolData);
    }

    /**
     * Exactly one of item and tag must be present; both or neither throw. Item ids are checked
     * against the item registry, but tag ids are only checked for syntax, because tag contents are
     * not looked up here. When allowed, count defaults to 1 and must lie in 1..64.
     */
    private static ToolAssemblyIngredient parseIngredient(JsonElement element, Identifier sourceLocation, String path, boolean allowCount) {
        JsonObject object = requireObject(element, sourceLocation, path);
        boolean hasItem = object.has("item");
        boolean hasTag = object.has("tag");
        if (hasItem == hasTag) {
            throw error(sourceLocation, path, "must define exactly one item or tag");
        }

        Identifier itemId = hasItem
                ? parseIdentifier(requireString(object, "item", sourceLocation, path), sourceLocation, path + ".item")
                : null;
        Identifier tagId = hasTag
                ? parseIdentifier(requireString(object, "tag", sourceLocation, path), sourceLocation, path + ".tag")
                : null;
        if (itemId != null) {
            requireItem(itemId, sourceLocation, path + ".item");
        }
        int count = allowCount ? readInt(object, "count", 1, 1, 64, sourceLocation, path) : 1;

        return new ToolAssemblyIngredient(itemId, tagId, count);
    }

    private static ResultSpec parseResult(JsonElement element, Identifier sourceLocation) {
        JsonObject object = requireObject(element, sourceLocation, "result");
        Identifier itemId = parseIdentifier(requireString(object, "item", sourceLocation, "result"), sourceLocation, "result.item");
        requireItem(itemId, sourceLocation, "result.item");
        int count = readInt(object, "count", 1, 1, 64, sourceLocation, "result");
        return new ResultSpec(itemId, count);
    }

    /**
     * Rejects both an id the registry lacks and the air item, so minecraft:air cannot be used as
     * an ingredient or result.
     */
    private static Item requireItem(Identifier itemId, Identifier sourceLocation, String path) {
        Item item = BuiltInRegistries.ITEM.getOptional(itemId).orElse(null);
        if (item == null || item == Items.AIR) {
            throw error(sourceLocation, path, "references unknown item " + itemId);
        }
        return item;
    }

    /**
     * tryParse returns null instead of throwing on bad syntax, such as uppercase letters. That
     * null becomes a parse error that quotes the offending text.
     */
    private static Identifier parseIdentifier(String value, Identifier sourceLocation, String path) {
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

    private static JsonArray requireArray(JsonObject object, String fieldName, Identifier sourceLocation, String context) {
        JsonElement element = object.get(fieldName);
        if (element == null || !element.isJsonArray()) {
            throw error(sourceLocation, context + "." + fieldName, "must be a JSON array");
        }
        return element.getAsJsonArray();
    }

    /**
     * Strips the value before the blank check, so whitespace-only values fail and surrounding
     * spaces never reach parseIdentifier.
     */
    private static String requireString(JsonObject object, String fieldName, Identifier sourceLocation, String context) {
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

    /**
     * An absent or JSON null field gives defaultValue with no range check. A value that is present
     * must be a JSON number within minimum..maximum inclusive, so count 0 or 65 fails.
     */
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
        if (element == null || element.isJsonNull()) {
            return defaultValue;
        }
        if (!element.isJsonPrimitive() || !element.getAsJsonPrimitive().isNumber()) {
            throw error(sourceLocation, context + "." + fieldName, "must be an integer");
        }
        int value = element.getAsInt();
        if (value < minimum || value > maximum) {
            throw error(sourceLocation, context + "." + fieldName, "must be between " + minimum + " and " + maximum);
        }
        return value;
    }

    /**
     * The error path always starts with root, which matches its only caller reading a top-level
     * field.
     */
    private static boolean readBoolean(JsonObject object, String fieldName, boolean defaultValue, Identifier sourceLocation) {
        JsonElement element = object.get(fieldName);
        if (element == null || element.isJsonNull()) {
            return defaultValue;
        }
        if (!element.isJsonPrimitive() || !element.getAsJsonPrimitive().isBoolean()) {
            throw error(sourceLocation, "root." + fieldName, "must be a boolean");
        }
        return element.getAsBoolean();
    }

    private static IllegalArgumentException error(Identifier sourceLocation, String path, String message) {
        return new IllegalArgumentException(sourceLocation + ": " + path + " " + message);
    }

    /**
     * Carries the result item id and count from parseResult back to parse.
     */
    private record ResultSpec(Identifier itemId, int count) {
    }
}
