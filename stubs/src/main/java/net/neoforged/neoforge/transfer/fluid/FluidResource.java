// Stand-in for NeoForge's FluidResource.
package net.neoforged.neoforge.transfer.fluid;

import java.util.Objects;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.transfer.resource.Resource;
import org.jspecify.annotations.Nullable;

/**
 * Only the fluid is kept and compared here, unlike NeoForge's FluidResource, which also carries
 * data components and counts them in equality, so two resources of one fluid with different
 * components can't be told apart in this stub.
 */
public final class FluidResource implements Resource {
    public static final FluidResource EMPTY = new FluidResource(null);
    private final @Nullable Fluid fluid;

    private FluidResource(@Nullable Fluid fluid) {
        this.fluid = fluid;
    }

    public static FluidResource of(@Nullable Fluid fluid) {
        return fluid == null || fluid == Fluids.EMPTY ? EMPTY : new FluidResource(fluid);
    }

    public Fluid getFluid() {
        return fluid == null ? Fluids.EMPTY : fluid;
    }

    @Override
    public boolean isEmpty() {
        return fluid == null || fluid == Fluids.EMPTY;
    }

    public Component getHoverName() {
        if (isEmpty()) {
            return Component.translatable("block.minecraft.air");
        }
        Identifier id = BuiltInRegistries.FLUID.getKey(fluid);
        return Component.translatable("block." + id.getNamespace() + "." + id.getPath());
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof FluidResource resource && (isEmpty() ? resource.isEmpty() : resource.fluid == fluid);
    }

    @Override
    public int hashCode() {
        return isEmpty() ? 0 : Objects.hashCode(fluid);
    }

    @Override
    public String toString() {
        return isEmpty() ? "FluidResource[empty]" : "FluidResource[" + BuiltInRegistries.FLUID.getKey(fluid) + "]";
    }
}
