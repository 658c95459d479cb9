package com.selvoza.chemistry.item;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.level.block.Block;

/**
 * Block item for the storage interface, the network's item terminal.
 */
public final class StorageInterfaceItem extends BlockItem {
    /**
     * Adds nothing to BlockItem, so placement follows the vanilla behaviour.
     */
    public StorageInterfaceItem(Block block, Properties properties) {
        super(block, properties);
    }
}
