// Stand-in for NeoForge's TransferPreconditions.
package net.neoforged.neoforge.transfer;

import net.neoforged.neoforge.transfer.resource.Resource;

public final class TransferPreconditions {
    private TransferPreconditions() {
    }

    public static void checkNonEmptyNonNegative(Resource resource, int amount) {
        if (resource.isEmpty()) {
            throw new IllegalArgumentException("Resource may not be empty");
        }
        if (amount < 0) {
            throw new IllegalArgumentException("Amount may not be negative: " + amount);
        }
    }
}
