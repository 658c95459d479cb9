/*
 * Checks the analyzer, decomposer, synthesizer and chemical reactor. Each machine is powered, fed
 * inputs and a research journal through client clicks, then ticked. The tests then read its slots,
 * the journal's unlocks and the client menu or screen. Judging by the assertions, slot 0 is an
 * input, slot 8 holds the journal, the decomposer's products land in slots 1 to 6, and the
 * synthesizer and reactor put their result in slot 7.
 */
package com.selvoza.chemistry.machine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selvoza.chemistry.block.entity.ChemistryMachineBlockEntity;
import com.selvoza.chemistry.client.ChemistryMachineScreen;
import com.selvoza.chemistry.core.ChemicalSample;
import com.selvoza.chemistry.item.ResearchJournalItem;
import com.selvoza.chemistry.menu.ChemistryMachineMenu;
import com.selvoza.chemistry.registry.ModItems;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

/** Analyzer, decomposer, synthesizer and chemical reactor, each fed through its menu. */
class LabTest {
    /**
     * Builds a new journal with each given id unlocked. Called with no ids, it returns a plain
     * journal.
     */
    private static ItemStack journal(String... unlocked) {
        ItemStack journal = new ItemStack(ModItems.RESEARCH_JOURNAL);
        for (String id : unlocked) {
            ResearchJournalItem.unlock(journal, id);
        }
        return journal;
    }

    @Test
    void decomposerSplitsACompoundSampleIntoElements() {
        BlockPos pos = Bench.start(1, 0);
        ChemistryMachineBlockEntity decomposer = Bench.place(ModItems.DECOMPOSER, pos);
        Bench.open(pos);
        Bench.power(pos, Direction.UP, 3000);
        Bench.shiftIn(Bench.sample(ChemicalSample.WATER, 1));
        // The journal goes in after the input, and the assertions read it back from slot 8.
        Bench.shiftIn(journal());

        Bench.tick(101);

        assertTrue(decomposer.getItem(0).isEmpty());
        // Bench.count adds up matching samples over slots 1 to 6, so one water sample is checked
        // to yield two hydrogen and one oxygen.
        assertEquals(2, Bench.count(decomposer, ChemicalSample.HYDROGEN, 1, 7));
        assertEquals(1, Bench.count(decomposer, ChemicalSample.OXYGEN, 1, 7));
        // Decomposing the water also unlocks hydrogen in the journal.
        assertTrue(ResearchJournalItem.isChemicalUnlocked(decomposer.getItem(8), ChemicalSample.HYDROGEN));
    }

    @Test
    void decomposerSplitsAnItemOnlyOnceTheJournalUnlockedIt() {
        BlockPos pos = Bench.start(1, 10);
        ChemistryMachineBlockEntity decomposer = Bench.place(ModItems.DECOMPOSER, pos);
        Bench.open(pos);
        Bench.power(pos, Direction.UP, 5000);
        Bench.shiftIn(new ItemStack(Items.IRON_INGOT));
        Bench.shiftIn(journal());
        Bench.tick(70);
        // The ingot stays unprocessed because this journal has not unlocked the iron ingot.
        assertEquals(1, decomposer.getItem(0).getCount());

        // Taking the old journal out of slot 8 leaves room for the unlocked journal shifted in
        // next.
        Bench.click(8, 0, ContainerInput.QUICK_MOVE);
        Bench.shiftIn(journal("minecraft:iron_ingot"));
        Bench.tick(61);
        assertTrue(decomposer.getItem(0).isEmpty());
        // One iron ingot yields four iron samples.
        assertEquals(4, Bench.count(decomposer, ChemicalSample.IRON, 1, 7));
    }

