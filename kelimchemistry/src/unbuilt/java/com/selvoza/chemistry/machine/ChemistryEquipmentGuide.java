/*
 * Holds a fixed catalogue of crafting entries for the research journal's equipment pages. Each
 * Entry pairs a string id with a result stack, a translation key for its description and the
 * ingredient stacks in slot order. The static initializer builds the master list once. It then
 * splits that list into component, transport, storage and remaining lists by matching each entry's
 * id against three id sets. The public accessors return these prebuilt lists without recomputing
 * anything, so every caller sees the same Entry objects in master-list order. Field order matters,
 * because the derived lists read ENTRIES and the id sets while the class is still initializing.
 */
package com.selvoza.chemistry.machine;

import com.selvoza.chemistry.registry.ModItems;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;

/**
 * Acts as a static holder. All state lives in static final fields, which are assigned top to
 * bottom during class initialization, the first time any member of this class is used. The lists
 * themselves are unmodifiable (List.of and Stream.toList), so after initialization the only things
 * that can change are the ItemStack objects inside the entries.
 */
public final class ChemistryEquipmentGuide {
    /**
     * Ids whose entries go to componentEntries(). Membership is an exact string match against
     * Entry.id(), so an id here must be spelled exactly as in createEntries, or its entry falls
     * through to otherEntries(). Set.of throws IllegalArgumentException on a duplicate element,
     * which would abort class initialization. Set.of also has no defined iteration order, which is
     * why the lists are filtered from ENTRIES instead of being built from the set. Every id
     * currently listed here has a matching entry; an id without one would add nothing to any list.
     */
    private static final Set<String> COMPONENT_IDS = Set.of(
            "insulated_wire", "resistance_heater", "heat_exchanger", "lead_battery_plate",
            "item_transport_module", "fluid_flow_regulator", "reinforced_cable_core",
            "precision_control_circuit", "network_interface_module", "reaction_chamber",
            "catalyst_matrix", "separation_membrane", "energy_busbar",
            "charge_indicator_matrix", "reinforced_laboratory_fabric", "electric_tool_body",
            "compact_electric_motor", "tool_battery", "drive_shaft", "iron_drill_head",
            "diamond_drill_head", "netherite_drill_head", "torque_gearbox",
            "energy_management_module", "ceramic_bearing", "refractory_crucible",
            "low_voltage_transformer", "alloy_mixing_mechanism", "precision_cutting_chain",
            "brass_contact_assembly", "server_bus_interface", "item_indexing_processor",
            "storage_server_core", "server_backplane", "storage_access_controller",
            "transaction_buffer_module");
    /**
     * Ids for transportEntries(): the energy, item and fluid cable tiers plus the two item cable
     * filters. server_cable is not here; it is listed under STORAGE_IDS, so it appears only among
     * the storage entries. The three sets share no id, so each entry reaches at most one filtered
     * list. Putting an id into two sets would make that entry appear in both lists.
     */
    private static final Set<String> TRANSPORT_IDS = Set.of(
            "uninsulated_energy_cable", "makeshift_energy_cable", "energy_cable", "reinforced_energy_cable",
            "makeshift_item_cable", "item_cable", "reinforced_item_cable",
            "makeshift_fluid_cable", "fluid_cable", "reinforced_fluid_cable",
            "item_cable_filter", "advanced_item_cable_filter");
    /**
     * Ids for storageEntries(). Parts used in the storage recipes, such as storage_server_core,
     * server_backplane or storage_access_controller, are in COMPONENT_IDS instead. Because
     * filtering follows ENTRIES order, storageEntries() yields server_cable first, then
     * storage_server, import_endpoint, export_endpoint, storage_endpoint and storage_interface.
     */
    private static final Set<String> STORAGE_IDS = Set.of(
            "storage_server", "server_cable", "import_endpoint",
            "export_endpoint", "storage_endpoint", "storage_interface");

    /**
     * Master list, in the order written in createEntries. It must stay above the filtered lists.
     * Static fields initialize top to bottom and filteredEntries reads ENTRIES, so if this line
     * moved below them, ENTRIES would still be null when they run and class initialization would
     * fail with a NullPointerException.
     */
    private static final List<Entry> ENTRIES = createEntries();
    /**
     * With included set to true, this keeps entries whose id is in COMPONENT_IDS, from
     * insulated_wire through transaction_buffer_module. mining_drill_iron, which comes after them
     * in ENTRIES, is in no set and is skipped.
     */
    private static final List<Entry> COMPONENT_ENTRIES = filteredEntries(COMPONENT_IDS, true);
    /**
     * Keeps the twelve cable and filter entries in ENTRIES order. The result starts with
     * uninsulated_energy_cable, and advanced_item_cable_filter comes last because it sits after
     * the fluid cables and server_cable in createEntries.
     */
    private static final List<Entry> TRANSPORT_ENTRIES = filteredEntries(TRANSPORT_IDS, true);
    /**
     * Keeps only the ids in STORAGE_IDS, so server_cable appears here even though it sits among
     * the cable entries in createEntries.
     */
    private static final List<Entry> STORAGE_ENTRIES = filteredEntries(STORAGE_IDS, true);
    /**
     * Built inline rather than with filteredEntries(ids, false), because it must exclude the union
     * of all three sets; a single call with false would exclude only one set. With the current
     * sets this leaves research_journal, cable_wrench, field_backpack, reinforced_backpack,
     * laboratory_backpack, water_tank, heat_resistant_tank and mining_drill_iron, in that order. A
     * new entry whose id is added to no set lands here.
     */
    private static final List<Entry> OTHER_ENTRIES = ENTRIES.stream()
            .filter(entry -> !COMPONENT_IDS.contains(entry.id())
                    && !TRANSPORT_IDS.contains(entry.id())
                    && !STORAGE_IDS.contains(entry.id()))
            .toList();

    /**
     * Private and empty so the class cannot be instantiated; all access goes through the static
     * methods.
     */
    private ChemistryEquipmentGuide() {
    }

