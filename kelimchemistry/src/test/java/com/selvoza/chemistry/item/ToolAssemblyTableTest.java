/*
 * One test follows a tool assembly table from placement to pickup. The table is placed from its
 * item, opened by an empty-hand use through the game mode, and a recipe is chosen by clicking its
 * row on the client screen; the choice is then checked on both the server menu and the client
 * menu. A drill head and a charged iron drill are shift-clicked in, one game tick makes the
 * diamond drill with the old drill's 260 energy, and the result is shift-clicked out. Finally a
 * sneaking use with the wrench takes the table back up into the inventory.
 */
package com.selvoza.chemistry.item;

import static com.selvoza.chemistry.item.ToolsGame.LEVEL;
import static com.selvoza.chemistry.item.ToolsGame.PLAYER;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selvoza.chemistry.block.entity.ToolAssemblyTableBlockEntity;
import com.selvoza.chemistry.client.ToolAssemblyScreen;
import com.selvoza.chemistry.menu.ToolAssemblyMenu;
import com.selvoza.chemistry.registry.ModItems;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The tool assembly table, placed, opened and used by the player. */
class ToolAssemblyTableTest {
    @BeforeEach
    void reset() {
        // Resets the shared player so that no item or menu is left over from another test.
        ToolsGame.reset();
    }

    @Test
    void aSelectedRecipeAssemblesTheToolAndKeepsTheOldToolsCharge() {
        Minecraft client = Minecraft.getInstance();
        BlockPos floor = ToolsGame.pos(100, 0, 20);
        LEVEL.setBlock(floor, Blocks.STONE.defaultBlockState(), 3);
        ToolsGame.hold(new ItemStack(ModItems.TOOL_ASSEMBLY_TABLE.get()));
        // Using the table item on the stone's top face places the table one block above.
        assertEquals(InteractionResult.SUCCESS, ToolsGame.useOn(floor));
        BlockPos tablePos = floor.above();
        // Moves the player to stand beside the table, 2 blocks along x, before opening it.
        PLAYER.setPos(tablePos.getX() + 2.5, tablePos.getY(), tablePos.getZ() + 0.5);
        ToolAssemblyTableBlockEntity table = assertInstanceOf(ToolAssemblyTableBlockEntity.class, LEVEL.getBlockEntity(tablePos));

        // An empty stack in hand, so the use goes to the block and opens its menu.
        PLAYER.gameMode.useItemOn(ItemStack.EMPTY, InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.atCenterOf(tablePos), Direction.UP, tablePos, false));
        ToolAssemblyMenu menu = assertInstanceOf(ToolAssemblyMenu.class, PLAYER.containerMenu);
        assertInstanceOf(ToolAssemblyScreen.class, client.screen);
        // The client copy of the menu, whose recipe list and selection are checked alongside the
        // server's.
        ToolAssemblyMenu clientMenu = (ToolAssemblyMenu) client.player.containerMenu;
        assertEquals(6, clientMenu.recipeOptions().size());
        // The diamond drill recipe is found by the path of its id, so the test does not depend on
        // the order of the six options.
        int recipe = clientMenu.recipeOptions().stream().map(option -> option.id().getPath()).toList().indexOf("mining_drill_diamond");
        assertTrue(client.renderScreen().items().stream().anyMatch(stack -> stack.is(ModItems.MINING_DRILL_DIAMOND.get())),
                "the recipe list shows the results");

        // Clicking the recipe's row selects it on the server.
        int left = (client.guiWidth - ToolAssemblyMenu.IMAGE_WIDTH) / 2;
        int top = (client.guiHeight - ToolAssemblyMenu.IMAGE_HEIGHT) / 2;
        // Rows start at top + 32 and are 22 pixels apart, 5 pixels into the row: recipe index 2 is
        // clicked at top + 81.
        client.click(left + 20, top + 30 + 2 + recipe * 22 + 5, 0, false);
        assertEquals(recipe, menu.selectedRecipeIndex());
        assertEquals(recipe, clientMenu.selectedRecipeIndex());

        // The head and a charged iron drill go in by shift-click; one tick later the diamond drill is ready.
        ItemStack ironDrill = new ItemStack(ModItems.MINING_DRILL_IRON.get());
        ToolsGame.charge(ironDrill, 160);
        // 160 then 100, so the iron drill holds 260, the amount the result is checked for.
        ToolsGame.charge(ironDrill, 100);
        PLAYER.getInventory().setItem(1, new ItemStack(ModItems.DIAMOND_DRILL_HEAD.get()));
        PLAYER.getInventory().setItem(2, ironDrill);
        // Menu indexes: 10 table slots, then 27 main slots, then the hotbar, so hotbar slot 1 is
        // index 38.
        int hotbar = 10 + 27;
        client.gameMode.handleContainerInput(menu.containerId, hotbar + 1, 0, ContainerInput.QUICK_MOVE, client.player);
        client.gameMode.handleContainerInput(menu.containerId, hotbar + 2, 0, ContainerInput.QUICK_MOVE, client.player);
        // The shift-click routes the drill to the tool slot, apart from the head.
        assertTrue(table.getItem(ToolAssemblyTableBlockEntity.TOOL_SLOT).is(ModItems.MINING_DRILL_IRON.get()));
        // Assembly happens on the game tick, not on insertion.
        ToolsGame.GAME.tick(1);

        ItemStack result = table.getItem(ToolAssemblyTableBlockEntity.RESULT_SLOT);
        assertTrue(result.is(ModItems.MINING_DRILL_DIAMOND.get()), "result: " + result);
        assertEquals(260, MiningDrillItem.storedEnergy(result));
        // Both inputs are used up: the head's slot 0 and the tool slot.
        assertTrue(table.getItem(0).isEmpty() && table.getItem(ToolAssemblyTableBlockEntity.TOOL_SLOT).isEmpty());
        // Table slots come first in the menu with the same numbers, so RESULT_SLOT is also the
        // menu index.
        client.gameMode.handleContainerInput(menu.containerId, ToolAssemblyTableBlockEntity.RESULT_SLOT, 0, ContainerInput.QUICK_MOVE, client.player);
        // The result lands in hotbar slot 8 even though slot 0 is empty.
        assertTrue(PLAYER.getInventory().getItem(8).is(ModItems.MINING_DRILL_DIAMOND.get()));

        // Sneaking with the wrench takes the table up.
        PLAYER.closeContainer();
        ToolsGame.hold(new ItemStack(ModItems.CABLE_WRENCH.get()));
        PLAYER.setShiftKeyDown(true);
        PLAYER.gameMode.useItemOn(PLAYER.getMainHandItem(), InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.atCenterOf(tablePos), Direction.UP, tablePos, false));
        PLAYER.setShiftKeyDown(false);
        assertTrue(LEVEL.getBlockState(tablePos).isAir());
        // The table item goes to slot 1 because slot 0 holds the wrench.
        assertTrue(PLAYER.getInventory().getItem(1).is(ModItems.TOOL_ASSEMBLY_TABLE.get()));
    }
}
