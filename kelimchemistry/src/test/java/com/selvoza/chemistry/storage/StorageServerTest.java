/*
 * Checks the storage server. It stays offline without energy and goes online once powered, and its
 * screen shows the status, node and storage counts. Its distribution mode can be cycled from a
 * screen click or a menu button. Other tests show that two servers on one network conflict and
 * that 129 nodes make a network too large. The last test checks that deposits made through a
 * storage interface land in chests by endpoint priority first and distribution mode second.
 */
package com.selvoza.chemistry.storage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selvoza.chemistry.block.entity.StorageServerBlockEntity;
import com.selvoza.chemistry.client.StorageServerScreen;
import com.selvoza.chemistry.menu.StorageServerMenu;
import com.selvoza.chemistry.registry.ModItems;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.entity.ChestBlockEntity;

import org.junit.jupiter.api.Test;

class StorageServerTest {
    @Test
    void serverGoesOnlineWithEnergyShowsItsScreenAndCyclesDistribution() {
        StorageRig rig = new StorageRig(0);
        BlockPos serverPos = rig.at(0, 0, 0);
        ChestBlockEntity chest = rig.storageNetwork(new ItemStack(Items.COAL, 5));
        // This extra cable makes three nodes, the server and two cables, which the screen reports
        // as Nodes 3/128.
        rig.place(ModItems.SERVER_CABLE.get(), rig.at(2, 0, 0));
        StorageServerBlockEntity server = (StorageServerBlockEntity) rig.level.getBlockEntity(serverPos);
        rig.tick(3);
        // No energy bank is attached yet, so ticking alone leaves the server OFFLINE.
        assertEquals(StorageNetworkStatus.OFFLINE, server.status());

        rig.power(serverPos);
        rig.tick(3);
        assertEquals(StorageNetworkStatus.ONLINE, server.status());

        rig.use(serverPos, ItemStack.EMPTY);
        rig.tick(1);
        StorageServerScreen screen = assertInstanceOf(StorageServerScreen.class, rig.client().screen);
        StorageServerMenu menu = screen.getMenu();
        assertTrue(rig.client().renderScreen().texts().containsAll(List.of("Online", "Nodes 3/128", "Storages: 1")),
                "texts: " + rig.client().renderScreen().texts());
        assertTrue(menu.currentEnergyUse() > 0);
        assertTrue(rig.awarded(StorageAdvancements.NETWORK_ONLINE));

        assertEquals(StorageDistributionMode.FILL_FIRST, menu.distributionMode());
        // This fixed-offset click hits the distribution mode control; one press moves FILL_FIRST
        // to EMPTY_FIRST.
        rig.client().click(screen.getLeftPos() + 60, screen.getTopPos() + 70, 0, false);
        rig.tick(1);
        assertEquals(StorageDistributionMode.EMPTY_FIRST, server.distributionMode());
        // Both the block entity and the client menu must show the new mode, so the change reached
        // the server and was sent back.
        assertEquals(StorageDistributionMode.EMPTY_FIRST, menu.distributionMode());
        // Changing the mode leaves items already stored where they are.
        assertEquals(5, StorageRig.count(chest, Items.COAL));
    }

    @Test
    void twoServersConflictAndNetworksPast128NodesAreTooLarge() {
        StorageRig rig = new StorageRig(20);
        rig.place(ModItems.STORAGE_SERVER.get(), rig.at(0, 0, 0));
        rig.place(ModItems.SERVER_CABLE.get(), rig.at(1, 0, 0));
        // Two servers joined by one cable form a single network with two servers, which is
        // reported as CONFLICT.
        rig.place(ModItems.STORAGE_SERVER.get(), rig.at(2, 0, 0));
        rig.power(rig.at(0, 0, 0));
        rig.tick(3);
        assertEquals(StorageNetworkStatus.CONFLICT, ((StorageServerBlockEntity) rig.level.getBlockEntity(rig.at(0, 0, 0))).status());

        // A second site at x 3800 keeps the long cable line well away from the first network.
        StorageRig wide = new StorageRig(800);
        BlockPos big = wide.at(0, 0, 0);
        wide.place(ModItems.STORAGE_SERVER.get(), big);
        // The server plus 127 cables make 128 nodes, exactly the limit, which still counts as
        // ONLINE.
        for (int x = 1; x <= 127; x++) wide.place(ModItems.SERVER_CABLE.get(), wide.at(x, 0, 0));
        wide.power(big);
        rig.tick(8);
        StorageServerBlockEntity server = (StorageServerBlockEntity) wide.level.getBlockEntity(big);
        assertEquals(StorageNetworkStatus.ONLINE, server.status());
        // One more cable makes 129 nodes, and the server turns TOO_LARGE.
        wide.place(ModItems.SERVER_CABLE.get(), wide.at(128, 0, 0));
        rig.tick(8);
        assertEquals(StorageNetworkStatus.TOO_LARGE, server.status());
    }

