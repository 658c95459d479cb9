// Stand-in for Minecraft's MultiPlayerGameMode: hands container input to the integrated server's menu,
// and makes the client menu and screen when the server opens a menu.
package net.minecraft.client.multiplayer;

import java.util.function.Consumer;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.inventory.MenuAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.ItemStack;

public class MultiPlayerGameMode implements ServerPlayer.MenuListener {
    private final Minecraft minecraft;

    public MultiPlayerGameMode(Minecraft minecraft) { this.minecraft = minecraft; }

    private AbstractContainerMenu serverMenu(int containerId) {
        Player server = minecraft.serverPlayer;
        if (server == null || server.containerMenu == null || server.containerMenu.containerId != containerId) {
            return null;
        }
        return server.containerMenu;
    }

    /**
     * Here the click runs straight on the integrated server's menu and reaches the client menu
     * only through the synchronizer; Minecraft runs it on the client menu first and sends a packet
     * to the server.
     */
    public void handleContainerInput(int containerId, int slot, int button, ContainerInput input, Player player) {
        AbstractContainerMenu menu = serverMenu(containerId);
        if (menu != null) {
            menu.clicked(slot, button, input, minecraft.serverPlayer);
            menu.broadcastChanges();
        } else if (player.containerMenu != null && player.containerMenu.containerId == containerId) {
            player.containerMenu.clicked(slot, button, input, player);
        }
    }

    /**
     * Minecraft sends this to the server as a packet; here the server menu is called directly, and
     * nothing happens when the id does not match.
     */
    public void handleInventoryButtonClick(int containerId, int buttonId) {
        AbstractContainerMenu menu = serverMenu(containerId);
        if (menu != null && menu.clickMenuButton(minecraft.serverPlayer, buttonId)) {
            menu.broadcastChanges();
        }
    }

    public void handleContainerClose(int containerId) {
        if (serverMenu(containerId) != null) {
            minecraft.serverPlayer.closeContainer();
        } else {
            closeClientMenu(containerId);
        }
    }

    @Override
    public void opened(ServerPlayer player, AbstractContainerMenu serverMenu, Component title,
            Consumer<RegistryFriendlyByteBuf> extraData) {
        if (player != minecraft.serverPlayer || minecraft.player == null) {
            return;
        }
        RegistryFriendlyByteBuf buffer = RegistryFriendlyByteBuf.create();
        extraData.accept(buffer);
        AbstractContainerMenu clientMenu = serverMenu.getType().create(serverMenu.containerId, minecraft.player.getInventory(), buffer);
        serverMenu.synchronizer = new AbstractContainerMenu.Synchronizer() {
            @Override
            public void slotChanged(AbstractContainerMenu menu, int slot, ItemStack stack) {
                clientMenu.setItem(slot, menu.getStateId(), stack);
            }

            @Override
            public void dataChanged(AbstractContainerMenu menu, int id, int value) { clientMenu.setData(id, value); }

            @Override
            public void carriedChanged(AbstractContainerMenu menu, ItemStack stack) { clientMenu.setCarried(stack); }
        };
        minecraft.player.containerMenu = clientMenu;
        MenuScreens.create(serverMenu.getType(), clientMenu, title);
    }

    @Override
    public void closed(ServerPlayer player, AbstractContainerMenu menu) {
        menu.synchronizer = null;
        if (player == minecraft.serverPlayer) {
            closeClientMenu(menu.containerId);
        }
    }

    private void closeClientMenu(int containerId) {
        Player player = minecraft.player;
        if (player == null || player.containerMenu == null || player.containerMenu.containerId != containerId) {
            return;
        }
        AbstractContainerMenu clientMenu = player.containerMenu;
        clientMenu.removed(player);
        player.containerMenu = player.inventoryMenu;
        if (minecraft.screen instanceof MenuAccess<?> access && access.getMenu() == clientMenu) {
            minecraft.setScreen(null);
        }
    }
}
