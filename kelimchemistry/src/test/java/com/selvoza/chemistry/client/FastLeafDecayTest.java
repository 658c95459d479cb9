/*
 * Builds a small oak tree with two logs, four natural leaves around the top log and one persistent
 * leaf, then breaks the top log as the player. It counts how many natural leaves remain after each
 * tick. leavesLeft checks only the four positions tree returns, so the persistent leaf is checked
 * separately. The delay, the rate and the on/off switch come from ServerConfig and are reset in
 * finally blocks.
 */
package com.selvoza.chemistry.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selvoza.chemistry.config.ServerConfig;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeavesBlock;
import net.neoforged.fml.loading.StandInLauncher;
import org.junit.jupiter.api.Test;

/** Breaking a log makes the natural leaves around it decay within ticks, at the configured delay and rate. */
class FastLeafDecayTest {
    /** A two-log trunk at x, with four natural leaves around its top log and a placed (persistent) leaf above. */
    private static List<BlockPos> tree(StandInLauncher.Game game, int x) {
        BlockPos top = new BlockPos(WorldClientGame.BASE_X + x, 66, 10);
        game.level.setBlock(top.below(), Blocks.OAK_LOG.defaultBlockState(), 3);
        game.level.setBlock(top, Blocks.OAK_LOG.defaultBlockState(), 3);
        // Only these four are returned; the first is east of the top log, which trunkTop relies
        // on.
        List<BlockPos> leaves = List.of(top.relative(Direction.EAST), top.relative(Direction.WEST),
                top.relative(Direction.NORTH), top.relative(Direction.SOUTH));
        for (BlockPos leaf : leaves) {
            game.level.setBlock(leaf, Blocks.OAK_LEAVES.defaultBlockState().setValue(LeavesBlock.DISTANCE, 1), 3);
        }
        game.level.setBlock(top.above(), Blocks.OAK_LEAVES.defaultBlockState()
                .setValue(LeavesBlock.DISTANCE, 1).setValue(LeavesBlock.PERSISTENT, true), 3);
        return leaves;
    }

    private static BlockPos trunkTop(List<BlockPos> leaves) {
        // Relies on tree listing the east leaf first: one step west of it is the top log.
        return leaves.getFirst().relative(Direction.WEST);
    }

    private static long leavesLeft(StandInLauncher.Game game, List<BlockPos> leaves) {
        // A position counts while its block is in the leaves tag, so a position that now holds any
        // other block no longer counts.
        return leaves.stream().filter(pos -> game.level.getBlockState(pos).is(BlockTags.LEAVES)).count();
    }

    @Test
    void breakingALogDecaysTheNaturalLeavesAtTheConfiguredDelayAndRate() {
        StandInLauncher.Game game = WorldClientGame.start(200, 8);
        List<BlockPos> leaves = tree(game, 200);
        BlockPos top = trunkTop(leaves);
        ServerConfig.LEAF_DECAY_DELAY_TICKS.set(2);
        ServerConfig.MAX_LEAF_DECAY_PER_TICK.set(2);
        try {
            assertTrue(game.player.gameMode.destroyBlock(top));
            // With a delay of 2 and a rate of 2 per tick: after one tick none are due, after the
            // second tick two go, and after the third the last two go.
            game.tick(1);
            assertEquals(4, leavesLeft(game, leaves), "not due yet");
            game.tick(1);
            assertEquals(2, leavesLeft(game, leaves), "two a tick");
            game.tick(1);
            assertEquals(0, leavesLeft(game, leaves));
            assertTrue(game.level.getBlockState(top.above()).is(BlockTags.LEAVES), "placed leaves are kept");
            assertTrue(game.level.getBlockState(top.below()).is(BlockTags.LOGS));
        } finally {
            ServerConfig.LEAF_DECAY_DELAY_TICKS.set(ServerConfig.LEAF_DECAY_DELAY_TICKS.getDefault());
            ServerConfig.MAX_LEAF_DECAY_PER_TICK.set(ServerConfig.MAX_LEAF_DECAY_PER_TICK.getDefault());
            WorldClientGame.clearItems(game);
        }
    }

    @Test
    void withFastDecayOffTheLeavesStay() {
        StandInLauncher.Game game = WorldClientGame.start(220, 8);
        List<BlockPos> leaves = tree(game, 220);
        ServerConfig.ENABLE_FAST_LEAF_DECAY.set(false);
        // The delay is 0 here, so leaves that remain after the tick are held by the switch, not by
        // the delay.
        ServerConfig.LEAF_DECAY_DELAY_TICKS.set(0);
        try {
            game.player.gameMode.destroyBlock(trunkTop(leaves));
            game.tick(1);
            assertEquals(4, leavesLeft(game, leaves));
        } finally {
            ServerConfig.ENABLE_FAST_LEAF_DECAY.set(true);
            ServerConfig.LEAF_DECAY_DELAY_TICKS.set(ServerConfig.LEAF_DECAY_DELAY_TICKS.getDefault());
            WorldClientGame.clearItems(game);
        }
    }
}
