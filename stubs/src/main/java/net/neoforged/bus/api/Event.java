// Stand-in for NeoForge's Event.
package net.neoforged.bus.api;

public abstract class Event {
    private boolean canceled;

    protected Event() {
    }

    public boolean isCanceled() { return canceled; }

    /** Events the mod cancels call this; the bus skips listeners that do not receive cancelled events. */
    protected void setCanceledState(boolean canceled) { this.canceled = canceled; }
}
