/*
 * Defines a fixed catalogue of chemical samples. Each one is tagged as an element or a compound
 * and carries a formula symbol, a readable name and a colour value; some entries also carry an
 * explicit item id. Everything else is derived from those constructor values: itemId() builds an
 * identifier from the kind and symbol unless an explicit one was given, sampleKey() joins the
 * kind's jsonId and the symbol with a colon, and unit() wraps the symbol, name and kind in a new
 * ChemicalUnit. The two static lookups reverse these mappings. They scan values() from first to
 * last and return the first matching constant, or an empty Optional. All fields are final and set
 * once in the constructor, so a constant's values never change after class initialisation.
 */
package com.selvoza.chemistry.core;

import java.util.Locale;
import java.util.Optional;

/**
 * Declaration order matters here. values() returns constants in this order, both lookups stop at
 * the first hit, and ordinal() of every later constant shifts if one is inserted or removed in the
 * middle. Elements and compounds are interleaved rather than grouped, so an entry's kind comes
 * only from its first argument, never from its position in the list.
 */
public enum ChemicalSample {
    /**
     * Each constant lists kind, symbol, display name and colour. Entries with four arguments get a
     * derived item id, while a fifth string argument replaces it. Every colour here is written as
     * six hex digits, so the top byte of each int is zero.
     */
    CARBON(ChemicalKind.ELEMENT, "C", "Carbon", 0x2F3136),
    HYDROGEN(ChemicalKind.ELEMENT, "H", "Hydrogen", 0xD8F2F7),
    OXYGEN(ChemicalKind.ELEMENT, "O", "Oxygen", 0x78C8E8),
    NITROGEN(ChemicalKind.ELEMENT, "N", "Nitrogen", 0x8AA7E8),
    PHOSPHORUS(ChemicalKind.ELEMENT, "P", "Phosphorus", 0xD9A85F),
    SULFUR(ChemicalKind.ELEMENT, "S", "Sulfur", 0xE6CD42),
    ALUMINIUM(ChemicalKind.ELEMENT, "Al", "Aluminium", 0xC5CCD1),
    MAGNESIUM(ChemicalKind.ELEMENT, "Mg", "Magnesium", 0xD7DDD5),
    SODIUM(ChemicalKind.ELEMENT, "Na", "Sodium", 0xB8B4D8),
    POTASSIUM(ChemicalKind.ELEMENT, "K", "Potassium", 0xC7A6D8),
    IODINE(ChemicalKind.ELEMENT, "I", "Iodine", 0x72508F),
    SILICON(ChemicalKind.ELEMENT, "Si", "Silicon", 0x667886),
    CHLORINE(ChemicalKind.ELEMENT, "Cl", "Chlorine", 0xB9D94E),
    CALCIUM(ChemicalKind.ELEMENT, "Ca", "Calcium", 0xD8D2B0),
    COPPER(ChemicalKind.ELEMENT, "Cu", "Copper", 0xC87540),
    IRON(ChemicalKind.ELEMENT, "Fe", "Iron", 0xB9BEC2),
    GOLD(ChemicalKind.ELEMENT, "Au", "Gold", 0xF3C74F),
    TIN(ChemicalKind.ELEMENT, "Sn", "Tin", 0xB8CBD0),
    LEAD(ChemicalKind.ELEMENT, "Pb", "Lead", 0x596779),
    NICKEL(ChemicalKind.ELEMENT, "Ni", "Nickel", 0xC7C99A),
    SILVER(ChemicalKind.ELEMENT, "Ag", "Silver", 0xDCE8ED),
    ZINC(ChemicalKind.ELEMENT, "Zn", "Zinc", 0xB9CBD1),
    TITANIUM(ChemicalKind.ELEMENT, "Ti", "Titanium", 0x7F8C99),
    CHROMIUM(ChemicalKind.ELEMENT, "Cr", "Chromium", 0xCBD8DF),
    MANGANESE(ChemicalKind.ELEMENT, "Mn", "Manganese", 0x50565D),
    BORON(ChemicalKind.ELEMENT, "B", "Boron", 0x665447),
    BERYLLIUM(ChemicalKind.ELEMENT, "Be", "Beryllium", 0xAAB89A),
    COBALT(ChemicalKind.ELEMENT, "Co", "Cobalt", 0x48628C),
    TUNGSTEN(ChemicalKind.ELEMENT, "W", "Tungsten", 0x5F6870),
    /**
     * The symbol is free text, not a parsed formula: it may hold digits, parentheses and a
     * trailing n, and only itemId() normalises it. Traced through itemId(), "Al2O3" lowercases to
     * "al2o3", has nothing to strip, and so yields the kind's jsonId followed by "_al2o3".
     */
    ALUMINIUM_OXIDE(ChemicalKind.COMPOUND, "Al2O3", "Aluminium oxide", 0xD6DBE3),
    CALCIUM_OXIDE(ChemicalKind.COMPOUND, "CaO", "Calcium oxide", 0xE7DFBD),
    IRON_OXIDE(ChemicalKind.COMPOUND, "FeO", "Iron oxide", 0x9F5B45),
    WATER(ChemicalKind.COMPOUND, "H2O", "Water", 0x4AA6D8),
    MAGNESIUM_OXIDE(ChemicalKind.COMPOUND, "MgO", "Magnesium oxide", 0xCFD7CF),
    SODIUM_OXIDE(ChemicalKind.COMPOUND, "Na2O", "Sodium oxide", 0xC7CCD9),
    SILICON_DIOXIDE(ChemicalKind.COMPOUND, "SiO2", "Silicon dioxide", 0xD4C49F),
    /**
     * The fifth argument makes itemId() return this string verbatim instead of the derived form.
     * For symbol "C6H10O5" the derived form would end in "_c6h10o5", without the trailing n.
     */
    CELLULOSE(ChemicalKind.COMPOUND, "C6H10O5", "Cellulose", 0xE8DFC0, "compound_c6h10o5n"),
    GLUCOSE(ChemicalKind.COMPOUND, "C6H12O6", "Glucose", 0xF0D9A2),
    SUCROSE(ChemicalKind.COMPOUND, "C12H22O11", "Sucrose", 0xF5F0DC),
    CALCIUM_CARBONATE(ChemicalKind.COMPOUND, "CaCO3", "Calcium carbonate", 0xDFE3DC),
    /**
     * Parentheses are dropped only from the item id: "Ca3(PO4)2" becomes "ca3po42" there.
     * sampleKey() and unit() keep the symbol exactly as written, parentheses included.
     */
    CALCIUM_PHOSPHATE(ChemicalKind.COMPOUND, "Ca3(PO4)2", "Calcium phosphate", 0xE3E0D2),
    SODIUM_CHLORIDE(ChemicalKind.COMPOUND, "NaCl", "Sodium chloride", 0xD8EDF0),
    POTASSIUM_CHLORIDE(ChemicalKind.COMPOUND, "KCl", "Potassium chloride", 0xD7D6ED),
    POTASSIUM_NITRATE(ChemicalKind.COMPOUND, "KNO3", "Potassium nitrate", 0xE7EDF2),
    POTASSIUM_OXIDE(ChemicalKind.COMPOUND, "K2O", "Potassium oxide", 0xE4D5EB),
    SULFUR_DIOXIDE(ChemicalKind.COMPOUND, "SO2", "Sulfur dioxide", 0xD8DFB0),
    LIGNIN(ChemicalKind.COMPOUND, "C9H10O2", "Lignin", 0x70522F),
    MAGNESIUM_ORTHOSILICATE(ChemicalKind.COMPOUND, "Mg2SiO4", "Magnesium orthosilicate", 0x9FB8A2),
    TIN_DIOXIDE(ChemicalKind.COMPOUND, "SnO2", "Tin dioxide", 0xD3DDE1),
    LEAD_SULFIDE(ChemicalKind.COMPOUND, "PbS", "Lead sulfide", 0x414957),
    NICKEL_OXIDE(ChemicalKind.COMPOUND, "NiO", "Nickel oxide", 0x71805E),
    SILVER_SULFIDE(ChemicalKind.COMPOUND, "Ag2S", "Silver sulfide", 0x353941),
    POLYISOPRENE(ChemicalKind.COMPOUND, "C5H8", "Polyisoprene", 0xD09A55),
    ZINC_OXIDE(ChemicalKind.COMPOUND, "ZnO", "Zinc oxide", 0xE7DFC3),
    TITANIUM_DIOXIDE(ChemicalKind.COMPOUND, "TiO2", "Titanium dioxide", 0xF0F1ED),
    CHROMIUM_OXIDE(ChemicalKind.COMPOUND, "Cr2O3", "Chromium oxide", 0x3F7137),
    MANGANESE_DIOXIDE(ChemicalKind.COMPOUND, "MnO2", "Manganese dioxide", 0x3E352F),
    BORON_TRIOXIDE(ChemicalKind.COMPOUND, "B2O3", "Boron trioxide", 0xE1DDD0),
    BERYLLIUM_OXIDE(ChemicalKind.COMPOUND, "BeO", "Beryllium oxide", 0xDBE0D0),
    COBALT_OXIDE(ChemicalKind.COMPOUND, "CoO", "Cobalt oxide", 0x37404B),
    TUNGSTEN_TRIOXIDE(ChemicalKind.COMPOUND, "WO3", "Tungsten trioxide", 0xD9B94A),
    /**
     * Elements resume here after a run of compounds. fromUnit and fromKey ignore grouping and look
     * only at kind and symbol.
     */
    LITHIUM(ChemicalKind.ELEMENT, "Li", "Lithium", 0xC7CCD2),
    FLUORINE(ChemicalKind.ELEMENT, "F", "Fluorine", 0xF2E88F),
    VANADIUM(ChemicalKind.ELEMENT, "V", "Vanadium", 0x7B8895),
    MOLYBDENUM(ChemicalKind.ELEMENT, "Mo", "Molybdenum", 0xAEB9C1),
    BARIUM(ChemicalKind.ELEMENT, "Ba", "Barium", 0xC9C6AA),
    LITHIUM_OXIDE(ChemicalKind.COMPOUND, "Li2O", "Lithium oxide", 0xE9E6DC),
    LITHIUM_CHLORIDE(ChemicalKind.COMPOUND, "LiCl", "Lithium chloride", 0xE6E9E8),
    CALCIUM_FLUORIDE(ChemicalKind.COMPOUND, "CaF2", "Calcium fluoride", 0xD9D5E8),
    SODIUM_FLUORIDE(ChemicalKind.COMPOUND, "NaF", "Sodium fluoride", 0xE6F0EE),
    VANADIUM_PENTOXIDE(ChemicalKind.COMPOUND, "V2O5", "Vanadium pentoxide", 0xD98E28),
    MOLYBDENUM_DISULFIDE(ChemicalKind.COMPOUND, "MoS2", "Molybdenum disulfide", 0x3C4148),
    MOLYBDENUM_TRIOXIDE(ChemicalKind.COMPOUND, "MoO3", "Molybdenum trioxide", 0xDDD2A2),
    BARIUM_SULFATE(ChemicalKind.COMPOUND, "BaSO4", "Barium sulfate", 0xE8E8E3),
    BARIUM_CARBONATE(ChemicalKind.COMPOUND, "BaCO3", "Barium carbonate", 0xE5E0CF),
    COBALT_CHLORIDE(ChemicalKind.COMPOUND, "CoCl2", "Cobalt chloride", 0x4E78B8),
    HELIUM(ChemicalKind.ELEMENT, "He", "Helium", 0xCDEFF7),
    NEON(ChemicalKind.ELEMENT, "Ne", "Neon", 0xFF6D59),
    ARGON(ChemicalKind.ELEMENT, "Ar", "Argon", 0x737EEA),
    GALLIUM(ChemicalKind.ELEMENT, "Ga", "Gallium", 0x9FB9C8),
    GERMANIUM(ChemicalKind.ELEMENT, "Ge", "Germanium", 0x5D6674),
    ARSENIC(ChemicalKind.ELEMENT, "As", "Arsenic", 0x59515F),
    SELENIUM(ChemicalKind.ELEMENT, "Se", "Selenium", 0xA43A43),
    ZIRCONIUM(ChemicalKind.ELEMENT, "Zr", "Zirconium", 0xD1D8DC),
    NIOBIUM(ChemicalKind.ELEMENT, "Nb", "Niobium", 0x657F9F),
    PLATINUM(ChemicalKind.ELEMENT, "Pt", "Platinum", 0xE5E1D8),
    AMMONIA(ChemicalKind.COMPOUND, "NH3", "Ammonia", 0x9BD8E5),
    HYDROGEN_PEROXIDE(ChemicalKind.COMPOUND, "H2O2", "Hydrogen peroxide", 0x93DCE8),
    HYDROGEN_CHLORIDE(ChemicalKind.COMPOUND, "HCl", "Hydrogen chloride", 0xB6E1D7),
    SULFURIC_ACID(ChemicalKind.COMPOUND, "H2SO4", "Sulfuric acid", 0xE3D58B),
    NITRIC_ACID(ChemicalKind.COMPOUND, "HNO3", "Nitric acid", 0xE7DF96),
    SODIUM_HYDROXIDE(ChemicalKind.COMPOUND, "NaOH", "Sodium hydroxide", 0xE9EFF0),
    /**
     * Traced through itemId(), "Ca(OH)2" lowercases to "ca(oh)2". The regex then removes "(" and
     * ")" as two separate runs, leaving "caoh2".
     */
    CALCIUM_HYDROXIDE(ChemicalKind.COMPOUND, "Ca(OH)2", "Calcium hydroxide", 0xE6E2CF),
    COPPER_OXIDE(ChemicalKind.COMPOUND, "CuO", "Copper(II) oxide", 0x2B3130),
    IRON_III_OXIDE(ChemicalKind.COMPOUND, "Fe2O3", "Iron(III) oxide", 0xB45A3C),
    AMMONIUM_NITRATE(ChemicalKind.COMPOUND, "NH4NO3", "Ammonium nitrate", 0xE5EDF0),
    GALLIUM_ARSENIDE(ChemicalKind.COMPOUND, "GaAs", "Gallium arsenide", 0x64606C),
    GERMANIUM_DIOXIDE(ChemicalKind.COMPOUND, "GeO2", "Germanium dioxide", 0xE6E8E4),
    ZIRCONIUM_DIOXIDE(ChemicalKind.COMPOUND, "ZrO2", "Zirconium dioxide", 0xF1EEE6),
    NIOBIUM_PENTOXIDE(ChemicalKind.COMPOUND, "Nb2O5", "Niobium pentoxide", 0xE7DCA8),
    PLATINUM_DIOXIDE(ChemicalKind.COMPOUND, "PtO2", "Platinum dioxide", 0x3B3D42),
    ALUMINIUM_NITRIDE(ChemicalKind.COMPOUND, "AlN", "Aluminium nitride", 0xC7C4B7),
    SILICON_CARBIDE(ChemicalKind.COMPOUND, "SiC", "Silicon carbide", 0x2D3538),
    SILICON_NITRIDE(ChemicalKind.COMPOUND, "Si3N4", "Silicon nitride", 0x9CAAA4),
    BORON_NITRIDE(ChemicalKind.COMPOUND, "BN", "Boron nitride", 0xE8E5DD),
    TITANIUM_NITRIDE(ChemicalKind.COMPOUND, "TiN", "Titanium nitride", 0xCAA339),
    TUNGSTEN_CARBIDE(ChemicalKind.COMPOUND, "WC", "Tungsten carbide", 0x3F4547),
    COBALT_ALUMINATE(ChemicalKind.COMPOUND, "CoAl2O4", "Cobalt aluminate", 0x2856A6),
    LEAD_OXIDE(ChemicalKind.COMPOUND, "PbO", "Lead(II) oxide", 0xD8AE42),
    NICKEL_CHLORIDE(ChemicalKind.COMPOUND, "NiCl2", "Nickel(II) chloride", 0x68A36F),
    SILVER_CHLORIDE(ChemicalKind.COMPOUND, "AgCl", "Silver chloride", 0xE7E1D2),
    ZINC_SULFIDE(ChemicalKind.COMPOUND, "ZnS", "Zinc sulfide", 0xE1D487),
    IRON_SULFIDE(ChemicalKind.COMPOUND, "FeS", "Iron(II) sulfide", 0x3D4142),
    COPPER_SULFATE(ChemicalKind.COMPOUND, "CuSO4", "Copper(II) sulfate", 0x3D9DDB),
    CALCIUM_CHLORIDE(ChemicalKind.COMPOUND, "CaCl2", "Calcium chloride", 0xE9E6DC),
    MAGNESIUM_CHLORIDE(ChemicalKind.COMPOUND, "MgCl2", "Magnesium chloride", 0xE0E5E4),
    ALUMINIUM_CHLORIDE(ChemicalKind.COMPOUND, "AlCl3", "Aluminium chloride", 0xE5D9A9),
    POTASSIUM_IODIDE(ChemicalKind.COMPOUND, "KI", "Potassium iodide", 0xEAE8DF),
    LITHIUM_FLUORIDE(ChemicalKind.COMPOUND, "LiF", "Lithium fluoride", 0xE8EFE8),
    BARIUM_CHLORIDE(ChemicalKind.COMPOUND, "BaCl2", "Barium chloride", 0xE5E8E3),
    SODIUM_BICARBONATE(ChemicalKind.COMPOUND, "NaHCO3", "Sodium bicarbonate", 0xE8E8E2),
    SODIUM_SULFATE(ChemicalKind.COMPOUND, "Na2SO4", "Sodium sulfate", 0xE3E8E8),
    POTASSIUM_SULFATE(ChemicalKind.COMPOUND, "K2SO4", "Potassium sulfate", 0xDDCDE8),
    MAGNESIUM_SULFATE(ChemicalKind.COMPOUND, "MgSO4", "Magnesium sulfate", 0xDFEFF2),
    CALCIUM_SULFATE(ChemicalKind.COMPOUND, "CaSO4", "Calcium sulfate", 0xE7E2D8),
    IRON_DISULFIDE(ChemicalKind.COMPOUND, "FeS2", "Iron disulfide", 0xB68A2B),
    COPPER_I_SULFIDE(ChemicalKind.COMPOUND, "Cu2S", "Copper(I) sulfide", 0x4C3530),
    NICKEL_SULFIDE(ChemicalKind.COMPOUND, "NiS", "Nickel sulfide", 0x3E4935),
    ZINC_CARBONATE(ChemicalKind.COMPOUND, "ZnCO3", "Zinc carbonate", 0xD9CFB8),
    LEAD_CARBONATE(ChemicalKind.COMPOUND, "PbCO3", "Lead(II) carbonate", 0xD8D6CF),
    SODIUM_ALUMINOSILICATE(ChemicalKind.COMPOUND, "NaAlSi3O8", "Sodium aluminosilicate", 0xC8DCE8),
    POTASSIUM_ALUMINOSILICATE(ChemicalKind.COMPOUND, "KAlSi3O8", "Potassium aluminosilicate", 0xDCA58F),
    CALCIUM_ALUMINOSILICATE(ChemicalKind.COMPOUND, "CaAl2Si2O8", "Calcium aluminosilicate", 0xC7C9C6),
    BARIUM_TITANATE(ChemicalKind.COMPOUND, "BaTiO3", "Barium titanate", 0xD8D0B8),
    STRONTIUM_TITANATE(ChemicalKind.COMPOUND, "SrTiO3", "Strontium titanate", 0xB9DDEC),
    CERIUM_DIOXIDE(ChemicalKind.COMPOUND, "CeO2", "Cerium dioxide", 0xD9A93D),
    NEODYMIUM_OXIDE(ChemicalKind.COMPOUND, "Nd2O3", "Neodymium(III) oxide", 0x7C7FC3),
    URANIUM_DIOXIDE(ChemicalKind.COMPOUND, "UO2", "Uranium dioxide", 0x3C422C),
    THORIUM_DIOXIDE(ChemicalKind.COMPOUND, "ThO2", "Thorium dioxide", 0xE0E0DA),
    ZIRCONIUM_SILICATE(ChemicalKind.COMPOUND, "ZrSiO4", "Zirconium silicate", 0xA55C3E),
    ZINC_FERRITE(ChemicalKind.COMPOUND, "ZnFe2O4", "Zinc ferrite", 0xB3654D),
    ZINC_SILICATE(ChemicalKind.COMPOUND, "Zn2SiO4", "Zinc silicate", 0xB8C997),
    ZINC_TITANATE(ChemicalKind.COMPOUND, "ZnTiO3", "Zinc titanate", 0xD8CFC0),
    IRON_TITANATE(ChemicalKind.COMPOUND, "FeTiO3", "Iron(II) titanate", 0x3A4148),
    TITANIUM_III_OXIDE(ChemicalKind.COMPOUND, "Ti2O3", "Titanium(III) oxide", 0x4D405E),
    TITANIUM_TETRACHLORIDE(ChemicalKind.COMPOUND, "TiCl4", "Titanium(IV) chloride", 0xB7E6E8),
    MERCURY_SULFIDE(ChemicalKind.COMPOUND, "HgS", "Mercury(II) sulfide", 0xD5412F),
    ARSENIC_TRISULFIDE(ChemicalKind.COMPOUND, "As2S3", "Arsenic(III) sulfide", 0xD98C29),
    TANTALUM_PENTOXIDE(ChemicalKind.COMPOUND, "Ta2O5", "Tantalum(V) oxide", 0xE8E8E2),
    HAFNIUM_DIOXIDE(ChemicalKind.COMPOUND, "HfO2", "Hafnium(IV) oxide", 0xE1E4E7),
    YTTRIUM_OXIDE(ChemicalKind.COMPOUND, "Y2O3", "Yttrium(III) oxide", 0xE9E4DC),
    MAGNESIUM_ALUMINATE(ChemicalKind.COMPOUND, "MgAl2O4", "Magnesium aluminate", 0xB9B3D7),
    TANTALUM_CARBIDE(ChemicalKind.COMPOUND, "TaC", "Tantalum carbide", 0x7A6041),
    TITANIUM_CARBIDE(ChemicalKind.COMPOUND, "TiC", "Titanium carbide", 0x69513F),
    ZIRCONIUM_CARBIDE(ChemicalKind.COMPOUND, "ZrC", "Zirconium carbide", 0x454B50),
    MOLYBDENUM_CARBIDE(ChemicalKind.COMPOUND, "Mo2C", "Molybdenum carbide", 0x353A3E),
    LITHIUM_CARBONATE(ChemicalKind.COMPOUND, "Li2CO3", "Lithium carbonate", 0xE8E9E4),
    LITHIUM_HEXAFLUOROPHOSPHATE(ChemicalKind.COMPOUND, "LiPF6", "Lithium hexafluorophosphate", 0xE6EDF0),
    LITHIUM_COBALT_OXIDE(ChemicalKind.COMPOUND, "LiCoO2", "Lithium cobalt oxide", 0x32425F),
    LITHIUM_IRON_PHOSPHATE(ChemicalKind.COMPOUND, "LiFePO4", "Lithium iron phosphate", 0x70804A),
    SODIUM_CARBONATE(ChemicalKind.COMPOUND, "Na2CO3", "Sodium carbonate", 0xE8EEF0),
    AMMONIUM_CHLORIDE(ChemicalKind.COMPOUND, "NH4Cl", "Ammonium chloride", 0xE9ECE8),
    ZINC_CHLORIDE(ChemicalKind.COMPOUND, "ZnCl2", "Zinc chloride", 0xC9E2E7),
    NICKEL_SULFATE(ChemicalKind.COMPOUND, "NiSO4", "Nickel(II) sulfate", 0x39A66C),
    ETHYLENE(ChemicalKind.COMPOUND, "C2H4", "Ethylene", 0x90DBE8),
    ETHYLENE_GLYCOL(ChemicalKind.COMPOUND, "C2H6O2", "Ethylene glycol", 0xB5E5EC),
    /**
     * Polymer symbols wrap the repeat unit in parentheses with a trailing n. The explicit id given
     * here is used as is, so editing the symbol text changes sampleKey() and unit() but not this
     * item id.
     */
    POLYETHYLENE(ChemicalKind.COMPOUND, "(C2H4)n", "Polyethylene", 0xE5E3D8, "compound_c2h4n"),
    POLYVINYL_CHLORIDE(ChemicalKind.COMPOUND, "(C2H3Cl)n", "Polyvinyl chloride", 0xDCD6C2, "compound_c2h3cln"),
    POLYTETRAFLUOROETHYLENE(ChemicalKind.COMPOUND, "(C2F4)n", "Polytetrafluoroethylene", 0xF0F1ED, "compound_c2f4n"),
    POLYDIMETHYLSILOXANE(ChemicalKind.COMPOUND, "(C2H6OSi)n", "Polydimethylsiloxane", 0xB6E6EB, "compound_c2h6osin"),
    STYRENE(ChemicalKind.COMPOUND, "C8H8", "Styrene", 0xD7C78C),
    POLYSTYRENE(ChemicalKind.COMPOUND, "(C8H8)n", "Polystyrene", 0xD8D8D2, "compound_c8h8n"),
    COPPER_II_CHLORIDE(ChemicalKind.COMPOUND, "CuCl2", "Copper(II) chloride", 0x2C9F99),
    IRON_III_CHLORIDE(ChemicalKind.COMPOUND, "FeCl3", "Iron(III) chloride", 0x9B5F27),
    SILVER_NITRATE(ChemicalKind.COMPOUND, "AgNO3", "Silver nitrate", 0xE4EAEF),
    PALLADIUM_CHLORIDE(ChemicalKind.COMPOUND, "PdCl2", "Palladium(II) chloride", 0xA6543D),
    INDIUM_OXIDE(ChemicalKind.COMPOUND, "In2O3", "Indium(III) oxide", 0xE5D88A),
    RUTHENIUM_DIOXIDE(ChemicalKind.COMPOUND, "RuO2", "Ruthenium(IV) oxide", 0x394454),
    LITHIUM_NIOBATE(ChemicalKind.COMPOUND, "LiNbO3", "Lithium niobate", 0xDCE7EF),
    CADMIUM_SULFIDE(ChemicalKind.COMPOUND, "CdS", "Cadmium sulfide", 0xE2BD24),
    /**
     * Each compound from here on supplies an explicit item id. Editing the symbol of any of them
     * therefore changes its sampleKey() and unit() but leaves itemId() untouched.
     */
    CHALCOPYRITE(ChemicalKind.COMPOUND, "CuFeS2", "Chalcopyrite", 0xB98A2F, "compound_cufes2"),
    MAGNETITE(ChemicalKind.COMPOUND, "Fe3O4", "Magnetite", 0x33383E, "compound_fe3o4"),
    CHROMITE(ChemicalKind.COMPOUND, "FeCr2O4", "Chromite", 0x3A302D, "compound_fecr2o4"),
    COPPER_I_OXIDE(ChemicalKind.COMPOUND, "Cu2O", "Copper(I) oxide", 0xB52832, "compound_cu2o"),
    COPPER_CARBONATE_HYDROXIDE(ChemicalKind.COMPOUND, "Cu2CO3(OH)2", "Copper carbonate hydroxide", 0x1A9B55, "compound_cu2co3oh2"),
    COBALTITE(ChemicalKind.COMPOUND, "CoAsS", "Cobaltite", 0x89939C, "compound_coass"),
    CALCIUM_TUNGSTATE(ChemicalKind.COMPOUND, "CaWO4", "Calcium tungstate", 0xD99A2D, "compound_cawo4"),
    IRON_TUNGSTATE(ChemicalKind.COMPOUND, "FeWO4", "Iron(II) tungstate", 0x242B34, "compound_fewo4"),
    LEAD_MOLYBDATE(ChemicalKind.COMPOUND, "PbMoO4", "Lead molybdate", 0xE06A16, "compound_pbmoo4"),
    NICKEL_ARSENIDE(ChemicalKind.COMPOUND, "NiAs", "Nickel arsenide", 0x8B7763, "compound_nias"),
    GALLIUM_NITRIDE(ChemicalKind.COMPOUND, "GaN", "Gallium nitride", 0xE3D68E, "compound_gan"),
    INDIUM_PHOSPHIDE(ChemicalKind.COMPOUND, "InP", "Indium phosphide", 0x434852, "compound_inp"),
    TIN_II_SULFIDE(ChemicalKind.COMPOUND, "SnS", "Tin(II) sulfide", 0x473F3A, "compound_sns"),
    INDIUM_TIN_OXIDE(ChemicalKind.COMPOUND, "In2SnO5", "Indium tin oxide", 0xB8E4E8, "compound_in2sno5"),
    ZINC_SELENIDE(ChemicalKind.COMPOUND, "ZnSe", "Zinc selenide", 0xD8A42E, "compound_znse"),
    CADMIUM_TELLURIDE(ChemicalKind.COMPOUND, "CdTe", "Cadmium telluride", 0x46364E, "compound_cdte"),
    TANTALUM_NITRIDE(ChemicalKind.COMPOUND, "TaN", "Tantalum nitride", 0x4D4942, "compound_tan"),
    MOLYBDENUM_DISILICIDE(ChemicalKind.COMPOUND, "MoSi2", "Molybdenum disilicide", 0x777E86, "compound_mosi2"),
    BORON_CARBIDE(ChemicalKind.COMPOUND, "B4C", "Boron carbide", 0x252A2E, "compound_b4c"),
    LEAD_ZIRCONATE_TITANATE(ChemicalKind.COMPOUND, "PbZrTiO3", "Lead zirconate titanate", 0xD8D0BD, "compound_pbzrtio3"),
    POTASSIUM_HYDROXIDE(ChemicalKind.COMPOUND, "KOH", "Potassium hydroxide", 0xF0F2EE, "compound_koh"),
    LITHIUM_HYDROXIDE(ChemicalKind.COMPOUND, "LiOH", "Lithium hydroxide", 0xE8EDF0, "compound_lioh"),
    SODIUM_NITRATE(ChemicalKind.COMPOUND, "NaNO3", "Sodium nitrate", 0xE9EEF0, "compound_nano3"),
    POTASSIUM_CARBONATE(ChemicalKind.COMPOUND, "K2CO3", "Potassium carbonate", 0xE8E4DC, "compound_k2co3"),
    SODIUM_SILICATE(ChemicalKind.COMPOUND, "Na2SiO3", "Sodium silicate", 0xB8DCE3, "compound_na2sio3"),
    LITHIUM_TITANATE(ChemicalKind.COMPOUND, "Li4Ti5O12", "Lithium titanate", 0xD5D4CA, "compound_li4ti5o12"),
    ZIRCONIUM_NITRIDE(ChemicalKind.COMPOUND, "ZrN", "Zirconium nitride", 0xB58C46, "compound_zrn"),
    ALUMINIUM_OXYNITRIDE(ChemicalKind.COMPOUND, "AlON", "Aluminium oxynitride", 0xD8ECED, "compound_alon"),
    CALCIUM_ALUMINATE(ChemicalKind.COMPOUND, "CaAl2O4", "Calcium aluminate", 0xC7C5BA, "compound_caal2o4"),
    BARIUM_NITRATE(ChemicalKind.COMPOUND, "Ba(NO3)2", "Barium nitrate", 0xE4E9E8, "compound_bano32"),
    CARBON_DIOXIDE(ChemicalKind.COMPOUND, "CO2", "Carbon dioxide", 0xC5E4EE, "compound_co2"),
    METHANE(ChemicalKind.COMPOUND, "CH4", "Methane", 0xB8DDE8, "compound_ch4"),
    METHANOL(ChemicalKind.COMPOUND, "CH4O", "Methanol", 0xB6D9E2, "compound_ch4o"),
    ETHANOL(ChemicalKind.COMPOUND, "C2H6O", "Ethanol", 0xB0D4DF, "compound_c2h6o"),
    FORMALDEHYDE(ChemicalKind.COMPOUND, "CH2O", "Formaldehyde", 0xB5CCD6, "compound_ch2o"),
    ACETIC_ACID(ChemicalKind.COMPOUND, "C2H4O2", "Acetic acid", 0xD9E6E6, "compound_c2h4o2"),
    POLYPROPYLENE(ChemicalKind.COMPOUND, "C3H6", "Polypropylene", 0xDCDED9, "compound_c3h6"),
    POLYMETHYL_METHACRYLATE(ChemicalKind.COMPOUND, "C5H8O2", "Polymethyl methacrylate", 0xD9E8EB, "compound_c5h8o2"),
    NYLON_6(ChemicalKind.COMPOUND, "C6H11NO", "Nylon 6", 0xD8CFB9, "compound_c6h11no"),
    EPOXY_RESIN(ChemicalKind.COMPOUND, "C21H24O4", "Epoxy resin", 0xB76F23, "compound_c21h24o4"),
    LANTHANUM_OXIDE(ChemicalKind.COMPOUND, "La2O3", "Lanthanum(III) oxide", 0xE9E0C3, "compound_la2o3"),
    LEAD_DIOXIDE(ChemicalKind.COMPOUND, "PbO2", "Lead(IV) oxide", 0x4B362D, "compound_pbo2"),
    COBALT_II_III_OXIDE(ChemicalKind.COMPOUND, "Co3O4", "Cobalt(II,III) oxide", 0x31313D, "compound_co3o4"),
    TIN_IV_SULFIDE(ChemicalKind.COMPOUND, "SnS2", "Tin(IV) sulfide", 0xC39B32, "compound_sns2"),
    ANTIMONY_TRISULFIDE(ChemicalKind.COMPOUND, "Sb2S3", "Antimony(III) sulfide", 0x6E302B, "compound_sb2s3"),
    BISMUTH_III_OXIDE(ChemicalKind.COMPOUND, "Bi2O3", "Bismuth(III) oxide", 0xE2B83E, "compound_bi2o3"),
    COPPER_INDIUM_GALLIUM_SELENIDE(ChemicalKind.COMPOUND, "CuInGaSe2", "Copper indium gallium selenide", 0x3E3454, "compound_cuingase2"),
    CRYOLITE(ChemicalKind.COMPOUND, "Na3AlF6", "Cryolite", 0xD7EDF0, "compound_na3alf6"),
    POLYETHYLENE_TEREPHTHALATE(ChemicalKind.COMPOUND, "C10H8O4", "Polyethylene terephthalate", 0xB9DADD, "compound_c10h8o4"),
    POLYCARBONATE(ChemicalKind.COMPOUND, "C16H14O3", "Polycarbonate", 0xD49B47, "compound_c16h14o3"),
    SIDERITE(ChemicalKind.COMPOUND, "FeCO3", "Siderite", 0x9C886B, "compound_feco3"),
    RHODOCHROSITE(ChemicalKind.COMPOUND, "MnCO3", "Rhodochrosite", 0xC56E78, "compound_mnco3"),
    MAGNESITE(ChemicalKind.COMPOUND, "MgCO3", "Magnesite", 0xE2DED0, "compound_mgco3"),
    DOLOMITE(ChemicalKind.COMPOUND, "CaMg(CO3)2", "Dolomite", 0xCFC4A6, "compound_camgco32"),
    KYANITE(ChemicalKind.COMPOUND, "Al2SiO5", "Kyanite", 0x718AA3, "compound_al2sio5"),
    PYRRHOTITE(ChemicalKind.COMPOUND, "Fe7S8", "Pyrrhotite", 0x70543A, "compound_fe7s8"),
    BORNITE(ChemicalKind.COMPOUND, "Cu5FeS4", "Bornite", 0x695064, "compound_cu5fes4"),
    ANTIMONY_TRIOXIDE(ChemicalKind.COMPOUND, "Sb2O3", "Antimony(III) oxide", 0xECE9DE, "compound_sb2o3"),
    BISMUTH_SULFIDE(ChemicalKind.COMPOUND, "Bi2S3", "Bismuth(III) sulfide", 0x4C5358, "compound_bi2s3"),
    NICKEL_SUBSULFIDE(ChemicalKind.COMPOUND, "Ni3S2", "Nickel subsulfide", 0x66633D, "compound_ni3s2"),
    SILICON_GERMANIUM(ChemicalKind.COMPOUND, "SiGe", "Silicon-germanium", 0x71808E, "compound_sige"),
    GALLIUM_PHOSPHIDE(ChemicalKind.COMPOUND, "GaP", "Gallium phosphide", 0xD77B22, "compound_gap"),
    GALLIUM_ANTIMONIDE(ChemicalKind.COMPOUND, "GaSb", "Gallium antimonide", 0x4D455E, "compound_gasb"),
    INDIUM_ARSENIDE(ChemicalKind.COMPOUND, "InAs", "Indium arsenide", 0x34383C, "compound_inas"),
    CADMIUM_SELENIDE(ChemicalKind.COMPOUND, "CdSe", "Cadmium selenide", 0xC74322, "compound_cdse"),
    VANADIUM_DIOXIDE(ChemicalKind.COMPOUND, "VO2", "Vanadium dioxide", 0x343653, "compound_vo2"),
    NIOBIUM_NITRIDE(ChemicalKind.COMPOUND, "NbN", "Niobium nitride", 0xA87B2B, "compound_nbn"),
    HAFNIUM_SILICATE(ChemicalKind.COMPOUND, "HfSiO4", "Hafnium silicate", 0xDDD3BC, "compound_hfsio4"),
    BARIUM_FERRITE(ChemicalKind.COMPOUND, "BaFe12O19", "Barium ferrite", 0x863E2A, "compound_bafe12o19"),
    YTTRIUM_BARIUM_COPPER_OXIDE(ChemicalKind.COMPOUND, "YBa2Cu3O7", "Yttrium barium copper oxide", 0x27353A, "compound_yba2cu3o7"),
    SODIUM_PERCHLORATE(ChemicalKind.COMPOUND, "NaClO4", "Sodium perchlorate", 0xE5EBEE, "compound_naclo4"),
    POTASSIUM_PERCHLORATE(ChemicalKind.COMPOUND, "KClO4", "Potassium perchlorate", 0xDDD9EA, "compound_kclo4"),
    LITHIUM_BROMIDE(ChemicalKind.COMPOUND, "LiBr", "Lithium bromide", 0xD7E1E4, "compound_libr"),
    SODIUM_BROMIDE(ChemicalKind.COMPOUND, "NaBr", "Sodium bromide", 0xE6EAEB, "compound_nabr"),
    POTASSIUM_BROMIDE(ChemicalKind.COMPOUND, "KBr", "Potassium bromide", 0xE8E4D7, "compound_kbr"),
    MAGNESIUM_FLUORIDE(ChemicalKind.COMPOUND, "MgF2", "Magnesium fluoride", 0xDBE9EA, "compound_mgf2"),
    ALUMINIUM_FLUORIDE(ChemicalKind.COMPOUND, "AlF3", "Aluminium fluoride", 0xE8E7E0, "compound_alf3"),
    AMMONIUM_BICARBONATE(ChemicalKind.COMPOUND, "NH4HCO3", "Ammonium bicarbonate", 0xECECE5, "compound_nh4hco3"),
    TRISODIUM_PHOSPHATE(ChemicalKind.COMPOUND, "Na3PO4", "Trisodium phosphate", 0xE7ECEB, "compound_na3po4"),
    ALUMINIUM_TITANATE(ChemicalKind.COMPOUND, "Al2TiO5", "Aluminium titanate", 0x99A7AF, "compound_al2tio5"),
    BENZENE(ChemicalKind.COMPOUND, "C6H6", "Benzene", 0xC9DCE0, "compound_c6h6"),
    TOLUENE(ChemicalKind.COMPOUND, "C7H8", "Toluene", 0xD6C27B, "compound_c7h8"),
    ACETONE(ChemicalKind.COMPOUND, "C3H6O", "Acetone", 0xBFDCE2, "compound_c3h6o"),
    GLYCEROL(ChemicalKind.COMPOUND, "C3H8O3", "Glycerol", 0xD7E7E7, "compound_c3h8o3"),
    UREA(ChemicalKind.COMPOUND, "CH4N2O", "Urea", 0xE8EDF0, "compound_ch4n2o"),
    MELAMINE(ChemicalKind.COMPOUND, "C3H6N6", "Melamine", 0xE8E6DB, "compound_c3h6n6"),
    POLYACRYLONITRILE(ChemicalKind.COMPOUND, "(C3H3N)n", "Polyacrylonitrile", 0xD6D6CD, "compound_c3h3nn"),
    POLYVINYL_ACETATE(ChemicalKind.COMPOUND, "(C4H6O2)n", "Polyvinyl acetate", 0xD8D1A5, "compound_c4h6o2n"),
    PHENOL(ChemicalKind.COMPOUND, "C6H6O", "Phenol", 0xD9C9D7, "compound_c6h6o"),
    POLYETHER_ETHER_KETONE(ChemicalKind.COMPOUND, "(C19H12O3)n", "Polyether ether ketone", 0xA9681E, "compound_c19h12o3n"),
    /**
     * The remaining constants are all elements with four arguments, so each item id uses the
     * derived form. For example, "Sc" produces the kind's jsonId followed by "_sc".
     */
    SCANDIUM(ChemicalKind.ELEMENT, "Sc", "Scandium", 0xB8C2C7),
    BROMINE(ChemicalKind.ELEMENT, "Br", "Bromine", 0x8B3428),
    KRYPTON(ChemicalKind.ELEMENT, "Kr", "Krypton", 0xBCE8EF),
    RUBIDIUM(ChemicalKind.ELEMENT, "Rb", "Rubidium", 0xB58BC2),
    STRONTIUM(ChemicalKind.ELEMENT, "Sr", "Strontium", 0xD8CFAD),
    YTTRIUM(ChemicalKind.ELEMENT, "Y", "Yttrium", 0xB9C7C8),
    TECHNETIUM(ChemicalKind.ELEMENT, "Tc", "Technetium", 0x869A9C),
    RUTHENIUM(ChemicalKind.ELEMENT, "Ru", "Ruthenium", 0xAEB9BF),
    RHODIUM(ChemicalKind.ELEMENT, "Rh", "Rhodium", 0xC9D2D6),
    PALLADIUM(ChemicalKind.ELEMENT, "Pd", "Palladium", 0xC1CBD2),
    CADMIUM(ChemicalKind.ELEMENT, "Cd", "Cadmium", 0xC1AE84),
    INDIUM(ChemicalKind.ELEMENT, "In", "Indium", 0xA9A1AD),
    ANTIMONY(ChemicalKind.ELEMENT, "Sb", "Antimony", 0x858B91),
    TELLURIUM(ChemicalKind.ELEMENT, "Te", "Tellurium", 0xA78F69),
    XENON(ChemicalKind.ELEMENT, "Xe", "Xenon", 0xAECFEA),
    CAESIUM(ChemicalKind.ELEMENT, "Cs", "Caesium", 0xCBA9D2),
    LANTHANUM(ChemicalKind.ELEMENT, "La", "Lanthanum", 0xC6C9BE),
    CERIUM(ChemicalKind.ELEMENT, "Ce", "Cerium", 0xC9C4AA),
    PRASEODYMIUM(ChemicalKind.ELEMENT, "Pr", "Praseodymium", 0xB6C4A6),
    NEODYMIUM(ChemicalKind.ELEMENT, "Nd", "Neodymium", 0xB9AFC9),
    PROMETHIUM(ChemicalKind.ELEMENT, "Pm", "Promethium", 0x9FB99D),
    SAMARIUM(ChemicalKind.ELEMENT, "Sm", "Samarium", 0xC2B9AD),
    EUROPIUM(ChemicalKind.ELEMENT, "Eu", "Europium", 0xB8BEA8),
    GADOLINIUM(ChemicalKind.ELEMENT, "Gd", "Gadolinium", 0xA9B8AE),
    TERBIUM(ChemicalKind.ELEMENT, "Tb", "Terbium", 0x9DB89B),
    DYSPROSIUM(ChemicalKind.ELEMENT, "Dy", "Dysprosium", 0xABB3BD),
    HOLMIUM(ChemicalKind.ELEMENT, "Ho", "Holmium", 0xA9BEA9),
    ERBIUM(ChemicalKind.ELEMENT, "Er", "Erbium", 0xC0AFBB),
    THULIUM(ChemicalKind.ELEMENT, "Tm", "Thulium", 0x9FB5B8),
    YTTERBIUM(ChemicalKind.ELEMENT, "Yb", "Ytterbium", 0xB8B9A8),
    LUTETIUM(ChemicalKind.ELEMENT, "Lu", "Lutetium", 0xA8B3B7),
    HAFNIUM(ChemicalKind.ELEMENT, "Hf", "Hafnium", 0x8996A0),
    TANTALUM(ChemicalKind.ELEMENT, "Ta", "Tantalum", 0x596674),
    RHENIUM(ChemicalKind.ELEMENT, "Re", "Rhenium", 0x6E787E),
    OSMIUM(ChemicalKind.ELEMENT, "Os", "Osmium", 0x51677B),
    IRIDIUM(ChemicalKind.ELEMENT, "Ir", "Iridium", 0xC4C9D3),
    MERCURY(ChemicalKind.ELEMENT, "Hg", "Mercury", 0xC2C9CE),
    THALLIUM(ChemicalKind.ELEMENT, "Tl", "Thallium", 0x9BA78A),
    BISMUTH(ChemicalKind.ELEMENT, "Bi", "Bismuth", 0xB98EB5),
    POLONIUM(ChemicalKind.ELEMENT, "Po", "Polonium", 0x9CAC73),
    ASTATINE(ChemicalKind.ELEMENT, "At", "Astatine", 0x5F6755),
    RADON(ChemicalKind.ELEMENT, "Rn", "Radon", 0x7E9B88),
    FRANCIUM(ChemicalKind.ELEMENT, "Fr", "Francium", 0xA88294),
    RADIUM(ChemicalKind.ELEMENT, "Ra", "Radium", 0xC2C77E),
    ACTINIUM(ChemicalKind.ELEMENT, "Ac", "Actinium", 0xAABF78),
    THORIUM(ChemicalKind.ELEMENT, "Th", "Thorium", 0x909B79),
    PROTACTINIUM(ChemicalKind.ELEMENT, "Pa", "Protactinium", 0x778E76),
    URANIUM(ChemicalKind.ELEMENT, "U", "Uranium", 0x71884D),
    NEPTUNIUM(ChemicalKind.ELEMENT, "Np", "Neptunium", 0x657B63),
    PLUTONIUM(ChemicalKind.ELEMENT, "Pu", "Plutonium", 0x7C8660),
    AMERICIUM(ChemicalKind.ELEMENT, "Am", "Americium", 0x8D925A),
    CURIUM(ChemicalKind.ELEMENT, "Cm", "Curium", 0x657B77),
    BERKELIUM(ChemicalKind.ELEMENT, "Bk", "Berkelium", 0x637C6B),
    CALIFORNIUM(ChemicalKind.ELEMENT, "Cf", "Californium", 0x6F856B),
    EINSTEINIUM(ChemicalKind.ELEMENT, "Es", "Einsteinium", 0x776B88),
    FERMIUM(ChemicalKind.ELEMENT, "Fm", "Fermium", 0x677788),
    MENDELEVIUM(ChemicalKind.ELEMENT, "Md", "Mendelevium", 0x72728C),
    NOBELIUM(ChemicalKind.ELEMENT, "No", "Nobelium", 0x657385),
    LAWRENCIUM(ChemicalKind.ELEMENT, "Lr", "Lawrencium", 0x566D7C),
    RUTHERFORDIUM(ChemicalKind.ELEMENT, "Rf", "Rutherfordium", 0x5E6670),
    DUBNIUM(ChemicalKind.ELEMENT, "Db", "Dubnium", 0x68717A),
    SEABORGIUM(ChemicalKind.ELEMENT, "Sg", "Seaborgium", 0x596873),
    BOHRIUM(ChemicalKind.ELEMENT, "Bh", "Bohrium", 0x66736F),
    HASSIUM(ChemicalKind.ELEMENT, "Hs", "Hassium", 0x57656E),
    MEITNERIUM(ChemicalKind.ELEMENT, "Mt", "Meitnerium", 0x6D6472),
    DARMSTADTIUM(ChemicalKind.ELEMENT, "Ds", "Darmstadtium", 0x73727B),
    ROENTGENIUM(ChemicalKind.ELEMENT, "Rg", "Roentgenium", 0x777380),
    COPERNICIUM(ChemicalKind.ELEMENT, "Cn", "Copernicium", 0x667982),
    NIHONIUM(ChemicalKind.ELEMENT, "Nh", "Nihonium", 0x7B707A),
    FLEROVIUM(ChemicalKind.ELEMENT, "Fl", "Flerovium", 0x73787C),
    MOSCOVIUM(ChemicalKind.ELEMENT, "Mc", "Moscovium", 0x806F77),
    LIVERMORIUM(ChemicalKind.ELEMENT, "Lv", "Livermorium", 0x6C7775),
    TENNESSINE(ChemicalKind.ELEMENT, "Ts", "Tennessine", 0x675D72),
    /**
     * The semicolon closes the constant list, so any new entry goes before it. Appending at the
     * end keeps existing ordinals and lookup priority unchanged.
     */
    OGANESSON(ChemicalKind.ELEMENT, "Og", "Oganesson", 0x6B6F84);

