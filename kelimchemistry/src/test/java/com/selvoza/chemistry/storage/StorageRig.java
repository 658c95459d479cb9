package com.selvoza.chemistry.storage;

import com.selvoza.chemistry.item.EnergyBankItem;
import com.selvoza.chemistry.registry.ModItems;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.StandInLauncher;
import org.junit.jupiter.api.Assertions;

/** Builds storage networks in the storage tests' region (x 3000..3999) the way a player does. */
final class StorageRig {
    /**
     * The constructor resets this player so one test's menu, inventory or sneaking does not carry
     * into the next.
     */
    final StandInLauncher.Game game = StandInLauncher.boot();
    final ServerLevel level = game.level;
    final ServerPlayer player = game.player;
    private final int baseX;

    /** A fresh player state and a build site at x = 3000 + offset. */
    StorageRig(int offset) {
        // Each test takes its own offset. A site must stay clear of the others and below x = 3999:
        // for example, offset 800 with cables to x = 128 ends at 3928.
        baseX = 3000 + offset;
        player.closeContainer();
        player.getInventory().clearContent();
        player.setShiftKeyDown(false);
        player.setPos(baseX + 0.5, 66, 2.5);
    }

    BlockPos at(int x, int y, int z) {
        // Local y = 0 is world height 64, and z is used as given.
        return new BlockPos(baseX + x, 64 + y, z);
    }

    /** Places the item's block at pos, as a player clicking that spot with it. */
    InteractionResult place(ItemLike item, BlockPos pos) {
        return place(item, pos, new ItemStack(item));
    }

    /**
     * pos should be air. A click on a replaceable block places into it; otherwise the block would
     * go above pos.
     */
    private InteractionResult place(ItemLike item, BlockPos pos, ItemStack stack) {
        // The stack goes in hand because the context and the placement act on the held item.
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        return stack.getItem().useOn(new UseOnContext(level, player, InteractionHand.MAIN_HAND, stack, pos, Direction.UP, Vec3.atCenterOf(pos)));
    }

    /** Uses the item on the block at pos at the given point of the block. */
    InteractionResult useOn(ItemStack stack, BlockPos pos, Vec3 point) {
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        return stack.getItem().useOn(new UseOnContext(level, player, InteractionHand.MAIN_HAND, stack, pos, Direction.UP, point));
    }

    /** Right-clicks the block with the stack in hand (empty for a bare hand). */
    InteractionResult use(BlockPos pos, ItemStack stack) {
        return use(pos, stack, Vec3.atCenterOf(pos), Direction.UP);
    }

    /** Right-clicks a point of the block: the block's use first, then the held item's. */
    InteractionResult use(BlockPos pos, ItemStack stack, Vec3 point, Direction face) {
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        // This goes through the server game mode, so the block's own use runs before the item's,
        // unlike useOn.
        return player.gameMode.useItemOn(stack, InteractionHand.MAIN_HAND, new BlockHitResult(point, face, pos, false));
    }

    static Vec3 upArm(BlockPos cable) {
        // A point 0.4 above the centre is in the cable's upper part, which selects its UP side.
        // The tests attach endpoints there to reach the chests above.
        return Vec3.atCenterOf(cable).add(0, 0.4, 0);
    }

    /** Server at (0,0,0), a cable at (1,0,0) with a storage endpoint into a chest above it; the chest. */
    ChestBlockEntity storageNetwork(ItemStack... chestItems) {
        place(ModItems.STORAGE_SERVER.get(), at(0, 0, 0));
        place(ModItems.SERVER_CABLE.get(), at(1, 0, 0));
        ChestBlockEntity chest = chest(at(1, 1, 0), chestItems);
        useOn(new ItemStack(ModItems.STORAGE_ENDPOINT.get()), at(1, 0, 0), upArm(at(1, 0, 0)));
        return chest;
    }

