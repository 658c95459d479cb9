// Stand-in for NeoForge's ClientPacketDistributor: client to the integrated server's player.
package net.neoforged.neoforge.client.network;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class ClientPacketDistributor {
    private ClientPacketDistributor() {
    }

    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.serverPlayer == null) {
            throw new IllegalStateException("No server to send " + payload.type().id() + " to");
        }
        // Handed straight to the integrated server's player, whereas NeoForge sends it over the
        // client's connection.
        PayloadRegistrar.deliver(payload, true, minecraft.serverPlayer);
        for (CustomPacketPayload next : payloads) {
            PayloadRegistrar.deliver(next, true, minecraft.serverPlayer);
        }
    }
}
