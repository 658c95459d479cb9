/*
 * Declares every item of the kelimchemistry namespace on one NeoForge DeferredRegister and keeps a
 * map from each ChemicalSample constant to the item that stands for it. Static field initializers
 * run top to bottom when the class is first loaded, and each one queues an entry. The item objects
 * are built later, when the registry event fires after register(modBus) has attached ITEMS to the
 * mod bus, so factories that call ModBlocks holders rely on blocks being registered first.
 * Chemical sample items go through registerChemicalSample, which queues the item and records it in
 * CHEMICAL_SAMPLE_ITEMS. A static block then adds any constant that has no named field.
 * sampleItem, sampleForStack and chemicalSampleItems answer later lookups from that map.
 */
package com.selvoza.chemistry.registry;

import com.selvoza.chemistry.core.ChemicalSample;
import com.selvoza.chemistry.item.BackpackItem;
import com.selvoza.chemistry.item.CableWrenchItem;
import com.selvoza.chemistry.item.ChemicalSampleItem;
import com.selvoza.chemistry.item.ElectricSawItem;
import com.selvoza.chemistry.item.EnergyBankItem;
import com.selvoza.chemistry.item.EnergyCableItem;
import com.selvoza.chemistry.item.FluidCableItem;
import com.selvoza.chemistry.item.FluidTankItem;
import com.selvoza.chemistry.item.ItemCableFilterItem;
import com.selvoza.chemistry.item.ItemCableItem;
import com.selvoza.chemistry.item.MiningDrillItem;
import com.selvoza.chemistry.item.ResearchJournalItem;
import com.selvoza.chemistry.item.SampleArchiveItem;
import com.selvoza.chemistry.item.ServerCableItem;
import com.selvoza.chemistry.item.SmallEnergyBankItem;
import com.selvoza.chemistry.item.StorageEndpointItem;
import com.selvoza.chemistry.item.StorageInterfaceItem;
import com.selvoza.chemistry.item.StorageServerItem;
import com.selvoza.chemistry.storage.StorageEndpointMode;

import java.util.EnumMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.level.block.Block;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Only a holder of static state. Reading any of its public fields runs the whole static
 * initialization, including the loop that registers the remaining samples, because DeferredItem
 * fields are not compile-time constants.
 */
public final class ModItems {
	/**
	 * Every entry below is queued here under the kelimchemistry namespace. Nothing reaches the
	 * game registry until register attaches this register to the mod bus, and each name must be
	 * unique within it.
	 */
	private static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("kelimchemistry");
	/**
	 * Must stay declared above every field that calls registerChemicalSample. Static initializers
	 * run in source order, so if this map were declared lower it would still be null when those
	 * calls put into it, and class loading would fail with a NullPointerException. As an EnumMap
	 * it iterates in ChemicalSample ordinal order, whatever order the fields below appear in.
	 */
	private static final Map<ChemicalSample, DeferredItem<Item>> CHEMICAL_SAMPLE_ITEMS = new EnumMap<>(ChemicalSample.class);

