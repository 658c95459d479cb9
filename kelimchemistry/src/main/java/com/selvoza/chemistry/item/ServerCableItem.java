package com.selvoza.chemistry.item;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.level.block.Block;

/**
 * Block item for the storage network cable; endpoints are installed on its sides afterwards.
 */
public final class ServerCableItem extends BlockItem {
    /**
     * Only forwards to BlockItem, so the item places the bare cable with no endpoints.
     */
    public ServerCableItem(Block block, Properties properties) {
        super(block, properties);
    }
}
