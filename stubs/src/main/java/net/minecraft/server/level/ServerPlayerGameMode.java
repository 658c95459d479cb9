// Stand-in for Minecraft's ServerPlayerGameMode: the player's block breaking and right-clicks on blocks.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.block.BreakBlockEvent;

public class ServerPlayerGameMode {
    private final ServerPlayer player;

    public ServerPlayerGameMode(ServerPlayer player) {
        this.player = player;
    }

    /** Breaks the block as the player does: BreakBlockEvent first, then the block is destroyed, dropping only for the right tool; the held tool mines it. */
    public boolean destroyBlock(BlockPos pos) {
        ServerLevel level = player.level();
        BlockState state = level.getBlockState(pos);
        if (state.isAir()) return false;
        NeoForge.EVENT_BUS.post(new BreakBlockEvent(level, pos, state));
        ItemStack tool = player.getMainHandItem();
        boolean drops = !player.isCreative() && player.hasCorrectToolForDrops(state);
        if (!level.destroyBlock(pos, drops, player, 512)) return false;
        if (!player.isCreative() && !tool.isEmpty()) tool.getItem().mineBlock(tool, level, state, pos, player);
        return true;
    }

    /** A right-click on a block with the stack in the hand: the block's use with the item, then without it, then the item's own use. */
    public InteractionResult useItemOn(ItemStack stack, InteractionHand hand, BlockHitResult hit) {
        ServerLevel level = player.level();
        BlockState state = level.getBlockState(hit.getBlockPos());
        InteractionResult result = stack.isEmpty() ? InteractionResult.PASS : state.useItemOn(stack, level, player, hand, hit);
        if (result instanceof InteractionResult.Pass && hand == InteractionHand.MAIN_HAND) result = state.useWithoutItem(level, player, hit);
        if (!(result instanceof InteractionResult.Pass) || stack.isEmpty()) return result;
        return stack.getItem().useOn(new UseOnContext(level, player, hand, stack, hit.getBlockPos(), hit.getDirection(), hit.getLocation()));
    }
}
