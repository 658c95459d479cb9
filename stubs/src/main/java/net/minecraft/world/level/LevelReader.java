// Stand-in for Minecraft's LevelReader.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

public interface LevelReader extends BlockGetter {
    boolean isClientSide();

    /**
     * Always true in this stub, while Minecraft's returns whether the chunk holding the position
     * is loaded.
     */
    default boolean hasChunkAt(BlockPos pos) { return true; }
}
