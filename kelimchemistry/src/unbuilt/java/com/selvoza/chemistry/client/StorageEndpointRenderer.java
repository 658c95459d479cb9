/*
 * Renders colored marker bands on each face of a server cable that has a storage endpoint mode.
 * extractRenderState copies each direction's mode from the block entity into the state and sets
 * one mask bit per face that has a mode. For each set bit, submit queues custom geometry that
 * draws a dark base band and then three bands in the mode's color through
 * CableConnectionRenderer.renderBand. Every band uses the white concrete sprite, tinted by vertex
 * color.
 */
package com.selvoza.chemistry.client;

import com.selvoza.chemistry.block.entity.ServerCableBlockEntity;
import com.selvoza.chemistry.storage.StorageEndpointMode;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.sprite.SpriteGetter;
import net.minecraft.client.resources.model.sprite.SpriteId;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.world.phys.Vec3;

public final class StorageEndpointRenderer implements BlockEntityRenderer<ServerCableBlockEntity, StorageEndpointRenderState> {
    /**
     * A plain white texture, so the vertex colors alone decide the marker colors.
     */
    private static final SpriteId MARKER_SPRITE = new SpriteId(
            TextureAtlas.LOCATION_BLOCKS,
            Identifier.withDefaultNamespace("block/white_concrete"));

    private final SpriteGetter sprites;

    public StorageEndpointRenderer(BlockEntityRendererProvider.Context context) {
        this.sprites = context.sprites();
    }

    @Override
    public StorageEndpointRenderState createRenderState() {
        return new StorageEndpointRenderState();
    }

    @Override
    public void extractRenderState(ServerCableBlockEntity cable, StorageEndpointRenderState state,
            float partialTick, Vec3 cameraPosition, ModelFeatureRenderer.CrumblingOverlay breakProgress) {
        BlockEntityRenderState.extractBase(cable, state, breakProgress);
        // The mask is rebuilt from zero on every extraction, so faces that lost their endpoint
        // drop out. Null modes are stored in the array as well.
        state.endpointMask = 0;
        for (Direction direction : Direction.values()) {
            StorageEndpointMode mode = cable.endpointMode(direction);
            state.modes[direction.ordinal()] = mode;
            if (mode != null) {
                state.endpointMask |= 1 << direction.ordinal();
            }
        }
    }

    @Override
    public void submit(StorageEndpointRenderState state, PoseStack poseStack, SubmitNodeCollector collector,
            CameraRenderState cameraState) {
        TextureAtlasSprite sprite = sprites.get(MARKER_SPRITE);
        for (Direction direction : Direction.values()) {
            // Faces whose bit is clear are skipped, so renderModeMark never receives a null mode.
            if ((state.endpointMask & (1 << direction.ordinal())) == 0) {
                continue;
            }
            StorageEndpointMode mode = state.modes[direction.ordinal()];
            collector.order(2).submitCustomGeometry(poseStack,
                    MARKER_SPRITE.renderType(RenderTypes::entitySolid),
                    (pose, consumer) -> {
                        // Draws one base band per face, spanning 0.05 to 2.8 with size 9.0 in the
                        // color (29, 38, 42), before the three mode bands.
                        CableConnectionRenderer.renderBand(pose, consumer, sprite, direction,
                                0.05f, 2.8f, 9.0f, 29, 38, 42, 255, state.lightCoords);
                        renderModeMark(pose, consumer, sprite, direction, mode, state.lightCoords);
                    });
        }
    }

    private static void renderModeMark(PoseStack.Pose pose, VertexConsumer consumer,
            TextureAtlasSprite sprite, Direction direction, StorageEndpointMode mode, int light) {
        int red;
        int green;
        int blue;
        float[] sizes;
        // Each mode has its own color and three band sizes. Import sizes decrease, export sizes
        // increase, and storage peaks in the middle band.
        switch (mode) {
            case IMPORT -> {
                red = 37;
                green = 198;
                blue = 224;
                sizes = new float[]{7.2f, 6.0f, 4.8f};
            }
            case EXPORT -> {
                red = 238;
                green = 158;
                blue = 40;
                sizes = new float[]{4.8f, 6.0f, 7.2f};
            }
            case STORAGE -> {
                red = 72;
                green = 196;
                blue = 91;
                sizes = new float[]{6.5f, 7.3f, 6.5f};
            }
            default -> throw new IllegalStateException("Unexpected storage endpoint mode: " + mode);
        }
        // Band i spans 0.35 + 0.72i to 0.95 + 0.72i, so each band is 0.6 long with 0.12 gaps
        // between them. Band 2 covers 1.79 to 2.39, inside the base band's range of 0.05 to 2.8.
        for (int index = 0; index < sizes.length; index++) {
            CableConnectionRenderer.renderBand(pose, consumer, sprite, direction,
                    0.35f + index * 0.72f, 0.95f + index * 0.72f, sizes[index],
                    red, green, blue, 255, light);
        }
    }
}
