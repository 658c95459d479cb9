/*
 * Carries one chunk of a storage index to a StorageInterfaceMenu: a revision number, the chunk's
 * position and the chunk count, a network status id, the total number of item types, a truncated
 * flag and up to 256 resource/count entries. The handler queues work on the main thread that
 * passes the chunk to acceptIndexChunk, but only if the player's open menu is a
 * StorageInterfaceMenu with the same container id.
 */
package com.selvoza.chemistry.network;

import com.selvoza.chemistry.menu.StorageInterfaceMenu;
import com.selvoza.chemistry.storage.StorageIndexEntry;
import com.selvoza.chemistry.storage.StorageNetworkStatus;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.transfer.item.ItemResource;

public record StorageIndexPayload(
    int containerId,
    int revision,
    int chunkIndex,
    int chunkCount,
    int statusId,
    int totalTypes,
    boolean truncated,
    List<StorageIndexEntry> entries
) implements CustomPacketPayload {
    /**
     * The decoder reads no more than this many entries per chunk, however large the sent size is.
     */
    public static final int MAX_CHUNK_ENTRIES = 256;

    public static final Type<StorageIndexPayload> TYPE = new Type<>(
        Identifier.fromNamespaceAndPath("kelimchemistry", "storage_index")
    );

    public static final StreamCodec<RegistryFriendlyByteBuf, StorageIndexPayload> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public StorageIndexPayload decode(RegistryFriendlyByteBuf buffer) {
            int containerId = buffer.readVarInt();
            int revision = buffer.readVarInt();
            int chunkIndex = buffer.readVarInt();
            int chunkCount = buffer.readVarInt();
            int statusId = buffer.readVarInt();
            int totalTypes = buffer.readVarInt();
            boolean truncated = buffer.readBoolean();
            // A negative size reads as 0, and anything above 256 reads as 256.
            int size = Math.min(MAX_CHUNK_ENTRIES, Math.max(0, buffer.readVarInt()));
            List<StorageIndexEntry> entries = new ArrayList<>(size);
            for (int index = 0; index < size; index++) {
                ItemResource resource = ItemResource.STREAM_CODEC.decode(buffer);
                // A count below 1 is raised to 1, so each kept entry has a positive count.
                int count = Math.max(1, buffer.readVarInt());
                // Every resource is read before the check, so skipping an empty one still leaves
                // the buffer positioned at the next entry.
                if (!resource.isEmpty()) {
                    entries.add(new StorageIndexEntry(resource, count));
                }
            }
            return new StorageIndexPayload(containerId, revision, chunkIndex, chunkCount, statusId, totalTypes, truncated, entries);
        }

        @Override
        public void encode(RegistryFriendlyByteBuf buffer, StorageIndexPayload payload) {
            buffer.writeVarInt(payload.containerId());
            buffer.writeVarInt(payload.revision());
            buffer.writeVarInt(payload.chunkIndex());
            buffer.writeVarInt(payload.chunkCount());
            buffer.writeVarInt(payload.statusId());
            buffer.writeVarInt(payload.totalTypes());
            buffer.writeBoolean(payload.truncated());
            buffer.writeVarInt(payload.entries().size());
            for (StorageIndexEntry entry : payload.entries()) {
                ItemResource.STREAM_CODEC.encode(buffer, entry.resource());
                buffer.writeVarInt(entry.count());
            }
        }
    };

    public StorageIndexPayload {
        // Stores an unmodifiable copy, so later changes to the caller's list don't reach the
        // payload.
        entries = List.copyOf(entries);
    }

    public StorageNetworkStatus status() {
        // Turns the raw id into a status value through StorageNetworkStatus.fromId.
        return StorageNetworkStatus.fromId(this.statusId);
    }

    public static void handle(StorageIndexPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            // Read inside the queued task, so the menu check uses whatever menu is open when the
            // work runs.
            AbstractContainerMenu currentMenu = context.player().containerMenu;
            if (currentMenu instanceof StorageInterfaceMenu menu && menu.containerId == payload.containerId()) {
                menu.acceptIndexChunk(payload);
            }
        });
    }

    @Override
    public Type<StorageIndexPayload> type() {
        return TYPE;
    }
}
