/*
 * Adjusts the motion of dropped item entities on the server in two halves around each entity tick.
 * onPreTick skips items that are in lava, burning, far from players or over the tick budget, and
 * stores each remaining item's starting velocity in a map it shares with onPostTick. onPostTick
 * takes that entry back out and rewrites the velocity the vanilla tick produced, but only when an
 * entry exists. The pre hook must therefore run before the post hook in the same tick, and items
 * skipped before the tick keep their vanilla motion.
 */
package com.selvoza.chemistry.physics;

import com.selvoza.chemistry.config.ServerConfig;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

/**
 * Lightweight physics for dropped {@link ItemEntity} stacks.
 *
 * Adds a horizontal rebound, a vertical bounce, ground friction and water buoyancy using
 * pre/post tick movement deltas. Only items near a non-spectator player are simulated, and
 * only up to a per-level budget each tick.
 */
public final class DroppedItemPhysics {
    /**
     * A landing counts as a bounce only when the downward speed exceeds this value;
     * MIN_SLIDE_SPEED_SQUARED is 0.005 squared, the horizontal speed below which sliding stops.
     */
    private static final double MIN_BOUNCE_SPEED = 0.06D;
    private static final double MIN_SLIDE_SPEED_SQUARED = 2.5E-5D;
    private static final double BLOCK_IMPACT_DAMPING = 0.42D;
    private static final double ITEM_IMPACT_DAMPING = 0.62D;
    private static final double BLOCK_GROUND_FRICTION = 0.52D;
    private static final double ITEM_GROUND_FRICTION = 0.66D;

    /**
     * Weak keys let entries for items and levels that nothing else references be dropped without
     * explicit cleanup.
     */
    private static final Map<ItemEntity, Vec3> PREVIOUS_VELOCITIES = new WeakHashMap<>();
    private static final Map<ServerLevel, TickBudget> TICK_BUDGETS = new WeakHashMap<>();

    private DroppedItemPhysics() {
    }

    public static void onPreTick(EntityTickEvent.Pre event) {
        if (!(event.getEntity() instanceof ItemEntity item) || !(item.level() instanceof ServerLevel level)) {
            return;
        }
        // The distance test runs before claimSimulationSlot, so only items near a player use up
        // the level's budget.
        if (item.isInLava() || item.isOnFire() || !withinSimulationDistance(level, item) || !claimSimulationSlot(level)) {
            return;
        }
        PREVIOUS_VELOCITIES.put(item, item.getDeltaMovement());
    }

    public static void onPostTick(EntityTickEvent.Post event) {
        if (!(event.getEntity() instanceof ItemEntity item)) {
            return;
        }

        // Removing the entry first discards it even when the checks below return early.
        Vec3 previousVelocity = PREVIOUS_VELOCITIES.remove(item);
        if (previousVelocity == null || item.isRemoved() || item.isInLava() || item.isOnFire()) {
            return;
        }

        Vec3 velocity = item.getDeltaMovement();
        if (item.isInWater()) {
            applyWaterPhysics(item, velocity);
            return;
        }

        boolean solidBlockItem = item.getItem().getItem() instanceof BlockItem;

        // Reverses and scales the pre-tick horizontal speed, so an x of 0.3 becomes -0.06, while y
        // keeps the tick's result.
        if (item.horizontalCollision && previousVelocity.horizontalDistanceSqr() > MIN_SLIDE_SPEED_SQUARED) {
            velocity = new Vec3(-previousVelocity.x * 0.20D, velocity.y, -previousVelocity.z * 0.20D);
        }

        boolean verticalImpact = item.verticalCollision && previousVelocity.y < -MIN_BOUNCE_SPEED;
        if (verticalImpact) {
            double damping = solidBlockItem ? BLOCK_IMPACT_DAMPING : ITEM_IMPACT_DAMPING;
            // Bounce height is 38% of the impact speed, capped at 0.24: falling at -0.5 gives
            // 0.19, and falling at -0.8 gives 0.24.
            velocity = new Vec3(velocity.x * damping, Math.min(0.24D, -previousVelocity.y * 0.38D), velocity.z * damping);
        } else if (item.onGround()) {
            double friction = solidBlockItem ? BLOCK_GROUND_FRICTION : ITEM_GROUND_FRICTION;
            velocity = applyGroundFriction(velocity, friction);
        }

        item.setDeltaMovement(velocity);
    }

    private static void applyWaterPhysics(ItemEntity item, Vec3 velocity) {
        // An item sinking at -0.1 ends at -0.066; one rising at 0.1 would reach 0.09 and is capped
        // at 0.075.
        double targetVerticalSpeed = Math.min(0.075D, velocity.y * 0.78D + 0.012D);
        item.setDeltaMovement(velocity.x * 0.90D, targetVerticalSpeed, velocity.z * 0.90D);
    }

    private static Vec3 applyGroundFriction(Vec3 velocity, double friction) {
        double x = velocity.x * friction;
        double z = velocity.z * friction;
        // Stops tiny drifts: an x of 0.005 with friction 0.52 becomes 0.0026, whose square is
        // under 2.5E-5, so both axes are zeroed.
        if (x * x + z * z < MIN_SLIDE_SPEED_SQUARED) {
            x = 0.0D;
            z = 0.0D;
        }
        return new Vec3(x, velocity.y, z);
    }

    private static boolean withinSimulationDistance(ServerLevel level, ItemEntity item) {
        double distance = ServerConfig.DROPPED_ITEM_PHYSICS_DISTANCE.get();
        double distanceSquared = distance * distance;
        return level.players().stream()
                .anyMatch(player -> !player.isSpectator() && player.distanceToSqr(item) <= distanceSquared);
    }

    private static boolean claimSimulationSlot(ServerLevel level) {
        // The budget resets on the first claim in a new game tick, and the Long.MIN_VALUE start
        // forces a reset on the very first claim. A configured maximum of zero rejects every item.
        TickBudget budget = TICK_BUDGETS.computeIfAbsent(level, ignored -> new TickBudget());
        long gameTime = level.getGameTime();
        if (budget.gameTime != gameTime) {
            budget.gameTime = gameTime;
            budget.used = 0;
        }
        if (budget.used >= ServerConfig.MAX_SIMULATED_DROPPED_ITEMS.get()) {
            return false;
        }
        budget.used++;
        return true;
    }

    private static final class TickBudget {
        private long gameTime = Long.MIN_VALUE;
        private int used;
    }
}
