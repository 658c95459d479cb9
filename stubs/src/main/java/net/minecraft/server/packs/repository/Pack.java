// Stand-in for Minecraft's Pack: a pack the repository can select.
package net.minecraft.server.packs.repository;

import net.minecraft.network.chat.Component;

public class Pack {
    private final String id;
    private final String location;
    private final Component title;
    private final PackSource source;
    private final boolean required;
    private final Position position;

    public Pack(String id, String location, Component title, PackSource source, boolean required, Position position) {
        this.id = id;
        this.location = location;
        this.title = title;
        this.source = source;
        this.required = required;
        this.position = position;
    }

    public String getId() { return id; }

    /** The pack's folder inside its mod's resources. */
    public String getLocation() { return location; }

    public Component getTitle() { return title; }

    public PackSource getPackSource() { return source; }

    public boolean isRequired() { return required; }

    public Position getDefaultPosition() { return position; }

    public enum Position {
        TOP, BOTTOM;
    }
}
