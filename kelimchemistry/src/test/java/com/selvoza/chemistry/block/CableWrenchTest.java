/*
 * Exercises the cable wrench through TransportRig clicks. Arm and core clicks cycle a cable side's
 * connection mode, and the overlay messages and wrench tooltip report the result. A sneaking click
 * with the wrench removes both cables and storage servers. The second test contrasts this with
 * sneaking while holding a plain block, which places the block instead of opening the machine's
 * menu.
 */
package com.selvoza.chemistry.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selvoza.chemistry.block.entity.ItemCableBlockEntity;
import com.selvoza.chemistry.registry.ModItems;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** The cable wrench on cable arms and cores. */
class CableWrenchTest {
    @Test
    void armAndCoreClicksCycleTheSideAndSneakingOnTheCorePicksTheCableUp() {
        TransportRig rig = new TransportRig(8);
        BlockPos cable = rig.at(1, 0, 0);
        rig.chest(rig.at(0, 0, 0));
        rig.chest(rig.at(2, 0, 0));
        rig.place(ModItems.ITEM_CABLE, cable);
        // One tick lets the new cable connect to both chests before its sides are read.
        rig.game.tick(1);
        ItemCableBlockEntity entity = rig.entity(cable);
        ItemStack wrench = ModItems.CABLE_WRENCH.toStack();

        // The east arm starts at OUT, so one click moves it to IN_OUT.
        rig.useArm(wrench, cable, Direction.EAST, false);
        assertEquals(CableConnectionMode.IN_OUT, entity.connectionMode(Direction.EAST));
        assertEquals("message.kelimchemistry.cable.mode.input_output[]", rig.lastMessage());
        // A point 3/16 east of centre with a small z offset hits the core's east face rather than
        // the arm. It still cycles the east side, from IN_OUT to DISABLED, and leaves the west
        // side at IN.
        rig.use(wrench, cable, Vec3.atCenterOf(cable).add(3 / 16.0, 0, 0.05), Direction.EAST, false);
        assertEquals(CableConnectionMode.DISABLED, entity.connectionMode(Direction.EAST), "a click on the core's east face");
        assertEquals(CableConnectionMode.IN, entity.connectionMode(Direction.WEST));
        rig.useArm(wrench, cable, Direction.UP, false);
        // Nothing sits above the cable, so the up arm has no connection to cycle and only a
        // message comes back.
        assertEquals("message.kelimchemistry.cable.no_connection[]", rig.lastMessage());

        // Each tooltip line is key:firstArgKey, as built by TransportRig.tooltip. After these
        // clicks the lines report the item cable type and the disabled mode.
        List<String> tooltip = TransportRig.tooltip(wrench);
        assertTrue(tooltip.containsAll(List.of("tooltip.kelimchemistry.cable_wrench.type:tooltip.kelimchemistry.cable.type.item",
                "tooltip.kelimchemistry.cable_wrench.mode:tooltip.kelimchemistry.cable.mode.disabled")), "tooltip: " + tooltip);

        // Sneaking at the core's centre returns SUCCESS_SERVER, removes the block and puts the
        // cable straight into the inventory.
        assertEquals(InteractionResult.SUCCESS_SERVER, rig.use(wrench, cable, Vec3.atCenterOf(cable), Direction.UP, true));
        assertTrue(rig.level.getBlockState(cable).isAir());
        assertEquals(1, rig.carried(ModItems.ITEM_CABLE), "the cable is back in the inventory");
    }

    @Test
    void sneakingWithStonePlacesItButWithTheWrenchTakesAStorageServerUp() {
        TransportRig rig = new TransportRig(9);
        BlockPos analyzer = rig.at(0, 0, 0);
        BlockPos server = rig.at(2, 0, 0);
        rig.place(ModItems.CHEMICAL_ANALYZER, analyzer);
        rig.place(ModItems.STORAGE_SERVER, server);

        // Sneaking with stone on the analyzer returns SUCCESS and places stone above it, while the
        // open menu stays the inventory menu. So the held item's use wins over the machine's.
        assertEquals(InteractionResult.SUCCESS, rig.useFace(new ItemStack(Items.STONE), analyzer, Direction.UP, true));
        assertTrue(rig.level.getBlockState(analyzer.above()).is(Blocks.STONE), "the stone is placed");
        assertSame(rig.player.inventoryMenu, rig.player.containerMenu, "the analyzer's menu stays shut");

        // The same sneaking click with the wrench removes the storage server. Unlike the cable,
        // which went into the inventory, the server leaves an item entity of itself at its old
        // position.
        assertEquals(InteractionResult.SUCCESS_SERVER, rig.useFace(ModItems.CABLE_WRENCH.toStack(), server, Direction.UP, true));
        assertTrue(rig.level.getBlockState(server).isAir());
        assertTrue(rig.level.getAllEntities().stream().anyMatch(entity -> entity instanceof ItemEntity item
                && item.blockPosition().equals(server) && item.getItem().is(ModItems.STORAGE_SERVER.get())), "the server drops as its item");
    }
}
