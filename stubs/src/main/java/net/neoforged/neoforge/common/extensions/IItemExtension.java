// Stand-in for NeoForge's IItemExtension.
package net.neoforged.neoforge.common.extensions;

import net.minecraft.world.item.ItemInstance;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.ItemAbility;

public interface IItemExtension {
    default boolean canPerformAction(ItemInstance stack, ItemAbility ability) {
        return false;
    }

    default boolean canFitInsideContainerItems(ItemStack stack) {
        return stack.getItem().canFitInsideContainerItems();
    }
}
