// Stand-in for Minecraft's ItemStackRenderState: block items are a half-block cube, other items a flat sprite.
package net.minecraft.client.renderer.item;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;

public class ItemStackRenderState {
    private ItemStack stack = ItemStack.EMPTY;

    public void set(ItemStack stack) { this.stack = stack.copy(); }

    public ItemStack stack() { return stack; }

    public boolean isEmpty() { return stack.isEmpty(); }

    public AABB getModelBoundingBox() {
        // Fixed boxes here; Minecraft derives them from the model.
        if (stack.getItem() instanceof BlockItem) {
            return new AABB(-0.125, 0.0, -0.125, 0.125, 0.25, 0.125);
        }
        return new AABB(-0.25, 0.0, -0.03125, 0.25, 0.5, 0.03125);
    }
}
