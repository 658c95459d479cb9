/*
 * Renders one client frame over chosen block entities and checks what the cable, tank and energy
 * bank renderers submit. It checks the cable's connectors and their mode colours, the tank's fluid
 * column height and the banks' charge bars. Submissions come back in render order, so the
 * assertions pick them out by index.
 */
package com.selvoza.chemistry.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selvoza.chemistry.item.EnergyBankItem;
import com.selvoza.chemistry.registry.ModItems;

import java.util.Arrays;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeStorage;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

/** The cable, tank and energy bank renderers in a client frame. */
class TransportRenderTest {
    private static List<SubmitNodeStorage.Submission> frame(TransportRig rig, BlockPos... positions) {
        // Renders only the listed block entities, in the order given, and returns the submissions
        // recorded for that frame.
        Minecraft.getInstance().renderFrame(Arrays.stream(positions).map(rig.level::getBlockEntity).toList(), List.of(), -1, -1, 0.0F);
        return Minecraft.getInstance().lastSubmissions.submissions;
    }

    private static double maxY(SubmitNodeStorage.Submission submission) {
        // The highest vertex y of a submission, used as the top of the fluid column; a submission
        // without vertices throws.
        return submission.vertices().stream().mapToDouble(v -> v.position().y()).max().orElseThrow();
    }

    @Test
    void cableTankAndBankRenderersSubmitTheirState() {
        TransportRig rig = new TransportRig(10);
        BlockPos cable = rig.at(1, 0, 0);
        rig.chest(rig.at(0, 0, 0));
        rig.chest(rig.at(2, 0, 0));
        rig.place(ModItems.ITEM_CABLE, cable);
        BlockPos tank = rig.at(0, 0, 3);
        rig.place(ModItems.WATER_TANK, tank);
        // Eight buckets of 1000 bring the tank to 8000 of its 16000, half full.
        for (int i = 0; i < 8; i++) rig.useFace(new ItemStack(Items.WATER_BUCKET), tank, Direction.UP, false);
        for (int x = 0; x < 2; x++) {
            ItemStack bank = ModItems.ENERGY_BANK.toStack();
            // Both banks are placed with stored energy so each draws a charge bar.
            EnergyBankItem.setStoredEnergy(bank, 250_000);
            rig.place(bank, rig.at(x, 0, 6));
        }
        rig.game.tick(2);

        List<SubmitNodeStorage.Submission> drawn = frame(rig, cable, tank, rig.at(0, 0, 6), rig.at(1, 0, 6));
        // Five submissions: the cable's two connectors, one fluid column, and one charge bar per
        // bank.
        assertEquals(5, drawn.size());
        assertTrue(drawn.get(0).vertices().stream().allMatch(v -> v.position().x() < cable.getX() + 0.5), "the west (IN) connector");
        assertTrue(drawn.get(1).vertices().stream().allMatch(v -> v.position().x() > cable.getX() + 0.5), "the east (OUT) connector");
        // The IN and OUT connectors differ in their red channel.
        assertNotEquals(drawn.get(0).vertices().get(0).red(), drawn.get(1).vertices().get(0).red());
        assertEquals(20, drawn.get(2).vertices().size(), "the tank's fluid column");
        // Half full puts the column top at y + 0.5, which equals 0.07 + 0.86 * 0.5.
        assertEquals(tank.getY() + 0.5, maxY(drawn.get(2)), 1e-3);
        assertEquals(List.of(36, 36), List.of(drawn.get(3).vertices().size(), drawn.get(4).vertices().size()), "the charge bars");

        // Drawing four buckets leaves 4000 of 16000, a quarter.
        for (int i = 0; i < 4; i++) rig.useFace(new ItemStack(Items.BUCKET), tank, Direction.UP, false);
        // The OUT colour is read from the earlier frame before the wrench switches the east side
        // to IN_OUT.
        int outColour = drawn.get(1).vertices().get(0).red();
        rig.useArm(ModItems.CABLE_WRENCH.toStack(), cable, Direction.EAST, false);
        drawn = frame(rig, cable, tank);
        assertNotEquals(outColour, drawn.get(1).vertices().get(0).red(), "the IN_OUT colour");
        // The column top follows 0.07 + 0.86 * fill, here with a fill of 0.25.
        assertEquals(tank.getY() + 0.07 + 0.86 * 0.25, maxY(drawn.get(2)), 1e-3);
    }
}
