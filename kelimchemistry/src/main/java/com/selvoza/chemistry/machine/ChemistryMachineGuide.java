/*
 * Holds a fixed, ordered catalogue of the mod's fifteen machines, each pairing a machine kind with
 * its block as an item stack, a description translation key under the research journal screen and
 * a nine-stack crafting layout. The catalogue is built once when the class initialises. Two
 * filtered views split it into power machines (generators and energy banks) and everything else,
 * and both keep catalogue order. The three accessors return the same unmodifiable lists on every
 * call, and none of the lists changes after initialisation.
 */
package com.selvoza.chemistry.machine;

import com.selvoza.chemistry.registry.ModBlocks;
import com.selvoza.chemistry.registry.ModItems;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;

public final class ChemistryMachineGuide {
    /**
     * Kinds that go into energyEntries(); every kind not listed here lands in otherEntries(). An
     * entry for a new generator or bank whose kind is not added here is filed under the other
     * list.
     */
    private static final EnumSet<ChemistryMachineKind> ENERGY_KINDS = EnumSet.of(
            ChemistryMachineKind.MAKESHIFT_GENERATOR,
            ChemistryMachineKind.GENERATOR,
            ChemistryMachineKind.GEOTHERMAL_GENERATOR,
            ChemistryMachineKind.FUEL_CELL_GENERATOR,
            ChemistryMachineKind.SMALL_ENERGY_BANK,
            ChemistryMachineKind.ENERGY_BANK
    );
    /**
     * Static initialisers run top to bottom, so ENERGY_KINDS and ENTRIES must stay above the two
     * filtered lists; moved below them, the filters would read null and class initialisation would
     * fail with a NullPointerException. The order of entries built here is the order every
     * accessor returns.
     */
    private static final List<Entry> ENTRIES = createEntries();
    /**
     * Keeps catalogue order, so the six power entries come out as makeshift generator, combustion
     * generator, geothermal generator, fuel cell generator, small energy bank, energy bank.
     */
    private static final List<Entry> ENERGY_ENTRIES =
            ENTRIES.stream().filter(entry -> ENERGY_KINDS.contains(entry.kind())).toList();
    /**
     * The exact complement of the energy filter, so each entry appears in exactly one of the two
     * views; here that is the other nine kinds, from the analyzer through to the fluid pump.
     */
    private static final List<Entry> OTHER_ENTRIES =
            ENTRIES.stream().filter(entry -> !ENERGY_KINDS.contains(entry.kind())).toList();

    private ChemistryMachineGuide() {
    }

    /**
     * Returns all fifteen entries; the list comes from List.of and cannot be modified, so a caller
     * that wants to sort or add must copy it first.
     */
    public static List<Entry> entries() {
        return ENTRIES;
    }

