// Stand-in for Minecraft's TradeSet (data-driven; named only by key).
package net.minecraft.world.item.trading;

public class TradeSet {
}
