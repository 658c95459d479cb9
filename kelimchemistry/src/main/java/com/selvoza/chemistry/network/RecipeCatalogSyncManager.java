/*
 * Handles a datapack sync event by encoding the current recipe catalog once, splitting the bytes
 * into RecipeCatalogSyncPayload chunks and sending every chunk to each relevant player whose
 * connection has the payload channel. All players in one event share a single sync id so the
 * client can group the chunks. An encoding failure or an excess chunk count logs an error and
 * sends nothing.
 */
package com.selvoza.chemistry.network;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicLong;

import net.neoforged.neoforge.event.OnDatapackSyncEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class RecipeCatalogSyncManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(RecipeCatalogSyncManager.class);
    private static final AtomicLong NEXT_SYNC_ID = new AtomicLong();

    private RecipeCatalogSyncManager() {
    }

    public static void onDatapackSync(OnDatapackSyncEvent event) {
        byte[] snapshot;
        try {
            snapshot = RecipeCatalogSnapshotCodec.encode(RecipeCatalogSnapshot.current());
        } catch (RuntimeException exception) {
            LOGGER.error("Failed to prepare recipe catalog synchronization", exception);
            return;
        }

        // Sync ids start at 1 and wrap from Long.MAX_VALUE back to 1, never 0, because the payload
        // rejects non-positive ids.
        long syncId = NEXT_SYNC_ID.updateAndGet(previous -> previous == Long.MAX_VALUE ? 1L : previous + 1L);
        // Ceiling division: 50,000 bytes with 24,576-byte chunks gives (50,000 + 24,575) / 24,576
        // = 3 chunks, and the last chunk holds 848 bytes.
        int chunkCount = Math.max(1,
            (snapshot.length + RecipeCatalogSyncPayload.MAX_CHUNK_BYTES - 1)
                / RecipeCatalogSyncPayload.MAX_CHUNK_BYTES);
        if (chunkCount > RecipeCatalogSyncPayload.MAX_CHUNKS) {
            LOGGER.error("Recipe catalog snapshot needs {} chunks, exceeding the limit of {}",
                chunkCount, RecipeCatalogSyncPayload.MAX_CHUNKS);
            return;
        }

        event.getRelevantPlayers().forEach(player -> {
            // Players without the channel are skipped with a warning and are not sent packets they
            // cannot decode.
            if (!player.connection.hasChannel(RecipeCatalogSyncPayload.TYPE)) {
                LOGGER.warn("Player {} cannot receive MineChemistry recipe catalogs",
                    player.getScoreboardName());
                return;
            }
            for (int chunkIndex = 0; chunkIndex < chunkCount; chunkIndex++) {
                int start = chunkIndex * RecipeCatalogSyncPayload.MAX_CHUNK_BYTES;
                int end = Math.min(snapshot.length, start + RecipeCatalogSyncPayload.MAX_CHUNK_BYTES);
                PacketDistributor.sendToPlayer(player,
                    new RecipeCatalogSyncPayload(syncId, chunkIndex, chunkCount, snapshot.length,
                        Arrays.copyOfRange(snapshot, start, end)));
            }
        });
        LOGGER.info("Prepared recipe catalog sync {} ({} bytes in {} chunks)",
            syncId, snapshot.length, chunkCount);
    }
}
