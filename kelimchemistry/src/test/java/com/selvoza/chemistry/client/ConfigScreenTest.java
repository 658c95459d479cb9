/*
 * Drives the mod's config screen the way a player would and checks where each change lands. The
 * screen comes from the mod container's IConfigScreenFactory extension. The helpers open it, list
 * its widgets in child order and click them, and file reads the saved config back from disk. The
 * first test flips the high-resolution pack and inventory sorting, presses Done and checks the
 * result, then flips both back. The second test resets a static flag in ClientModEvents by
 * reflection, so the next tick behaves like the first tick of a session.
 */
package com.selvoza.chemistry.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selvoza.chemistry.KelimChemistry;
import com.selvoza.chemistry.config.ClientConfig;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.CycleButton;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.server.packs.repository.PackRepository;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.fml.loading.StandInLauncher;
import org.junit.jupiter.api.Test;

/** The client and server options, the mod list's config screen and the high-resolution pack switch. */
class ConfigScreenTest {
    /**
     * Boots before every lookup; orElseThrow fails the test when no container is registered under
     * the mod id.
     */
    private static ModContainer container() {
        StandInLauncher.boot();
        return ModList.get().getModContainerById(KelimChemistry.MOD_ID).orElseThrow();
    }

    /**
     * Reads the whole file of the first config registered with this type, so assertions see what
     * was written to disk rather than the in-memory value; throws if the mod has no config of that
     * type.
     */
    private static String file(ModConfig.Type type) throws Exception {
        return Files.readString(container().getConfigs().stream().filter(c -> c.type() == type).findFirst().orElseThrow().file());
    }

    private static Screen openConfigScreen() {
        IConfigScreenFactory factory = container().getCustomExtension(IConfigScreenFactory.class).orElseThrow();
        // The parent is null, so closing the screen leaves no screen open, which is what the Done
        // check below expects.
        Minecraft.getInstance().setScreen(factory.createScreen(container(), null));
        return Minecraft.getInstance().screen;
    }

    private static List<AbstractWidget> widgets(Screen screen) {
        // Every child is cast, so a child that is not an AbstractWidget throws; the order is the
        // screen's child order, which the tests index into.
        return screen.children().stream().map(AbstractWidget.class::cast).toList();
    }

    private static void click(AbstractWidget widget) {
        Minecraft.getInstance().click(widget.getX() + 2, widget.getY() + widget.getHeight() / 2, 0, false);
    }

    @Test
    void theConfigScreenTogglesTheClientOptionsAndThePackAndDoneSavesThem() throws Exception {
        WorldClientGame.start(400, 2);
        PackRepository packs = Minecraft.getInstance().getResourcePackRepository();
        assertTrue(packs.isAvailable(HighResolutionTexturePack.PACK_ID), "the built-in pack is offered");
        assertFalse(packs.getSelectedIds().contains(HighResolutionTexturePack.PACK_ID), "and off by default");
        try {
            List<AbstractWidget> controls = widgets(openConfigScreen());
            assertEquals(5, controls.size());
            assertEquals("Done", controls.get(4).getMessage().getString());
            assertTrue(controls.get(3).getY() + controls.get(3).getHeight() <= controls.get(4).getY(), "the options stay above Done");
            // Index 0 is the pack toggle and index 1 is inventory sorting, as the reopened values
            // below show. Starting from pack off and sorting on, these two clicks leave the pack
            // on and sorting off.
            click(controls.get(0));
            click(controls.get(1));
            click(controls.get(4));
            assertNull(Minecraft.getInstance().screen, "Done returns to the mod list");
            assertFalse(ClientConfig.ENABLE_INVENTORY_SORTING.get());
            assertTrue(file(ModConfig.Type.CLIENT).contains("enableInventorySorting = false"));
            assertTrue(packs.getSelectedIds().contains(HighResolutionTexturePack.PACK_ID));
            assertTrue(Minecraft.getInstance().options.savedResourcePacks.contains(HighResolutionTexturePack.PACK_ID));
            assertTrue(file(ModConfig.Type.CLIENT).contains("enableHighResolutionTextures = true"));

            controls = widgets(openConfigScreen());
            // Reopening reads the current state back: pack true, sorting false, and the two
            // untouched toggles still true.
            assertEquals(List.of(true, false, true, true), controls.subList(0, 4).stream()
                    .map(control -> ((CycleButton<?>) control).getValue()).toList());
            // Clicking both again reverses the first pass: the pack goes off and sorting returns
            // to true.
            click(controls.get(0));
            click(controls.get(1));
            click(controls.get(4));
            assertFalse(packs.getSelectedIds().contains(HighResolutionTexturePack.PACK_ID));
            assertTrue(file(ModConfig.Type.CLIENT).contains("enableHighResolutionTextures = false"));
        } finally {
            // Restores pack off and sorting on and saves the spec, so the file matches these
            // values even when an assertion above failed.
            HighResolutionTexturePack.setEnabled(false);
            ClientConfig.ENABLE_INVENTORY_SORTING.set(true);
            ClientConfig.SPEC.save();
        }
    }

    @Test
    void theFirstClientTickAdoptsThePackSelection() throws Exception {
        StandInLauncher.Game game = WorldClientGame.start(420, 2);
        // A new client session: the pack was picked in the pack screen before the game started.
        Field synchronizedOnce = ClientModEvents.class.getDeclaredField("texturePackSynchronized");
        // The flag is static, so setBoolean takes a null receiver; setting it false makes the next
        // tick run the pack adoption again.
        synchronizedOnce.setAccessible(true);
        synchronizedOnce.setBoolean(null, false);
        PackRepository packs = Minecraft.getInstance().getResourcePackRepository();
        // The pack is selected only in the repository; the config option still says false.
        packs.setSelected(List.of(HighResolutionTexturePack.PACK_ID));
        try {
            game.tick(1);
            assertTrue(ClientConfig.ENABLE_HIGH_RESOLUTION_TEXTURES.get());
            packs.setSelected(List.of());
            // With the flag now set again, this tick ignores the emptied selection and the option
            // keeps true.
            game.tick(1);
            assertTrue(ClientConfig.ENABLE_HIGH_RESOLUTION_TEXTURES.get(), "only the first tick adopts it");
        } finally {
            packs.setSelected(List.of());
            ClientConfig.ENABLE_HIGH_RESOLUTION_TEXTURES.set(false);
            ClientConfig.SPEC.save();
        }
    }
}
