/*
 * Electric tool tests charge drills and saws through ToolsGame.charge, put them in the main hand,
 * and break blocks with mine(), which records the destroy progress per tick before breaking. Each
 * block goes in its own column, counted by a shared x, so dropsAt at one position never sees drops
 * from another. Energy is followed as a running total: each insert is capped at 160, so two
 * inserts give a drill 320 and five give a saw 800, and each block a tool works on costs one
 * energyPerBlock. The expected speeds follow the vanilla formula of tool speed divided by block
 * hardness, then by 30 if the block can be harvested and by 100 if not.
 */
package com.selvoza.chemistry.item;

import static com.selvoza.chemistry.item.ToolsGame.LEVEL;
import static com.selvoza.chemistry.item.ToolsGame.PLAYER;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selvoza.chemistry.registry.ModBlocks;
import com.selvoza.chemistry.registry.ModItems;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Mining drills and electric saws, charged through their energy capability and used by the player. */
class ElectricToolsTest {
    @BeforeEach
    void reset() {
        // Resets the shared player so that no tool or menu is carried over from another test.
        ToolsGame.reset();
    }

    /** Breaks a block with the held tool; returns the mining progress per tick it had. */
    private static float mine(int x, Block block) {
        // ToolsGame.pos adds 64 to y, so the block sits at world y 64 on the z 10 row.
        BlockPos pos = ToolsGame.pos(x, 0, 10);
        LEVEL.setBlock(pos, block.defaultBlockState(), 3);
        // Read before the break, since the position is air afterwards.
        float progress = LEVEL.getBlockState(pos).getDestroyProgress(PLAYER, LEVEL, pos);
        // Breaking through the player's game mode is what lets the held tool pay energy and decide
        // the drops.
        assertTrue(PLAYER.gameMode.destroyBlock(pos));
        assertTrue(LEVEL.getBlockState(pos).isAir());
        return progress;
    }

    @Test
    void chargedDrillsMinePickaxeAndShovelBlocksAtTheirSpeedAndPayPerBlock() {
        int x = 0;
        for (MiningDrillItem drill : List.of(ModItems.MINING_DRILL_IRON.get(), ModItems.MINING_DRILL_DIAMOND.get(),
                ModItems.MINING_DRILL_NETHERITE.get())) {
            MiningDrillItem.DrillTier tier = drill.tier();
            ItemStack stack = ToolsGame.hold(new ItemStack(drill));
            // Asking for 1000 puts in only 160, the cap for one insert; the next line adds another
            // 160, so 320 is stored.
            assertEquals(160, ToolsGame.charge(stack, 1000), "max insert per operation");
            ToolsGame.charge(stack, 160);

            // Stone has hardness 1.5 and the charged drill harvests it, so the divisor is 30: a
            // speed of 6 would give 6 / 1.5 / 30, about 0.133.
            assertEquals(tier.speed() / 1.5F / 30, mine(x, Blocks.STONE), 1e-6);
            assertEquals(List.of(Items.COBBLESTONE), ToolsGame.dropsAt(ToolsGame.pos(x++, 0, 10)).stream().map(ItemStack::getItem).toList());
            // One stone block costs one energyPerBlock of the 320.
            assertEquals(320 - tier.energyPerBlock(), MiningDrillItem.storedEnergy(stack));
            // Dirt, hardness 0.5, is mined at drill speed too and costs a second block's energy.
            assertEquals(tier.speed() / 0.5F / 30, mine(x++, Blocks.DIRT), 1e-6);
            assertEquals(320 - 2 * tier.energyPerBlock(), MiningDrillItem.storedEnergy(stack));
            // An axe block is not a drill block: hand speed, no charge.
            assertEquals(1.0F / 2.0F / 30, mine(x++, Blocks.OAK_LOG), 1e-6);
            // The oak log drew nothing, so the total is still two blocks' worth.
            assertEquals(320 - 2 * tier.energyPerBlock(), MiningDrillItem.storedEnergy(stack));
        }

        // Uncharged (iron needs 80 per block, 79 is short): hand speed, no stone drop, nothing drawn.
        ItemStack weak = ToolsGame.hold(new ItemStack(ModItems.MINING_DRILL_IRON.get()));
        // Set directly to 79, which the test treats as one short of the iron drill's cost per
        // block.
        MiningDrillItem.setStoredEnergy(weak, 79);
        // Hand speed 1 over stone's hardness 1.5, divided by 100 because stone is not harvestable
        // without a working pickaxe.
        assertEquals(1.0F / 1.5F / 100, mine(20, Blocks.STONE), 1e-6);
        // Not harvested, so no cobblestone drops.
        assertEquals(List.of(), ToolsGame.dropsAt(ToolsGame.pos(20, 0, 10)));
        assertEquals(79, MiningDrillItem.storedEnergy(weak));
    }

