/*
 * Opens a backpack screen with chosen stacks in the player's main inventory, then clicks its sort
 * buttons or shift-drags across slots and reads the menu slots to check the result. In the
 * backpack menu the backpack's own slots come first, backpackSlots() of them, and the player's
 * slots follow. So storage is both the backpack size and the index of the first player slot.
 * contents turns a slot range into a string of counts and item ids, skipping empty slots, so each
 * check is a single string comparison.
 */
package com.selvoza.chemistry.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.platform.InputConstants;
import com.selvoza.chemistry.config.ClientConfig;
import com.selvoza.chemistry.menu.BackpackMenu;
import com.selvoza.chemistry.registry.ModItems;

import java.util.Comparator;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.fml.loading.StandInLauncher;
import org.junit.jupiter.api.Test;

/** The A/Z/1/9 buttons on a container screen sort the player's or the container's slots; shift-drag moves stacks. */
class InventorySortingTest {
    /** Puts the stacks in main inventory slots 9.. and a backpack in the hotbar, then opens it with key B. */
    private static AbstractContainerScreen<?> openBackpack(StandInLauncher.Game game, ItemStack... stacks) {
        Inventory inventory = game.player.getInventory();
        // Hotbar slot 0 holds the backpack; the given stacks go to inventory slots 9, 10 and so
        // on.
        inventory.setItem(0, new ItemStack(ModItems.FIELD_BACKPACK.get()));
        for (int i = 0; i < stacks.length; i++) inventory.setItem(9 + i, stacks[i]);
        Minecraft.getInstance().syncInventory();
        Minecraft.getInstance().pressKey(InputConstants.KEY_B);
        // The tick lets the key press open the backpack's menu and screen.
        game.tick(1);
        assertInstanceOf(BackpackMenu.class, game.player.containerMenu);
        return assertInstanceOf(AbstractContainerScreen.class, Minecraft.getInstance().screen);
    }

    /** The sort buttons with this label, the backpack's first (it sits higher). */
    private static List<Button> buttons(AbstractContainerScreen<?> screen, String label) {
        return screen.children().stream().filter(Button.class::isInstance).map(Button.class::cast)
                .filter(button -> button.getMessage().getString().equals(label))
                .sorted(Comparator.comparingInt(Button::getY)).toList();
    }

    private static void click(Button button) {
        Minecraft.getInstance().click(button.getX() + 2, button.getY() + 2, 0, false);
    }

    private static double[] at(AbstractContainerScreen<?> screen, int slotIndex) {
        Slot slot = screen.getMenu().slots.get(slotIndex);
        // Slot positions are relative to the screen's left and top; adding 8 aims at the middle of
        // the 16-pixel slot.
        return new double[] {screen.getLeftPos() + slot.x + 8, screen.getTopPos() + slot.y + 8};
    }

    private static String contents(List<ItemStack> stacks) {
        return stacks.stream().filter(s -> !s.isEmpty()).map(s -> s.getCount() + " " + s.getItem()).toList().toString();
    }

    private static List<ItemStack> slots(StandInLauncher.Game game, int from, int to) {
        return game.player.containerMenu.slots.subList(from, to).stream().map(Slot::getItem).toList();
    }

    @Test
    void sortButtonsSortThePlayerAndTheContainerAndShiftDragMovesStacks() {
        StandInLauncher.Game game = WorldClientGame.start(300, 2);
        AbstractContainerScreen<?> screen = openBackpack(game, new ItemStack(Items.STICK, 5),
                new ItemStack(Items.COBBLESTONE, 3), new ItemStack(Items.STICK, 60), new ItemStack(Items.IRON_INGOT, 1));
        int storage = ((BackpackMenu) game.player.containerMenu).backpackSlots();
        assertEquals(2, buttons(screen, "A").size(), "a group for the backpack and one for the player");

        // A on the player group merges the sticks, 5 + 60 into 64 and 1, and orders by item id:
        // cobblestone, iron_ingot, stick.
        click(buttons(screen, "A").get(1));
        assertEquals("[3 minecraft:cobblestone, 1 minecraft:iron_ingot, 64 minecraft:stick, 1 minecraft:stick]",
                contents(slots(game, storage, storage + 4)));
        // 9 orders items by their total count, highest first: sticks 65, cobblestone 3, iron 1.
        // Each item's stacks stay together.
        click(buttons(screen, "9").get(1));
        assertEquals("[64 minecraft:stick, 1 minecraft:stick, 3 minecraft:cobblestone, 1 minecraft:iron_ingot]",
                contents(slots(game, storage, storage + 4)));

        // Shift held: press on the first stack, then drag across the next two; each moves into the backpack.
        double[] first = at(screen, storage);
        // The shift press on the first player slot moves the 64 sticks, and the two drags move the
        // 1 stick and the 3 cobblestone, which leaves only the iron.
        Minecraft.getInstance().click(first[0], first[1], 0, true);
        for (int i = 1; i < 3; i++) {
            double[] next = at(screen, storage + i);
            Minecraft.getInstance().drag(next[0], next[1], 0, true, 0, 18);
        }
        Minecraft.getInstance().release(first[0], first[1], 0, true);
        assertEquals("[64 minecraft:stick, 1 minecraft:stick, 3 minecraft:cobblestone]", contents(slots(game, 0, storage)));
        assertEquals("[1 minecraft:iron_ingot]", contents(slots(game, storage, storage + 27)));

        // A on the backpack group sorts it by id, so cobblestone comes before the two stick
        // stacks.
        click(buttons(screen, "A").get(0));
        assertEquals("[3 minecraft:cobblestone, 64 minecraft:stick, 1 minecraft:stick]", contents(slots(game, 0, storage)));
    }

    @Test
    void eachIsOffWhenItsClientOptionIsOff() {
        StandInLauncher.Game game = WorldClientGame.start(320, 2);
        ClientConfig.ENABLE_INVENTORY_SORTING.set(false);
        ClientConfig.ENABLE_SHIFT_DRAG_TRANSFER.set(false);
        try {
            AbstractContainerScreen<?> screen = openBackpack(game, new ItemStack(Items.STICK, 5),
                    new ItemStack(Items.COBBLESTONE, 3), new ItemStack(Items.STICK, 6));
            assertTrue(buttons(screen, "A").isEmpty());
            int storage = ((BackpackMenu) game.player.containerMenu).backpackSlots();
            double[] first = at(screen, storage);
            double[] next = at(screen, storage + 1);
            // Press on the first player slot, drag and release on the second. With shift-drag off,
            // only the press moves a stack (the 5 sticks), and the cobblestone stays in its player
            // slot.
            Minecraft.getInstance().click(first[0], first[1], 0, true);
            Minecraft.getInstance().drag(next[0], next[1], 0, true, 0, 18);
            Minecraft.getInstance().release(next[0], next[1], 0, true);
            // Only the shift-click itself moved a stack.
            assertEquals("[5 minecraft:stick]", contents(slots(game, 0, storage)));
            assertEquals(Items.COBBLESTONE, game.player.containerMenu.slots.get(storage + 1).getItem().getItem());
        } finally {
            ClientConfig.ENABLE_INVENTORY_SORTING.set(true);
            ClientConfig.ENABLE_SHIFT_DRAG_TRANSFER.set(true);
        }
    }
}
