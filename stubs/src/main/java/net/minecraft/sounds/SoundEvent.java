// Stand-in for Minecraft's SoundEvent.
package net.minecraft.sounds;

import net.minecraft.resources.Identifier;

/**
 * Holds only the location here, while Minecraft's SoundEvent also carries an optional fixed range.
 */
public final class SoundEvent {
    private final Identifier location;

    private SoundEvent(Identifier location) {
        this.location = location;
    }

    public static SoundEvent createVariableRangeEvent(Identifier location) { return new SoundEvent(location); }

    public Identifier location() { return location; }

    @Override
    public String toString() { return "SoundEvent[" + location + "]"; }
}
