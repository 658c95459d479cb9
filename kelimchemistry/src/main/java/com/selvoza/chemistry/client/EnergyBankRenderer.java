/*
 * Draws a vertical energy gauge on the outside of an energy bank multiblock, split across the
 * blocks that make it up. extractRenderState reads the bank's structure bounds, charge and fill
 * percent, works out the bar edges in world space centered on the whole structure, and clips them
 * to this block's 0..1 cube. submit then queues renderBars, which draws up to four faces of three
 * stacked quads each (frame, track, fill). Each block draws only its own slice, and the slices
 * join into one bar per outer face.
 */
package com.selvoza.chemistry.client;

import com.selvoza.chemistry.block.entity.ChemistryMachineBlockEntity;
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
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.world.phys.Vec3;

public final class EnergyBankRenderer implements BlockEntityRenderer<ChemistryMachineBlockEntity, EnergyBankRenderState> {
    /**
     * Vertex colors passed to face tint this block texture, so one sprite serves the frame, the
     * track and the fill.
     */
    private static final SpriteId BAR_SPRITE = new SpriteId(
        TextureAtlas.LOCATION_BLOCKS,
        Identifier.withDefaultNamespace("block/white_concrete"));
    /**
     * Half widths in blocks: the frame strip is 0.30 wide and the inner track and fill are 0.18
     * wide, both centered on the structure.
     */
    private static final float OUTER_HALF_WIDTH = 0.15F;
    private static final float INNER_HALF_WIDTH = 0.09F;
    /**
     * Vertical insets: the frame stops 0.14 short of the structure's bottom and top, and the track
     * sits 0.04 further in at each end.
     */
    private static final float FRAME_MARGIN = 0.14F;
    private static final float TRACK_MARGIN = 0.04F;
    private final SpriteGetter sprites;

    public EnergyBankRenderer(BlockEntityRendererProvider.Context context) {
        this.sprites = context.sprites();
    }

    @Override
    public EnergyBankRenderState createRenderState() {
        return new EnergyBankRenderState();
    }

    @Override
    public void extractRenderState(
        ChemistryMachineBlockEntity bank, EnergyBankRenderState state, float tickDelta,
        Vec3 cameraPosition, ModelFeatureRenderer.CrumblingOverlay overlay) {
        // Reset runs after the base extraction so a state object filled for an earlier block or
        // frame keeps no side flags or heights; with info null, submit then sees no side and draws
        // nothing.
        BlockEntityRenderState.extractBase(bank, state, overlay);
        reset(state);
        var info = bank.energyBankRenderInfo();
        if (info == null) {
            return;
        }
        BlockPos position = bank.getBlockPos();
        // Bars are drawn only on the outer faces of the multiblock
        state.north = position.getZ() == info.minZ();
        state.south = position.getZ() == info.maxZ();
        state.west = position.getX() == info.minX();
        state.east = position.getX() == info.maxX();
        state.charge = info.charge();
        // Percent becomes a 0..1 ratio, clamped: 150 gives 1 and -5 gives 0.
        state.fillRatio = Math.max(0, Math.min(1, info.fillPercent() / 100.0F));
        // Bar bounds are centered on the whole structure and clipped to this block
        float centerX = (info.minX() + info.maxX() + 1) * 0.5F;
        float centerZ = (info.minZ() + info.maxZ() + 1) * 0.5F;
        state.outerMinX = clip(centerX - OUTER_HALF_WIDTH - position.getX());
        state.outerMaxX = clip(centerX + OUTER_HALF_WIDTH - position.getX());
        state.innerMinX = clip(centerX - INNER_HALF_WIDTH - position.getX());
        state.innerMaxX = clip(centerX + INNER_HALF_WIDTH - position.getX());
        state.outerMinZ = clip(centerZ - OUTER_HALF_WIDTH - position.getZ());
        state.outerMaxZ = clip(centerZ + OUTER_HALF_WIDTH - position.getZ());
        state.innerMinZ = clip(centerZ - INNER_HALF_WIDTH - position.getZ());
        state.innerMaxZ = clip(centerZ + INNER_HALF_WIDTH - position.getZ());
        // Heights are worked out for the whole structure before clipping: minY 64, maxY 66 gives
        // frame 64.14..66.86 and track 64.18..66.82, and at fillRatio 0.5 fillTop is 65.5; block
        // y=65 then stores frame 0..1, track 0..1 and fillMaxY 0.5.
        float frameBottom = info.minY() + FRAME_MARGIN;
        float frameTop = info.maxY() + 1.0F - FRAME_MARGIN;
        float trackBottom = frameBottom + TRACK_MARGIN;
        float trackTop = frameTop - TRACK_MARGIN;
        float fillTop = trackBottom + (trackTop - trackBottom) * state.fillRatio;
        state.frameMinY = clip(frameBottom - position.getY());
        state.frameMaxY = clip(frameTop - position.getY());
        state.trackMinY = clip(trackBottom - position.getY());
        state.trackMaxY = clip(trackTop - position.getY());
        state.fillMaxY = clip(fillTop - position.getY());
    }

