package com.selvoza.chemistry.block;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.ToLongFunction;
import java.util.stream.IntStream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.StandInLauncher;

/** One test's corner of the transport region (x 2000..2999): places and uses blocks as the player does. */
final class TransportRig {
    final StandInLauncher.Game game = StandInLauncher.boot();
    final ServerLevel level = game.level;
    final ServerPlayer player = game.player;
    private final BlockPos origin;

    /** Clears the 20 x 17 x 20 box at x = 2000 + 20 * slot and resets the player beside it. */
    TransportRig(int slot) {
        // For example, slot 5 starts at x 2100, and slot 49 ends at 2999.
        origin = new BlockPos(2000 + 20 * slot, 64, 0);
        // Only positions the level holds a state for are cleared. y runs 64..80, 17 layers. z has
        // only an upper bound, so any z below 20 is cleared too.
        for (BlockPos pos : level.blockStates().keySet()) {
            if (pos.getX() >= origin.getX() && pos.getX() < origin.getX() + 20 && pos.getY() >= 64 && pos.getY() <= 80
                    && pos.getZ() < 20) {
                level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
            }
        }
        // Resets what an earlier test may have left: open menu, items, sneaking, messages, health
        // and position.
        player.closeContainer();
        player.getInventory().clearContent();
        player.setShiftKeyDown(false);
        player.overlayMessages().clear();
        // 20 health is the baseline the shock test subtracts from.
        player.setHealth(20.0F);
        player.setPos(origin.getX() + 0.5, 70, origin.getZ() + 0.5);
    }

    BlockPos at(int x, int y, int z) {
        return origin.offset(x, y, z);
    }

    /** Places the item's block at pos as a right-click with it in hand. */
    void place(ItemStack stack, BlockPos pos) {
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        // The click hits the centre of pos on its top face; the held item decides what gets
        // placed.
        stack.getItem().useOn(new UseOnContext(level, player, InteractionHand.MAIN_HAND, stack, pos, Direction.UP, Vec3.atCenterOf(pos)));
        // Fails the test at once when the item placed nothing.
        assertTrue(!level.getBlockState(pos).isAir(), "placed " + stack);
    }

    void place(ItemLike item, BlockPos... positions) {
        for (BlockPos pos : positions) place(new ItemStack(item), pos);
    }

    /** A right-click at a point of the block: the block's use first, then the held item's. */
    InteractionResult use(ItemStack stack, BlockPos pos, Vec3 hit, Direction face, boolean sneak) {
        player.setShiftKeyDown(sneak);
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        InteractionResult result = player.gameMode.useItemOn(stack, InteractionHand.MAIN_HAND, new BlockHitResult(hit, face, pos, false));
        // Sneak is cleared again, so only this click is a sneak click.
        player.setShiftKeyDown(false);
        return result;
    }

    /** A click on the middle of the face of the block at pos that looks to side. */
    InteractionResult useFace(ItemStack stack, BlockPos pos, Direction side, boolean sneak) {
        // 0.5 reaches the face itself; for EAST the hit is at x + 1.0.
        return use(stack, pos, Vec3.atCenterOf(pos).add(side.getStepX() * 0.5, side.getStepY() * 0.5, side.getStepZ() * 0.5), side, sneak);
    }

    /** A click on a cable's arm (or core face) toward side. */
    InteractionResult useArm(ItemStack stack, BlockPos pos, Direction side, boolean sneak) {
        // 0.4 stays inside the block, on the arm toward side; for EAST the hit is at x + 0.9.
        return use(stack, pos, Vec3.atCenterOf(pos).add(side.getStepX() * 0.4, side.getStepY() * 0.4, side.getStepZ() * 0.4), side, sneak);
    }

    @SuppressWarnings("unchecked")
    <T extends BlockEntity> T entity(BlockPos pos) {
        // Unchecked: a wrong type fails as a ClassCastException where the caller assigns it, and a
        // position without a block entity gives null.
        return (T) level.getBlockEntity(pos);
    }

    /** What each reading gains over the ticks. */
    List<Long> gains(int ticks, ToLongFunction<BlockPos> reading, BlockPos... positions) {
        // All readings are taken before the single tick call, so positions are compared over the
        // same ticks.
        long[] before = Arrays.stream(positions).mapToLong(reading).toArray();
        game.tick(ticks);
        return IntStream.range(0, positions.length).mapToObj(i -> reading.applyAsLong(positions[i]) - before[i]).toList();
    }

    /** How many of the item the container (a chest, the player's inventory) holds. */
    static int count(Container container, ItemLike item) {
        int total = 0;
        for (int i = 0; i < container.getContainerSize(); i++) {
            if (container.getItem(i).is(item.asItem())) total += container.getItem(i).getCount();
        }
        return total;
    }

    int carried(ItemLike item) {
        return count(player.getInventory(), item);
    }

    ChestBlockEntity chest(BlockPos pos) {
        // An existing chest is kept with its contents.
        if (!level.getBlockState(pos).is(Blocks.CHEST)) level.setBlock(pos, Blocks.CHEST.defaultBlockState(), 3);
        return entity(pos);
    }

    /** The item's tooltip lines as translation keys, each with its first argument's key after a colon. */
    static List<String> tooltip(ItemStack stack) {
        List<String> lines = new ArrayList<>();
        stack.getItem().appendHoverText(stack, Item.TooltipContext.EMPTY, TooltipDisplay.DEFAULT, line -> {
            MutableComponent c = (MutableComponent) line;
            // Each line must be a MutableComponent, or the cast throws. The first argument's key
            // is added only when that argument is one too.
            lines.add(c.getKey() + (c.getArgs().length > 0 && c.getArgs()[0] instanceof MutableComponent a ? ":" + a.getKey() : ""));
        }, TooltipFlag.NORMAL);
        return lines;
    }

    /** The last overlay message as key[args]. */
    String lastMessage() {
        List<Component> messages = player.overlayMessages();
        // No messages, or a last message that is not a MutableComponent, gives "".
        if (messages.isEmpty() || !(messages.getLast() instanceof MutableComponent message)) return "";
        // Component arguments show as their text and others through String.valueOf, for example
        // "contents[Empty, 0, 16000]".
        return message.getKey() + Arrays.stream(message.getArgs()).map(arg -> arg instanceof Component c ? c.getString() : String.valueOf(arg)).toList();
    }
}
