/*
 * Registers four NeoForge network payload types, pairing each with its stream codec and a handler
 * that forwards to that payload's static handle method.
 */
package com.selvoza.chemistry.network;

import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class ModPayloads {
    /**
     * Passed to the registrar; client and server must report the same version for these payloads
     * to be accepted.
     */
    private static final String NETWORK_VERSION = "4";

    private ModPayloads() {}

    public static void register(RegisterPayloadHandlersEvent event) {
        PayloadRegistrar registrar = event.registrar(NETWORK_VERSION);

        // The first three registrations are client-to-server packets, handled on the server.
        registrar.playToServer(SortInventoryPayload.TYPE, SortInventoryPayload.STREAM_CODEC,
                (payload, context) -> SortInventoryPayload.handle(payload, context));
        registrar.playToServer(OpenBackpackPayload.TYPE, OpenBackpackPayload.STREAM_CODEC,
                (payload, context) -> OpenBackpackPayload.handle(payload, context));
        registrar.playToServer(StorageInterfaceActionPayload.TYPE, StorageInterfaceActionPayload.STREAM_CODEC,
                (payload, context) -> StorageInterfaceActionPayload.handle(payload, context));
        // The only server-to-client payload.
        registrar.playToClient(StorageIndexPayload.TYPE, StorageIndexPayload.STREAM_CODEC,
                (payload, context) -> StorageIndexPayload.handle(payload, context));
    }
}
