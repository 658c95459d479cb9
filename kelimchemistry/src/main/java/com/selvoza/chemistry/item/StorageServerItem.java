package com.selvoza.chemistry.item;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.level.block.Block;

/**
 * Block item for the storage server, the controller that every storage network needs exactly one of.
 */
public final class StorageServerItem extends BlockItem {
    /**
     * The item adds no placement checks of its own and only forwards to BlockItem.
     */
    public StorageServerItem(Block block, Properties properties) {
        super(block, properties);
    }
}
