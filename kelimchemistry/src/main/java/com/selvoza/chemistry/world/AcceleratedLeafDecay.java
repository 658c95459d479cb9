/*
 * Speeds up the decay of leaves near a broken log. When a log breaks, onBlockBreak queues each
 * non-persistent leaf within Manhattan distance 7 to be checked after a configured delay.
 * onLevelTick then handles up to a configured number of due leaves per tick. Each leaf is
 * rechecked with a bounded search for a log, and unsupported leaves are set to distance 7 and
 * ticked. Queues are kept per level in a weak map and dropped once they are empty or when the
 * feature is turned off.
 */
package com.selvoza.chemistry.world;

import com.selvoza.chemistry.config.ServerConfig;

import java.util.ArrayDeque;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Queue;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.neoforged.neoforge.event.level.block.BreakBlockEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

public final class AcceleratedLeafDecay {
    private static final int LEAF_SCAN_RADIUS = 7;
    /**
     * The search enqueues leaves only below this distance, so a log reachable through at most 6
     * steps counts as support.
     */
    private static final int MAX_LOG_SUPPORT_DISTANCE = 6;
    /**
     * Caps the pending entries per level; offers past this size are dropped silently.
     */
    private static final int MAX_QUEUED_LEAVES_PER_LEVEL = 65536;
    /**
     * Weak keys let the queue of an unloaded level be collected without explicit removal.
     */
    private static final Map<ServerLevel, LeafQueue> LEVEL_QUEUES = new WeakHashMap<>();

    private AcceleratedLeafDecay() {
    }

    public static void onBlockBreak(BreakBlockEvent event) {
        if (!ServerConfig.ENABLE_FAST_LEAF_DECAY.get()
                || !(event.getLevel() instanceof ServerLevel level)
                || !event.getState().is(BlockTags.LOGS)) {
            return;
        }

        // All leaves found for one break share a due tick; at game time 1000 with a delay of 20
        // they become ready at tick 1020.
        long dueTick = level.getGameTime() + ServerConfig.LEAF_DECAY_DELAY_TICKS.get();
        LeafQueue queue = LEVEL_QUEUES.computeIfAbsent(level, ignored -> new LeafQueue());
        BlockPos origin = event.getPos();
        BlockPos min = origin.offset(-LEAF_SCAN_RADIUS, -LEAF_SCAN_RADIUS, -LEAF_SCAN_RADIUS);
        BlockPos max = origin.offset(LEAF_SCAN_RADIUS, LEAF_SCAN_RADIUS, LEAF_SCAN_RADIUS);
        for (BlockPos candidate : BlockPos.betweenClosed(min, max)) {
            // The Manhattan test trims the 15-block cube to a diamond, and positions in unloaded
            // chunks are skipped.
            if (origin.distManhattan(candidate) <= LEAF_SCAN_RADIUS
                    && level.hasChunkAt(candidate)) {
                BlockState state = level.getBlockState(candidate);
                if (state.is(BlockTags.LEAVES) && !isPersistent(state)) {
                    // A leaf that is already queued keeps its earlier due tick, because offer
                    // ignores duplicates.
                    queue.offer(candidate, dueTick);
                }
            }
        }
    }

    public static void onLevelTick(LevelTickEvent.Post event) {
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        if (!ServerConfig.ENABLE_FAST_LEAF_DECAY.get()) {
            // Turning the option off discards any pending leaves for this level.
            LEVEL_QUEUES.remove(level);
            return;
        }

        LeafQueue queue = LEVEL_QUEUES.get(level);
        if (queue == null) {
            return;
        }

        long gameTime = level.getGameTime();
        int processLimit = ServerConfig.MAX_LEAF_DECAY_PER_TICK.get();
        // Skipped leaves also count, so a limit of 10 handles at most 10 entries per tick.
        for (int processed = 0; processed < processLimit; processed++) {
            BlockPos pos = queue.pollReady(gameTime);
            if (pos == null) {
                break;
            }
            processLeaf(level, pos);
        }
        if (queue.isEmpty()) {
            LEVEL_QUEUES.remove(level);
        }
    }

