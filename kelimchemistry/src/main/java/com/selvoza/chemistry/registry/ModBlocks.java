/*
 * Declares and registers every block of the mod under the "kelimchemistry" namespace through a
 * single deferred register, and exposes each block as a static DeferredBlock handle that other
 * code resolves after registration has run. Private helpers group the blocks into families and
 * pair a constructor lambda with a shared properties preset. Machines and storage-network blocks
 * use machineProperties, cables use cableProperties, tanks add noOcclusion to the machine preset,
 * and ores and metal storage blocks build their own properties. Nothing becomes a real block until
 * register is called with the mod event bus. The factories and property suppliers given to
 * registerBlock run later, when the register fires.
 */
package com.selvoza.chemistry.registry;

import com.selvoza.chemistry.block.ChemicalReactorBlock;
import com.selvoza.chemistry.block.ChemistryMachineBlock;
import com.selvoza.chemistry.block.CraftingTerminalBlock;
import com.selvoza.chemistry.block.ElectricFurnaceBlock;
import com.selvoza.chemistry.block.EnergyBankBlock;
import com.selvoza.chemistry.block.EnergyCableBlock;
import com.selvoza.chemistry.block.FluidCableBlock;
import com.selvoza.chemistry.block.FluidTankBlock;
import com.selvoza.chemistry.block.FuelCellGeneratorBlock;
import com.selvoza.chemistry.block.GeothermalGeneratorBlock;
import com.selvoza.chemistry.block.ItemCableBlock;
import com.selvoza.chemistry.block.ItemCableFilterType;
import com.selvoza.chemistry.block.LitChemistryMachineBlock;
import com.selvoza.chemistry.block.SampleArchiveBlock;
import com.selvoza.chemistry.block.ServerCableBlock;
import com.selvoza.chemistry.block.SmallEnergyBankBlock;
import com.selvoza.chemistry.block.StorageEndpointBlock;
import com.selvoza.chemistry.block.StorageInterfaceBlock;
import com.selvoza.chemistry.block.StorageNetworkMonitorBlock;
import com.selvoza.chemistry.block.StorageServerBlock;
import com.selvoza.chemistry.block.ToolAssemblyTableBlock;
import com.selvoza.chemistry.machine.ChemistryEnergy;
import com.selvoza.chemistry.machine.ChemistryFluidTransfer;
import com.selvoza.chemistry.machine.ChemistryItemTransfer;
import com.selvoza.chemistry.machine.ChemistryMachineKind;
import com.selvoza.chemistry.storage.StorageEndpointMode;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModBlocks {
    /**
     * Must stay declared above every DeferredBlock field. Static fields initialize in text order,
     * so a field placed above this one would call the helpers while BLOCKS is still null and throw
     * a NullPointerException during class loading.
     */
    private static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("kelimchemistry");

    /**
     * The class holds only static registrations, so it is never instantiated.
     */
    private ModBlocks() {
    }

    /**
     * Attaches the register to the mod event bus so the queued entries are added to the block
     * registry when that registry event fires. Without this call none of the fields below ever
     * resolve to a block, so it has to run during mod construction, before registry events fire.
     */
    public static void register(IEventBus modBus) {
        BLOCKS.register(modBus);
    }

    /**
     * Generic machine entry that hands the kind to the ChemistryMachineBlock constructor and
     * varies only the map colour in the properties. Blocks that need a subclass, such as the two
     * lit furnaces, are registered directly instead, because this helper's result type is fixed to
     * ChemistryMachineBlock.
     */
    private static DeferredBlock<ChemistryMachineBlock> registerMachine(
            String id, ChemistryMachineKind kind, MapColor mapColor) {
        return BLOCKS.registerBlock(id, properties -> new ChemistryMachineBlock(properties, kind),
                () -> machineProperties(mapColor));
    }

    /**
     * heatResistant goes straight to FluidTankBlock's constructor. Adding noOcclusion on top of
     * the machine preset stops the tank from hiding the faces of adjacent blocks, which would
     * otherwise be culled as covered.
     */
    private static DeferredBlock<FluidTankBlock> registerTank(String id, boolean heatResistant, MapColor mapColor) {
        return BLOCKS.registerBlock(id, properties -> new FluidTankBlock(properties, heatResistant),
                () -> machineProperties(mapColor).noOcclusion());
    }

    /**
     * All three endpoint variants share one block class; apart from the map colour, they differ
     * only in the mode passed here (IMPORT, EXPORT or STORAGE).
     */
    private static DeferredBlock<StorageEndpointBlock> registerStorageEndpoint(
            String id,
            StorageEndpointMode mode,
            MapColor mapColor
    ) {
        return BLOCKS.registerBlock(id, properties -> new StorageEndpointBlock(properties, mode),
                () -> machineProperties(mapColor));
    }

    /**
     * Shorthand for cables that are neither water-sensitive nor shock on contact. Of the four
     * energy cables below, only the uninsulated one uses the longer overload with both flags set.
     */
    private static DeferredBlock<EnergyCableBlock> registerEnergyCable(String id, int transferRate) {
        return registerEnergyCable(id, transferRate, false, false);
    }

    /**
     * Every energy cable gets the METAL map colour; only the transfer rate and the two flags
     * differ, and all three are passed to EnergyCableBlock's constructor.
     */
    private static DeferredBlock<EnergyCableBlock> registerEnergyCable(
            String id,
            int transferRate,
            boolean waterSensitive,
            boolean shocksOnContact
    ) {
        return BLOCKS.registerBlock(id,
                properties -> new EnergyCableBlock(properties, transferRate, waterSensitive, shocksOnContact),
                () -> cableProperties(MapColor.METAL));
    }

    /**
     * Item cables are tiered by transfer rate and filter type, and both go to the constructor. The
     * three registrations below pair NONE, BASIC and ADVANCED with the makeshift, standard and
     * reinforced rates.
     */
    private static DeferredBlock<ItemCableBlock> registerItemCable(
            String id, int transferRate, ItemCableFilterType filterSupport) {
        return BLOCKS.registerBlock(id,
                properties -> new ItemCableBlock(properties, transferRate, filterSupport),
                () -> cableProperties(MapColor.COLOR_LIGHT_GREEN));
    }

    /**
     * Fluid cables differ only by their millibuckets-per-tick rate from ChemistryFluidTransfer,
     * and all use the blue map colour.
     */
    private static DeferredBlock<FluidCableBlock> registerFluidCable(String id, int transferRate) {
        return BLOCKS.registerBlock(id,
                properties -> new FluidCableBlock(properties, transferRate),
                () -> cableProperties(MapColor.COLOR_BLUE));
    }

    /**
     * Ores are plain Block instances. The deepslate flag raises hardness and switches the sound,
     * while blast resistance stays at 3.0. For example, tin_ore gets hardness 3.0 with stone
     * sounds and deepslate_tin_ore gets 4.5 with deepslate sounds. Both yield no drops unless
     * broken with a tool the game counts as correct for them.
     */
    private static DeferredBlock<Block> registerOre(String id, boolean deepslate) {
        return BLOCKS.registerBlock(id, Block::new,
                () -> BlockBehaviour.Properties.of()
                        .mapColor(MapColor.STONE)
                        .strength(deepslate ? 4.5F : 3.0F, 3.0F)
                        .sound(deepslate ? SoundType.DEEPSLATE : SoundType.STONE)
                        .requiresCorrectToolForDrops());
    }

    /**
     * Metal storage blocks are harder than machines (hardness 5.0 against 3.0) but keep the same
     * 6.0 blast resistance, and they also drop nothing without the correct tool.
     */
    private static DeferredBlock<Block> registerMetalBlock(String id) {
        return BLOCKS.registerBlock(id, Block::new,
                () -> BlockBehaviour.Properties.of()
                        .mapColor(MapColor.METAL)
                        .strength(5.0F, 6.0F)
                        .sound(SoundType.METAL)
                        .requiresCorrectToolForDrops());
    }

    /**
     * Shared preset for machines, tanks and storage-network blocks: hardness 3.0, blast resistance
     * 6.0, metal sounds, and no drops unless mined with the correct tool. It is called inside each
     * supplier, so every block receives its own freshly built Properties rather than one shared
     * mutable object.
     */
    private static BlockBehaviour.Properties machineProperties(MapColor mapColor) {
        return BlockBehaviour.Properties.of()
                .mapColor(mapColor)
                .strength(3.0F, 6.0F)
                .sound(SoundType.METAL)
                .requiresCorrectToolForDrops();
    }

    /**
     * Cable preset, softer than the machine preset (hardness 1.5, resistance 3.0) and without the
     * correct-tool requirement for drops. noOcclusion keeps the cable from hiding the faces of
     * neighbouring blocks.
     */
    private static BlockBehaviour.Properties cableProperties(MapColor mapColor) {
        return BlockBehaviour.Properties.of()
                .mapColor(mapColor)
                .strength(1.5F, 3.0F)
                .sound(SoundType.METAL)
                .noOcclusion();
    }

    /**
     * Each id below becomes the block's registry name under the kelimchemistry namespace. Renaming
     * one changes which saved blocks and data files resolve to it.
     */
    public static final DeferredBlock<ChemistryMachineBlock> CHEMICAL_ANALYZER =
            registerMachine("chemical_analyzer", ChemistryMachineKind.ANALYZER, MapColor.DIAMOND);
    public static final DeferredBlock<ChemistryMachineBlock> DECOMPOSER =
            registerMachine("decomposer", ChemistryMachineKind.DECOMPOSER, MapColor.COLOR_GREEN);
    public static final DeferredBlock<ChemistryMachineBlock> SYNTHESIZER =
            registerMachine("synthesizer", ChemistryMachineKind.SYNTHESIZER, MapColor.GOLD);
    public static final DeferredBlock<ChemistryMachineBlock> COMBUSTION_GENERATOR =
            registerMachine("combustion_generator", ChemistryMachineKind.GENERATOR, MapColor.COLOR_ORANGE);
    public static final DeferredBlock<ChemistryMachineBlock> MAKESHIFT_GENERATOR =
            registerMachine("makeshift_generator", ChemistryMachineKind.MAKESHIFT_GENERATOR, MapColor.COLOR_ORANGE);
    /**
     * Built as a LitChemistryMachineBlock, so it is registered directly with the machine preset
     * instead of through registerMachine; ALLOY_FURNACE below follows the same pattern.
     */
    public static final DeferredBlock<LitChemistryMachineBlock> MAKESHIFT_ELECTRIC_FURNACE =
            BLOCKS.registerBlock("makeshift_electric_furnace",
                    properties -> new LitChemistryMachineBlock(
                            properties, ChemistryMachineKind.MAKESHIFT_ELECTRIC_FURNACE),
                    () -> machineProperties(MapColor.METAL));
    /**
     * Blocks with their own classes take the properties through a constructor reference, so
     * everything that sets them apart lives in those classes rather than in arguments here.
     */
    public static final DeferredBlock<ElectricFurnaceBlock> ELECTRIC_FURNACE =
            BLOCKS.registerBlock("electric_furnace", ElectricFurnaceBlock::new,
                    () -> machineProperties(MapColor.METAL));
    public static final DeferredBlock<GeothermalGeneratorBlock> GEOTHERMAL_GENERATOR =
            BLOCKS.registerBlock("geothermal_generator", GeothermalGeneratorBlock::new,
                    () -> machineProperties(MapColor.COLOR_ORANGE));
    public static final DeferredBlock<FuelCellGeneratorBlock> FUEL_CELL_GENERATOR =
            BLOCKS.registerBlock("fuel_cell_generator", FuelCellGeneratorBlock::new,
                    () -> machineProperties(MapColor.COLOR_CYAN));
    public static final DeferredBlock<EnergyBankBlock> ENERGY_BANK =
            BLOCKS.registerBlock("energy_bank", EnergyBankBlock::new,
                    () -> machineProperties(MapColor.METAL));
    public static final DeferredBlock<SmallEnergyBankBlock> SMALL_ENERGY_BANK =
            BLOCKS.registerBlock("small_energy_bank", SmallEnergyBankBlock::new,
                    () -> machineProperties(MapColor.METAL));
    public static final DeferredBlock<ChemicalReactorBlock> CHEMICAL_REACTOR =
            BLOCKS.registerBlock("chemical_reactor", ChemicalReactorBlock::new,
                    () -> machineProperties(MapColor.COLOR_CYAN));
    public static final DeferredBlock<ToolAssemblyTableBlock> TOOL_ASSEMBLY_TABLE =
            BLOCKS.registerBlock("tool_assembly_table", ToolAssemblyTableBlock::new,
                    () -> machineProperties(MapColor.METAL));
    public static final DeferredBlock<LitChemistryMachineBlock> ALLOY_FURNACE =
            BLOCKS.registerBlock("alloy_furnace",
                    properties -> new LitChemistryMachineBlock(
                            properties, ChemistryMachineKind.ALLOY_FURNACE),
                    () -> machineProperties(MapColor.COLOR_GRAY));
    public static final DeferredBlock<ChemistryMachineBlock> FLUID_PUMP =
            registerMachine("fluid_pump", ChemistryMachineKind.FLUID_PUMP, MapColor.COLOR_BLUE);

    /**
     * The only energy cable built with waterSensitive and shocksOnContact both true; the other
     * three use the short overload, which sets both flags to false.
     */
    public static final DeferredBlock<EnergyCableBlock> UNINSULATED_ENERGY_CABLE =
            registerEnergyCable("uninsulated_energy_cable", ChemistryEnergy.UNINSULATED_CABLE_TRANSFER_PER_TICK, true, true);
    public static final DeferredBlock<EnergyCableBlock> MAKESHIFT_ENERGY_CABLE =
            registerEnergyCable("makeshift_energy_cable", ChemistryEnergy.MAKESHIFT_CABLE_TRANSFER_PER_TICK);
    public static final DeferredBlock<EnergyCableBlock> ENERGY_CABLE =
            registerEnergyCable("energy_cable", ChemistryEnergy.CABLE_TRANSFER_PER_TICK);
    public static final DeferredBlock<EnergyCableBlock> REINFORCED_ENERGY_CABLE =
            registerEnergyCable("reinforced_energy_cable", ChemistryEnergy.REINFORCED_CABLE_TRANSFER_PER_TICK);

    public static final DeferredBlock<ItemCableBlock> MAKESHIFT_ITEM_CABLE =
            registerItemCable("makeshift_item_cable", ChemistryItemTransfer.MAKESHIFT_CABLE_ITEMS_PER_TICK, ItemCableFilterType.NONE);
    public static final DeferredBlock<ItemCableBlock> ITEM_CABLE =
            registerItemCable("item_cable", ChemistryItemTransfer.CABLE_ITEMS_PER_TICK, ItemCableFilterType.BASIC);
    public static final DeferredBlock<ItemCableBlock> REINFORCED_ITEM_CABLE =
            registerItemCable("reinforced_item_cable", ChemistryItemTransfer.REINFORCED_CABLE_ITEMS_PER_TICK, ItemCableFilterType.ADVANCED);

    public static final DeferredBlock<FluidCableBlock> MAKESHIFT_FLUID_CABLE =
            registerFluidCable("makeshift_fluid_cable", ChemistryFluidTransfer.MAKESHIFT_CABLE_MILLIBUCKETS_PER_TICK);
    public static final DeferredBlock<FluidCableBlock> FLUID_CABLE =
            registerFluidCable("fluid_cable", ChemistryFluidTransfer.CABLE_MILLIBUCKETS_PER_TICK);
    public static final DeferredBlock<FluidCableBlock> REINFORCED_FLUID_CABLE =
            registerFluidCable("reinforced_fluid_cable", ChemistryFluidTransfer.REINFORCED_CABLE_MILLIBUCKETS_PER_TICK);

    /**
     * Both tanks share FluidTankBlock, and heat resistance is the only behavioural argument that
     * differs between them.
     */
    public static final DeferredBlock<FluidTankBlock> WATER_TANK =
            registerTank("water_tank", false, MapColor.COLOR_CYAN);
    public static final DeferredBlock<FluidTankBlock> HEAT_RESISTANT_TANK =
            registerTank("heat_resistant_tank", true, MapColor.COLOR_ORANGE);
    public static final DeferredBlock<StorageServerBlock> STORAGE_SERVER =
            BLOCKS.registerBlock("storage_server", StorageServerBlock::new,
                    () -> machineProperties(MapColor.COLOR_CYAN));
    /**
     * Registered directly with its own class on the cable preset instead of through a cable
     * helper, using the cyan colour shared by most storage-network blocks.
     */
    public static final DeferredBlock<ServerCableBlock> SERVER_CABLE =
            BLOCKS.registerBlock("server_cable", ServerCableBlock::new,
                    () -> cableProperties(MapColor.COLOR_CYAN));
    public static final DeferredBlock<StorageEndpointBlock> IMPORT_ENDPOINT =
            registerStorageEndpoint("import_endpoint", StorageEndpointMode.IMPORT, MapColor.COLOR_CYAN);
    public static final DeferredBlock<StorageEndpointBlock> EXPORT_ENDPOINT =
            registerStorageEndpoint("export_endpoint", StorageEndpointMode.EXPORT, MapColor.GOLD);
    public static final DeferredBlock<StorageEndpointBlock> STORAGE_ENDPOINT =
            registerStorageEndpoint("storage_endpoint", StorageEndpointMode.STORAGE, MapColor.COLOR_GREEN);
    public static final DeferredBlock<StorageInterfaceBlock> STORAGE_INTERFACE =
            BLOCKS.registerBlock("storage_interface", StorageInterfaceBlock::new,
                    () -> machineProperties(MapColor.COLOR_CYAN));
    public static final DeferredBlock<CraftingTerminalBlock> CRAFTING_TERMINAL =
            BLOCKS.registerBlock("crafting_terminal", CraftingTerminalBlock::new,
                    () -> machineProperties(MapColor.COLOR_CYAN));
    public static final DeferredBlock<StorageNetworkMonitorBlock> STORAGE_NETWORK_MONITOR =
            BLOCKS.registerBlock("storage_network_monitor", StorageNetworkMonitorBlock::new,
                    () -> machineProperties(MapColor.COLOR_CYAN));
    public static final DeferredBlock<SampleArchiveBlock> SAMPLE_ARCHIVE =
            BLOCKS.registerBlock("sample_archive", SampleArchiveBlock::new,
                    () -> machineProperties(MapColor.COLOR_GREEN));

    /**
     * Each of the six ore metals gets a stone ore, a deepslate ore and a metal block. The last six
     * entries have only a metal block and no ore.
     */
    public static final DeferredBlock<Block> TIN_ORE = registerOre("tin_ore", false);
    public static final DeferredBlock<Block> DEEPSLATE_TIN_ORE =
            registerOre("deepslate_tin_ore", true);
    public static final DeferredBlock<Block> TIN_BLOCK = registerMetalBlock("tin_block");
    public static final DeferredBlock<Block> LEAD_ORE = registerOre("lead_ore", false);
    public static final DeferredBlock<Block> DEEPSLATE_LEAD_ORE =
            registerOre("deepslate_lead_ore", true);
    public static final DeferredBlock<Block> LEAD_BLOCK = registerMetalBlock("lead_block");
    public static final DeferredBlock<Block> NICKEL_ORE = registerOre("nickel_ore", false);
    public static final DeferredBlock<Block> DEEPSLATE_NICKEL_ORE =
            registerOre("deepslate_nickel_ore", true);
    public static final DeferredBlock<Block> NICKEL_BLOCK = registerMetalBlock("nickel_block");
    public static final DeferredBlock<Block> SILVER_ORE = registerOre("silver_ore", false);
    public static final DeferredBlock<Block> DEEPSLATE_SILVER_ORE =
            registerOre("deepslate_silver_ore", true);
    public static final DeferredBlock<Block> SILVER_BLOCK = registerMetalBlock("silver_block");
    public static final DeferredBlock<Block> ZINC_ORE = registerOre("zinc_ore", false);
    public static final DeferredBlock<Block> DEEPSLATE_ZINC_ORE =
            registerOre("deepslate_zinc_ore", true);
    public static final DeferredBlock<Block> ZINC_BLOCK = registerMetalBlock("zinc_block");
    public static final DeferredBlock<Block> TITANIUM_ORE = registerOre("titanium_ore", false);
    public static final DeferredBlock<Block> DEEPSLATE_TITANIUM_ORE =
            registerOre("deepslate_titanium_ore", true);
    public static final DeferredBlock<Block> TITANIUM_BLOCK = registerMetalBlock("titanium_block");
    public static final DeferredBlock<Block> BRASS_BLOCK = registerMetalBlock("brass_block");
    public static final DeferredBlock<Block> INVAR_BLOCK = registerMetalBlock("invar_block");
    public static final DeferredBlock<Block> ELECTRUM_BLOCK = registerMetalBlock("electrum_block");
    public static final DeferredBlock<Block> STAINLESS_STEEL_BLOCK =
            registerMetalBlock("stainless_steel_block");
    public static final DeferredBlock<Block> BRONZE_BLOCK = registerMetalBlock("bronze_block");
    public static final DeferredBlock<Block> CONSTANTAN_BLOCK = registerMetalBlock("constantan_block");
}
