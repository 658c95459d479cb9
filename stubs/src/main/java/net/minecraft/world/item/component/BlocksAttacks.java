// Stand-in for Minecraft's BlocksAttacks: marks an item that can block like a shield.
package net.minecraft.world.item.component;

/**
 * This stub keeps only the delay. Minecraft's version also holds damage reductions and sounds.
 */
public record BlocksAttacks(float blockDelaySeconds) {
}
