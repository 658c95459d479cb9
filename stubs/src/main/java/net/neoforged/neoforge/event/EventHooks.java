// Stand-in for NeoForge's EventHooks.
package net.neoforged.neoforge.event;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.Event;
import net.neoforged.neoforge.common.NeoForge;

public final class EventHooks {
    private EventHooks() {
    }

    public static void firePlayerCraftingEvent(Player player, ItemStack crafted, Container craftMatrix) {
        // Posts this nested plain Event; NeoForge posts PlayerEvent.ItemCraftedEvent, a player
        // event, so listener types differ.
        NeoForge.EVENT_BUS.post(new ItemCraftedEvent(player, crafted, craftMatrix));
    }

    /** Posted when a player takes a crafting result. */
    public static class ItemCraftedEvent extends Event {
        private final Player player;
        private final ItemStack crafting;
        private final Container craftMatrix;

        public ItemCraftedEvent(Player player, ItemStack crafting, Container craftMatrix) {
            this.player = player;
            this.crafting = crafting;
            this.craftMatrix = craftMatrix;
        }

        public Player getEntity() { return player; }

        public ItemStack getCrafting() { return crafting; }

        public Container getInventory() { return craftMatrix; }
    }
}
