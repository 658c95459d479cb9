// Stand-in for Minecraft's ItemUsedOnLocationTrigger: counts the uses it is told about.
package net.minecraft.advancements.criterion;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemInstance;

public class ItemUsedOnLocationTrigger {
    private final List<BlockPos> triggered = new ArrayList<>();

    /**
     * Only records pos; the player and item are ignored and no criterion is checked or awarded.
     */
    public void trigger(ServerPlayer player, BlockPos pos, ItemInstance item) {
        triggered.add(pos);
    }

    public List<BlockPos> triggered() { return List.copyOf(triggered); }
}