    /** Clicks where the open screen drew the item. */
    void clickDrawn(Item item, int button) {
        var drawn = client().renderScreen().drawn(GuiGraphicsExtractor.Kind.ITEM).stream()
                .filter(d -> d.stack().is(item)).findFirst().orElseThrow();
        // +4 lands inside the 16 px item icon.
        client().click(drawn.x() + 4, drawn.y() + 4, button, false);
    }

    /** Asserts that the open screen draws the key's whole translation; returns it. */
    String drawnWhole(String key, Object... values) {
        // The text must appear as one drawn string, so a label split across draws fails.
        String text = Component.translatable(key, values).getString();
        Assertions.assertTrue(client().renderScreen().texts().contains(text), text);
        return text;
    }

    ChestBlockEntity chest(BlockPos pos, ItemStack... stacks) {
        // Flag 3 updates neighbours and clients.
        level.setBlock(pos, Blocks.CHEST.defaultBlockState(), 3);
        ChestBlockEntity chest = (ChestBlockEntity) level.getBlockEntity(pos);
        // Stacks fill the chest's slots from 0 in order.
        for (int i = 0; i < stacks.length; i++) chest.items.setItem(i, stacks[i]);
        return chest;
    }

    /** A charged energy bank two blocks south of pos feeds it through an energy cable; the wrench sets both to pass energy. */
    void power(BlockPos pos) {
        ItemStack bank = ModItems.ENERGY_BANK.toStack();
        // The bank is charged before placing, so the network has energy from its first tick.
        EnergyBankItem.setStoredEnergy(bank, 100_000);
        BlockPos cable = pos.relative(Direction.SOUTH);
        BlockPos bankPos = cable.relative(Direction.SOUTH);
        place(bank.getItem(), bankPos, bank);
        place(ModItems.ENERGY_CABLE.get(), cable);
        // The bank is south of the cable. The wrench hits the bank's north face (z - 0.5) and the
        // cable's south side (z + 0.4), the sides facing each other.
        use(bankPos, ModItems.CABLE_WRENCH.toStack(), Vec3.atCenterOf(bankPos).add(0, 0, -0.5), Direction.NORTH);
        use(cable, ModItems.CABLE_WRENCH.toStack(), Vec3.atCenterOf(cable).add(0, 0, 0.4), Direction.SOUTH);
    }

    void tick(int ticks) {
        game.tick(ticks);
    }

    boolean awarded(String path) {
        return !player.getAdvancements().awarded(Identifier.fromNamespaceAndPath("kelimchemistry", path)).isEmpty();
    }

    Minecraft client() {
        return Minecraft.getInstance();
    }

    /** Clicks the open screen's menu slot with the left button. */
    void clickSlot(int slot, boolean shift) {
        clickSlot(slot, 0, shift);
    }

    void clickSlot(int slot, int button, boolean shift) {
        var screen = (AbstractContainerScreen<?>) client().screen;
        var target = screen.getMenu().slots.get(slot);
        // +8 is the centre of the 16 px slot.
        client().click(screen.getLeftPos() + target.x + 8, screen.getTopPos() + target.y + 8, button, shift);
    }

    /** Presses a menu button of the open screen, as its widgets do. */
    void button(int id) {
        // This goes straight to the game mode with the open menu's id, so no widget position is
        // needed.
        client().gameMode.handleInventoryButtonClick(player.containerMenu.containerId, id);
    }

    /** Index of the menu slot over the player's hotbar slot 0 (its first inventory slot). */
    int hotbarSlot() {
        var slots = player.containerMenu.slots;
        for (int i = 0; i < slots.size(); i++) {
            // Matching by container finds the slot whatever the menu's layout. It throws when the
            // open menu shows no player inventory.
            if (slots.get(i).container == player.getInventory() && slots.get(i).getContainerSlot() == 0) return i;
        }
        throw new IllegalStateException("no hotbar slot");
    }

    static int count(ChestBlockEntity chest, ItemLike item) {
        int total = 0;
        for (int i = 0; i < chest.items.getContainerSize(); i++) {
            // Sums every slot, so split stacks count together.
            if (chest.items.getItem(i).is(item.asItem())) total += chest.items.getItem(i).getCount();
        }
        return total;
    }
}
