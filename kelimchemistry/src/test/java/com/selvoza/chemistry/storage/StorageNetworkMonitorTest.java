/*
 * Checks the network monitor. Once the server is powered, the block state reports online. The
 * screen shows the status, node and storage counts and indexed totals that the menu carries. The
 * test then grows the network to exactly the 128-node limit and checks that the monitor still
 * reports online with the full count.
 */
package com.selvoza.chemistry.storage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selvoza.chemistry.block.StorageNetworkMonitorBlock;
import com.selvoza.chemistry.client.StorageNetworkMonitorScreen;
import com.selvoza.chemistry.menu.StorageNetworkMonitorMenu;
import com.selvoza.chemistry.registry.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

class StorageNetworkMonitorTest {
    @Test
    void monitorShowsTheNetworksStatusAndCounts() {
        StorageRig rig = new StorageRig(100);
        BlockPos monitorPos = rig.at(2, 0, 0);
        rig.storageNetwork(new ItemStack(Items.IRON_INGOT, 10), new ItemStack(Items.COAL, 3));
        rig.place(ModItems.STORAGE_NETWORK_MONITOR.get(), monitorPos);
        rig.power(rig.at(0, 0, 0));
        rig.tick(3);
        // ONLINE is a block state property, so it can be checked before any screen is opened.
        assertTrue(rig.level.getBlockState(monitorPos).getValue(StorageNetworkMonitorBlock.ONLINE));

        rig.use(monitorPos, ItemStack.EMPTY);
        rig.tick(1);
        StorageNetworkMonitorScreen screen = assertInstanceOf(StorageNetworkMonitorScreen.class, rig.client().screen);
        assertTrue(rig.client().renderScreen().texts().contains("Online"));
        StorageNetworkMonitorMenu menu = screen.getMenu();
        assertEquals(StorageNetworkStatus.ONLINE, menu.status());
        // Three nodes are the server, the cable and the monitor; the single storage node is the
        // chest's endpoint; 13 items come from 10 iron plus 3 coal, which are 2 kinds.
        assertEquals(3, menu.networkNodeCount());
        assertEquals(1, menu.storageNodeCount());
        assertEquals(13, menu.indexedItemCount());
        assertEquals(2, menu.indexedTypeCount());
        // The metrics are drawn whole.
        rig.drawnWhole("screen.kelimchemistry.storage_server.nodes", 3, 128);
        rig.drawnWhole("screen.kelimchemistry.storage_server.transfers", menu.activeTransfers());
        rig.drawnWhole("screen.kelimchemistry.storage_monitor.idle_cost", menu.maintenanceEnergyUse());

        // At the 128 node limit the count is as wide as it gets while the server controls the monitor.
        for (int z = 1; z <= 125; z++) rig.place(ModItems.SERVER_CABLE.get(), rig.at(1, 0, -z));
        // 125 cables from z -1 to -125, joined to the cable at (1,0,0), raise the count from 3 to
        // 128.
        rig.tick(10);
        assertEquals(StorageNetworkStatus.ONLINE, menu.status());
        rig.drawnWhole("screen.kelimchemistry.storage_server.nodes", 128, 128);
    }
}
