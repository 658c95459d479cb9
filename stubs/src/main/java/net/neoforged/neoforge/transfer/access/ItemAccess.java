// Stand-in for NeoForge's ItemAccess: the item a capability is asked of.
package net.neoforged.neoforge.transfer.access;

import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.capabilities.ItemCapability;
import org.jspecify.annotations.Nullable;

public interface ItemAccess {
    ItemStack stack();

    static ItemAccess forStack(ItemStack stack) {
        return () -> stack;
    }

    default <T> @Nullable T getCapability(ItemCapability<T, ItemAccess> capability) {
        return capability.getCapability(stack(), this);
    }
}
