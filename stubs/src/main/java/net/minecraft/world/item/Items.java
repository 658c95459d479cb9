// Stand-in for Minecraft's Items: the vanilla items the mod names or blocks drop, registered under minecraft ids.
package net.minecraft.world.item;

import java.util.function.UnaryOperator;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public final class Items {
    public static final Item AIR = register("air");
    public static final Item AMETHYST_SHARD = register("amethyst_shard");
    public static final Item BLAST_FURNACE = register("blast_furnace");
    public static final Item BLAZE_POWDER = register("blaze_powder");
    public static final Item BOOK = register("book");
    public static final Item BUCKET = register("bucket", properties -> properties.stacksTo(16));
    public static final Item CHEST = register("chest");
    public static final Item COAL = register("coal");
    public static final Item COBBLESTONE = register("cobblestone");
    public static final Item COMPARATOR = register("comparator");
    public static final Item COPPER_INGOT = register("copper_ingot");
    public static final Item CRAFTING_TABLE = register("crafting_table");
    public static final Item DIAMOND = register("diamond");
    public static final Item DROPPER = register("dropper");
    public static final Item FURNACE = register("furnace");
    public static final Item GLASS = register("glass");
    public static final Item GLASS_BOTTLE = register("glass_bottle");
    public static final Item GLASS_PANE = register("glass_pane");
    public static final Item GOLD_INGOT = register("gold_ingot");
    public static final Item GOLD_NUGGET = register("gold_nugget");
    public static final Item HOPPER = register("hopper");
    public static final Item INK_SAC = register("ink_sac");
    public static final Item IRON_BARS = register("iron_bars");
    public static final Item IRON_INGOT = register("iron_ingot");
    public static final Item IRON_NUGGET = register("iron_nugget");
    public static final Item LAVA_BUCKET = register("lava_bucket", properties -> properties.stacksTo(1).craftRemainder(BUCKET));
    public static final Item LEATHER = register("leather");
    public static final Item NETHERITE_INGOT = register("netherite_ingot", Item.Properties::fireResistant);
    public static final Item NETHERITE_SCRAP = register("netherite_scrap", Item.Properties::fireResistant);
    public static final Item NETHER_BRICK = register("nether_brick");
    public static final Item NETHER_BRICKS = register("nether_bricks");
    public static final Item PAPER = register("paper");
    public static final Item PISTON = register("piston");
    public static final Item QUARTZ = register("quartz");
    public static final Item RAW_COPPER = register("raw_copper");
    public static final Item RAW_GOLD = register("raw_gold");
    public static final Item RAW_IRON = register("raw_iron");
    public static final Item REDSTONE = register("redstone");
    public static final Item REDSTONE_BLOCK = register("redstone_block");
    public static final Item REDSTONE_LAMP = register("redstone_lamp");
    public static final Item SMOOTH_STONE = register("smooth_stone");
    public static final Item STICK = register("stick");
    public static final Item STRING = register("string");
    public static final Item WATER_BUCKET = register("water_bucket", properties -> properties.stacksTo(1).craftRemainder(BUCKET));

    public static final Item STONE = Registry.register(BuiltInRegistries.ITEM, Identifier.withDefaultNamespace("stone"),
            new BlockItem(net.minecraft.world.level.block.Blocks.STONE, new Item.Properties()));
    public static final Item DIRT = Registry.register(BuiltInRegistries.ITEM, Identifier.withDefaultNamespace("dirt"),
            new BlockItem(net.minecraft.world.level.block.Blocks.DIRT, new Item.Properties()));
    public static final Item OAK_LOG = Registry.register(BuiltInRegistries.ITEM, Identifier.withDefaultNamespace("oak_log"),
            new BlockItem(net.minecraft.world.level.block.Blocks.OAK_LOG, new Item.Properties()));

    private Items() {
    }

    private static Item register(String name) {
        return register(name, UnaryOperator.identity());
    }

    private static Item register(String name, UnaryOperator<Item.Properties> properties) {
        // Each item made here is a plain Item, so CHEST, FURNACE, HOPPER and the other block items
        // have no block to place, unlike Minecraft where they are BlockItems. Only STONE, DIRT and
        // OAK_LOG are BlockItems here.
        return Registry.register(BuiltInRegistries.ITEM, Identifier.withDefaultNamespace(name),
                new Item(properties.apply(new Item.Properties())));
    }
}