    /**
     * Returns the full master list, whatever the category. With the current sets, the four
     * category lists together hold exactly these Entry objects, each one once. The same list
     * instance is returned on every call.
     */
    public static List<Entry> entries() {
        return ENTRIES;
    }

    /**
     * Builds every entry by hand. The result count is set per entry: new ItemStack(item, n) gives
     * n, for example 8 for the makeshift and standard cables and 4 for the reinforced cables.
     * toStack() is used where no count is passed. The description key is a separate literal, not
     * derived from the id; mining_drill_iron, for example, uses the key ending in
     * mining_drill.description. List.of throws NullPointerException if any element is null.
     */
    private static List<Entry> createEntries() {
        // Each ModItems getter in these arguments runs here, during class initialization, so every
        // referenced item is looked up while ENTRIES is being assigned. An entry may use another
        // entry's result as an ingredient, such as energy_cable inside reinforced_energy_cable or
        // water_tank inside heat_resistant_tank. This shares only the item, not the Entry object.
        return List.of(
                new Entry("research_journal",
                        ModItems.RESEARCH_JOURNAL.toStack(),
                        "screen.kelimchemistry.research_journal.equipment.research_journal.description",
                        grid(Items.BOOK, Items.INK_SAC, Items.GLASS_PANE,
                                Items.AIR, Items.AIR, Items.AIR,
                                Items.AIR, Items.AIR, Items.AIR)),
                new Entry("cable_wrench",
                        ModItems.CABLE_WRENCH.toStack(),
                        "screen.kelimchemistry.research_journal.equipment.cable_wrench.description",
                        grid(Items.AIR, Items.IRON_INGOT, Items.IRON_INGOT,
                                Items.AIR, Items.COPPER_INGOT, Items.IRON_INGOT,
                                Items.COPPER_INGOT, Items.AIR, Items.AIR)),
                new Entry("field_backpack",
                        ModItems.FIELD_BACKPACK.toStack(),
                        "screen.kelimchemistry.research_journal.equipment.field_backpack.description",
                        grid(Items.LEATHER, Items.STRING, Items.LEATHER,
                                Items.STRING, Items.CHEST, Items.STRING,
                                Items.LEATHER, Items.STRING, Items.LEATHER)),
                new Entry("reinforced_backpack",
                        ModItems.REINFORCED_BACKPACK.toStack(),
                        "screen.kelimchemistry.research_journal.equipment.reinforced_backpack.description",
                        grid(Items.IRON_INGOT, ModItems.REINFORCED_LABORATORY_FABRIC.get(), Items.IRON_INGOT,
                                ModItems.REINFORCED_LABORATORY_FABRIC.get(), Items.CHEST, ModItems.REINFORCED_LABORATORY_FABRIC.get(),
                                Items.IRON_INGOT, ModItems.REINFORCED_LABORATORY_FABRIC.get(), Items.IRON_INGOT)),
                new Entry("laboratory_backpack",
                        ModItems.LABORATORY_BACKPACK.toStack(),
                        "screen.kelimchemistry.research_journal.equipment.laboratory_backpack.description",
                        grid(ModItems.REINFORCED_LABORATORY_FABRIC.get(), ModItems.PRECISION_CONTROL_CIRCUIT.get(), ModItems.REINFORCED_LABORATORY_FABRIC.get(),
                                ModItems.SEPARATION_MEMBRANE.get(), ModItems.REACTION_CHAMBER.get(), ModItems.SEPARATION_MEMBRANE.get(),
                                ModItems.REINFORCED_LABORATORY_FABRIC.get(), ModItems.PRECISION_CONTROL_CIRCUIT.get(), ModItems.REINFORCED_LABORATORY_FABRIC.get())),
                new Entry("uninsulated_energy_cable",
                        new ItemStack(ModItems.UNINSULATED_ENERGY_CABLE.get(), 8),
                        "screen.kelimchemistry.research_journal.equipment.uninsulated_energy_cable.description",
                        grid(Items.COPPER_INGOT, Items.REDSTONE, Items.COPPER_INGOT,
                                ModItems.TIN_INGOT.get(), Items.AIR, ModItems.TIN_INGOT.get(),
                                Items.COPPER_INGOT, Items.REDSTONE, Items.COPPER_INGOT)),
                new Entry("makeshift_energy_cable",
                        new ItemStack(ModItems.MAKESHIFT_ENERGY_CABLE.get(), 8),
                        "screen.kelimchemistry.research_journal.equipment.makeshift_energy_cable.description",
                        grid(Items.COPPER_INGOT, Items.REDSTONE, Items.COPPER_INGOT,
                                Items.GLASS_PANE, Items.AIR, Items.GLASS_PANE,
                                Items.COPPER_INGOT, Items.REDSTONE, Items.COPPER_INGOT)),
                new Entry("energy_cable",
                        new ItemStack(ModItems.ENERGY_CABLE.get(), 8),
                        "screen.kelimchemistry.research_journal.equipment.energy_cable.description",
                        grid(ModItems.INSULATED_WIRE.get(), Items.REDSTONE, ModItems.INSULATED_WIRE.get(),
                                Items.REDSTONE, ModItems.REINFORCED_CABLE_CORE.get(), Items.REDSTONE,
                                ModItems.INSULATED_WIRE.get(), Items.REDSTONE, ModItems.INSULATED_WIRE.get())),
                new Entry("reinforced_energy_cable",
                        new ItemStack(ModItems.REINFORCED_ENERGY_CABLE.get(), 4),
                        "screen.kelimchemistry.research_journal.equipment.reinforced_energy_cable.description",
                        grid(ModItems.SILVER_INGOT.get(), ModItems.ENERGY_CABLE.get(), ModItems.SILVER_INGOT.get(),
                                Items.NETHERITE_INGOT, ModItems.REINFORCED_CABLE_CORE.get(), Items.NETHERITE_INGOT,
                                ModItems.SILVER_INGOT.get(), ModItems.ENERGY_CABLE.get(), ModItems.SILVER_INGOT.get())),
                new Entry("makeshift_item_cable",
                        new ItemStack(ModItems.MAKESHIFT_ITEM_CABLE.get(), 8),
                        "screen.kelimchemistry.research_journal.equipment.makeshift_item_cable.description",
                        grid(Items.IRON_NUGGET, Items.GLASS_PANE, Items.IRON_NUGGET,
                                Items.REDSTONE, Items.CHEST, Items.REDSTONE,
                                Items.IRON_NUGGET, Items.GLASS_PANE, Items.IRON_NUGGET)),
                new Entry("item_cable",
                        new ItemStack(ModItems.ITEM_CABLE.get(), 8),
                        "screen.kelimchemistry.research_journal.equipment.item_cable.description",
                        grid(ModItems.INSULATED_WIRE.get(), ModItems.ITEM_TRANSPORT_MODULE.get(), ModItems.INSULATED_WIRE.get(),
                                ModItems.TIN_NUGGET.get(), ModItems.REINFORCED_CABLE_CORE.get(), ModItems.TIN_NUGGET.get(),
                                ModItems.INSULATED_WIRE.get(), ModItems.ITEM_TRANSPORT_MODULE.get(), ModItems.INSULATED_WIRE.get())),
                new Entry("reinforced_item_cable",
                        new ItemStack(ModItems.REINFORCED_ITEM_CABLE.get(), 4),
                        "screen.kelimchemistry.research_journal.equipment.reinforced_item_cable.description",
                        grid(Items.DIAMOND, ModItems.ITEM_CABLE.get(), Items.DIAMOND,
                                ModItems.ITEM_TRANSPORT_MODULE.get(), ModItems.REINFORCED_CABLE_CORE.get(), ModItems.ITEM_TRANSPORT_MODULE.get(),
                                Items.DIAMOND, ModItems.ITEM_CABLE.get(), Items.DIAMOND)),
                new Entry("makeshift_fluid_cable",
                        new ItemStack(ModItems.MAKESHIFT_FLUID_CABLE.get(), 8),
                        "screen.kelimchemistry.research_journal.equipment.makeshift_fluid_cable.description",
                        grid(Items.COPPER_INGOT, Items.GLASS_PANE, Items.COPPER_INGOT,
                                Items.GLASS_PANE, Items.AIR, Items.GLASS_PANE,
                                Items.COPPER_INGOT, Items.BUCKET, Items.COPPER_INGOT)),
                new Entry("fluid_cable",
                        new ItemStack(ModItems.FLUID_CABLE.get(), 8),
                        "screen.kelimchemistry.research_journal.equipment.fluid_cable.description",
                        grid(ModItems.INSULATED_WIRE.get(), ModItems.FLUID_FLOW_REGULATOR.get(), ModItems.INSULATED_WIRE.get(),
                                ModItems.TIN_INGOT.get(), ModItems.REINFORCED_CABLE_CORE.get(), ModItems.TIN_INGOT.get(),
                                ModItems.INSULATED_WIRE.get(), ModItems.FLUID_FLOW_REGULATOR.get(), ModItems.INSULATED_WIRE.get())),
                new Entry("reinforced_fluid_cable",
                        new ItemStack(ModItems.REINFORCED_FLUID_CABLE.get(), 4),
                        "screen.kelimchemistry.research_journal.equipment.reinforced_fluid_cable.description",
                        grid(ModItems.HEAT_EXCHANGER.get(), ModItems.FLUID_CABLE.get(), ModItems.HEAT_EXCHANGER.get(),
                                Items.NETHERITE_SCRAP, ModItems.REINFORCED_CABLE_CORE.get(), Items.NETHERITE_SCRAP,
                                ModItems.HEAT_EXCHANGER.get(), ModItems.FLUID_CABLE.get(), ModItems.HEAT_EXCHANGER.get())),
                new Entry("server_cable",
                        new ItemStack(ModItems.SERVER_CABLE.get(), 8),
                        "screen.kelimchemistry.research_journal.equipment.server_cable.description",
                        grid(ModItems.BRASS_NUGGET.get(), ModItems.INSULATED_WIRE.get(), ModItems.BRASS_NUGGET.get(),
                                Items.REDSTONE, ModItems.SERVER_BUS_INTERFACE.get(), Items.REDSTONE,
                                ModItems.BRASS_NUGGET.get(), ModItems.INSULATED_WIRE.get(), ModItems.BRASS_NUGGET.get())),
                new Entry("water_tank",
                        ModItems.WATER_TANK.toStack(),
                        "screen.kelimchemistry.research_journal.equipment.water_tank.description",
                        grid(Items.IRON_INGOT, Items.GLASS, Items.IRON_INGOT,
                                Items.GLASS, Items.BUCKET, Items.GLASS,
                                Items.IRON_INGOT, Items.GLASS, Items.IRON_INGOT)),
                new Entry("heat_resistant_tank",
                        ModItems.HEAT_RESISTANT_TANK.toStack(),
                        "screen.kelimchemistry.research_journal.equipment.heat_resistant_tank.description",
                        grid(Items.NETHER_BRICK, Items.BLAZE_POWDER, Items.NETHER_BRICK,
                                Items.BLAZE_POWDER, ModItems.WATER_TANK.get(), Items.BLAZE_POWDER,
                                Items.NETHER_BRICK, Items.BLAZE_POWDER, Items.NETHER_BRICK)),
                new Entry("item_cable_filter",
                        ModItems.ITEM_CABLE_FILTER.toStack(),
                        "screen.kelimchemistry.research_journal.equipment.item_cable_filter.description",
                        grid(Items.IRON_NUGGET, Items.QUARTZ, Items.IRON_NUGGET,
                                Items.PAPER, Items.REDSTONE, Items.PAPER,
                                Items.IRON_NUGGET, Items.QUARTZ, Items.IRON_NUGGET)),
                new Entry("advanced_item_cable_filter",
                        ModItems.ADVANCED_ITEM_CABLE_FILTER.toStack(),
                        "screen.kelimchemistry.research_journal.equipment.advanced_item_cable_filter.description",
                        grid(Items.QUARTZ, ModItems.PRECISION_CONTROL_CIRCUIT.get(), Items.QUARTZ,
                                ModItems.NETWORK_INTERFACE_MODULE.get(), ModItems.ITEM_CABLE_FILTER.get(), ModItems.ITEM_TRANSPORT_MODULE.get(),
                                Items.QUARTZ, Items.REDSTONE, Items.QUARTZ)),
                new Entry("insulated_wire",
                        new ItemStack(ModItems.INSULATED_WIRE.get(), 8),
                        "screen.kelimchemistry.research_journal.equipment.insulated_wire.description",
                        grid(ModItems.COMPOUND_C5H8.get(), ModItems.COMPOUND_C5H8.get(), ModItems.COMPOUND_C5H8.get(),
                                Items.COPPER_INGOT, Items.COPPER_INGOT, Items.COPPER_INGOT,
                                ModItems.COMPOUND_C5H8.get(), ModItems.COMPOUND_C5H8.get(), ModItems.COMPOUND_C5H8.get())),
                new Entry("resistance_heater",
                        ModItems.RESISTANCE_HEATER.toStack(),
                        "screen.kelimchemistry.research_journal.equipment.resistance_heater.description",
                        grid(ModItems.NICKEL_INGOT.get(), ModItems.INSULATED_WIRE.get(), ModItems.NICKEL_INGOT.get(),
                                ModItems.INSULATED_WIRE.get(), Items.AIR, ModItems.INSULATED_WIRE.get(),
                                ModItems.NICKEL_INGOT.get(), ModItems.INSULATED_WIRE.get(), ModItems.NICKEL_INGOT.get())),
                new Entry("heat_exchanger",
                        ModItems.HEAT_EXCHANGER.toStack(),
                        "screen.kelimchemistry.research_journal.equipment.heat_exchanger.description",
                        grid(ModItems.TIN_INGOT.get(), Items.COPPER_INGOT, ModItems.TIN_INGOT.get(),
                                Items.COPPER_INGOT, ModItems.NICKEL_INGOT.get(), Items.COPPER_INGOT,
                                ModItems.TIN_INGOT.get(), Items.COPPER_INGOT, ModItems.TIN_INGOT.get())),
                new Entry("lead_battery_plate",
                        new ItemStack(ModItems.LEAD_BATTERY_PLATE.get(), 4),
                        "screen.kelimchemistry.research_journal.equipment.lead_battery_plate.description",
                        grid(ModItems.LEAD_INGOT.get(), ModItems.LEAD_INGOT.get(), ModItems.LEAD_INGOT.get(),
                                ModItems.LEAD_INGOT.get(), Items.IRON_BARS, ModItems.LEAD_INGOT.get(),
                                ModItems.LEAD_INGOT.get(), ModItems.LEAD_INGOT.get(), ModItems.LEAD_INGOT.get())),
                new Entry("item_transport_module",
                        ModItems.ITEM_TRANSPORT_MODULE.toStack(),
                        "screen.kelimchemistry.research_journal.equipment.item_transport_module.description",
                        grid(ModItems.TIN_NUGGET.get(), ModItems.INSULATED_WIRE.get(), ModItems.TIN_NUGGET.get(),
                                Items.REDSTONE, Items.HOPPER, Items.REDSTONE,
                                ModItems.TIN_NUGGET.get(), ModItems.INSULATED_WIRE.get(), ModItems.TIN_NUGGET.get())),
                new Entry("fluid_flow_regulator",
                        ModItems.FLUID_FLOW_REGULATOR.toStack(),
                        "screen.kelimchemistry.research_journal.equipment.fluid_flow_regulator.description",
                        grid(Items.COPPER_INGOT, ModItems.INSULATED_WIRE.get(), Items.COPPER_INGOT,
                                Items.REDSTONE, Items.BUCKET, Items.REDSTONE,
                                Items.COPPER_INGOT, ModItems.INSULATED_WIRE.get(), Items.COPPER_INGOT)),
                new Entry("reinforced_cable_core",
                        new ItemStack(ModItems.REINFORCED_CABLE_CORE.get(), 4),
                        "screen.kelimchemistry.research_journal.equipment.reinforced_cable_core.description",
                        grid(ModItems.SILVER_INGOT.get(), ModItems.NICKEL_INGOT.get(), ModItems.SILVER_INGOT.get(),
                                ModItems.TIN_INGOT.get(), ModItems.INSULATED_WIRE.get(), ModItems.TIN_INGOT.get(),
                                ModItems.SILVER_INGOT.get(), ModItems.NICKEL_INGOT.get(), ModItems.SILVER_INGOT.get())),
                new Entry("precision_control_circuit",
                        ModItems.PRECISION_CONTROL_CIRCUIT.toStack(),
                        "screen.kelimchemistry.research_journal.equipment.precision_control_circuit.description",
                        grid(ModItems.SILVER_NUGGET.get(), Items.QUARTZ, ModItems.SILVER_NUGGET.get(),
                                Items.REDSTONE, Items.COMPARATOR, Items.REDSTONE,
                                ModItems.SILVER_NUGGET.get(), ModItems.INSULATED_WIRE.get(), ModItems.SILVER_NUGGET.get())),
                new Entry("network_interface_module",
                        ModItems.NETWORK_INTERFACE_MODULE.toStack(),
                        "screen.kelimchemistry.research_journal.equipment.network_interface_module.description",
                        grid(ModItems.TIN_NUGGET.get(), ModItems.INSULATED_WIRE.get(), ModItems.TIN_NUGGET.get(),
                                Items.REDSTONE, ModItems.PRECISION_CONTROL_CIRCUIT.get(), Items.REDSTONE,
                                ModItems.TIN_NUGGET.get(), ModItems.ITEM_TRANSPORT_MODULE.get(), ModItems.TIN_NUGGET.get())),
                new Entry("reaction_chamber",
                        ModItems.REACTION_CHAMBER.toStack(),
                        "screen.kelimchemistry.research_journal.equipment.reaction_chamber.description",
                        grid(ModItems.NICKEL_INGOT.get(), Items.GLASS, ModItems.NICKEL_INGOT.get(),
                                Items.GLASS, ModItems.HEAT_RESISTANT_TANK.get(), ModItems.HEAT_EXCHANGER.get(),
                                ModItems.NICKEL_INGOT.get(), Items.GLASS, ModItems.NICKEL_INGOT.get())),
                new Entry("catalyst_matrix",
                        ModItems.CATALYST_MATRIX.toStack(),
                        "screen.kelimchemistry.research_journal.equipment.catalyst_matrix.description",
                        grid(Items.GOLD_NUGGET, Items.QUARTZ, Items.GOLD_NUGGET,
                                Items.QUARTZ, ModItems.PRECISION_CONTROL_CIRCUIT.get(), Items.QUARTZ,
                                Items.GOLD_NUGGET, Items.BLAZE_POWDER, Items.GOLD_NUGGET)),
                new Entry("separation_membrane",
                        new ItemStack(ModItems.SEPARATION_MEMBRANE.get(), 2),
                        "screen.kelimchemistry.research_journal.equipment.separation_membrane.description",
                        grid(ModItems.COMPOUND_C5H8.get(), Items.IRON_BARS, ModItems.COMPOUND_C5H8.get(),
                                Items.STRING, Items.PAPER, Items.STRING,
                                ModItems.COMPOUND_C5H8.get(), Items.IRON_BARS, ModItems.COMPOUND_C5H8.get())),
                new Entry("energy_busbar",
                        new ItemStack(ModItems.ENERGY_BUSBAR.get(), 4),
                        "screen.kelimchemistry.research_journal.equipment.energy_busbar.description",
                        grid(Items.COPPER_INGOT, ModItems.TIN_INGOT.get(), Items.COPPER_INGOT,
                                Items.REDSTONE, Items.REDSTONE, Items.REDSTONE,
                                Items.COPPER_INGOT, ModItems.TIN_INGOT.get(), Items.COPPER_INGOT)),
                new Entry("charge_indicator_matrix",
                        ModItems.CHARGE_INDICATOR_MATRIX.toStack(),
                        "screen.kelimchemistry.research_journal.equipment.charge_indicator_matrix.description",
                        grid(Items.QUARTZ, Items.REDSTONE_LAMP, Items.QUARTZ,
                                Items.GLASS_PANE, ModItems.PRECISION_CONTROL_CIRCUIT.get(), Items.GLASS_PANE,
                                Items.QUARTZ, Items.REDSTONE_LAMP, Items.QUARTZ)),
                new Entry("reinforced_laboratory_fabric",
                        new ItemStack(ModItems.REINFORCED_LABORATORY_FABRIC.get(), 4),
                        "screen.kelimchemistry.research_journal.equipment.reinforced_laboratory_fabric.description",
                        grid(Items.STRING, ModItems.COMPOUND_C5H8.get(), Items.STRING,
                                ModItems.COMPOUND_CELLULOSE.get(), Items.LEATHER, ModItems.COMPOUND_CELLULOSE.get(),
                                Items.STRING, ModItems.COMPOUND_C5H8.get(), Items.STRING)),
                new Entry("electric_tool_body",
                        ModItems.ELECTRIC_TOOL_BODY.toStack(),
                        "screen.kelimchemistry.research_journal.equipment.electric_tool_body.description",
                        grid(ModItems.NICKEL_INGOT.get(), Items.IRON_INGOT, ModItems.NICKEL_INGOT.get(),
                                ModItems.REINFORCED_LABORATORY_FABRIC.get(), Items.AIR, ModItems.REINFORCED_LABORATORY_FABRIC.get(),
                                ModItems.NICKEL_INGOT.get(), Items.IRON_INGOT, ModItems.NICKEL_INGOT.get())),
                new Entry("compact_electric_motor",
                        ModItems.COMPACT_ELECTRIC_MOTOR.toStack(),
                        "screen.kelimchemistry.research_journal.equipment.compact_electric_motor.description",
                        grid(Items.COPPER_INGOT, ModItems.INSULATED_WIRE.get(), Items.COPPER_INGOT,
                                ModItems.NICKEL_INGOT.get(), ModItems.DRIVE_SHAFT.get(), ModItems.NICKEL_INGOT.get(),
                                Items.COPPER_INGOT, ModItems.INSULATED_WIRE.get(), Items.COPPER_INGOT)),
                new Entry("tool_battery",
                        ModItems.TOOL_BATTERY.toStack(),
                        "screen.kelimchemistry.research_journal.equipment.tool_battery.description",
                        grid(ModItems.LEAD_BATTERY_PLATE.get(), ModItems.INSULATED_WIRE.get(), ModItems.LEAD_BATTERY_PLATE.get(),
                                ModItems.ENERGY_BUSBAR.get(), ModItems.CHARGE_INDICATOR_MATRIX.get(), ModItems.ENERGY_BUSBAR.get(),
                                Items.AIR, ModItems.LEAD_BATTERY_PLATE.get(), Items.AIR)),
                new Entry("drive_shaft",
                        new ItemStack(ModItems.DRIVE_SHAFT.get(), 2),
                        "screen.kelimchemistry.research_journal.equipment.drive_shaft.description",
                        grid(Items.AIR, Items.IRON_INGOT, Items.AIR,
                                Items.AIR, ModItems.NICKEL_INGOT.get(), Items.AIR,
                                Items.AIR, Items.IRON_INGOT, Items.AIR)),
                new Entry("iron_drill_head",
                        ModItems.IRON_DRILL_HEAD.toStack(),
                        "screen.kelimchemistry.research_journal.equipment.iron_drill_head.description",
                        grid(Items.IRON_INGOT, Items.AIR, Items.IRON_INGOT,
                                Items.IRON_INGOT, ModItems.DRIVE_SHAFT.get(), Items.IRON_INGOT,
                                Items.AIR, Items.IRON_INGOT, Items.AIR)),
                new Entry("diamond_drill_head",
                        ModItems.DIAMOND_DRILL_HEAD.toStack(),
                        "screen.kelimchemistry.research_journal.equipment.diamond_drill_head.description",
                        grid(Items.AIR, Items.DIAMOND, Items.AIR,
                                Items.DIAMOND, ModItems.IRON_DRILL_HEAD.get(), Items.DIAMOND,
                                Items.AIR, ModItems.DRIVE_SHAFT.get(), Items.AIR)),
                new Entry("netherite_drill_head",
                        ModItems.NETHERITE_DRILL_HEAD.toStack(),
                        "screen.kelimchemistry.research_journal.equipment.netherite_drill_head.description",
                        grid(Items.AIR, Items.NETHERITE_INGOT, Items.AIR,
                                ModItems.HEAT_EXCHANGER.get(), ModItems.DIAMOND_DRILL_HEAD.get(), ModItems.HEAT_EXCHANGER.get(),
                                Items.AIR, ModItems.REINFORCED_CABLE_CORE.get(), Items.AIR)),
                new Entry("torque_gearbox",
                        ModItems.TORQUE_GEARBOX.toStack(),
                        "screen.kelimchemistry.research_journal.equipment.torque_gearbox.description",
                        grid(Items.IRON_INGOT, ModItems.NICKEL_INGOT.get(), Items.IRON_INGOT,
                                ModItems.SILVER_NUGGET.get(), ModItems.DRIVE_SHAFT.get(), ModItems.SILVER_NUGGET.get(),
                                Items.IRON_INGOT, ModItems.NICKEL_INGOT.get(), Items.IRON_INGOT)),
                new Entry("energy_management_module",
                        ModItems.ENERGY_MANAGEMENT_MODULE.toStack(),
                        "screen.kelimchemistry.research_journal.equipment.energy_management_module.description",
                        grid(ModItems.INSULATED_WIRE.get(), ModItems.CHARGE_INDICATOR_MATRIX.get(), ModItems.INSULATED_WIRE.get(),
                                ModItems.COMPOUND_LI2O.get(), ModItems.PRECISION_CONTROL_CIRCUIT.get(), ModItems.COMPOUND_LI2O.get(),
                                ModItems.INSULATED_WIRE.get(), ModItems.ENERGY_BUSBAR.get(), ModItems.INSULATED_WIRE.get())),
                new Entry("ceramic_bearing",
                        new ItemStack(ModItems.CERAMIC_BEARING.get(), 2),
                        "screen.kelimchemistry.research_journal.equipment.ceramic_bearing.description",
                        grid(ModItems.COMPOUND_ZRO2.get(), ModItems.COMPOUND_BN.get(), ModItems.COMPOUND_ZRO2.get(),
                                ModItems.COMPOUND_SIC.get(), Items.AIR, ModItems.COMPOUND_SIC.get(),
                                ModItems.COMPOUND_ZRO2.get(), ModItems.COMPOUND_BN.get(), ModItems.COMPOUND_ZRO2.get())),
                new Entry("refractory_crucible",
                        ModItems.REFRACTORY_CRUCIBLE.toStack(),
                        "screen.kelimchemistry.research_journal.equipment.refractory_crucible.description",
                        grid(ModItems.COMPOUND_SIC.get(), Items.AIR, ModItems.COMPOUND_SIC.get(),
                                ModItems.COMPOUND_ZRO2.get(), Items.AIR, ModItems.COMPOUND_ZRO2.get(),
                                ModItems.COMPOUND_AL2O3.get(), ModItems.NICKEL_INGOT.get(), ModItems.COMPOUND_AL2O3.get())),
                new Entry("low_voltage_transformer",
                        ModItems.LOW_VOLTAGE_TRANSFORMER.toStack(),
                        "screen.kelimchemistry.research_journal.equipment.low_voltage_transformer.description",
                        grid(Items.COPPER_INGOT, Items.IRON_INGOT, Items.COPPER_INGOT,
                                Items.REDSTONE, Items.AIR, Items.REDSTONE,
                                Items.COPPER_INGOT, Items.IRON_INGOT, Items.COPPER_INGOT)),
                new Entry("alloy_mixing_mechanism",
                        ModItems.ALLOY_MIXING_MECHANISM.toStack(),
                        "screen.kelimchemistry.research_journal.equipment.alloy_mixing_mechanism.description",
                        grid(ModItems.BRASS_INGOT.get(), ModItems.INVAR_INGOT.get(), ModItems.BRASS_INGOT.get(),
                                ModItems.INVAR_INGOT.get(), ModItems.TORQUE_GEARBOX.get(), ModItems.INVAR_INGOT.get(),
                                ModItems.BRASS_INGOT.get(), ModItems.INVAR_INGOT.get(), ModItems.BRASS_INGOT.get())),
                new Entry("precision_cutting_chain",
                        ModItems.PRECISION_CUTTING_CHAIN.toStack(),
                        "screen.kelimchemistry.research_journal.equipment.precision_cutting_chain.description",
                        grid(ModItems.TITANIUM_NUGGET.get(), ModItems.TITANIUM_NUGGET.get(), ModItems.TITANIUM_NUGGET.get(),
                                ModItems.COMPOUND_WC.get(), ModItems.BRASS_INGOT.get(), ModItems.COMPOUND_WC.get(),
                                ModItems.TITANIUM_NUGGET.get(), ModItems.TITANIUM_NUGGET.get(), ModItems.TITANIUM_NUGGET.get())),
                new Entry("brass_contact_assembly",
                        ModItems.BRASS_CONTACT_ASSEMBLY.toStack(),
                        "screen.kelimchemistry.research_journal.equipment.brass_contact_assembly.description",
                        grid(ModItems.BRASS_NUGGET.get(), ModItems.SILVER_NUGGET.get(), ModItems.BRASS_NUGGET.get(),
                                Items.REDSTONE, ModItems.INSULATED_WIRE.get(), Items.REDSTONE,
                                ModItems.BRASS_NUGGET.get(), ModItems.SILVER_NUGGET.get(), ModItems.BRASS_NUGGET.get())),
                new Entry("server_bus_interface",
                        ModItems.SERVER_BUS_INTERFACE.toStack(),
                        "screen.kelimchemistry.research_journal.equipment.server_bus_interface.description",
                        grid(Items.AIR, ModItems.BRASS_CONTACT_ASSEMBLY.get(), Items.AIR,
                                ModItems.INSULATED_WIRE.get(), ModItems.NETWORK_INTERFACE_MODULE.get(), ModItems.INSULATED_WIRE.get(),
                                Items.AIR, ModItems.PRECISION_CONTROL_CIRCUIT.get(), Items.AIR)),
                new Entry("item_indexing_processor",
                        ModItems.ITEM_INDEXING_PROCESSOR.toStack(),
                        "screen.kelimchemistry.research_journal.equipment.item_indexing_processor.description",
                        grid(Items.QUARTZ, Items.REDSTONE, Items.QUARTZ,
                                Items.REDSTONE, ModItems.PRECISION_CONTROL_CIRCUIT.get(), Items.REDSTONE,
                                Items.QUARTZ, ModItems.ITEM_TRANSPORT_MODULE.get(), Items.QUARTZ)),
                new Entry("storage_server_core",
                        ModItems.STORAGE_SERVER_CORE.toStack(),
                        "screen.kelimchemistry.research_journal.equipment.storage_server_core.description",
                        grid(ModItems.BRASS_CONTACT_ASSEMBLY.get(), ModItems.ITEM_INDEXING_PROCESSOR.get(), ModItems.BRASS_CONTACT_ASSEMBLY.get(),
                                ModItems.SERVER_BUS_INTERFACE.get(), ModItems.ENERGY_MANAGEMENT_MODULE.get(), ModItems.SERVER_BUS_INTERFACE.get(),
                                ModItems.BRASS_CONTACT_ASSEMBLY.get(), ModItems.ITEM_INDEXING_PROCESSOR.get(), ModItems.BRASS_CONTACT_ASSEMBLY.get())),
                new Entry("server_backplane",
                        ModItems.SERVER_BACKPLANE.toStack(),
                        "screen.kelimchemistry.research_journal.equipment.server_backplane.description",
                        grid(ModItems.ELECTRUM_NUGGET.get(), ModItems.NETWORK_INTERFACE_MODULE.get(), ModItems.ELECTRUM_NUGGET.get(),
                                ModItems.INSULATED_WIRE.get(), ModItems.SERVER_BUS_INTERFACE.get(), ModItems.INSULATED_WIRE.get(),
                                ModItems.ELECTRUM_NUGGET.get(), ModItems.PRECISION_CONTROL_CIRCUIT.get(), ModItems.ELECTRUM_NUGGET.get())),
                new Entry("storage_access_controller",
                        ModItems.STORAGE_ACCESS_CONTROLLER.toStack(),
                        "screen.kelimchemistry.research_journal.equipment.storage_access_controller.description",
                        grid(Items.REDSTONE, ModItems.PRECISION_CONTROL_CIRCUIT.get(), Items.REDSTONE,
                                ModItems.NETWORK_INTERFACE_MODULE.get(), ModItems.SERVER_BACKPLANE.get(), ModItems.NETWORK_INTERFACE_MODULE.get(),
                                Items.REDSTONE, ModItems.ITEM_INDEXING_PROCESSOR.get(), Items.REDSTONE)),
                new Entry("transaction_buffer_module",
                        ModItems.TRANSACTION_BUFFER_MODULE.toStack(),
                        "screen.kelimchemistry.research_journal.equipment.transaction_buffer_module.description",
                        grid(ModItems.STAINLESS_STEEL_INGOT.get(), ModItems.CHARGE_INDICATOR_MATRIX.get(), ModItems.STAINLESS_STEEL_INGOT.get(),
                                ModItems.ITEM_TRANSPORT_MODULE.get(), ModItems.ENERGY_MANAGEMENT_MODULE.get(), ModItems.ITEM_TRANSPORT_MODULE.get(),
                                ModItems.STAINLESS_STEEL_INGOT.get(), ModItems.INSULATED_WIRE.get(), ModItems.STAINLESS_STEEL_INGOT.get())),
                new Entry("storage_server",
                        ModItems.STORAGE_SERVER.toStack(),
                        "screen.kelimchemistry.research_journal.equipment.storage_server.description",
                        grid(ModItems.SERVER_BACKPLANE.get(), ModItems.ITEM_INDEXING_PROCESSOR.get(), ModItems.SERVER_BACKPLANE.get(),
                                ModItems.STORAGE_ACCESS_CONTROLLER.get(), ModItems.STORAGE_SERVER_CORE.get(), ModItems.STORAGE_ACCESS_CONTROLLER.get(),
                                ModItems.TRANSACTION_BUFFER_MODULE.get(), ModItems.ENERGY_MANAGEMENT_MODULE.get(), ModItems.TRANSACTION_BUFFER_MODULE.get())),
                new Entry("import_endpoint",
                        ModItems.IMPORT_ENDPOINT.toStack(),
                        "screen.kelimchemistry.research_journal.equipment.import_endpoint.description",
                        grid(ModItems.STAINLESS_STEEL_INGOT.get(), ModItems.STAINLESS_STEEL_INGOT.get(), ModItems.STAINLESS_STEEL_INGOT.get(),
                                Items.HOPPER, ModItems.STORAGE_ACCESS_CONTROLLER.get(), ModItems.ADVANCED_ITEM_CABLE_FILTER.get(),
                                ModItems.ELECTRUM_INGOT.get(), ModItems.SERVER_BUS_INTERFACE.get(), ModItems.ELECTRUM_INGOT.get())),
                new Entry("export_endpoint",
                        ModItems.EXPORT_ENDPOINT.toStack(),
                        "screen.kelimchemistry.research_journal.equipment.export_endpoint.description",
                        grid(ModItems.STAINLESS_STEEL_INGOT.get(), ModItems.STAINLESS_STEEL_INGOT.get(), ModItems.STAINLESS_STEEL_INGOT.get(),
                                Items.DROPPER, ModItems.STORAGE_ACCESS_CONTROLLER.get(), ModItems.ADVANCED_ITEM_CABLE_FILTER.get(),
                                ModItems.ELECTRUM_INGOT.get(), ModItems.SERVER_BUS_INTERFACE.get(), ModItems.ELECTRUM_INGOT.get())),
                new Entry("storage_endpoint",
                        ModItems.STORAGE_ENDPOINT.toStack(),
                        "screen.kelimchemistry.research_journal.equipment.storage_endpoint.description",
                        grid(ModItems.STAINLESS_STEEL_INGOT.get(), ModItems.ADVANCED_ITEM_CABLE_FILTER.get(), ModItems.STAINLESS_STEEL_INGOT.get(),
                                ModItems.ITEM_INDEXING_PROCESSOR.get(), Items.CHEST, ModItems.ITEM_INDEXING_PROCESSOR.get(),
                                ModItems.TRANSACTION_BUFFER_MODULE.get(), ModItems.SERVER_BUS_INTERFACE.get(), ModItems.TRANSACTION_BUFFER_MODULE.get())),
                new Entry("storage_interface",
                        ModItems.STORAGE_INTERFACE.toStack(),
                        "screen.kelimchemistry.research_journal.equipment.storage_interface.description",
                        grid(ModItems.STAINLESS_STEEL_INGOT.get(), Items.GLASS_PANE, ModItems.STAINLESS_STEEL_INGOT.get(),
                                ModItems.ITEM_INDEXING_PROCESSOR.get(), ModItems.STORAGE_ACCESS_CONTROLLER.get(), ModItems.ITEM_INDEXING_PROCESSOR.get(),
                                ModItems.ELECTRUM_INGOT.get(), ModItems.SERVER_BUS_INTERFACE.get(), ModItems.ELECTRUM_INGOT.get())),
                new Entry("mining_drill_iron",
                        ModItems.MINING_DRILL_IRON.toStack(),
                        "screen.kelimchemistry.research_journal.equipment.mining_drill.description",
                        grid(ModItems.ELECTRIC_TOOL_BODY.get(), ModItems.COMPACT_ELECTRIC_MOTOR.get(), ModItems.TOOL_BATTERY.get(),
                                ModItems.TORQUE_GEARBOX.get(), ModItems.ENERGY_MANAGEMENT_MODULE.get(), ModItems.CERAMIC_BEARING.get(),
                                ModItems.DRIVE_SHAFT.get(), ModItems.IRON_DRILL_HEAD.get(), Items.AIR))
        );
    }

