// Stand-in for Minecraft's PreparableReloadListener (run by the stand-in server on each data load).
package net.minecraft.server.packs.resources;

import net.minecraft.util.profiling.ProfilerFiller;

/**
 * Reload here is synchronous, unlike Minecraft's, which returns a future.
 */
public interface PreparableReloadListener {
    /** Prepares and applies this listener's data from the resource manager. */
    void reload(ResourceManager resourceManager, ProfilerFiller profiler);

    default String getName() { return getClass().getSimpleName(); }
}
