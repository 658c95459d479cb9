package com.selvoza.chemistry.client;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.StandInLauncher;

/** The shared game, set up for this package's region (x 5000 to 5999): an empty-handed player with no menu open. */
final class WorldClientGame {
    /**
     * This package uses only x 5000 to 5999, so its blocks and items never overlap those of other
     * packages in the shared world.
     */
    static final int BASE_X = 5000;

    private WorldClientGame() {
    }

    static StandInLauncher.Game start(int x, int z) {
        StandInLauncher.Game game = StandInLauncher.boot();
        ServerPlayer player = game.player;
        // A menu left open by an earlier test would otherwise stay as containerMenu.
        if (player.containerMenu != player.inventoryMenu) {
            player.closeContainer();
        }
        Minecraft.getInstance().setScreen(null);
        player.getInventory().clearContent();
        player.getInventory().setSelectedSlot(0);
        // The +0.5 centres the player on the block, and y 65 stands the player on a floor at y 64.
        player.setPos(BASE_X + x + 0.5, 65, z + 0.5);
        // The client must see the cleared inventory before the test acts.
        Minecraft.getInstance().syncInventory();
        return game;
    }

    /** Removes the dropped items lying in this package's region. */
    static void clearItems(StandInLauncher.Game game) {
        game.level.getAllEntities().stream()
                .filter(entity -> entity instanceof ItemEntity && entity.getX() >= BASE_X && entity.getX() < BASE_X + 1000)
                .forEach(Entity::discard);
    }

    /** A stone floor at y 64, x..x+size-1 and z..z+size-1 of the region, as the world would have. */
    static void floor(StandInLauncher.Game game, int x, int z, int size) {
        for (int dx = 0; dx < size; dx++) {
            for (int dz = 0; dz < size; dz++) {
                // Flag 3 updates neighbours and sends the change to clients.
                game.level.setBlock(new BlockPos(BASE_X + x + dx, 64, z + dz), Blocks.STONE.defaultBlockState(), 3);
            }
        }
    }

    /** The player places the item's block on top of the block below pos, from the main hand. */
    static void place(StandInLauncher.Game game, Item item, BlockPos pos) {
        ServerPlayer player = game.player;
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item));
        BlockPos below = pos.below();
        // The click hits the top face of the block below at its centre, so the new block goes at
        // pos.
        item.useOn(new UseOnContext(game.level, player, InteractionHand.MAIN_HAND, player.getMainHandItem(), below,
                Direction.UP, Vec3.atCenterOf(below).add(0, 0.5, 0)));
    }
}
