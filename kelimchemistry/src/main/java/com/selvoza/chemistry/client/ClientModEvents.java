/*
 * Wires up the client side of the mod. At startup it registers screens for each menu type, a key
 * mapping, and renderers for dropped items and block entities. Client setup adds the config screen
 * and attaches game-bus listeners for ticks, inventory screen input and recipe catalog sync. Each
 * client tick drains presses of the backpack key into requests sent to the server. The key mapping
 * and a one-time texture pack flag are the only shared static state.
 */
package com.selvoza.chemistry.client;

import com.selvoza.chemistry.item.BackpackItem;
import com.selvoza.chemistry.network.OpenBackpackPayload;
import com.selvoza.chemistry.registry.ModBlockEntities;
import com.selvoza.chemistry.registry.ModMenuTypes;
import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.EntityTypes;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RecipesReceivedEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;
import net.neoforged.neoforge.common.NeoForge;

@EventBusSubscriber(modid = "kelimchemistry", value = Dist.CLIENT)
public final class ClientModEvents {
    /**
     * Defaults to the B key. The same instance must be registered in registerKeyMappings and
     * polled in onClientTick, or its presses are never seen.
     */
    private static final KeyMapping OPEN_BACKPACK = new KeyMapping(
        "key.kelimchemistry.open_backpack",
        InputConstants.KEY_B,
        KeyMapping.Category.INVENTORY
    );
    /**
     * Starts false and is set on the first client tick and never cleared, so the texture pack is
     * synchronized once per game run.
     */
    private static boolean texturePackSynchronized;

    private ClientModEvents() {
    }

    @SubscribeEvent
    public static void registerMenuScreens(RegisterMenuScreensEvent event) {
        // Each menu type opened on the server is shown on the client with the screen constructor
        // paired with it here; a menu type without an entry has no screen.
        event.register(
            ModMenuTypes.CHEMISTRY_MACHINE.get(),
            ChemistryMachineScreen::new
        );
        event.register(
            ModMenuTypes.ITEM_CABLE_CONNECTION.get(),
            ItemCableConnectionScreen::new
        );
        event.register(
            ModMenuTypes.BACKPACK.get(),
            BackpackScreen::new
        );
        event.register(
            ModMenuTypes.TOOL_ASSEMBLY_TABLE.get(),
            ToolAssemblyScreen::new
        );
        event.register(
            ModMenuTypes.STORAGE_SERVER.get(),
            StorageServerScreen::new
        );
        event.register(
            ModMenuTypes.STORAGE_ENDPOINT.get(),
            StorageEndpointScreen::new
        );
        event.register(
            ModMenuTypes.STORAGE_INTERFACE.get(),
            StorageInterfaceScreen::new
        );
        event.register(
            ModMenuTypes.CRAFTING_TERMINAL.get(),
            CraftingTerminalScreen::new
        );
        event.register(
            ModMenuTypes.STORAGE_NETWORK_MONITOR.get(),
            StorageNetworkMonitorScreen::new
        );
        event.register(
            ModMenuTypes.SAMPLE_ARCHIVE.get(),
            SampleArchiveScreen::new
        );
    }

    @SubscribeEvent
    public static void registerKeyMappings(RegisterKeyMappingsEvent event) {
        event.register(OPEN_BACKPACK);
    }

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // Replaces the renderer for every dropped item entity, not only items from this mod.
        event.registerEntityRenderer(
            EntityTypes.ITEM,
            EnhancedDroppedItemRenderer::new
        );
        event.registerBlockEntityRenderer(
            ModBlockEntities.CHEMISTRY_MACHINE.get(),
            EnergyBankRenderer::new
        );
        event.registerBlockEntityRenderer(
            ModBlockEntities.FLUID_TANK.get(),
            FluidTankRenderer::new
        );
        // All three cable block entities share one connection renderer, while the server cable
        // gets the storage endpoint renderer instead.
        event.registerBlockEntityRenderer(
            ModBlockEntities.ENERGY_CABLE.get(),
            CableConnectionRenderer::new
        );
        event.registerBlockEntityRenderer(
            ModBlockEntities.ITEM_CABLE.get(),
            CableConnectionRenderer::new
        );
        event.registerBlockEntityRenderer(
            ModBlockEntities.FLUID_CABLE.get(),
            CableConnectionRenderer::new
        );
        event.registerBlockEntityRenderer(
            ModBlockEntities.SERVER_CABLE.get(),
            StorageEndpointRenderer::new
        );
    }

    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {
        // The factory ignores the container and passes only the parent screen to the config
        // screen.
        event.getContainer().registerExtensionPoint(
            IConfigScreenFactory.class,
            (IConfigScreenFactory) (container, parent) -> new ChemistryConfigScreen(parent)
        );
        // These listeners go on the game event bus rather than the mod bus, and are added during
        // client setup so they exist only on the client.
        NeoForge.EVENT_BUS.addListener(ClientModEvents::onClientTick);
        NeoForge.EVENT_BUS.addListener(InventoryScreenInteractions::onScreenInit);
        NeoForge.EVENT_BUS.addListener(InventoryScreenInteractions::onMousePressed);
        NeoForge.EVENT_BUS.addListener(InventoryScreenInteractions::onMouseDragged);
        NeoForge.EVENT_BUS.addListener(InventoryScreenInteractions::onMouseReleased);
        NeoForge.EVENT_BUS.addListener(InventoryScreenInteractions::onScreenClosing);
        // Lowest priority lets the catalog sync react after other listeners have handled the
        // received recipes, and the false flag skips the call when the event was canceled.
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, false, RecipesReceivedEvent.class, ClientRecipeCatalogSync::onRecipesReceived);
        NeoForge.EVENT_BUS.addListener(ClientPlayerNetworkEvent.LoggingOut.class, ClientRecipeCatalogSync::onLoggingOut);
    }

    private static void onClientTick(ClientTickEvent.Post event) {
        if (!texturePackSynchronized) {
            texturePackSynchronized = true;
            HighResolutionTexturePack.synchronizeWithSelection();
        }
        Minecraft minecraft = Minecraft.getInstance();
        // The loop consumes every queued press, even ignored ones, so presses made while a screen
        // was open or before the player existed do not open the backpack later.
        while (OPEN_BACKPACK.consumeClick()) {
            if (minecraft.player == null || minecraft.gui.screen() != null) {
                continue;
            }
            // A negative slot means the inventory holds no usable backpack, so nothing is sent.
            int sourceSlot = BackpackItem.findPreferredSlot(minecraft.player.getInventory());
            if (sourceSlot >= 0) {
                ClientPacketDistributor.sendToServer(new OpenBackpackPayload(sourceSlot));
            }
        }
    }
}
