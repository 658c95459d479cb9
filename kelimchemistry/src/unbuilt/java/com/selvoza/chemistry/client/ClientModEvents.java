/*
 * Wires up the client side of the mod, on the client distribution only. Registration events pair
 * each menu type with its screen, register the backpack key, and attach renderers to dropped items
 * and to the mod's block entities. Client setup adds the config screen and hooks tick and
 * inventory-screen listeners onto the game event bus. On each client tick the handler synchronizes
 * the texture pack once, then turns backpack key presses into a request to the server.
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
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;
import net.neoforged.neoforge.common.NeoForge;

@EventBusSubscriber(modid = "kelimchemistry", value = Dist.CLIENT)
public final class ClientModEvents {
    /**
     * Defaults to B in the inventory key category; it is registered in registerKeyMappings and
     * polled each tick in onClientTick.
     */
    private static final KeyMapping OPEN_BACKPACK = new KeyMapping(
        "key.kelimchemistry.open_backpack", InputConstants.KEY_B,
        KeyMapping.Category.INVENTORY);
    /**
     * Static, so the texture pack synchronization happens once per client process, not once per
     * world joined.
     */
    private static boolean texturePackSynchronized;

    private ClientModEvents() {
    }

    @SubscribeEvent
    public static void registerMenuScreens(RegisterMenuScreensEvent event) {
        // Each line binds a menu type to the constructor that builds its screen when such a menu
        // opens on the client.
        event.register(ModMenuTypes.CHEMISTRY_MACHINE.get(), ChemistryMachineScreen::new);
        event.register(ModMenuTypes.ITEM_CABLE_CONNECTION.get(), ItemCableConnectionScreen::new);
        event.register(ModMenuTypes.BACKPACK.get(), BackpackScreen::new);
        event.register(ModMenuTypes.TOOL_ASSEMBLY_TABLE.get(), ToolAssemblyScreen::new);
        event.register(ModMenuTypes.STORAGE_SERVER.get(), StorageServerScreen::new);
        event.register(ModMenuTypes.STORAGE_ENDPOINT.get(), StorageEndpointScreen::new);
        event.register(ModMenuTypes.STORAGE_INTERFACE.get(), StorageInterfaceScreen::new);
    }

    @SubscribeEvent
    public static void registerKeyMappings(RegisterKeyMappingsEvent event) {
        event.register(OPEN_BACKPACK);
    }

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // Replaces the renderer for every dropped item entity, not only this mod's items.
        event.registerEntityRenderer(EntityTypes.ITEM, EnhancedDroppedItemRenderer::new);
        // Every chemistry machine gets the energy bank renderer, which draws only when the entity
        // reports energy bank info.
        event.registerBlockEntityRenderer(
            ModBlockEntities.CHEMISTRY_MACHINE.get(), EnergyBankRenderer::new);
        event.registerBlockEntityRenderer(
            ModBlockEntities.FLUID_TANK.get(), FluidTankRenderer::new);
        // The three cable types share one renderer class.
        event.registerBlockEntityRenderer(
            ModBlockEntities.ENERGY_CABLE.get(), CableConnectionRenderer::new);
        event.registerBlockEntityRenderer(
            ModBlockEntities.ITEM_CABLE.get(), CableConnectionRenderer::new);
        event.registerBlockEntityRenderer(
            ModBlockEntities.FLUID_CABLE.get(), CableConnectionRenderer::new);
        event.registerBlockEntityRenderer(
            ModBlockEntities.SERVER_CABLE.get(), StorageEndpointRenderer::new);
    }

    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {
        // Lets the mod list open the mod's config screen, passing the calling screen as its
        // parent.
        event.getContainer().registerExtensionPoint(IConfigScreenFactory.class, (container, parent) ->
            new ChemistryConfigScreen(parent));
        // These go on NeoForge.EVENT_BUS, the game bus that posts tick and screen events, and are
        // added once during client setup.
        NeoForge.EVENT_BUS.addListener(ClientModEvents::onClientTick);
        NeoForge.EVENT_BUS.addListener(InventoryScreenInteractions::onScreenInit);
        NeoForge.EVENT_BUS.addListener(InventoryScreenInteractions::onMousePressed);
        NeoForge.EVENT_BUS.addListener(InventoryScreenInteractions::onMouseDragged);
        NeoForge.EVENT_BUS.addListener(InventoryScreenInteractions::onMouseReleased);
        NeoForge.EVENT_BUS.addListener(InventoryScreenInteractions::onScreenClosing);
    }

    private static void onClientTick(ClientTickEvent.Post event) {
        // Runs once, on the first client tick
        if (!texturePackSynchronized) {
            // The flag is set before the call, so if synchronization throws it is not retried on
            // every tick.
            texturePackSynchronized = true;
            HighResolutionTexturePack.synchronizeWithSelection();
        }
        Minecraft minecraft = Minecraft.getInstance();
        // consumeClick drains every press queued since the last tick; presses made with no player
        // or with a screen open are dropped, not kept for later.
        while (OPEN_BACKPACK.consumeClick()) {
            if (minecraft.player == null || minecraft.gui.screen() != null) {
                continue;
            }
            // A negative slot means no backpack was found, so nothing is sent; otherwise the
            // server is asked to open the backpack in that slot.
            int sourceSlot = BackpackItem.findPreferredSlot(minecraft.player.getInventory());
            if (sourceSlot >= 0) {
                ClientPacketDistributor.sendToServer(new OpenBackpackPayload(sourceSlot));
            }
        }
    }
}
