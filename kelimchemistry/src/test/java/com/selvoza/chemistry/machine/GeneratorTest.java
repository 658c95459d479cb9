/*
 * Checks that generators turn fuel, lava, or hydrogen and oxygen samples into energy. Input
 * arrives through menu clicks, a fluid insert on the block's fluid capability, or a right-click
 * with a bucket. After some ticks the test reads the server block entity's energy, tank and slots,
 * then the client menu one tick later. The combustion test also places an electric furnace beside
 * the generator and checks how the produced energy is split between the two.
 */
package com.selvoza.chemistry.machine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selvoza.chemistry.block.entity.ChemistryMachineBlockEntity;
import com.selvoza.chemistry.core.ChemicalSample;
import com.selvoza.chemistry.menu.ChemistryMachineMenu;
import com.selvoza.chemistry.registry.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.neoforged.neoforge.transfer.transaction.Transaction;

import org.junit.jupiter.api.Test;

/** Generators make energy from fuel, lava or hydrogen and oxygen. */
class GeneratorTest {
    @Test
    void combustionGeneratorsBurnFuelAndPushEnergyToANeighbour() {
        // Pass 0 is the makeshift generator and pass 1 the combustion generator, at z 0 and z 10
        // of row 4.
        for (int i = 0; i < 2; i++) {
            BlockPos pos = Bench.start(4, 10 * i);
            boolean makeshift = i == 0;
            ChemistryMachineBlockEntity generator = Bench.place(makeshift ? ModItems.MAKESHIFT_GENERATOR : ModItems.COMBUSTION_GENERATOR, pos);
            ChemistryMachineMenu menu = Bench.open(pos);
            Bench.shiftIn(new ItemStack(Items.COAL, 2));
            Bench.tick(2);
            // The furnace is placed only after two ticks of burning, so it can receive energy from
            // the generator only after that point.
            ChemistryMachineBlockEntity furnace = Bench.place(ModItems.ELECTRIC_FURNACE, pos.relative(Direction.EAST));
            Bench.tick(18);

            int perTick = makeshift ? 20 : 40;
            // Only one of the two coal is consumed in these 20 ticks.
            assertEquals(1, generator.getItem(0).getCount());
            // Energy is conserved over 20 ticks of burning. For example, the makeshift generator
            // makes 20 * 20 = 400, shared between itself and the furnace.
            assertEquals(20 * perTick, generator.localEnergyStored() + furnace.localEnergyStored());
            // Worked numbers: the makeshift furnace gets 18 * 20 = 360 of 400, and the combustion
            // one gets 19 * 40 = 760 of 800.
            assertEquals((makeshift ? 18 : 19) * perTick, furnace.localEnergyStored(), "pushed to the neighbour placed later");
            assertTrue(menu.burnPercent() > 90, "burn shown on the client: " + menu.burnPercent());
        }
    }

    @Test
    void geothermalGeneratorTurnsLavaFromABucketOrAPipeIntoEnergy() {
        BlockPos pos = Bench.start(5, 0);
        ChemistryMachineBlockEntity generator = Bench.place(ModItems.GEOTHERMAL_GENERATOR, pos);
        ChemistryMachineMenu menu = Bench.open(pos);
        Bench.shiftIn(new ItemStack(Items.LAVA_BUCKET));
        Bench.tick(10);
        // The emptied bucket goes back into input slot 0.
        assertTrue(generator.getItem(0).is(Items.BUCKET));
        assertEquals(800, generator.localEnergyStored());
        // After ten ticks, 999 of the lava remain in the tank.
        assertEquals(999, generator.fluidHandler(Direction.UP).getAmountAsInt(0));
        Bench.tick(1); // the client menu sees the data a tick later
        assertEquals(999, menu.fluidAmount());
        assertTrue(menu.isProducing());

        ResourceHandler<FluidResource> pipe = Bench.GAME.level.getCapability(Capabilities.Fluid.BLOCK, pos, Direction.UP);
        try (Transaction transaction = Transaction.openRoot()) {
            // Within one transaction, the tank accepts none of the water but all 500 of the lava.
            // The commit then keeps the lava, so 999 + 500 = 1499 is expected.
            assertEquals(0, pipe.insert(0, FluidResource.of(Fluids.WATER), 500, transaction));
            assertEquals(500, pipe.insert(0, FluidResource.of(Fluids.LAVA), 500, transaction));
            transaction.commit();
        }
        Bench.tick(1);
        assertEquals(1499, generator.fluidHandler(Direction.UP).getAmountAsInt(0));

        // The menu is closed before the bucket is used on the block, and the next assertion sees
        // the tank take the bucket's lava.
        Bench.player().closeContainer();
        Bench.player().setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.LAVA_BUCKET));
        Bench.use(pos, Direction.NORTH);
        // Worked number: 1499 + 1000 = 2499.
        assertEquals(2499, generator.fluidHandler(Direction.UP).getAmountAsInt(0), "poured from the hand");
        assertTrue(Bench.player().getItemInHand(InteractionHand.MAIN_HAND).is(Items.BUCKET));
    }

    @Test
    void fuelCellTurnsHydrogenAndOxygenIntoEnergyAndWater() {
        BlockPos pos = Bench.start(6, 0);
        ChemistryMachineBlockEntity cell = Bench.place(ModItems.FUEL_CELL_GENERATOR, pos);
        ChemistryMachineMenu menu = Bench.open(pos);
        // Two hydrogen samples and one oxygen sample are consumed together.
        Bench.shiftIn(Bench.sample(ChemicalSample.HYDROGEN, 2));
        Bench.shiftIn(Bench.sample(ChemicalSample.OXYGEN, 1));

        Bench.tick(30);

        assertTrue(cell.getItem(0).isEmpty() && cell.getItem(1).isEmpty());
        // Within 30 ticks the cell stores 2400 energy, and water appears in its tank.
        assertEquals(2400, cell.localEnergyStored());
        assertEquals(FluidResource.of(Fluids.WATER), cell.fluidHandler(Direction.UP).getResource(0));
        Bench.tick(1);
        assertEquals(250, menu.fluidAmount());
    }
}