    private static void processLeaf(ServerLevel level, BlockPos pos) {
        if (!level.hasChunkAt(pos)) {
            return;
        }

        BlockState state = level.getBlockState(pos);
        // Rechecked here because the block may have changed since it was queued.
        if (!state.is(BlockTags.LEAVES) || isPersistent(state) || hasLogSupport(level, pos)) {
            return;
        }

        // A leaf distance of 7 marks the leaf as unsupported so it decays
        BlockState decayingState = state;
        if (state.hasProperty(BlockStateProperties.DISTANCE)
                && state.getValue(BlockStateProperties.DISTANCE) != 7) {
            decayingState = state.setValue(BlockStateProperties.DISTANCE, 7);
            level.setBlock(pos, decayingState, Block.UPDATE_CLIENTS);
        }

        // Randomly ticking leaves get a random tick at once; other blocks get a scheduled tick one
        // tick later.
        if (decayingState.isRandomlyTicking()) {
            decayingState.randomTick(level, pos, level.getRandom());
        } else {
            level.scheduleTick(pos, decayingState.getBlock(), 1);
        }
    }

    /**
     * Breadth-first search through connected leaves, starting from start. It returns true as soon
     * as a neighbour is a log or lies in an unloaded chunk, so leaves next to unloaded areas are
     * treated as supported.
     */
    private static boolean hasLogSupport(ServerLevel level, BlockPos start) {
        Queue<SearchNode> search = new ArrayDeque<>();
        Set<Long> visited = new HashSet<>();
        search.add(new SearchNode(start.immutable(), 0));
        visited.add(start.asLong());

        while (!search.isEmpty()) {
            SearchNode node = search.remove();
            int nextDistance = node.distance() + 1;
            for (Direction direction : Direction.values()) {
                BlockPos next = node.pos().relative(direction);
                if (!level.hasChunkAt(next)) {
                    return true;
                }

                BlockState neighbor = level.getBlockState(next);
                if (neighbor.is(BlockTags.LOGS)) {
                    return true;
                }
                if (nextDistance < MAX_LOG_SUPPORT_DISTANCE
                        && neighbor.is(BlockTags.LEAVES)
                        && visited.add(next.asLong())) {
                    search.add(new SearchNode(next.immutable(), nextDistance));
                }
            }
        }
        return false;
    }

    private static boolean isPersistent(BlockState state) {
        return state.hasProperty(BlockStateProperties.PERSISTENT)
                && state.getValue(BlockStateProperties.PERSISTENT);
    }

    private record SearchNode(BlockPos pos, int distance) {
    }

    private record QueuedLeaf(long dueTick, long packedPos) {
    }

    private static final class LeafQueue {
        /**
         * Earliest due tick comes first, and ties fall back to the packed position, giving a fixed
         * order.
         */
        private static final Comparator<QueuedLeaf> ORDER = Comparator.comparingLong(QueuedLeaf::dueTick)
                .thenComparingLong(QueuedLeaf::packedPos);

        private final PriorityQueue<QueuedLeaf> queue = new PriorityQueue<>(ORDER);
        private final Set<Long> queuedPositions = new HashSet<>();

        void offer(BlockPos pos, long dueTick) {
            long packedPos = pos.asLong();
            // queuedPositions mirrors the queue, so a position appears at most once until it is
            // polled.
            if (queue.size() >= MAX_QUEUED_LEAVES_PER_LEVEL || !queuedPositions.add(packedPos)) {
                return;
            }
            queue.add(new QueuedLeaf(dueTick, packedPos));
        }

        BlockPos pollReady(long gameTime) {
            QueuedLeaf next = queue.peek();
            // Only the head is checked; since entries are ordered by due tick, a future head means
            // that nothing is ready.
            if (next == null || next.dueTick() > gameTime) {
                return null;
            }

            queue.remove();
            // Clearing the position lets a later log break queue it again.
            queuedPositions.remove(next.packedPos());
            return BlockPos.of(next.packedPos());
        }

        boolean isEmpty() {
            return queue.isEmpty();
        }
    }
}