    @Test
    void synthesizerRecipePanelAndFilterWorkFromTheScreen() {
        BlockPos pos = Bench.start(2, 0);
        ChemistryMachineBlockEntity synthesizer = Bench.place(ModItems.SYNTHESIZER, pos);
        ChemistryMachineMenu menu = Bench.open(pos);
        Bench.power(pos, Direction.UP, 5000);
        Bench.shiftIn(journal("minecraft:coal", "minecraft:iron_ingot"));
        // Two unlocked ids give two synthesis recipe options.
        assertEquals(2, menu.synthesisRecipeOptions().size());

        // Unlike the alloy furnace, the synthesizer's lock is read from the client menu straight
        // after each click, with no tick in between.
        Bench.clickScreen(245, 42); // next: the first unlocked recipe
        assertEquals(Items.COAL, menu.lockedSynthesisResult().getItem());
        Bench.clickScreen(245, 42);
        assertEquals(Items.IRON_INGOT, menu.lockedSynthesisResult().getItem());
        Bench.clickScreen(203, 42); // previous
        assertEquals(Items.COAL, menu.lockedSynthesisResult().getItem());
        Bench.clickScreen(245, 64); // clear
        assertFalse(menu.hasLockedSynthesisRecipe());

        Bench.player().getInventory().setItem(0, Bench.sample(ChemicalSample.OXYGEN, 1));
        Bench.click(HOTBAR, 0, ContainerInput.PICKUP);
        // After this right-click, the assertion below finds oxygen as slot 3's filter.
        Bench.click(3, 1, ContainerInput.PICKUP); // right-click with oxygen carried: filter slot 3
        assertEquals(Bench.sample(ChemicalSample.OXYGEN, 1).getItem(), menu.synthesisFilterStack(3).getItem());
        // Whatever the cursor still carries goes back into hotbar slot 0.
        Bench.click(HOTBAR, 0, ContainerInput.PICKUP);
        // The second hotbar key swaps into slot 3 and back, and leaves its filter alone.
        Bench.player().getInventory().setItem(1, Bench.sample(ChemicalSample.OXYGEN, 2));
        // The first swap brings the two oxygen samples into slot 3, and the second swap takes them
        // back out.
        Bench.click(3, 1, ContainerInput.SWAP);
        assertEquals(2, synthesizer.getItem(3).getCount());
        Bench.click(3, 1, ContainerInput.SWAP);
        assertEquals(Bench.sample(ChemicalSample.OXYGEN, 1).getItem(), menu.synthesisFilterStack(3).getItem());
        Bench.put(Bench.sample(ChemicalSample.IRON, 10), 3);
        assertTrue(synthesizer.getItem(3).isEmpty(), "the filter keeps iron out of slot 3");
        // The refused iron is still on the cursor, and this click returns it to the hotbar.
        Bench.click(HOTBAR, 0, ContainerInput.PICKUP);

        Bench.clickScreen(224, 42); // target: opens the recipe selector
        Bench.clickScreen(5 + 8 + 4, 4 + 23 + 4); // its search box
        // Typing "iron" into the search box narrows the selector, and the next click picks iron
        // ingot as the first cell.
        Minecraft.getInstance().type("iron");
        Bench.clickScreen(5 + 8, 4 + 45); // the first cell left: iron ingot
        assertEquals(Items.IRON_INGOT, menu.lockedSynthesisResult().getItem());
        // Choosing from the selector locks the recipe and also sets slot 0's filter to the iron
        // sample.
        assertEquals(Bench.sample(ChemicalSample.IRON, 1).getItem(), menu.synthesisFilterStack(0).getItem());
        Bench.put(Bench.sample(ChemicalSample.CARBON, 10), 0);
        assertTrue(synthesizer.getItem(0).isEmpty(), "carbon is not in the locked recipe");
        Bench.click(HOTBAR, 0, ContainerInput.PICKUP);
        // Four iron samples, the same number the decomposer gets from one ingot, are put in for
        // the locked recipe.
        Bench.put(Bench.sample(ChemicalSample.IRON, 4), 0);

        // After 81 ticks, an iron ingot sits in slot 7 and slot 0 is empty.
        Bench.tick(81);
        assertEquals(Items.IRON_INGOT, synthesizer.getItem(7).getItem());
        assertTrue(synthesizer.getItem(0).isEmpty());
    }

