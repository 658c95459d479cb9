/*
 * Renders a fluid tank's contents on the client in two steps. extractRenderState copies the
 * amount, the shared capacity and a lava flag from the block entity into a render state. submit
 * turns that state into a fill fraction and a column height, picks a sprite and tint, and queues
 * custom geometry. renderColumn then builds five inward-lit quads through quad and vertex. An
 * empty tank, or a capacity of zero, produces no geometry at all.
 */
package com.selvoza.chemistry.client;

import com.selvoza.chemistry.block.entity.FluidTankBlockEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.sprite.SpriteGetter;
import net.minecraft.client.resources.model.sprite.SpriteId;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.Vec3;

/**
 * Draws a tank's fluid as a column inside the glass whose height follows the fill level; water is
 * tinted blue, lava keeps its own colours.
 */
public final class FluidTankRenderer implements BlockEntityRenderer<FluidTankBlockEntity, FluidTankRenderState> {
    /**
     * The still water and lava textures from the block atlas; the sprite is looked up each frame
     * through the renderer's sprite getter.
     */
    private static final SpriteId WATER_SPRITE = new SpriteId(
        TextureAtlas.LOCATION_BLOCKS,
        Identifier.withDefaultNamespace("block/water_still"));
    private static final SpriteId LAVA_SPRITE = new SpriteId(
        TextureAtlas.LOCATION_BLOCKS,
        Identifier.withDefaultNamespace("block/lava_still"));
    /**
     * The column stays just inside the tank walls, so it never z-fights with the block faces.
     */
    private static final float SIDE_MIN = 0.13F;
    /**
     * Paired with SIDE_MIN, this puts the walls 0.13 inside the block on each horizontal side.
     */
    private static final float SIDE_MAX = 0.87F;
    /**
     * BOTTOM and TOP bound the column vertically, so a full tank reaches 0.93 and the floor sits
     * at 0.07.
     */
    private static final float BOTTOM = 0.07F;
    private static final float TOP = 0.93F;
    /**
     * Taken from the renderer context and used to resolve sprites inside submit.
     */
    private final SpriteGetter sprites;

    public FluidTankRenderer(BlockEntityRendererProvider.Context context) {
        this.sprites = context.sprites();
    }

    @Override
    public FluidTankRenderState createRenderState() {
        return new FluidTankRenderState();
    }

    @Override
    public void extractRenderState(
        FluidTankBlockEntity tank, FluidTankRenderState state, float partialTick,
        Vec3 cameraPosition, ModelFeatureRenderer.CrumblingOverlay breakProgress) {
        // extractBase fills the shared fields, including lightCoords, which submit reads later.
        BlockEntityRenderState.extractBase(tank, state, breakProgress);
        state.amount = tank.fluidAmount();
        // The capacity comes from the class constant, not from the individual tank.
        state.capacity = FluidTankBlockEntity.CAPACITY;
        // The emptiness check comes first, so the fluid of an empty tank is never queried. Any
        // fluid other than lava is drawn as water.
        state.lava = !tank.isEmpty() && tank.fluidResource().getFluid() == Fluids.LAVA;
    }

    @Override
    public void submit(
        FluidTankRenderState state, PoseStack poseStack, SubmitNodeCollector collector,
        CameraRenderState cameraState) {
        // Nothing is drawn for an empty tank, and the capacity guard keeps the division below from
        // dividing by zero.
        if (state.amount <= 0 || state.capacity <= 0) {
            return;
        }
        // The fill is clamped, so a tank reporting more than its capacity still stops at the top.
        float fill = Math.min(1.0F, state.amount / (float) state.capacity);
        // The height scales linearly from BOTTOM to TOP; for example, a half-full tank gives 0.07
        // + 0.86 × 0.5 = 0.5.
        float top = BOTTOM + (TOP - BOTTOM) * fill;
        SpriteId spriteId = state.lava ? LAVA_SPRITE : WATER_SPRITE;
        // The sprite is resolved here, before the lambda captures it.
        TextureAtlasSprite sprite = this.sprites.get(spriteId);
        // The vertex colour multiplies the texture, so white leaves lava unchanged while water
        // gets a blue tint.
        int[] color = state.lava ? new int[] {255, 255, 255} : new int[] {63, 118, 228};
        int light = state.lightCoords;
        // The geometry is deferred: the lambda runs later with the collector's pose and buffer,
        // and uses the values captured here.
        collector.order(2).submitCustomGeometry(poseStack, spriteId.renderType(RenderTypes::entitySolid),
            (pose, buffer) -> renderColumn(pose, buffer, sprite, top, color, light));
    }

