/*
 * Registers each custom packet type of the mod with its codec and handler under one network
 * version string. It separates five client-to-server requests from three server-to-client syncs.
 */
package com.selvoza.chemistry.network;

import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class ModPayloads {
    /**
     * Passed to the registrar as the protocol version, and client and server must agree on it, so
     * it needs changing whenever a payload's wire format changes.
     */
    private static final String NETWORK_VERSION = "6";

    private ModPayloads() {
    }

    public static void register(RegisterPayloadHandlersEvent event) {
        // Every payload below shares this registrar and therefore this version.
        PayloadRegistrar registrar = event.registrar(NETWORK_VERSION);
        // playToServer payloads are sent by the client and handled on the server, and playToClient
        // ones flow the other way.
        registrar.playToServer(
            SortInventoryPayload.TYPE,
            SortInventoryPayload.STREAM_CODEC,
            (payload, context) -> SortInventoryPayload.handle(payload, context)
        );
        registrar.playToServer(
            OpenBackpackPayload.TYPE,
            OpenBackpackPayload.STREAM_CODEC,
            (payload, context) -> OpenBackpackPayload.handle(payload, context)
        );
        registrar.playToServer(
            StorageInterfaceActionPayload.TYPE,
            StorageInterfaceActionPayload.STREAM_CODEC,
            (payload, context) -> StorageInterfaceActionPayload.handle(payload, context)
        );
        registrar.playToServer(
            CraftingTerminalActionPayload.TYPE,
            CraftingTerminalActionPayload.STREAM_CODEC,
            (payload, context) -> CraftingTerminalActionPayload.handle(payload, context)
        );
        // Each handler delegates to the payload's own static handle method, so sender and thread
        // checks live in those classes, not here.
        registrar.playToClient(
            StorageIndexPayload.TYPE,
            StorageIndexPayload.STREAM_CODEC,
            (payload, context) -> StorageIndexPayload.handle(payload, context)
        );
        registrar.playToServer(
            SampleArchiveActionPayload.TYPE,
            SampleArchiveActionPayload.STREAM_CODEC,
            (payload, context) -> SampleArchiveActionPayload.handle(payload, context)
        );
        registrar.playToClient(
            SampleArchiveIndexPayload.TYPE,
            SampleArchiveIndexPayload.STREAM_CODEC,
            (payload, context) -> SampleArchiveIndexPayload.handle(payload, context)
        );
        registrar.playToClient(
            RecipeCatalogSyncPayload.TYPE,
            RecipeCatalogSyncPayload.STREAM_CODEC,
            (payload, context) -> RecipeCatalogSyncPayload.handle(payload, context)
        );
    }
}