    /**
     * Short alias for hotbar slot 0. It is read by the synthesizer test above, which static
     * initialization permits.
     */
    private static final int HOTBAR = Bench.HOTBAR_0;

    @Test
    void reactorMakesACompoundFromElementSamples() {
        BlockPos pos = Bench.start(3, 0);
        ChemistryMachineBlockEntity reactor = Bench.place(ModItems.CHEMICAL_REACTOR, pos);
        Bench.open(pos);
        Bench.power(pos, Direction.UP, 8000);
        // Two hydrogen go into slot 0 and one oxygen into slot 1, which are the two inputs the
        // reactor empties.
        Bench.put(Bench.sample(ChemicalSample.HYDROGEN, 2), 0);
        Bench.put(Bench.sample(ChemicalSample.OXYGEN, 1), 1);
        Bench.shiftIn(journal());

        Bench.tick(201);

        assertEquals(Bench.sample(ChemicalSample.WATER, 1).getItem(), reactor.getItem(7).getItem());
        assertTrue(reactor.getItem(0).isEmpty() && reactor.getItem(1).isEmpty());
        // Making water also unlocks water in the journal.
        assertTrue(ResearchJournalItem.isChemicalUnlocked(reactor.getItem(8), ChemicalSample.WATER));
    }

    @Test
    void analyzerRecordsTheCompositionAndTheScreenListsIt() {
        BlockPos pos = Bench.start(0, 0);
        ChemistryMachineBlockEntity analyzer = Bench.place(ModItems.CHEMICAL_ANALYZER, pos);
        ChemistryMachineMenu menu = Bench.open(pos);
        assertInstanceOf(ChemistryMachineScreen.class, Minecraft.getInstance().screen);
        // The analyzer takes all 400 energy in one Bench.power call.
        assertEquals(400, Bench.power(pos, Direction.UP, 400));

        Bench.shiftIn(new ItemStack(Items.COAL));
        Bench.shiftIn(new ItemStack(ModItems.RESEARCH_JOURNAL));
        Bench.tick(2);

        assertTrue(ResearchJournalItem.isUnlocked(analyzer.getItem(8), "minecraft:coal"));
        // One coal analysis uses up the whole 400.
        assertEquals(0, analyzer.localEnergyStored());
        assertEquals(4, menu.analysisOutputCount());
        List<String> texts = Bench.screenTexts();
        // The screen lists percentages from coal's recorded composition. These texts come from the
        // client's rendered screen.
        assertTrue(texts.contains("C: 80%") && texts.contains("H: 5%") && texts.contains("~70%"), "screen: " + texts);
    }

    @Test
    void analyzerRecordsNothingWithoutCompositionOrJournal() {
        BlockPos pos = Bench.start(0, 10);
        ChemistryMachineBlockEntity analyzer = Bench.place(ModItems.CHEMICAL_ANALYZER, pos);
        Bench.open(pos);
        Bench.power(pos, Direction.UP, 400);

        Bench.shiftIn(new ItemStack(Items.STICK));
        Bench.shiftIn(new ItemStack(ModItems.RESEARCH_JOURNAL));
        Bench.tick(2);
        // A stick records no discovery in the journal.
        assertEquals(List.of(), ResearchJournalItem.discoveries(analyzer.getItem(8)));

        Bench.click(8, 0, ContainerInput.QUICK_MOVE);
        // The journal and the stick are shifted out, so the iron ingot goes in with no journal
        // present.
        Bench.click(0, 0, ContainerInput.QUICK_MOVE);
        Bench.shiftIn(new ItemStack(Items.IRON_INGOT));
        Bench.tick(2);
        assertTrue(analyzer.getItem(8).isEmpty());
        assertEquals(Items.IRON_INGOT, analyzer.getItem(0).getItem());
        // With no journal, the ingot stays in slot 0 and none of the 400 energy is spent.
        assertEquals(400, analyzer.localEnergyStored());
    }
}