    /**
     * Four walls and the surface; the bottom rests on the tank floor and is never seen.
     */
    private static void renderColumn(
        PoseStack.Pose pose, VertexConsumer buffer, TextureAtlasSprite sprite,
        float top, int[] color, int light) {
        // Corner order per face winds outward along its normal, as in the energy bank renderer.
        quad(pose, buffer, sprite, color, light,
            SIDE_MAX, BOTTOM, SIDE_MIN, SIDE_MIN, BOTTOM, SIDE_MIN, SIDE_MIN, top, SIDE_MIN,
            SIDE_MAX, top, SIDE_MIN, 0.0F, 0.0F, -1.0F);
        // South wall, facing +Z.
        quad(pose, buffer, sprite, color, light,
            SIDE_MIN, BOTTOM, SIDE_MAX, SIDE_MAX, BOTTOM, SIDE_MAX, SIDE_MAX, top, SIDE_MAX,
            SIDE_MIN, top, SIDE_MAX, 0.0F, 0.0F, 1.0F);
        // West wall, facing −X.
        quad(pose, buffer, sprite, color, light,
            SIDE_MIN, BOTTOM, SIDE_MIN, SIDE_MIN, BOTTOM, SIDE_MAX, SIDE_MIN, top, SIDE_MAX,
            SIDE_MIN, top, SIDE_MIN, -1.0F, 0.0F, 0.0F);
        // East wall, facing +X.
        quad(pose, buffer, sprite, color, light,
            SIDE_MAX, BOTTOM, SIDE_MAX, SIDE_MAX, BOTTOM, SIDE_MIN, SIDE_MAX, top, SIDE_MIN,
            SIDE_MAX, top, SIDE_MAX, 1.0F, 0.0F, 0.0F);
        // Top surface at the fill height; its normal points up.
        quad(pose, buffer, sprite, color, light,
            SIDE_MIN, top, SIDE_MIN, SIDE_MIN, top, SIDE_MAX, SIDE_MAX, top, SIDE_MAX,
            SIDE_MAX, top, SIDE_MIN, 0.0F, 1.0F, 0.0F);
    }

    /**
     * The whole sprite is stretched over every face, so a low fill squashes the texture instead of
     * cropping it.
     */
    private static void quad(
        PoseStack.Pose pose, VertexConsumer buffer, TextureAtlasSprite sprite, int[] color, int light,
        float x1, float y1, float z1, float x2, float y2, float z2,
        float x3, float y3, float z3, float x4, float y4, float z4,
        float normalX, float normalY, float normalZ) {
        // The four corners receive U0V1, U0V0, U1V0 and U1V1 in turn, so the corners must be
        // passed in that winding order.
        vertex(pose, buffer, x1, y1, z1, sprite.getU0(), sprite.getV1(), color, light, normalX, normalY, normalZ);
        vertex(pose, buffer, x2, y2, z2, sprite.getU0(), sprite.getV0(), color, light, normalX, normalY, normalZ);
        vertex(pose, buffer, x3, y3, z3, sprite.getU1(), sprite.getV0(), color, light, normalX, normalY, normalZ);
        vertex(pose, buffer, x4, y4, z4, sprite.getU1(), sprite.getV1(), color, light, normalX, normalY, normalZ);
    }

    private static void vertex(
        PoseStack.Pose pose, VertexConsumer buffer, float x, float y, float z,
        float u, float v, int[] color, int light, float normalX, float normalY, float normalZ) {
        // Alpha is fixed at 255 to match the solid render type, and NO_OVERLAY means no damage or
        // flash overlay tints the fluid.
        buffer.addVertex(pose, x, y, z)
            .setColor(color[0], color[1], color[2], 255)
            .setUv(u, v)
            .setOverlay(OverlayTexture.NO_OVERLAY)
            .setLight(light)
            .setNormal(pose, normalX, normalY, normalZ);
    }
}
