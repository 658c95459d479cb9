// Stand-in for NeoForge's OnDatapackSyncEvent (a player joined, or data was reloaded for all).
package net.neoforged.neoforge.event;

import java.util.List;
import java.util.stream.Stream;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.Event;
import org.jspecify.annotations.Nullable;

public class OnDatapackSyncEvent extends Event {
    private final List<ServerPlayer> allPlayers;
    private final @Nullable ServerPlayer player;

    public OnDatapackSyncEvent(List<ServerPlayer> allPlayers, @Nullable ServerPlayer player) {
        this.allPlayers = List.copyOf(allPlayers);
        this.player = player;
    }

    public @Nullable ServerPlayer getPlayer() { return player; }

    public Stream<ServerPlayer> getRelevantPlayers() { return player != null ? Stream.of(player) : allPlayers.stream(); }
}