    @Test
    void aDrillMinesAnOreToItsRawMetalAndAMachineToItself() {
        // A single capped insert of 160 charges the iron drill for both blocks below.
        ToolsGame.charge(ToolsGame.hold(new ItemStack(ModItems.MINING_DRILL_IRON.get())), 160);
        mine(22, ModBlocks.DEEPSLATE_TIN_ORE.get());
        mine(23, ModBlocks.CHEMICAL_ANALYZER.get());
        // The ore drops the raw metal rather than the ore block, while the machine drops its own
        // item.
        assertEquals(List.of(ModItems.RAW_TIN.get()), ToolsGame.dropsAt(ToolsGame.pos(22, 0, 10)).stream().map(ItemStack::getItem).toList());
        assertEquals(List.of(ModItems.CHEMICAL_ANALYZER.get()), ToolsGame.dropsAt(ToolsGame.pos(23, 0, 10)).stream().map(ItemStack::getItem).toList());
    }

    @Test
    void chargedSawsCutAxeBlocksAndStripScrapeAndWaxOffWithEnergy() {
        // Saw columns start at 30, clear of the drill test's columns 0 to 23; the three tiers use
        // 30 to 44, and the uncharged case uses 60.
        int x = 30;
        for (ElectricSawItem saw : List.of(ModItems.ELECTRIC_SAW_IRON.get(), ModItems.ELECTRIC_SAW_DIAMOND.get(),
                ModItems.ELECTRIC_SAW_NETHERITE.get())) {
            ElectricSawItem.SawTier tier = saw.tier();
            ItemStack stack = ToolsGame.hold(new ItemStack(saw));
            for (int i = 0; i < 5; i++) {
                // Each call asks for 200 and gets the 160 cap, so five calls store 800.
                assertEquals(160, ToolsGame.charge(stack, 200));
            }

            // Oak log hardness 2.0 with the saw harvesting it, divisor 30.
            assertEquals(tier.speed() / 2.0F / 30, mine(x++, Blocks.OAK_LOG), 1e-6);
            assertEquals(800 - tier.energyPerBlock(), ElectricSawItem.storedEnergy(stack));
            // Stone is not a saw block: hand speed 1, hardness 1.5, and divisor 100 because stone
            // needs a pickaxe; no energy is drawn.
            assertEquals(1.0F / 1.5F / 100, mine(x++, Blocks.STONE), 1e-6);
            assertEquals(800 - tier.energyPerBlock(), ElectricSawItem.storedEnergy(stack));

            // Before and after pairs: stripping a log, scraping one oxidation stage off copper,
            // and taking wax off copper.
            Block[][] changes = {{Blocks.OAK_LOG, Blocks.STRIPPED_OAK_LOG}, {Blocks.EXPOSED_COPPER, Blocks.COPPER_BLOCK},
                    {Blocks.WAXED_COPPER_BLOCK, Blocks.COPPER_BLOCK}};
            for (int i = 0; i < changes.length; i++) {
                // z 12 keeps the use targets on a different row from the mined blocks at z 10.
                BlockPos pos = ToolsGame.pos(x++, 0, 12);
                LEVEL.setBlock(pos, changes[i][0].defaultBlockState(), 3);
                assertEquals(InteractionResult.SUCCESS, ToolsGame.useOn(pos));
                assertTrue(LEVEL.getBlockState(pos).is(changes[i][1]), "after use: " + LEVEL.getBlockState(pos));
                // Each change costs one block's energy on top of the log cut earlier: after change
                // i, i + 2 blocks are paid, so after the first change 800 - 2 × energyPerBlock
                // remain.
                assertEquals(800 - (i + 2) * tier.energyPerBlock(), ElectricSawItem.storedEnergy(stack));
            }
        }

        // A saw short of one block's energy neither strips nor cuts at speed.
        ItemStack empty = ToolsGame.hold(new ItemStack(ModItems.ELECTRIC_SAW_IRON.get()));
        // The fresh saw holds no energy at all.
        BlockPos log = ToolsGame.pos(60, 0, 12);
        LEVEL.setBlock(log, Blocks.OAK_LOG.defaultBlockState(), 3);
        // PASS, so the log is left unstripped.
        assertEquals(InteractionResult.PASS, ToolsGame.useOn(log));
        assertTrue(LEVEL.getBlockState(log).is(Blocks.OAK_LOG));
        // With no energy the log breaks at hand speed: 1 over hardness 2.0, divided by 30 because
        // logs are harvestable by hand.
        assertEquals(1.0F / 2.0F / 30, LEVEL.getBlockState(log).getDestroyProgress(PLAYER, LEVEL, log), 1e-6);
        assertEquals(0, ElectricSawItem.storedEnergy(empty));
    }
}
