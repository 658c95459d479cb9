/*
 * Research journal tests cover the server side and the client side. On the server, using the
 * journal binds it to the player and merges the journal's and the player's discovery lists, each
 * game tick brings journals carried by their owner into line with the player, and restoreFrom
 * carries both attachment lists over to a new player. On the client, the journal is synced to the
 * client player and used there to open the screen; clicks are placed relative to a 320 × 218 frame
 * centred in the window, and results are checked by the text in a render. Each test starts with
 * both attachment lists empty.
 */
package com.selvoza.chemistry.item;

import static com.selvoza.chemistry.item.ToolsGame.LEVEL;
import static com.selvoza.chemistry.item.ToolsGame.PLAYER;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;
import com.selvoza.chemistry.client.ResearchJournalScreen;
import com.selvoza.chemistry.registry.ModAttachments;
import com.selvoza.chemistry.registry.ModItems;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The research journal: bound and merged on the server, kept on the player through death, read on the client. */
class ResearchJournalTest {
    @BeforeEach
    void reset() {
        ToolsGame.reset();
        // Both attachment lists are emptied so that discoveries from another test cannot merge
        // into this one.
        PLAYER.setData(ModAttachments.RESEARCH_DISCOVERIES.get(), List.of());
        PLAYER.setData(ModAttachments.CHEMICAL_DISCOVERIES.get(), List.of());
    }

    @Test
    void serverUseBindsAndMergesDiscoveriesThatOutliveDeathAndReachCarriedJournals() {
        PLAYER.setData(ModAttachments.RESEARCH_DISCOVERIES.get(), List.of("minecraft:coal"));
        ItemStack journal = ToolsGame.hold(new ItemStack(ModItems.RESEARCH_JOURNAL.get()));
        // The journal knows iron while the player knows coal, so the merge has something new to
        // add in each direction.
        ResearchJournalItem.unlock(journal, "minecraft:iron_ingot");

        journal.getItem().use(LEVEL, PLAYER, InteractionHand.MAIN_HAND);

        // The merged list puts the player's entry first, then the journal's.
        List<String> both = List.of("minecraft:coal", "minecraft:iron_ingot");
        assertEquals(Optional.of(PLAYER.getUUID()), ResearchJournalItem.ownerUuid(journal));
        assertEquals(both, ResearchJournalItem.discoveries(journal));
        assertEquals(both, PLAYER.getData(ModAttachments.RESEARCH_DISCOVERIES.get()));
        List<String> chemicals = PLAYER.getData(ModAttachments.CHEMICAL_DISCOVERIES.get());
        // Chemical discoveries come from the merged items' compositions, and the journal gets the
        // same list.
        assertFalse(chemicals.isEmpty(), "the compositions of coal and iron add chemicals");
        assertEquals(chemicals, ResearchJournalItem.chemicalDiscoveries(journal));

        // A blank journal carried in the inventory comes into step on the next game tick.
        ItemStack carried = new ItemStack(ModItems.RESEARCH_JOURNAL.get());
        PLAYER.getInventory().setItem(5, carried);
        // One game tick is enough for a carried journal to catch up.
        ToolsGame.GAME.tick(1);
        assertEquals(both, ResearchJournalItem.discoveries(carried));
        // A blank journal is bound to the carrying player as well, taking their profile name.
        assertEquals(PLAYER.getGameProfile().name(), ResearchJournalItem.ownerName(carried));

        // Another player's journal is left alone.
        ItemStack foreign = new ItemStack(ModItems.RESEARCH_JOURNAL.get());
        // A second player with a random UUID, so the journal bound to it can never match PLAYER.
        ServerPlayer other = new ServerPlayer(LEVEL, new GameProfile(UUID.randomUUID(), "Other"));
        ResearchJournalItem.bindAndSynchronize(foreign, other);
        PLAYER.getInventory().setItem(6, foreign);
        ToolsGame.GAME.tick(1);
        assertEquals(List.of(), ResearchJournalItem.discoveries(foreign));
        assertEquals("Other", ResearchJournalItem.ownerName(foreign));

        // Death: the respawned player keeps both lists and fills a new journal from them.
        ServerPlayer respawned = new ServerPlayer(LEVEL, PLAYER.getGameProfile());
        // false means everything is not kept, as on death; the attachments are still expected to
        // carry over.
        respawned.restoreFrom(PLAYER, false);
        assertEquals(both, respawned.getData(ModAttachments.RESEARCH_DISCOVERIES.get()));
        assertEquals(chemicals, respawned.getData(ModAttachments.CHEMICAL_DISCOVERIES.get()));
        ItemStack fresh = new ItemStack(ModItems.RESEARCH_JOURNAL.get());
        respawned.getInventory().setItem(0, fresh);
        // The new player's own tick does the same sync as the server tick, filling the fresh
        // journal.
        respawned.tick();
        assertEquals(both, ResearchJournalItem.discoveries(fresh));
    }