	/**
	 * registerSimpleBlockItem takes the item id from the block holder's id and builds a plain
	 * BlockItem with default properties. Passing ModBlocks.CHEMICAL_ANALYZER here reads the holder
	 * immediately, which forces ModBlocks to initialize before this line finishes. The block
	 * itself is only resolved later, when the item is built.
	 */
	public static final DeferredItem<BlockItem> CHEMICAL_ANALYZER =
			ITEMS.registerSimpleBlockItem(ModBlocks.CHEMICAL_ANALYZER);
	public static final DeferredItem<BlockItem> DECOMPOSER =
			ITEMS.registerSimpleBlockItem(ModBlocks.DECOMPOSER);
	public static final DeferredItem<BlockItem> SYNTHESIZER =
			ITEMS.registerSimpleBlockItem(ModBlocks.SYNTHESIZER);
	public static final DeferredItem<BlockItem> MAKESHIFT_GENERATOR =
			ITEMS.registerSimpleBlockItem(ModBlocks.MAKESHIFT_GENERATOR);
	/**
	 * Simple block items carry no properties of their own, so their stack size is the game
	 * default, and renaming a block's id in ModBlocks renames its item too.
	 */
	public static final DeferredItem<BlockItem> COMBUSTION_GENERATOR =
			ITEMS.registerSimpleBlockItem(ModBlocks.COMBUSTION_GENERATOR);
	public static final DeferredItem<BlockItem> MAKESHIFT_ELECTRIC_FURNACE =
			ITEMS.registerSimpleBlockItem(ModBlocks.MAKESHIFT_ELECTRIC_FURNACE);
	public static final DeferredItem<BlockItem> ELECTRIC_FURNACE =
			ITEMS.registerSimpleBlockItem(ModBlocks.ELECTRIC_FURNACE);
	public static final DeferredItem<BlockItem> GEOTHERMAL_GENERATOR =
			ITEMS.registerSimpleBlockItem(ModBlocks.GEOTHERMAL_GENERATOR);
	public static final DeferredItem<BlockItem> FUEL_CELL_GENERATOR =
			ITEMS.registerSimpleBlockItem(ModBlocks.FUEL_CELL_GENERATOR);
	/**
	 * Unlike the simple block items, this factory calls ModBlocks.ENERGY_BANK.get() inside the
	 * lambda. That works only because the lambda runs during item registration, after blocks have
	 * been registered. stacksTo returns the same Properties object, so the capped properties flow
	 * straight into the constructor.
	 */
	public static final DeferredItem<EnergyBankItem> ENERGY_BANK = ITEMS.registerItem(
			"energy_bank",
			properties -> new EnergyBankItem(ModBlocks.ENERGY_BANK.get(), properties.stacksTo(1))
	);
	/**
	 * Built the same way as ENERGY_BANK, with its own item class and block. The cap of one is
	 * applied here through the properties, not by the constructor arguments.
	 */
	public static final DeferredItem<SmallEnergyBankItem> SMALL_ENERGY_BANK = ITEMS.registerItem(
			"small_energy_bank",
			properties -> new SmallEnergyBankItem(ModBlocks.SMALL_ENERGY_BANK.get(), properties.stacksTo(1))
	);
	/**
	 * Another plain block item; like the other simple entries it needs no factory, because
	 * BlockItem only needs the block and default properties.
	 */
	public static final DeferredItem<BlockItem> CHEMICAL_REACTOR =
			ITEMS.registerSimpleBlockItem(ModBlocks.CHEMICAL_REACTOR);
	public static final DeferredItem<BlockItem> TOOL_ASSEMBLY_TABLE =
			ITEMS.registerSimpleBlockItem(ModBlocks.TOOL_ASSEMBLY_TABLE);
	public static final DeferredItem<BlockItem> ALLOY_FURNACE =
			ITEMS.registerSimpleBlockItem(ModBlocks.ALLOY_FURNACE);
	public static final DeferredItem<BlockItem> FLUID_PUMP =
			ITEMS.registerSimpleBlockItem(ModBlocks.FLUID_PUMP);
	/**
	 * WATER_TANK and HEAT_RESISTANT_TANK share FluidTankItem and differ only in the boolean passed
	 * last: false here, true for the heat-resistant tank. Default properties leave their stack
	 * size unchanged.
	 */
	public static final DeferredItem<FluidTankItem> WATER_TANK = ITEMS.registerItem(
			"water_tank",
			properties -> new FluidTankItem(ModBlocks.WATER_TANK.get(), properties, false)
	);
	/**
	 * Same constructor as WATER_TANK with the flag set to true; the block comes from its own
	 * ModBlocks holder, resolved when the item is built.
	 */
	public static final DeferredItem<FluidTankItem> HEAT_RESISTANT_TANK = ITEMS.registerItem(
			"heat_resistant_tank",
			properties -> new FluidTankItem(ModBlocks.HEAT_RESISTANT_TANK.get(), properties, true)
	);
	/**
	 * The four energy cable entries share EnergyCableItem. In this registry the only thing that
	 * tells them apart is the ModBlocks cable each wraps, so any per-tier difference lives outside
	 * these lines.
	 */
	public static final DeferredItem<EnergyCableItem> UNINSULATED_ENERGY_CABLE = ITEMS.registerItem(
			"uninsulated_energy_cable",
			properties -> new EnergyCableItem(ModBlocks.UNINSULATED_ENERGY_CABLE.get(), properties)
	);
	/**
	 * Same pattern as the uninsulated cable: one item class, with the wrapped block as the only
	 * difference.
	 */
	public static final DeferredItem<EnergyCableItem> MAKESHIFT_ENERGY_CABLE = ITEMS.registerItem(
			"makeshift_energy_cable",
			properties -> new EnergyCableItem(ModBlocks.MAKESHIFT_ENERGY_CABLE.get(), properties)
	);
	public static final DeferredItem<EnergyCableItem> ENERGY_CABLE = ITEMS.registerItem(
			"energy_cable",
			properties -> new EnergyCableItem(ModBlocks.ENERGY_CABLE.get(), properties)
	);
	/**
	 * Last energy tier. Adding a new tier means a new ModBlocks cable plus a matching entry here
	 * with a unique id.
	 */
	public static final DeferredItem<EnergyCableItem> REINFORCED_ENERGY_CABLE = ITEMS.registerItem(
			"reinforced_energy_cable",
			properties -> new EnergyCableItem(ModBlocks.REINFORCED_ENERGY_CABLE.get(), properties)
	);
	/**
	 * Item cables follow the energy cable pattern with ItemCableItem: three entries, each
	 * differing only in the wrapped block.
	 */
	public static final DeferredItem<ItemCableItem> MAKESHIFT_ITEM_CABLE = ITEMS.registerItem(
			"makeshift_item_cable",
			properties -> new ItemCableItem(ModBlocks.MAKESHIFT_ITEM_CABLE.get(), properties)
	);
	public static final DeferredItem<ItemCableItem> ITEM_CABLE = ITEMS.registerItem(
			"item_cable",
			properties -> new ItemCableItem(ModBlocks.ITEM_CABLE.get(), properties)
	);
	public static final DeferredItem<ItemCableItem> REINFORCED_ITEM_CABLE = ITEMS.registerItem(
			"reinforced_item_cable",
			properties -> new ItemCableItem(ModBlocks.REINFORCED_ITEM_CABLE.get(), properties)
	);
	/**
	 * Fluid cables repeat the same three-tier pattern with FluidCableItem.
	 */
	public static final DeferredItem<FluidCableItem> MAKESHIFT_FLUID_CABLE = ITEMS.registerItem(
			"makeshift_fluid_cable",
			properties -> new FluidCableItem(ModBlocks.MAKESHIFT_FLUID_CABLE.get(), properties)
	);
	public static final DeferredItem<FluidCableItem> FLUID_CABLE = ITEMS.registerItem(
			"fluid_cable",
			properties -> new FluidCableItem(ModBlocks.FLUID_CABLE.get(), properties)
	);
	public static final DeferredItem<FluidCableItem> REINFORCED_FLUID_CABLE = ITEMS.registerItem(
			"reinforced_fluid_cable",
			properties -> new FluidCableItem(ModBlocks.REINFORCED_FLUID_CABLE.get(), properties)
	);
	/**
	 * The storage server item is capped at one per stack through its properties, like the energy
	 * banks.
	 */
	public static final DeferredItem<StorageServerItem> STORAGE_SERVER = ITEMS.registerItem(
			"storage_server",
			properties -> new StorageServerItem(ModBlocks.STORAGE_SERVER.get(), properties.stacksTo(1))
	);
	/**
	 * Server cable keeps default properties, so unlike the server it stacks to the game default.
	 */
	public static final DeferredItem<ServerCableItem> SERVER_CABLE = ITEMS.registerItem(
			"server_cable",
			properties -> new ServerCableItem(ModBlocks.SERVER_CABLE.get(), properties)
	);
	/**
	 * The three endpoint entries share StorageEndpointItem and are told apart by the
	 * StorageEndpointMode passed as the last argument. Each mode is paired with its own block and
	 * id, so adding a mode means another entry here.
	 */
	public static final DeferredItem<StorageEndpointItem> IMPORT_ENDPOINT = ITEMS.registerItem(
			"import_endpoint",
			properties -> new StorageEndpointItem(ModBlocks.IMPORT_ENDPOINT.get(), properties, StorageEndpointMode.IMPORT)
	);
	/**
	 * Same class as IMPORT_ENDPOINT, built with the EXPORT mode and the export block.
	 */
	public static final DeferredItem<StorageEndpointItem> EXPORT_ENDPOINT = ITEMS.registerItem(
			"export_endpoint",
			properties -> new StorageEndpointItem(ModBlocks.EXPORT_ENDPOINT.get(), properties, StorageEndpointMode.EXPORT)
	);
	/**
	 * Same class again, with the STORAGE mode and the storage endpoint block.
	 */
	public static final DeferredItem<StorageEndpointItem> STORAGE_ENDPOINT = ITEMS.registerItem(
			"storage_endpoint",
			properties -> new StorageEndpointItem(ModBlocks.STORAGE_ENDPOINT.get(), properties, StorageEndpointMode.STORAGE)
	);
	/**
	 * The storage interface is capped at one per stack through its properties, in the same way as
	 * the storage server.
	 */
	public static final DeferredItem<StorageInterfaceItem> STORAGE_INTERFACE = ITEMS.registerItem(
			"storage_interface",
			properties -> new StorageInterfaceItem(ModBlocks.STORAGE_INTERFACE.get(), properties.stacksTo(1))
	);
	public static final DeferredItem<BlockItem> CRAFTING_TERMINAL =
			ITEMS.registerSimpleBlockItem(ModBlocks.CRAFTING_TERMINAL);
	/**
	 * Plain block item; the monitor has no custom item class in this registry.
	 */
	public static final DeferredItem<BlockItem> STORAGE_NETWORK_MONITOR =
			ITEMS.registerSimpleBlockItem(ModBlocks.STORAGE_NETWORK_MONITOR);
	/**
	 * Stacks to one because each archive item carries its own stored counts.
	 */
	public static final DeferredItem<SampleArchiveItem> SAMPLE_ARCHIVE = ITEMS.registerItem(
			"sample_archive",
			properties -> new SampleArchiveItem(ModBlocks.SAMPLE_ARCHIVE.get(), properties.stacksTo(1))
	);
	/**
	 * This overload takes a constructor reference plus a separate operator that adjusts the
	 * Properties before they reach CableWrenchItem::new. No block is involved, so nothing from
	 * ModBlocks is resolved.
	 */
	public static final DeferredItem<CableWrenchItem> CABLE_WRENCH = ITEMS.registerItem(
			"cable_wrench",
			CableWrenchItem::new,
			properties -> properties.stacksTo(1)
	);
	/**
	 * Each backpack gets an empty CONTAINER component as a default, so a freshly created stack
	 * already carries container contents. The variants differ only in the slot-count constant
	 * taken from BackpackItem.
	 */
	public static final DeferredItem<BackpackItem> FIELD_BACKPACK = ITEMS.registerItem(
			"field_backpack",
			properties -> new BackpackItem(properties.stacksTo(1).component(DataComponents.CONTAINER, ItemContainerContents.EMPTY), BackpackItem.FIELD_SLOTS)
	);
	/**
	 * Same construction as FIELD_BACKPACK, using the REINFORCED_SLOTS count.
	 */
	public static final DeferredItem<BackpackItem> REINFORCED_BACKPACK = ITEMS.registerItem(
			"reinforced_backpack",
			properties -> new BackpackItem(properties.stacksTo(1).component(DataComponents.CONTAINER, ItemContainerContents.EMPTY), BackpackItem.REINFORCED_SLOTS)
	);
	/**
	 * Same construction again, using the LABORATORY_SLOTS count.
	 */
	public static final DeferredItem<BackpackItem> LABORATORY_BACKPACK = ITEMS.registerItem(
			"laboratory_backpack",
			properties -> new BackpackItem(properties.stacksTo(1).component(DataComponents.CONTAINER, ItemContainerContents.EMPTY), BackpackItem.LABORATORY_SLOTS)
	);
	/**
	 * The basic filter uses the one-argument constructor, and the operator sets a stack size of
	 * 16.
	 */
	public static final DeferredItem<ItemCableFilterItem> ITEM_CABLE_FILTER = ITEMS.registerItem(
			"item_cable_filter",
			ItemCableFilterItem::new,
			properties -> properties.stacksTo(16)
	);
	/**
	 * Differs from ITEM_CABLE_FILTER only by passing true as the second constructor argument. It
	 * shares the same stack size of 16.
	 */
	public static final DeferredItem<ItemCableFilterItem> ADVANCED_ITEM_CABLE_FILTER = ITEMS.registerItem(
			"advanced_item_cable_filter",
			properties -> new ItemCableFilterItem(properties, true),
			properties -> properties.stacksTo(16)
	);
	/**
	 * registerSimpleItem builds a plain Item with default properties under the given id. These
	 * crafting parts have no behavior of their own in this file.
	 */
	public static final DeferredItem<Item> INSULATED_WIRE = ITEMS.registerSimpleItem("insulated_wire");
	public static final DeferredItem<Item> RESISTANCE_HEATER = ITEMS.registerSimpleItem("resistance_heater");
	public static final DeferredItem<Item> HEAT_EXCHANGER = ITEMS.registerSimpleItem("heat_exchanger");
	public static final DeferredItem<Item> LEAD_BATTERY_PLATE = ITEMS.registerSimpleItem("lead_battery_plate");
	public static final DeferredItem<Item> ITEM_TRANSPORT_MODULE = ITEMS.registerSimpleItem("item_transport_module");
	public static final DeferredItem<Item> FLUID_FLOW_REGULATOR = ITEMS.registerSimpleItem("fluid_flow_regulator");
	public static final DeferredItem<Item> REINFORCED_CABLE_CORE = ITEMS.registerSimpleItem("reinforced_cable_core");
	public static final DeferredItem<Item> PRECISION_CONTROL_CIRCUIT = ITEMS.registerSimpleItem("precision_control_circuit");
	public static final DeferredItem<Item> NETWORK_INTERFACE_MODULE = ITEMS.registerSimpleItem("network_interface_module");
	public static final DeferredItem<Item> REACTION_CHAMBER = ITEMS.registerSimpleItem("reaction_chamber");
	public static final DeferredItem<Item> CATALYST_MATRIX = ITEMS.registerSimpleItem("catalyst_matrix");
	public static final DeferredItem<Item> SEPARATION_MEMBRANE = ITEMS.registerSimpleItem("separation_membrane");
	/**
	 * Like its neighbors, this is only an id with a plain Item. A part that needs custom behavior
	 * has to move to registerItem with its own class.
	 */
	public static final DeferredItem<Item> ENERGY_BUSBAR = ITEMS.registerSimpleItem("energy_busbar");
	public static final DeferredItem<Item> CHARGE_INDICATOR_MATRIX = ITEMS.registerSimpleItem("charge_indicator_matrix");
	public static final DeferredItem<Item> REINFORCED_LABORATORY_FABRIC = ITEMS.registerSimpleItem("reinforced_laboratory_fabric");
	public static final DeferredItem<Item> ELECTRIC_TOOL_BODY = ITEMS.registerSimpleItem("electric_tool_body");
	public static final DeferredItem<Item> COMPACT_ELECTRIC_MOTOR = ITEMS.registerSimpleItem("compact_electric_motor");
	public static final DeferredItem<Item> TOOL_BATTERY = ITEMS.registerSimpleItem("tool_battery");
	public static final DeferredItem<Item> DRIVE_SHAFT = ITEMS.registerSimpleItem("drive_shaft");
	/**
	 * Drill heads and saw blades are plain items here. The mining drill and electric saw tiers are
	 * separate entries with their own classes.
	 */
	public static final DeferredItem<Item> IRON_DRILL_HEAD = ITEMS.registerSimpleItem("iron_drill_head");
	public static final DeferredItem<Item> DIAMOND_DRILL_HEAD = ITEMS.registerSimpleItem("diamond_drill_head");
	public static final DeferredItem<Item> NETHERITE_DRILL_HEAD = ITEMS.registerSimpleItem("netherite_drill_head");
	public static final DeferredItem<Item> TORQUE_GEARBOX = ITEMS.registerSimpleItem("torque_gearbox");
	public static final DeferredItem<Item> ENERGY_MANAGEMENT_MODULE = ITEMS.registerSimpleItem("energy_management_module");
	public static final DeferredItem<Item> CERAMIC_BEARING = ITEMS.registerSimpleItem("ceramic_bearing");
	public static final DeferredItem<Item> REFRACTORY_CRUCIBLE = ITEMS.registerSimpleItem("refractory_crucible");
	public static final DeferredItem<Item> LOW_VOLTAGE_TRANSFORMER = ITEMS.registerSimpleItem("low_voltage_transformer");
	public static final DeferredItem<Item> ALLOY_MIXING_MECHANISM = ITEMS.registerSimpleItem("alloy_mixing_mechanism");
	public static final DeferredItem<Item> PRECISION_CUTTING_CHAIN = ITEMS.registerSimpleItem("precision_cutting_chain");
	public static final DeferredItem<Item> BRASS_CONTACT_ASSEMBLY = ITEMS.registerSimpleItem("brass_contact_assembly");
	/**
	 * Storage-network parts continue the same plain-item pattern; their order in the file does not
	 * affect the sample map.
	 */
	public static final DeferredItem<Item> SERVER_BUS_INTERFACE = ITEMS.registerSimpleItem("server_bus_interface");
	public static final DeferredItem<Item> ITEM_INDEXING_PROCESSOR = ITEMS.registerSimpleItem("item_indexing_processor");
	public static final DeferredItem<Item> STORAGE_SERVER_CORE = ITEMS.registerSimpleItem("storage_server_core");
	public static final DeferredItem<Item> SERVER_BACKPLANE = ITEMS.registerSimpleItem("server_backplane");
	public static final DeferredItem<Item> STORAGE_ACCESS_CONTROLLER = ITEMS.registerSimpleItem("storage_access_controller");
	public static final DeferredItem<Item> TRANSACTION_BUFFER_MODULE = ITEMS.registerSimpleItem("transaction_buffer_module");
	public static final DeferredItem<Item> SAMPLE_CATALOG_MATRIX = ITEMS.registerSimpleItem("sample_catalog_matrix");
	public static final DeferredItem<Item> CRAFTING_LOGIC_PROCESSOR = ITEMS.registerSimpleItem("crafting_logic_processor");
	public static final DeferredItem<Item> NETWORK_TELEMETRY_CONTROLLER = ITEMS.registerSimpleItem("network_telemetry_controller");
	/**
	 * Saw blades mirror the drill heads: one plain item per tier.
	 */
	public static final DeferredItem<Item> IRON_SAW_BLADE = ITEMS.registerSimpleItem("iron_saw_blade");
	public static final DeferredItem<Item> DIAMOND_SAW_BLADE = ITEMS.registerSimpleItem("diamond_saw_blade");
	public static final DeferredItem<Item> NETHERITE_SAW_BLADE = ITEMS.registerSimpleItem("netherite_saw_blade");
	/**
	 * Drill tiers share MiningDrillItem and make no properties changes here. Their stack size
	 * comes from the item class or the default properties.
	 */
	public static final DeferredItem<MiningDrillItem> MINING_DRILL_IRON = ITEMS.registerItem(
			"mining_drill_iron",
			properties -> new MiningDrillItem(properties, MiningDrillItem.DrillTier.IRON)
	);
	/**
	 * Same class, built with the DIAMOND tier.
	 */
	public static final DeferredItem<MiningDrillItem> MINING_DRILL_DIAMOND = ITEMS.registerItem(
			"mining_drill_diamond",
			properties -> new MiningDrillItem(properties, MiningDrillItem.DrillTier.DIAMOND)
	);
	/**
	 * Same class, built with the NETHERITE tier.
	 */
	public static final DeferredItem<MiningDrillItem> MINING_DRILL_NETHERITE = ITEMS.registerItem(
			"mining_drill_netherite",
			properties -> new MiningDrillItem(properties, MiningDrillItem.DrillTier.NETHERITE)
	);
	/**
	 * The three saws share ElectricSawItem and differ only in SawTier; the item sets its own stack
	 * size and energy component.
	 */
	public static final DeferredItem<ElectricSawItem> ELECTRIC_SAW_IRON = ITEMS.registerItem(
			"electric_saw_iron",
			properties -> new ElectricSawItem(properties, ElectricSawItem.SawTier.IRON)
	);
	/**
	 * Same ElectricSawItem construction as the iron saw, with the DIAMOND tier.
	 */
	public static final DeferredItem<ElectricSawItem> ELECTRIC_SAW_DIAMOND = ITEMS.registerItem(
			"electric_saw_diamond",
			properties -> new ElectricSawItem(properties, ElectricSawItem.SawTier.DIAMOND)
	);
	/**
	 * Same construction with the NETHERITE tier.
	 */
	public static final DeferredItem<ElectricSawItem> ELECTRIC_SAW_NETHERITE = ITEMS.registerItem(
			"electric_saw_netherite",
			properties -> new ElectricSawItem(properties, ElectricSawItem.SawTier.NETHERITE)
	);
	/**
	 * Uses the constructor reference with an operator that caps the stack at one, like the cable
	 * wrench.
	 */
	public static final DeferredItem<ResearchJournalItem> RESEARCH_JOURNAL = ITEMS.registerItem(
			"research_journal",
			ResearchJournalItem::new,
			properties -> properties.stacksTo(1)
	);
	/**
	 * Each metal group follows one pattern: block items for the stone ore, the deepslate ore and
	 * the storage block come from ModBlocks, while the raw, ingot and nugget forms are plain items
	 * with only an id.
	 */
	public static final DeferredItem<BlockItem> TIN_ORE =
			ITEMS.registerSimpleBlockItem(ModBlocks.TIN_ORE);
	public static final DeferredItem<BlockItem> DEEPSLATE_TIN_ORE =
			ITEMS.registerSimpleBlockItem(ModBlocks.DEEPSLATE_TIN_ORE);
	public static final DeferredItem<Item> RAW_TIN = ITEMS.registerSimpleItem("raw_tin");
	public static final DeferredItem<Item> TIN_INGOT = ITEMS.registerSimpleItem("tin_ingot");
	public static final DeferredItem<Item> TIN_NUGGET = ITEMS.registerSimpleItem("tin_nugget");
	public static final DeferredItem<BlockItem> TIN_BLOCK =
			ITEMS.registerSimpleBlockItem(ModBlocks.TIN_BLOCK);
	/**
	 * Lead repeats the tin layout: two ores, raw, ingot, nugget and block.
	 */
	public static final DeferredItem<BlockItem> LEAD_ORE =
			ITEMS.registerSimpleBlockItem(ModBlocks.LEAD_ORE);
	public static final DeferredItem<BlockItem> DEEPSLATE_LEAD_ORE =
			ITEMS.registerSimpleBlockItem(ModBlocks.DEEPSLATE_LEAD_ORE);
	public static final DeferredItem<Item> RAW_LEAD = ITEMS.registerSimpleItem("raw_lead");
	public static final DeferredItem<Item> LEAD_INGOT = ITEMS.registerSimpleItem("lead_ingot");
	public static final DeferredItem<Item> LEAD_NUGGET = ITEMS.registerSimpleItem("lead_nugget");
	public static final DeferredItem<BlockItem> LEAD_BLOCK =
			ITEMS.registerSimpleBlockItem(ModBlocks.LEAD_BLOCK);
	/**
	 * Nickel repeats the same six-entry layout.
	 */
	public static final DeferredItem<BlockItem> NICKEL_ORE =
			ITEMS.registerSimpleBlockItem(ModBlocks.NICKEL_ORE);
	public static final DeferredItem<BlockItem> DEEPSLATE_NICKEL_ORE =
			ITEMS.registerSimpleBlockItem(ModBlocks.DEEPSLATE_NICKEL_ORE);
	public static final DeferredItem<Item> RAW_NICKEL = ITEMS.registerSimpleItem("raw_nickel");
	public static final DeferredItem<Item> NICKEL_INGOT = ITEMS.registerSimpleItem("nickel_ingot");
	public static final DeferredItem<Item> NICKEL_NUGGET = ITEMS.registerSimpleItem("nickel_nugget");
	public static final DeferredItem<BlockItem> NICKEL_BLOCK =
			ITEMS.registerSimpleBlockItem(ModBlocks.NICKEL_BLOCK);
	/**
	 * Silver repeats the same layout.
	 */
	public static final DeferredItem<BlockItem> SILVER_ORE =
			ITEMS.registerSimpleBlockItem(ModBlocks.SILVER_ORE);
	public static final DeferredItem<BlockItem> DEEPSLATE_SILVER_ORE =
			ITEMS.registerSimpleBlockItem(ModBlocks.DEEPSLATE_SILVER_ORE);
	public static final DeferredItem<Item> RAW_SILVER = ITEMS.registerSimpleItem("raw_silver");
	public static final DeferredItem<Item> SILVER_INGOT = ITEMS.registerSimpleItem("silver_ingot");
	public static final DeferredItem<Item> SILVER_NUGGET = ITEMS.registerSimpleItem("silver_nugget");
	public static final DeferredItem<BlockItem> SILVER_BLOCK =
			ITEMS.registerSimpleBlockItem(ModBlocks.SILVER_BLOCK);
	/**
	 * Zinc repeats the same layout.
	 */
	public static final DeferredItem<BlockItem> ZINC_ORE =
			ITEMS.registerSimpleBlockItem(ModBlocks.ZINC_ORE);
	public static final DeferredItem<BlockItem> DEEPSLATE_ZINC_ORE =
			ITEMS.registerSimpleBlockItem(ModBlocks.DEEPSLATE_ZINC_ORE);
	public static final DeferredItem<Item> RAW_ZINC = ITEMS.registerSimpleItem("raw_zinc");
	public static final DeferredItem<Item> ZINC_INGOT = ITEMS.registerSimpleItem("zinc_ingot");
	public static final DeferredItem<Item> ZINC_NUGGET = ITEMS.registerSimpleItem("zinc_nugget");
	public static final DeferredItem<BlockItem> ZINC_BLOCK =
			ITEMS.registerSimpleBlockItem(ModBlocks.ZINC_BLOCK);
	/**
	 * Titanium repeats the same layout, completing the ore-bearing metals.
	 */
	public static final DeferredItem<BlockItem> TITANIUM_ORE =
			ITEMS.registerSimpleBlockItem(ModBlocks.TITANIUM_ORE);
	public static final DeferredItem<BlockItem> DEEPSLATE_TITANIUM_ORE =
			ITEMS.registerSimpleBlockItem(ModBlocks.DEEPSLATE_TITANIUM_ORE);
	public static final DeferredItem<Item> RAW_TITANIUM = ITEMS.registerSimpleItem("raw_titanium");
	public static final DeferredItem<Item> TITANIUM_INGOT = ITEMS.registerSimpleItem("titanium_ingot");
	public static final DeferredItem<Item> TITANIUM_NUGGET = ITEMS.registerSimpleItem("titanium_nugget");
	public static final DeferredItem<BlockItem> TITANIUM_BLOCK =
			ITEMS.registerSimpleBlockItem(ModBlocks.TITANIUM_BLOCK);
	/**
	 * Brass and the alloys after it have no ore or raw entry, only an ingot, a nugget and a block.
	 */
	public static final DeferredItem<Item> BRASS_INGOT = ITEMS.registerSimpleItem("brass_ingot");
	public static final DeferredItem<Item> BRASS_NUGGET = ITEMS.registerSimpleItem("brass_nugget");
	public static final DeferredItem<BlockItem> BRASS_BLOCK =
			ITEMS.registerSimpleBlockItem(ModBlocks.BRASS_BLOCK);
	/**
	 * Same three-entry alloy layout as brass.
	 */
	public static final DeferredItem<Item> INVAR_INGOT = ITEMS.registerSimpleItem("invar_ingot");
	public static final DeferredItem<Item> INVAR_NUGGET = ITEMS.registerSimpleItem("invar_nugget");
	public static final DeferredItem<BlockItem> INVAR_BLOCK =
			ITEMS.registerSimpleBlockItem(ModBlocks.INVAR_BLOCK);
	public static final DeferredItem<Item> ELECTRUM_INGOT = ITEMS.registerSimpleItem("electrum_ingot");
	public static final DeferredItem<Item> ELECTRUM_NUGGET = ITEMS.registerSimpleItem("electrum_nugget");
	public static final DeferredItem<BlockItem> ELECTRUM_BLOCK =
			ITEMS.registerSimpleBlockItem(ModBlocks.ELECTRUM_BLOCK);
	/**
	 * Same alloy layout; the block item again comes from a ModBlocks holder.
	 */
	public static final DeferredItem<Item> STAINLESS_STEEL_INGOT = ITEMS.registerSimpleItem("stainless_steel_ingot");
	public static final DeferredItem<Item> STAINLESS_STEEL_NUGGET = ITEMS.registerSimpleItem("stainless_steel_nugget");
	public static final DeferredItem<BlockItem> STAINLESS_STEEL_BLOCK =
			ITEMS.registerSimpleBlockItem(ModBlocks.STAINLESS_STEEL_BLOCK);
	public static final DeferredItem<Item> BRONZE_INGOT = ITEMS.registerSimpleItem("bronze_ingot");
	public static final DeferredItem<Item> BRONZE_NUGGET = ITEMS.registerSimpleItem("bronze_nugget");
	public static final DeferredItem<BlockItem> BRONZE_BLOCK =
			ITEMS.registerSimpleBlockItem(ModBlocks.BRONZE_BLOCK);
	/**
	 * Last alloy group, following the same ingot, nugget and block layout.
	 */
	public static final DeferredItem<Item> CONSTANTAN_INGOT = ITEMS.registerSimpleItem("constantan_ingot");
	public static final DeferredItem<Item> CONSTANTAN_NUGGET = ITEMS.registerSimpleItem("constantan_nugget");
	public static final DeferredItem<BlockItem> CONSTANTAN_BLOCK =
			ITEMS.registerSimpleBlockItem(ModBlocks.CONSTANTAN_BLOCK);

