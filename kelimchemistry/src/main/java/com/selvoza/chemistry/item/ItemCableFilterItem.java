package com.selvoza.chemistry.item;

import net.minecraft.world.item.Item;

/**
 * Filter card for an item cable connection; the advanced card holds more entries and needs a
 * cable with advanced filter support.
 */
public final class ItemCableFilterItem extends Item {
    public ItemCableFilterItem(Properties properties) {
        // The one-argument form builds the basic card by passing advanced as false.
        this(properties, false);
    }

    public ItemCableFilterItem(Properties properties, boolean advanced) {
        super(properties);
    }
}
