// Stand-in for Minecraft's LootTable: pools of item entries, each rolled its number of times where its conditions hold.
package net.minecraft.world.level.storage.loot;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class LootTable {
    private record Pool(int rolls, List<Item> entries) { }

    private final List<Pool> pools = new ArrayList<>();

    /** Reads the game's JSON: pools with whole rolls and minecraft:item entries; the one condition known,
     *  survives_explosion, holds for every block the stand-in breaks (it has no explosions). Anything else is refused. */
    public static LootTable fromJson(JsonObject json) {
        LootTable table = new LootTable();
        for (JsonElement element : json.getAsJsonArray("pools")) {
            JsonObject pool = element.getAsJsonObject();
            if (pool.has("conditions")) {
                for (JsonElement condition : pool.getAsJsonArray("conditions")) {
                    is(condition, "condition", "survives_explosion");
                }
            }
            List<Item> entries = new ArrayList<>();
            // Entry functions and conditions, and pool bonus_rolls, are read past and never
            // applied; the game applies them.
            for (JsonElement entry : pool.getAsJsonArray("entries")) {
                is(entry, "type", "item");
                Identifier name = Identifier.parse(entry.getAsJsonObject().get("name").getAsString());
                if (!BuiltInRegistries.ITEM.containsKey(name)) throw new IllegalArgumentException("Unknown item " + name);
                entries.add(BuiltInRegistries.ITEM.getValue(name));
            }
            table.pools.add(new Pool(pool.get("rolls").getAsInt(), entries));
        }
        return table;
    }

    private static void is(JsonElement json, String key, String type) {
        Identifier id = Identifier.parse(json.getAsJsonObject().get(key).getAsString());
        if (!id.equals(Identifier.withDefaultNamespace(type))) throw new IllegalArgumentException("Unsupported " + key + " " + id);
    }

    /** Each roll of a pool gives one of its entries, all of weight 1. */
    public List<ItemStack> getRandomItems(RandomSource random) {
        List<ItemStack> items = new ArrayList<>();
        for (Pool pool : pools) {
            int size = pool.entries().size();
            for (int i = 0; i < pool.rolls() && size > 0; i++) {
                items.add(new ItemStack(pool.entries().get(size == 1 ? 0 : random.nextInt(size))));
            }
        }
        return items;
    }
}