    /**
     * Records whether the sample is an element or a compound. It is compared by identity in
     * fromUnit and supplies the prefix of both itemId() and sampleKey().
     */
    private final ChemicalKind kind;
    /**
     * Holds the formula text as written. fromUnit compares it case-sensitively, while fromKey
     * matches it case-insensitively through sampleKey().
     */
    private final String symbol;
    /**
     * Human-readable name. Neither lookup consults it, so two constants could share a name without
     * affecting fromUnit or fromKey.
     */
    private final String displayName;
    /**
     * Colour as an int written in hex; this enum only stores and returns it and never interprets
     * its bits.
     */
    private final int color;
    /**
     * Optional override for itemId(). Null means the id is derived from kind and symbol.
     */
    private final String customItemId;

    /**
     * Constructor for entries without an explicit item id. Passing null here is what tells
     * itemId() to build the derived form.
     */
    ChemicalSample(ChemicalKind kind, String symbol, String displayName, int color) {
        this(kind, symbol, displayName, color, null);
    }

    /**
     * Stores all values as given, with no validation. Every constant supplies a non-null kind and
     * symbol, and itemId(), sampleKey() and fromUnit depend on that, because they dereference both
     * without checks.
     */
    ChemicalSample(ChemicalKind kind, String symbol, String displayName, int color, String customItemId) {
        this.kind = kind;
        this.symbol = symbol;
        this.displayName = displayName;
        this.color = color;
        this.customItemId = customItemId;
    }

