/*
 * Names each machine and gives it a lowercase id from which its block name key, empty-input
 * message key and GUI texture location are all built, so the three stay consistent.
 */
package com.selvoza.chemistry.machine;

import net.minecraft.resources.Identifier;

public enum ChemistryMachineKind {
    ANALYZER("chemical_analyzer"),
    DECOMPOSER("decomposer"),
    SYNTHESIZER("synthesizer"),
    MAKESHIFT_GENERATOR("makeshift_generator"),
    GENERATOR("combustion_generator"),
    GEOTHERMAL_GENERATOR("geothermal_generator"),
    FUEL_CELL_GENERATOR("fuel_cell_generator"),
    SMALL_ENERGY_BANK("small_energy_bank"),
    ENERGY_BANK("energy_bank"),
    MAKESHIFT_ELECTRIC_FURNACE("makeshift_electric_furnace"),
    ELECTRIC_FURNACE("electric_furnace"),
    ALLOY_FURNACE("alloy_furnace"),
    CHEMICAL_REACTOR("chemical_reactor"),
    TOOL_ASSEMBLY_TABLE("tool_assembly_table"),
    FLUID_PUMP("fluid_pump");

    private final String id;

    ChemistryMachineKind(String id) {
        this.id = id;
    }

    public String id() {
        return id;
    }

    /**
     * For GENERATOR the id is combustion_generator, which gives
     * block.kelimchemistry.combustion_generator here,
     * screen.kelimchemistry.combustion_generator.empty below and
     * kelimchemistry:textures/gui/combustion_generator.png for the texture.
     */
    public String titleKey() {
        return "block.kelimchemistry." + id;
    }

    public String emptyInputKey() {
        return "screen.kelimchemistry." + id + ".empty";
    }

    public Identifier guiTexture() {
        return Identifier.fromNamespaceAndPath("kelimchemistry", "textures/gui/" + id + ".png");
    }
}