    @Override
    public void submit(
        EnergyBankRenderState state, PoseStack matrices, SubmitNodeCollector collector,
        CameraRenderState camera) {
        // Nothing is queued for inner blocks that own no outer face, or when the frame has no
        // height in this block, as after a null info.
        if ((!state.north && !state.south && !state.west && !state.east) || state.frameMaxY <= state.frameMinY) {
            return;
        }
        TextureAtlasSprite sprite = sprites.get(BAR_SPRITE);
        // The lambda reads the state and sprite captured here; renderBars runs when the collector
        // calls it.
        collector.order(2).submitCustomGeometry(matrices, BAR_SPRITE.renderType(RenderTypes::entitySolid),
            (pose, buffer) -> renderBars(pose, buffer, sprite, state));
    }

    private static void renderBars(
        PoseStack.Pose pose, VertexConsumer buffer, TextureAtlasSprite sprite,
        EnergyBankRenderState state) {
        // One color array serves every face drawn for this block.
        int[] fillColor = fillColor(state.charge);
        // North and south bars run along X, so they are skipped when this block's slice of the
        // outer X range is empty; west and east check the Z range instead.
        if (state.north && state.outerMaxX > state.outerMinX) {
            renderNorth(pose, buffer, sprite, state, fillColor);
        }
        if (state.south && state.outerMaxX > state.outerMinX) {
            renderSouth(pose, buffer, sprite, state, fillColor);
        }
        if (state.west && state.outerMaxZ > state.outerMinZ) {
            renderWest(pose, buffer, sprite, state, fillColor);
        }
        if (state.east && state.outerMaxZ > state.outerMinZ) {
            renderEast(pose, buffer, sprite, state, fillColor);
        }
    }

    /**
     * Three layers on the north face (-Z): frame, track, then fill, each 0.002 further out so
     * later layers cover earlier ones without z-fighting against the block or each other. If the
     * inner column misses this block only the frame edge is drawn, and the fill needs a positive
     * ratio and a top above the track bottom.
     */
    private static void renderNorth(
        PoseStack.Pose pose, VertexConsumer buffer, TextureAtlasSprite sprite,
        EnergyBankRenderState state, int[] fillColor) {
        face(pose, buffer, sprite, Direction.NORTH, state.outerMinX, state.outerMaxX,
            state.frameMinY, state.frameMaxY, -0.002F, 28, 40, 44, state.lightCoords);
        if (state.innerMaxX <= state.innerMinX) {
            return;
        }
        face(pose, buffer, sprite, Direction.NORTH, state.innerMinX, state.innerMaxX,
            state.trackMinY, state.trackMaxY, -0.004F, 48, 59, 62, state.lightCoords);
        if (state.fillRatio > 0 && state.fillMaxY > state.trackMinY) {
            face(pose, buffer, sprite, Direction.NORTH, state.innerMinX, state.innerMaxX,
                state.trackMinY, state.fillMaxY, -0.006F,
                fillColor[0], fillColor[1], fillColor[2], state.lightCoords);
        }
    }

