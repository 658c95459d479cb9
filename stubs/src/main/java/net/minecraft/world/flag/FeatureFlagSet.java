// Stand-in for Minecraft's FeatureFlagSet: the stand-in has one set of features, all on.
package net.minecraft.world.flag;

public final class FeatureFlagSet {
    public static final FeatureFlagSet VANILLA = new FeatureFlagSet();

    private FeatureFlagSet() { }

    /**
     * Always true here, whereas Minecraft compares the enabled flags.
     */
    public boolean isSubsetOf(FeatureFlagSet other) { return true; }
}
