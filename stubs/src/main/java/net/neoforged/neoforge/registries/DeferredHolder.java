// Stand-in for NeoForge's DeferredHolder: a registry entry by id, resolved once the registry holds it.
package net.neoforged.neoforge.registries;

import java.util.Optional;
import java.util.function.Supplier;
import net.minecraft.core.Holder;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

/**
 * Holders compare by identity here, as no equals or hashCode is defined; NeoForge's DeferredHolder
 * compares by registry key.
 */
public class DeferredHolder<R, T extends R> implements Holder<R>, Supplier<T> {
    private final ResourceKey<R> key;
    private Holder.Reference<R> bound;

    protected DeferredHolder(ResourceKey<R> key) {
        this.key = key;
    }

    public static <R, T extends R> DeferredHolder<R, T> create(ResourceKey<? extends Registry<R>> registryKey, Identifier id) {
        return new DeferredHolder<>(ResourceKey.create(registryKey, id));
    }

    @SuppressWarnings("unchecked")
    private Holder.Reference<R> reference() {
        if (bound == null) {
            MappedRegistry<R> registry = BuiltInRegistries.registry(ResourceKey.createRegistryKey(key.registry()));
            bound = registry.get(key.identifier()).orElse(null);
        }
        return bound;
    }

    public boolean isBound() { return reference() != null; }

    @SuppressWarnings("unchecked")
    @Override
    public T get() {
        Holder.Reference<R> ref = reference();
        if (ref == null) {
            throw new NullPointerException("Trying to access unbound value: " + key);
        }
        return (T) ref.value();
    }

    @Override
    public R value() { return get(); }

    public Identifier getId() { return key.identifier(); }

    public ResourceKey<R> getKey() { return key; }

    @Override
    public Optional<ResourceKey<R>> unwrapKey() { return Optional.of(key); }

    @Override
    public boolean is(TagKey<R> tag) {
        Holder.Reference<R> ref = reference();
        return ref != null && ref.is(tag);
    }

    @Override
    public String toString() { return "DeferredHolder{" + key.identifier() + "}"; }
}
