/*
 * Checks the mod's handling of dropped items in a small world. It covers ItemEntity motion after a
 * tick near the player, in water and under a cap on how many items are simulated, and how the
 * enhanced renderer poses an item at rest. drop spawns one item at a fixed height with a chosen
 * sideways and vertical speed. Server and client options are set per test and restored in finally
 * blocks.
 */
package com.selvoza.chemistry.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selvoza.chemistry.config.ClientConfig;
import com.selvoza.chemistry.config.ServerConfig;
import com.selvoza.chemistry.registry.ModItems;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeStorage;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.fml.loading.StandInLauncher;
import org.joml.Vector3f;
import org.junit.jupiter.api.Test;

/** Dropped items near the player bounce, slow and float; the enhanced renderer lays resting items down. */
class DroppedItemPhysicsTest {
    private static ItemEntity drop(StandInLauncher.Game game, ItemLike item, double x, double z, double vx, double vy) {
        // Every drop starts at y 65.3 with no z motion, so only the x and y speeds vary between
        // drops.
        ItemEntity entity = new ItemEntity(game.level, x, 65.3, z, new ItemStack(item));
        entity.setDeltaMovement(vx, vy, 0.0);
        game.level.addFreshEntity(entity);
        return entity;
    }

    @Test
    void itemsNearThePlayerBounceAndSlowAndTheRendererDrawsThem() {
        StandInLauncher.Game game = WorldClientGame.start(2, 2);
        WorldClientGame.floor(game, 0, 0, 20);
        double x = WorldClientGame.BASE_X + 4.5;
        ServerConfig.DROPPED_ITEM_PHYSICS_DISTANCE.set(8);
        try {
            ItemEntity stick = drop(game, Items.STICK, x, 4.5, 0.1, -0.5);
            ItemEntity analyzer = drop(game, ModItems.CHEMICAL_ANALYZER.get(), x, 6.5, 0.1, -0.5);
            ItemEntity far = drop(game, Items.STICK, x + 12, 4.5, 0.1, -0.5);
            game.tick(1);

            // Landing at 0.5 per tick bounces back up at 0.38 of it; vanilla's own landing leaves 0.0588 sideways.
            assertEquals(0.19, stick.getDeltaMovement().y, 1e-6);
            // Sideways, the stick keeps 0.62 of vanilla's speed, which is 0.036456, while the
            // analyzer block item keeps only 0.42 of it, which is 0.024696.
            assertEquals(0.0588 * 0.62, stick.getDeltaMovement().x, 1e-6);
            assertEquals(0.0588 * 0.42, analyzer.getDeltaMovement().x, 1e-6);
            // Twelve blocks further along x, the far stick keeps vanilla's landing motion
            // unchanged.
            assertEquals(0.0, far.getDeltaMovement().y, 1e-6, "outside the configured distance vanilla motion stays");
            assertEquals(0.0588, far.getDeltaMovement().x, 1e-6);

            game.tick(20);
            // Once it rests on the ground, sliding below 0.005 per tick stops.
            assertTrue(stick.onGround());
            // The speed must be exactly zero, not merely small.
            assertEquals(0.0, stick.getDeltaMovement().x, 1e-9);

            // The mod's renderer is registered for item entities, and the client option decides at
            // draw time which pose it uses, so the same resting stick can be drawn both ways.
            assertInstanceOf(EnhancedDroppedItemRenderer.class, EntityRenderers.rendererFor(EntityTypes.ITEM));
            ClientConfig.ENABLE_ENHANCED_DROPPED_ITEMS.set(true);
            assertEquals(0.0f, upAxisHeight(stick), 1e-4f, "enhanced: a flat item rests lying on its back");
            ClientConfig.ENABLE_ENHANCED_DROPPED_ITEMS.set(false);
            assertEquals(1.0f, upAxisHeight(stick), 1e-4f, "vanilla: the item stands upright and spins");
        } finally {
            ServerConfig.DROPPED_ITEM_PHYSICS_DISTANCE.set(ServerConfig.DROPPED_ITEM_PHYSICS_DISTANCE.getDefault());
            ClientConfig.ENABLE_ENHANCED_DROPPED_ITEMS.set(true);
            WorldClientGame.clearItems(game);
        }
    }

    /** How far up the drawn item's own up axis points, from the client frame's item submission. */
    private static float upAxisHeight(ItemEntity item) {
        // Draws one frame holding only this item with partial tick 0, then reads the first
        // submission the frame recorded.
        Minecraft.getInstance().renderFrame(List.of(), List.of(item), -1, -1, 0.0F);
        SubmitNodeStorage.Submission submission = Minecraft.getInstance().lastSubmissions.submissions.getFirst();
        assertEquals(Items.STICK, submission.item().getItem());
        // Turns the local up vector by the submitted pose: 1 means upright and 0 means lying flat.
        return submission.pose().transformDirection(new Vector3f(0, 1, 0)).normalize().y;
    }

    @Test
    void itemsFloatInWaterAndOnlyTheBudgetGetsPhysics() {
        StandInLauncher.Game game = WorldClientGame.start(102, 2);
        WorldClientGame.floor(game, 100, 0, 10);
        double x = WorldClientGame.BASE_X + 101.5;
        game.level.setBlock(new BlockPos(WorldClientGame.BASE_X + 104, 65, 8), Blocks.WATER.defaultBlockState(), 3);
        // x + 3 and z 8.5 put the stick inside the water block set just above.
        ItemEntity floating = drop(game, Items.STICK, x + 3, 8.5, 0.0, -0.1);
        game.tick(1);
        // In water the fall eases toward a rise: -0.098 * 0.78 + 0.012.
        assertEquals(-0.098 * 0.78 + 0.012, floating.getDeltaMovement().y, 1e-6);
        // Discarded so it does not count toward the simulation cap below.
        floating.discard();

        ServerConfig.MAX_SIMULATED_DROPPED_ITEMS.set(16);
        try {
            List<ItemEntity> items = new ArrayList<>();
            // 18 sticks on a 6 by 3 grid: i % 6 gives x offsets 0 to 5, and i / 6 adds 0, 1 or 2
            // to z 1.5.
            for (int i = 0; i < 18; i++) items.add(drop(game, Items.STICK, x + (i % 6), 1.5 + i / 6, 0.0, -0.5));
            game.tick(1);
            // A bounce leaves more than 0.1 upward (0.19 in the first test), so exactly 16 bounced
            // and the two over the cap kept vanilla motion.
            assertEquals(16, items.stream().filter(item -> item.getDeltaMovement().y > 0.1).count());
        } finally {
            ServerConfig.MAX_SIMULATED_DROPPED_ITEMS.set(ServerConfig.MAX_SIMULATED_DROPPED_ITEMS.getDefault());
            WorldClientGame.clearItems(game);
        }
    }
}
