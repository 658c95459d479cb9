/*
 * Boots the game once and keeps its level and player for every test in the package, in the region
 * from x 4000. reset must run before each test because state persists between tests: it closes the
 * menu, clears the screen, the inventory and the overlay messages, and puts the player back in
 * survival with sneaking off. The other helpers place the player's actions: pos maps test
 * coordinates into the region, hold and useOn act with the main hand, charge inserts energy
 * through the item capability in a committed transaction, and dropsAt lists live dropped items at
 * a position.
 */
package com.selvoza.chemistry.item;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.StandInLauncher;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.transfer.access.ItemAccess;
import net.neoforged.neoforge.transfer.energy.EnergyHandler;
import net.neoforged.neoforge.transfer.transaction.Transaction;

/** The shared game, in this package's region (x 4000..4999), with the player reset for each test. */
final class ToolsGame {
    /**
     * Booted when the class first loads, so every test class using these fields shares this one
     * game.
     */
    static final StandInLauncher.Game GAME = StandInLauncher.boot();
    static final ServerLevel LEVEL = GAME.level;
    static final ServerPlayer PLAYER = GAME.player;

    private ToolsGame() {
    }

    static void reset() {
        // The menu is closed before the inventory is cleared, so a backpack or table menu is not
        // left pointing at items that are about to go.
        PLAYER.closeContainer();
        Minecraft.getInstance().setScreen(null);
        PLAYER.getInventory().clearContent();
        PLAYER.getInventory().setSelectedSlot(0);
        // Tests that rely on items being used up or on breaking speeds need survival mode.
        PLAYER.setCreative(false);
        PLAYER.setShiftKeyDown(false);
        PLAYER.overlayMessages().clear();
    }

    static BlockPos pos(int x, int y, int z) {
        // pos(3, 0, 10) gives (4003, 64, 10); y 0 is world y 64.
        return new BlockPos(4000 + x, 64 + y, z);
    }

    static ItemStack hold(ItemStack stack) {
        PLAYER.setItemInHand(InteractionHand.MAIN_HAND, stack);
        return stack;
    }

    /** Right-clicks the top face of the block at pos with the held item. */
    static InteractionResult useOn(BlockPos pos) {
        ItemStack held = PLAYER.getMainHandItem();
        // The clicked block is pos and the face is UP, so a block item places its block at
        // pos.above().
        return held.getItem().useOn(new UseOnContext(LEVEL, PLAYER, InteractionHand.MAIN_HAND, held, pos, Direction.UP,
                Vec3.atCenterOf(pos)));
    }

    /** Charges an item through its energy capability, as a charger does; returns what went in. */
    static int charge(ItemStack stack, int amount) {
        EnergyHandler energy = Capabilities.Energy.ITEM.getCapability(stack, ItemAccess.forStack(stack));
        // Without the commit, closing the transaction would undo the insert.
        try (Transaction transaction = Transaction.openRoot()) {
            // Returns what the handler accepted, which may be less than asked: 1000 asked gives
            // 160 for a drill.
            int inserted = energy.insert(amount, transaction);
            transaction.commit();
            return inserted;
        }
    }

    static List<ItemStack> dropsAt(BlockPos pos) {
        return LEVEL.getAllEntities().stream()
                .filter(entity -> entity instanceof ItemEntity && !entity.isRemoved()
                        && entity.blockPosition().equals(pos))
                .map(entity -> ((ItemEntity) entity).getItem())
                .toList();
    }
}
