/*
 * Boots the game through StandInLauncher and checks that the mod's registers and data loaders
 * reach exact sizes. A second test shows that a bad data file fails only the listener that reads
 * it, while other listeners in the same reload still load.
 */
package com.selvoza.chemistry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.Identifier;
import net.neoforged.fml.loading.StandInLauncher;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The mod loads through the stand-in game's start: every register fills and the data loads. */
class StartTest {
    @Test
    void startLoadsTheModAndItsData() {
        // The figures are read after five ticks. They are exact counts, so adding or removing a
        // registered block, menu, payload or data file means updating the matching number here.
        StandInLauncher.Game game = StandInLauncher.boot();
        game.tick(5);
        Map<String, Integer> figures = game.figures();
        assertEquals(List.of(KelimChemistry.MOD_ID), List.copyOf(game.modIds()));
        assertEquals(60, figures.get("blocks"));
        assertEquals(13, figures.get("block entity types"));
        assertEquals(10, figures.get("menu types"));
        assertEquals(8, figures.get("payloads"));
        assertEquals(10, figures.get("screens"));
        assertEquals(14, figures.get("capabilities"));
        assertEquals(5, figures.get("compositions"));
        assertEquals(3, figures.get("reactions"));
        assertEquals(2, figures.get("alloy recipes"));
        assertEquals(6, figures.get("tool assembly recipes"));
        assertEquals(8, figures.get("jei categories"));
        // Items get only a lower bound rather than an exact count.
        assertTrue(figures.get("items") > 400, "items: " + figures.get("items"));
    }

    @Test
    void badDataFailsOnlyItsOwnListener(@TempDir Path pack) throws Exception {
        StandInLauncher.Game game = StandInLauncher.boot();
        Path file = pack.resolve("data/kelimchemistry/chemistry/compositions/broken.json");
        Files.createDirectories(file.getParent());
        // A composition with an empty outputs list, which this test expects to make the
        // compositions listener fail.
        Files.writeString(file, "{\"item\": \"minecraft:stick\", \"outputs\": []}");

        StandInLauncher.ReloadReport report = game.reload(List.of(pack));

        // A listener id is the mod namespace plus the data folder path, so chemistry/compositions
        // matches the folder the broken file was written under.
        assertTrue(report.failed(Identifier.fromNamespaceAndPath(KelimChemistry.MOD_ID, "chemistry/compositions")),
                "failures: " + report.failures());
        // Exactly one failure is allowed, so the broken file must not drag any other listener down
        // with it.
        assertEquals(1, report.failures().size(), "failures: " + report.failures());
        assertFalse(report.failed(Identifier.fromNamespaceAndPath(KelimChemistry.MOD_ID, "chemistry/reactions")));
        // The reactions listener still loads all three reactions in the same reload that failed
        // compositions.
        assertEquals(3, game.loaded("chemistry/reactions"));
    }
}
