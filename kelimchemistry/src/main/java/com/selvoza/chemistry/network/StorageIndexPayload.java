/*
 * Transfers one chunk of a storage network's item index together with a status id, the total
 * number of item types and a truncation flag. The stream codec fixes the field order on the wire,
 * which encode and decode have to keep in step field by field. The handler hands each decoded
 * chunk to whichever of StorageInterfaceMenu or CraftingTerminalMenu the player has open under the
 * same container id. Only the status id is stored and sent, and status() maps it back.
 */
package com.selvoza.chemistry.network;

import com.selvoza.chemistry.menu.CraftingTerminalMenu;
import com.selvoza.chemistry.menu.StorageInterfaceMenu;
import com.selvoza.chemistry.storage.StorageIndexEntry;
import com.selvoza.chemistry.storage.StorageNetworkStatus;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.transfer.item.ItemResource;

public record StorageIndexPayload(int containerId, int revision, int chunkIndex, int chunkCount, int statusId,
                                  int totalTypes, boolean truncated, List<StorageIndexEntry> entries)
    implements CustomPacketPayload
{
    /**
     * Upper bound the decoder applies to the entry count of a single chunk.
     */
    public static final int MAX_CHUNK_ENTRIES = 256;
    public static final Type<StorageIndexPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("kelimchemistry", "storage_index"));
    public static final StreamCodec<RegistryFriendlyByteBuf, StorageIndexPayload> STREAM_CODEC = new StreamCodec<>()
    {
        @Override
        public StorageIndexPayload decode(RegistryFriendlyByteBuf buffer)
        {
            int containerId = buffer.readVarInt(); int revision = buffer.readVarInt();
            int chunkIndex = buffer.readVarInt(); int chunkCount = buffer.readVarInt();
            int status = buffer.readVarInt(); int totalTypes = buffer.readVarInt();
            boolean truncated = buffer.readBoolean();
            // Clamped to 0..MAX_CHUNK_ENTRIES before sizing the list; a claimed count of 1000
            // reads only 256 entries and a negative one reads none.
            int size = Math.min(MAX_CHUNK_ENTRIES, Math.max(0, buffer.readVarInt()));
            List<StorageIndexEntry> entries = new ArrayList<>(size);
            for (int index = 0; index < size; index++)
            {
                // Every item resource is decoded before the empty check, so the following count
                // and entry stay aligned in the buffer.
                ItemResource resource = ItemResource.STREAM_CODEC.decode(buffer);
                // Counts below 1 are raised to 1, so each kept entry reports at least one item;
                // empty resources are skipped, which can leave fewer entries than size.
                int count = Math.max(1, buffer.readVarInt());
                if (!resource.isEmpty()) entries.add(new StorageIndexEntry(resource, count));
            }
            return new StorageIndexPayload(containerId, revision, chunkIndex, chunkCount, status, totalTypes, truncated, entries);
        }
        @Override
        public void encode(RegistryFriendlyByteBuf buffer, StorageIndexPayload payload)
        {
            buffer.writeVarInt(payload.containerId); buffer.writeVarInt(payload.revision);
            buffer.writeVarInt(payload.chunkIndex); buffer.writeVarInt(payload.chunkCount);
            buffer.writeVarInt(payload.statusId); buffer.writeVarInt(payload.totalTypes);
            buffer.writeBoolean(payload.truncated);
            buffer.writeVarInt(payload.entries.size());
            for (StorageIndexEntry entry : payload.entries)
            {
                ItemResource.STREAM_CODEC.encode(buffer, entry.resource());
                buffer.writeVarInt(entry.count());
            }
        }
    };

    public StorageIndexPayload
    {
        // Keeps an unmodifiable copy; a null list or a null element throws here.
        entries = List.copyOf(entries);
    }

    /**
     * Looks the id up through StorageNetworkStatus.fromId on every call instead of caching the
     * result.
     */
    public StorageNetworkStatus status()
    {
        return StorageNetworkStatus.fromId(statusId);
    }

    public static void handle(StorageIndexPayload payload, IPayloadContext context)
    {
        context.enqueueWork(() -> {
            // The two menu checks are tried in order and at most one receives the chunk; if
            // neither is open under this container id the chunk is dropped.
            if (context.player().containerMenu instanceof StorageInterfaceMenu menu && menu.containerId == payload.containerId())
                menu.acceptIndexChunk(payload);
            else if (context.player().containerMenu instanceof CraftingTerminalMenu menu && menu.containerId == payload.containerId())
                menu.acceptIndexChunk(payload);
        });
    }

    @Override
    public Type<StorageIndexPayload> type()
    {
        return TYPE;
    }
}
