/*
 * Drives the crafting terminal the way a player and client would. The first test pulls network
 * iron onto the cursor, lays a bucket pattern into the grid and crafts it. It then checks that
 * both the deposit slot and closing the menu return leftover ingots to the network chest. The
 * second test checks that a grid held by a dead player is dropped as an item entity while the
 * network has no power.
 */
package com.selvoza.chemistry.storage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selvoza.chemistry.client.CraftingTerminalScreen;
import com.selvoza.chemistry.registry.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.entity.ChestBlockEntity;

import org.junit.jupiter.api.Test;

class CraftingTerminalTest {
    @Test
    void terminalCraftsAVanillaRecipeFromNetworkItemsAndReturnsTheRest() {
        // Offset 120 puts the site at x 3120, so the terminal at (2,0,0) sits right beside the
        // network cable at (1,0,0).
        StorageRig rig = new StorageRig(120);
        BlockPos terminalPos = rig.at(2, 0, 0);
        ChestBlockEntity chest = rig.storageNetwork(new ItemStack(Items.IRON_INGOT, 5));
        rig.place(ModItems.CRAFTING_TERMINAL.get(), terminalPos);
        rig.power(rig.at(0, 0, 0));
        rig.tick(3);

        rig.use(terminalPos, ItemStack.EMPTY);
        rig.tick(2);
        CraftingTerminalScreen screen = assertInstanceOf(CraftingTerminalScreen.class, rig.client().screen);
        // Left-clicking the drawn iron lifts the whole stack of 5 onto the cursor, which empties
        // the chest.
        rig.clickDrawn(Items.IRON_INGOT, 0);
        rig.tick(1);
        assertEquals(5, rig.player.containerMenu.getCarried().getCount());
        assertEquals(0, StorageRig.count(chest, Items.IRON_INGOT));

        // Bucket: "# #" / " # " in the 3x3 grid (menu slots 1..9); slot 1 gets a spare ingot.
        for (int slot : new int[] {1, 1, 3, 5}) rig.clickSlot(slot, 1, false);
        // After the four right-clicks (two ingots into slot 1, one each into slots 3 and 5), one
        // ingot is still carried, and slot 10, the deposit slot, takes it.
        rig.clickSlot(10, false);
        rig.tick(1);
        assertEquals(1, StorageRig.count(chest, Items.IRON_INGOT), "the deposit slot stores the carried rest");
        assertTrue(screen.getMenu().getSlot(0).getItem().is(Items.BUCKET));

        // Taking the result uses one ingot from each of slots 1, 3 and 5, so slot 1 keeps one; the
        // bucket then moves from the cursor to hotbar slot 0.
        rig.clickSlot(0, false);
        rig.clickSlot(rig.hotbarSlot(), false);
        rig.player.closeContainer();
        rig.tick(1);
        assertTrue(rig.player.getInventory().getItem(0).is(Items.BUCKET));
        assertEquals(2, StorageRig.count(chest, Items.IRON_INGOT), "closing puts the grid's spare ingot back");
    }

    @Test
    void aDeadPlayersGridIsDroppedWhenTheNetworkIsOffline() {
        // No energy bank is attached to this network, so it stays offline when the grid's contents
        // must go somewhere.
        StorageRig rig = new StorageRig(260);
        rig.storageNetwork();
        rig.place(ModItems.CRAFTING_TERMINAL.get(), rig.at(2, 0, 0));
        rig.use(rig.at(2, 0, 0), ItemStack.EMPTY);
        rig.player.getInventory().setItem(0, new ItemStack(Items.STICK, 3));
        rig.clickSlot(rig.hotbarSlot(), false);
        rig.clickSlot(1, false);
        // The close happens at zero health so the terminal sees a dead player; health comes back
        // only afterwards, and the sticks must neither return to the inventory nor vanish.
        rig.player.setHealth(0);
        rig.player.closeContainer();
        rig.player.setHealth(20);
        assertTrue(rig.player.getInventory().isEmpty());
        assertTrue(rig.level.getAllEntities().stream().anyMatch(entity -> entity instanceof ItemEntity item
                && item.getItem().is(Items.STICK) && item.getItem().getCount() == 3));
    }
}
