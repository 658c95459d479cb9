// Stand-in for NeoForge's PayloadRegistrar: keeps each payload's codec, direction and handler.
package net.neoforged.neoforge.network.registration;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public class PayloadRegistrar {
    private static final Map<CustomPacketPayload.Type<?>, Registration<?>> REGISTERED = new ConcurrentHashMap<>();
    /**
     * The version is ignored here; NeoForge compares payload versions between both sides when they
     * connect.
     */
    public PayloadRegistrar(String version) {
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        REGISTERED.put(type, new Registration<>(codec, handler, false));
        return this;
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToServer(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        REGISTERED.put(type, new Registration<>(codec, handler, true));
        return this;
    }

    public static int registeredCount() {
        return REGISTERED.size();
    }

    public static boolean isRegistered(CustomPacketPayload.Type<?> type) {
        return REGISTERED.containsKey(type);
    }

    /** Encodes the payload through its codec, decodes it on the other side and hands it to the handler. */
    @SuppressWarnings("unchecked")
    public static <T extends CustomPacketPayload> void deliver(T payload, boolean toServer, Player receiver) {
        Registration<T> registration = (Registration<T>) REGISTERED.get(payload.type());
        if (registration == null || registration.toServer() != toServer) {
            throw new IllegalStateException("No " + (toServer ? "server" : "client") + " handler for " + payload.type().id());
        }
        RegistryFriendlyByteBuf buffer = RegistryFriendlyByteBuf.create();
        registration.codec().encode(buffer, payload);
        T received = registration.codec().decode(buffer);
        if (buffer.isReadable()) {
            throw new IllegalStateException(buffer.readableBytes() + " bytes left after decoding " + payload.type().id());
        }
        registration.handler().handle(received, IPayloadContext.of(receiver));
    }

    private record Registration<T extends CustomPacketPayload>(StreamCodec<? super RegistryFriendlyByteBuf, T> codec,
            IPayloadHandler<T> handler, boolean toServer) {
    }
}