    @Test
    void insertionFollowsPriorityThenTheDistributionMode() {
        StorageRig rig = new StorageRig(160);
        BlockPos serverPos = rig.at(0, 0, 0);
        BlockPos interfacePos = rig.at(3, 0, 0);
        // The first chest starts with 1 coal; the second chest, on the cable at (2,0,0), starts
        // empty.
        ChestBlockEntity first = rig.storageNetwork(new ItemStack(Items.COAL, 1));
        rig.place(ModItems.SERVER_CABLE.get(), rig.at(2, 0, 0));
        rig.place(ModItems.STORAGE_INTERFACE.get(), interfacePos);
        ChestBlockEntity second = rig.chest(rig.at(2, 1, 0));
        rig.useOn(new ItemStack(ModItems.STORAGE_ENDPOINT.get()), rig.at(2, 0, 0), StorageRig.upArm(rig.at(2, 0, 0)));
        rig.power(serverPos);
        rig.tick(3);

        // FILL_FIRST sends all 4 coal to the chest that already holds coal: 1 + 4 = 5.
        deposit(rig, interfacePos);
        assertEquals(5, StorageRig.count(first, Items.COAL), "FILL_FIRST tops up the chest that holds coal");

        rig.use(serverPos, ItemStack.EMPTY);
        // Button 0 on the server menu steps the mode once: FILL_FIRST to EMPTY_FIRST here, then
        // EMPTY_FIRST to ROUND_ROBIN on the next press.
        rig.button(0);
        rig.player.closeContainer();
        deposit(rig, interfacePos);
        assertEquals(4, StorageRig.count(second, Items.COAL), "EMPTY_FIRST picks the chest with less coal");

        rig.use(serverPos, ItemStack.EMPTY);
        rig.button(0);
        rig.player.closeContainer();
        deposit(rig, interfacePos);
        // Under ROUND_ROBIN two deposits go one to each chest: the first goes from 5 to 9, the
        // second from 4 to 8.
        deposit(rig, interfacePos);
        assertEquals(9, StorageRig.count(first, Items.COAL), "ROUND_ROBIN takes the chests in turn");
        assertEquals(8, StorageRig.count(second, Items.COAL));

        rig.useOn(new ItemStack(ModItems.CABLE_WRENCH.get()), rig.at(1, 0, 0), StorageRig.upArm(rig.at(1, 0, 0)));
        // Button 4 in the wrench menu of the first chest's endpoint raises its priority, which
        // outranks the distribution mode.
        rig.button(4);
        rig.player.closeContainer();
        deposit(rig, interfacePos);
        assertEquals(13, StorageRig.count(first, Items.COAL), "a higher priority endpoint comes first");
        assertEquals(8, StorageRig.count(second, Items.COAL));
    }

    /** Opens the interface and drops 4 coal from the hotbar into its deposit slot. */
    private static void deposit(StorageRig rig, BlockPos interfacePos) {
        rig.use(interfacePos, ItemStack.EMPTY);
        rig.player.getInventory().setItem(0, new ItemStack(Items.COAL, 4));
        // The tick lets the open menu pick up the new hotbar stack before it is clicked.
        rig.tick(1);
        rig.clickSlot(rig.hotbarSlot(), false);
        rig.clickSlot(0, false);
        // An empty cursor shows the interface took all 4.
        assertTrue(rig.player.containerMenu.getCarried().isEmpty());
        // Closing here means the next step starts with no menu open.
        rig.player.closeContainer();
    }
}