	/**
	 * Named fields for samples that other code can reference directly. Each goes through
	 * registerChemicalSample, so it is both queued on ITEMS and recorded in CHEMICAL_SAMPLE_ITEMS.
	 * The item id comes from sample.itemId(), not from the field name.
	 */
	public static final DeferredItem<Item> ELEMENT_C = registerChemicalSample(ChemicalSample.CARBON);
	public static final DeferredItem<Item> ELEMENT_H = registerChemicalSample(ChemicalSample.HYDROGEN);
	public static final DeferredItem<Item> ELEMENT_O = registerChemicalSample(ChemicalSample.OXYGEN);
	public static final DeferredItem<Item> ELEMENT_N = registerChemicalSample(ChemicalSample.NITROGEN);
	public static final DeferredItem<Item> ELEMENT_P = registerChemicalSample(ChemicalSample.PHOSPHORUS);
	public static final DeferredItem<Item> ELEMENT_S = registerChemicalSample(ChemicalSample.SULFUR);
	public static final DeferredItem<Item> ELEMENT_AL = registerChemicalSample(ChemicalSample.ALUMINIUM);
	public static final DeferredItem<Item> ELEMENT_MG = registerChemicalSample(ChemicalSample.MAGNESIUM);
	public static final DeferredItem<Item> ELEMENT_NA = registerChemicalSample(ChemicalSample.SODIUM);
	public static final DeferredItem<Item> ELEMENT_K = registerChemicalSample(ChemicalSample.POTASSIUM);
	public static final DeferredItem<Item> ELEMENT_I = registerChemicalSample(ChemicalSample.IODINE);
	public static final DeferredItem<Item> ELEMENT_SI = registerChemicalSample(ChemicalSample.SILICON);
	public static final DeferredItem<Item> ELEMENT_CL = registerChemicalSample(ChemicalSample.CHLORINE);
	public static final DeferredItem<Item> ELEMENT_CA = registerChemicalSample(ChemicalSample.CALCIUM);
	public static final DeferredItem<Item> ELEMENT_CU = registerChemicalSample(ChemicalSample.COPPER);
	public static final DeferredItem<Item> ELEMENT_FE = registerChemicalSample(ChemicalSample.IRON);
	public static final DeferredItem<Item> ELEMENT_AU = registerChemicalSample(ChemicalSample.GOLD);
	public static final DeferredItem<Item> ELEMENT_SN = registerChemicalSample(ChemicalSample.TIN);
	public static final DeferredItem<Item> ELEMENT_PB = registerChemicalSample(ChemicalSample.LEAD);
	public static final DeferredItem<Item> ELEMENT_NI = registerChemicalSample(ChemicalSample.NICKEL);
	public static final DeferredItem<Item> ELEMENT_AG = registerChemicalSample(ChemicalSample.SILVER);
	public static final DeferredItem<Item> ELEMENT_ZN = registerChemicalSample(ChemicalSample.ZINC);
	public static final DeferredItem<Item> ELEMENT_TI = registerChemicalSample(ChemicalSample.TITANIUM);
	public static final DeferredItem<Item> ELEMENT_CR = registerChemicalSample(ChemicalSample.CHROMIUM);
	public static final DeferredItem<Item> ELEMENT_MN = registerChemicalSample(ChemicalSample.MANGANESE);
	public static final DeferredItem<Item> ELEMENT_B = registerChemicalSample(ChemicalSample.BORON);
	public static final DeferredItem<Item> ELEMENT_BE = registerChemicalSample(ChemicalSample.BERYLLIUM);
	public static final DeferredItem<Item> ELEMENT_CO = registerChemicalSample(ChemicalSample.COBALT);
	public static final DeferredItem<Item> ELEMENT_W = registerChemicalSample(ChemicalSample.TUNGSTEN);
	/**
	 * Compounds use the same helper as elements. Nothing in the registration tells the two apart
	 * beyond the field prefix, and every sample item gets the same stack size.
	 */
	public static final DeferredItem<Item> COMPOUND_AL2O3 = registerChemicalSample(ChemicalSample.ALUMINIUM_OXIDE);
	public static final DeferredItem<Item> COMPOUND_CAO = registerChemicalSample(ChemicalSample.CALCIUM_OXIDE);
	public static final DeferredItem<Item> COMPOUND_FEO = registerChemicalSample(ChemicalSample.IRON_OXIDE);
	public static final DeferredItem<Item> COMPOUND_H2O = registerChemicalSample(ChemicalSample.WATER);
	public static final DeferredItem<Item> COMPOUND_MGO = registerChemicalSample(ChemicalSample.MAGNESIUM_OXIDE);
	public static final DeferredItem<Item> COMPOUND_NA2O = registerChemicalSample(ChemicalSample.SODIUM_OXIDE);
	public static final DeferredItem<Item> COMPOUND_SIO2 = registerChemicalSample(ChemicalSample.SILICON_DIOXIDE);
	public static final DeferredItem<Item> COMPOUND_CELLULOSE = registerChemicalSample(ChemicalSample.CELLULOSE);
	public static final DeferredItem<Item> COMPOUND_C6H12O6 = registerChemicalSample(ChemicalSample.GLUCOSE);
	public static final DeferredItem<Item> COMPOUND_C12H22O11 = registerChemicalSample(ChemicalSample.SUCROSE);
	public static final DeferredItem<Item> COMPOUND_CACO3 = registerChemicalSample(ChemicalSample.CALCIUM_CARBONATE);
	public static final DeferredItem<Item> COMPOUND_CA3PO42 = registerChemicalSample(ChemicalSample.CALCIUM_PHOSPHATE);
	public static final DeferredItem<Item> COMPOUND_NACL = registerChemicalSample(ChemicalSample.SODIUM_CHLORIDE);
	public static final DeferredItem<Item> COMPOUND_KCL = registerChemicalSample(ChemicalSample.POTASSIUM_CHLORIDE);
	public static final DeferredItem<Item> COMPOUND_KNO3 = registerChemicalSample(ChemicalSample.POTASSIUM_NITRATE);
	public static final DeferredItem<Item> COMPOUND_K2O = registerChemicalSample(ChemicalSample.POTASSIUM_OXIDE);
	public static final DeferredItem<Item> COMPOUND_SO2 = registerChemicalSample(ChemicalSample.SULFUR_DIOXIDE);
	public static final DeferredItem<Item> COMPOUND_C9H10O2 = registerChemicalSample(ChemicalSample.LIGNIN);
	public static final DeferredItem<Item> COMPOUND_MG2SIO4 = registerChemicalSample(ChemicalSample.MAGNESIUM_ORTHOSILICATE);
	public static final DeferredItem<Item> COMPOUND_SNO2 = registerChemicalSample(ChemicalSample.TIN_DIOXIDE);
	public static final DeferredItem<Item> COMPOUND_PBS = registerChemicalSample(ChemicalSample.LEAD_SULFIDE);
	public static final DeferredItem<Item> COMPOUND_NIO = registerChemicalSample(ChemicalSample.NICKEL_OXIDE);
	public static final DeferredItem<Item> COMPOUND_AG2S = registerChemicalSample(ChemicalSample.SILVER_SULFIDE);
	public static final DeferredItem<Item> COMPOUND_C5H8 = registerChemicalSample(ChemicalSample.POLYISOPRENE);
	public static final DeferredItem<Item> COMPOUND_ZNO = registerChemicalSample(ChemicalSample.ZINC_OXIDE);
	public static final DeferredItem<Item> COMPOUND_TIO2 = registerChemicalSample(ChemicalSample.TITANIUM_DIOXIDE);
	public static final DeferredItem<Item> COMPOUND_CR2O3 = registerChemicalSample(ChemicalSample.CHROMIUM_OXIDE);
	public static final DeferredItem<Item> COMPOUND_MNO2 = registerChemicalSample(ChemicalSample.MANGANESE_DIOXIDE);
	public static final DeferredItem<Item> COMPOUND_B2O3 = registerChemicalSample(ChemicalSample.BORON_TRIOXIDE);
	public static final DeferredItem<Item> COMPOUND_BEO = registerChemicalSample(ChemicalSample.BERYLLIUM_OXIDE);
	public static final DeferredItem<Item> COMPOUND_COO = registerChemicalSample(ChemicalSample.COBALT_OXIDE);
	public static final DeferredItem<Item> COMPOUND_WO3 = registerChemicalSample(ChemicalSample.TUNGSTEN_TRIOXIDE);
	/**
	 * These fields are not in enum order. That does not matter for lookups, because the EnumMap
	 * orders entries by ChemicalSample ordinal, not by when they were put.
	 */
	public static final DeferredItem<Item> ELEMENT_LI = registerChemicalSample(ChemicalSample.LITHIUM);
	public static final DeferredItem<Item> ELEMENT_F = registerChemicalSample(ChemicalSample.FLUORINE);
	public static final DeferredItem<Item> ELEMENT_V = registerChemicalSample(ChemicalSample.VANADIUM);
	public static final DeferredItem<Item> ELEMENT_MO = registerChemicalSample(ChemicalSample.MOLYBDENUM);
	public static final DeferredItem<Item> ELEMENT_BA = registerChemicalSample(ChemicalSample.BARIUM);
	public static final DeferredItem<Item> COMPOUND_LI2O = registerChemicalSample(ChemicalSample.LITHIUM_OXIDE);
	public static final DeferredItem<Item> COMPOUND_LICL = registerChemicalSample(ChemicalSample.LITHIUM_CHLORIDE);
	public static final DeferredItem<Item> COMPOUND_CAF2 = registerChemicalSample(ChemicalSample.CALCIUM_FLUORIDE);
	public static final DeferredItem<Item> COMPOUND_NAF = registerChemicalSample(ChemicalSample.SODIUM_FLUORIDE);
	public static final DeferredItem<Item> COMPOUND_V2O5 = registerChemicalSample(ChemicalSample.VANADIUM_PENTOXIDE);
	public static final DeferredItem<Item> COMPOUND_MOS2 = registerChemicalSample(ChemicalSample.MOLYBDENUM_DISULFIDE);
	public static final DeferredItem<Item> COMPOUND_MOO3 = registerChemicalSample(ChemicalSample.MOLYBDENUM_TRIOXIDE);
	public static final DeferredItem<Item> COMPOUND_BASO4 = registerChemicalSample(ChemicalSample.BARIUM_SULFATE);
	public static final DeferredItem<Item> COMPOUND_BACO3 = registerChemicalSample(ChemicalSample.BARIUM_CARBONATE);
	public static final DeferredItem<Item> COMPOUND_COCL2 = registerChemicalSample(ChemicalSample.COBALT_CHLORIDE);
	/**
	 * Each call here writes one map entry while the field initializes, so by the time the static
	 * block runs, these samples are already present.
	 */
	public static final DeferredItem<Item> ELEMENT_HE = registerChemicalSample(ChemicalSample.HELIUM);
	public static final DeferredItem<Item> ELEMENT_NE = registerChemicalSample(ChemicalSample.NEON);
	public static final DeferredItem<Item> ELEMENT_AR = registerChemicalSample(ChemicalSample.ARGON);
	public static final DeferredItem<Item> ELEMENT_GA = registerChemicalSample(ChemicalSample.GALLIUM);
	public static final DeferredItem<Item> ELEMENT_GE = registerChemicalSample(ChemicalSample.GERMANIUM);
	public static final DeferredItem<Item> ELEMENT_AS = registerChemicalSample(ChemicalSample.ARSENIC);
	public static final DeferredItem<Item> ELEMENT_SE = registerChemicalSample(ChemicalSample.SELENIUM);
	public static final DeferredItem<Item> ELEMENT_ZR = registerChemicalSample(ChemicalSample.ZIRCONIUM);
	public static final DeferredItem<Item> ELEMENT_NB = registerChemicalSample(ChemicalSample.NIOBIUM);
	public static final DeferredItem<Item> ELEMENT_PT = registerChemicalSample(ChemicalSample.PLATINUM);
	/**
	 * Compound field names are only identifiers; the registered id still comes from each sample's
	 * itemId.
	 */
	public static final DeferredItem<Item> COMPOUND_NH3 = registerChemicalSample(ChemicalSample.AMMONIA);
	public static final DeferredItem<Item> COMPOUND_H2O2 = registerChemicalSample(ChemicalSample.HYDROGEN_PEROXIDE);
	public static final DeferredItem<Item> COMPOUND_HCL = registerChemicalSample(ChemicalSample.HYDROGEN_CHLORIDE);
	public static final DeferredItem<Item> COMPOUND_H2SO4 = registerChemicalSample(ChemicalSample.SULFURIC_ACID);
	public static final DeferredItem<Item> COMPOUND_HNO3 = registerChemicalSample(ChemicalSample.NITRIC_ACID);
	public static final DeferredItem<Item> COMPOUND_NAOH = registerChemicalSample(ChemicalSample.SODIUM_HYDROXIDE);
	public static final DeferredItem<Item> COMPOUND_CAOH2 = registerChemicalSample(ChemicalSample.CALCIUM_HYDROXIDE);
	public static final DeferredItem<Item> COMPOUND_CUO = registerChemicalSample(ChemicalSample.COPPER_OXIDE);
	public static final DeferredItem<Item> COMPOUND_FE2O3 = registerChemicalSample(ChemicalSample.IRON_III_OXIDE);
	public static final DeferredItem<Item> COMPOUND_NH4NO3 = registerChemicalSample(ChemicalSample.AMMONIUM_NITRATE);
	public static final DeferredItem<Item> COMPOUND_GAAS = registerChemicalSample(ChemicalSample.GALLIUM_ARSENIDE);
	public static final DeferredItem<Item> COMPOUND_GEO2 = registerChemicalSample(ChemicalSample.GERMANIUM_DIOXIDE);
	public static final DeferredItem<Item> COMPOUND_ZRO2 = registerChemicalSample(ChemicalSample.ZIRCONIUM_DIOXIDE);
	public static final DeferredItem<Item> COMPOUND_NB2O5 = registerChemicalSample(ChemicalSample.NIOBIUM_PENTOXIDE);
	public static final DeferredItem<Item> COMPOUND_PTO2 = registerChemicalSample(ChemicalSample.PLATINUM_DIOXIDE);
	public static final DeferredItem<Item> COMPOUND_ALN = registerChemicalSample(ChemicalSample.ALUMINIUM_NITRIDE);
	public static final DeferredItem<Item> COMPOUND_SIC = registerChemicalSample(ChemicalSample.SILICON_CARBIDE);
	public static final DeferredItem<Item> COMPOUND_SI3N4 = registerChemicalSample(ChemicalSample.SILICON_NITRIDE);
	public static final DeferredItem<Item> COMPOUND_BN = registerChemicalSample(ChemicalSample.BORON_NITRIDE);
	public static final DeferredItem<Item> COMPOUND_TIN = registerChemicalSample(ChemicalSample.TITANIUM_NITRIDE);
	public static final DeferredItem<Item> COMPOUND_WC = registerChemicalSample(ChemicalSample.TUNGSTEN_CARBIDE);
	public static final DeferredItem<Item> COMPOUND_COAL2O4 = registerChemicalSample(ChemicalSample.COBALT_ALUMINATE);
	public static final DeferredItem<Item> COMPOUND_PBO = registerChemicalSample(ChemicalSample.LEAD_OXIDE);
	public static final DeferredItem<Item> COMPOUND_NICL2 = registerChemicalSample(ChemicalSample.NICKEL_CHLORIDE);
	public static final DeferredItem<Item> COMPOUND_AGCL = registerChemicalSample(ChemicalSample.SILVER_CHLORIDE);
	public static final DeferredItem<Item> COMPOUND_ZNS = registerChemicalSample(ChemicalSample.ZINC_SULFIDE);
	public static final DeferredItem<Item> COMPOUND_FES = registerChemicalSample(ChemicalSample.IRON_SULFIDE);
	public static final DeferredItem<Item> COMPOUND_CUSO4 = registerChemicalSample(ChemicalSample.COPPER_SULFATE);
	public static final DeferredItem<Item> COMPOUND_CACL2 = registerChemicalSample(ChemicalSample.CALCIUM_CHLORIDE);
	public static final DeferredItem<Item> COMPOUND_MGCL2 = registerChemicalSample(ChemicalSample.MAGNESIUM_CHLORIDE);
	public static final DeferredItem<Item> COMPOUND_ALCL3 = registerChemicalSample(ChemicalSample.ALUMINIUM_CHLORIDE);
	public static final DeferredItem<Item> COMPOUND_KI = registerChemicalSample(ChemicalSample.POTASSIUM_IODIDE);
	public static final DeferredItem<Item> COMPOUND_LIF = registerChemicalSample(ChemicalSample.LITHIUM_FLUORIDE);
	public static final DeferredItem<Item> COMPOUND_BACL2 = registerChemicalSample(ChemicalSample.BARIUM_CHLORIDE);
	public static final DeferredItem<Item> COMPOUND_NAHCO3 = registerChemicalSample(ChemicalSample.SODIUM_BICARBONATE);
	public static final DeferredItem<Item> COMPOUND_NA2SO4 = registerChemicalSample(ChemicalSample.SODIUM_SULFATE);
	public static final DeferredItem<Item> COMPOUND_K2SO4 = registerChemicalSample(ChemicalSample.POTASSIUM_SULFATE);
	public static final DeferredItem<Item> COMPOUND_MGSO4 = registerChemicalSample(ChemicalSample.MAGNESIUM_SULFATE);
	public static final DeferredItem<Item> COMPOUND_CASO4 = registerChemicalSample(ChemicalSample.CALCIUM_SULFATE);
	public static final DeferredItem<Item> COMPOUND_FES2 = registerChemicalSample(ChemicalSample.IRON_DISULFIDE);
	public static final DeferredItem<Item> COMPOUND_CU2S = registerChemicalSample(ChemicalSample.COPPER_I_SULFIDE);
	public static final DeferredItem<Item> COMPOUND_NIS = registerChemicalSample(ChemicalSample.NICKEL_SULFIDE);
	public static final DeferredItem<Item> COMPOUND_ZNCO3 = registerChemicalSample(ChemicalSample.ZINC_CARBONATE);
	public static final DeferredItem<Item> COMPOUND_PBCO3 = registerChemicalSample(ChemicalSample.LEAD_CARBONATE);
	/**
	 * The field name and the enum constant can differ in style. Only the enum constant decides
	 * which map key the holder lands under.
	 */
	public static final DeferredItem<Item> COMPOUND_NAALSI3O8 = registerChemicalSample(ChemicalSample.SODIUM_ALUMINOSILICATE);
	public static final DeferredItem<Item> COMPOUND_KALSI3O8 = registerChemicalSample(ChemicalSample.POTASSIUM_ALUMINOSILICATE);
	public static final DeferredItem<Item> COMPOUND_CAAL2SI2O8 = registerChemicalSample(ChemicalSample.CALCIUM_ALUMINOSILICATE);
	public static final DeferredItem<Item> COMPOUND_BATIO3 = registerChemicalSample(ChemicalSample.BARIUM_TITANATE);
	public static final DeferredItem<Item> COMPOUND_SRTIO3 = registerChemicalSample(ChemicalSample.STRONTIUM_TITANATE);
	public static final DeferredItem<Item> COMPOUND_CEO2 = registerChemicalSample(ChemicalSample.CERIUM_DIOXIDE);
	public static final DeferredItem<Item> COMPOUND_ND2O3 = registerChemicalSample(ChemicalSample.NEODYMIUM_OXIDE);
	public static final DeferredItem<Item> COMPOUND_UO2 = registerChemicalSample(ChemicalSample.URANIUM_DIOXIDE);
	public static final DeferredItem<Item> COMPOUND_THO2 = registerChemicalSample(ChemicalSample.THORIUM_DIOXIDE);
	public static final DeferredItem<Item> COMPOUND_ZRSIO4 = registerChemicalSample(ChemicalSample.ZIRCONIUM_SILICATE);
	public static final DeferredItem<Item> COMPOUND_ZNFE2O4 = registerChemicalSample(ChemicalSample.ZINC_FERRITE);
	public static final DeferredItem<Item> COMPOUND_ZN2SIO4 = registerChemicalSample(ChemicalSample.ZINC_SILICATE);
	public static final DeferredItem<Item> COMPOUND_ZNTIO3 = registerChemicalSample(ChemicalSample.ZINC_TITANATE);
	public static final DeferredItem<Item> COMPOUND_FETIO3 = registerChemicalSample(ChemicalSample.IRON_TITANATE);
	public static final DeferredItem<Item> COMPOUND_TI2O3 = registerChemicalSample(ChemicalSample.TITANIUM_III_OXIDE);
	public static final DeferredItem<Item> COMPOUND_TICL4 = registerChemicalSample(ChemicalSample.TITANIUM_TETRACHLORIDE);
	public static final DeferredItem<Item> COMPOUND_HGS = registerChemicalSample(ChemicalSample.MERCURY_SULFIDE);
	public static final DeferredItem<Item> COMPOUND_AS2S3 = registerChemicalSample(ChemicalSample.ARSENIC_TRISULFIDE);
	public static final DeferredItem<Item> COMPOUND_TA2O5 = registerChemicalSample(ChemicalSample.TANTALUM_PENTOXIDE);
	public static final DeferredItem<Item> COMPOUND_HFO2 = registerChemicalSample(ChemicalSample.HAFNIUM_DIOXIDE);
	public static final DeferredItem<Item> COMPOUND_Y2O3 = registerChemicalSample(ChemicalSample.YTTRIUM_OXIDE);
	public static final DeferredItem<Item> COMPOUND_MGAL2O4 = registerChemicalSample(ChemicalSample.MAGNESIUM_ALUMINATE);
	public static final DeferredItem<Item> COMPOUND_TAC = registerChemicalSample(ChemicalSample.TANTALUM_CARBIDE);
	public static final DeferredItem<Item> COMPOUND_TIC = registerChemicalSample(ChemicalSample.TITANIUM_CARBIDE);
	public static final DeferredItem<Item> COMPOUND_ZRC = registerChemicalSample(ChemicalSample.ZIRCONIUM_CARBIDE);
	public static final DeferredItem<Item> COMPOUND_MO2C = registerChemicalSample(ChemicalSample.MOLYBDENUM_CARBIDE);
	public static final DeferredItem<Item> COMPOUND_LI2CO3 = registerChemicalSample(ChemicalSample.LITHIUM_CARBONATE);
	public static final DeferredItem<Item> COMPOUND_LIPF6 = registerChemicalSample(ChemicalSample.LITHIUM_HEXAFLUOROPHOSPHATE);
	public static final DeferredItem<Item> COMPOUND_LICOO2 = registerChemicalSample(ChemicalSample.LITHIUM_COBALT_OXIDE);
	public static final DeferredItem<Item> COMPOUND_LIFEPO4 = registerChemicalSample(ChemicalSample.LITHIUM_IRON_PHOSPHATE);
	public static final DeferredItem<Item> COMPOUND_NA2CO3 = registerChemicalSample(ChemicalSample.SODIUM_CARBONATE);
	public static final DeferredItem<Item> COMPOUND_NH4CL = registerChemicalSample(ChemicalSample.AMMONIUM_CHLORIDE);
	public static final DeferredItem<Item> COMPOUND_ZNCL2 = registerChemicalSample(ChemicalSample.ZINC_CHLORIDE);
	public static final DeferredItem<Item> COMPOUND_NISO4 = registerChemicalSample(ChemicalSample.NICKEL_SULFATE);
	/**
	 * Same helper for organic and polymer samples; their items are ChemicalSampleItem instances
	 * like every other sample.
	 */
	public static final DeferredItem<Item> COMPOUND_C2H4 = registerChemicalSample(ChemicalSample.ETHYLENE);
	public static final DeferredItem<Item> COMPOUND_C2H6O2 = registerChemicalSample(ChemicalSample.ETHYLENE_GLYCOL);
	public static final DeferredItem<Item> COMPOUND_C2H4N = registerChemicalSample(ChemicalSample.POLYETHYLENE);
	public static final DeferredItem<Item> COMPOUND_C2H3CLN = registerChemicalSample(ChemicalSample.POLYVINYL_CHLORIDE);
	public static final DeferredItem<Item> COMPOUND_C2F4N = registerChemicalSample(ChemicalSample.POLYTETRAFLUOROETHYLENE);
	public static final DeferredItem<Item> COMPOUND_C2H6OSIN = registerChemicalSample(ChemicalSample.POLYDIMETHYLSILOXANE);
	public static final DeferredItem<Item> COMPOUND_C8H8 = registerChemicalSample(ChemicalSample.STYRENE);
	public static final DeferredItem<Item> COMPOUND_C8H8N = registerChemicalSample(ChemicalSample.POLYSTYRENE);
	public static final DeferredItem<Item> COMPOUND_CUCL2 = registerChemicalSample(ChemicalSample.COPPER_II_CHLORIDE);
	public static final DeferredItem<Item> COMPOUND_FECL3 = registerChemicalSample(ChemicalSample.IRON_III_CHLORIDE);
	public static final DeferredItem<Item> COMPOUND_AGNO3 = registerChemicalSample(ChemicalSample.SILVER_NITRATE);
	public static final DeferredItem<Item> COMPOUND_PDCL2 = registerChemicalSample(ChemicalSample.PALLADIUM_CHLORIDE);
	public static final DeferredItem<Item> COMPOUND_IN2O3 = registerChemicalSample(ChemicalSample.INDIUM_OXIDE);
	public static final DeferredItem<Item> COMPOUND_RUO2 = registerChemicalSample(ChemicalSample.RUTHENIUM_DIOXIDE);
	public static final DeferredItem<Item> COMPOUND_LINBO3 = registerChemicalSample(ChemicalSample.LITHIUM_NIOBATE);
	/**
	 * The last named field. Any ChemicalSample constant not listed above is still registered by
	 * the static block below, just without a named field.
	 */
	public static final DeferredItem<Item> COMPOUND_CDS = registerChemicalSample(ChemicalSample.CADMIUM_SULFIDE);

