/*
 * Mod entry point. The constructor attaches the mod's registries and its client and server
 * configs, then registers lifecycle listeners on the mod bus and gameplay hooks on the game bus.
 * Mod-bus handlers log a setup message and register capabilities, a built-in high-resolution
 * resource pack and network payloads. The game bus gets the four data reload listeners, dropped
 * item physics and leaf decay hooks. Capability registration maps energy, item and fluid lookups
 * onto the mod's block entity types and the three mining drill items.
 */
package com.selvoza.chemistry;

import com.selvoza.chemistry.config.ClientConfig;
import com.selvoza.chemistry.config.ServerConfig;
import com.selvoza.chemistry.core.ChemicalKind;
import com.selvoza.chemistry.core.ChemicalUnit;
import com.selvoza.chemistry.data.AlloyFurnaceRecipeDataReloadListener;
import com.selvoza.chemistry.data.ChemicalReactionDataReloadListener;
import com.selvoza.chemistry.data.CompositionDataReloadListener;
import com.selvoza.chemistry.data.ToolAssemblyRecipeDataReloadListener;
import com.selvoza.chemistry.network.ModPayloads;
import com.selvoza.chemistry.physics.DroppedItemPhysics;
import com.selvoza.chemistry.registry.ModAttachments;
import com.selvoza.chemistry.registry.ModBlockEntities;
import com.selvoza.chemistry.registry.ModBlocks;
import com.selvoza.chemistry.registry.ModCreativeTabs;
import com.selvoza.chemistry.registry.ModDataComponents;
import com.selvoza.chemistry.registry.ModItems;
import com.selvoza.chemistry.registry.ModMenuTypes;
import com.selvoza.chemistry.registry.ModVillagers;
import com.selvoza.chemistry.world.AcceleratedLeafDecay;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.PackSource;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AddPackFindersEvent;
import net.neoforged.neoforge.event.AddServerReloadListenersEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.transfer.access.ItemAccess;
import net.neoforged.neoforge.transfer.energy.ItemAccessEnergyHandler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Mod(KelimChemistry.MOD_ID)
public final class KelimChemistry {
    public static final String MOD_ID = "kelimchemistry";
    /**
     * Logger for the startup messages in the constructor and common setup.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(KelimChemistry.class);
    /**
     * Held as fields so the same listener objects are added each time the server reload event
     * fires; each listener supplies its own id through listenerId.
     */
    private final CompositionDataReloadListener compositionReloadListener = new CompositionDataReloadListener();
    private final ChemicalReactionDataReloadListener chemicalReactionReloadListener =
            new ChemicalReactionDataReloadListener();
    private final ToolAssemblyRecipeDataReloadListener toolAssemblyRecipeReloadListener =
            new ToolAssemblyRecipeDataReloadListener();
    private final AlloyFurnaceRecipeDataReloadListener alloyFurnaceRecipeReloadListener =
            new AlloyFurnaceRecipeDataReloadListener();

    public KelimChemistry(IEventBus modBus, ModContainer container) {
        // Registries are attached to the mod bus during construction, before the registration
        // events they rely on are posted.
        ModAttachments.register(modBus);
        ModBlocks.register(modBus);
        ModDataComponents.register(modBus);
        ModItems.register(modBus);
        ModBlockEntities.register(modBus);
        ModMenuTypes.register(modBus);
        ModCreativeTabs.register(modBus);
        ModVillagers.register(modBus);

        // A CLIENT config is loaded only on the client, and a SERVER config is loaded per world
        // and synced to connected clients.
        container.registerConfig(ModConfig.Type.CLIENT, ClientConfig.SPEC);
        container.registerConfig(ModConfig.Type.SERVER, ServerConfig.SPEC);
        // Lifecycle and registration events come from the mod bus, while server reloads, ticks and
        // block breaks are posted on NeoForge.EVENT_BUS.
        modBus.addListener(this::onCommonSetup);
        modBus.addListener(this::onRegisterCapabilities);
        modBus.addListener(this::onAddPackFinders);
        modBus.addListener(this::onRegisterPayloadHandlers);
        NeoForge.EVENT_BUS.addListener(this::onAddReloadListeners);
        NeoForge.EVENT_BUS.addListener(DroppedItemPhysics::onPreTick);
        NeoForge.EVENT_BUS.addListener(DroppedItemPhysics::onPostTick);
        NeoForge.EVENT_BUS.addListener(AcceleratedLeafDecay::onBlockBreak);
        NeoForge.EVENT_BUS.addListener(AcceleratedLeafDecay::onLevelTick);

        LOGGER.info("{} initialized with chemistry model support.", container.getModInfo().getDisplayName());
    }

