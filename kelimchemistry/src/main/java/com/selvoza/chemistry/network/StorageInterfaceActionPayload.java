/*
 * A client request to extract an item resource from a storage network through an open
 * StorageInterfaceMenu, with a flag that asks for a full stack. The hand-written codec writes a
 * varint container id, the resource through ItemResource's codec and a boolean, and decodes them
 * in the same order. The handler queues the work on the main thread and calls extractFromNetwork
 * only if the player's current menu is a StorageInterfaceMenu with the matching id.
 */
package com.selvoza.chemistry.network;

import com.selvoza.chemistry.menu.StorageInterfaceMenu;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.transfer.item.ItemResource;

public record StorageInterfaceActionPayload(int containerId, ItemResource resource, boolean fullStack) implements CustomPacketPayload {
    public static final Type<StorageInterfaceActionPayload> TYPE = new Type<>(
        Identifier.fromNamespaceAndPath("kelimchemistry", "storage_interface_action")
    );

    public static final StreamCodec<RegistryFriendlyByteBuf, StorageInterfaceActionPayload> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public StorageInterfaceActionPayload decode(RegistryFriendlyByteBuf buffer) {
            // Java evaluates constructor arguments left to right, so these reads run in the same
            // order as encode writes them.
            return new StorageInterfaceActionPayload(
                buffer.readVarInt(),
                ItemResource.STREAM_CODEC.decode(buffer),
                buffer.readBoolean()
            );
        }

        @Override
        public void encode(RegistryFriendlyByteBuf buffer, StorageInterfaceActionPayload payload) {
            buffer.writeVarInt(payload.containerId());
            ItemResource.STREAM_CODEC.encode(buffer, payload.resource());
            buffer.writeBoolean(payload.fullStack());
        }
    };

    public static void handle(StorageInterfaceActionPayload payload, IPayloadContext context) {
        if (context.player() instanceof ServerPlayer player) {
            context.enqueueWork(() -> {
                if (player.containerMenu instanceof StorageInterfaceMenu menu && menu.containerId == payload.containerId()) {
                    menu.extractFromNetwork(player, payload.resource(), payload.fullStack());
                }
            });
        }
    }

    @Override
    public Type<StorageInterfaceActionPayload> type() {
        return TYPE;
    }
}