    /**
     * Each grid takes nine ingredients, written here as three rows of three; for example, the
     * decomposer's middle row is copper ingot, amethyst shard, copper ingot. Each description key
     * follows screen.kelimchemistry.research_journal.machine.<kind id>.description, matching
     * ChemistryMachineKind.id(), so GENERATOR uses combustion_generator. Every kind in the enum
     * appears exactly once. Because this runs during class initialisation, every ModBlocks and
     * ModItems lookup in it happens at the first use of this class.
     */
    private static List<Entry> createEntries() {
        return List.of(
                new Entry(
                        ChemistryMachineKind.ANALYZER,
                        ModBlocks.CHEMICAL_ANALYZER.toStack(),
                        "screen.kelimchemistry.research_journal.machine.chemical_analyzer.description",
                        grid(
                                Items.IRON_INGOT, Items.COPPER_INGOT, Items.IRON_INGOT,
                                Items.GLASS_PANE, Items.AMETHYST_SHARD, Items.GLASS_PANE,
                                Items.SMOOTH_STONE, Items.REDSTONE, Items.SMOOTH_STONE
                        )
                ),
                new Entry(
                        ChemistryMachineKind.DECOMPOSER,
                        ModBlocks.DECOMPOSER.toStack(),
                        "screen.kelimchemistry.research_journal.machine.decomposer.description",
                        grid(
                                Items.IRON_INGOT, Items.PISTON, Items.IRON_INGOT,
                                Items.COPPER_INGOT, Items.AMETHYST_SHARD, Items.COPPER_INGOT,
                                Items.SMOOTH_STONE, Items.REDSTONE, Items.SMOOTH_STONE
                        )
                ),
                new Entry(
                        ChemistryMachineKind.SYNTHESIZER,
                        ModBlocks.SYNTHESIZER.toStack(),
                        "screen.kelimchemistry.research_journal.machine.synthesizer.description",
                        grid(
                                Items.GOLD_INGOT, Items.DIAMOND, Items.GOLD_INGOT,
                                Items.QUARTZ, Items.AMETHYST_SHARD, Items.QUARTZ,
                                Items.SMOOTH_STONE, Items.REDSTONE, Items.SMOOTH_STONE
                        )
                ),
                new Entry(
                        ChemistryMachineKind.MAKESHIFT_GENERATOR,
                        ModBlocks.MAKESHIFT_GENERATOR.toStack(),
                        "screen.kelimchemistry.research_journal.machine.makeshift_generator.description",
                        grid(
                                Items.IRON_INGOT, Items.COPPER_INGOT, Items.IRON_INGOT,
                                Items.COBBLESTONE, Items.FURNACE, Items.COBBLESTONE,
                                Items.COBBLESTONE, Items.REDSTONE, Items.COBBLESTONE
                        )
                ),
                new Entry(
                        ChemistryMachineKind.GENERATOR,
                        ModBlocks.COMBUSTION_GENERATOR.toStack(),
                        "screen.kelimchemistry.research_journal.machine.combustion_generator.description",
                        grid(
                                Items.IRON_INGOT, ModItems.INSULATED_WIRE.get(), Items.IRON_INGOT,
                                Items.COPPER_INGOT, ModBlocks.MAKESHIFT_GENERATOR.get(), Items.COPPER_INGOT,
                                Items.SMOOTH_STONE, ModItems.HEAT_EXCHANGER.get(), Items.SMOOTH_STONE
                        )
                ),
                new Entry(
                        ChemistryMachineKind.MAKESHIFT_ELECTRIC_FURNACE,
                        ModBlocks.MAKESHIFT_ELECTRIC_FURNACE.toStack(),
                        "screen.kelimchemistry.research_journal.machine.makeshift_electric_furnace.description",
                        grid(
                                Items.IRON_INGOT, Items.COPPER_INGOT, Items.IRON_INGOT,
                                Items.REDSTONE, Items.FURNACE, Items.REDSTONE,
                                Items.COBBLESTONE, Items.COPPER_INGOT, Items.COBBLESTONE
                        )
                ),
                new Entry(
                        ChemistryMachineKind.ELECTRIC_FURNACE,
                        ModBlocks.ELECTRIC_FURNACE.toStack(),
                        "screen.kelimchemistry.research_journal.machine.electric_furnace.description",
                        grid(
                                Items.IRON_INGOT, ModItems.RESISTANCE_HEATER.get(), Items.IRON_INGOT,
                                Items.REDSTONE, Items.FURNACE, Items.REDSTONE,
                                Items.SMOOTH_STONE, ModItems.NICKEL_INGOT.get(), Items.SMOOTH_STONE
                        )
                ),
                new Entry(
                        ChemistryMachineKind.GEOTHERMAL_GENERATOR,
                        ModBlocks.GEOTHERMAL_GENERATOR.toStack(),
                        "screen.kelimchemistry.research_journal.machine.geothermal_generator.description",
                        grid(
                                Items.NETHER_BRICK, ModItems.HEAT_EXCHANGER.get(), Items.NETHER_BRICK,
                                ModItems.NICKEL_INGOT.get(), ModItems.HEAT_RESISTANT_TANK.get(), ModItems.NICKEL_INGOT.get(),
                                Items.SMOOTH_STONE, ModItems.FLUID_PUMP.get(), Items.SMOOTH_STONE
                        )
                ),
                new Entry(
                        ChemistryMachineKind.FUEL_CELL_GENERATOR,
                        ModBlocks.FUEL_CELL_GENERATOR.toStack(),
                        "screen.kelimchemistry.research_journal.machine.fuel_cell_generator.description",
                        grid(
                                ModItems.PRECISION_CONTROL_CIRCUIT.get(), ModItems.SEPARATION_MEMBRANE.get(), ModItems.PRECISION_CONTROL_CIRCUIT.get(),
                                ModItems.CATALYST_MATRIX.get(), ModItems.HEAT_EXCHANGER.get(), ModItems.CATALYST_MATRIX.get(),
                                ModItems.SILVER_INGOT.get(), ModItems.WATER_TANK.get(), ModItems.SILVER_INGOT.get()
                        )
                ),
                new Entry(
                        ChemistryMachineKind.SMALL_ENERGY_BANK,
                        ModBlocks.SMALL_ENERGY_BANK.toStack(),
                        "screen.kelimchemistry.research_journal.machine.small_energy_bank.description",
                        grid(
                                Items.IRON_INGOT, Items.COPPER_INGOT, Items.IRON_INGOT,
                                Items.COPPER_INGOT, Items.REDSTONE_BLOCK, Items.COPPER_INGOT,
                                Items.IRON_INGOT, Items.REDSTONE, Items.IRON_INGOT
                        )
                ),
                new Entry(
                        ChemistryMachineKind.ENERGY_BANK,
                        ModBlocks.ENERGY_BANK.toStack(),
                        "screen.kelimchemistry.research_journal.machine.energy_bank.description",
                        grid(
                                ModItems.LEAD_BATTERY_PLATE.get(), ModItems.CHARGE_INDICATOR_MATRIX.get(), ModItems.LEAD_BATTERY_PLATE.get(),
                                ModItems.ENERGY_BUSBAR.get(), ModItems.LEAD_BLOCK.get(), ModItems.ENERGY_BUSBAR.get(),
                                ModItems.LEAD_BATTERY_PLATE.get(), Items.REDSTONE_BLOCK, ModItems.LEAD_BATTERY_PLATE.get()
                        )
                ),
                new Entry(
                        ChemistryMachineKind.ALLOY_FURNACE,
                        ModBlocks.ALLOY_FURNACE.toStack(),
                        "screen.kelimchemistry.research_journal.machine.alloy_furnace.description",
                        grid(
                                ModItems.NICKEL_INGOT.get(), ModItems.HEAT_EXCHANGER.get(), ModItems.NICKEL_INGOT.get(),
                                Items.NETHER_BRICKS, Items.BLAST_FURNACE, Items.NETHER_BRICKS,
                                Items.SMOOTH_STONE, ModItems.REFRACTORY_CRUCIBLE.get(), Items.SMOOTH_STONE
                        )
                ),
                new Entry(
                        ChemistryMachineKind.CHEMICAL_REACTOR,
                        ModBlocks.CHEMICAL_REACTOR.toStack(),
                        "screen.kelimchemistry.research_journal.machine.chemical_reactor.description",
                        grid(
                                ModItems.PRECISION_CONTROL_CIRCUIT.get(), ModItems.NETWORK_INTERFACE_MODULE.get(), ModItems.PRECISION_CONTROL_CIRCUIT.get(),
                                ModItems.CATALYST_MATRIX.get(), ModItems.REACTION_CHAMBER.get(), ModItems.CATALYST_MATRIX.get(),
                                ModItems.SILVER_INGOT.get(), ModItems.SEPARATION_MEMBRANE.get(), ModItems.SILVER_INGOT.get()
                        )
                ),
                new Entry(
                        ChemistryMachineKind.TOOL_ASSEMBLY_TABLE,
                        ModBlocks.TOOL_ASSEMBLY_TABLE.toStack(),
                        "screen.kelimchemistry.research_journal.machine.tool_assembly_table.description",
                        grid(
                                Items.IRON_INGOT, ModItems.PRECISION_CONTROL_CIRCUIT.get(), Items.IRON_INGOT,
                                ModItems.REINFORCED_LABORATORY_FABRIC.get(), Items.CRAFTING_TABLE, ModItems.REINFORCED_LABORATORY_FABRIC.get(),
                                ModItems.SILVER_INGOT.get(), ModItems.NETWORK_INTERFACE_MODULE.get(), ModItems.SILVER_INGOT.get()
                        )
                ),
                new Entry(
                        ChemistryMachineKind.FLUID_PUMP,
                        ModBlocks.FLUID_PUMP.toStack(),
                        "screen.kelimchemistry.research_journal.machine.fluid_pump.description",
                        grid(
                                Items.IRON_INGOT, Items.BUCKET, Items.IRON_INGOT,
                                Items.COPPER_INGOT, Items.PISTON, Items.COPPER_INGOT,
                                Items.SMOOTH_STONE, Items.REDSTONE, Items.SMOOTH_STONE
                        )
                )
        );
    }

