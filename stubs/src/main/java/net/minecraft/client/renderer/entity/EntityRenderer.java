// Stand-in for Minecraft's EntityRenderer.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.entity.Entity;

public abstract class EntityRenderer<T extends Entity, S extends EntityRenderState> {
    public float shadowRadius;
    public float shadowStrength = 1.0F;

    protected EntityRenderer(EntityRendererProvider.Context context) {
    }

    public abstract S createRenderState();

    public void extractRenderState(T entity, S state, float partialTick) {
        // No partialTick interpolation and fixed full-bright light here; Minecraft lerps position
        // from the last tick and reads level light.
        state.x = entity.getX();
        state.y = entity.getY();
        state.z = entity.getZ();
        state.ageInTicks = entity.tickCount + partialTick;
        state.lightCoords = 0xF000F0;
    }

    public void submit(S state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState cameraState) {
    }

    protected float getShadowRadius(S state) { return shadowRadius; }

    protected float getShadowStrength(S state) { return shadowStrength; }

    /** The shadow this renderer would cast for the state, as radius and strength. */
    public float[] shadowStandIn(S state) { return new float[] {getShadowRadius(state), getShadowStrength(state)}; }
}