    /**
     * Returns the prebuilt component list. No filtering happens per call, so repeated calls return
     * the same unmodifiable instance.
     */
    public static List<Entry> componentEntries() {
        return COMPONENT_ENTRIES;
    }

    /**
     * Returns the prebuilt transport list, fixed when the class initialized; changing
     * TRANSPORT_IDS at runtime is impossible because Set.of is unmodifiable.
     */
    public static List<Entry> transportEntries() {
        return TRANSPORT_ENTRIES;
    }

    /**
     * Returns the six storage entries in ENTRIES order, server_cable first.
     */
    public static List<Entry> storageEntries() {
        return STORAGE_ENTRIES;
    }

    /**
     * Returns the entries whose ids are in none of the three sets; this is the fallback for any
     * entry not placed in a category.
     */
    public static List<Entry> otherEntries() {
        return OTHER_ENTRIES;
    }

    /**
     * Keeps entries whose set membership equals included: true keeps ids that are in the set,
     * false keeps ids outside it. Every call in this class passes true. It walks ENTRIES in order,
     * so results keep createEntries order. With an empty set it returns an empty list for true and
     * all of ENTRIES for false.
     */
    private static List<Entry> filteredEntries(Set<String> ids, boolean included) {
        // Reads the static ENTRIES, so it works only after ENTRIES has been assigned. A static
        // field declared above ENTRIES that called this would get a NullPointerException on
        // ENTRIES.stream().
        return ENTRIES.stream()
                .filter(entry -> ids.contains(entry.id()) == included)
                .toList();
    }

