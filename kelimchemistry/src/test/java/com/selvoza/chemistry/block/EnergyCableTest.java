/*
 * Checks energy flow from a charged energy bank through one cable into an electric furnace. It
 * covers the per-tier rates, how side modes gate the flow, and the uninsulated cable's water and
 * shock behaviour. Each line is built by line(). Flow is measured as the furnace's stored energy
 * before and after a fixed number of ticks, through TransportRig.gains.
 */
package com.selvoza.chemistry.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selvoza.chemistry.block.entity.ChemistryMachineBlockEntity;
import com.selvoza.chemistry.block.entity.EnergyCableBlockEntity;
import com.selvoza.chemistry.item.EnergyBankItem;
import com.selvoza.chemistry.registry.ModItems;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

/** Energy cables between a charged energy bank and an electric furnace. */
class EnergyCableTest {
    /** Builds bank -> cable -> furnace along +x at row z; the wrench sets the bank's east face to output and the cable's bank side to IN_OUT. */
    private static BlockPos line(TransportRig rig, int z, ItemLike cable) {
        // 100_000 stored energy is well above what these tests draw, so a bank does not run dry
        // during a measurement.
        ItemStack bank = ModItems.ENERGY_BANK.toStack();
        EnergyBankItem.setStoredEnergy(bank, 100_000);
        rig.place(bank, rig.at(0, 0, z));
        rig.place(ModItems.ELECTRIC_FURNACE, rig.at(2, 0, z));
        rig.place(cable, rig.at(1, 0, z));
        rig.useFace(ModItems.CABLE_WRENCH.toStack(), rig.at(0, 0, z), Direction.EAST, false);
        rig.useArm(ModItems.CABLE_WRENCH.toStack(), rig.at(1, 0, z), Direction.WEST, false);
        return rig.at(1, 0, z);
    }

    private static long energy(TransportRig rig, BlockPos pos) {
        // Passes null as the side to the machine's energy handler; the stored amount is what gains
        // compares.
        return rig.<ChemistryMachineBlockEntity>entity(pos).energyHandler(null).getAmountAsLong();
    }

    /** Energy the furnace at the end of the line gains in ten ticks. */
    private static long gain(TransportRig rig, BlockPos cable) {
        // Reads only the block east of the cable, the furnace, and returns its single gain.
        return rig.gains(10, pos -> energy(rig, pos), cable.relative(Direction.EAST)).getFirst();
    }

    @Test
    void eachTierCarriesItsRateFromABankToAMachine() {
        TransportRig rig = new TransportRig(0);
        List<ItemLike> tiers = List.of(ModItems.UNINSULATED_ENERGY_CABLE, ModItems.MAKESHIFT_ENERGY_CABLE,
                ModItems.ENERGY_CABLE, ModItems.REINFORCED_ENERGY_CABLE);
        // Rows sit at z 0, 2, 4 and 6, leaving an empty row between lines so no two lines touch.
        for (int i = 0; i < tiers.size(); i++) line(rig, 2 * i, tiers.get(i));
        rig.place(ModItems.MAKESHIFT_GENERATOR, rig.at(0, 0, 8));
        rig.place(ModItems.FUEL_CELL_GENERATOR, rig.at(2, 0, 8));
        rig.place(ModItems.ENERGY_CABLE, rig.at(1, 0, 8));
        rig.game.tick(3);
        assertEquals(CableConnectionMode.IN, rig.<EnergyCableBlockEntity>entity(rig.at(1, 0, 8)).connectionMode(Direction.WEST));
        // A cable placed between two generators starts both of its sides at IN.
        assertEquals(CableConnectionMode.IN, rig.<EnergyCableBlockEntity>entity(rig.at(1, 0, 8)).connectionMode(Direction.EAST), "sides facing generators start IN");
        // Ten-tick gains of 100, 200, 400 and 1600 mean 10, 20, 40 and 160 energy per tick for the
        // four tiers, in list order.
        assertEquals(List.of(100L, 200L, 400L, 1600L), rig.gains(10, pos -> energy(rig, pos), rig.at(2, 0, 0), rig.at(2, 0, 2), rig.at(2, 0, 4), rig.at(2, 0, 6)));
        // The first cable's EAST state property is set because its furnace side is connected.
        assertTrue(rig.level.getBlockState(rig.at(1, 0, 0)).getValue(EnergyCableBlock.EAST));
    }

