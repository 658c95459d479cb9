// Stand-in for Minecraft's UseOnContext: who used which stack on which block face.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import org.jspecify.annotations.Nullable;

public class UseOnContext {
    private final Level level;
    private final @Nullable Player player;
    private final InteractionHand hand;
    private final ItemStack itemInHand;
    private final BlockPos clickedPos;
    private final Direction clickedFace;
    private final Vec3 clickLocation;

    public UseOnContext(Level level, @Nullable Player player, InteractionHand hand, ItemStack itemInHand,
            BlockPos clickedPos, Direction clickedFace, Vec3 clickLocation) {
        this.level = level;
        this.player = player;
        this.hand = hand;
        this.itemInHand = itemInHand;
        this.clickedPos = clickedPos;
        this.clickedFace = clickedFace;
        this.clickLocation = clickLocation;
    }

    protected UseOnContext(UseOnContext other) {
        this(other.level, other.player, other.hand, other.itemInHand, other.clickedPos, other.clickedFace, other.clickLocation);
    }

    public Level getLevel() {
        return level;
    }

    public @Nullable Player getPlayer() {
        return player;
    }

    public InteractionHand getHand() {
        return hand;
    }

    public ItemStack getItemInHand() {
        return itemInHand;
    }

    public BlockPos getClickedPos() {
        return clickedPos;
    }

    public Direction getClickedFace() {
        return clickedFace;
    }

    public Vec3 getClickLocation() {
        return clickLocation;
    }

    public Direction getHorizontalDirection() {
        // Taken from the clicked face here; Minecraft returns the player's facing, or NORTH with
        // no player.
        return clickedFace.isHorizontal() ? clickedFace.getOpposite() : Direction.NORTH;
    }

    public boolean isSecondaryUseActive() {
        return player != null && player.isShiftKeyDown();
    }
}
