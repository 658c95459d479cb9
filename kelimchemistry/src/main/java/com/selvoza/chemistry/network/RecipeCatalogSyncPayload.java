/*
 * Carries one slice of an encoded recipe catalog snapshot from server to client. Along with the
 * bytes it holds the sync id, the slice's index, the total slice count and the full snapshot
 * length, which lets the receiver put the snapshot back together. The compact constructor checks
 * every field, so out-of-range values fail both when the server builds a payload and when one is
 * decoded from the network. The byte array is copied on the way in and on the way out.
 */
package com.selvoza.chemistry.network;

import com.selvoza.chemistry.client.ClientRecipeCatalogSync;

import java.util.Arrays;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record RecipeCatalogSyncPayload(
    long syncId,
    int chunkIndex,
    int chunkCount,
    int totalBytes,
    byte[] data
) implements CustomPacketPayload {
    /**
     * 24 × 1024 = 24,576 bytes per chunk. 512 chunks would cover 12,582,912 bytes, more than the
     * 8,388,608-byte snapshot cap, which needs at most 342 chunks.
     */
    public static final int MAX_CHUNK_BYTES = 24 * 1024;
    public static final int MAX_CHUNKS = 512;

    public static final Type<RecipeCatalogSyncPayload> TYPE =
        new Type<>(Identifier.fromNamespaceAndPath("kelimchemistry", "recipe_catalog_sync"));

    public static final StreamCodec<RegistryFriendlyByteBuf, RecipeCatalogSyncPayload> STREAM_CODEC =
        new StreamCodec<>() {
            @Override
            public RecipeCatalogSyncPayload decode(RegistryFriendlyByteBuf buffer) {
                // Field order matches encode; readByteArray rejects a declared length above
                // MAX_CHUNK_BYTES.
                return new RecipeCatalogSyncPayload(buffer.readVarLong(), buffer.readVarInt(),
                    buffer.readVarInt(), buffer.readVarInt(), buffer.readByteArray(MAX_CHUNK_BYTES));
            }

            @Override
            public void encode(RegistryFriendlyByteBuf buffer, RecipeCatalogSyncPayload payload) {
                buffer.writeVarLong(payload.syncId);
                buffer.writeVarInt(payload.chunkIndex);
                buffer.writeVarInt(payload.chunkCount);
                buffer.writeVarInt(payload.totalBytes);
                buffer.writeByteArray(payload.data);
            }
        };

    public RecipeCatalogSyncPayload {
        if (syncId <= 0) {
            throw new IllegalArgumentException("Recipe catalog sync id must be positive");
        }
        if (chunkCount <= 0 || chunkCount > MAX_CHUNKS) {
            throw new IllegalArgumentException("Recipe catalog chunk count is outside the allowed range");
        }
        if (chunkIndex < 0 || chunkIndex >= chunkCount) {
            throw new IllegalArgumentException("Recipe catalog chunk index is outside the allowed range");
        }
        if (totalBytes <= 0 || totalBytes > RecipeCatalogSnapshotCodec.MAX_SNAPSHOT_BYTES) {
            throw new IllegalArgumentException("Recipe catalog snapshot size is outside the allowed range");
        }
        if (data.length == 0 || data.length > MAX_CHUNK_BYTES) {
            throw new IllegalArgumentException("Recipe catalog chunk size is outside the allowed range");
        }
        // Record components are stored as given, so the array is copied to keep later changes by
        // the caller out of the payload.
        data = Arrays.copyOf(data, data.length);
    }

    @Override
    public byte[] data() {
        return Arrays.copyOf(data, data.length);
    }

    public static void handle(RecipeCatalogSyncPayload payload, IPayloadContext context) {
        // enqueueWork runs the reassembly on the main thread rather than on the network thread.
        context.enqueueWork(() -> ClientRecipeCatalogSync.accept(payload));
    }

    @Override
    public Type<RecipeCatalogSyncPayload> type() {
        return TYPE;
    }
}
