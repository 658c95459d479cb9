// Stand-in for Minecraft's ServerPlayer: opens server menus and hands them to the integrated client.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import java.util.OptionalInt;
import java.util.function.Consumer;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import org.jspecify.annotations.Nullable;

public class ServerPlayer extends Player {
    /** Set by the client side: told when a server menu opens or closes (the client makes its menu and screen). */
    public static @Nullable MenuListener menuListener;
    public ServerGamePacketListenerImpl connection = new ServerGamePacketListenerImpl();
    public final ServerPlayerGameMode gameMode = new ServerPlayerGameMode(this);
    private final PlayerAdvancements advancements = new PlayerAdvancements();
    private int containerCounter;
    private boolean disconnected;

    public interface MenuListener {
        void opened(ServerPlayer player, AbstractContainerMenu menu, Component title, Consumer<RegistryFriendlyByteBuf> extraData);

        void closed(ServerPlayer player, AbstractContainerMenu menu);
    }

    public ServerPlayer(ServerLevel level, GameProfile gameProfile) {
        super(level, gameProfile);
    }

    /** Called by the host when the player's connection closes. */
    public void disconnect() {
        disconnected = true;
    }

    public boolean hasDisconnected() {
        return disconnected;
    }

    @Override
    public ServerLevel level() {
        return (ServerLevel) super.level();
    }

    public PlayerAdvancements getAdvancements() {
        return advancements;
    }

    /**
     * Unlike Minecraft, no open-screen packet is sent; only menuListener learns of the menu.
     */
    @Override
    public OptionalInt openMenu(MenuProvider provider, Consumer<RegistryFriendlyByteBuf> extraData) {
        if (containerMenu != inventoryMenu) {
            closeContainer();
        }
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, getInventory(), this);
        if (menu == null) {
            return OptionalInt.empty();
        }
        containerMenu = menu;
        if (menuListener != null) {
            menuListener.opened(this, menu, provider.getDisplayName(), extraData);
        }
        menu.broadcastChanges();
        return OptionalInt.of(menu.containerId);
    }

    @Override
    public void closeContainer() {
        AbstractContainerMenu menu = containerMenu;
        super.closeContainer();
        if (menuListener != null && menu != inventoryMenu) {
            menuListener.closed(this, menu);
        }
    }

    /** Closes the open menu when it is no longer valid, and syncs it otherwise; run once a tick. */
    public void tickMenu() {
        if (containerMenu != inventoryMenu && !containerMenu.stillValid(this)) {
            closeContainer();
        } else {
            containerMenu.broadcastChanges();
        }
    }

    /** After respawn: takes over the old player's attachments that are kept on death (all of them when keepEverything). */
    public void restoreFrom(ServerPlayer that, boolean keepEverything) {
        // Only attachments carry over here; Minecraft also copies the ender chest and, on
        // keepEverything, inventory and experience.
        that.attachments.forEach((type, value) -> {
            if (keepEverything || type.copiesOnDeath()) attachments.put(type, value);
        });
    }

    @Override
    public void tick() {
        super.tick();
        for (int slot = 0; slot < getInventory().getContainerSize(); slot++) {
            net.minecraft.world.item.ItemStack stack = getInventory().getItem(slot);
            if (!stack.isEmpty()) stack.getItem().inventoryTick(stack, level(), this, null);
        }
        tickMenu();
    }
}