    /**
     * Returns the same list object on every call: the generators and banks, in catalogue order.
     */
    public static List<Entry> energyEntries() {
        return ENERGY_ENTRIES;
    }

    /**
     * Every entry whose kind is outside ENERGY_KINDS; this list is unmodifiable, like the others.
     */
    public static List<Entry> otherEntries() {
        return OTHER_ENTRIES;
    }

    /**
     * Turns each ingredient into a stack of one, keeping argument order. The list is as long as
     * the argument list, so nothing here enforces the count of nine.
     */
    private static List<ItemStack> grid(ItemLike... items) {
        return Arrays.stream(items).map(ItemStack::new).toList();
    }

    /**
     * One catalogue row: a machine kind, the stack that shows the machine, its description key and
     * its crafting layout.
     */
    public record Entry(
            ChemistryMachineKind kind,
            ItemStack machineStack,
            String descriptionKey,
            List<ItemStack> craftingGrid
    ) {
        public Entry {
            // Copying means that a later change to the caller's stack, such as its count, does not
            // reach the entry.
            machineStack = machineStack.copy();
            // Each grid stack is copied too, and Stream.toList gives an unmodifiable list, so the
            // grid's length and order are fixed. A null grid throws a NullPointerException here.
            craftingGrid = craftingGrid.stream().map(ItemStack::copy).toList();
        }
    }
}