	static {
		// Runs after all field initializers above, because static initializers and static blocks
		// execute in source order. If it were moved above the named fields, it would register
		// those samples first, and their fields would then queue the same ids again.
		for (ChemicalSample sample : ChemicalSample.values()) {
			// Skips samples a named field has already registered; without this check they would be
			// queued a second time under the same itemId. For example, CARBON was put into the map
			// by ELEMENT_C and is skipped, while a constant with no field is absent and gets
			// registered now.
			if (!CHEMICAL_SAMPLE_ITEMS.containsKey(sample)) {
				// The returned holder is discarded. The map entry written inside
				// registerChemicalSample is the only handle to these items, reachable through
				// sampleItem or chemicalSampleItems.
				registerChemicalSample(sample);
			}
		}
	}

	/**
	 * Prevents instantiation; all state is static.
	 */
	private ModItems() {
	}

	/**
	 * Looks the holder up directly in the EnumMap. After class initialization every constant has
	 * an entry, so the result is empty only for a null argument, since EnumMap.get returns null
	 * for a null key. A present holder does not mean registration has already run.
	 */
	public static Optional<DeferredItem<Item>> sampleItem(ChemicalSample sample) {
		return Optional.ofNullable(CHEMICAL_SAMPLE_ITEMS.get(sample));
	}

