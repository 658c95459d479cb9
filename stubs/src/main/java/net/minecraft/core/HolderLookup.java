// Stand-in for Minecraft's HolderLookup.
package net.minecraft.core;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;

public interface HolderLookup {
    interface Provider {
        /**
         * Default reads only BuiltInRegistries, unlike Minecraft's providers.
         */
        @SuppressWarnings("unchecked")
        default <T> Registry<T> lookupOrThrow(ResourceKey<? extends Registry<? extends T>> key) {
            return (Registry<T>) BuiltInRegistries.registry((ResourceKey) key);
        }
    }
}
