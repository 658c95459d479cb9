// Stand-in for Minecraft's ItemModelResolver.
package net.minecraft.client.renderer.item;

import net.minecraft.world.item.ItemStack;

public class ItemModelResolver {
    /**
     * No model is resolved.
     */
    public void updateForTopItem(ItemStackRenderState state, ItemStack stack) { state.set(stack); }
}
