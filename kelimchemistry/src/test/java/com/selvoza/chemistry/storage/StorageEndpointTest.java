/*
 * Exercises the endpoints that join network cables to chests. Each test builds a server, a cable
 * line and chests one block above the cables, then installs endpoints by using them on a cable's
 * upper arm. Endpoints are configured through the cable wrench's menu, and only then is the server
 * powered and ticked so transfers run. The tests cover item filters and the redstone mode cycle,
 * an export that passes over an item no storage accepts, and tag matching with blacklist
 * inversion.
 */
package com.selvoza.chemistry.storage;

import static com.selvoza.chemistry.storage.StorageRig.upArm;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selvoza.chemistry.block.entity.ServerCableBlockEntity;
import com.selvoza.chemistry.client.StorageEndpointScreen;
import com.selvoza.chemistry.menu.StorageEndpointMenu;
import com.selvoza.chemistry.registry.ModItems;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;

import org.junit.jupiter.api.Test;

class StorageEndpointTest {
    @Test
    void endpointsInstallMoveItemsAndHonourTheirFilterAndRedstoneMode() {
        // Offset 40 puts this site at x 3040; the cables at (1..4,0,0) run from the server, and
        // each chest sits directly above its cable.
        StorageRig rig = new StorageRig(40);
        BlockPos serverPos = rig.at(0, 0, 0);
        rig.place(ModItems.STORAGE_SERVER.get(), serverPos);
        for (int x = 1; x <= 4; x++) rig.place(ModItems.SERVER_CABLE.get(), rig.at(x, 0, 0));
        ChestBlockEntity storage = rig.chest(rig.at(1, 1, 0), new ItemStack(Items.IRON_INGOT, 10));
        ChestBlockEntity imports = rig.chest(rig.at(2, 1, 0));
        ChestBlockEntity exports = rig.chest(rig.at(3, 1, 0), new ItemStack(Items.COAL, 5));
        // upArm aims 0.4 above the cable's centre, which selects the cable's upward side, the one
        // facing the chest.
        rig.useOn(new ItemStack(ModItems.STORAGE_ENDPOINT.get()), rig.at(1, 0, 0), upArm(rig.at(1, 0, 0)));
        rig.useOn(new ItemStack(ModItems.IMPORT_ENDPOINT.get()), rig.at(2, 0, 0), upArm(rig.at(2, 0, 0)));
        assertTrue(rig.awarded(StorageAdvancements.STORAGE_ATTACHED));

        // The wrench opens the import endpoint's menu: coal into its filter, redstone mode HIGH.
        rig.useOn(new ItemStack(ModItems.CABLE_WRENCH.get()), rig.at(2, 0, 0), upArm(rig.at(2, 0, 0)));
        // One coal is put into hotbar slot 0 while the wrench menu is open; picking it up,
        // clicking filter slot 0 and clicking the hotbar again leaves coal as filter entry 0.
        rig.player.getInventory().setItem(0, new ItemStack(Items.COAL));
        StorageEndpointScreen screen = assertInstanceOf(StorageEndpointScreen.class, rig.client().screen);
        rig.clickSlot(rig.hotbarSlot(), false);
        rig.clickSlot(0, false);
        rig.clickSlot(rig.hotbarSlot(), false);
        // Each redstone mode draws its label whole, and the three differ; three presses come round to ALWAYS.
        Set<String> modeLabels = new HashSet<>();
        for (int press = 0; press < 3; press++) {
            // Each label is looked up from the menu's current mode before that press, so the set
            // collects three consecutive modes.
            modeLabels.add(rig.drawnWhole("screen.kelimchemistry.storage_endpoint.redstone." + screen.getMenu().redstoneMode().serializedName()));
            rig.button(5);
            rig.tick(1);
        }
        assertEquals(3, modeLabels.size());
        // This fourth press moves the mode one step past a full cycle, from ALWAYS to HIGH.
        rig.button(5);
        rig.tick(1);
        StorageEndpointMenu menu = screen.getMenu();
        assertEquals(StorageRedstoneMode.HIGH, menu.redstoneMode());
        ServerCableBlockEntity cable = (ServerCableBlockEntity) rig.level.getBlockEntity(rig.at(2, 0, 0));
        // The endpoint's settings are stored on the cable's block entity, keyed by the side they
        // face, here UP.
        assertTrue(cable.configuration(Direction.UP).getFilterEntry(0).is(Items.COAL));
        rig.player.closeContainer();
        // A storage endpoint set to HIGH is left out with no signal, though its fuller chest would come first.
        ChestBlockEntity idle = rig.chest(rig.at(4, 1, 0), new ItemStack(Items.GOLD_INGOT), new ItemStack(Items.GOLD_INGOT));
        rig.useOn(new ItemStack(ModItems.STORAGE_ENDPOINT.get()), rig.at(4, 0, 0), upArm(rig.at(4, 0, 0)));
        rig.useOn(new ItemStack(ModItems.CABLE_WRENCH.get()), rig.at(4, 0, 0), upArm(rig.at(4, 0, 0)));
        // One press from the default ALWAYS sets this storage endpoint to HIGH too.
        rig.button(5);
        rig.player.closeContainer();

        // As the mod has it, an export endpoint empties its chest into the network and an import endpoint fills its chest.
        rig.useOn(new ItemStack(ModItems.EXPORT_ENDPOINT.get()), rig.at(3, 0, 0), upArm(rig.at(3, 0, 0)));
        // Power reaches the server only after every endpoint is configured, so no transfer runs
        // under default settings.
        rig.power(serverPos);
        rig.tick(10);
        // All 5 coal left the export chest and went only to the storage endpoint at (1,0,0), since
        // the one at (4,0,0) needs a signal.
        assertEquals(0, StorageRig.count(exports, Items.COAL));
        assertEquals(5, StorageRig.count(storage, Items.COAL));
        assertEquals(0, StorageRig.count(idle, Items.COAL));
        assertEquals(0, StorageRig.count(imports, Items.COAL), "no signal: the HIGH import endpoint is inactive");

        // A redstone block under the import endpoint's cable gives it a signal; flag 3 notifies
        // neighbours and sends the change to clients.
        rig.level.setBlock(rig.at(2, -1, 0), Blocks.REDSTONE_BLOCK.defaultBlockState(), 3);
        rig.tick(10);
        // Once signalled, the import pulls all 5 coal from the network into its chest.
        assertEquals(5, StorageRig.count(imports, Items.COAL));
        assertEquals(10, StorageRig.count(storage, Items.IRON_INGOT), "iron does not pass the import filter");
        assertEquals(0, StorageRig.count(imports, Items.IRON_INGOT));
    }

