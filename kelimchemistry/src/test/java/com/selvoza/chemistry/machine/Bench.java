package com.selvoza.chemistry.machine;

import com.selvoza.chemistry.block.entity.ChemistryMachineBlockEntity;
import com.selvoza.chemistry.menu.ChemistryMachineMenu;

import java.util.List;

import com.selvoza.chemistry.core.ChemicalSample;
import com.selvoza.chemistry.registry.ModItems;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.StandInLauncher;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.transfer.energy.EnergyHandler;
import net.neoforged.neoforge.transfer.transaction.Transaction;

/** A player's bench in the machine tests' region (x 1000..1999): places, opens, fills and powers machines. */
final class Bench {
    /**
     * Booted once and shared by all machine tests.
     */
    static final StandInLauncher.Game GAME = StandInLauncher.boot();
    /** Hotbar slot 0 in a machine menu (9 machine slots, 27 main slots, then the hotbar). */
    static final int HOTBAR_0 = 36;

    private Bench() {
    }

    static ServerPlayer player() {
        return GAME.player;
    }

    /** Starts a test at x = 1000 + 10 * row, 64, z: no open menu, an empty inventory, the player beside it. */
    static BlockPos start(int row, int z) {
        // Rows are 10 blocks apart along x, so row 3 starts at x 1030.
        BlockPos pos = new BlockPos(1000 + 10 * row, 64, z);
        // The menu is closed only when one is open.
        if (player().containerMenu != player().inventoryMenu) {
            player().closeContainer();
        }
        player().getInventory().clearContent();
        // The player stands 2.5 blocks north of the position, facing the machine.
        player().setPos(pos.getX() + 0.5, pos.getY(), pos.getZ() - 2.5);
        // The client's inventory is brought in line with the cleared server inventory.
        Minecraft.getInstance().syncInventory();
        return pos;
    }

    /** Places the block of a block item, right-clicking the top of the block below as a player does. */
    static ChemistryMachineBlockEntity place(ItemLike item, BlockPos pos) {
        InteractionResult result = tryPlace(item, pos);
        // Fails unless the use consumed the action and a machine block entity now exists at pos.
        if (!result.consumesAction() || !(GAME.level.getBlockEntity(pos) instanceof ChemistryMachineBlockEntity machine)) {
            throw new AssertionError("not placed at " + pos + ": " + result);
        }
        return machine;
    }

    /**
     * Same as place() but returns the result unchecked, so refusals can be tested.
     */
    static InteractionResult tryPlace(ItemLike item, BlockPos pos) {
        ItemStack stack = new ItemStack(item);
        player().setItemInHand(InteractionHand.MAIN_HAND, stack);
        BlockPos below = pos.below();
        // Stone is added only under air, so an existing floor is kept.
        if (GAME.level.getBlockState(below).isAir()) {
            GAME.level.setBlock(below, Blocks.STONE.defaultBlockState(), 3);
        }
        return stack.getItem().useOn(new UseOnContext(GAME.level, player(), InteractionHand.MAIN_HAND,
                stack, below, Direction.UP, Vec3.atCenterOf(below)));
    }

    /** Right-clicks a face of the block with what the player holds; returns the result of the use. */
    static InteractionResult use(BlockPos pos, Direction face) {
        return player().gameMode.useItemOn(player().getItemInHand(InteractionHand.MAIN_HAND), InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), face, pos, false));
    }

    /** Opens the machine with an empty hand; returns the client's menu (the screen's). */
    static ChemistryMachineMenu open(BlockPos pos) {
        // An empty hand makes the click open the machine instead of using an item.
        player().setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        use(pos, Direction.NORTH);
        return (ChemistryMachineMenu) Minecraft.getInstance().player.containerMenu;
    }

    /** A click on the open menu, sent from the client as the screen does. */
    static void click(int slot, int button, ContainerInput input) {
        AbstractContainerMenu menu = Minecraft.getInstance().player.containerMenu;
        Minecraft.getInstance().gameMode.handleContainerInput(menu.containerId, slot, button, input,
                Minecraft.getInstance().player);
    }

    /** Puts a stack into a machine slot: into the hotbar, picked up, and dropped on the slot. */
    static void put(ItemStack stack, int machineSlot) {
        player().getInventory().setItem(0, stack);
        // Sent to the client before the click, so the client's hotbar shows the stack it picks up.
        player().containerMenu.broadcastChanges();
        click(HOTBAR_0, 0, ContainerInput.PICKUP);
        click(machineSlot, 0, ContainerInput.PICKUP);
    }

    /** Shift-clicks a stack from the hotbar into the machine. */
    static void shiftIn(ItemStack stack) {
        player().getInventory().setItem(0, stack);
        player().containerMenu.broadcastChanges();
        click(HOTBAR_0, 0, ContainerInput.QUICK_MOVE);
    }

    /** Feeds energy into the block through its energy capability, as a cable would; returns what it took. */
    static int power(BlockPos pos, Direction side, int amount) {
        // A side with no energy capability takes nothing, and 0 is returned.
        EnergyHandler handler = GAME.level.getCapability(Capabilities.Energy.BLOCK, pos, side);
        if (handler == null) {
            return 0;
        }
        int total = 0;
        // One insert may be capped. At 160 per operation, 1000 takes seven inserts (6 × 160 + 40).
        // It stops when nothing goes in, or after 200 inserts.
        for (int i = 0; i < 200 && total < amount; i++) {
            try (Transaction transaction = Transaction.openRoot()) {
                int inserted = handler.insert(amount - total, transaction);
                transaction.commit();
                if (inserted <= 0) {
                    break;
                }
                total += inserted;
            }
        }
        return total;
    }

    static ItemStack sample(ChemicalSample sample, int count) {
        // Throws when the sample has no item.
        return new ItemStack(ModItems.sampleItem(sample).orElseThrow().get(), count);
    }

    /** Total count of one sample over the given machine slots. */
    static int count(ChemistryMachineBlockEntity machine, ChemicalSample sample, int from, int to) {
        int total = 0;
        for (int slot = from; slot < to; slot++) {
            if (ModItems.sampleForStack(machine.getItem(slot)).orElse(null) == sample) {
                total += machine.getItem(slot).getCount();
            }
        }
        return total;
    }

    /** A left click on the open screen at a point relative to its background's corner. */
    static void clickScreen(int x, int y) {
        AbstractContainerScreen<?> screen = (AbstractContainerScreen<?>) Minecraft.getInstance().screen;
        // The +1 moves the click inside the pixel at that offset.
        Minecraft.getInstance().click(screen.leftPos + x + 1, screen.topPos + y + 1, 0, false);
    }

    static void tick(int ticks) {
        GAME.tick(ticks);
    }

    static List<String> screenTexts() {
        return Minecraft.getInstance().renderScreen().texts();
    }
}
