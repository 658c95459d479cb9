/*
 * Wires the mod into NeoForge when the loader constructs it. It registers the content registries
 * and the client and server configs on the mod bus. It then subscribes handlers for common setup,
 * capabilities, a bundled texture pack and network payloads on the mod bus, and handlers for data
 * reload, datapack sync, dropped-item physics and leaf decay on the game bus. The four data reload
 * listeners are instance fields, so every server reload receives the same objects. The capability
 * providers cast each block entity to the class that goes with its registered type, so each type
 * must stay paired with the matching class.
 */
package com.selvoza.chemistry;

import com.selvoza.chemistry.block.entity.ChemistryMachineBlockEntity;
import com.selvoza.chemistry.block.entity.EnergyCableBlockEntity;
import com.selvoza.chemistry.block.entity.FluidTankBlockEntity;
import com.selvoza.chemistry.block.entity.SampleArchiveBlockEntity;
import com.selvoza.chemistry.block.entity.StorageServerBlockEntity;
import com.selvoza.chemistry.block.entity.ToolAssemblyTableBlockEntity;
import com.selvoza.chemistry.config.ClientConfig;
import com.selvoza.chemistry.config.ServerConfig;
import com.selvoza.chemistry.core.ChemicalKind;
import com.selvoza.chemistry.core.ChemicalUnit;
import com.selvoza.chemistry.data.AlloyFurnaceRecipeDataReloadListener;
import com.selvoza.chemistry.data.ChemicalReactionDataReloadListener;
import com.selvoza.chemistry.data.CompositionDataReloadListener;
import com.selvoza.chemistry.data.ToolAssemblyRecipeDataReloadListener;
import com.selvoza.chemistry.network.ModPayloads;
import com.selvoza.chemistry.network.RecipeCatalogSyncManager;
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
import net.neoforged.neoforge.transfer.energy.ItemAccessEnergyHandler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Mod(KelimChemistry.MOD_ID)
public final class KelimChemistry {
    public static final String MOD_ID = "kelimchemistry";

    private static final Logger LOGGER = LoggerFactory.getLogger(KelimChemistry.class);
    /**
     * Created once per mod instance, and onAddReloadListeners hands these same instances to the
     * server on each reload rather than building fresh ones.
     */
    private final CompositionDataReloadListener compositionReloadListener = new CompositionDataReloadListener();
    private final ChemicalReactionDataReloadListener chemicalReactionReloadListener = new ChemicalReactionDataReloadListener();
    private final ToolAssemblyRecipeDataReloadListener toolAssemblyRecipeReloadListener = new ToolAssemblyRecipeDataReloadListener();
    private final AlloyFurnaceRecipeDataReloadListener alloyFurnaceRecipeReloadListener = new AlloyFurnaceRecipeDataReloadListener();

    /**
     * The loader calls this with the mod event bus: registries and lifecycle events go on modBus,
     * while gameplay and server events go on NeoForge.EVENT_BUS.
     */
    public KelimChemistry(IEventBus modBus, ModContainer container) {
        ModAttachments.register(modBus);
        ModBlocks.register(modBus);
        ModDataComponents.register(modBus);
        ModItems.register(modBus);
        ModBlockEntities.register(modBus);
        ModMenuTypes.register(modBus);
        ModCreativeTabs.register(modBus);
        ModVillagers.register(modBus);
        // A SERVER-type config is loaded per world when a server starts, so its values cannot be
        // read before then; a CLIENT config is loaded only on the client.
        container.registerConfig(ModConfig.Type.CLIENT, ClientConfig.SPEC);
        container.registerConfig(ModConfig.Type.SERVER, ServerConfig.SPEC);

        modBus.addListener(this::onCommonSetup);
        modBus.addListener(this::onRegisterCapabilities);
        modBus.addListener(this::onAddPackFinders);
        modBus.addListener(this::onRegisterPayloadHandlers);
        // Reload, datapack sync, tick and block-break events fire on the game bus, not the mod
        // bus. The static method references need no instance state, while the reload handler needs
        // this for its listener fields.
        NeoForge.EVENT_BUS.addListener(this::onAddReloadListeners);
        NeoForge.EVENT_BUS.addListener(RecipeCatalogSyncManager::onDatapackSync);
        NeoForge.EVENT_BUS.addListener(DroppedItemPhysics::onPreTick);
        NeoForge.EVENT_BUS.addListener(DroppedItemPhysics::onPostTick);
        NeoForge.EVENT_BUS.addListener(AcceleratedLeafDecay::onBlockBreak);
        NeoForge.EVENT_BUS.addListener(AcceleratedLeafDecay::onLevelTick);

        LOGGER.info("{} initialized with chemistry model support.", container.getModInfo().getDisplayName());
    }

    /**
     * Builds a sample carbon unit only so its symbol can be logged at debug level; nothing is
     * registered here.
     */
    private void onCommonSetup(FMLCommonSetupEvent event) {
        ChemicalUnit carbon = new ChemicalUnit("C", "Carbon", ChemicalKind.ELEMENT);
        LOGGER.debug("Chemistry bootstrap ready. Example unit: {}", carbon.symbol());
    }

