/*
 * Checks registration results after a boot: the mod's three creative tabs with their display items
 * in order, and the chemist profession tied to a point-of-interest type that matches the chemical
 * analyzer block. The tab helper turns a tab's display stacks into their items, so the tests
 * compare item lists. The chemist test places real blocks in a world to get the states the POI
 * must or must not match.
 */
package com.selvoza.chemistry.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selvoza.chemistry.KelimChemistry;
import com.selvoza.chemistry.core.ChemicalSample;
import com.selvoza.chemistry.item.ChemicalSampleItem;
import com.selvoza.chemistry.registry.ModBlocks;
import com.selvoza.chemistry.registry.ModItems;
import com.selvoza.chemistry.registry.ModVillagers;

import java.util.HashSet;
import java.util.List;
import java.util.stream.IntStream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.ai.village.poi.PoiType;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.fml.loading.StandInLauncher;
import org.junit.jupiter.api.Test;

/** The three creative tabs and the chemist villager's registration. */
class CreativeTabsAndChemistTest {
    private static List<Item> tab(String path) {
        // Looks the tab up in the registry under the mod's namespace and the given path; display
        // order is kept.
        CreativeModeTab tab = BuiltInRegistries.CREATIVE_MODE_TAB.getValue(
                net.minecraft.resources.Identifier.fromNamespaceAndPath(KelimChemistry.MOD_ID, path));
        return tab.getDisplayItems().stream().map(ItemStack::getItem).toList();
    }

    @Test
    void theThreeTabsHoldTheirItemsInOrderWithOneSampleForEveryChemicalSample() {
        StandInLauncher.boot();
        // Compared as a list, so the registration order of the three tabs is checked, not just
        // their presence.
        assertEquals(List.of("machines_and_transport", "chemicals", "materials_and_equipment"),
                BuiltInRegistries.CREATIVE_MODE_TAB.namespaceKeys(KelimChemistry.MOD_ID).stream().map(id -> id.getPath()).toList());

        List<Item> machines = tab("machines_and_transport");
        assertEquals(36, machines.size());
        assertEquals(List.of(ModItems.CHEMICAL_ANALYZER.get(), ModItems.DECOMPOSER.get(), ModItems.SYNTHESIZER.get()), machines.subList(0, 3));
        assertEquals(ModItems.SAMPLE_ARCHIVE.get(), machines.getLast());

        List<Item> chemicals = tab("chemicals");
        // Equal size, no duplicates and every entry a sample item together mean the tab holds as
        // many distinct sample items as ChemicalSample has constants.
        assertEquals(ChemicalSample.values().length, chemicals.size());
        assertEquals(chemicals.size(), new HashSet<>(chemicals).size(), "no sample twice");
        assertTrue(chemicals.stream().allMatch(ChemicalSampleItem.class::isInstance));
        assertEquals(ModItems.ELEMENT_H.get(), chemicals.getFirst(), "elements first, hydrogen leading");
        // Index 118: with hydrogen at 0, entries 0 to 117 come before the first compound.
        assertEquals(ModItems.sampleItem(ChemicalSample.WATER).orElseThrow().get(), chemicals.get(118), "then the compounds, water first");

        List<Item> materials = tab("materials_and_equipment");
        assertEquals(ModItems.RESEARCH_JOURNAL.get(), materials.getFirst());
        assertEquals(ModItems.CONSTANTAN_BLOCK.get(), materials.getLast());
    }

    @Test
    void thePlacedAnalyzerIsTheChemistsJobSiteAndTheChemistHasFiveTradeSets() {
        StandInLauncher.Game game = WorldClientGame.start(500, 2);
        WorldClientGame.floor(game, 500, 0, 4);
        BlockPos analyzer = new BlockPos(WorldClientGame.BASE_X + 501, 65, 1);
        BlockPos decomposer = new BlockPos(WorldClientGame.BASE_X + 503, 65, 1);
        // Placing through the items yields the blocks' placement states, which the POI check below
        // must accept.
        WorldClientGame.place(game, ModItems.CHEMICAL_ANALYZER.get(), analyzer);
        WorldClientGame.place(game, ModItems.DECOMPOSER.get(), decomposer);
        BlockState placed = game.level.getBlockState(analyzer);
        assertTrue(placed.is(ModBlocks.CHEMICAL_ANALYZER.get()));

        VillagerProfession chemist = ModVillagers.CHEMIST.get();
        Holder<PoiType> jobSite = ModVillagers.CHEMICAL_ANALYZER_POI;
        assertTrue(jobSite.is(ModVillagers.CHEMICAL_ANALYZER_POI_KEY) && jobSite.value().matchingStates().contains(placed));
        assertTrue(chemist.heldJobSite().test(jobSite) && chemist.acquirableJobSite().test(jobSite));
        // The POI matches as many states as the analyzer block has, so any state of it qualifies
        // as a job site, not only the default one.
        assertEquals(ModBlocks.CHEMICAL_ANALYZER.get().getStateDefinition().getPossibleStates().size(),
                jobSite.value().matchingStates().size(), "every state of the analyzer counts");
        // The decomposer, placed two blocks away, is not a job site.
        assertFalse(jobSite.value().matchingStates().contains(game.level.getBlockState(decomposer)));

        // Levels 1 to 5 each map to a trade set named chemist/level_N; the next line checks that
        // level 6 has none.
        assertEquals(IntStream.rangeClosed(1, 5).mapToObj(level -> "kelimchemistry:chemist/level_" + level).toList(),
                IntStream.rangeClosed(1, 5).mapToObj(level -> chemist.tradeSetsByLevel().get(level).identifier().toString()).toList());
        assertFalse(chemist.tradeSetsByLevel().containsKey(6));
    }
}
