/*
 * Registers three creative-inventory tabs under the kelimchemistry namespace and fixes the order
 * in which chemical samples appear in them. Each tab is a deferred registration: its builder
 * supplier runs when the registry fires, and its item lambda runs later, when the game builds the
 * tab contents. The chemicals tab walks two fixed lists, elements then compounds, and
 * chemicalOrderIndex turns the same order into a numeric sort key. A static check at class load
 * requires every sample to sit in exactly one list of the matching kind, so the tab and the sort
 * key cover the same samples.
 */
package com.selvoza.chemistry.registry;

import com.selvoza.chemistry.core.ChemicalKind;
import com.selvoza.chemistry.core.ChemicalSample;

import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModCreativeTabs {
	/**
	 * Must stay above the tab fields. Static fields initialize in textual order, and each tab
	 * initializer calls register on this object, which would still be null if it came later.
	 */
	private static final DeferredRegister<CreativeModeTab> CREATIVE_TABS = DeferredRegister.create(Registries.CREATIVE_MODE_TAB,
			"kelimchemistry");

	/**
	 * Periodic-table ordering of the elements; non-elemental samples follow in
	 * {@link #COMPOUND_ORDER}.
	 */
	private static final List<ChemicalSample> ELEMENT_ORDER = List.of(
			ChemicalSample.HYDROGEN, ChemicalSample.HELIUM, ChemicalSample.LITHIUM,
			ChemicalSample.BERYLLIUM, ChemicalSample.BORON, ChemicalSample.CARBON,
			ChemicalSample.NITROGEN, ChemicalSample.OXYGEN, ChemicalSample.FLUORINE,
			ChemicalSample.NEON, ChemicalSample.SODIUM, ChemicalSample.MAGNESIUM,
			ChemicalSample.ALUMINIUM, ChemicalSample.SILICON, ChemicalSample.PHOSPHORUS,
			ChemicalSample.SULFUR, ChemicalSample.CHLORINE, ChemicalSample.ARGON,
			ChemicalSample.POTASSIUM, ChemicalSample.CALCIUM, ChemicalSample.SCANDIUM,
			ChemicalSample.TITANIUM, ChemicalSample.VANADIUM, ChemicalSample.CHROMIUM,
			ChemicalSample.MANGANESE, ChemicalSample.IRON, ChemicalSample.COBALT,
			ChemicalSample.NICKEL, ChemicalSample.COPPER, ChemicalSample.ZINC,
			ChemicalSample.GALLIUM, ChemicalSample.GERMANIUM, ChemicalSample.ARSENIC,
			ChemicalSample.SELENIUM, ChemicalSample.BROMINE, ChemicalSample.KRYPTON,
			ChemicalSample.RUBIDIUM, ChemicalSample.STRONTIUM, ChemicalSample.YTTRIUM,
			ChemicalSample.ZIRCONIUM, ChemicalSample.NIOBIUM, ChemicalSample.MOLYBDENUM,
			ChemicalSample.TECHNETIUM, ChemicalSample.RUTHENIUM, ChemicalSample.RHODIUM,
			ChemicalSample.PALLADIUM, ChemicalSample.SILVER, ChemicalSample.CADMIUM,
			ChemicalSample.INDIUM, ChemicalSample.TIN, ChemicalSample.ANTIMONY,
			ChemicalSample.TELLURIUM, ChemicalSample.IODINE, ChemicalSample.XENON,
			ChemicalSample.CAESIUM, ChemicalSample.BARIUM, ChemicalSample.LANTHANUM,
			ChemicalSample.CERIUM, ChemicalSample.PRASEODYMIUM, ChemicalSample.NEODYMIUM,
			ChemicalSample.PROMETHIUM, ChemicalSample.SAMARIUM, ChemicalSample.EUROPIUM,
			ChemicalSample.GADOLINIUM, ChemicalSample.TERBIUM, ChemicalSample.DYSPROSIUM,
			ChemicalSample.HOLMIUM, ChemicalSample.ERBIUM, ChemicalSample.THULIUM,
			ChemicalSample.YTTERBIUM, ChemicalSample.LUTETIUM, ChemicalSample.HAFNIUM,
			ChemicalSample.TANTALUM, ChemicalSample.TUNGSTEN, ChemicalSample.RHENIUM,
			ChemicalSample.OSMIUM, ChemicalSample.IRIDIUM, ChemicalSample.PLATINUM,
			ChemicalSample.GOLD, ChemicalSample.MERCURY, ChemicalSample.THALLIUM,
			ChemicalSample.LEAD, ChemicalSample.BISMUTH, ChemicalSample.POLONIUM,
			ChemicalSample.ASTATINE, ChemicalSample.RADON, ChemicalSample.FRANCIUM,
			ChemicalSample.RADIUM, ChemicalSample.ACTINIUM, ChemicalSample.THORIUM,
			ChemicalSample.PROTACTINIUM, ChemicalSample.URANIUM, ChemicalSample.NEPTUNIUM,
			ChemicalSample.PLUTONIUM, ChemicalSample.AMERICIUM, ChemicalSample.CURIUM,
			ChemicalSample.BERKELIUM, ChemicalSample.CALIFORNIUM, ChemicalSample.EINSTEINIUM,
			ChemicalSample.FERMIUM, ChemicalSample.MENDELEVIUM, ChemicalSample.NOBELIUM,
			ChemicalSample.LAWRENCIUM, ChemicalSample.RUTHERFORDIUM, ChemicalSample.DUBNIUM,
			ChemicalSample.SEABORGIUM, ChemicalSample.BOHRIUM, ChemicalSample.HASSIUM,
			ChemicalSample.MEITNERIUM, ChemicalSample.DARMSTADTIUM, ChemicalSample.ROENTGENIUM,
			ChemicalSample.COPERNICIUM, ChemicalSample.NIHONIUM, ChemicalSample.FLEROVIUM,
			ChemicalSample.MOSCOVIUM, ChemicalSample.LIVERMORIUM, ChemicalSample.TENNESSINE,
			ChemicalSample.OGANESSON);

	/**
	 * The position in this list plus the element count of 118 gives chemicalOrderIndex, so WATER
	 * at position 0 maps to 118. Every entry must have kind COMPOUND and must appear nowhere else,
	 * or class initialization fails.
	 */
	private static final List<ChemicalSample> COMPOUND_ORDER = List.of(
			ChemicalSample.WATER, ChemicalSample.HYDROGEN_PEROXIDE, ChemicalSample.AMMONIA,
			ChemicalSample.HYDROGEN_CHLORIDE, ChemicalSample.NITRIC_ACID,
			ChemicalSample.SULFURIC_ACID, ChemicalSample.SODIUM_HYDROXIDE,
			ChemicalSample.CALCIUM_HYDROXIDE, ChemicalSample.SODIUM_CHLORIDE,
			ChemicalSample.POTASSIUM_CHLORIDE, ChemicalSample.LITHIUM_CHLORIDE,
			ChemicalSample.CALCIUM_CHLORIDE, ChemicalSample.MAGNESIUM_CHLORIDE,
			ChemicalSample.ALUMINIUM_CHLORIDE, ChemicalSample.BARIUM_CHLORIDE,
			ChemicalSample.TITANIUM_TETRACHLORIDE, ChemicalSample.AMMONIUM_CHLORIDE,
			ChemicalSample.ZINC_CHLORIDE, ChemicalSample.COPPER_II_CHLORIDE, ChemicalSample.IRON_III_CHLORIDE,
			ChemicalSample.PALLADIUM_CHLORIDE, ChemicalSample.NICKEL_CHLORIDE, ChemicalSample.SILVER_CHLORIDE,
			ChemicalSample.SODIUM_FLUORIDE, ChemicalSample.LITHIUM_FLUORIDE, ChemicalSample.CALCIUM_FLUORIDE,
			ChemicalSample.LITHIUM_HEXAFLUOROPHOSPHATE, ChemicalSample.COBALT_CHLORIDE,
			ChemicalSample.POTASSIUM_IODIDE, ChemicalSample.LITHIUM_OXIDE,
			ChemicalSample.SODIUM_OXIDE, ChemicalSample.POTASSIUM_OXIDE,
			ChemicalSample.MAGNESIUM_OXIDE, ChemicalSample.CALCIUM_OXIDE,
			ChemicalSample.IRON_OXIDE, ChemicalSample.IRON_III_OXIDE,
			ChemicalSample.COPPER_OXIDE, ChemicalSample.NICKEL_OXIDE,
			ChemicalSample.COBALT_OXIDE, ChemicalSample.ZINC_OXIDE,
			ChemicalSample.BERYLLIUM_OXIDE, ChemicalSample.ALUMINIUM_OXIDE,
			ChemicalSample.CHROMIUM_OXIDE, ChemicalSample.MANGANESE_DIOXIDE,
			ChemicalSample.TITANIUM_DIOXIDE, ChemicalSample.TIN_DIOXIDE,
			ChemicalSample.BORON_TRIOXIDE, ChemicalSample.VANADIUM_PENTOXIDE,
			ChemicalSample.TUNGSTEN_TRIOXIDE, ChemicalSample.MOLYBDENUM_TRIOXIDE,
			ChemicalSample.LEAD_OXIDE, ChemicalSample.GERMANIUM_DIOXIDE,
			ChemicalSample.ZIRCONIUM_DIOXIDE, ChemicalSample.NIOBIUM_PENTOXIDE,
			ChemicalSample.PLATINUM_DIOXIDE, ChemicalSample.CERIUM_DIOXIDE,
			ChemicalSample.NEODYMIUM_OXIDE, ChemicalSample.URANIUM_DIOXIDE,
			ChemicalSample.THORIUM_DIOXIDE, ChemicalSample.TITANIUM_III_OXIDE,
			ChemicalSample.TANTALUM_PENTOXIDE, ChemicalSample.HAFNIUM_DIOXIDE,
			ChemicalSample.YTTRIUM_OXIDE, ChemicalSample.INDIUM_OXIDE,
			ChemicalSample.RUTHENIUM_DIOXIDE, ChemicalSample.LITHIUM_COBALT_OXIDE,
			ChemicalSample.COBALT_ALUMINATE, ChemicalSample.BARIUM_TITANATE,
			ChemicalSample.STRONTIUM_TITANATE, ChemicalSample.ZINC_FERRITE,
			ChemicalSample.ZINC_TITANATE, ChemicalSample.IRON_TITANATE,
			ChemicalSample.MAGNESIUM_ALUMINATE, ChemicalSample.LITHIUM_NIOBATE,
			ChemicalSample.LITHIUM_IRON_PHOSPHATE, ChemicalSample.SILICON_DIOXIDE,
			ChemicalSample.SULFUR_DIOXIDE, ChemicalSample.ALUMINIUM_NITRIDE,
			ChemicalSample.BORON_NITRIDE, ChemicalSample.SILICON_NITRIDE,
			ChemicalSample.TITANIUM_NITRIDE, ChemicalSample.SILICON_CARBIDE,
			ChemicalSample.TUNGSTEN_CARBIDE, ChemicalSample.TANTALUM_CARBIDE,
			ChemicalSample.TITANIUM_CARBIDE, ChemicalSample.ZIRCONIUM_CARBIDE,
			ChemicalSample.MOLYBDENUM_CARBIDE, ChemicalSample.GALLIUM_ARSENIDE,
			ChemicalSample.IRON_SULFIDE, ChemicalSample.IRON_DISULFIDE,
			ChemicalSample.COPPER_I_SULFIDE, ChemicalSample.NICKEL_SULFIDE,
			ChemicalSample.ZINC_SULFIDE, ChemicalSample.LEAD_SULFIDE,
			ChemicalSample.SILVER_SULFIDE, ChemicalSample.MOLYBDENUM_DISULFIDE,
			ChemicalSample.MERCURY_SULFIDE, ChemicalSample.ARSENIC_TRISULFIDE,
			ChemicalSample.CADMIUM_SULFIDE, ChemicalSample.CALCIUM_CARBONATE,
			ChemicalSample.BARIUM_CARBONATE, ChemicalSample.ZINC_CARBONATE,
			ChemicalSample.LEAD_CARBONATE, ChemicalSample.LITHIUM_CARBONATE,
			ChemicalSample.SODIUM_CARBONATE, ChemicalSample.SODIUM_BICARBONATE,
			ChemicalSample.POTASSIUM_NITRATE, ChemicalSample.AMMONIUM_NITRATE,
			ChemicalSample.SILVER_NITRATE, ChemicalSample.CALCIUM_PHOSPHATE,
			ChemicalSample.BARIUM_SULFATE, ChemicalSample.COPPER_SULFATE,
			ChemicalSample.SODIUM_SULFATE, ChemicalSample.POTASSIUM_SULFATE,
			ChemicalSample.MAGNESIUM_SULFATE, ChemicalSample.CALCIUM_SULFATE,
			ChemicalSample.NICKEL_SULFATE, ChemicalSample.MAGNESIUM_ORTHOSILICATE,
			ChemicalSample.SODIUM_ALUMINOSILICATE, ChemicalSample.POTASSIUM_ALUMINOSILICATE,
			ChemicalSample.CALCIUM_ALUMINOSILICATE, ChemicalSample.ZIRCONIUM_SILICATE,
			ChemicalSample.ZINC_SILICATE, ChemicalSample.ETHYLENE,
			ChemicalSample.ETHYLENE_GLYCOL, ChemicalSample.STYRENE,
			ChemicalSample.POLYETHYLENE, ChemicalSample.POLYVINYL_CHLORIDE,
			ChemicalSample.POLYTETRAFLUOROETHYLENE, ChemicalSample.POLYDIMETHYLSILOXANE,
			ChemicalSample.POLYSTYRENE,
			ChemicalSample.CHALCOPYRITE, ChemicalSample.MAGNETITE,
			ChemicalSample.CHROMITE, ChemicalSample.COPPER_I_OXIDE,
			ChemicalSample.COPPER_CARBONATE_HYDROXIDE, ChemicalSample.COBALTITE,
			ChemicalSample.CALCIUM_TUNGSTATE, ChemicalSample.IRON_TUNGSTATE,
			ChemicalSample.LEAD_MOLYBDATE, ChemicalSample.NICKEL_ARSENIDE,
			ChemicalSample.GALLIUM_NITRIDE, ChemicalSample.INDIUM_PHOSPHIDE,
			ChemicalSample.TIN_II_SULFIDE, ChemicalSample.INDIUM_TIN_OXIDE,
			ChemicalSample.ZINC_SELENIDE, ChemicalSample.CADMIUM_TELLURIDE,
			ChemicalSample.TANTALUM_NITRIDE, ChemicalSample.MOLYBDENUM_DISILICIDE,
			ChemicalSample.BORON_CARBIDE, ChemicalSample.LEAD_ZIRCONATE_TITANATE,
			ChemicalSample.POTASSIUM_HYDROXIDE, ChemicalSample.LITHIUM_HYDROXIDE,
			ChemicalSample.SODIUM_NITRATE, ChemicalSample.POTASSIUM_CARBONATE,
			ChemicalSample.SODIUM_SILICATE, ChemicalSample.LITHIUM_TITANATE,
			ChemicalSample.ZIRCONIUM_NITRIDE, ChemicalSample.ALUMINIUM_OXYNITRIDE,
			ChemicalSample.CALCIUM_ALUMINATE, ChemicalSample.BARIUM_NITRATE,
			ChemicalSample.CARBON_DIOXIDE, ChemicalSample.METHANE,
			ChemicalSample.METHANOL, ChemicalSample.ETHANOL,
			ChemicalSample.FORMALDEHYDE, ChemicalSample.ACETIC_ACID,
			ChemicalSample.POLYPROPYLENE, ChemicalSample.POLYMETHYL_METHACRYLATE,
			ChemicalSample.NYLON_6, ChemicalSample.EPOXY_RESIN,
			ChemicalSample.LANTHANUM_OXIDE, ChemicalSample.LEAD_DIOXIDE,
			ChemicalSample.COBALT_II_III_OXIDE, ChemicalSample.TIN_IV_SULFIDE,
			ChemicalSample.ANTIMONY_TRISULFIDE, ChemicalSample.BISMUTH_III_OXIDE,
			ChemicalSample.COPPER_INDIUM_GALLIUM_SELENIDE, ChemicalSample.CRYOLITE,
			ChemicalSample.POLYETHYLENE_TEREPHTHALATE, ChemicalSample.POLYCARBONATE,
			ChemicalSample.SIDERITE, ChemicalSample.RHODOCHROSITE,
			ChemicalSample.MAGNESITE, ChemicalSample.DOLOMITE,
			ChemicalSample.KYANITE, ChemicalSample.PYRRHOTITE,
			ChemicalSample.BORNITE, ChemicalSample.ANTIMONY_TRIOXIDE,
			ChemicalSample.BISMUTH_SULFIDE, ChemicalSample.NICKEL_SUBSULFIDE,
			ChemicalSample.SILICON_GERMANIUM, ChemicalSample.GALLIUM_PHOSPHIDE,
			ChemicalSample.GALLIUM_ANTIMONIDE, ChemicalSample.INDIUM_ARSENIDE,
			ChemicalSample.CADMIUM_SELENIDE, ChemicalSample.VANADIUM_DIOXIDE,
			ChemicalSample.NIOBIUM_NITRIDE, ChemicalSample.HAFNIUM_SILICATE,
			ChemicalSample.BARIUM_FERRITE, ChemicalSample.YTTRIUM_BARIUM_COPPER_OXIDE,
			ChemicalSample.SODIUM_PERCHLORATE, ChemicalSample.POTASSIUM_PERCHLORATE,
			ChemicalSample.LITHIUM_BROMIDE, ChemicalSample.SODIUM_BROMIDE,
			ChemicalSample.POTASSIUM_BROMIDE, ChemicalSample.MAGNESIUM_FLUORIDE,
			ChemicalSample.ALUMINIUM_FLUORIDE, ChemicalSample.AMMONIUM_BICARBONATE,
			ChemicalSample.TRISODIUM_PHOSPHATE, ChemicalSample.ALUMINIUM_TITANATE,
			ChemicalSample.BENZENE, ChemicalSample.TOLUENE,
			ChemicalSample.ACETONE, ChemicalSample.GLYCEROL,
			ChemicalSample.UREA, ChemicalSample.MELAMINE,
			ChemicalSample.POLYACRYLONITRILE, ChemicalSample.POLYVINYL_ACETATE,
			ChemicalSample.PHENOL, ChemicalSample.POLYETHER_ETHER_KETONE,
			ChemicalSample.GLUCOSE, ChemicalSample.SUCROSE,
			ChemicalSample.POLYISOPRENE, ChemicalSample.CELLULOSE,
			ChemicalSample.LIGNIN);

	/**
	 * Tab in column 0 of the top row. The method reference resolves ModBlocks.CHEMICAL_ANALYZER
	 * when the builder supplier runs, but toStack is called only when the icon is needed, and the
	 * item lambda runs only when the contents are built.
	 */
	public static final DeferredHolder<CreativeModeTab, CreativeModeTab> MACHINES_AND_TRANSPORT = CREATIVE_TABS.register(
			"machines_and_transport",
			() -> CreativeModeTab.builder(CreativeModeTab.Row.TOP, 0)
					.title(Component.translatable("itemGroup.kelimchemistry.machines_transport"))
					.icon(ModBlocks.CHEMICAL_ANALYZER::toStack)
					.displayItems((parameters, output) -> {
						// The tab shows entries in exactly this accept order, so a new machine
						// appears wherever its accept call is inserted.
						output.accept(ModItems.CHEMICAL_ANALYZER.get());
						output.accept(ModItems.DECOMPOSER.get());
						output.accept(ModItems.SYNTHESIZER.get());
						output.accept(ModItems.CHEMICAL_REACTOR.get());
						output.accept(ModItems.TOOL_ASSEMBLY_TABLE.get());
						output.accept(ModItems.ALLOY_FURNACE.get());
						output.accept(ModItems.MAKESHIFT_ELECTRIC_FURNACE.get());
						output.accept(ModItems.ELECTRIC_FURNACE.get());
						output.accept(ModItems.FLUID_PUMP.get());
						output.accept(ModItems.WATER_TANK.get());
						output.accept(ModItems.HEAT_RESISTANT_TANK.get());
						output.accept(ModItems.MAKESHIFT_GENERATOR.get());
						output.accept(ModItems.COMBUSTION_GENERATOR.get());
						output.accept(ModItems.GEOTHERMAL_GENERATOR.get());
						output.accept(ModItems.FUEL_CELL_GENERATOR.get());
						output.accept(ModItems.SMALL_ENERGY_BANK.get());
						output.accept(ModItems.ENERGY_BANK.get());
						output.accept(ModItems.STORAGE_SERVER.get());
						output.accept(ModItems.UNINSULATED_ENERGY_CABLE.get());
						output.accept(ModItems.MAKESHIFT_ENERGY_CABLE.get());
						output.accept(ModItems.ENERGY_CABLE.get());
						output.accept(ModItems.REINFORCED_ENERGY_CABLE.get());
						output.accept(ModItems.MAKESHIFT_ITEM_CABLE.get());
						output.accept(ModItems.ITEM_CABLE.get());
						output.accept(ModItems.REINFORCED_ITEM_CABLE.get());
						output.accept(ModItems.MAKESHIFT_FLUID_CABLE.get());
						output.accept(ModItems.FLUID_CABLE.get());
						output.accept(ModItems.REINFORCED_FLUID_CABLE.get());
						output.accept(ModItems.SERVER_CABLE.get());
						output.accept(ModItems.IMPORT_ENDPOINT.get());
						output.accept(ModItems.EXPORT_ENDPOINT.get());
						output.accept(ModItems.STORAGE_ENDPOINT.get());
						output.accept(ModItems.STORAGE_INTERFACE.get());
						output.accept(ModItems.CRAFTING_TERMINAL.get());
						output.accept(ModItems.STORAGE_NETWORK_MONITOR.get());
						output.accept(ModItems.SAMPLE_ARCHIVE.get());
					})
					.build());

	/**
	 * Tab in column 1 of the top row. The bound method reference evaluates ModItems.ELEMENT_H when
	 * the builder supplier runs, while toStack itself runs only when the icon is needed.
	 */
	public static final DeferredHolder<CreativeModeTab, CreativeModeTab> CHEMICALS = CREATIVE_TABS.register(
			"chemicals",
			() -> CreativeModeTab.builder(CreativeModeTab.Row.TOP, 1)
					.title(Component.translatable("itemGroup.kelimchemistry.chemicals"))
					.icon(ModItems.ELEMENT_H::toStack)
					.displayItems((parameters, output) -> {
						// Elements first, in periodic order.
						for (ChemicalSample sample : ELEMENT_ORDER) {
							// sampleItem yields an optional, so a sample without an item is
							// skipped instead of failing. The tab therefore lists only the samples
							// that have items, in ELEMENT_ORDER sequence.
							ModItems.sampleItem(sample).ifPresent(item -> output.accept(item.get()));
						}
						// Then compounds, in the order of COMPOUND_ORDER.
						for (ChemicalSample sample : COMPOUND_ORDER) {
							// The same skip rule applies here. Because this loop runs second,
							// every compound shown comes after every element, whatever order the
							// enum declares them in.
							ModItems.sampleItem(sample).ifPresent(item -> output.accept(item.get()));
						}
					})
					.build());

	/**
	 * Tab in column 2 of the top row. The research journal is both its icon and its first entry.
	 */
	public static final DeferredHolder<CreativeModeTab, CreativeModeTab> MATERIALS_AND_EQUIPMENT = CREATIVE_TABS.register(
			"materials_and_equipment",
			() -> CreativeModeTab.builder(CreativeModeTab.Row.TOP, 2)
					.title(Component.translatable("itemGroup.kelimchemistry.materials_equipment"))
					.icon(ModItems.RESEARCH_JOURNAL::toStack)
					.displayItems((parameters, output) -> {
						// Display order again follows the accept calls: tools and components
						// first, then ores and metals, then alloys.
						output.accept(ModItems.RESEARCH_JOURNAL.get());
						output.accept(ModItems.CABLE_WRENCH.get());
						output.accept(ModItems.FIELD_BACKPACK.get());
						output.accept(ModItems.REINFORCED_BACKPACK.get());
						output.accept(ModItems.LABORATORY_BACKPACK.get());
						output.accept(ModItems.ITEM_CABLE_FILTER.get());
						output.accept(ModItems.ADVANCED_ITEM_CABLE_FILTER.get());
						output.accept(ModItems.INSULATED_WIRE.get());
						output.accept(ModItems.RESISTANCE_HEATER.get());
						output.accept(ModItems.HEAT_EXCHANGER.get());
						output.accept(ModItems.LEAD_BATTERY_PLATE.get());
						output.accept(ModItems.ITEM_TRANSPORT_MODULE.get());
						output.accept(ModItems.FLUID_FLOW_REGULATOR.get());
						output.accept(ModItems.REINFORCED_CABLE_CORE.get());
						output.accept(ModItems.PRECISION_CONTROL_CIRCUIT.get());
						output.accept(ModItems.NETWORK_INTERFACE_MODULE.get());
						output.accept(ModItems.REACTION_CHAMBER.get());
						output.accept(ModItems.CATALYST_MATRIX.get());
						output.accept(ModItems.SEPARATION_MEMBRANE.get());
						output.accept(ModItems.ENERGY_BUSBAR.get());
						output.accept(ModItems.CHARGE_INDICATOR_MATRIX.get());
						output.accept(ModItems.REINFORCED_LABORATORY_FABRIC.get());
						output.accept(ModItems.ELECTRIC_TOOL_BODY.get());
						output.accept(ModItems.COMPACT_ELECTRIC_MOTOR.get());
						output.accept(ModItems.TOOL_BATTERY.get());
						output.accept(ModItems.DRIVE_SHAFT.get());
						output.accept(ModItems.IRON_DRILL_HEAD.get());
						output.accept(ModItems.DIAMOND_DRILL_HEAD.get());
						output.accept(ModItems.NETHERITE_DRILL_HEAD.get());
						output.accept(ModItems.MINING_DRILL_IRON.get());
						output.accept(ModItems.MINING_DRILL_DIAMOND.get());
						output.accept(ModItems.MINING_DRILL_NETHERITE.get());
						output.accept(ModItems.IRON_SAW_BLADE.get());
						output.accept(ModItems.DIAMOND_SAW_BLADE.get());
						output.accept(ModItems.NETHERITE_SAW_BLADE.get());
						output.accept(ModItems.ELECTRIC_SAW_IRON.get());
						output.accept(ModItems.ELECTRIC_SAW_DIAMOND.get());
						output.accept(ModItems.ELECTRIC_SAW_NETHERITE.get());
						output.accept(ModItems.TORQUE_GEARBOX.get());
						output.accept(ModItems.ENERGY_MANAGEMENT_MODULE.get());
						output.accept(ModItems.CERAMIC_BEARING.get());
						output.accept(ModItems.REFRACTORY_CRUCIBLE.get());
						output.accept(ModItems.LOW_VOLTAGE_TRANSFORMER.get());
						output.accept(ModItems.ALLOY_MIXING_MECHANISM.get());
						output.accept(ModItems.PRECISION_CUTTING_CHAIN.get());
						output.accept(ModItems.BRASS_CONTACT_ASSEMBLY.get());
						output.accept(ModItems.SERVER_BUS_INTERFACE.get());
						output.accept(ModItems.ITEM_INDEXING_PROCESSOR.get());
						output.accept(ModItems.STORAGE_SERVER_CORE.get());
						output.accept(ModItems.SERVER_BACKPLANE.get());
						output.accept(ModItems.STORAGE_ACCESS_CONTROLLER.get());
						output.accept(ModItems.TRANSACTION_BUFFER_MODULE.get());
						output.accept(ModItems.SAMPLE_CATALOG_MATRIX.get());
						output.accept(ModItems.CRAFTING_LOGIC_PROCESSOR.get());
						output.accept(ModItems.NETWORK_TELEMETRY_CONTROLLER.get());
						// Each of the six ore metals contributes six entries in the same sequence:
						// stone ore, deepslate ore, raw form, ingot, nugget and block.
						output.accept(ModItems.TIN_ORE.get());
						output.accept(ModItems.DEEPSLATE_TIN_ORE.get());
						output.accept(ModItems.RAW_TIN.get());
						output.accept(ModItems.TIN_INGOT.get());
						output.accept(ModItems.TIN_NUGGET.get());
						output.accept(ModItems.TIN_BLOCK.get());
						output.accept(ModItems.LEAD_ORE.get());
						output.accept(ModItems.DEEPSLATE_LEAD_ORE.get());
						output.accept(ModItems.RAW_LEAD.get());
						output.accept(ModItems.LEAD_INGOT.get());
						output.accept(ModItems.LEAD_NUGGET.get());
						output.accept(ModItems.LEAD_BLOCK.get());
						output.accept(ModItems.NICKEL_ORE.get());
						output.accept(ModItems.DEEPSLATE_NICKEL_ORE.get());
						output.accept(ModItems.RAW_NICKEL.get());
						output.accept(ModItems.NICKEL_INGOT.get());
						output.accept(ModItems.NICKEL_NUGGET.get());
						output.accept(ModItems.NICKEL_BLOCK.get());
						output.accept(ModItems.SILVER_ORE.get());
						output.accept(ModItems.DEEPSLATE_SILVER_ORE.get());
						output.accept(ModItems.RAW_SILVER.get());
						output.accept(ModItems.SILVER_INGOT.get());
						output.accept(ModItems.SILVER_NUGGET.get());
						output.accept(ModItems.SILVER_BLOCK.get());
						output.accept(ModItems.ZINC_ORE.get());
						output.accept(ModItems.DEEPSLATE_ZINC_ORE.get());
						output.accept(ModItems.RAW_ZINC.get());
						output.accept(ModItems.ZINC_INGOT.get());
						output.accept(ModItems.ZINC_NUGGET.get());
						output.accept(ModItems.ZINC_BLOCK.get());
						output.accept(ModItems.TITANIUM_ORE.get());
						output.accept(ModItems.DEEPSLATE_TITANIUM_ORE.get());
						output.accept(ModItems.RAW_TITANIUM.get());
						output.accept(ModItems.TITANIUM_INGOT.get());
						output.accept(ModItems.TITANIUM_NUGGET.get());
						output.accept(ModItems.TITANIUM_BLOCK.get());
						// The alloys have no ore or raw form in this list, so each of the six
						// contributes only an ingot, a nugget and a block.
						output.accept(ModItems.BRASS_INGOT.get());
						output.accept(ModItems.BRASS_NUGGET.get());
						output.accept(ModItems.BRASS_BLOCK.get());
						output.accept(ModItems.INVAR_INGOT.get());
						output.accept(ModItems.INVAR_NUGGET.get());
						output.accept(ModItems.INVAR_BLOCK.get());
						output.accept(ModItems.ELECTRUM_INGOT.get());
						output.accept(ModItems.ELECTRUM_NUGGET.get());
						output.accept(ModItems.ELECTRUM_BLOCK.get());
						output.accept(ModItems.STAINLESS_STEEL_INGOT.get());
						output.accept(ModItems.STAINLESS_STEEL_NUGGET.get());
						output.accept(ModItems.STAINLESS_STEEL_BLOCK.get());
						output.accept(ModItems.BRONZE_INGOT.get());
						output.accept(ModItems.BRONZE_NUGGET.get());
						output.accept(ModItems.BRONZE_BLOCK.get());
						output.accept(ModItems.CONSTANTAN_INGOT.get());
						output.accept(ModItems.CONSTANTAN_NUGGET.get());
						output.accept(ModItems.CONSTANTAN_BLOCK.get());
					})
					.build());

	static {
		// This block comes after both ordering lists, so it runs after they are initialized. An
		// IllegalStateException here surfaces as ExceptionInInitializerError on the first use of
		// this class, typically the register call. Any later access to the class then fails with
		// NoClassDefFoundError.
		validateChemicalOrder();
	}

	/**
	 * The class holds only static registrations, and the private constructor prevents instances.
	 */
	private ModCreativeTabs() {
	}

	public static void register(IEventBus modBus) {
		// Attaches the deferred register to the mod event bus; without this call none of the three
		// tabs is registered and their suppliers never run. Because it is the class's first use,
		// it also triggers the ordering check.
		CREATIVE_TABS.register(modBus);
	}

	/** Stable ordering key: elements first, then compounds; unlisted samples sort last. */
	public static int chemicalOrderIndex(ChemicalSample sample) {
		// Linear search of the element list first; indexOf returns -1 when the sample is absent.
		// For example, HYDROGEN gives 0 and OGANESSON gives 117.
		int elementIndex = ELEMENT_ORDER.indexOf(sample);
		if (elementIndex >= 0) {
			return elementIndex;
		}
		int compoundIndex = COMPOUND_ORDER.indexOf(sample);
		// Compounds are offset past the elements so the two ranges never overlap: WATER gives 118
		// + 0 = 118 and HYDROGEN_PEROXIDE gives 119. Every sample in neither list gets
		// Integer.MAX_VALUE, so such samples tie with one another, and their relative order
		// depends on the sort that uses this key.
		return compoundIndex >= 0 ? ELEMENT_ORDER.size() + compoundIndex : Integer.MAX_VALUE;
	}

	/** Every {@link ChemicalSample} must be in exactly one ordering list (checked at class load). */
	private static void validateChemicalOrder() {
		// The EnumSet records each sample accepted so far. Its add returns false for a sample
		// already present, and that is how duplicates are detected across both loops.
		Set<ChemicalSample> ordered = EnumSet.noneOf(ChemicalSample.class);
		for (ChemicalSample sample : ELEMENT_ORDER) {
			// Rejects an entry whose kind is not ELEMENT, or an element listed a second time.
			if (sample.kind() != ChemicalKind.ELEMENT || !ordered.add(sample)) {
				throw new IllegalStateException("Invalid element ordering entry: " + sample);
			}
		}
		for (ChemicalSample sample : COMPOUND_ORDER) {
			// Rejects an entry whose kind is not COMPOUND, or a repeat. A sample already accepted
			// as an element fails the kind test first, so the shared set mainly catches a compound
			// listed twice.
			if (sample.kind() != ChemicalKind.COMPOUND || !ordered.add(sample)) {
				throw new IllegalStateException("Invalid compound ordering entry: " + sample);
			}
		}
		// Both loops only add to the set, so a smaller size means some samples are in neither
		// list. For example, a new enum constant that is not listed makes values().length one
		// larger than the set, and the message reads N of N+1.
		if (ordered.size() != ChemicalSample.values().length) {
			throw new IllegalStateException("Creative chemical order contains " + ordered.size()
					+ " of " + ChemicalSample.values().length + " registered samples");
		}
	}
}