    @Test
    void clientUseOpensTheJournalScreenWithSectionsSearchAndTabs() {
        Minecraft client = Minecraft.getInstance();
        ItemStack journal = ToolsGame.hold(new ItemStack(ModItems.RESEARCH_JOURNAL.get()));
        ResearchJournalItem.unlock(journal, "minecraft:coal");
        ResearchJournalItem.unlock(journal, "minecraft:iron_ingot");
        // The unlocks were made on the server stack, so the inventory is synced before the client
        // player uses it.
        client.syncInventory();

        // Used on the client level with the client player, which is where the screen opens.
        client.player.getItemInHand(InteractionHand.MAIN_HAND).getItem().use(client.level, client.player, InteractionHand.MAIN_HAND);
        assertInstanceOf(ResearchJournalScreen.class, client.screen);
        // The journal frame is 320 wide and 218 high and centred, so every click below is an
        // offset from left and top.
        int left = (client.guiWidth - 320) / 2;
        int top = (client.guiHeight - 218) / 2;
        assertTrue(client.renderScreen().hasText("Getting Started"));

        // Home tile 0 opens the analysis section: both discoveries are listed, coal selected.
        client.click(left + 20, top + 130, 0, false);
        GuiGraphicsExtractor analysis = client.renderScreen();
        // Selecting the analysis section shows the tab labels and both unlocked items.
        assertTrue(analysis.hasText("Pure") && analysis.hasText("Coal"));
        assertTrue(analysis.hasText("Iron Ingot"));

        // The "pure" tab keeps iron (Fe) and drops coal (C, H, O, S).
        client.click(left + 8 + 38 + 5, top + 52 + 5, 0, false);
        GuiGraphicsExtractor pure = client.renderScreen();
        // With the pure filter, iron remains and coal is gone.
        assertTrue(pure.hasText("Iron Ingot") && !pure.hasText("Coal"), "pure: " + pure.texts());

        // Back on "all", a search for "iron" does the same.
        client.click(left + 8 + 5, top + 52 + 5, 0, false);
        assertTrue(client.renderScreen().hasText("Coal"));
        // This click, at top + 80, focuses the search box before the text is typed.
        client.click(left + 20, top + 80, 0, false);
        client.type("iron");
        GuiGraphicsExtractor searched = client.renderScreen();
        assertTrue(searched.hasText("Iron Ingot") && !searched.hasText("Coal"), "search: " + searched.texts());

        // Home, then its machines tile: a resize keeps that section's list.
        client.click(left + 8 + 5, top + 31 + 5, 0, false);
        // Opens the machines tile from the home page.
        client.click(left + 162 + 5, top + 121 + 5, 0, false);
        List<String> machines = client.renderScreen().texts();
        // Running init again, as a resize does, must leave the rendered texts the same.
        client.screen.init(client, client.guiWidth, client.guiHeight);
        assertEquals(machines, client.renderScreen().texts());
    }
}
