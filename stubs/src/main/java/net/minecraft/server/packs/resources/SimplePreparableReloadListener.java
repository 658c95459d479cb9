// Stand-in for Minecraft's SimplePreparableReloadListener.
package net.minecraft.server.packs.resources;

import net.minecraft.util.profiling.ProfilerFiller;
import org.jspecify.annotations.Nullable;

public abstract class SimplePreparableReloadListener<T> implements PreparableReloadListener {
    private @Nullable T lastApplied;

    public SimplePreparableReloadListener() {
    }

    protected abstract T prepare(ResourceManager resourceManager, ProfilerFiller profiler);

    protected abstract void apply(T prepared, ResourceManager resourceManager, ProfilerFiller profiler);

    /** Prepare fails the whole listener when it throws; apply then never runs. */
    @Override
    public void reload(ResourceManager resourceManager, ProfilerFiller profiler) {
        // Runs synchronously; Minecraft prepares on a background executor.
        T prepared = prepare(resourceManager, profiler);
        apply(prepared, resourceManager, profiler);
        lastApplied = prepared;
    }

    /** What the last successful reload applied (read by the stand-in launcher's report). */
    public @Nullable T lastApplied() { return lastApplied; }
}
