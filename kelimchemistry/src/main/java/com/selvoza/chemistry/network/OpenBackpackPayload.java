/*
 * A client-to-server request to open a backpack from an inventory slot number, which is sent as
 * one varint. The handler ignores senders that are not server players. It defers
 * BackpackItem.openFromSlot to the main thread through enqueueWork, since the handler itself may
 * run on the network thread.
 */
package com.selvoza.chemistry.network;

import com.selvoza.chemistry.item.BackpackItem;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record OpenBackpackPayload(int sourceSlot) implements CustomPacketPayload {
    public static final Type<OpenBackpackPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("kelimchemistry", "open_backpack"));
    public static final StreamCodec<RegistryFriendlyByteBuf, OpenBackpackPayload> STREAM_CODEC = StreamCodec.composite(
        ByteBufCodecs.VAR_INT,
        OpenBackpackPayload::sourceSlot,
        OpenBackpackPayload::new
    );

    public static void handle(OpenBackpackPayload payload, IPayloadContext context) {
        if (context.player() instanceof ServerPlayer player) {
            context.enqueueWork(() -> BackpackItem.openFromSlot(player, payload.sourceSlot()));
        }
    }

    @Override
    public Type<OpenBackpackPayload> type() {
        return TYPE;
    }
}
