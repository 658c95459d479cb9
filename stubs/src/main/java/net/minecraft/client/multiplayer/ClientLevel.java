// Stand-in for Minecraft's ClientLevel.
package net.minecraft.client.multiplayer;

import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    public ClientLevel() {
        super(true);
    }

    /** The integrated client's view of the server level: the same blocks and block entities. */
    public ClientLevel(Level server) {
        super(server);
    }
}
