// Stand-in for Minecraft's ToolMaterial.
package net.minecraft.world.item;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;

/**
 * Holds no attack bonus, enchantability or repair items, unlike Minecraft's record.
 */
public record ToolMaterial(TagKey<Block> incorrectBlocksForDrops, int durability, float speed) {
    public static final ToolMaterial IRON = new ToolMaterial(incorrect("iron"), 250, 6.0F);
    public static final ToolMaterial DIAMOND = new ToolMaterial(incorrect("diamond"), 1561, 8.0F);
    public static final ToolMaterial NETHERITE = new ToolMaterial(incorrect("netherite"), 2031, 9.0F);

    private static TagKey<Block> incorrect(String material) {
        return TagKey.create(Registries.BLOCK, Identifier.withDefaultNamespace("incorrect_for_" + material + "_tool"));
    }
}
