// Stand-in for Minecraft's SoundType: volume and pitch of a block's sounds.
package net.minecraft.world.level.block;

public class SoundType {
    public static final SoundType STONE = new SoundType("stone", 1.0F, 1.0F);
    public static final SoundType METAL = new SoundType("metal", 1.0F, 1.5F);
    public static final SoundType DEEPSLATE = new SoundType("deepslate", 1.0F, 1.0F);
    private final String name;
    private final float volume;
    private final float pitch;

    /**
     * Holds no sound events, while Minecraft's also takes the break, step, place, hit and fall
     * sounds.
     */
    public SoundType(String name, float volume, float pitch) {
        this.name = name;
        this.volume = volume;
        this.pitch = pitch;
    }

    public float getVolume() { return volume; }
    public float getPitch() { return pitch; }

    @Override
    public String toString() { return name; }
}
