// Stand-in for Minecraft's PackSource.
package net.minecraft.server.packs.repository;

public interface PackSource {
    PackSource BUILT_IN = new Named("built-in");

    String name();

    record Named(String name) implements PackSource {
    }
}
