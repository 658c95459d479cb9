// Stand-in for Minecraft's ItemClusterRenderState.
package net.minecraft.client.renderer.entity.state;

import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;

public class ItemClusterRenderState extends EntityRenderState {
    public final ItemStackRenderState item = new ItemStackRenderState();
    public int count;
    public int seed;

    /**
     * Ignores entity; count stays the raw stack size, unlike Minecraft's capped rendered count.
     */
    public void extractItemGroupRenderState(Entity entity, ItemStack stack, ItemModelResolver resolver) {
        resolver.updateForTopItem(item, stack);
        count = stack.getCount();
        seed = stack.isEmpty() ? 187 : String.valueOf(BuiltInRegistries.ITEM.getKey(stack.getItem())).hashCode() * 31 + stack.getCount();
    }
}
