// Stand-in for NeoForge's FluidStack.
package net.neoforged.neoforge.fluids;

import net.minecraft.world.level.material.Fluid;
import net.neoforged.neoforge.transfer.fluid.FluidResource;

public final class FluidStack {
    public static final FluidStack EMPTY = new FluidStack(FluidResource.EMPTY, 0);
    private final FluidResource resource;
    /**
     * Final here; NeoForge's FluidStack is mutable through setAmount, grow and shrink.
     */
    private final int amount;

    public FluidStack(Fluid fluid, int amount) {
        this(FluidResource.of(fluid), amount);
    }

    private FluidStack(FluidResource resource, int amount) {
        this.resource = resource;
        this.amount = resource.isEmpty() ? 0 : Math.max(0, amount);
    }

    public static FluidStack of(FluidResource resource, int amount) {
        return resource.isEmpty() || amount <= 0 ? EMPTY : new FluidStack(resource, amount);
    }

    public Fluid getFluid() {
        return resource.getFluid();
    }

    public FluidResource resource() {
        return resource;
    }

    public int getAmount() {
        return amount;
    }

    public boolean isEmpty() {
        return amount <= 0;
    }

    @Override
    public String toString() {
        return amount + " " + resource;
    }
}
