package com.selvoza.chemistry.item;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.level.block.Block;

/**
 * Block item for an energy cable.
 */
public final class EnergyCableItem extends BlockItem {
    /**
     * Only forwards to BlockItem and adds no behaviour, so placement and tooltip are the vanilla
     * ones.
     */
    public EnergyCableItem(Block block, Properties properties) {
        super(block, properties);
    }
}