    /**
     * Same three layers as renderNorth, on the south face with planes just past z = 1, stepping
     * outward to 1.004 and 1.006.
     */
    private static void renderSouth(
        PoseStack.Pose pose, VertexConsumer buffer, TextureAtlasSprite sprite,
        EnergyBankRenderState state, int[] fillColor) {
        face(pose, buffer, sprite, Direction.SOUTH, state.outerMinX, state.outerMaxX,
            state.frameMinY, state.frameMaxY, 1.002F, 28, 40, 44, state.lightCoords);
        if (state.innerMaxX <= state.innerMinX) {
            return;
        }
        face(pose, buffer, sprite, Direction.SOUTH, state.innerMinX, state.innerMaxX,
            state.trackMinY, state.trackMaxY, 1.004F, 48, 59, 62, state.lightCoords);
        if (state.fillRatio > 0 && state.fillMaxY > state.trackMinY) {
            face(pose, buffer, sprite, Direction.SOUTH, state.innerMinX, state.innerMaxX,
                state.trackMinY, state.fillMaxY, 1.006F,
                fillColor[0], fillColor[1], fillColor[2], state.lightCoords);
        }
    }

    /**
     * Same three layers on the west face (-X); U runs along Z here, so the Z bounds are used.
     */
    private static void renderWest(
        PoseStack.Pose pose, VertexConsumer buffer, TextureAtlasSprite sprite,
        EnergyBankRenderState state, int[] fillColor) {
        face(pose, buffer, sprite, Direction.WEST, state.outerMinZ, state.outerMaxZ,
            state.frameMinY, state.frameMaxY, -0.002F, 28, 40, 44, state.lightCoords);
        if (state.innerMaxZ <= state.innerMinZ) {
            return;
        }
        face(pose, buffer, sprite, Direction.WEST, state.innerMinZ, state.innerMaxZ,
            state.trackMinY, state.trackMaxY, -0.004F, 48, 59, 62, state.lightCoords);
        if (state.fillRatio > 0 && state.fillMaxY > state.trackMinY) {
            face(pose, buffer, sprite, Direction.WEST, state.innerMinZ, state.innerMaxZ,
                state.trackMinY, state.fillMaxY, -0.006F,
                fillColor[0], fillColor[1], fillColor[2], state.lightCoords);
        }
    }

    /**
     * Mirror of renderWest on the east face, with planes just past x = 1.
     */
    private static void renderEast(
        PoseStack.Pose pose, VertexConsumer buffer, TextureAtlasSprite sprite,
        EnergyBankRenderState state, int[] fillColor) {
        face(pose, buffer, sprite, Direction.EAST, state.outerMinZ, state.outerMaxZ,
            state.frameMinY, state.frameMaxY, 1.002F, 28, 40, 44, state.lightCoords);
        if (state.innerMaxZ <= state.innerMinZ) {
            return;
        }
        face(pose, buffer, sprite, Direction.EAST, state.innerMinZ, state.innerMaxZ,
            state.trackMinY, state.trackMaxY, 1.004F, 48, 59, 62, state.lightCoords);
        if (state.fillRatio > 0 && state.fillMaxY > state.trackMinY) {
            face(pose, buffer, sprite, Direction.EAST, state.innerMinZ, state.innerMaxZ,
                state.trackMinY, state.fillMaxY, 1.006F,
                fillColor[0], fillColor[1], fillColor[2], state.lightCoords);
        }
    }

