/*
 * Renders dropped item entities, with a config switch between a vanilla-style bob and spin and an
 * enhanced mode that tumbles moving items and lays grounded ones down at rest. Each frame,
 * extractRenderState copies entity data into the render state and advances a per-entity
 * AngularMotion, so rotation carries over between frames. submit then takes one of three paths:
 * vanilla, a resting pose for grounded flat or settled items, or a tumbling pose lifted so the
 * rotated model's lowest corner sits on the ground. Flat sprites have their depth stretched by a
 * per-item factor.
 */
package com.selvoza.chemistry.client;

import com.selvoza.chemistry.config.ClientConfig;
import com.selvoza.chemistry.item.CableWrenchItem;
import com.selvoza.chemistry.item.ChemicalSampleItem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemEntityRenderer;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class EnhancedDroppedItemRenderer extends EntityRenderer<ItemEntity, EnhancedDroppedItemRenderState> {
    // Models no deeper than this are treated as flat sprites.
    private static final float FLAT_ITEM_DEPTH = 0.0625F;

    /**
     * Item paths in the kelimchemistry namespace that depthScale gives a 3.0 depth factor; a path
     * match in any other namespace does not count.
     */
    private static final Set<String> COMPONENTS = Set.of(
            "insulated_wire", "resistance_heater", "heat_exchanger", "lead_battery_plate",
            "item_transport_module", "fluid_flow_regulator", "reinforced_cable_core",
            "precision_control_circuit", "network_interface_module", "reaction_chamber",
            "catalyst_matrix", "separation_membrane", "energy_busbar",
            "charge_indicator_matrix", "reinforced_laboratory_fabric", "electric_tool_body",
            "compact_electric_motor", "tool_battery", "drive_shaft", "iron_drill_head",
            "diamond_drill_head", "netherite_drill_head", "torque_gearbox",
            "energy_management_module", "ceramic_bearing", "refractory_crucible",
            "low_voltage_transformer", "alloy_mixing_mechanism", "precision_cutting_chain",
            "brass_contact_assembly", "server_bus_interface", "item_indexing_processor",
            "storage_server_core", "server_backplane", "storage_access_controller",
            "transaction_buffer_module", "item_cable_filter", "advanced_item_cable_filter");

    private final ItemModelResolver itemModelResolver;
    private final RandomSource random = RandomSource.create();
    /**
     * One motion per entity, kept across frames; as a WeakHashMap it holds its keys weakly, so
     * entries can go once an entity is otherwise unreferenced.
     */
    private final Map<ItemEntity, AngularMotion> angularMotions = new WeakHashMap<>();

    public EnhancedDroppedItemRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.itemModelResolver = context.getItemModelResolver();
        // These base values are returned unchanged by the shadow getters when the enhanced mode is
        // off.
        this.shadowRadius = 0.15F;
        this.shadowStrength = 0.75F;
    }

    // With the enhanced mode on, items on the ground cast no shadow; airborne ones scale it by their footprint.
    @Override
    protected float getShadowRadius(EnhancedDroppedItemRenderState state) {
        if (!ClientConfig.ENABLE_ENHANCED_DROPPED_ITEMS.get()) {
            return this.shadowRadius;
        }

        if (state.onGround) return 0.0F;

        AABB bounds = state.item.getModelBoundingBox();
        // Worked example: a block item with a 0.25-wide footprint gives 0.25 * 0.42 = 0.105,
        // inside [0.07, 0.14]; a non-block item with a 1.0 footprint gives 0.34, clamped down to
        // 0.16.
        float footprint = (float) Math.max(bounds.getXsize(), bounds.getZsize());
        float scale = state.blockItem ? 0.42F : 0.34F;
        return Mth.clamp(footprint * scale, 0.07F, state.blockItem ? 0.14F : 0.16F);
    }

    @Override
    protected float getShadowStrength(EnhancedDroppedItemRenderState state) {
        if (!ClientConfig.ENABLE_ENHANCED_DROPPED_ITEMS.get()) {
            return this.shadowStrength;
        }
        if (state.blockItem) return 0.36F;
        return 0.5F;
    }

    @Override
    public EnhancedDroppedItemRenderState createRenderState() {
        return new EnhancedDroppedItemRenderState();
    }

    @Override
    public void extractRenderState(
            ItemEntity item,
            EnhancedDroppedItemRenderState state,
            float partialTick
    ) {
        super.extractRenderState(item, state, partialTick);

        state.bobOffset = item.bobOffs;
        ItemStack stack = item.getItem();
        state.extractItemGroupRenderState(item, stack, this.itemModelResolver);
        state.depthScale = depthScale(stack);
        state.onGround = item.onGround();
        state.inWater = item.isInWater();
        state.blockItem = stack.getItem() instanceof BlockItem;

        Vec3 movement = item.getDeltaMovement();
        state.motionSpeed = (float) movement.length();

        // The motion is built only on the first frame an entity is seen, from state.seed, so its
        // starting angles and resting pose stay fixed for that entity.
        AngularMotion angularMotion = this.angularMotions.computeIfAbsent(
                item,
                ignored -> AngularMotion.create(state.seed));
        // Time is ticks plus the partial tick, so the elapsed time between two frames is usually a
        // fraction of a tick.
        angularMotion.update(
                item.tickCount + partialTick,
                state.motionSpeed,
                (float) movement.horizontalDistance(),
                state.onGround,
                state.inWater,
                state.blockItem);

        state.rotationX = angularMotion.rotationX;
        state.rotationY = angularMotion.rotationY;
        state.rotationZ = angularMotion.rotationZ;
        state.settled = angularMotion.settled;
    }

    @Override
    public void submit(
            EnhancedDroppedItemRenderState state,
            PoseStack poseStack,
            SubmitNodeCollector submitNodeCollector,
            CameraRenderState cameraRenderState
    ) {
        // An empty stack draws nothing and also skips the base-class submit below.
        if (state.item.isEmpty()) return;

        poseStack.pushPose();

        AABB modelBounds = state.item.getModelBoundingBox();
        boolean enhanced = ClientConfig.ENABLE_ENHANCED_DROPPED_ITEMS.get();
        // A model at most 1/16 block deep counts as flat; exactly 0.0625 is still flat.
        boolean flat = modelBounds.getZsize() <= FLAT_ITEM_DEPTH;

        if (!enhanced) {
            submitVanillaItem(state, poseStack, submitNodeCollector, modelBounds);
        } else if (state.onGround && (flat || state.settled)) {
            submitRestingItem(state, poseStack, submitNodeCollector, modelBounds, flat);
        } else {
            submitMovingItem(state, poseStack, submitNodeCollector, modelBounds, flat);
        }
        // The pose is popped before the base-class submit, so the base class draws with the
        // entity's untransformed pose.
        poseStack.popPose();
        super.submit(state, poseStack, submitNodeCollector, cameraRenderState);
    }

    private void submitVanillaItem(
            EnhancedDroppedItemRenderState state,
            PoseStack poseStack,
            SubmitNodeCollector collector,
            AABB modelBounds) {
        // Lifts the model so its bottom sits 1/16 above the entity origin; the bob then adds
        // between 0 and 0.2.
        float hoverHeight = -(float) modelBounds.minY + 0.0625F;
        float bob = Mth.sin(state.ageInTicks / 10.0F + state.bobOffset) * 0.1F + 0.1F;
        poseStack.translate(0.0F, bob + hoverHeight, 0.0F);
        poseStack.mulPose(Axis.YP.rotation(ItemEntity.getSpin(state.ageInTicks, state.bobOffset)));
        ItemEntityRenderer.submitMultipleFromCount(
                poseStack, collector, state.lightCoords, state, this.random, modelBounds);
    }

    private void submitMovingItem(
            EnhancedDroppedItemRenderState state,
            PoseStack poseStack,
            SubmitNodeCollector collector,
            AABB modelBounds,
            boolean flat) {
        // Flat sprites are lifted only by their unrotated bottom, while thick models use the
        // lowest corner after the X and Z rotations applied below.
        float height = flat
                ? -(float) modelBounds.minY
                : rotatedHeight(modelBounds, state.rotationX, state.rotationZ);
        poseStack.translate(0.0F, height + 0.01F, 0.0F);
        // Pushed as Y, then X, then Z, so each vertex is rotated around Z first, then X, then Y,
        // which is the order rotatedHeight assumes.
        poseStack.mulPose(Axis.YP.rotationDegrees(state.rotationY));
        poseStack.mulPose(Axis.XP.rotationDegrees(state.rotationX));
        poseStack.mulPose(Axis.ZP.rotationDegrees(state.rotationZ));

        AABB renderBounds = modelBounds;
        if (flat) {
            poseStack.scale(1.0F, 1.0F, state.depthScale);
            // The bounds handed on are stretched by the same factor, so they match the scaled
            // model.
            renderBounds = scaleDepth(modelBounds, state.depthScale);
        }
        ItemEntityRenderer.submitMultipleFromCount(
                poseStack, collector, state.lightCoords, state, this.random, renderBounds);
    }

    private void submitRestingItem(
            EnhancedDroppedItemRenderState state,
            PoseStack poseStack,
            SubmitNodeCollector collector,
            AABB modelBounds,
            boolean flat) {
        // Flat sprites take any yaw from the low 16 bits of the seed (16384 maps to 90 degrees);
        // thick models take one of four quarter turns, the same formula as AngularMotion's resting
        // yaw, so a settled item keeps the yaw it converged on.
        float restingYaw = flat
                ? (state.seed & 0xFFFF) * (360.0F / 65536.0F)
                : Math.floorMod(state.seed, 4) * 90.0F;
        if (flat) {
            // After the 90-degree X turn the sprite's depth points up, so it is lifted by half its
            // stretched thickness, at least 0.015; e.g. 0.0625 * 2.75 * 0.5 is about 0.086.
            float halfThickness = (float) (modelBounds.getZsize() * state.depthScale * 0.5D);
            poseStack.translate(0.0F, Math.max(halfThickness, 0.015F) + 0.01F, 0.0F);
            poseStack.mulPose(Axis.YP.rotationDegrees(restingYaw));
            poseStack.mulPose(Axis.XP.rotationDegrees(90.0F));
            poseStack.scale(1.0F, 1.0F, state.depthScale);
        } else {
            // Uses the same seed-mod-6 face as AngularMotion.create, so the drawn pose matches the
            // angles the motion settled toward.
            int restingFace = Math.floorMod(state.seed, 6);
            poseStack.translate(0.0F, restingHeight(modelBounds, restingFace) + 0.01F, 0.0F);
            poseStack.mulPose(Axis.YP.rotationDegrees(restingYaw));
            applyRestingFace(poseStack, restingFace);
        }

        ItemEntityRenderer.submitMultipleFromCount(
                poseStack, collector, state.lightCoords, state, this.random, modelBounds);
    }

    /**
     * Face 0 stays upright, 1 is flipped over X, 2 and 3 are quarter turns around X, and 4 and 5
     * are quarter turns around Z; any other value leaves the pose as it is.
     */
    private static void applyRestingFace(PoseStack poseStack, int face) {
        switch (face) {
            case 0 -> {
            }
            case 1 -> poseStack.mulPose(Axis.XP.rotationDegrees(180.0F));
            case 2 -> poseStack.mulPose(Axis.XP.rotationDegrees(90.0F));
            case 3 -> poseStack.mulPose(Axis.XP.rotationDegrees(-90.0F));
            case 4 -> poseStack.mulPose(Axis.ZP.rotationDegrees(90.0F));
            case 5 -> poseStack.mulPose(Axis.ZP.rotationDegrees(-90.0F));
            default -> {
            }
        }
    }

    /**
     * Returns the lift that brings the face's new lowest point to y = 0; e.g. face 2 turns +90
     * degrees around X, mapping y to -z, so the lowest point is -maxZ and the lift is maxZ.
     */
    private static float restingHeight(AABB bounds, int face) {
        return switch (face) {
            case 1 -> (float) bounds.maxY;
            case 2 -> (float) bounds.maxZ;
            case 3 -> (float) -bounds.minZ;
            case 4 -> (float) -bounds.minX;
            case 5 -> (float) bounds.maxX;
            default -> (float) -bounds.minY;
        };
    }

    /**
     * Rotates all eight box corners and returns the negated lowest y as the lift; e.g. a unit cube
     * centred on the origin turned 45 degrees around Z has its lowest corner at about -0.707, so
     * the lift is 0.707.
     */
    private static float rotatedHeight(AABB bounds, float rotationX, float rotationZ) {
        double radiansX = Math.toRadians(rotationX);
        double radiansZ = Math.toRadians(rotationZ);
        double sinX = Math.sin(radiansX);
        double cosX = Math.cos(radiansX);
        double sinZ = Math.sin(radiansZ);
        double cosZ = Math.cos(radiansZ);

        double minY = Double.POSITIVE_INFINITY;
        for (double x : new double[]{bounds.minX, bounds.maxX}) {
            for (double y : new double[]{bounds.minY, bounds.maxY}) {
                for (double z : new double[]{bounds.minZ, bounds.maxZ}) {
                    // Each corner is rotated around Z, then around X; yaw does not change the height.
                    double rotatedYByZ = x * sinZ + y * cosZ;
                    double rotatedY = rotatedYByZ * cosX - z * sinX;
                    minY = Math.min(minY, rotatedY);
                }
            }
        }
        return (float) -minY;
    }

    private static AABB scaleDepth(AABB bounds, float scale) {
        // Stretches the box in Z around its own Z centre, leaving X and Y unchanged.
        double center = (bounds.minZ + bounds.maxZ) * 0.5D;
        double halfDepth = bounds.getZsize() * scale * 0.5D;
        return new AABB(
                bounds.minX, bounds.minY, center - halfDepth,
                bounds.maxX, bounds.maxY, center + halfDepth);
    }

    /**
     * Checks run in order, so a damageable item gets 2.25 even if it is listed in COMPONENTS or is
     * a block item. The result is only used for flat models, so 4.0 applies only to flat block
     * items.
     */
    private static float depthScale(ItemStack stack) {
        if (stack.getItem() instanceof ChemicalSampleItem) return 3.5F;
        if (stack.getItem() instanceof CableWrenchItem || stack.isDamageableItem()) return 2.25F;

        Identifier id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        if ("kelimchemistry".equals(id.getNamespace()) && COMPONENTS.contains(id.getPath())) return 3.0F;
        if (stack.getItem() instanceof BlockItem) return 4.0F;
        return 2.75F;
    }

    /**
     * Holds wrapped Euler angles in degrees and a spin speed for one entity, easing toward a fixed
     * resting orientation once a grounded block item nearly stops.
     */
    private static final class AngularMotion {
        private final float restingX;
        private final float restingY;
        private final float restingZ;

        /**
         * NaN means no update has run yet; the first update only records the time.
         */
        private float lastTime = Float.NaN;
        private float angularSpeed;
        private float rotationX;
        private float rotationY;
        private float rotationZ;

        private boolean settled;

        private AngularMotion(float restingX, float restingY, float restingZ) {
            this.restingX = restingX;
            this.restingY = restingY;
            this.restingZ = restingZ;
        }

        /**
         * Worked example for seed 8: face 2 gives resting X 90, Z 0 and Y 0 (8 mod 4); the start
         * angles are X 8, Y 248 (8 * 31) and Z 136 (8 * 17). floorMod keeps results in [0, 360)
         * even when the products overflow or go negative.
         */
        private static AngularMotion create(int seed) {
            int restingFace = Math.floorMod(seed, 6);
            float resolvedRestingX = switch (restingFace) {
                case 1 -> 180.0F;
                case 2 -> 90.0F;
                case 3 -> -90.0F;
                default -> 0.0F;
            };
            float resolvedRestingZ = switch (restingFace) {
                case 4 -> 90.0F;
                case 5 -> -90.0F;
                default -> 0.0F;
            };

            AngularMotion motion = new AngularMotion(
                    resolvedRestingX,
                    Math.floorMod(seed, 4) * 90.0F,
                    resolvedRestingZ);
            motion.rotationX = Math.floorMod(seed, 360);
            motion.rotationY = Math.floorMod(seed * 31, 360);
            motion.rotationZ = Math.floorMod(seed * 17, 360);
            return motion;
        }

        private void update(
                float time,
                float speed,
                float horizontalSpeed,
                boolean onGround,
                boolean inWater,
                boolean blockItem) {
            if (Float.isNaN(this.lastTime)) {
                this.lastTime = time;
                return;
            }

            // Clamped to 0 to 1.5 ticks, so a long pause or a time going backwards cannot produce
            // a large jump.
            float elapsed = Mth.clamp(time - this.lastTime, 0.0F, 1.5F);
            this.lastTime = time;

            // Speed in blocks per tick times 36 gives degrees per tick, capped at 14; e.g. 0.2
            // becomes 7.2. On the ground this is scaled by horizontal speed, so 0.05 halves it.
            float targetSpeed = Mth.clamp(speed * 36.0F, 0.0F, 14.0F);
            if (inWater) {
                targetSpeed *= 0.28F;
            } else if (onGround) {
                targetSpeed *= Mth.clamp(horizontalSpeed * 10.0F, 0.0F, 1.0F);
            }

            // Moves 22% of the way toward the target on each call, so how fast it eases depends on
            // how often frames call this.
            this.angularSpeed = Mth.lerp(0.22F, this.angularSpeed, targetSpeed);

            if (onGround && blockItem && horizontalSpeed < 0.03F) {
                this.angularSpeed *= 0.52F;
                // Each tick of elapsed time closes 24% of the remaining angle on every axis.
                float settleStep = Mth.clamp(elapsed * 0.2400000F, 0.0F, 1.0F);
                this.rotationX = approachRotation(this.rotationX, this.restingX, settleStep);
                this.rotationY = approachRotation(this.rotationY, this.restingY, settleStep);
                this.rotationZ = approachRotation(this.rotationZ, this.restingZ, settleStep);
                // Settled needs a speed under 0.15 and every axis within 0.8 degrees; the angles
                // then snap exactly to rest, which is why the resting draw path can use the seed
                // pose directly.
                this.settled = this.angularSpeed < 0.15F
                        && rotationDistance(this.rotationX, this.restingX) < 0.8F
                        && rotationDistance(this.rotationY, this.restingY) < 0.8F
                        && rotationDistance(this.rotationZ, this.restingZ) < 0.8F;
                if (this.settled) {
                    this.rotationX = this.restingX;
                    this.rotationY = this.restingY;
                    this.rotationZ = this.restingZ;
                }
            } else {
                // Nearly stationary grounded items lose 42% of their spin on each call; Y and Z
                // then turn at 72% and 48% of the X rate.
                if (onGround && horizontalSpeed < 0.004F) this.angularSpeed *= 0.58F;
                this.settled = false;
                this.rotationX = wrapDegrees(this.rotationX + this.angularSpeed * elapsed);
                this.rotationY = wrapDegrees(this.rotationY + this.angularSpeed * 0.72F * elapsed);
                this.rotationZ = wrapDegrees(this.rotationZ + this.angularSpeed * 0.48F * elapsed);
            }
        }

        private static float approachRotation(float current, float target, float amount) {
            return wrapDegrees(current + signedRotationDelta(current, target) * amount);
        }

        private static float rotationDistance(float current, float target) {
            return Math.abs(signedRotationDelta(current, target));
        }

        private static float signedRotationDelta(float current, float target) {
            // Java's % keeps the sign of the dividend, so the result is folded into (-180, 180];
            // e.g. current 350 and target 10 give -340, then 20.
            float delta = (target - current) % 360.0F;
            if (delta > 180.0F) {
                delta -= 360.0F;
            } else if (delta < -180.0F) {
                delta += 360.0F;
            }
            return delta;
        }

        private static float wrapDegrees(float value) {
            // Maps into [0, 360); e.g. -30 becomes 330.
            value %= 360.0F;
            if (value < 0.0F) {
                value += 360.0F;
            }
            return value;
        }
    }
}
