// Stand-in for NeoForge's EventPriority.
package net.neoforged.bus.api;

public enum EventPriority {
    HIGHEST, HIGH, NORMAL, LOW, LOWEST;
}
