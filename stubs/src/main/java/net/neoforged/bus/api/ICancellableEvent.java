// Stand-in for NeoForge's ICancellableEvent.
package net.neoforged.bus.api;

public interface ICancellableEvent {
    boolean isCanceled();

    void setCanceled(boolean canceled);
}
