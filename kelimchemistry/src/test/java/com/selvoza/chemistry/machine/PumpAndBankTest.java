/*
 * Checks that the fluid pump takes a fluid source or drains a fluid handler below it and pushes
 * fluid to neighbours. It also checks energy banks: the small bank charges an item, and full-size
 * banks join into one network of at most 27. Fluid amounts and energy are read on the server block
 * entities and, one tick later, on the client menu. The last test also uses the cable wrench to
 * cycle a bank face's energy mode.
 */
package com.selvoza.chemistry.machine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selvoza.chemistry.block.EnergyBankBlock;
import com.selvoza.chemistry.block.entity.ChemistryMachineBlockEntity;
import com.selvoza.chemistry.menu.ChemistryMachineMenu;
import com.selvoza.chemistry.registry.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.access.ItemAccess;
import net.neoforged.neoforge.transfer.fluid.FluidResource;

import org.junit.jupiter.api.Test;

/** The fluid pump and the energy banks. */
class PumpAndBankTest {
    @Test
    void pumpTakesASourceBlockFromBelowAndPushesItToANeighbour() {
        // The pump sits one block up, and water is set below it before placing. Bench.place adds
        // stone only under air, so the water stays where it is.
        BlockPos pos = Bench.start(9, 0).above();
        Bench.GAME.level.setBlock(pos.below(), Blocks.WATER.defaultBlockState(), 3);
        ChemistryMachineBlockEntity pump = Bench.place(ModItems.FLUID_PUMP, pos);
        ChemistryMachineBlockEntity receiver = Bench.place(ModItems.FLUID_PUMP, pos.relative(Direction.EAST));
        ChemistryMachineBlockEntity lavaOnly = Bench.place(ModItems.GEOTHERMAL_GENERATOR, pos.relative(Direction.NORTH));
        ChemistryMachineMenu menu = Bench.open(pos);
        Bench.power(pos, Direction.UP, 1000);

        Bench.tick(10);
        assertTrue(Bench.GAME.level.getFluidState(pos.below()).isEmpty(), "the source was taken");
        assertEquals(1000, pump.fluidHandler(null).getAmountAsInt(0));
        // Worked number: the pump uses 20 energy per tick over 10 ticks, so 1000 - 200 = 800 is
        // left.
        assertEquals(1000 - 10 * 20, pump.localEnergyStored());

        Bench.tick(3);
        // Worked numbers: three ticks at 100 per tick give the east pump 300 and leave this pump
        // with 1000 - 300 = 700.
        assertEquals(300, receiver.fluidHandler(null).getAmountAsInt(0), "100 a tick to the neighbour");
        assertEquals(0, lavaOnly.fluidHandler(null).getAmountAsInt(0), "lava only: water is not pushed in");
        assertEquals(700, pump.fluidHandler(null).getAmountAsInt(0));
        Bench.tick(1);
        assertEquals(700, menu.fluidAmount(), "the client menu shows the last tick");
    }

    @Test
    void pumpPullsFromAHandlerBelow() {
        BlockPos pos = Bench.start(9, 10).above();
        ChemistryMachineBlockEntity lower = Bench.place(ModItems.FLUID_PUMP, pos.below());
        ChemistryMachineBlockEntity pump = Bench.place(ModItems.FLUID_PUMP, pos);
        // The lower pump's placement first puts stone under it. This call then replaces that stone
        // with lava.
        Bench.GAME.level.setBlock(pos.below().below(), Blocks.LAVA.defaultBlockState(), 3);
        Bench.power(pos.below(), Direction.NORTH, 400);
        Bench.power(pos, Direction.NORTH, 400);

        Bench.tick(10);
        // After 10 ticks, the lower pump holds lava taken from the source beneath it.
        assertEquals(FluidResource.of(Fluids.LAVA), lower.fluidHandler(null).getResource(0));
        Bench.tick(1);
        assertTrue(pump.fluidHandler(null).getAmountAsInt(0) > 0, "pulled from the pump below");
        ResourceHandler<FluidResource> top = Bench.GAME.level.getCapability(Capabilities.Fluid.BLOCK, pos, Direction.DOWN);
        // Fluid is conserved. The top pump's tank, read through its capability from below, plus
        // the lower pump's tank equal one source block of 1000.
        assertEquals(1000, top.getAmountAsInt(0) + lower.fluidHandler(null).getAmountAsInt(0));
    }

