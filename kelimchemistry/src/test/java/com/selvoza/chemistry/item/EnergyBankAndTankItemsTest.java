/*
 * Energy bank and fluid tank tests place blocks with placeOnFloor and act on them with useBlock,
 * which goes through the player's game mode so that the block's own use handling runs. A bank's
 * energy must survive item to block, wrench pickup back to item, and placement again. Adjacent
 * banks pool, and the 28th one touching a full pool is refused with an overlay message. A tank can
 * be wrenched up only once a bucket has emptied it. Wrenched items are read from inventory slot 1,
 * since the wrench is held in slot 0.
 */
package com.selvoza.chemistry.item;

import static com.selvoza.chemistry.item.ToolsGame.LEVEL;
import static com.selvoza.chemistry.item.ToolsGame.PLAYER;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selvoza.chemistry.block.entity.ChemistryMachineBlockEntity;
import com.selvoza.chemistry.block.entity.FluidTankBlockEntity;
import com.selvoza.chemistry.registry.ModBlocks;
import com.selvoza.chemistry.registry.ModItems;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Energy bank and fluid tank items taken up with the wrench and placed again. */
class EnergyBankAndTankItemsTest {
    @BeforeEach
    void reset() {
        ToolsGame.reset();
    }

    /**
     * Sets a stone block at the given column and uses the held item on its top face, so the placed
     * block ends up one above; that position is returned.
     */
    private static BlockPos placeOnFloor(int x, int z, ItemStack stack) {
        BlockPos floor = ToolsGame.pos(x, 0, z);
        LEVEL.setBlock(floor, Blocks.STONE.defaultBlockState(), 3);
        ToolsGame.hold(stack);
        ToolsGame.useOn(floor);
        return floor.above();
    }

    /** Right-clicks the block with the held item, sneaking or not, through the block's use path. */
    private static InteractionResult useBlock(BlockPos pos, boolean sneaking) {
        // The sneak flag is set only for this call and cleared afterwards, so it never carries
        // into the next step.
        PLAYER.setShiftKeyDown(sneaking);
        InteractionResult result = PLAYER.gameMode.useItemOn(PLAYER.getMainHandItem(), InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
        PLAYER.setShiftKeyDown(false);
        return result;
    }

    @Test
    void anEnergyBankKeepsItsChargeThroughPickupAndPlacement() {
        ItemStack charged = new ItemStack(ModItems.ENERGY_BANK.get());
        EnergyBankItem.setStoredEnergy(charged, 12_345);
        BlockPos bank = placeOnFloor(300, 30, charged);
        // After placement the block entity holds exactly the energy that was set on the item.
        assertEquals(12_345, assertInstanceOf(ChemistryMachineBlockEntity.class, LEVEL.getBlockEntity(bank)).localEnergyStored());

        ToolsGame.hold(new ItemStack(ModItems.CABLE_WRENCH.get()));
        // Sneaking with the cable wrench is the pickup gesture; it is expected to succeed on the
        // server and leave air behind.
        assertEquals(InteractionResult.SUCCESS_SERVER, useBlock(bank, true));
        assertTrue(LEVEL.getBlockState(bank).isAir());
        ItemStack taken = PLAYER.getInventory().getItem(1);
        assertTrue(taken.is(ModItems.ENERGY_BANK.get()), "taken: " + taken);
        assertEquals(12_345, EnergyBankItem.storedEnergy(taken));
        // No item entity at the position: the bank went straight into the inventory and did not
        // also drop.
        assertEquals(List.of(), ToolsGame.dropsAt(bank), "taken, not dropped too");

        // The same stack object is about to be put in the main hand, so slot 1 is emptied first
        // and the stack is held in one slot only.
        PLAYER.getInventory().setItem(1, ItemStack.EMPTY);
        BlockPos again = placeOnFloor(302, 30, taken);
        assertEquals(12_345, ((ChemistryMachineBlockEntity) LEVEL.getBlockEntity(again)).localEnergyStored());
    }

    @Test
    void theTwentyEighthPooledBankIsRefused() {
        // 27 banks in a row at x 400 to 426, z 40, each touching the one before, all placed
        // successfully.
        for (int i = 0; i < 27; i++) {
            assertTrue(LEVEL.getBlockState(placeOnFloor(400 + i, 40, new ItemStack(ModItems.ENERGY_BANK.get())))
                    .is(ModBlocks.ENERGY_BANK.get()), "bank " + i);
        }
        ItemStack last = new ItemStack(ModItems.ENERGY_BANK.get());
        // x 427 touches the 27th bank, so this placement would add a 28th to the same pool.
        BlockPos refused = placeOnFloor(427, 40, last);
        assertTrue(LEVEL.getBlockState(refused).isAir());
        // The refused placement does not use up the item.
        assertEquals(1, last.getCount());
        assertTrue(PLAYER.overlayMessages().stream().anyMatch(message -> message.getString().equals("An energy bank network holds at most 27 banks")),
                "messages: " + PLAYER.overlayMessages());
        // One block apart it is a new pool and may be placed.
        assertTrue(LEVEL.getBlockState(placeOnFloor(428, 40, last)).is(ModBlocks.ENERGY_BANK.get()));
    }

    @Test
    void aTankIsTakenUpOnlyEmptyAndPlacedAgain() {
        BlockPos tank = placeOnFloor(500, 50, new ItemStack(ModItems.WATER_TANK.get()));
        FluidTankBlockEntity tankEntity = assertInstanceOf(FluidTankBlockEntity.class, LEVEL.getBlockEntity(tank));
        ToolsGame.hold(new ItemStack(Items.WATER_BUCKET));
        // The water bucket fills the tank through the block's use path.
        assertEquals(InteractionResult.SUCCESS_SERVER, useBlock(tank, false));
        assertTrue(!tankEntity.isEmpty());

        // Filled, the wrench refuses: the tank item carries no fluid.
        ToolsGame.hold(new ItemStack(ModItems.CABLE_WRENCH.get()));
        // With fluid inside, the wrench passes and both the block and its fluid stay.
        assertEquals(InteractionResult.PASS, useBlock(tank, true));
        assertTrue(LEVEL.getBlockState(tank).is(ModBlocks.WATER_TANK.get()) && !tankEntity.isEmpty());

        ToolsGame.hold(new ItemStack(Items.BUCKET));
        // An empty bucket drains the tank; its result is not checked, only that the tank ends
        // empty.
        useBlock(tank, false);
        assertTrue(tankEntity.isEmpty());
        ToolsGame.hold(new ItemStack(ModItems.CABLE_WRENCH.get()));
        assertEquals(InteractionResult.SUCCESS_SERVER, useBlock(tank, true));
        ItemStack taken = PLAYER.getInventory().getItem(1);
        assertTrue(taken.is(ModItems.WATER_TANK.get()), "taken: " + taken);
        // The wrenched tank item places a water tank again on a fresh floor.
        assertTrue(LEVEL.getBlockState(placeOnFloor(502, 50, taken)).is(ModBlocks.WATER_TANK.get()));
    }
}
