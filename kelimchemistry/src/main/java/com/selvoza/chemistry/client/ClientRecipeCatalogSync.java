/*
 * Rebuilds a recipe catalog snapshot that arrives from the server in chunks, then swaps it into
 * the client's composition, reaction, tool assembly and alloy registries. Each chunk passes
 * through accept: a new sync id starts a fresh transfer, chunks fill their indexed slots, and the
 * last missing chunk triggers assembly, a size check and decoding. Any runtime error drops the
 * partial transfer. Once applied, a JEI refresh waits until either the next recipes-received event
 * or the registration of a refresh callback. Logging out clears all transfer state.
 */
package com.selvoza.chemistry.client;

import com.selvoza.chemistry.core.CompositionCatalog;
import com.selvoza.chemistry.data.AlloyFurnaceRecipeRegistry;
import com.selvoza.chemistry.data.ChemicalReactionRegistry;
import com.selvoza.chemistry.data.CompositionRegistry;
import com.selvoza.chemistry.network.RecipeCatalogSnapshot;
import com.selvoza.chemistry.network.RecipeCatalogSnapshotCodec;
import com.selvoza.chemistry.network.RecipeCatalogSyncPayload;
import com.selvoza.chemistry.toolassembly.ToolAssemblyRecipeRegistry;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.RecipesReceivedEvent;

import org.jspecify.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ClientRecipeCatalogSync {
    private static final Logger LOGGER = LoggerFactory.getLogger(ClientRecipeCatalogSync.class);

    /**
     * Id of the transfer being assembled, or -1 when none is in progress.
     */
    private static long currentSyncId = -1L;
    /**
     * Id of the last applied snapshot. Late or repeated chunks of it are ignored, and it is
     * cleared on logout so a new connection can reuse the same id.
     */
    private static long lastCompletedSyncId = -1L;
    private static int expectedChunkCount;
    private static int expectedTotalBytes;
    private static int receivedChunkCount;
    /**
     * Indexed by chunk index. A null slot means that chunk has not arrived yet.
     */
    private static byte[][] chunks = new byte[0][];
    private static boolean jeiRefreshPending;
    private static @Nullable Runnable jeiRefresh;

    private ClientRecipeCatalogSync() {
    }

    public static void accept(RecipeCatalogSyncPayload payload) {
        try {
            if (payload.syncId() == lastCompletedSyncId) {
                return;
            }
            // Any different id, older or newer, throws away a partial transfer and starts over
            // with that payload's metadata.
            if (payload.syncId() != currentSyncId) {
                begin(payload);
            } else if (payload.chunkCount() != expectedChunkCount || payload.totalBytes() != expectedTotalBytes) {
                throw new IllegalArgumentException("Recipe catalog chunks disagree about snapshot metadata");
            }

            byte[] data = payload.data();
            // An index outside the array, including any index when chunkCount is zero, throws here
            // and is handled by the catch below.
            byte[] previous = chunks[payload.chunkIndex()];
            // An identical resent chunk is ignored without being counted twice, while a differing
            // one aborts the whole transfer.
            if (previous != null) {
                if (!Arrays.equals(previous, data)) {
                    throw new IllegalArgumentException("Recipe catalog synchronization received conflicting duplicate chunks");
                }
                return;
            }

            chunks[payload.chunkIndex()] = data;
            receivedChunkCount++;
            // For example, with chunkCount 3 the snapshot is applied when the third distinct index
            // arrives, whatever order the chunks came in.
            if (receivedChunkCount == expectedChunkCount) {
                applyCompletedSnapshot();
            }
        } catch (RuntimeException exception) {
            LOGGER.error("Rejected invalid MineChemistry recipe catalog synchronization", exception);
            // Clearing currentSyncId makes the next chunk, even one with the same id, start a
            // fresh transfer. Registries keep their earlier contents when decoding fails.
            resetTransfer();
            currentSyncId = -1L;
        }
    }

    public static void onRecipesReceived(RecipesReceivedEvent event) {
        // The pending flag makes the refresh run at most once per applied snapshot.
        if (jeiRefreshPending && jeiRefresh != null) {
            jeiRefreshPending = false;
            jeiRefresh.run();
        }
    }

    public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        resetTransfer();
        currentSyncId = -1L;
        lastCompletedSyncId = -1L;
        jeiRefreshPending = false;
    }

    public static void setJeiRefresh(@Nullable Runnable refresh) {
        jeiRefresh = refresh;
        // Covers a snapshot applied before any refresh callback was registered.
        if (refresh != null && jeiRefreshPending) {
            jeiRefreshPending = false;
            refresh.run();
        }
    }

    private static void begin(RecipeCatalogSyncPayload payload) {
        currentSyncId = payload.syncId();
        expectedChunkCount = payload.chunkCount();
        expectedTotalBytes = payload.totalBytes();
        receivedChunkCount = 0;
        chunks = new byte[expectedChunkCount][];
    }

    private static void applyCompletedSnapshot() {
        ByteArrayOutputStream output = new ByteArrayOutputStream(expectedTotalBytes);
        for (byte[] chunk : chunks) {
            if (chunk == null) {
                throw new IllegalArgumentException("Recipe catalog synchronization is incomplete");
            }
            output.writeBytes(chunk);
        }
        byte[] encoded = output.toByteArray();
        // Chunks of 100, 100 and 50 bytes pass only when totalBytes is 250.
        if (encoded.length != expectedTotalBytes) {
            throw new IllegalArgumentException("Recipe catalog synchronization has an unexpected assembled size");
        }
        // Decoding finishes before any registry is replaced, so a malformed snapshot leaves all
        // four registries untouched.
        RecipeCatalogSnapshot snapshot = RecipeCatalogSnapshotCodec.decode(encoded);
        CompositionCatalog compositions = CompositionCatalog.of(snapshot.compositions());
        CompositionRegistry.replace(compositions);
        ChemicalReactionRegistry.replace(snapshot.reactions());
        ToolAssemblyRecipeRegistry.replace(snapshot.toolAssemblyRecipes());
        AlloyFurnaceRecipeRegistry.replace(snapshot.alloyFurnaceRecipes());
        jeiRefreshPending = true;
        // Recording the id makes stray chunks of this transfer return early in accept.
        lastCompletedSyncId = currentSyncId;
        LOGGER.info(
            "Synchronized MineChemistry catalogs: {} profiles, {} reactions, {} tool assembly recipes, {} alloy recipes",
            snapshot.compositions().size(),
            snapshot.reactions().size(),
            snapshot.toolAssemblyRecipes().size(),
            snapshot.alloyFurnaceRecipes().size()
        );
        // Only the buffers are cleared. currentSyncId keeps its value but matches
        // lastCompletedSyncId, so that check catches later chunks first.
        resetTransfer();
    }

    /**
     * Sync ids are left alone here, and callers reset them as needed.
     */
    private static void resetTransfer() {
        expectedChunkCount = 0;
        expectedTotalBytes = 0;
        receivedChunkCount = 0;
        chunks = new byte[0][];
    }
}