	/**
	 * Reverse lookup from a stack to its sample, done by scanning every map entry. The cost grows
	 * with the number of samples, and each holder's get() only resolves once item registration has
	 * completed.
	 */
	public static Optional<ChemicalSample> sampleForStack(ItemStack stack) {
		// An empty stack yields no sample. That includes a stack whose count has dropped to zero
		// while it still names a sample item, since isEmpty also treats a count of zero or less as
		// empty.
		if (stack.isEmpty()) {
			return Optional.empty();
		}

		// Walks the entries in ordinal order and returns the first one whose item matches the
		// stack's item.
		for (Map.Entry<ChemicalSample, DeferredItem<Item>> entry : CHEMICAL_SAMPLE_ITEMS.entrySet()) {
			// Reference comparison is enough because each registered item is a single shared
			// instance. The stack's count and components play no part.
			if (stack.getItem() == entry.getValue().get()) {
				return Optional.of(entry.getKey());
			}
		}

		// Reached for any non-empty stack whose item is not a chemical sample item, for example a
		// tin ingot.
		return Optional.empty();
	}

	/**
	 * Returns an unmodifiable snapshot made by Map.copyOf, so callers cannot alter the registry
	 * map. The copy is not an EnumMap and its iteration order is unspecified, so a caller that
	 * needs ordinal order has to sort the keys itself.
	 */
	public static Map<ChemicalSample, DeferredItem<Item>> chemicalSampleItems() {
		return Map.copyOf(CHEMICAL_SAMPLE_ITEMS);
	}

