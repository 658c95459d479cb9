// Stand-in for Minecraft's Ingredient: items by id or one item tag.
package net.minecraft.world.item.crafting;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import org.jspecify.annotations.Nullable;

public final class Ingredient implements Predicate<ItemStack> {
    private final List<Item> items;
    private final @Nullable TagKey<Item> tag;

    private Ingredient(List<Item> items, @Nullable TagKey<Item> tag) {
        this.items = items;
        this.tag = tag;
    }

    public static Ingredient of(Item... items) {
        return new Ingredient(List.of(items), null);
    }

    public static Ingredient of(TagKey<Item> tag) {
        return new Ingredient(List.of(), tag);
    }

    /** Reads "id", "#tag", a list of those, or {"item": id} / {"tag": id}. */
    public static Ingredient fromJson(JsonElement json) {
        if (json.isJsonArray()) {
            List<Item> items = new ArrayList<>();
            json.getAsJsonArray().forEach(element -> items.addAll(fromJson(element).items));
            return new Ingredient(List.copyOf(items), null);
        }
        String text;
        if (json.isJsonObject()) {
            JsonObject object = json.getAsJsonObject();
            text = object.has("tag") ? "#" + object.get("tag").getAsString() : object.get("item").getAsString();
        } else {
            text = json.getAsString();
        }
        if (text.startsWith("#")) {
            return of(TagKey.create(Registries.ITEM, Identifier.parse(text.substring(1))));
        }
        Item item = BuiltInRegistries.ITEM.getValue(Identifier.parse(text));
        if (item == null) {
            throw new IllegalArgumentException("Unknown item " + text);
        }
        return of(item);
    }

    @Override
    public boolean test(ItemStack stack) {
        return !stack.isEmpty() && (tag != null ? stack.is(tag) : items.contains(stack.getItem()));
    }

    public List<Item> items() {
        if (tag == null) {
            return items;
        }
        List<Item> tagged = new ArrayList<>();
        BuiltInRegistries.ITEM.getTagOrEmpty(tag).forEach(holder -> tagged.add(holder.value()));
        return tagged;
    }
}
