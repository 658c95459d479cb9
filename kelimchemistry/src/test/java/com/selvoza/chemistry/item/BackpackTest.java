/*
 * Backpack tests drive the shared ToolsGame player through the two ways of opening a backpack:
 * using the held item on the server level, and pressing B and ticking the client. Each test starts
 * from ToolsGame.reset, which closes any menu, clears the inventory and selects slot 0, so the
 * held backpack sits in hotbar slot 0. Clicks go through the client's game mode with menu indexes
 * from hotbar(), which depends on how many backpack slots the open menu has. What the backpack
 * stores is read back from the CONTAINER component of the backpack stack once its menu is closed.
 */
package com.selvoza.chemistry.item;

import static com.selvoza.chemistry.item.ToolsGame.LEVEL;
import static com.selvoza.chemistry.item.ToolsGame.PLAYER;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.platform.InputConstants;
import com.selvoza.chemistry.client.BackpackScreen;
import com.selvoza.chemistry.menu.BackpackMenu;
import com.selvoza.chemistry.registry.ModItems;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ItemContainerContents;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Backpacks opened by use and by key B; their contents live in the backpack item. */
class BackpackTest {
    /** Menu index of hotbar slot n: backpack slots first, then 27 main slots, then the hotbar. */
    private static int hotbar(BackpackMenu menu, int n) {
        // The menu lists the backpack's own slots first, so the offset changes with the backpack:
        // for the 18-slot field backpack, hotbar slot 1 is 18 + 27 + 1 = 46.
        return menu.backpackSlots() + 27 + n;
    }

    @BeforeEach
    void reset() {
        // Every test shares one player and level, so the open menu, items and selected slot left
        // by an earlier test are cleared first.
        ToolsGame.reset();
    }

    @Test
    void useOpensTheBackpackAndItsContentsStayInTheItem() {
        Minecraft client = Minecraft.getInstance();
        // hold returns the same stack it puts in the main hand, so this reference is what the test
        // reads the stored contents from later.
        ItemStack backpack = ToolsGame.hold(new ItemStack(ModItems.FIELD_BACKPACK.get()));
        PLAYER.getInventory().setItem(1, new ItemStack(Items.COBBLESTONE, 16));
        PLAYER.getInventory().setItem(2, new ItemStack(ModItems.LABORATORY_BACKPACK.get()));
        ItemStack filledChest = new ItemStack(Items.CHEST);
        // A chest whose CONTAINER component holds one coal stack: the filled-container case the
        // backpack is expected to refuse.
        filledChest.set(DataComponents.CONTAINER, ItemContainerContents.fromItems(List.of(new ItemStack(Items.COAL))));
        PLAYER.getInventory().setItem(3, filledChest);

        // Called with the server level, so use reports SUCCESS_SERVER; the server menu and the
        // client screen are both expected to be open straight after.
        assertEquals(InteractionResult.SUCCESS_SERVER, backpack.getItem().use(LEVEL, PLAYER, InteractionHand.MAIN_HAND));
        BackpackMenu menu = assertInstanceOf(BackpackMenu.class, PLAYER.containerMenu);
        assertEquals(18, menu.backpackSlots());
        assertInstanceOf(BackpackScreen.class, client.screen);

        // Shift-clicks from the client: cobblestone goes in; a backpack and a filled chest are refused.
        for (int n = 1; n <= 3; n++) {
            // n runs over hotbar slots 1 to 3: the cobblestone, the laboratory backpack and the
            // filled chest, in that order.
            client.gameMode.handleContainerInput(menu.containerId, hotbar(menu, n), 0, ContainerInput.QUICK_MOVE, client.player);
        }
        assertTrue(PLAYER.getInventory().getItem(1).isEmpty());
        assertTrue(PLAYER.getInventory().getItem(2).is(ModItems.LABORATORY_BACKPACK.get()));
        assertTrue(PLAYER.getInventory().getItem(3).is(Items.CHEST));
        // The open backpack's own slot is locked.
        client.gameMode.handleContainerInput(menu.containerId, hotbar(menu, 0), 0, ContainerInput.PICKUP, client.player);
        // After a pickup click on hotbar slot 0, nothing is on the cursor and the backpack is
        // still in slot 0.
        assertTrue(menu.getCarried().isEmpty());
        assertTrue(PLAYER.getInventory().getItem(0).is(ModItems.FIELD_BACKPACK.get()));
        // The contents are checked only after this close, when they are expected to be in the
        // item's CONTAINER component.
        client.gameMode.handleContainerClose(menu.containerId);

        // nonEmptyItemCopyStream skips empty slots, so the 18 slots reduce to the single
        // 16-cobblestone stack.
        List<ItemStack> stored = backpack.get(DataComponents.CONTAINER).nonEmptyItemCopyStream().toList();
        assertEquals(1, stored.size());
        assertTrue(stored.get(0).is(Items.COBBLESTONE) && stored.get(0).getCount() == 16);

        // Opened again, the items are back in the menu; taking them out empties the item.
        backpack.getItem().use(LEVEL, PLAYER, InteractionHand.MAIN_HAND);
        BackpackMenu again = assertInstanceOf(BackpackMenu.class, PLAYER.containerMenu);
        assertTrue(again.getSlot(0).getItem().is(Items.COBBLESTONE));
        // Index 0 is the first backpack slot; quick-moving it sends the cobblestone back to the
        // player, so after the close the component holds no non-empty stack.
        client.gameMode.handleContainerInput(again.containerId, 0, 0, ContainerInput.QUICK_MOVE, client.player);
        client.gameMode.handleContainerClose(again.containerId);
        assertEquals(0, backpack.get(DataComponents.CONTAINER).nonEmptyItemCopyStream().count());
    }

    @Test
    void keyBSendsOpenBackpackAndTheServerOpensThePreferredBackpack() {
        Minecraft client = Minecraft.getInstance();
        PLAYER.getInventory().setItem(20, new ItemStack(ModItems.LABORATORY_BACKPACK.get()));
        // Two backpacks in different slots; the key test expects the 27-slot one, described in its
        // message as the first backpack in the inventory.
        PLAYER.getInventory().setItem(7, new ItemStack(ModItems.REINFORCED_BACKPACK.get()));

        client.pressKey(InputConstants.KEY_B);
        // The key press is acted on during the client tick, and the server menu and client screen
        // are checked right after that tick.
        client.tick();

        BackpackMenu menu = assertInstanceOf(BackpackMenu.class, PLAYER.containerMenu);
        assertEquals(27, menu.backpackSlots(), "the first backpack in the inventory");
        assertInstanceOf(BackpackScreen.class, client.screen);

        // With a screen open the key does nothing; with no backpack nothing is sent.
        client.pressKey(InputConstants.KEY_B);
        client.tick();
        // Still the same menu object, so the second press opened nothing new.
        assertTrue(PLAYER.containerMenu == menu);
        client.gameMode.handleContainerClose(menu.containerId);
        // The client screen is cleared as well, since the key only acts when no screen is open.
        client.setScreen(null);
        PLAYER.getInventory().clearContent();
        client.pressKey(InputConstants.KEY_B);
        client.tick();
        // With the inventory empty the player is left on their own inventory menu.
        assertTrue(PLAYER.containerMenu == PLAYER.inventoryMenu);
    }
}
