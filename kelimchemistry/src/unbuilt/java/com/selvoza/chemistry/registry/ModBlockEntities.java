/*
 * Declares the mod's block entity types, each binding a block entity constructor to the set of
 * blocks allowed to carry it, and queues them in a deferred register under the kelimchemistry
 * namespace, so CHEMISTRY_MACHINE gets the ID kelimchemistry:chemistry_machine. Each supplier
 * calls its ModBlocks holders only when the registry runs, so the listed blocks must already be
 * registered by then. register must be called with the mod event bus for any of these holders to
 * resolve.
 */
package com.selvoza.chemistry.registry;

import com.selvoza.chemistry.block.entity.ChemistryMachineBlockEntity;
import com.selvoza.chemistry.block.entity.EnergyCableBlockEntity;
import com.selvoza.chemistry.block.entity.FluidCableBlockEntity;
import com.selvoza.chemistry.block.entity.FluidTankBlockEntity;
import com.selvoza.chemistry.block.entity.ItemCableBlockEntity;
import com.selvoza.chemistry.block.entity.ServerCableBlockEntity;
import com.selvoza.chemistry.block.entity.StorageEndpointBlockEntity;
import com.selvoza.chemistry.block.entity.StorageInterfaceBlockEntity;
import com.selvoza.chemistry.block.entity.StorageServerBlockEntity;
import com.selvoza.chemistry.block.entity.ToolAssemblyTableBlockEntity;

import java.util.Set;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModBlockEntities {
    private static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITY_TYPES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "kelimchemistry");

    /**
     * One block entity class backs all fourteen listed blocks, and a block left out of this set is
     * not a valid holder of the type, so any new block that reuses ChemistryMachineBlockEntity
     * must be added here. Set.of throws on a duplicate or null entry, so listing the same block
     * twice fails when the register runs.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ChemistryMachineBlockEntity>> CHEMISTRY_MACHINE =
            BLOCK_ENTITY_TYPES.register("chemistry_machine", () -> new BlockEntityType<>(ChemistryMachineBlockEntity::new,
                    Set.<Block>of(ModBlocks.CHEMICAL_ANALYZER.get(), ModBlocks.DECOMPOSER.get(), ModBlocks.SYNTHESIZER.get(),
                            ModBlocks.MAKESHIFT_GENERATOR.get(), ModBlocks.COMBUSTION_GENERATOR.get(), ModBlocks.MAKESHIFT_ELECTRIC_FURNACE.get(),
                            ModBlocks.ELECTRIC_FURNACE.get(), ModBlocks.GEOTHERMAL_GENERATOR.get(),
                            ModBlocks.FUEL_CELL_GENERATOR.get(), ModBlocks.SMALL_ENERGY_BANK.get(), ModBlocks.ENERGY_BANK.get(),
                            ModBlocks.CHEMICAL_REACTOR.get(), ModBlocks.ALLOY_FURNACE.get(), ModBlocks.FLUID_PUMP.get())));
    /**
     * All four energy cable tiers, from uninsulated to reinforced, share EnergyCableBlockEntity.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<EnergyCableBlockEntity>> ENERGY_CABLE =
            BLOCK_ENTITY_TYPES.register("energy_cable", () -> new BlockEntityType<>(EnergyCableBlockEntity::new,
                    Set.<Block>of(ModBlocks.UNINSULATED_ENERGY_CABLE.get(), ModBlocks.MAKESHIFT_ENERGY_CABLE.get(), ModBlocks.ENERGY_CABLE.get(), ModBlocks.REINFORCED_ENERGY_CABLE.get())));
    /**
     * The three item cable tiers share one type, and the fluid cables below follow the same
     * pattern.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ItemCableBlockEntity>> ITEM_CABLE =
            BLOCK_ENTITY_TYPES.register("item_cable", () -> new BlockEntityType<>(ItemCableBlockEntity::new,
                    Set.<Block>of(ModBlocks.MAKESHIFT_ITEM_CABLE.get(), ModBlocks.ITEM_CABLE.get(), ModBlocks.REINFORCED_ITEM_CABLE.get())));
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<FluidCableBlockEntity>> FLUID_CABLE =
            BLOCK_ENTITY_TYPES.register("fluid_cable", () -> new BlockEntityType<>(FluidCableBlockEntity::new,
                    Set.<Block>of(ModBlocks.MAKESHIFT_FLUID_CABLE.get(), ModBlocks.FLUID_CABLE.get(), ModBlocks.REINFORCED_FLUID_CABLE.get())));
    /**
     * Both tank blocks use FluidTankBlockEntity.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<FluidTankBlockEntity>> FLUID_TANK =
            BLOCK_ENTITY_TYPES.register("fluid_tank", () -> new BlockEntityType<>(FluidTankBlockEntity::new,
                    Set.<Block>of(ModBlocks.WATER_TANK.get(), ModBlocks.HEAT_RESISTANT_TANK.get())));

    /**
     * A single-block type used only by the tool assembly table.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ToolAssemblyTableBlockEntity>> TOOL_ASSEMBLY_TABLE =
            BLOCK_ENTITY_TYPES.register("tool_assembly_table", () -> new BlockEntityType<>(ToolAssemblyTableBlockEntity::new,
                    Set.<Block>of(ModBlocks.TOOL_ASSEMBLY_TABLE.get())));

    /**
     * The storage server, server cable and interface each have a type of their own; among the
     * storage types, only the endpoint type is shared, by the import, export and storage endpoint
     * blocks.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<StorageServerBlockEntity>> STORAGE_SERVER =
            BLOCK_ENTITY_TYPES.register("storage_server", () -> new BlockEntityType<>(StorageServerBlockEntity::new,
                    Set.<Block>of(ModBlocks.STORAGE_SERVER.get())));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ServerCableBlockEntity>> SERVER_CABLE =
            BLOCK_ENTITY_TYPES.register("server_cable", () -> new BlockEntityType<>(ServerCableBlockEntity::new,
                    Set.<Block>of(ModBlocks.SERVER_CABLE.get())));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<StorageEndpointBlockEntity>> STORAGE_ENDPOINT =
            BLOCK_ENTITY_TYPES.register("storage_endpoint", () -> new BlockEntityType<>(StorageEndpointBlockEntity::new,
                    Set.<Block>of(ModBlocks.IMPORT_ENDPOINT.get(), ModBlocks.EXPORT_ENDPOINT.get(), ModBlocks.STORAGE_ENDPOINT.get())));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<StorageInterfaceBlockEntity>> STORAGE_INTERFACE =
            BLOCK_ENTITY_TYPES.register("storage_interface", () -> new BlockEntityType<>(StorageInterfaceBlockEntity::new,
                    Set.<Block>of(ModBlocks.STORAGE_INTERFACE.get())));

    private ModBlockEntities() {
    }

    /**
     * Attaches the deferred register to the mod bus; until this runs, none of the holders above is
     * bound to a registered type, so calling get on one has no value to return.
     */
    public static void register(IEventBus modBus) {
        BLOCK_ENTITY_TYPES.register(modBus);
    }
}
