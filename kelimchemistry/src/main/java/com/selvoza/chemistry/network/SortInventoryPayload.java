/*
 * A client request to sort the player's open menu, carrying the menu id and the target and mode as
 * varints. The handler queues work on the main thread that sorts only if the player's current menu
 * still has the same container id. This drops requests meant for a menu that has since been closed
 * or replaced.
 */
package com.selvoza.chemistry.network;

import com.selvoza.chemistry.inventory.InventoryOperations;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record SortInventoryPayload(int containerId, int targetId, int modeId) implements CustomPacketPayload {
    public static final Type<SortInventoryPayload> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("kelimchemistry", "sort_inventory"));
    public static final StreamCodec<RegistryFriendlyByteBuf, SortInventoryPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT,
            SortInventoryPayload::containerId,
            ByteBufCodecs.VAR_INT,
            SortInventoryPayload::targetId,
            ByteBufCodecs.VAR_INT,
            SortInventoryPayload::modeId,
            SortInventoryPayload::new
    );

    public SortInventoryPayload(int containerId, InventoryOperations.SortTarget target, InventoryOperations.SortMode mode) {
        // Sends enum ordinals, so both sides must declare SortTarget and SortMode constants in the
        // same order for fromNetworkId to map them back.
        this(containerId, target.ordinal(), mode.ordinal());
    }

    public static void handle(SortInventoryPayload payload, IPayloadContext context) {
        if (!(context.player() instanceof ServerPlayer player)) {
            return;
        }

        context.enqueueWork(() -> {
            // Compared inside the queued task, so the check sees the menu that is open when the
            // sort actually runs.
            if (player.containerMenu.containerId != payload.containerId()) {
                return;
            }

            InventoryOperations.sort(
                    player.containerMenu,
                    player,
                    InventoryOperations.SortTarget.fromNetworkId(payload.targetId()),
                    InventoryOperations.SortMode.fromNetworkId(payload.modeId())
            );
        });
    }

    @Override
    public Type<SortInventoryPayload> type() {
        return TYPE;
    }
}