    @Test
    void disabledAndInSidesStopTheFlowThatWay() {
        TransportRig rig = new TransportRig(1);
        BlockPos cable = line(rig, 0, ModItems.ENERGY_CABLE);
        ItemStack wrench = ModItems.CABLE_WRENCH.toStack();
        // Three ticks let the cable settle its connections before the modes are cycled.
        rig.game.tick(3);

        // Moving the furnace side from OUT to IN_OUT still carries the full 400 per ten ticks for
        // this tier.
        rig.useArm(wrench, cable, Direction.EAST, false);
        assertEquals(CableConnectionMode.IN_OUT, rig.<EnergyCableBlockEntity>entity(cable).connectionMode(Direction.EAST));
        assertEquals(400, gain(rig, cable));

        rig.useArm(wrench, cable, Direction.EAST, false);
        // DISABLED clears the EAST state property, and after one tick the furnace gains nothing.
        assertFalse(rig.level.getBlockState(cable).getValue(EnergyCableBlock.EAST), "a disabled arm is hidden");
        rig.game.tick(1);
        assertEquals(0, gain(rig, cable));

        rig.useArm(wrench, cable, Direction.EAST, false);
        // The next click gives IN: the arm is shown again, but energy still cannot leave the cable
        // that way.
        assertEquals(CableConnectionMode.IN, rig.<EnergyCableBlockEntity>entity(cable).connectionMode(Direction.EAST));
        assertTrue(rig.level.getBlockState(cable).getValue(EnergyCableBlock.EAST));
        assertEquals(0, gain(rig, cable));
    }

    @Test
    void uninsulatedCableStopsWhenWetAndShocksWhoStandsOnIt() {
        TransportRig rig = new TransportRig(2);
        BlockPos wet = line(rig, 0, ModItems.UNINSULATED_ENERGY_CABLE);
        rig.game.tick(3);
        // Water beside the cable sets its WET state, and a wet cable moves no energy.
        rig.level.setBlock(wet.relative(Direction.NORTH), Blocks.WATER.defaultBlockState(), 3);
        assertTrue(rig.level.getBlockState(wet).getValue(EnergyCableBlock.WET));
        assertEquals(0, gain(rig, wet));
        rig.level.setBlock(wet.relative(Direction.NORTH), Blocks.AIR.defaultBlockState(), 3);
        // After the water is removed, one tick is enough for the tier's 100 per ten ticks to
        // return.
        rig.game.tick(1);
        assertEquals(100, gain(rig, wet));

        // A bank feeding a cable with no consumer keeps the cable charged.
        rig.level.setBlock(rig.at(2, 0, 0), Blocks.AIR.defaultBlockState(), 3);
        // The insulated line goes in row 4, and its furnace is removed like the first one's. Both
        // cables then stay charged with no consumer.
        BlockPos insulated = line(rig, 4, ModItems.MAKESHIFT_ENERGY_CABLE);
        rig.level.setBlock(rig.at(2, 0, 4), Blocks.AIR.defaultBlockState(), 3);
        rig.game.tick(3);
        float health = rig.player.getHealth();
        // 11/16 above the block's base stands the player on top of the cable. Two ticks there on
        // the insulated cable cost no health.
        rig.player.setPos(insulated.getX() + 0.5, insulated.getY() + 11 / 16.0, insulated.getZ() + 0.5);
        rig.game.tick(2);
        assertEquals(health, rig.player.getHealth(), "an insulated cable is safe");
        rig.player.setPos(wet.getX() + 0.5, wet.getY() + 11 / 16.0, wet.getZ() + 0.5);
        rig.game.tick(2);
        // The player is moved up and off before the check. The uninsulated cable took exactly 2
        // health over its two ticks.
        rig.player.setPos(wet.getX() + 0.5, 70, wet.getZ() + 0.5);
        assertEquals(health - 2, rig.player.getHealth());
    }
}