    /**
     * Each listener is registered under the id it reports from listenerId(), in the order
     * composition, reactions, tool assembly and then alloy furnace.
     */
    private void onAddReloadListeners(final AddServerReloadListenersEvent event) {
        event.addListener(this.compositionReloadListener.listenerId(), this.compositionReloadListener);
        event.addListener(this.chemicalReactionReloadListener.listenerId(), this.chemicalReactionReloadListener);
        event.addListener(this.toolAssemblyRecipeReloadListener.listenerId(), this.toolAssemblyRecipeReloadListener);
        event.addListener(this.alloyFurnaceRecipeReloadListener.listenerId(), this.alloyFurnaceRecipeReloadListener);
    }

    private void onRegisterPayloadHandlers(final RegisterPayloadHandlersEvent event) {
        ModPayloads.register(event);
    }

    /**
     * Exposes the mod's resourcepacks/kelimchemistry_32x folder as a built-in client resource
     * pack. With alwaysActive set to false, players can switch it on or off. Position TOP places
     * it above other packs when enabled, so its textures override theirs.
     */
    private void onAddPackFinders(final AddPackFindersEvent event) {
        event.addPackFinders(
                Identifier.fromNamespaceAndPath(MOD_ID, "resourcepacks/kelimchemistry_32x"),
                PackType.CLIENT_RESOURCES,
                Component.translatable("pack.kelimchemistry.high_resolution_textures"),
                PackSource.BUILT_IN,
                false,
                Pack.Position.TOP
        );
    }

    private void onRegisterCapabilities(final RegisterCapabilitiesEvent event) {
        // Each listed tool stores its charge in the ENERGY data component, with a capacity of
        // 100_000, an insert limit of 160 and an extract limit of 0. Other handlers can therefore
        // charge the tool but never drain it. Charging from empty at the full rate takes 100_000 /
        // 160 = 625 transfers.
        event.registerItem(
                Capabilities.Energy.ITEM,
                (stack, access) -> new ItemAccessEnergyHandler(access, ModDataComponents.ENERGY.get(), 100_000, 160, 0),
                ModItems.MINING_DRILL_IRON.get(),
                ModItems.MINING_DRILL_DIAMOND.get(),
                ModItems.MINING_DRILL_NETHERITE.get(),
                ModItems.ELECTRIC_SAW_IRON.get(),
                ModItems.ELECTRIC_SAW_DIAMOND.get(),
                ModItems.ELECTRIC_SAW_NETHERITE.get()
        );
        // The energy and fluid providers pass the queried side through to the block entity, so a
        // face can answer differently.
        event.registerBlockEntity(
                Capabilities.Energy.BLOCK,
                ModBlockEntities.CHEMISTRY_MACHINE.get(),
                (blockEntity, side) -> ((ChemistryMachineBlockEntity) blockEntity).energyHandler(side)
        );
        event.registerBlockEntity(
                Capabilities.Energy.BLOCK,
                ModBlockEntities.ENERGY_CABLE.get(),
                (blockEntity, side) -> ((EnergyCableBlockEntity) blockEntity).energyHandler(side)
        );
        event.registerBlockEntity(
                Capabilities.Energy.BLOCK,
                ModBlockEntities.STORAGE_SERVER.get(),
                (blockEntity, side) -> ((StorageServerBlockEntity) blockEntity).energyHandler(side)
        );
        // Item providers ignore the side, so every face of these blocks reaches the same
        // inventory.
        event.registerBlockEntity(
                Capabilities.Item.BLOCK,
                ModBlockEntities.CHEMISTRY_MACHINE.get(),
                (blockEntity, side) -> ((ChemistryMachineBlockEntity) blockEntity).itemHandler()
        );
        event.registerBlockEntity(
                Capabilities.Item.BLOCK,
                ModBlockEntities.TOOL_ASSEMBLY_TABLE.get(),
                (blockEntity, side) -> ((ToolAssemblyTableBlockEntity) blockEntity).itemHandler()
        );
        event.registerBlockEntity(
                Capabilities.Item.BLOCK,
                ModBlockEntities.SAMPLE_ARCHIVE.get(),
                (blockEntity, side) -> ((SampleArchiveBlockEntity) blockEntity).itemHandler()
        );
        event.registerBlockEntity(
                Capabilities.Fluid.BLOCK,
                ModBlockEntities.CHEMISTRY_MACHINE.get(),
                (blockEntity, side) -> ((ChemistryMachineBlockEntity) blockEntity).fluidHandler(side)
        );
        // The fluid tank ignores the side, unlike the chemistry machine's fluid handler.
        event.registerBlockEntity(
                Capabilities.Fluid.BLOCK,
                ModBlockEntities.FLUID_TANK.get(),
                (blockEntity, side) -> ((FluidTankBlockEntity) blockEntity).fluidHandler()
        );
    }
}
