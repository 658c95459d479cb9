// Stand-in for Minecraft's ItemEntity: a dropped stack that falls and lands.
package net.minecraft.world.entity.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class ItemEntity extends Entity {
    public float bobOffs;
    private ItemStack item;
    private int pickupDelay;

    public ItemEntity(Level level, double x, double y, double z, ItemStack item) {
        super(EntityTypes.ITEM, level);
        setPos(x, y, z);
        this.item = item;
        this.bobOffs = (float) (Math.random() * Math.PI * 2.0);
    }

    public static float getSpin(float age, float bobOffset) {
        return age / 20.0F + bobOffset;
    }

    public ItemStack getItem() {
        return item;
    }

    public void setItem(ItemStack item) {
        this.item = item;
    }

    public void setPickUpDelay(int ticks) {
        this.pickupDelay = ticks;
    }

    public boolean hasPickUpDelay() {
        return pickupDelay > 0;
    }

    /**
     * This fall is simplified and water only cancels gravity, while Minecraft's ItemEntity also
     * floats up in water, merges nearby stacks and despawns after its lifetime.
     */
    @Override
    public void tick() {
        super.tick();
        if (item.isEmpty()) {
            discard();
            return;
        }
        if (pickupDelay > 0) {
            pickupDelay--;
        }
        Vec3 motion = getDeltaMovement().add(0.0, isInWater() ? 0.0 : -0.04, 0.0);
        double nextY = getY() + motion.y;
        BlockPos below = BlockPos.containing(getX() + motion.x, nextY, getZ() + motion.z);
        BlockState belowState = level().getBlockState(below);
        verticalCollision = motion.y < 0 && !belowState.isAir() && belowState.getFluidState().isEmpty();
        if (verticalCollision) {
            nextY = below.getY() + 1.0;
            motion = new Vec3(motion.x * 0.6, 0.0, motion.z * 0.6);
        }
        onGround = verticalCollision;
        setPos(getX() + motion.x, nextY, getZ() + motion.z);
        setDeltaMovement(motion.scale(0.98));
    }
}