	/**
	 * Attaches ITEMS to the mod event bus so the queued entries are built during registration. The
	 * call also forces this class's static initialization, so the sample map is complete before
	 * the bus is handed over. It belongs in mod construction, once, before the registry events
	 * fire.
	 */
	public static void register(IEventBus modBus) {
		ITEMS.register(modBus);
	}

	/**
	 * Queues a ChemicalSampleItem under sample.itemId() and records its holder in
	 * CHEMICAL_SAMPLE_ITEMS. Both the named fields and the static block call it, so it is the one
	 * place that keeps the map and the register in step.
	 */
	private static DeferredItem<Item> registerChemicalSample(ChemicalSample sample) {
		// The factory captures sample, so each item is built knowing its own sample when
		// registration runs. The operator sets a stack size of 64 before the properties reach the
		// factory.
		DeferredItem<Item> item = ITEMS.registerItem(
				sample.itemId(),
				properties -> new ChemicalSampleItem(sample, properties),
				properties -> properties.stacksTo(64)
		);
		// The map entry is written at queue time, before the item exists. That is why a lookup can
		// find a holder whose get() cannot resolve yet.
		CHEMICAL_SAMPLE_ITEMS.put(sample, item);
		// Returned so a named field holds the same holder the map stores.
		return item;
	}
}
