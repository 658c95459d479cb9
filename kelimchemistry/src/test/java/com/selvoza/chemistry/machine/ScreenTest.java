/*
 * Opens every machine's screen in turn and checks that the client menu reports the placed block's
 * kind. It then renders one frame with the mouse over the energy display and compares the tooltip
 * to an empty bar with the machine's capacity. Machines sit in row 12, three blocks apart along z.
 */
package com.selvoza.chemistry.machine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import com.selvoza.chemistry.block.entity.ChemistryMachineBlockEntity;
import com.selvoza.chemistry.client.ChemistryMachineScreen;
import com.selvoza.chemistry.menu.ChemistryMachineMenu;
import com.selvoza.chemistry.registry.ModItems;

import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.ItemLike;

import org.junit.jupiter.api.Test;

/** Every machine's screen opens with its menu and shows its energy. */
class ScreenTest {
    @Test
    void eachMachineScreenOpensAndShowsItsEnergy() {
        List<ItemLike> machines = List.of(ModItems.CHEMICAL_ANALYZER, ModItems.DECOMPOSER, ModItems.SYNTHESIZER,
                ModItems.CHEMICAL_REACTOR, ModItems.MAKESHIFT_GENERATOR, ModItems.COMBUSTION_GENERATOR,
                ModItems.GEOTHERMAL_GENERATOR, ModItems.FUEL_CELL_GENERATOR, ModItems.MAKESHIFT_ELECTRIC_FURNACE,
                ModItems.ELECTRIC_FURNACE, ModItems.ALLOY_FURNACE, ModItems.FLUID_PUMP, ModItems.SMALL_ENERGY_BANK,
                ModItems.ENERGY_BANK);
        for (int i = 0; i < machines.size(); i++) {
            BlockPos pos = Bench.start(12, 3 * i);
            ChemistryMachineBlockEntity machine = Bench.place(machines.get(i), pos);
            ChemistryMachineMenu menu = Bench.open(pos);
            ChemistryMachineScreen screen = assertInstanceOf(ChemistryMachineScreen.class, Minecraft.getInstance().screen);
            assertEquals(machine.kind(), menu.machineKind());
            Bench.tick(1);

            // The energy display is at x 40 on bank screens and x 185 on the others, both at y 30
            // from the background's corner.
            boolean bank = machine.kind() == ChemistryMachineKind.ENERGY_BANK
                    || machine.kind() == ChemistryMachineKind.SMALL_ENERGY_BANK;
            GuiGraphicsExtractor frame = Minecraft.getInstance().renderFrame(List.of(), List.of(),
                    screen.leftPos + (bank ? 40 : 185), screen.topPos + 30, 0.0F);
            // The capacity is grouped with commas, then spaces replace them. For example, an
            // energy bank's 250000 becomes "250,000" and then "250 000".
            String capacity = String.format(Locale.ROOT, "%,d", machine.energyHandler(Direction.UP).getCapacityAsInt());
            // None of these machines has been powered, so each tooltip is expected to start at 0.
            // The machine id is the failure message, naming which machine failed.
            assertEquals(List.of("Energy: 0 / " + capacity.replace(',', ' ') + " FE"), frame.tooltips(), machine.kind().id());
        }
    }
}