    @Test
    void anExportEndpointMovesPastAnItemThatNoStorageTakes() {
        StorageRig rig = new StorageRig(240);
        ChestBlockEntity storage = rig.storageNetwork();
        rig.place(ModItems.SERVER_CABLE.get(), rig.at(2, 0, 0));
        // Iron fills the source chest's first slot and coal its second, so the export meets the
        // refused iron before the coal.
        ChestBlockEntity source = rig.chest(rig.at(2, 1, 0), new ItemStack(Items.IRON_INGOT, 2), new ItemStack(Items.COAL, 2));
        rig.useOn(new ItemStack(ModItems.EXPORT_ENDPOINT.get()), rig.at(2, 0, 0), upArm(rig.at(2, 0, 0)));
        // The storage endpoint's filter takes coal only, so the iron in the first slot stays.
        rig.useOn(new ItemStack(ModItems.CABLE_WRENCH.get()), rig.at(1, 0, 0), upArm(rig.at(1, 0, 0)));
        rig.player.getInventory().setItem(0, new ItemStack(Items.COAL));
        rig.clickSlot(rig.hotbarSlot(), false);
        rig.clickSlot(0, false);
        rig.clickSlot(rig.hotbarSlot(), false);
        rig.player.closeContainer();
        rig.power(rig.at(0, 0, 0));
        rig.tick(10);
        // Both coal arrive even though the iron ahead of them has nowhere to go.
        assertEquals(2, StorageRig.count(storage, Items.COAL));
        assertEquals(2, StorageRig.count(source, Items.IRON_INGOT));
    }

    @Test
    void tagMatchingWidensTheFilterAndBlacklistInvertsIt() {
        StorageRig rig = new StorageRig(180);
        BlockPos serverPos = rig.at(0, 0, 0);
        rig.place(ModItems.STORAGE_SERVER.get(), serverPos);
        rig.place(ModItems.SERVER_CABLE.get(), rig.at(1, 0, 0));
        rig.place(ModItems.SERVER_CABLE.get(), rig.at(2, 0, 0));
        ChestBlockEntity storage = rig.chest(rig.at(1, 1, 0));
        // Three kinds: iron becomes the filter entry, gold shares a tag with iron, and coal shares
        // none.
        ChestBlockEntity source = rig.chest(rig.at(2, 1, 0),
                new ItemStack(Items.IRON_INGOT, 2), new ItemStack(Items.GOLD_INGOT, 2), new ItemStack(Items.COAL, 2));
        rig.useOn(new ItemStack(ModItems.STORAGE_ENDPOINT.get()), rig.at(1, 0, 0), upArm(rig.at(1, 0, 0)));
        rig.useOn(new ItemStack(ModItems.EXPORT_ENDPOINT.get()), rig.at(2, 0, 0), upArm(rig.at(2, 0, 0)));

        rig.useOn(new ItemStack(ModItems.CABLE_WRENCH.get()), rig.at(2, 0, 0), upArm(rig.at(2, 0, 0)));
        rig.player.getInventory().setItem(0, new ItemStack(Items.IRON_INGOT));
        rig.clickSlot(rig.hotbarSlot(), false);
        rig.clickSlot(0, false);
        // Before any button press, the screen shows whitelist, tags off and exact data matching.
        rig.drawnWhole("screen.kelimchemistry.item_cable_connection.whitelist");
        rig.drawnWhole("screen.kelimchemistry.item_cable_connection.tags_off");
        rig.drawnWhole("screen.kelimchemistry.item_cable_connection.data_exact");
        // Button 2 switches data matching to ignored; button 1 is then pressed before closing, and
        // gold moving below relies on tag matching being on.
        rig.button(2);
        rig.tick(1);
        rig.drawnWhole("screen.kelimchemistry.item_cable_connection.data_ignored");
        rig.button(1);
        rig.player.closeContainer();
        rig.power(serverPos);
        rig.tick(10);
        assertEquals(2, StorageRig.count(storage, Items.IRON_INGOT));
        assertEquals(2, StorageRig.count(storage, Items.GOLD_INGOT), "gold shares c:ingots with the iron entry");
        // Coal matches neither the iron entry nor its tags, so the whitelist keeps it in the
        // source.
        assertEquals(2, StorageRig.count(source, Items.COAL));

        rig.useOn(new ItemStack(ModItems.CABLE_WRENCH.get()), rig.at(2, 0, 0), upArm(rig.at(2, 0, 0)));
        // Button 0 flips the list to a blacklist; the server is still powered, so ten more ticks
        // let the remaining coal move.
        rig.button(0);
        rig.player.closeContainer();
        rig.tick(10);
        assertEquals(2, StorageRig.count(storage, Items.COAL), "the blacklist lets all but ingots through");
    }
}
