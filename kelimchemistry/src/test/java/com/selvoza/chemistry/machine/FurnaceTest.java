/*
 * Each furnace test uses the Bench helper in the same order: place the machine, open its menu,
 * feed energy through its energy capability, insert items with client clicks, advance ticks, then
 * check slots, stored energy, menu data and the block state. Bench.start clears the inventory,
 * closes any menu and moves the player before every run. Each loop pass or test gets its own spot:
 * row 7 at z 0 and 10, or row 8 at z 0.
 */
package com.selvoza.chemistry.machine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selvoza.chemistry.block.entity.ChemistryMachineBlockEntity;
import com.selvoza.chemistry.menu.ChemistryMachineMenu;
import com.selvoza.chemistry.registry.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

import org.junit.jupiter.api.Test;

/** Makeshift and electric furnaces smelt with energy; the alloy furnace smelts ores or runs alloy recipes. */
class FurnaceTest {
    @Test
    void electricFurnacesSmeltVanillaRecipesWithEnergy() {
        // Pass 0 runs the makeshift furnace and pass 1 the electric furnace. Their expected smelt
        // times are 200 and 100 ticks.
        for (int i = 0; i < 2; i++) {
            boolean makeshift = i == 0;
            int time = makeshift ? 200 : 100;
            BlockPos pos = Bench.start(7, 10 * i);
            ChemistryMachineBlockEntity furnace = Bench.place(makeshift ? ModItems.MAKESHIFT_ELECTRIC_FURNACE : ModItems.ELECTRIC_FURNACE, pos);
            ChemistryMachineMenu menu = Bench.open(pos);
            Bench.power(pos, Direction.UP, 6000);
            Bench.shiftIn(new ItemStack(Items.STONE, 2));

            Bench.tick(time / 2);
            // After exactly half the smelt time, both furnaces are expected to show 49 percent,
            // not 50.
            assertEquals(49, menu.progressPercent());
            assertTrue(Bench.GAME.level.getBlockState(pos).getValue(BlockStateProperties.LIT));
            Bench.tick(time / 2);

            assertEquals(Items.SMOOTH_STONE, furnace.getItem(1).getItem());
            // Only one of the two stones is smelted, so slot 0 keeps one and output slot 1 holds
            // the smooth stone.
            assertEquals(1, furnace.getItem(0).getCount());
            // Worked numbers: the makeshift furnace ends at 6000 - 200 * 20 = 2000 and the
            // electric one at 6000 - 100 * 40 = 2000. Each spends 4000 energy on one smelt.
            assertEquals(6000 - time * (makeshift ? 20 : 40), furnace.localEnergyStored());
        }
    }

    @Test
    void alloyFurnaceSmeltsOnlyOresAndRunsTheSelectedAlloyRecipe() {
        BlockPos pos = Bench.start(8, 0);
        ChemistryMachineBlockEntity furnace = Bench.place(ModItems.ALLOY_FURNACE, pos);
        ChemistryMachineMenu menu = Bench.open(pos);
        Bench.power(pos, Direction.UP, 30_000);
        Bench.put(new ItemStack(Items.COBBLESTONE), 0);
        // The alloy furnace refuses cobblestone in slot 0, so the cobblestone stays on the cursor.
        assertTrue(furnace.getItem(0).isEmpty(), "cobblestone is no ore");
        // The carried cobblestone goes back into hotbar slot 0, which empties the cursor before
        // the next put overwrites that slot with raw iron.
        Bench.click(Bench.HOTBAR_0, 0, ContainerInput.PICKUP);
        Bench.put(new ItemStack(Items.RAW_IRON), 0);
        Bench.tick(60);
        assertEquals(Items.IRON_INGOT, furnace.getItem(3).getItem());
        // Shift-clicking clears output slot 3 before the alloy run, which asserts on the same
        // slot.
        Bench.click(3, 0, ContainerInput.QUICK_MOVE);

        Bench.clickScreen(86, 17); // mode: alloying, with the first recipe
        // Every screen click is followed by one tick before the client menu's locked recipe is
        // read.
        Bench.tick(1);
        assertEquals(ModItems.BRONZE_INGOT.get(), menu.lockedAlloyResult().getItem());
        Bench.clickScreen(125, 61); // next
        Bench.tick(1);
        assertEquals(ModItems.CONSTANTAN_INGOT.get(), menu.lockedAlloyResult().getItem());
        Bench.clickScreen(87, 61); // previous
        Bench.tick(1);
        assertEquals(ModItems.BRONZE_INGOT.get(), menu.lockedAlloyResult().getItem());
        Bench.clickScreen(143, 61); // clear
        Bench.tick(1);
        assertFalse(menu.hasLockedAlloyRecipe());
        // With no recipe locked, "next" locks the first recipe again, bronze. The run below relies
        // on that.
        Bench.clickScreen(125, 61);
        Bench.tick(1);

        Bench.put(new ItemStack(Items.COPPER_INGOT, 3), 0);
        Bench.put(new ItemStack(ModItems.TIN_INGOT.get()), 1);
        Bench.tick(200);
        // Three copper and one tin make four bronze ingots. Comparing toString output checks the
        // item and the count in one assertion.
        assertEquals(new ItemStack(ModItems.BRONZE_INGOT.get(), 4).toString(), furnace.getItem(3).toString());
        assertTrue(furnace.getItem(0).isEmpty() && furnace.getItem(1).isEmpty());
    }
}
