// Stand-in for Minecraft's CriteriaTriggers.
package net.minecraft.advancements.triggers;

import net.minecraft.advancements.criterion.ItemUsedOnLocationTrigger;

public final class CriteriaTriggers {
    public static final ItemUsedOnLocationTrigger ITEM_USED_ON_BLOCK = new ItemUsedOnLocationTrigger();

    private CriteriaTriggers() {
    }
}
