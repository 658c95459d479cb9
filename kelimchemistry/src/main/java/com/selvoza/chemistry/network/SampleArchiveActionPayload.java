/*
 * Asks the server to take a sample out of an open sample archive menu; the payload names the
 * menu's container id, the sample key and the fullStack flag. The handler acts only when the
 * sender is a server player whose current menu is a SampleArchiveMenu with that same container id,
 * and only for a sample key that ChemicalSample.fromKey resolves. Anything else is dropped without
 * a reply.
 */
package com.selvoza.chemistry.network;

import com.selvoza.chemistry.core.ChemicalSample;
import com.selvoza.chemistry.menu.SampleArchiveMenu;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record SampleArchiveActionPayload(
    int containerId,
    String sampleKey,
    boolean fullStack
) implements CustomPacketPayload {
    public static final Type<SampleArchiveActionPayload> TYPE =
        new Type<>(Identifier.fromNamespaceAndPath("kelimchemistry", "sample_archive_action"));

    public static final StreamCodec<RegistryFriendlyByteBuf, SampleArchiveActionPayload> STREAM_CODEC =
        new StreamCodec<>() {
            @Override
            public SampleArchiveActionPayload decode(RegistryFriendlyByteBuf buffer) {
                // The sample key is limited to 128 chars, the same limit the recipe catalog codec
                // uses for sample keys.
                return new SampleArchiveActionPayload(buffer.readVarInt(),
                    buffer.readUtf(128), buffer.readBoolean());
            }

            @Override
            public void encode(RegistryFriendlyByteBuf buffer, SampleArchiveActionPayload payload) {
                buffer.writeVarInt(payload.containerId);
                buffer.writeUtf(payload.sampleKey, 128);
                buffer.writeBoolean(payload.fullStack);
            }
        };

    public static void handle(SampleArchiveActionPayload payload, IPayloadContext context) {
        // Packets handled without a server player, as on the client, are ignored.
        if (!(context.player() instanceof ServerPlayer player)) return;
        context.enqueueWork(() -> {
            // The container id check means a packet aimed at a menu that has since been closed or
            // replaced does nothing.
            if (player.containerMenu instanceof SampleArchiveMenu menu
                && menu.containerId == payload.containerId) {
                ChemicalSample.fromKey(payload.sampleKey).ifPresent(sample ->
                    menu.extractToPlayer(player, sample, payload.fullStack));
            }
        });
    }

    @Override
    public Type<SampleArchiveActionPayload> type() {
        return TYPE;
    }
}
