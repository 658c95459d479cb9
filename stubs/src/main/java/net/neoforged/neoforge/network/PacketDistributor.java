// Stand-in for NeoForge's PacketDistributor: server to client, through the integrated client.
package net.neoforged.neoforge.network;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class PacketDistributor {
    private PacketDistributor() {
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        Minecraft minecraft = Minecraft.getInstance();
        // Drops packets for other players; NeoForge sends them over the target player's
        // connection.
        if (minecraft.player == null || minecraft.serverPlayer != player) {
            return;
        }
        PayloadRegistrar.deliver(payload, false, minecraft.player);
        for (CustomPacketPayload next : payloads) {
            PayloadRegistrar.deliver(next, false, minecraft.player);
        }
    }
}
