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

    /**
     * A right-click on a block with the stack in the hand, in the game's order: the block's use with the item, and
     * on TRY_WITH_EMPTY_HAND in the main hand its use without it, unless the player sneaks holding a stack that
     * does not let sneaking through; a use that consumes the action ends the click, else the item's own use runs.
     */
    public InteractionResult useItemOn(ItemStack stack, InteractionHand hand, BlockHitResult hit) {
        // Spectators and item cooldowns are not checked here, unlike Minecraft.
        ServerLevel level = player.level();
        BlockPos pos = hit.getBlockPos();
        BlockState state = level.getBlockState(pos);
        if (!player.isSecondaryUseActive() || player.getMainHandItem().doesSneakBypassUse(level, pos, player)
                && player.getOffhandItem().doesSneakBypassUse(level, pos, player)) {
            InteractionResult result = state.useItemOn(stack, level, player, hand, hit);
            if (result.consumesAction()) return result;
            if (result instanceof InteractionResult.TryEmptyHandInteraction && hand == InteractionHand.MAIN_HAND) {
                result = state.useWithoutItem(level, player, hit);
                if (result.consumesAction()) return result;
            }
        }
        if (stack.isEmpty()) return InteractionResult.PASS;
        return stack.getItem().useOn(new UseOnContext(level, player, hand, stack, pos, hit.getDirection(), hit.getLocation()));
    }
}
