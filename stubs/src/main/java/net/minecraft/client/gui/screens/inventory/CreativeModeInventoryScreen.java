// Stand-in for Minecraft's CreativeModeInventoryScreen (only tested against with instanceof).
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;

public class CreativeModeInventoryScreen extends AbstractContainerScreen<CreativeModeInventoryScreen.ItemPickerMenu> {
    public CreativeModeInventoryScreen(ItemPickerMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title, 195, 136);
    }

    public static abstract class ItemPickerMenu extends AbstractContainerMenu {
        protected ItemPickerMenu(int containerId) {
            super(null, containerId);
        }
    }
}
