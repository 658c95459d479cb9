/*
 * Client-to-server request asking an open crafting terminal menu to pull an item resource from its
 * network, with a small action code that selects the kind of pull. The codec writes the container
 * id, resource and action in a fixed order. The handler checks the sender and the action range on
 * arrival, then hands the work to the menu through enqueueWork.
 */
package com.selvoza.chemistry.network;

import com.selvoza.chemistry.menu.CraftingTerminalMenu;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.transfer.item.ItemResource;

public record CraftingTerminalActionPayload(int containerId, ItemResource resource, int action)
    implements CustomPacketPayload {
    /**
     * Action codes 0 to 2, and handle rejects anything outside this range, so adding a new code
     * means widening that check as well.
     */
    public static final int CURSOR_STACK = 0;
    public static final int CURSOR_ONE = 1;
    public static final int GRID_ONE = 2;

    public static final Type<CraftingTerminalActionPayload> TYPE = new Type<>(
        Identifier.fromNamespaceAndPath("kelimchemistry", "crafting_terminal_action")
    );

    public static final StreamCodec<RegistryFriendlyByteBuf, CraftingTerminalActionPayload> STREAM_CODEC =
        new StreamCodec<>() {
            @Override
            public CraftingTerminalActionPayload decode(RegistryFriendlyByteBuf buffer) {
                // Reads fields in the same order encode writes them, so changing only one side
                // shifts and corrupts every later field.
                return new CraftingTerminalActionPayload(
                    buffer.readVarInt(),
                    ItemResource.STREAM_CODEC.decode(buffer),
                    buffer.readVarInt()
                );
            }

            @Override
            public void encode(RegistryFriendlyByteBuf buffer, CraftingTerminalActionPayload payload) {
                buffer.writeVarInt(payload.containerId());
                ItemResource.STREAM_CODEC.encode(buffer, payload.resource());
                buffer.writeVarInt(payload.action());
            }
        };

    public static void handle(CraftingTerminalActionPayload payload, IPayloadContext context) {
        if (!(context.player() instanceof ServerPlayer player)
            || payload.action() < CURSOR_STACK || payload.action() > GRID_ONE) {
            return;
        }

        context.enqueueWork(() -> {
            // Drops the request if the player has since closed or switched menus, because the open
            // container id no longer matches.
            if (player.containerMenu instanceof CraftingTerminalMenu menu
                && menu.containerId == payload.containerId()) {
                menu.pullFromNetwork(player, payload.resource(), payload.action());
            }
        });
    }

    @Override
    public Type<CraftingTerminalActionPayload> type() {
        return TYPE;
    }
}
