/*
 * Checks the sample archive through its item capability, its screen and its wrench pickup. The
 * first test inserts 6 carbon samples through the block's item handler and shows that a non-sample
 * is refused. It then hides and shows carbon with the screen's filter controls, takes some out by
 * clicking, and breaks and re-places the block to see the remaining count survive. The second test
 * fills one sample's slot to just under its 4096 cap and drops a carried stack on the deposit slot
 * to show the overflow staying on the cursor.
 */
package com.selvoza.chemistry.storage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selvoza.chemistry.block.entity.SampleArchiveBlockEntity;
import com.selvoza.chemistry.client.SampleArchiveScreen;
import com.selvoza.chemistry.core.ChemicalSample;
import com.selvoza.chemistry.registry.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.transaction.Transaction;

import org.junit.jupiter.api.Test;

class SampleArchiveTest {
    /**
     * Adds up the counts of every entry holding the given sample, so several entries for one
     * sample still total correctly; with no match the sum is 0.
     */
    private static int countOf(SampleArchiveBlockEntity archive, ChemicalSample sample) {
        return archive.entries().stream().filter(entry -> entry.sample() == sample).mapToInt(SampleArchiveEntry::count).sum();
    }

    @Test
    void archiveStoresSamplesFiltersGivesThemBackAndKeepsThemWhenPickedUp() {
        StorageRig rig = new StorageRig(80);
        BlockPos pos = rig.at(0, 0, 0);
        rig.place(ModItems.SAMPLE_ARCHIVE.get(), pos);
        ItemStack carbon = ModItems.sampleItem(ChemicalSample.CARBON).orElseThrow().toStack(6);
        var handler = rig.level.getCapability(Capabilities.Item.BLOCK, pos, Direction.UP);
        try (Transaction transaction = Transaction.openRoot()) {
            int inserted = 0;
            // Walks the handler's slots, asking each for only what is still missing (6 minus
            // inserted so far), and stops once 6 are in or the slots run out.
            for (int slot = 0; slot < handler.size() && inserted < 6; slot++) {
                inserted += handler.insert(slot, ItemResource.of(carbon), 6 - inserted, transaction);
            }
            assertEquals(6, inserted);
            // Without this commit the inserts would be undone when the root transaction closes at
            // the end of the try block.
            transaction.commit();
        }
        try (Transaction transaction = Transaction.openRoot()) {
            // This transaction is never committed, so closing it would roll back an insert even if
            // one had happened.
            assertEquals(0, handler.insert(0, ItemResource.of(new ItemStack(Items.COAL)), 1, transaction), "only samples go in");
        }
        SampleArchiveBlockEntity archive = (SampleArchiveBlockEntity) rig.level.getBlockEntity(pos);
        assertEquals(6, countOf(archive, ChemicalSample.CARBON));

        rig.use(pos, ItemStack.EMPTY);
        rig.tick(2);
        SampleArchiveScreen screen = assertInstanceOf(SampleArchiveScreen.class, rig.client().screen);
        // These clicks aim at the screen's filter controls by fixed offsets from its top-left
        // corner, so moving those widgets breaks the test.
        rig.client().click(screen.getLeftPos() + 160, screen.getTopPos() + 35, 0, false);
        assertTrue(rig.client().renderScreen().items().stream().noneMatch(stack -> stack.is(carbon.getItem())), "COMPOUNDS hides carbon");
        // This second control brings carbon back into view so it can be clicked.
        rig.client().click(screen.getLeftPos() + 90, screen.getTopPos() + 35, 0, false);
        rig.clickDrawn(carbon.getItem(), 0);
        rig.tick(1);
        assertTrue(rig.player.getInventory().getItem(0).is(carbon.getItem()));
        // How many a click takes is left open, so the check is relative: what reached hotbar slot
        // 0 is exactly what left the archive.
        int taken = rig.player.getInventory().getItem(0).getCount();
        assertEquals(6 - taken, countOf(archive, ChemicalSample.CARBON));
        assertTrue(taken > 0);

        rig.player.closeContainer();
        // Sneaking while using the wrench picks the block up; shift is cleared straight after so
        // later uses are plain clicks.
        rig.player.setShiftKeyDown(true);
        rig.use(pos, new ItemStack(ModItems.CABLE_WRENCH.get()));
        rig.player.setShiftKeyDown(false);
        assertTrue(rig.level.getBlockState(pos).isAir());
        // Hotbar slot 0 still holds the taken carbon, so the picked-up archive lands in slot 1.
        ItemStack picked = rig.player.getInventory().getItem(1);
        assertTrue(picked.is(ModItems.SAMPLE_ARCHIVE.get()), "picked up: " + picked);
        // Re-placing the picked item must restore its stored entries, so the count equals the one
        // from before the pickup.
        rig.useOn(picked, pos, net.minecraft.world.phys.Vec3.atCenterOf(pos));
        assertEquals(6 - taken, countOf((SampleArchiveBlockEntity) rig.level.getBlockEntity(pos), ChemicalSample.CARBON));
    }

    @Test
    void depositSlotStoresCarriedSamplesUpTo4096Each() {
        StorageRig rig = new StorageRig(200);
        BlockPos pos = rig.at(0, 0, 0);
        rig.place(ModItems.SAMPLE_ARCHIVE.get(), pos);
        SampleArchiveBlockEntity archive = (SampleArchiveBlockEntity) rig.level.getBlockEntity(pos);
        var handler = rig.level.getCapability(Capabilities.Item.BLOCK, pos, Direction.UP);
        ItemStack hydrogen = ModItems.sampleItem(ChemicalSample.HYDROGEN).orElseThrow().toStack(1);
        // The handler's slot index for a sample is its ordinal, so this targets hydrogen's own
        // slot.
        int slot = ChemicalSample.HYDROGEN.ordinal();
        try (Transaction transaction = Transaction.openRoot()) {
            // 4090 leaves room for exactly 6 more below the 4096 cap.
            assertEquals(4090, handler.insert(slot, ItemResource.of(hydrogen), 4090, transaction));
            transaction.commit();
        }

        rig.use(pos, ItemStack.EMPTY);
        rig.player.getInventory().setItem(0, hydrogen.copyWithCount(10));
        rig.tick(1);
        rig.clickSlot(rig.hotbarSlot(), false);
        // Dropping the carried 10 on menu slot 0, the deposit slot, stores 6 to reach 4096 and
        // leaves 4.
        rig.clickSlot(0, false);
        rig.tick(1);
        assertEquals(4096, countOf(archive, ChemicalSample.HYDROGEN));
        assertEquals(4, rig.player.containerMenu.getCarried().getCount(), "what does not fit stays on the cursor");
    }
}
