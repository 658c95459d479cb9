// Stand-in for NeoForge's Resource.
package net.neoforged.neoforge.transfer.resource;

public interface Resource {
    boolean isEmpty();
}
