/*
 * Covers fluid tanks and fluid cables. Buckets fill and drain tanks, only the heat-resistant tank
 * accepts lava, and a tank holds one fluid at a time. Each fluid cable tier moves its rate between
 * two water tanks. Clicks go through TransportRig, so the block's use runs before the held item's.
 */
package com.selvoza.chemistry.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selvoza.chemistry.block.entity.FluidTankBlockEntity;
import com.selvoza.chemistry.registry.ModItems;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.material.Fluids;

import org.junit.jupiter.api.Test;

/** Water and heat-resistant tanks used with buckets, and fluid cables between tanks. */
class FluidTransportTest {
    private static FluidTankBlockEntity tank(TransportRig rig, BlockPos pos) {
        return rig.entity(pos);
    }

    /** Right-clicks the tank's top with a stack and returns what the hand holds afterwards. */
    private static ItemStack pour(TransportRig rig, BlockPos tank, ItemStack stack) {
        // Returns the hand stack afterwards: a poured water bucket comes back as an empty bucket,
        // and an empty bucket drawn from the tank comes back as a water bucket.
        rig.useFace(stack, tank, Direction.UP, false);
        return rig.player.getItemInHand(InteractionHand.MAIN_HAND);
    }

    @Test
    void eachTierMovesItsRateFromTankToTank() {
        TransportRig rig = new TransportRig(6);
        List<ItemLike> tiers = List.of(ModItems.MAKESHIFT_FLUID_CABLE, ModItems.FLUID_CABLE, ModItems.REINFORCED_FLUID_CABLE);
        for (int i = 0; i < tiers.size(); i++) {
            // Both tanks of a row are placed in one call, then the cable between them.
            rig.place(ModItems.WATER_TANK, rig.at(0, 0, 2 * i), rig.at(2, 0, 2 * i));
            rig.place(tiers.get(i), rig.at(1, 0, 2 * i));
            // The tick runs before pouring, so this row's water only moves on later ticks. Earlier
            // rows keep flowing during later rows' ticks, which is why only the last row's source
            // amount is checked below.
            rig.game.tick(1);
            // Four buckets put 4000 into the source tank.
            for (int b = 0; b < 4; b++) assertTrue(pour(rig, rig.at(0, 0, 2 * i), new ItemStack(Items.WATER_BUCKET)).is(Items.BUCKET));
        }
        // Over two ticks the tiers move 50, 200 and 800, which is 25, 100 and 400 per tick.
        assertEquals(List.of(25L * 2, 100L * 2, 400L * 2), rig.gains(2, pos -> tank(rig, pos).fluidAmount(), rig.at(2, 0, 0), rig.at(2, 0, 2), rig.at(2, 0, 4)));
        // The last row's source started at 4000 and lost 800 in the two measured ticks, leaving
        // 3200.
        assertEquals(4000 - 800, tank(rig, rig.at(0, 0, 4)).fluidAmount());
        assertTrue(tank(rig, rig.at(2, 0, 4)).fluidResource().getFluid() == Fluids.WATER);
    }

    @Test
    void bucketsFillAndEmptyTanksAndOnlyTheHeatResistantTankTakesLava() {
        TransportRig rig = new TransportRig(7);
        BlockPos water = rig.at(0, 0, 0);
        BlockPos hot = rig.at(2, 0, 0);
        rig.place(ModItems.WATER_TANK, water);
        rig.place(ModItems.HEAT_RESISTANT_TANK, hot);

        // An empty-handed click reports the contents as fluid name, amount and a capacity of
        // 16000.
        assertEquals(InteractionResult.SUCCESS_SERVER, rig.useFace(ItemStack.EMPTY, water, Direction.UP, false));
        assertEquals("message.kelimchemistry.fluid_tank.contents[Empty, 0, 16000]", rig.lastMessage());
        assertTrue(pour(rig, water, new ItemStack(Items.WATER_BUCKET)).is(Items.BUCKET));
        assertTrue(pour(rig, water, new ItemStack(Items.WATER_BUCKET)).is(Items.BUCKET));
        // Two buckets in and one out leave 1000, so one bucket moves 1000.
        assertTrue(pour(rig, water, new ItemStack(Items.BUCKET)).is(Items.WATER_BUCKET));
        assertEquals(1000, tank(rig, water).fluidAmount());
        rig.useFace(ItemStack.EMPTY, water, Direction.UP, false);
        assertTrue(rig.lastMessage().endsWith(", 1000, 16000]"), rig.lastMessage());

        // Lava in the water tank returns PASS and shows the heat resistance message.
        assertEquals(InteractionResult.PASS, rig.useFace(new ItemStack(Items.LAVA_BUCKET), water, Direction.UP, false));
        assertEquals("message.kelimchemistry.fluid_tank.requires_heat_resistance[]", rig.lastMessage());
        assertTrue(pour(rig, hot, new ItemStack(Items.LAVA_BUCKET)).is(Items.BUCKET));
        assertTrue(tank(rig, hot).fluidResource().getFluid() == Fluids.LAVA);
        // Once the heat-resistant tank holds lava, a water bucket stays full.
        assertTrue(pour(rig, hot, new ItemStack(Items.WATER_BUCKET)).is(Items.WATER_BUCKET), "one fluid at a time");

        // The water tank's tooltip has exactly these two lines; for the heat-resistant tank only
        // the second line is checked.
        assertEquals(List.of("tooltip.kelimchemistry.fluid_tank.capacity", "tooltip.kelimchemistry.fluid_tank.water_only"),
                TransportRig.tooltip(ModItems.WATER_TANK.toStack()));
        assertEquals("tooltip.kelimchemistry.fluid_tank.heat_resistant_fluids", TransportRig.tooltip(ModItems.HEAT_RESISTANT_TANK.toStack()).get(1));
    }
}
