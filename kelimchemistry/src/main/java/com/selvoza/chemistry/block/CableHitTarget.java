package com.selvoza.chemistry.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Reads which part of a cable a hit point lies on. Every cable shares the 6x6x6 pixel core (5 to
 * 11 on each axis) with arms running from it to the block faces.
 */
public final class CableHitTarget {
    /**
     * Half the core's width in blocks, measured from the block centre: 3 pixels.
     */
    private static final double CORE_HALF_SIZE = 3.0 / 16.0;
    /**
     * Slack for hit points that land on a face and carry rounding error.
     */
    private static final double EPSILON = 1.0E-3;

    private CableHitTarget() {
    }

    /**
     * The side whose arm or core face was hit, taken from the axis the point lies furthest out
     * along. A hit on the core's north face therefore names NORTH, so a side without a visible arm
     * can still be chosen. Null for points inside the core or outside the block.
     */
    public static @Nullable Direction connection(BlockPos pos, Vec3 hitLocation) {
        // These are offsets from the block centre, -0.5 to 0.5 inside the block. For example, a
        // hit at pos.x + 0.9 gives x = 0.4.
        double x = hitLocation.x - pos.getX() - 0.5;
        double y = hitLocation.y - pos.getY() - 0.5;
        double z = hitLocation.z - pos.getZ() - 0.5;
        double reach = Math.max(Math.abs(x), Math.max(Math.abs(y), Math.abs(z)));
        // With the slack, reach must lie between 0.1865 and 0.501; anything lower is inside the
        // core.
        if (reach < CORE_HALF_SIZE - EPSILON || reach > 0.5 + EPSILON) {
            return null;
        }
        // Ties go to X, then Y, so a hit on a core edge where abs(x) equals abs(z) names EAST or
        // WEST.
        if (reach == Math.abs(x)) {
            return x < 0 ? Direction.WEST : Direction.EAST;
        }
        if (reach == Math.abs(y)) {
            return y < 0 ? Direction.DOWN : Direction.UP;
        }
        return z < 0 ? Direction.NORTH : Direction.SOUTH;
    }

    /**
     * True when the point lies within the core cube, its faces included; hits on an arm are
     * further out along the arm's axis and return false.
     */
    public static boolean isCore(BlockPos pos, Vec3 hitLocation) {
        // A hit on a core face counts as core here and also names a side in connection.
        return Math.abs(hitLocation.x - pos.getX() - 0.5) <= CORE_HALF_SIZE + EPSILON
                && Math.abs(hitLocation.y - pos.getY() - 0.5) <= CORE_HALF_SIZE + EPSILON
                && Math.abs(hitLocation.z - pos.getZ() - 0.5) <= CORE_HALF_SIZE + EPSILON;
    }
}
