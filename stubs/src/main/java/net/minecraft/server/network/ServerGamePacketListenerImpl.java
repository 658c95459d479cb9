// Stand-in for Minecraft's ServerGamePacketListenerImpl: a player's connection; keeps the packets sent on it.
package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.network.protocol.game.ClientboundContainerSetSlotPacket;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public class ServerGamePacketListenerImpl {
    private final List<Packet<?>> sent = new ArrayList<>();

    public boolean hasChannel(CustomPacketPayload.Type<?> type) {
        return PayloadRegistrar.isRegistered(type);
    }

    /** Keeps the packet; a slot change reaches the integrated client's open menu when this is its player's connection. */
    public void send(Packet<?> packet) {
        // No network here: packets are only kept, and slot changes alone reach the client.
        sent.add(packet);
        Minecraft minecraft = Minecraft.getInstance();
        Player client = minecraft.player;
        if (packet instanceof ClientboundContainerSetSlotPacket slot && client != null && client.containerMenu != null
                && minecraft.serverPlayer != null && minecraft.serverPlayer.connection == this
                && client.containerMenu.containerId == slot.containerId()) {
            client.containerMenu.setItem(slot.slot(), slot.stateId(), slot.item().copy());
        }
    }

    public List<Packet<?>> sentPackets() {
        return sent;
    }
}