    @Test
    void smallEnergyBankStoresEnergyAndChargesTheItemInItsSlot() {
        BlockPos pos = Bench.start(10, 0);
        ChemistryMachineBlockEntity bank = Bench.place(ModItems.SMALL_ENERGY_BANK, pos);
        ChemistryMachineMenu menu = Bench.open(pos);
        Bench.shiftIn(new ItemStack(ModItems.MINING_DRILL_IRON.get()));
        int fed = 0;
        for (int i = 0; i < 10; i++) {
            // Each Bench.power call can insert several times, yet the assertion below allows at
            // most 400 over the ten ticks.
            fed += Bench.power(pos, Direction.UP, 1000);
            Bench.tick(1);
        }
        assertTrue(fed <= 400, "at most 40 a tick in and out: " + fed);
        ItemStack drill = bank.getItem(0);
        // The drill in slot 0 is charged to 200, read through its item energy capability.
        assertEquals(200, ItemAccess.forStack(drill).getCapability(Capabilities.Energy.ITEM).getAmountAsInt());
        // All energy fed in and not passed to the drill stays in the bank.
        assertEquals(fed - 200, bank.localEnergyStored());
        Bench.tick(1);
        assertEquals(fed - 200, menu.energyStored(), "the client menu shows the last tick");
    }

    @Test
    void energyBanksPoolUpToTwentySevenAndTheWrenchCyclesAFace() {
        BlockPos base = Bench.start(11, 0);
        for (int i = 0; i < 27; i++) {
            // The offsets fill a 3x3x3 cube: x is i % 3, y is i / 9, and z is i / 3 % 3. For
            // example, i = 13 gives (1, 1, 1).
            Bench.place(ModItems.ENERGY_BANK, base.offset(i % 3, i / 9, i / 3 % 3));
        }
        ChemistryMachineBlockEntity bank = (ChemistryMachineBlockEntity) Bench.GAME.level.getBlockEntity(base);
        // A 28th bank touching the cube is refused, and its spot stays air.
        assertFalse(Bench.tryPlace(ModItems.ENERGY_BANK, base.relative(Direction.WEST)).consumesAction());
        assertTrue(Bench.GAME.level.getBlockState(base.relative(Direction.WEST)).isAir());
        // Capacity is pooled: 27 * 250,000 = 6,750,000.
        assertEquals(27 * 250_000, bank.networkEnergyCapacity());
        assertNull(bank.energyHandler(Direction.EAST), "no handler between banks of one network");
        Bench.tick(1);
        assertTrue(Bench.GAME.level.getBlockState(base).getValue(EnergyBankBlock.MULTIBLOCK));

        // One Bench.power call on the north face takes only 160. Its loop stops when an insert
        // returns nothing.
        assertEquals(160, Bench.power(base, Direction.NORTH, 1000));
        ChemistryMachineBlockEntity far = (ChemistryMachineBlockEntity) Bench.GAME.level.getBlockEntity(base.offset(2, 2, 2));
        // Storage is shared across the network, so the opposite corner at (2, 2, 2) reads the same
        // 160.
        assertEquals(160, far.networkEnergyStored());
        ChemistryMachineMenu menu = Bench.open(base.offset(2, 2, 2));
        Bench.tick(1);
        // The client menu reports the network's bank count and energy one tick after opening.
        assertEquals(27, menu.energyBankCount());
        assertEquals(160, menu.energyStored());

        Bench.player().setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.CABLE_WRENCH.get()));
        Bench.use(base, Direction.NORTH);
        // The first wrench use on this north face sets it to OUTPUT, and the wrench reports the
        // new mode in an overlay message.
        assertEquals(EnergyBankSideMode.OUTPUT, bank.energyBankSideMode(Direction.NORTH));
        assertEquals("message.kelimchemistry.energy_bank.side.output",
                ((net.minecraft.network.chat.MutableComponent) Bench.player().overlayMessages().getLast()).getKey());
        Bench.use(base, Direction.NORTH);
        assertEquals(EnergyBankSideMode.INPUT_OUTPUT, bank.energyBankSideMode(Direction.NORTH));
        Bench.use(base, Direction.NORTH);
        assertEquals(EnergyBankSideMode.INPUT, bank.energyBankSideMode(Direction.NORTH));

        // A fourth use moves the face on from INPUT. The furnace placed next gets all 160 in one
        // tick.
        Bench.use(base, Direction.NORTH);
        ChemistryMachineBlockEntity furnace = Bench.place(ModItems.ELECTRIC_FURNACE, base.relative(Direction.NORTH));
        Bench.tick(1);
        assertEquals(160, furnace.localEnergyStored(), "the output face feeds its neighbour");
    }
}
