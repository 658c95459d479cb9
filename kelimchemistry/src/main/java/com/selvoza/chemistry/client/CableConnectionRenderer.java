/*
 * Draws small colored marker stubs on the faces where a cable block meets a block that is not one
 * of the three cable types. extractRenderState runs first and copies into the render state the
 * mode of each of the six sides, a bitmask of the sides that need a marker, the active-connection
 * bitmask and the game time. submit then walks that endpoint mask and queues one custom geometry
 * job per marked side. Each job builds its shape through renderConnector, renderBand,
 * renderCuboid, quad and vertex in turn. Both bitmasks use one bit per Direction ordinal, produced
 * by mask.
 */
package com.selvoza.chemistry.client;

import com.selvoza.chemistry.block.CableConnectionMode;
import com.selvoza.chemistry.block.EnergyCableBlock;
import com.selvoza.chemistry.block.FluidCableBlock;
import com.selvoza.chemistry.block.ItemCableBlock;
import com.selvoza.chemistry.block.entity.CableConnectionView;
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
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.Vec3;

public final class CableConnectionRenderer<T extends BlockEntity & CableConnectionView>
        implements BlockEntityRenderer<T, CableConnectionRenderState> {
    /**
     * A plain white block texture, so the vertex colors set in vertex() decide what color each
     * marker shows.
     */
    private static final SpriteId MARKER_SPRITE = new SpriteId(
            TextureAtlas.LOCATION_BLOCKS,
            Identifier.withDefaultNamespace("block/white_concrete")
    );

    private final SpriteGetter sprites;

    public CableConnectionRenderer(BlockEntityRendererProvider.Context context) {
        this.sprites = context.sprites();
    }

    @Override
    public CableConnectionRenderState createRenderState() {
        return new CableConnectionRenderState();
    }

    @Override
    public void extractRenderState(
            T cable,
            CableConnectionRenderState state,
            float partialTick,
            Vec3 cameraPos,
            ModelFeatureRenderer.CrumblingOverlay breakProgress
    ) {
        // Copies the shared base fields, including lightCoords, which submit later passes to every
        // vertex.
        BlockEntityRenderState.extractBase(cable, state, breakProgress);
        // Bits are only ever OR-ed in below, so the mask must be cleared first or sides marked on
        // an earlier extraction would stay set.
        state.endpointMask = 0;
        state.activeMask = cable.activeConnectionMask();
        // Without a level, the time is 0 and the pulse phase depends only on the direction
        // ordinal.
        state.gameTime = cable.getLevel() == null ? 0L : cable.getLevel().getGameTime();

        var blockState = cable.getBlockState();
        // Modes are stored for all six sides, but submit reads only those whose endpoint bit is
        // set.
        for (Direction direction : Direction.values()) {
            state.modes[direction.ordinal()] = cable.connectionMode(direction);
            if (isEndpoint(cable, blockState, direction)) {
                state.endpointMask |= mask(direction);
            }
        }
    }

    @Override
    public void submit(
            CableConnectionRenderState state,
            PoseStack poseStack,
            SubmitNodeCollector collector,
            CameraRenderState cameraState
    ) {
        TextureAtlasSprite sprite = sprites.get(MARKER_SPRITE);
        for (Direction direction : Direction.values()) {
            if ((state.endpointMask & mask(direction)) == 0) {
                continue;
            }
            CableConnectionMode mode = state.modes[direction.ordinal()];
            // Active sides get a pulse factor that swings between 1.0 and 1.12 (sin of -1 gives
            // 1.0, sin of 1 gives 1.12). Adding the ordinal to the phase keeps different sides out
            // of step with each other.
            boolean active = (state.activeMask & mask(direction)) != 0;
            // Active connections pulse slightly brighter over time
            float pulse = active
                    ? 1.0F + 0.12F * (0.5F + 0.5F * (float) Math.sin(state.gameTime * 0.9F + direction.ordinal()))
                    : 1.0F;
            // The lambda captures this side's direction, mode, pulse and light now, so geometry
            // built later uses this frame's values.
            collector.order(2).submitCustomGeometry(
                    poseStack,
                    MARKER_SPRITE.renderType(RenderTypes::entitySolid),
                    (pose, buffer) -> renderConnector(
                            pose,
                            buffer,
                            sprite,
                            direction,
                            mode,
                            pulse,
                            state.lightCoords
                    )
            );
        }
    }

    /**
     * A side is an endpoint only when the neighbor is not an energy, item or fluid cable. For a
     * DISABLED side, any such non-air neighbor counts, so a marker shows even though the side is
     * not connected. For other modes, the cable's own block state must also have that side's
     * connection property set. With no level there is no neighbor to inspect, and the result is
     * false.
     */
    private static <T extends BlockEntity & CableConnectionView> boolean isEndpoint(
            T cable,
            BlockState state,
            Direction direction
    ) {
        if (cable.getLevel() == null) {
            return false;
        }
        BlockState neighbor = cable.getLevel().getBlockState(cable.getBlockPos().relative(direction));
        boolean externalBlock = !(neighbor.getBlock() instanceof EnergyCableBlock)
                && !(neighbor.getBlock() instanceof ItemCableBlock)
                && !(neighbor.getBlock() instanceof FluidCableBlock);
        if (cable.connectionMode(direction) == CableConnectionMode.DISABLED) {
            return externalBlock && !neighbor.isAir();
        }
        return connected(state, direction) && externalBlock;
    }

    /**
     * Chooses the property set by the cable's own block class. A block that is none of the three
     * cable types gives null, which is reported as not connected instead of being passed to
     * getValue.
     */
    private static boolean connected(BlockState state, Direction direction) {
        BooleanProperty property = switch (state.getBlock()) {
            case EnergyCableBlock ignored -> energyProperty(direction);
            case ItemCableBlock ignored -> itemProperty(direction);
            case FluidCableBlock ignored -> fluidProperty(direction);
            default -> null;
        };
        return property != null && state.getValue(property);
    }

    /**
     * The switch covers all six directions, so no default branch is needed, and the same holds for
     * the item and fluid versions below.
     */
    private static BooleanProperty energyProperty(Direction direction) {
        return switch (direction) {
            case NORTH -> EnergyCableBlock.NORTH;
            case SOUTH -> EnergyCableBlock.SOUTH;
            case WEST -> EnergyCableBlock.WEST;
            case EAST -> EnergyCableBlock.EAST;
            case DOWN -> EnergyCableBlock.DOWN;
            case UP -> EnergyCableBlock.UP;
        };
    }

    private static BooleanProperty itemProperty(Direction direction) {
        return switch (direction) {
            case NORTH -> ItemCableBlock.NORTH;
            case SOUTH -> ItemCableBlock.SOUTH;
            case WEST -> ItemCableBlock.WEST;
            case EAST -> ItemCableBlock.EAST;
            case DOWN -> ItemCableBlock.DOWN;
            case UP -> ItemCableBlock.UP;
        };
    }

    private static BooleanProperty fluidProperty(Direction direction) {
        return switch (direction) {
            case NORTH -> FluidCableBlock.NORTH;
            case SOUTH -> FluidCableBlock.SOUTH;
            case WEST -> FluidCableBlock.WEST;
            case EAST -> FluidCableBlock.EAST;
            case DOWN -> FluidCableBlock.DOWN;
            case UP -> FluidCableBlock.UP;
        };
    }

    /**
     * Each mode except DISABLED gets one color and three bands. Band 0 sits at the block face and
     * band 2 is furthest inside. IN is widest at the face (7.25 px) and narrows inward. OUT is the
     * reverse. IN_OUT is widest in the middle. DISABLED instead draws a dark 7 px plate from 4 to
     * 5 px deep, plus a thin red 2.5 px strip from 3.92 to 4.04 px. That strip sticks 0.08 px out
     * past the plate's outer surface, and the method returns before any pulse is applied.
     */
    private static void renderConnector(
            PoseStack.Pose pose,
            VertexConsumer buffer,
            TextureAtlasSprite sprite,
            Direction direction,
            CableConnectionMode mode,
            float pulse,
            int light
    ) {
        int red;
        int green;
        int blue;
        float[] sizes;
        switch (mode) {
            case IN -> {
                red = 0x26;
                green = 0xC2;
                blue = 0xE0;
                sizes = new float[] {7.25F, 6.75F, 6.25F};
            }
            case OUT -> {
                red = 0xEF;
                green = 0xA1;
                blue = 0x2A;
                sizes = new float[] {6.25F, 6.75F, 7.25F};
            }
            case IN_OUT -> {
                red = 0x46;
                green = 0xBE;
                blue = 0x58;
                sizes = new float[] {6.25F, 7.25F, 6.25F};
            }
            case DISABLED -> {
                renderBand(pose, buffer, sprite, direction, 4.0F, 5.0F, 7.0F, 35, 42, 46, 255, light);
                renderBand(pose, buffer, sprite, direction, 3.92F, 4.04F, 2.5F, 220, 48, 48, 255, light);
                return;
            }
            default -> throw new IllegalStateException("Unexpected cable mode: " + mode);
        }

        // The pulse brightens each channel, and min keeps the result in byte range. For example,
        // OUT red is 0xEF = 239, and 239 × 1.12 = 267.68, which rounds to 268 and is clamped to
        // 255.
        red = Math.min(255, Math.round(red * pulse));
        green = Math.min(255, Math.round(green * pulse));
        blue = Math.min(255, Math.round(blue * pulse));
        // Band i spans from i + 0.08 to i + 0.92 pixels in from the face. For example, band 1
        // spans 1.08 to 1.92, which leaves a 0.16 px gap between neighboring bands.
        for (int index = 0; index < sizes.length; index++) {
            renderBand(
                    pose,
                    buffer,
                    sprite,
                    direction,
                    index + 0.08F,
                    index + 0.92F,
                    sizes[index],
                    red,
                    green,
                    blue,
                    255,
                    light
            );
        }
    }

    /**
     * Converts pixel measures into block units (16 px = 1.0) and builds a box centered on the
     * block's middle across the two side axes. A cross size of 7.25 gives (8 − 3.625) / 16 =
     * 0.2734 up to 0.7266. Along the direction's axis, NORTH, WEST and DOWN measure depth from the
     * 0 side, while SOUTH, EAST and UP mirror it from 1.0. For example, SOUTH with start 0.08 and
     * end 0.92 gives z from 1 − 0.0575 = 0.9425 to 0.995.
     */
    static void renderBand(
            PoseStack.Pose pose,
            VertexConsumer buffer,
            TextureAtlasSprite sprite,
            Direction direction,
            float startPixels,
            float endPixels,
            float crossSizePixels,
            int red,
            int green,
            int blue,
            int alpha,
            int light
    ) {
        float crossMin = (8.0F - crossSizePixels / 2.0F) / 16.0F;
        float crossMax = (8.0F + crossSizePixels / 2.0F) / 16.0F;
        float start = startPixels / 16.0F;
        float end = endPixels / 16.0F;
        float minX = crossMin;
        float minY = crossMin;
        float minZ = crossMin;
        float maxX = crossMax;
        float maxY = crossMax;
        float maxZ = crossMax;
        switch (direction) {
            case NORTH -> {
                minZ = start;
                maxZ = end;
            }
            case SOUTH -> {
                minZ = 1.0F - end;
                maxZ = 1.0F - start;
            }
            case WEST -> {
                minX = start;
                maxX = end;
            }
            case EAST -> {
                minX = 1.0F - end;
                maxX = 1.0F - start;
            }
            case DOWN -> {
                minY = start;
                maxY = end;
            }
            case UP -> {
                minY = 1.0F - end;
                maxY = 1.0F - start;
            }
        }
        renderCuboid(
                pose,
                buffer,
                sprite,
                minX,
                minY,
                minZ,
                maxX,
                maxY,
                maxZ,
                red,
                green,
                blue,
                alpha,
                light
        );
    }

    /**
     * Emits the six faces as top (+Y), bottom (−Y), north (−Z), south (+Z), west (−X) and east
     * (+X). Each face's vertex order matches the outward normal passed with it, so changing a
     * corner order or a normal affects lighting and which side of the face is drawn.
     */
    private static void renderCuboid(
            PoseStack.Pose pose,
            VertexConsumer buffer,
            TextureAtlasSprite sprite,
            float minX,
            float minY,
            float minZ,
            float maxX,
            float maxY,
            float maxZ,
            int red,
            int green,
            int blue,
            int alpha,
            int light
    ) {
        quad(pose, buffer, sprite, red, green, blue, alpha, light,
                minX, maxY, minZ, minX, maxY, maxZ, maxX, maxY, maxZ, maxX, maxY, minZ,
                0.0F, 1.0F, 0.0F);
        quad(pose, buffer, sprite, red, green, blue, alpha, light,
                minX, minY, maxZ, minX, minY, minZ, maxX, minY, minZ, maxX, minY, maxZ,
                0.0F, -1.0F, 0.0F);
        quad(pose, buffer, sprite, red, green, blue, alpha, light,
                maxX, minY, minZ, minX, minY, minZ, minX, maxY, minZ, maxX, maxY, minZ,
                0.0F, 0.0F, -1.0F);
        quad(pose, buffer, sprite, red, green, blue, alpha, light,
                minX, minY, maxZ, maxX, minY, maxZ, maxX, maxY, maxZ, minX, maxY, maxZ,
                0.0F, 0.0F, 1.0F);
        quad(pose, buffer, sprite, red, green, blue, alpha, light,
                minX, minY, minZ, minX, minY, maxZ, minX, maxY, maxZ, minX, maxY, minZ,
                -1.0F, 0.0F, 0.0F);
        quad(pose, buffer, sprite, red, green, blue, alpha, light,
                maxX, minY, maxZ, maxX, minY, minZ, maxX, maxY, minZ, maxX, maxY, maxZ,
                1.0F, 0.0F, 0.0F);
    }

    /**
     * Stretches the whole sprite over every face, with corners mapped to (u0, v1), (u0, v0), (u1,
     * v0) and (u1, v1). All four vertices share the same color, light and normal.
     */
    private static void quad(
            PoseStack.Pose pose,
            VertexConsumer buffer,
            TextureAtlasSprite sprite,
            int red,
            int green,
            int blue,
            int alpha,
            int light,
            float x1,
            float y1,
            float z1,
            float x2,
            float y2,
            float z2,
            float x3,
            float y3,
            float z3,
            float x4,
            float y4,
            float z4,
            float normalX,
            float normalY,
            float normalZ
    ) {
        vertex(pose, buffer, x1, y1, z1, sprite.getU0(), sprite.getV1(), red, green, blue, alpha, light, normalX, normalY, normalZ);
        vertex(pose, buffer, x2, y2, z2, sprite.getU0(), sprite.getV0(), red, green, blue, alpha, light, normalX, normalY, normalZ);
        vertex(pose, buffer, x3, y3, z3, sprite.getU1(), sprite.getV0(), red, green, blue, alpha, light, normalX, normalY, normalZ);
        vertex(pose, buffer, x4, y4, z4, sprite.getU1(), sprite.getV1(), red, green, blue, alpha, light, normalX, normalY, normalZ);
    }

    private static void vertex(
            PoseStack.Pose pose,
            VertexConsumer buffer,
            float x,
            float y,
            float z,
            float u,
            float v,
            int red,
            int green,
            int blue,
            int alpha,
            int light,
            float normalX,
            float normalY,
            float normalZ
    ) {
        // The pose transforms both the position and the normal. NO_OVERLAY keeps the marker free
        // of the hurt or white-flash overlay tint.
        buffer.addVertex(pose, x, y, z)
                .setColor(red, green, blue, alpha)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(light)
                .setNormal(pose, normalX, normalY, normalZ);
    }

    /**
     * Ordinals run DOWN, UP, NORTH, SOUTH, WEST, EAST, so the six bits are 0 to 5. For example,
     * NORTH gives 1 << 2 = 4.
     */
    private static int mask(Direction direction) {
        return 1 << direction.ordinal();
    }
}