    /**
     * Turns each ingredient into a stack of one via new ItemStack(ItemLike). Items.AIR gives an
     * empty stack, which is how blank slots are written. grid does not check the length; the list
     * simply has one element per argument. Every call in createEntries passes nine items, written
     * three per source line, so anything reading the list in rows of three depends on each call
     * keeping nine arguments.
     */
    private static List<ItemStack> grid(ItemLike... items) {
        // Repeated ingredients become separate stack objects; the four copper slots of
        // uninsulated_energy_cable, for example, are four distinct stacks of one. Stream.toList
        // returns an unmodifiable list, but the Entry constructor copies it again anyway.
        return Arrays.stream(items).map(ItemStack::new).toList();
    }

    /**
     * Carries one journal entry. id is used only for category lookup against the three sets.
     * resultStack is the crafted output with its count. descriptionKey is a translation key.
     * craftingGrid holds the ingredient stacks in slot order, with empty stacks for blank slots.
     */
    public record Entry(String id, ItemStack resultStack, String descriptionKey, List<ItemStack> craftingGrid) {
        /**
         * Copies the inputs before the fields are assigned, so later changes to the stacks passed
         * in, such as those from grid or ModItems toStack(), do not reach the entry. A null
         * resultStack or craftingGrid throws NullPointerException here.
         */
        public Entry {
            // ItemStack.copy keeps the item and count, so the 8 given in new ItemStack(..., 8)
            // survives in the stored result.
            resultStack = resultStack.copy();
            // Copies each slot, including the empty air slots, and stores them in an unmodifiable
            // list. Slot count and order are unchanged, so nine arguments to grid give nine stored
            // stacks. The record accessors return these stored stacks directly. A caller that
            // changes one changes it for every list holding this entry, since all four category
            // lists share the Entry objects from ENTRIES.
            craftingGrid = craftingGrid.stream().map(ItemStack::copy).toList();
        }
    }
}
