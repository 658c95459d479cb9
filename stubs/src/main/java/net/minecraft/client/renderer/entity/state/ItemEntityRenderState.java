// Stand-in for Minecraft's ItemEntityRenderState.
package net.minecraft.client.renderer.entity.state;

public class ItemEntityRenderState extends ItemClusterRenderState {
    public float bobOffset;

    public ItemEntityRenderState() {
    }
}
