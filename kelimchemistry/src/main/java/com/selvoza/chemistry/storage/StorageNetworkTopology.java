/*
 * Breadth-first walks over connected network blocks in a server level, as recognized by
 * ServerCableBlock. invalidateAround starts at a changed position and tells every storage server
 * it reaches to invalidate its topology. findConnectedServer starts at one network block and
 * returns the single server reachable from it. Both walks skip unloaded chunks, follow a neighbor
 * only when connectsNetwork accepts the link from the current block, and stop after a fixed budget
 * of queue removals.
 */
package com.selvoza.chemistry.storage;

import com.selvoza.chemistry.block.ServerCableBlock;
import com.selvoza.chemistry.block.entity.StorageServerBlockEntity;

import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.Queue;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

public final class StorageNetworkTopology {
	/**
	 * Caps how many queued positions one walk removes. Each loop pass spends one unit, including
	 * passes that are skipped.
	 */
	private static final int INVALIDATION_SCAN_LIMIT = 129;

	private StorageNetworkTopology() {
	}

	public static void invalidateAround(ServerLevel level, BlockPos changedPos) {
		Queue<BlockPos> queue = new ArrayDeque<>();
		Set<BlockPos> discovered = new HashSet<>();
		// The six neighbors are seeded whether or not they connect to changedPos, so a walk still
		// starts on each side when changedPos itself is not a network block.
		enqueueIfNetworkBlock(level, changedPos, queue, discovered);
		for (Direction direction : Direction.values()) {
			enqueueIfNetworkBlock(level, changedPos.relative(direction), queue, discovered);
		}

		int remaining = INVALIDATION_SCAN_LIMIT;
		// Seeds count toward the budget: with all 7 seeds present, 122 removals remain for the
		// spread beyond them.
		while (remaining-- > 0 && !queue.isEmpty()) {
			BlockPos current = queue.remove();
			if (!level.hasChunkAt(current)) {
				continue;
			}

			BlockState currentState = level.getBlockState(current);
			if (!ServerCableBlock.isNetworkBlock(currentState)) {
				continue;
			}

			if (level.getBlockEntity(current) instanceof StorageServerBlockEntity server) {
				server.invalidateTopology();
			}

			for (Direction direction : Direction.values()) {
				BlockPos neighbor = current.relative(direction);
				// Positions are marked discovered when queued, not when visited, so each position
				// enters the queue at most once.
				if (discovered.contains(neighbor) || !level.hasChunkAt(neighbor)) {
					continue;
				}

				BlockState neighborState = level.getBlockState(neighbor);
				if (
					ServerCableBlock.isNetworkBlock(neighborState)
						&& ServerCableBlock.connectsNetwork(currentState, direction, neighborState)
				) {
					// Storing an immutable copy keeps the keys in discovered and the queue from
					// changing after they are hashed.
					BlockPos immutableNeighbor = neighbor.immutable();
					discovered.add(immutableNeighbor);
					queue.add(immutableNeighbor);
				}
			}
		}
	}

	/**
	 * Returns null when startPos is unloaded or is not a network block, when two distinct servers
	 * are reached, or when the budget runs out with positions still queued. Otherwise it returns
	 * the one server found, or null if there is none.
	 */
	@Nullable
	public static StorageServerBlockEntity findConnectedServer(ServerLevel level, BlockPos startPos) {
		if (!level.hasChunkAt(startPos)) {
			return null;
		}

		BlockState startState = level.getBlockState(startPos);
		if (!ServerCableBlock.isNetworkBlock(startState)) {
			return null;
		}

		Queue<BlockPos> queue = new ArrayDeque<>();
		Set<BlockPos> discovered = new HashSet<>();
		queue.add(startPos.immutable());
		discovered.add(startPos.immutable());

		StorageServerBlockEntity found = null;
		int remaining = INVALIDATION_SCAN_LIMIT;
		while (remaining-- > 0 && !queue.isEmpty()) {
			BlockPos current = queue.remove();
			if (!level.hasChunkAt(current)) {
				continue;
			}

			BlockState currentState = level.getBlockState(current);
			if (!ServerCableBlock.isNetworkBlock(currentState)) {
				continue;
			}

			if (level.getBlockEntity(current) instanceof StorageServerBlockEntity server) {
				// Reaching a second, different server ends the search at once with null, and
				// neither server is returned.
				if (found != null && found != server) {
					return null;
				}
				found = server;
			}

			for (Direction direction : Direction.values()) {
				BlockPos neighbor = current.relative(direction);
				if (discovered.contains(neighbor) || !level.hasChunkAt(neighbor)) {
					continue;
				}

				BlockState neighborState = level.getBlockState(neighbor);
				if (
					ServerCableBlock.isNetworkBlock(neighborState)
						&& ServerCableBlock.connectsNetwork(currentState, direction, neighborState)
				) {
					BlockPos immutableNeighbor = neighbor.immutable();
					discovered.add(immutableNeighbor);
					queue.add(immutableNeighbor);
				}
			}
		}

		// A scan that stopped at the limit leaves the network unresolved
		return queue.isEmpty() ? found : null;
	}

	/**
	 * Queues pos as an immutable copy only if its chunk is loaded and it holds a network block.
	 * The add result on discovered stops a position from being seeded twice.
	 */
	private static void enqueueIfNetworkBlock(
		ServerLevel level,
		BlockPos pos,
		Queue<BlockPos> queue,
		Set<BlockPos> discovered
	) {
		if (!level.hasChunkAt(pos) || !ServerCableBlock.isNetworkBlock(level.getBlockState(pos))) {
			return;
		}

		BlockPos immutablePos = pos.immutable();
		if (discovered.add(immutablePos)) {
			queue.add(immutablePos);
		}
	}
}
