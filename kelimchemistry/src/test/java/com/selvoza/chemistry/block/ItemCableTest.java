/*
 * Tests item cables between two chests: per-tier transfer rates, the connection menu opened by a
 * sneaking wrench click on an arm, and basic and advanced filters. Menu actions run through the
 * client. clickWith moves an item from hotbar slot 0 into a menu slot with pickup clicks, and
 * clickScreen presses a screen button at an offset from the screen's corner. passes() measures
 * which of three items a configured cable lets through.
 */
package com.selvoza.chemistry.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selvoza.chemistry.block.entity.ItemCableBlockEntity;
import com.selvoza.chemistry.client.ItemCableConnectionScreen;
import com.selvoza.chemistry.registry.ModItems;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.ItemLike;

import org.junit.jupiter.api.Test;

/** Item cables between two chests, their connection menu and filters. */
class ItemCableTest {
    /**
     * The menu slot index the tests click to reach hotbar slot 0; it has to agree with the
     * connection menu's slot layout.
     */
    private static final int HOTBAR_0 = 37;

    /** chest -> cable -> chest along +x at row z; the cable's west side becomes its input. */
    private static BlockPos line(TransportRig rig, int z, ItemLike cable) {
        // The chests go down before the cable, so the cable connects to both when placed and the
        // tick lets it settle.
        rig.chest(rig.at(0, 0, z));
        rig.chest(rig.at(2, 0, z));
        rig.place(cable, rig.at(1, 0, z));
        rig.game.tick(1);
        return rig.at(1, 0, z);
    }

    private static int count(TransportRig rig, BlockPos chest, ItemLike item) {
        return TransportRig.count(rig.chest(chest), item);
    }

    private static void click(int slot) {
        Minecraft mc = Minecraft.getInstance();
        // A left PICKUP click on the open menu, sent through the client game mode the way a
        // player's click is.
        mc.gameMode.handleContainerInput(mc.player.containerMenu.containerId, slot, 0, ContainerInput.PICKUP, mc.player);
    }

    /** Puts a stack in the hotbar, picks it up in the menu and clicks a menu slot with it, then puts back what is left. */
    private static void clickWith(TransportRig rig, ItemStack stack, int slot) {
        rig.player.getInventory().setItem(0, stack);
        // broadcastChanges syncs the new hotbar stack to the open menu before the client clicks
        // it.
        rig.player.containerMenu.broadcastChanges();
        // Picks the stack up, places it on the target slot, then clicks the hotbar slot again to
        // drop whatever is still held, leaving the cursor empty.
        click(HOTBAR_0);
        click(slot);
        click(HOTBAR_0);
    }

    private static void clickScreen(int x, int y) {
        AbstractContainerScreen<?> screen = (AbstractContainerScreen<?>) Minecraft.getInstance().screen;
        // The +1 puts the click one pixel inside the given offset from the screen's top-left.
        Minecraft.getInstance().click(screen.leftPos + x + 1, screen.topPos + y + 1, 0, false);
    }

    private static List<String> screenTexts() {
        return Minecraft.getInstance().renderScreen().texts();
    }

    /** Opens the connection menu of the cable's east side with sneak + wrench. */
    private static void openEast(TransportRig rig, BlockPos cable) {
        rig.useArm(ModItems.CABLE_WRENCH.toStack(), cable, Direction.EAST, true);
        // Fails here if the sneaking wrench click did not open the item cable connection screen.
        assertInstanceOf(ItemCableConnectionScreen.class, Minecraft.getInstance().screen);
    }

    @Test
    void eachTierMovesItsRateBetweenTwoChests() {
        TransportRig rig = new TransportRig(3);
        List<ItemLike> tiers = List.of(ModItems.MAKESHIFT_ITEM_CABLE, ModItems.ITEM_CABLE, ModItems.REINFORCED_ITEM_CABLE);
        for (int i = 0; i < tiers.size(); i++) line(rig, 2 * i, tiers.get(i));
        // Cobblestone goes into every source only after all rows are built, so each row gets the
        // same three ticks.
        for (int i = 0; i < tiers.size(); i++) rig.chest(rig.at(0, 0, 2 * i)).setItem(0, new ItemStack(Items.COBBLESTONE, 64));
        rig.game.tick(3);
        // 3 << 2 * i gives 3, 12 and 48 items over three ticks, which is 1, 4 and 16 per tick for
        // the three tiers.
        for (int i = 0; i < tiers.size(); i++) assertEquals(3 << 2 * i, count(rig, rig.at(2, 0, 2 * i), Items.COBBLESTONE));
        // The reinforced row's source keeps 64 - 48 = 16.
        assertEquals(64 - 48, count(rig, rig.at(0, 0, 4), Items.COBBLESTONE));
    }