    /**
     * Only builds an example carbon unit and logs its symbol at debug level; no state is kept.
     */
    private void onCommonSetup(FMLCommonSetupEvent event) {
        ChemicalUnit carbon = new ChemicalUnit("C", "Carbon", ChemicalKind.ELEMENT);
        LOGGER.debug("Chemistry bootstrap ready. Example unit: {}", carbon.symbol());
    }

    /**
     * Runs on every server data load, including reloads, so each of the four listeners is re-added
     * under its own id every time.
     */
    private void onAddReloadListeners(AddServerReloadListenersEvent event) {
        event.addListener(compositionReloadListener.listenerId(), compositionReloadListener);
        event.addListener(chemicalReactionReloadListener.listenerId(), chemicalReactionReloadListener);
        event.addListener(toolAssemblyRecipeReloadListener.listenerId(), toolAssemblyRecipeReloadListener);
        event.addListener(alloyFurnaceRecipeReloadListener.listenerId(), alloyFurnaceRecipeReloadListener);
    }

    private void onRegisterPayloadHandlers(RegisterPayloadHandlersEvent event) {
        ModPayloads.register(event);
    }

    /**
     * Offers the folder resourcepacks/kelimchemistry_32x under the mod's namespace as a client
     * resource pack with a translated title; false leaves it optional for the player, and TOP
     * places it above other packs when enabled.
     */
    private void onAddPackFinders(AddPackFindersEvent event) {
        event.addPackFinders(
                Identifier.fromNamespaceAndPath(MOD_ID, "resourcepacks/kelimchemistry_32x"),
                PackType.CLIENT_RESOURCES,
                Component.translatable("pack.kelimchemistry.high_resolution_textures"),
                PackSource.BUILT_IN,
                false,
                Pack.Position.TOP
        );
    }

    private void onRegisterCapabilities(RegisterCapabilitiesEvent event) {
        // The drills keep their charge in the ENERGY data component on the stack, so the energy
        // travels with the item; the three numbers are the handler's capacity and transfer limits.
        event.registerItem(
                Capabilities.Energy.ITEM,
                (ItemStack stack, ItemAccess access) -> new ItemAccessEnergyHandler(
                        access,
                        ModDataComponents.ENERGY.get(),
                        100000,
                        160,
                        0
                ),
                ModItems.MINING_DRILL_IRON.get(),
                ModItems.MINING_DRILL_DIAMOND.get(),
                ModItems.MINING_DRILL_NETHERITE.get()
        );
        // Energy lookups pass the queried side through, so each block entity can answer
        // differently per face.
        event.registerBlockEntity(
                Capabilities.Energy.BLOCK,
                ModBlockEntities.CHEMISTRY_MACHINE.get(),
                (blockEntity, side) -> blockEntity.energyHandler(side)
        );
        event.registerBlockEntity(
                Capabilities.Energy.BLOCK,
                ModBlockEntities.ENERGY_CABLE.get(),
                (blockEntity, side) -> blockEntity.energyHandler(side)
        );
        event.registerBlockEntity(
                Capabilities.Energy.BLOCK,
                ModBlockEntities.STORAGE_SERVER.get(),
                (blockEntity, side) -> blockEntity.energyHandler(side)
        );
        // Item lookups ignore the side, so every face, including a null side, gets the same
        // handler.
        event.registerBlockEntity(
                Capabilities.Item.BLOCK,
                ModBlockEntities.CHEMISTRY_MACHINE.get(),
                (blockEntity, side) -> blockEntity.itemHandler()
        );
        event.registerBlockEntity(
                Capabilities.Item.BLOCK,
                ModBlockEntities.TOOL_ASSEMBLY_TABLE.get(),
                (blockEntity, side) -> blockEntity.itemHandler()
        );
        event.registerBlockEntity(
                Capabilities.Fluid.BLOCK,
                ModBlockEntities.CHEMISTRY_MACHINE.get(),
                (blockEntity, side) -> blockEntity.fluidHandler(side)
        );
        // Tanks ignore the side for fluids, unlike machines, which receive it.
        event.registerBlockEntity(
                Capabilities.Fluid.BLOCK,
                ModBlockEntities.FLUID_TANK.get(),
                (blockEntity, side) -> blockEntity.fluidHandler()
        );
    }
}
