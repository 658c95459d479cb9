// Stand-in for Minecraft's Entity: position, motion, flags and data attachments in a level.
package net.minecraft.world.entity;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.attachment.AttachmentType;
import org.jspecify.annotations.Nullable;

public abstract class Entity {
    private final EntityType<?> type;
    protected Level level;
    private Vec3 position = Vec3.ZERO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private UUID uuid = UUID.randomUUID();
    protected final Map<AttachmentType<?>, Object> attachments = new HashMap<>();
    public int tickCount;
    public boolean horizontalCollision;
    public boolean verticalCollision;
    protected boolean onGround;
    private boolean removed;
    private boolean shiftKeyDown;
    private int remainingFireTicks;

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    public EntityType<?> getType() {
        return type;
    }

    public Level level() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    /**
     * Minecraft's Entity calls stepOn from movement while the entity is on the ground, not from
     * tick as this stub does.
     */
    public void tick() {
        tickCount++;
        if (remainingFireTicks > 0) {
            remainingFireTicks--;
        }
        // Walking onto a block: its stepOn runs each tick for the block under the feet, unless sneaking.
        if (level instanceof ServerLevel && !isShiftKeyDown()) {
            BlockPos on = BlockPos.containing(position.x, position.y - 0.2, position.z);
            level.getBlockState(on).getBlock().stepOn(level, on, level.getBlockState(on), this);
        }
    }

    public Vec3 position() {
        return position;
    }

    public double getX() {
        return position.x;
    }

    public double getY() {
        return position.y;
    }

    public double getZ() {
        return position.z;
    }

    public void setPos(double x, double y, double z) {
        this.position = new Vec3(x, y, z);
    }

    public BlockPos blockPosition() {
        return BlockPos.containing(position.x, position.y, position.z);
    }

    public double distanceToSqr(double x, double y, double z) {
        double dx = position.x - x, dy = position.y - y, dz = position.z - z;
        return dx * dx + dy * dy + dz * dz;
    }

    public double distanceToSqr(Entity other) {
        return distanceToSqr(other.getX(), other.getY(), other.getZ());
    }

    public Vec3 getDeltaMovement() {
        return deltaMovement;
    }

    public void setDeltaMovement(Vec3 motion) {
        this.deltaMovement = motion;
    }

    public void setDeltaMovement(double x, double y, double z) {
        setDeltaMovement(new Vec3(x, y, z));
    }

    public boolean onGround() {
        return onGround;
    }

    public void setOnGround(boolean onGround) {
        this.onGround = onGround;
    }

    public UUID getUUID() {
        return uuid;
    }

    public void setUUID(UUID uuid) {
        this.uuid = uuid;
    }

    public String getScoreboardName() {
        return uuid.toString();
    }

    /**
     * Reads the fluid at the block position on each call, while Minecraft returns a flag that it
     * updates during the tick from fluid contact.
     */
    public boolean isInWater() {
        return level != null && level.getFluidState(blockPosition()).getType().isSame(Fluids.WATER);
    }

    public boolean isInLava() {
        return level != null && level.getFluidState(blockPosition()).getType().isSame(Fluids.LAVA);
    }

    public boolean isOnFire() {
        return remainingFireTicks > 0;
    }

    public void igniteForTicks(int ticks) {
        remainingFireTicks = Math.max(remainingFireTicks, ticks);
    }

    public boolean isRemoved() {
        return removed;
    }

    public boolean isAlive() {
        return !removed;
    }

    public void discard() {
        removed = true;
    }

    public boolean isShiftKeyDown() {
        return shiftKeyDown;
    }

    public void setShiftKeyDown(boolean shiftKeyDown) {
        this.shiftKeyDown = shiftKeyDown;
    }

    public boolean isSecondaryUseActive() {
        return isShiftKeyDown();
    }

    /**
     * Always false here, while in Minecraft this method is abstract on Entity.
     */
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        return false;
    }

    public boolean isSpectator() {
        return false;
    }

    @SuppressWarnings("unchecked")
    public <T> T getData(AttachmentType<T> type) {
        return (T) attachments.computeIfAbsent(type, ignored -> type.createDefault());
    }

    @SuppressWarnings("unchecked")
    public <T> @Nullable T setData(AttachmentType<T> type, T value) {
        return (T) attachments.put(type, value);
    }

    public boolean hasData(AttachmentType<?> type) {
        return attachments.containsKey(type);
    }
}
