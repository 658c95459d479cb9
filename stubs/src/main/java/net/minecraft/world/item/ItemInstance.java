// Stand-in for Minecraft's ItemInstance: something that names an item and a count.
package net.minecraft.world.item;

public interface ItemInstance {
    Item getItem();

    int getCount();
}
