// Stand-in for Minecraft's RecipeManager: recipes read from data/<namespace>/recipe/*.json.
package net.minecraft.world.item.crafting;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import org.jspecify.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RecipeManager implements RecipeAccess {
    private static final Logger LOGGER = LoggerFactory.getLogger(RecipeManager.class);
    private static final ResourceKey<net.minecraft.core.Registry<Recipe<?>>> RECIPE_REGISTRY =
            ResourceKey.createRegistryKey(Identifier.withDefaultNamespace("recipe"));
    private final Map<Identifier, RecipeHolder<?>> recipes = new LinkedHashMap<>();

    /** Replaces all recipes with those parsed from the given JSON files (id to content). */
    public void apply(Map<Identifier, JsonElement> files) {
        recipes.clear();
        files.forEach((id, json) -> {
            try {
                Recipe<?> recipe = parse(json.getAsJsonObject());
                if (recipe != null) {
                    add(new RecipeHolder<>(ResourceKey.create(RECIPE_REGISTRY, id), recipe));
                }
            } catch (RuntimeException exception) {
                LOGGER.warn("Skipping recipe {}: {}", id, exception.getMessage());
            }
        });
    }

    public void add(RecipeHolder<?> holder) {
        recipes.put(holder.id().identifier(), holder);
    }

    public Optional<RecipeHolder<?>> byKey(Identifier id) {
        return Optional.ofNullable(recipes.get(id));
    }

    @SuppressWarnings("unchecked")
    public <I extends RecipeInput, T extends Recipe<I>> List<RecipeHolder<T>> getAllRecipesFor(RecipeType<T> type) {
        List<RecipeHolder<T>> found = new ArrayList<>();
        for (RecipeHolder<?> holder : recipes.values()) {
            if (holder.value().getType() == type) {
                found.add((RecipeHolder<T>) holder);
            }
        }
        return found;
    }

    public <I extends RecipeInput, T extends Recipe<I>> Optional<RecipeHolder<T>> getRecipeFor(RecipeType<T> type, I input, Level level) {
        return getRecipeFor(type, input, level, null);
    }

    public <I extends RecipeInput, T extends Recipe<I>> Optional<RecipeHolder<T>> getRecipeFor(RecipeType<T> type, I input,
            Level level, @Nullable RecipeHolder<T> hint) {
        if (input.isEmpty()) {
            return Optional.empty();
        }
        if (hint != null && hint.value().matches(input, level)) {
            return Optional.of(hint);
        }
        return getAllRecipesFor(type).stream().filter(holder -> holder.value().matches(input, level)).findFirst();
    }

    public static <I extends RecipeInput, T extends Recipe<I>> CachedCheck<I, T> createCheck(RecipeType<T> type) {
        return new CachedCheck<>() {
            private @Nullable RecipeHolder<T> last;

            @Override
            public Optional<RecipeHolder<T>> getRecipeFor(I input, ServerLevel level) {
                Optional<RecipeHolder<T>> found = level.recipeAccess().getRecipeFor(type, input, level, last);
                found.ifPresent(holder -> last = holder);
                return found;
            }
        };
    }

    public interface CachedCheck<I extends RecipeInput, T extends Recipe<I>> {
        Optional<RecipeHolder<T>> getRecipeFor(I input, ServerLevel level);
    }

    private static @Nullable Recipe<?> parse(JsonObject json) {
        String type = json.get("type").getAsString();
        return switch (type.contains(":") ? type : "minecraft:" + type) {
            case "minecraft:smelting" -> new SmeltingRecipe(Ingredient.fromJson(json.get("ingredient")), result(json),
                    json.has("experience") ? json.get("experience").getAsFloat() : 0.0F,
                    json.has("cookingtime") ? json.get("cookingtime").getAsInt() : 200);
            case "minecraft:crafting_shapeless" -> {
                List<Ingredient> ingredients = new ArrayList<>();
                json.getAsJsonArray("ingredients").forEach(element -> ingredients.add(Ingredient.fromJson(element)));
                yield new ShapelessRecipe(List.copyOf(ingredients), result(json));
            }
            case "minecraft:crafting_shaped" -> shaped(json);
            // Unknown types yield null and are dropped without a warning here; Minecraft's recipe
            // codec rejects them and logs an error.
            default -> null;
        };
    }

    private static ShapedRecipe shaped(JsonObject json) {
        List<String> rows = new ArrayList<>();
        json.getAsJsonArray("pattern").forEach(row -> rows.add(row.getAsString()));
        JsonObject key = json.getAsJsonObject("key");
        Map<Character, Ingredient> keys = new LinkedHashMap<>();
        // Symbols the pattern never uses are accepted here; Minecraft rejects a key with unused
        // symbols.
        key.entrySet().forEach(entry -> keys.put(entry.getKey().charAt(0), Ingredient.fromJson(entry.getValue())));
        int width = rows.stream().mapToInt(String::length).max().orElse(0);
        List<Optional<Ingredient>> pattern = new ArrayList<>();
        for (String row : rows) {
            for (int x = 0; x < width; x++) {
                // Short rows are padded with blanks here; Minecraft rejects a pattern whose rows
                // differ in width.
                char symbol = x < row.length() ? row.charAt(x) : ' ';
                pattern.add(symbol == ' ' ? Optional.empty() : Optional.of(keys.computeIfAbsent(symbol, missing -> {
                    throw new IllegalArgumentException("Pattern key '" + missing + "' is not defined");
                })));
            }
        }
        return new ShapedRecipe(width, rows.size(), List.copyOf(pattern), result(json));
    }

    private static ItemStack result(JsonObject json) {
        JsonElement result = json.get("result");
        Function<String, Item> item = id -> {
            Item found = BuiltInRegistries.ITEM.getValue(Identifier.parse(id));
            if (found == null) {
                throw new IllegalArgumentException("Unknown item " + id);
            }
            return found;
        };
        if (result.isJsonPrimitive()) {
            return new ItemStack(item.apply(result.getAsString()));
        }
        JsonObject object = result.getAsJsonObject();
        return new ItemStack(item.apply(object.get("id").getAsString()), object.has("count") ? object.get("count").getAsInt() : 1);
    }
}
