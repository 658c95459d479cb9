/*
 * Drives a running game and client through catalogue syncs, then checks both the client registries
 * and what JEI shows. The first test loads a datapack with one extra composition, drops it,
 * rejoins and brings it back, which walks JEI through adding, hiding and unhiding that recipe. The
 * second feeds recipe_catalog_sync chunks by hand to check how chunks are joined and what logging
 * out discards. Each test ends by reloading with no extra packs, after which the counts are back
 * to 5, 3, 2 and 6.
 */
package com.selvoza.chemistry.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selvoza.chemistry.core.ItemComposition;
import com.selvoza.chemistry.data.AlloyFurnaceRecipeRegistry;
import com.selvoza.chemistry.data.ChemicalReactionRegistry;
import com.selvoza.chemistry.data.CompositionRegistry;
import com.selvoza.chemistry.integration.jei.KelimChemistryJeiPlugin;
import com.selvoza.chemistry.network.RecipeCatalogSnapshot;
import com.selvoza.chemistry.network.RecipeCatalogSnapshotCodec;
import com.selvoza.chemistry.network.RecipeCatalogSyncPayload;
import com.selvoza.chemistry.toolassembly.ToolAssemblyRecipeRegistry;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.neoforged.fml.loading.StandInLauncher;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.RecipesReceivedEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.OnDatapackSyncEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The server's catalogues reach the client in recipe_catalog_sync chunks; JEI shows them after each sync. */
class RecipeCatalogSyncTest {
    /**
     * Counts come in a fixed order: compositions, reactions, alloy furnace recipes, tool assembly
     * recipes. So List.of(6, 3, 2, 6) means six compositions and six tool assembly recipes.
     */
    private static List<Integer> catalogues() {
        return List.of(CompositionRegistry.size(), ChemicalReactionRegistry.all().size(),
                AlloyFurnaceRecipeRegistry.all().size(), ToolAssemblyRecipeRegistry.all().size());
    }

    /**
     * Gives the sorted item ids of the decomposition recipes JEI shows. Hidden recipes are left
     * out, and the sorting keeps failure messages the same from run to run.
     */
    private static List<String> jeiDecompositions(StandInLauncher.Game game) {
        return game.jei.visibleRecipes(KelimChemistryJeiPlugin.DECOMPOSITION).stream()
                .map(recipe -> ((ItemComposition) recipe).itemId()).sorted().toList();
    }

    @Test
    void aJoiningPlayerReceivesTheCataloguesAndJeiShowsTheSyncedRecipes(@TempDir Path pack) throws Exception {
        StandInLauncher.Game game = WorldClientGame.start(600, 2);
        // The composition file sits under the datapack path the composition loader reads, so the
        // reload below picks it up as one more composition.
        Path file = pack.resolve("data/kelimchemistry/chemistry/compositions/stick.json");
        Files.createDirectories(file.getParent());
        Files.writeString(file, """
                {"item": "minecraft:stick", "model": "simplified_mass_fraction", "confidence": 0.9,
                 "outputs": [{"type": "element", "symbol": "C", "name": "Carbon", "amount": 1.0, "unit": "fraction"}]}""");
        try {
            game.reload(List.of(pack));
            // The stick pack adds one composition to the base five, and the other three counts
            // stay as they were.
            assertEquals(List.of(6, 3, 2, 6), catalogues());
            assertTrue(jeiDecompositions(game).contains("minecraft:stick"), "JEI refreshed: " + jeiDecompositions(game));
            // Synthesis is refreshed from the same composition snapshot as decomposition, so it
            // also reaches six in the same refresh.
            assertEquals(6, game.jei.visibleRecipes(KelimChemistryJeiPlugin.SYNTHESIS).size());
        } finally {
            // Drops the pack again so the rejoin below syncs a catalogue without the stick.
            game.reload(List.of());
        }
        // The player logs out and joins again: the join's datapack sync brings the catalogue as the server has it.
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn());
        NeoForge.EVENT_BUS.post(new OnDatapackSyncEvent(game.server.getPlayerList().getPlayers(), game.player));
        NeoForge.EVENT_BUS.post(new RecipesReceivedEvent());
        assertEquals(List.of(5, 3, 2, 6), catalogues());
        // The stick's composition is hidden in JEI rather than removed, so five stay visible while
        // six remain registered.
        assertEquals(5, jeiDecompositions(game).size());
        // The stick's composition, hidden when it left, shows again when it comes back.
        try {
            game.reload(List.of(pack));
            // The refresh adds the stick again, and that add is skipped because the recipe is
            // hidden. The unhide that follows makes the already registered copy visible, so the
            // count goes from five to six.
            assertEquals(6, jeiDecompositions(game).size());
        } finally {
            game.reload(List.of());
        }
    }

    @Test
    void chunksAreJoinedInOrderAndLoggingOutDropsAPartialCatalogue() {
        StandInLauncher.Game game = WorldClientGame.start(620, 2);
        RecipeCatalogSnapshot current = RecipeCatalogSnapshot.current();
        // A small catalogue of 2 compositions, 1 reaction and no alloy or tool recipes, so once it
        // is applied the counts read (2, 1, 0, 0), which is easy to tell from the base (5, 3, 2,
        // 6).
        byte[] bytes = RecipeCatalogSnapshotCodec.encode(new RecipeCatalogSnapshot(
                current.compositions().subList(0, 2), current.reactions().subList(0, 1), List.of(), List.of()));
        // Splits the encoded bytes at the midpoint into two chunks. Each payload carries the sync
        // id, its index, the chunk total of 2 and the full byte length.
        int half = bytes.length / 2;
        // Long.MAX_VALUE minus the current nanoTime modulo 1000, so the id changes from run to
        // run.
        long syncId = Long.MAX_VALUE - System.nanoTime() % 1000;
        RecipeCatalogSyncPayload first = new RecipeCatalogSyncPayload(syncId, 0, 2, bytes.length, Arrays.copyOfRange(bytes, 0, half));
        RecipeCatalogSyncPayload second = new RecipeCatalogSyncPayload(syncId, 1, 2, bytes.length, Arrays.copyOfRange(bytes, half, bytes.length));
        try {
            deliver(first);
            // With only one chunk of two received, the sync is incomplete and no registry changes.
            assertEquals(List.of(5, 3, 2, 6), catalogues(), "one chunk of two changes nothing");
            NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
            // The first chunk was discarded at logout, so this second chunk alone completes
            // nothing.
            deliver(second);
            assertEquals(List.of(5, 3, 2, 6), catalogues(), "the chunk before logging out was dropped");
            // Resending the first chunk completes the pair with the second, which was kept since
            // the logout. Chunk 1 arrived before chunk 0 here, so the catalogue decodes only if
            // the bytes are joined by index rather than by arrival.
            deliver(first);
            assertEquals(List.of(2, 1, 0, 0), catalogues());
        } finally {
            game.reload(List.of());
        }
        // Reloading with no packs restores the server's base catalogue once the finally block has
        // run.
        assertEquals(List.of(5, 3, 2, 6), catalogues());
    }

    /**
     * Hands a payload to the client-side handler for the local player, as if it had arrived from
     * the server.
     */
    private static void deliver(RecipeCatalogSyncPayload payload) {
        PayloadRegistrar.deliver(payload, false, Minecraft.getInstance().player);
    }
}