    public ChemicalKind kind() {
        return kind;
    }

    public String symbol() {
        return symbol;
    }

    public String displayName() {
        return displayName;
    }

    /**
     * Returns the stored value unchanged; the enum applies no masking or conversion.
     */
    public int color() {
        return color;
    }

    /**
     * Returns the override if one was given. Otherwise it returns the kind's jsonId, an
     * underscore, and the symbol reduced to lowercase letters and digits.
     */
    public String itemId() {
        // A custom id is returned unchanged: it is not lowercased, not filtered and not checked
        // against the kind prefix.
        if (customItemId != null) {
            return customItemId;
        }
        // Locale.ROOT keeps lowercasing independent of the default locale. Under a Turkish
        // default, for example, IODINE's "I" would lowercase to a dotless i, which the regex
        // strips, leaving nothing after the underscore. The regex then removes every run of
        // characters outside a-z and 0-9, so "(C2H4)n" becomes "c2h4n". Because case and
        // punctuation are discarded, two symbols of one kind that differ only in those would
        // derive the same id. An explicit item id keeps them apart.
        return kind.jsonId() + "_" + symbol.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "");
    }

    /**
     * Creates a fresh ChemicalUnit on every call from symbol, display name and kind; colour and
     * item id are not carried over. fromUnit reverses this using kind and symbol alone, so a unit
     * made here maps back to this constant unless an earlier constant shares both.
     */
    public ChemicalUnit unit() {
        return new ChemicalUnit(symbol, displayName, kind);
    }

    /**
     * Builds the kind's jsonId, a colon, then the symbol with its original case and punctuation,
     * so CARBON yields the jsonId followed by ":C". The string is rebuilt on every call, which
     * fromKey does once per constant it visits.
     */
    public String sampleKey() {
        return kind.jsonId() + ":" + symbol;
    }

    /**
     * Scans every constant linearly, so cost grows with the list. A match needs the same kind
     * instance and an exactly equal, case-sensitive symbol; the display name is ignored. A null
     * unit throws NullPointerException at unit.kind(), and a unit with a null symbol matches
     * nothing because equals(null) is false.
     */
    public static Optional<ChemicalSample> fromUnit(ChemicalUnit unit) {
        for (ChemicalSample sample : values()) {
            // Kind is checked first, so an element and a compound with the same symbol text stay
            // distinct. The first constant in declaration order that satisfies both tests wins.
            if (sample.kind == unit.kind() && sample.symbol.equals(unit.symbol())) {
                return Optional.of(sample);
            }
        }
        // Reached when no constant matches, including when the kind matches but the symbol differs
        // in case, as "co" does for cobalt's "Co", or has had its parentheses removed.
        return Optional.empty();
    }

    /**
     * Accepts the string that sampleKey() produces, tolerating surrounding whitespace and any
     * letter case. Null, empty and whitespace-only input all return empty.
     */
    public static Optional<ChemicalSample> fromKey(String key) {
        // This guard keeps strip() from being called on null. Because isBlank() is used, a key
        // made only of spaces returns empty without a scan.
        if (key == null || key.isBlank()) {
            return Optional.empty();
        }
        for (ChemicalSample sample : values()) {
            // The whole key is stripped, not its parts, so the jsonId plus ":Fe" matches IRON even
            // with spaces around it, but not with a space after the colon. equalsIgnoreCase
            // compares the full string, so a lowercase ":c" suffix matches CARBON and never
            // CALCIUM, whose longer "Ca" fails on length. If two same-kind symbols differed only
            // by case, the earlier constant would always win. strip() and sampleKey() run again
            // for each constant visited.
            if (sample.sampleKey().equalsIgnoreCase(key.strip())) {
                return Optional.of(sample);
            }
        }
        // Reached when nothing matches, including keys whose prefix is no kind's jsonId or whose
        // symbol belongs to no constant of that kind.
        return Optional.empty();
    }
}
