// Stand-in for Minecraft's Fluid.
package net.minecraft.world.level.material;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;

public abstract class Fluid {
    private final FluidState source = new FluidState(this, true);

    public FluidState defaultFluidState() { return source; }
    /**
     * Minecraft's FlowingFluid.getFlowing() gives a Fluid; this gives a fresh FluidState.
     */
    public FluidState getFlowing() { return new FluidState(this, false); }
    public boolean isSame(Fluid other) { return this == other; }
    public boolean is(TagKey<Fluid> tag) { return BuiltInRegistries.FLUID.isInTag(tag, this); }

    @Override
    public String toString() { return String.valueOf(BuiltInRegistries.FLUID.getKey(this)); }
}
