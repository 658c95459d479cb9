/*
 * Opens a storage interface beside a powered network and checks that its menu indexes the chest's
 * two item kinds. It also checks that typing into the search field narrows the drawn items, and
 * that clicking an entry moves the whole stack into the player's hotbar and grants the
 * first-transaction advancement. Finally, shift-clicking the hotbar stack must store it back in
 * the chest.
 */
package com.selvoza.chemistry.storage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selvoza.chemistry.client.StorageInterfaceScreen;
import com.selvoza.chemistry.registry.ModItems;

import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.entity.ChestBlockEntity;

import org.junit.jupiter.api.Test;

class StorageInterfaceTest {
    @Test
    void interfaceListsSearchesTakesAndStoresTheNetworksItems() {
        StorageRig rig = new StorageRig(60);
        ChestBlockEntity chest = rig.storageNetwork(new ItemStack(Items.IRON_INGOT, 10), new ItemStack(Items.COAL, 3));
        rig.place(ModItems.STORAGE_INTERFACE.get(), rig.at(2, 0, 0));
        rig.power(rig.at(0, 0, 0));
        // The ticks come before opening so the menu is built from a network that is already
        // powered.
        rig.tick(3);

        rig.use(rig.at(2, 0, 0), ItemStack.EMPTY);
        rig.tick(2);
        StorageInterfaceScreen screen = assertInstanceOf(StorageInterfaceScreen.class, rig.client().screen);
        // One entry per item kind: 10 iron and 3 coal give two entries.
        assertEquals(2, screen.getMenu().indexEntries().size());
        List<ItemStack> shown = rig.client().renderScreen().items();
        assertTrue(shown.stream().anyMatch(stack -> stack.is(Items.IRON_INGOT)));
        assertTrue(shown.stream().anyMatch(stack -> stack.is(Items.COAL)));

        // This fixed-offset click focuses the search field so the typed text reaches it.
        rig.client().click(screen.getLeftPos() + 30, screen.getTopPos() + 35, 0, false);
        rig.client().type("coal");
        shown = rig.client().renderScreen().items();
        assertFalse(shown.stream().anyMatch(stack -> stack.is(Items.IRON_INGOT)));

        // After filtering, coal is the only entry, so this spot holds coal; all 3 move to hotbar
        // slot 0.
        rig.client().click(screen.getLeftPos() + 30, screen.getTopPos() + 68, 0, false);
        rig.tick(1);
        assertEquals(0, StorageRig.count(chest, Items.COAL));
        assertTrue(rig.player.getInventory().getItem(0).is(Items.COAL));
        assertEquals(3, rig.player.getInventory().getItem(0).getCount());
        assertTrue(rig.awarded(StorageAdvancements.FIRST_TRANSACTION));

        // Shift-clicking the hotbar stack sends it back into the network rather than to another
        // inventory slot.
        rig.clickSlot(rig.hotbarSlot(), true);
        rig.tick(1);
        assertEquals(3, StorageRig.count(chest, Items.COAL));
        assertTrue(rig.player.getInventory().getItem(0).isEmpty());
    }
}
