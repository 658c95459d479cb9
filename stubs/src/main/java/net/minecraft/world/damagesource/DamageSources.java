// Stand-in for Minecraft's DamageSources: the level's damage kinds.
package net.minecraft.world.damagesource;

public class DamageSources {
    private final DamageSource lightningBolt = new DamageSource("lightningBolt");
    private final DamageSource generic = new DamageSource("generic");

    public DamageSource lightningBolt() { return lightningBolt; }
    public DamageSource generic() { return generic; }
}