    // Draws a flat quad on the given side; offset is the position of the plane along the side's axis
    private static void face(
        PoseStack.Pose pose, VertexConsumer buffer, TextureAtlasSprite sprite,
        Direction side, float minU, float maxU, float minV, float maxV, float offset,
        int red, int green, int blue, int light) {
        // Zero or negative extents, which clipping produces when a range misses this block, emit
        // no quad.
        if (maxU <= minU || maxV <= minV) {
            return;
        }
        // U maps to X on north and south and to Z on west and east, while V is always Y; opposite
        // sides list their corners in mirrored order and the normal points out along the side's
        // axis.
        switch (side) {
            case NORTH -> quad(pose, buffer, sprite, red, green, blue, light,
                maxU, minV, offset, minU, minV, offset, minU, maxV, offset,
                maxU, maxV, offset, 0.0F, 0.0F, -1.0F);
            case SOUTH -> quad(pose, buffer, sprite, red, green, blue, light,
                minU, minV, offset, maxU, minV, offset, maxU, maxV, offset,
                minU, maxV, offset, 0.0F, 0.0F, 1.0F);
            case WEST -> quad(pose, buffer, sprite, red, green, blue, light,
                offset, minV, minU, offset, minV, maxU, offset, maxV, maxU,
                offset, maxV, minU, -1.0F, 0.0F, 0.0F);
            case EAST -> quad(pose, buffer, sprite, red, green, blue, light,
                offset, minV, maxU, offset, minV, minU, offset, maxV, minU,
                offset, maxV, maxU, 1.0F, 0.0F, 0.0F);
            // UP and DOWN draw nothing; the callers only pass the four horizontal sides.
            default -> {
            }
        }
    }

    private static void quad(
        PoseStack.Pose pose, VertexConsumer buffer, TextureAtlasSprite sprite,
        int red, int green, int blue, int light,
        float x1, float y1, float z1, float x2, float y2, float z2,
        float x3, float y3, float z3, float x4, float y4, float z4,
        float normalX, float normalY, float normalZ) {
        // The full sprite is stretched over the quad whatever its size: corner one gets (U0, V1),
        // two (U0, V0), three (U1, V0) and four (U1, V1).
        vertex(pose, buffer, x1, y1, z1, sprite.getU0(), sprite.getV1(), red, green, blue, light, normalX, normalY, normalZ);
        vertex(pose, buffer, x2, y2, z2, sprite.getU0(), sprite.getV0(), red, green, blue, light, normalX, normalY, normalZ);
        vertex(pose, buffer, x3, y3, z3, sprite.getU1(), sprite.getV0(), red, green, blue, light, normalX, normalY, normalZ);
        vertex(pose, buffer, x4, y4, z4, sprite.getU1(), sprite.getV1(), red, green, blue, light, normalX, normalY, normalZ);
    }

    private static void vertex(
        PoseStack.Pose pose, VertexConsumer buffer, float x, float y, float z,
        float u, float v, int red, int green, int blue, int light,
        float normalX, float normalY, float normalZ) {
        // Alpha is fixed at 255, with no overlay and one light value for all four corners; the
        // normal is transformed by the pose just like the position.
        buffer.addVertex(pose, x, y, z)
            .setColor(red, green, blue, 255)
            .setUv(u, v)
            .setOverlay(OverlayTexture.NO_OVERLAY)
            .setLight(light)
            .setNormal(pose, normalX, normalY, normalZ);
    }

    /**
     * Charge 1 to 4 selects one of four fill colors; any other value, including the 0 set by
     * reset, reuses the track color, so the fill blends into the track.
     */
    private static int[] fillColor(int charge) {
        return switch (charge) {
            case 1 -> new int[] {220, 63, 55};
            case 2 -> new int[] {238, 157, 38};
            case 3 -> new int[] {34, 190, 215};
            case 4 -> new int[] {68, 204, 91};
            default -> new int[] {48, 59, 62};
        };
    }

    /**
     * Clamps a structure-relative offset into this block's 0..1 cube; anything below 0 or above 1
     * lies in a neighbouring block.
     */
    private static float clip(float value) {
        return Math.max(0.0F, Math.min(1.0F, value));
    }

    /**
     * The X and Z bounds are not cleared here; they are rewritten whenever info is present and are
     * otherwise ignored, since no side flag is set.
     */
    private static void reset(EnergyBankRenderState state) {
        state.north = false;
        state.south = false;
        state.west = false;
        state.east = false;
        state.charge = 0;
        state.frameMinY = 0.0F;
        state.frameMaxY = 0.0F;
        state.trackMinY = 0.0F;
        state.trackMaxY = 0.0F;
        state.fillMaxY = 0.0F;
        state.fillRatio = 0.0F;
    }
}
