// Stand-in for NeoForge's ResourceStack.
package net.neoforged.neoforge.transfer.resource;

public record ResourceStack<T extends Resource>(T resource, int amount) {
    public boolean isEmpty() {
        return amount <= 0 || resource.isEmpty();
    }
}
