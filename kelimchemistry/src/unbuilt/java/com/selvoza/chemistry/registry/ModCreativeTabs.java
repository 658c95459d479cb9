/*
 * Registers three creative-inventory tabs for the kelimchemistry namespace and fills them. The
 * first holds machines and transport blocks, the second holds the chemical sample items, and the
 * third holds materials, components, tools, ores and alloys. The tabs are built lazily: each
 * holder wraps a supplier whose builder and displayItems callback run only after register has
 * attached the deferred register to the mod bus and the game asks for tab contents. The chemicals
 * tab walks two fixed order lists. At class load the static block checks that those lists cover
 * the ChemicalSample enum exactly, so an enum constant left out of the lists stops loading instead
 * of simply being absent from the tab.
 */
package com.selvoza.chemistry.registry;

import static com.selvoza.chemistry.core.ChemicalSample.*;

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
     * One deferred register holds all three tabs. Nothing here is created until
     * register(IEventBus) hands it to the mod bus, and the holders below cannot be resolved before
     * that registration fires.
     */
    private static final DeferredRegister<CreativeModeTab> CREATIVE_TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "kelimchemistry");

    /**
     * Display order for element samples, in ascending atomic number from hydrogen to oganesson,
     * 118 entries. It must stay declared above the static block: static initializers run in
     * textual order, so moving it below would leave it null when validateChemicalOrder runs.
     * List.of also rejects null entries, and the list cannot be changed afterwards.
     */
    private static final List<ChemicalSample> ELEMENT_ORDER = List.of(
            HYDROGEN, HELIUM, LITHIUM, BERYLLIUM, BORON, CARBON, NITROGEN, OXYGEN, FLUORINE, NEON,
            SODIUM, MAGNESIUM, ALUMINIUM, SILICON, PHOSPHORUS, SULFUR, CHLORINE, ARGON,
            POTASSIUM, CALCIUM, SCANDIUM, TITANIUM, VANADIUM, CHROMIUM, MANGANESE, IRON,
            COBALT, NICKEL, COPPER, ZINC, GALLIUM, GERMANIUM, ARSENIC, SELENIUM,
            BROMINE, KRYPTON, RUBIDIUM, STRONTIUM, YTTRIUM, ZIRCONIUM, NIOBIUM, MOLYBDENUM,
            TECHNETIUM, RUTHENIUM, RHODIUM, PALLADIUM, SILVER, CADMIUM, INDIUM, TIN,
            ANTIMONY, TELLURIUM, IODINE, XENON, CAESIUM, BARIUM, LANTHANUM, CERIUM,
            PRASEODYMIUM, NEODYMIUM, PROMETHIUM, SAMARIUM, EUROPIUM, GADOLINIUM, TERBIUM, DYSPROSIUM,
            HOLMIUM, ERBIUM, THULIUM, YTTERBIUM, LUTETIUM, HAFNIUM, TANTALUM, TUNGSTEN,
            RHENIUM, OSMIUM, IRIDIUM, PLATINUM, GOLD, MERCURY, THALLIUM, LEAD,
            BISMUTH, POLONIUM, ASTATINE, RADON, FRANCIUM, RADIUM, ACTINIUM, THORIUM,
            PROTACTINIUM, URANIUM, NEPTUNIUM, PLUTONIUM, AMERICIUM, CURIUM, BERKELIUM, CALIFORNIUM,
            EINSTEINIUM, FERMIUM, MENDELEVIUM, NOBELIUM, LAWRENCIUM, RUTHERFORDIUM, DUBNIUM, SEABORGIUM,
            BOHRIUM, HASSIUM, MEITNERIUM, DARMSTADTIUM, ROENTGENIUM, COPERNICIUM, NIHONIUM, FLEROVIUM,
            MOSCOVIUM, LIVERMORIUM, TENNESSINE, OGANESSON);

    /**
     * Display order for compound samples, shown after all elements. Grouping here is only visual.
     * The only checked rules are that each entry is of compound kind and appears once, and that
     * the two lists together name every ChemicalSample constant.
     */
    private static final List<ChemicalSample> COMPOUND_ORDER = List.of(
            WATER, HYDROGEN_PEROXIDE, AMMONIA, HYDROGEN_CHLORIDE, NITRIC_ACID, SULFURIC_ACID, SODIUM_HYDROXIDE, CALCIUM_HYDROXIDE,
            SODIUM_CHLORIDE, POTASSIUM_CHLORIDE, LITHIUM_CHLORIDE, CALCIUM_CHLORIDE, MAGNESIUM_CHLORIDE, ALUMINIUM_CHLORIDE, BARIUM_CHLORIDE, TITANIUM_TETRACHLORIDE,
            AMMONIUM_CHLORIDE, ZINC_CHLORIDE, COPPER_II_CHLORIDE, IRON_III_CHLORIDE, PALLADIUM_CHLORIDE, NICKEL_CHLORIDE, SILVER_CHLORIDE, SODIUM_FLUORIDE,
            LITHIUM_FLUORIDE, CALCIUM_FLUORIDE, LITHIUM_HEXAFLUOROPHOSPHATE, COBALT_CHLORIDE, POTASSIUM_IODIDE, LITHIUM_OXIDE, SODIUM_OXIDE, POTASSIUM_OXIDE,
            MAGNESIUM_OXIDE, CALCIUM_OXIDE, IRON_OXIDE, IRON_III_OXIDE, COPPER_OXIDE, NICKEL_OXIDE, COBALT_OXIDE, ZINC_OXIDE,
            BERYLLIUM_OXIDE, ALUMINIUM_OXIDE, CHROMIUM_OXIDE, MANGANESE_DIOXIDE, TITANIUM_DIOXIDE, TIN_DIOXIDE, BORON_TRIOXIDE, VANADIUM_PENTOXIDE,
            TUNGSTEN_TRIOXIDE, MOLYBDENUM_TRIOXIDE, LEAD_OXIDE, GERMANIUM_DIOXIDE, ZIRCONIUM_DIOXIDE, NIOBIUM_PENTOXIDE, PLATINUM_DIOXIDE, CERIUM_DIOXIDE,
            NEODYMIUM_OXIDE, URANIUM_DIOXIDE, THORIUM_DIOXIDE, TITANIUM_III_OXIDE, TANTALUM_PENTOXIDE, HAFNIUM_DIOXIDE, YTTRIUM_OXIDE, INDIUM_OXIDE,
            RUTHENIUM_DIOXIDE, LITHIUM_COBALT_OXIDE, COBALT_ALUMINATE, BARIUM_TITANATE, STRONTIUM_TITANATE, ZINC_FERRITE, ZINC_TITANATE, IRON_TITANATE,
            MAGNESIUM_ALUMINATE, LITHIUM_NIOBATE, LITHIUM_IRON_PHOSPHATE, SILICON_DIOXIDE, SULFUR_DIOXIDE, ALUMINIUM_NITRIDE, BORON_NITRIDE, SILICON_NITRIDE,
            TITANIUM_NITRIDE, SILICON_CARBIDE, TUNGSTEN_CARBIDE, TANTALUM_CARBIDE, TITANIUM_CARBIDE, ZIRCONIUM_CARBIDE, MOLYBDENUM_CARBIDE, GALLIUM_ARSENIDE,
            IRON_SULFIDE, IRON_DISULFIDE, COPPER_I_SULFIDE, NICKEL_SULFIDE, ZINC_SULFIDE, LEAD_SULFIDE, SILVER_SULFIDE, MOLYBDENUM_DISULFIDE,
            MERCURY_SULFIDE, ARSENIC_TRISULFIDE, CADMIUM_SULFIDE, CALCIUM_CARBONATE, BARIUM_CARBONATE, ZINC_CARBONATE, LEAD_CARBONATE, LITHIUM_CARBONATE,
            SODIUM_CARBONATE, SODIUM_BICARBONATE, POTASSIUM_NITRATE, AMMONIUM_NITRATE, SILVER_NITRATE, CALCIUM_PHOSPHATE, BARIUM_SULFATE, COPPER_SULFATE,
            SODIUM_SULFATE, POTASSIUM_SULFATE, MAGNESIUM_SULFATE, CALCIUM_SULFATE, NICKEL_SULFATE, MAGNESIUM_ORTHOSILICATE, SODIUM_ALUMINOSILICATE, POTASSIUM_ALUMINOSILICATE,
            CALCIUM_ALUMINOSILICATE, ZIRCONIUM_SILICATE, ZINC_SILICATE, ETHYLENE, ETHYLENE_GLYCOL, STYRENE, POLYETHYLENE, POLYVINYL_CHLORIDE,
            POLYTETRAFLUOROETHYLENE, POLYDIMETHYLSILOXANE, POLYSTYRENE, CHALCOPYRITE, MAGNETITE, CHROMITE, COPPER_I_OXIDE, COPPER_CARBONATE_HYDROXIDE,
            COBALTITE, CALCIUM_TUNGSTATE, IRON_TUNGSTATE, LEAD_MOLYBDATE, NICKEL_ARSENIDE, GALLIUM_NITRIDE, INDIUM_PHOSPHIDE, TIN_II_SULFIDE,
            INDIUM_TIN_OXIDE, ZINC_SELENIDE, CADMIUM_TELLURIDE, TANTALUM_NITRIDE, MOLYBDENUM_DISILICIDE, BORON_CARBIDE, LEAD_ZIRCONATE_TITANATE, POTASSIUM_HYDROXIDE,
            LITHIUM_HYDROXIDE, SODIUM_NITRATE, POTASSIUM_CARBONATE, SODIUM_SILICATE, LITHIUM_TITANATE, ZIRCONIUM_NITRIDE, ALUMINIUM_OXYNITRIDE, CALCIUM_ALUMINATE,
            BARIUM_NITRATE, CARBON_DIOXIDE, METHANE, METHANOL, ETHANOL, FORMALDEHYDE, ACETIC_ACID, POLYPROPYLENE,
            POLYMETHYL_METHACRYLATE, NYLON_6, EPOXY_RESIN, LANTHANUM_OXIDE, LEAD_DIOXIDE, COBALT_II_III_OXIDE, TIN_IV_SULFIDE, ANTIMONY_TRISULFIDE,
            BISMUTH_III_OXIDE, COPPER_INDIUM_GALLIUM_SELENIDE, CRYOLITE, POLYETHYLENE_TEREPHTHALATE, POLYCARBONATE, GLUCOSE, SUCROSE, POLYISOPRENE,
            CELLULOSE, LIGNIN);

    /**
     * Asks for the top row, column 0. The translation key uses machines_transport while the
     * registry path is machines_and_transport, so the language file entry and the id must be
     * renamed separately. The icon method reference is evaluated only when this supplier runs, so
     * the analyzer block need not be registered when this class loads.
     */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> MACHINES_AND_TRANSPORT = CREATIVE_TABS.register(
            "machines_and_transport",
            () -> CreativeModeTab.builder(CreativeModeTab.Row.TOP, 0)
                    .title(Component.translatable("itemGroup.kelimchemistry.machines_transport"))
                    .icon(ModBlocks.CHEMICAL_ANALYZER::toStack)
                    .displayItems((parameters, output) -> {
                        // Each accept call appends one entry, and the tab shows items in exactly
                        // this call order, so reordering these lines reorders the tab.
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
                        // Cables are grouped by what they carry: energy, then item, then fluid,
                        // then server. Within each group the uninsulated or makeshift tier comes
                        // first and the reinforced tier comes last.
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
                        // A newly registered machine or cable item only shows here if another
                        // accept call is added, because nothing in this lambda enumerates
                        // ModItems.
                        output.accept(ModItems.STORAGE_INTERFACE.get());
                    })
                    .build());

    /**
     * Column 1. Unlike the other two tabs, its contents come from the order lists rather than
     * hand-written accept calls. Adding a chemical therefore means adding it to the enum and to
     * one list, not editing this lambda.
     */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> CHEMICALS = CREATIVE_TABS.register(
            "chemicals",
            () -> CreativeModeTab.builder(CreativeModeTab.Row.TOP, 1)
                    .title(Component.translatable("itemGroup.kelimchemistry.chemicals"))
                    .icon(ModItems.ELEMENT_H::toStack)
                    .displayItems((parameters, output) -> {
                        // Elements are emitted first, then compounds, matching the order the
                        // validator enforces. Within a list, entries run by list position, e.g.
                        // HYDROGEN before HELIUM before LITHIUM.
                        for (ChemicalSample sample : ELEMENT_ORDER) {
                            // sampleItem yields an optional holder, and a sample with no
                            // registered item is skipped without error. Passing validation
                            // therefore does not guarantee that every sample appears in the tab.
                            // get() resolves the holder only at display time, after item
                            // registration.
                            ModItems.sampleItem(sample).ifPresent(item -> output.accept(item.get()));
                        }
                        for (ChemicalSample sample : COMPOUND_ORDER) {
                            ModItems.sampleItem(sample).ifPresent(item -> output.accept(item.get()));
                        }
                    })
                    .build());

    /**
     * Column 2. The icon and the first entry are both the research journal.
     */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> MATERIALS_AND_EQUIPMENT = CREATIVE_TABS.register(
            "materials_and_equipment",
            () -> CreativeModeTab.builder(CreativeModeTab.Row.TOP, 2)
                    .title(Component.translatable("itemGroup.kelimchemistry.materials_equipment"))
                    .icon(ModItems.RESEARCH_JOURNAL::toStack)
                    .displayItems((parameters, output) -> {
                        // Entries run as follows: handheld gear and filters, then crafting
                        // components, then drill parts and drills, then server components, then
                        // the ore and metal families.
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
                        // Drill heads are listed before the drills, both in the same material
                        // sequence: iron, diamond, netherite.
                        output.accept(ModItems.IRON_DRILL_HEAD.get());
                        output.accept(ModItems.DIAMOND_DRILL_HEAD.get());
                        output.accept(ModItems.NETHERITE_DRILL_HEAD.get());
                        output.accept(ModItems.MINING_DRILL_IRON.get());
                        output.accept(ModItems.MINING_DRILL_DIAMOND.get());
                        output.accept(ModItems.MINING_DRILL_NETHERITE.get());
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
                        // Each ore metal follows the same six-entry pattern: stone ore, deepslate
                        // ore, raw, ingot, nugget, block. The metals come in this order: tin,
                        // lead, nickel, silver, zinc, titanium.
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
                        // Alloys have no ore or raw form here, so each contributes three entries:
                        // ingot, nugget, block.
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
                    })
                    .build());

    static {
        // Runs once at class initialization, after both order lists are set. A failure throws out
        // of the initializer, so the first access to this class fails with
        // ExceptionInInitializerError and later accesses fail with NoClassDefFoundError. This
        // stops loading before any tab is used.
        validateChemicalOrder();
    }

    private ModCreativeTabs() {
    }

    /**
     * Must be called with the mod event bus while the mod is being constructed. Until then the
     * three holders stay unbound and none of the display lambdas ever run.
     */
    public static void register(IEventBus modBus) {
        CREATIVE_TABS.register(modBus);
    }

    // Every sample must appear exactly once, elements first, then compounds.
    private static void validateChemicalOrder() {
        // EnumSet keyed by the sample enum. add returns false for a repeat, which is how
        // duplicates are caught without a separate count.
        Set<ChemicalSample> ordered = EnumSet.noneOf(ChemicalSample.class);
        for (ChemicalSample sample : ELEMENT_ORDER) {
            // An element entry fails if its kind is not ELEMENT or if it was already added. For
            // example, listing CARBON twice makes the second add return false and throws naming
            // CARBON. Listing WATER here fails on kind, and because of the short-circuit the set
            // is never touched.
            if (sample.kind() != ChemicalKind.ELEMENT || !ordered.add(sample)) {
                throw new IllegalStateException("Invalid element ordering entry: " + sample);
            }
        }
        for (ChemicalSample sample : COMPOUND_ORDER) {
            // Same check for compounds, against the set shared with the element loop. An element
            // placed in this list fails on kind, and a compound repeated within it fails on the
            // second add.
            if (sample.kind() != ChemicalKind.COMPOUND || !ordered.add(sample)) {
                throw new IllegalStateException("Invalid compound ordering entry: " + sample);
            }
        }
        // Both loops only prove that the entries are distinct and of the right kind; this size
        // check proves coverage. Every entry is a distinct enum constant, so reaching
        // values().length means none is left out. For example, adding a new compound constant
        // without listing it leaves the set one short, 118 plus C against 118 plus C plus one, and
        // the exception reports both numbers. A constant of any other ChemicalKind can pass
        // neither loop, so its presence always fails here.
        if (ordered.size() != ChemicalSample.values().length) {
            throw new IllegalStateException("Creative chemical order contains " + ordered.size() + " of "
                    + ChemicalSample.values().length + " registered samples");
        }
    }
}
