/*
 * Draws a marker on each side of a server cable that has a storage endpoint, showing its mode and
 * whether it is active. extractRenderState copies each side's mode and active flag into the reused
 * state, with one mask bit per Direction ordinal. submit then issues one custom-geometry draw per
 * marked side, laying a dark base band and three coloured bands through
 * CableConnectionRenderer.renderBand.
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

public final class StorageEndpointRenderer
        implements BlockEntityRenderer<ServerCableBlockEntity, StorageEndpointRenderState> {
    /**
     * A white block texture, so each band's colour comes from the RGB values passed to renderBand.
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
                                   float partialTick, Vec3 cameraPosition,
                                   ModelFeatureRenderer.CrumblingOverlay breakProgress) {
        BlockEntityRenderState.extractBase(cable, state, breakProgress);
        // Both masks restart from zero on every extraction so that a side which lost its endpoint
        // or went inactive is cleared; modes is overwritten for all six sides, null included.
        state.endpointMask = 0;
        state.activeMask = 0;
        for (Direction direction : Direction.values()) {
            StorageEndpointMode mode = cable.endpointMode(direction);
            state.modes[direction.ordinal()] = mode;
            if (mode != null) {
                // Bit n stands for the direction with ordinal n; DOWN, for example, sets bit value
                // 1 and EAST sets 32.
                state.endpointMask |= 1 << direction.ordinal();
                if (cable.endpointActive(direction)) {
                    state.activeMask |= 1 << direction.ordinal();
                }
            }
        }
    }

    @Override
    public void submit(StorageEndpointRenderState state, PoseStack poseStack,
                       SubmitNodeCollector collector, CameraRenderState cameraState) {
        // The sprite is looked up once per submit and captured by each side's drawing callback.
        TextureAtlasSprite sprite = this.sprites.get(MARKER_SPRITE);
        for (Direction direction : Direction.values()) {
            if ((state.endpointMask & (1 << direction.ordinal())) == 0) {
                continue;
            }
            StorageEndpointMode mode = state.modes[direction.ordinal()];
            // Only sides whose endpoint bit is set get this far, so mode is never null when
            // renderModeMark is called.
            boolean active = (state.activeMask & (1 << direction.ordinal())) != 0;
            collector.order(2).submitCustomGeometry(poseStack,
                    MARKER_SPRITE.renderType(RenderTypes::entitySolid),
                    (pose, consumer) -> {
                        CableConnectionRenderer.renderBand(pose, consumer, sprite, direction,
                                0.05F, 2.8F, 9.0F, 29, 38, 42, 255, state.lightCoords);
                        renderModeMark(pose, consumer, sprite, direction, mode, active,
                                state.lightCoords);
                    });
        }
    }

    /**
     * The mode picks a colour and three band sizes: import shrinks 7.2, 6.0, 4.8, export grows
     * 4.8, 6.0, 7.2, and storage peaks in the middle at 7.3. An inactive endpoint replaces both
     * with dark red and three equal 7.2 sizes, so its mode cannot be told apart.
     */
    private static void renderModeMark(PoseStack.Pose pose, VertexConsumer consumer,
                                       TextureAtlasSprite sprite, Direction direction,
                                       StorageEndpointMode mode, boolean active, int light) {
        int red;
        int green;
        int blue;
        float[] sizes;
        switch (mode) {
            case IMPORT -> {
                red = 37;
                green = 198;
                blue = 224;
                sizes = new float[]{7.2F, 6.0F, 4.8F};
            }
            case EXPORT -> {
                red = 238;
                green = 158;
                blue = 40;
                sizes = new float[]{4.8F, 6.0F, 7.2F};
            }
            case STORAGE -> {
                red = 72;
                green = 196;
                blue = 91;
                sizes = new float[]{6.5F, 7.3F, 6.5F};
            }
            default -> throw new IllegalStateException("Unexpected storage endpoint mode: " + mode);
        }
        // The override comes after the switch, so an unexpected mode still throws even on an
        // inactive side.
        if (!active) {
            red = 88;
            green = 42;
            blue = 42;
            sizes = new float[]{7.2F, 7.2F, 7.2F};
        }
        for (int index = 0; index < sizes.length; index++) {
            // The two position arguments step by 0.72 per band and stay 0.6 apart: 0.35 to 0.95,
            // 1.07 to 1.67 and 1.79 to 2.39, all between the base band's 0.05 and 2.8.
            CableConnectionRenderer.renderBand(pose, consumer, sprite, direction,
                    0.35F + index * 0.72F, 0.95F + index * 0.72F, sizes[index],
                    red, green, blue, 255, light);
        }
    }
}
