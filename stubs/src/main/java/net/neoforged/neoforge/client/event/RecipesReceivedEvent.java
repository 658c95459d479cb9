// Stand-in for NeoForge's RecipesReceivedEvent (the client got the server's recipes).
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

public class RecipesReceivedEvent extends Event {
}
