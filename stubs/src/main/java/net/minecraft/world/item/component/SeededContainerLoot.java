// Stand-in for Minecraft's SeededContainerLoot: a loot table still to be rolled.
package net.minecraft.world.item.component;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

/**
 * Loot table: a String here, a ResourceKey in Minecraft.
 */
public record SeededContainerLoot(String lootTable, long seed) {
    public static final Codec<SeededContainerLoot> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.STRING.fieldOf("loot_table").forGetter(SeededContainerLoot::lootTable),
            Codec.LONG.optionalFieldOf("seed", 0L).forGetter(SeededContainerLoot::seed)
    ).apply(instance, SeededContainerLoot::new));
}
