package com.selvoza.chemistry.item;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.level.block.Block;

/**
 * Block item for an item cable.
 */
public final class ItemCableItem extends BlockItem {
    /**
     * Adds nothing to BlockItem, so placement follows the vanilla behaviour.
     */
    public ItemCableItem(Block block, Properties properties) {
        super(block, properties);
    }
}