    @Test
    void connectionMenuCyclesTheModeAndTakesABasicFilterWithEntries() {
        TransportRig rig = new TransportRig(4);
        BlockPos cable = line(rig, 0, ModItems.ITEM_CABLE);
        ItemCableBlockEntity entity = rig.entity(cable);
        openEast(rig, cable);
        // The east side starts at OUT.
        assertTrue(screenTexts().contains("OUT"), "texts: " + screenTexts());

        // The button at (8, 22) cycles the mode, here from OUT to IN_OUT.
        clickScreen(8, 22);
        assertEquals(CableConnectionMode.IN_OUT, entity.connectionMode(Direction.EAST));
        assertTrue(screenTexts().contains("IN/OUT"), "texts: " + screenTexts());

        // The basic cable refuses the advanced filter card, so the filter type stays NONE.
        clickWith(rig, ModItems.ADVANCED_ITEM_CABLE_FILTER.toStack(), 0);
        assertEquals(ItemCableFilterType.NONE, entity.filterType(Direction.EAST), "a basic cable refuses the advanced filter");
        clickWith(rig, ModItems.ITEM_CABLE_FILTER.toStack(), 0);
        // Slot 0 takes the filter card and slot 1 a filter entry. Clicking five iron sets the
        // entry, yet all five stay with the player.
        clickWith(rig, new ItemStack(Items.IRON_INGOT, 5), 1);
        assertEquals(ItemCableFilterType.BASIC, entity.filterType(Direction.EAST));
        assertTrue(entity.getFilterEntry(Direction.EAST, 0).is(Items.IRON_INGOT));
        assertEquals(5, rig.carried(Items.IRON_INGOT), "a filter entry is a ghost copy");
        // With one of each item offered, only iron reaches the target chest.
        assertEquals(List.of(1, 0, 0), passes(rig), "only the entry passes");
    }

    @Test
    void advancedFilterOptionsChooseWhatPasses() {
        TransportRig rig = new TransportRig(5);
        BlockPos cable = line(rig, 0, ModItems.REINFORCED_ITEM_CABLE);
        ItemStack marked = new ItemStack(Items.IRON_INGOT);
        CompoundTag tag = new CompoundTag();
        tag.putString("mark", "x");
        // Iron carrying custom data, so exact data matching tells it apart from plain iron.
        marked.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        openEast(rig, cable);
        clickWith(rig, ModItems.ADVANCED_ITEM_CABLE_FILTER.toStack(), 0);
        clickWith(rig, marked, 1);
        assertTrue(screenTexts().containsAll(List.of("Whitelist", "Tags: off", "Data: exact")),
                "texts: " + screenTexts());

        // The plain iron that passes() offers differs from the marked entry in its data, so with
        // exact matching nothing passes.
        assertEquals(List.of(0, 0, 0), passes(rig));
        // (8, 82) turns data matching off, (8, 63) turns tag matching on, and (8, 44) flips the
        // whitelist to a blacklist.
        clickScreen(8, 82);
        assertEquals(List.of(1, 0, 0), passes(rig), "ignoring data lets plain iron through");
        clickScreen(8, 63);
        assertEquals(List.of(1, 1, 0), passes(rig), "tag matching lets gold (c:ingots) through");
        clickScreen(8, 44);
        assertTrue(screenTexts().contains("Blacklist"), "texts: " + screenTexts());
        // The blacklist inverts the same entry and tag rule: iron and gold are held back and only
        // cobblestone passes.
        assertEquals(List.of(0, 0, 1), passes(rig), "the blacklist passes only the rest");
    }

    /** Puts one iron, gold and cobblestone in the source chest, ticks, and counts what reached the target. */
    private static List<Integer> passes(TransportRig rig) {
        List<ItemLike> items = List.of(Items.IRON_INGOT, Items.GOLD_INGOT, Items.COBBLESTONE);
        // The target is emptied first so the counts reflect this call alone; the source gets one
        // item in each of its first three slots.
        rig.chest(rig.at(2, 0, 0)).clearContent();
        for (int i = 0; i < 3; i++) rig.chest(rig.at(0, 0, 0)).setItem(i, new ItemStack(items.get(i)));
        // The test expects two ticks to be enough for every allowed item to arrive.
        rig.game.tick(2);
        return items.stream().map(item -> count(rig, rig.at(2, 0, 0), item)).toList();
    }
}
