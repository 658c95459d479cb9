package com.selvoza.chemistry.item;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.level.block.Block;

/**
 * Block item for a fluid pipe.
 */
public final class FluidCableItem extends BlockItem {
    /**
     * Adds nothing to BlockItem, so the pipe is placed like any plain block.
     */
    public FluidCableItem(Block block, Properties properties) {
        super(block, properties);
    }
}
