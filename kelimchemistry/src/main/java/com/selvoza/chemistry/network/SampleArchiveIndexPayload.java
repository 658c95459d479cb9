/*
 * Carries one chunk of a sample archive's index: the codec writes the container id, a revision,
 * the chunk's index and count, then key/count pairs. The handler passes the decoded chunk to the
 * player's open SampleArchiveMenu when its container id matches. Joining chunks and comparing
 * revisions is left to acceptIndexChunk.
 */
package com.selvoza.chemistry.network;

import com.selvoza.chemistry.core.ChemicalSample;
import com.selvoza.chemistry.menu.SampleArchiveMenu;
import com.selvoza.chemistry.storage.SampleArchiveEntry;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record SampleArchiveIndexPayload(int containerId, int revision, int chunkIndex, int chunkCount, List<SampleArchiveEntry> entries) implements CustomPacketPayload
{
    /**
     * The decoder reads at most this many entries per chunk, so a larger index has to be spread
     * over several chunks.
     */
    public static final int MAX_CHUNK_ENTRIES = 128;
    public static final Type<SampleArchiveIndexPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("kelimchemistry", "sample_archive_index"));
    public static final StreamCodec<RegistryFriendlyByteBuf, SampleArchiveIndexPayload> STREAM_CODEC = new StreamCodec<>()
    {
        @Override public SampleArchiveIndexPayload decode(RegistryFriendlyByteBuf buffer)
        {
            int containerId = buffer.readVarInt(); int revision = buffer.readVarInt(); int chunkIndex = buffer.readVarInt(); int chunkCount = buffer.readVarInt();
            // The announced size is clamped to 0..MAX_CHUNK_ENTRIES before it sizes the list, so a
            // negative or huge varint cannot force a big allocation; for example 500 becomes 128
            // and -3 becomes 0.
            int size = Math.min(MAX_CHUNK_ENTRIES, Math.max(0, buffer.readVarInt())); List<SampleArchiveEntry> entries = new ArrayList<>(size);
            // Each entry is read in full even when its key does not resolve to a ChemicalSample,
            // which keeps the buffer aligned for the next entry; such entries are dropped, so the
            // list can end up shorter than size, and negative counts become 0.
            for (int index = 0; index < size; index++) { String sampleKey = buffer.readUtf(128); int count = Math.max(0, buffer.readVarInt()); ChemicalSample.fromKey(sampleKey).ifPresent(sample -> entries.add(new SampleArchiveEntry(sample, count))); }
            return new SampleArchiveIndexPayload(containerId, revision, chunkIndex, chunkCount, entries);
        }
        @Override public void encode(RegistryFriendlyByteBuf buffer, SampleArchiveIndexPayload payload)
        {
            buffer.writeVarInt(payload.containerId); buffer.writeVarInt(payload.revision); buffer.writeVarInt(payload.chunkIndex); buffer.writeVarInt(payload.chunkCount);
            buffer.writeVarInt(payload.entries.size()); for (SampleArchiveEntry entry : payload.entries) { buffer.writeUtf(entry.sample().sampleKey(), 128); buffer.writeVarInt(entry.count()); }
        }
    };
    /**
     * Stores an unmodifiable copy so later changes to the caller's list do not reach the payload;
     * List.copyOf throws on a null list or null element.
     */
    public SampleArchiveIndexPayload { entries = List.copyOf(entries); }
    public static void handle(SampleArchiveIndexPayload payload, IPayloadContext context)
    {
        // enqueueWork defers the lookup to the main thread; a chunk whose container id no longer
        // matches the open menu, as after it was closed, is ignored.
        context.enqueueWork(() -> { if (context.player().containerMenu instanceof SampleArchiveMenu menu && menu.containerId == payload.containerId()) menu.acceptIndexChunk(payload); });
    }
    @Override public Type<SampleArchiveIndexPayload> type() { return TYPE; }
}
