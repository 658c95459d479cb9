package com.selvoza.chemistry.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selvoza.chemistry.KelimChemistry;
import com.selvoza.chemistry.config.ClientConfig;
import com.selvoza.chemistry.config.ServerConfig;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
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
import org.junit.jupiter.api.io.TempDir;

/** The client and server options, the mod list's config screen and the high-resolution pack switch. */
class ConfigScreenTest {
    private static ModContainer container() {
        StandInLauncher.boot();
        return ModList.get().getModContainerById(KelimChemistry.MOD_ID).orElseThrow();
    }

    private static String file(ModConfig.Type type) throws Exception {
        return Files.readString(container().getConfigs().stream().filter(c -> c.type() == type).findFirst().orElseThrow().file());
    }

    @Test
    void optionsLoadWithTheirDefaultsAndRanges(@TempDir Path dir) throws Exception {
        assertEquals(List.of(ModConfig.Type.CLIENT, ModConfig.Type.SERVER), container().getConfigs().stream().map(ModConfig::type).toList());
        assertTrue(file(ModConfig.Type.SERVER).contains("fastLeafDecay.delayTicks = 5"), file(ModConfig.Type.SERVER));
        assertTrue(file(ModConfig.Type.CLIENT).contains("enableHighResolutionTextures = false"));
        assertEquals(List.of(32, 256, 5, 64), List.of(ServerConfig.DROPPED_ITEM_PHYSICS_DISTANCE.get(),
                ServerConfig.MAX_SIMULATED_DROPPED_ITEMS.get(), ServerConfig.LEAF_DECAY_DELAY_TICKS.get(), ServerConfig.MAX_LEAF_DECAY_PER_TICK.get()));

        Path edited = dir.resolve("kelimchemistry-server.toml");
        Files.writeString(edited, "droppedItemPhysicsDistance = 4\nmaxSimulatedDroppedItems = 100\nfastLeafDecay.delayTicks = 300\n");
        try {
            ServerConfig.SPEC.load(edited);
            assertEquals(32, ServerConfig.DROPPED_ITEM_PHYSICS_DISTANCE.get(), "4 is below 8 and is corrected");
            assertEquals(100, ServerConfig.MAX_SIMULATED_DROPPED_ITEMS.get());
            assertEquals(5, ServerConfig.LEAF_DECAY_DELAY_TICKS.get(), "300 is above 200 and is corrected");
        } finally {
            ServerConfig.MAX_SIMULATED_DROPPED_ITEMS.set(ServerConfig.MAX_SIMULATED_DROPPED_ITEMS.getDefault());
        }
    }

    private static Screen openConfigScreen() {
        IConfigScreenFactory factory = container().getCustomExtension(IConfigScreenFactory.class).orElseThrow();
        Minecraft.getInstance().setScreen(factory.createScreen(container(), null));
        return Minecraft.getInstance().screen;
    }

    private static List<AbstractWidget> widgets(Screen screen) {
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
            assertEquals(List.of(true, false, true, true), controls.subList(0, 4).stream()
                    .map(control -> ((CycleButton<?>) control).getValue()).toList());
            click(controls.get(0));
            click(controls.get(1));
            click(controls.get(4));
            assertFalse(packs.getSelectedIds().contains(HighResolutionTexturePack.PACK_ID));
            assertTrue(file(ModConfig.Type.CLIENT).contains("enableHighResolutionTextures = false"));
        } finally {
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
        synchronizedOnce.setAccessible(true);
        synchronizedOnce.setBoolean(null, false);
        PackRepository packs = Minecraft.getInstance().getResourcePackRepository();
        packs.setSelected(List.of(HighResolutionTexturePack.PACK_ID));
        try {
            game.tick(1);
            assertTrue(ClientConfig.ENABLE_HIGH_RESOLUTION_TEXTURES.get());
            packs.setSelected(List.of());
            game.tick(1);
            assertTrue(ClientConfig.ENABLE_HIGH_RESOLUTION_TEXTURES.get(), "only the first tick adopts it");
        } finally {
            packs.setSelected(List.of());
            ClientConfig.ENABLE_HIGH_RESOLUTION_TEXTURES.set(false);
            ClientConfig.SPEC.save();
        }
    }
}
