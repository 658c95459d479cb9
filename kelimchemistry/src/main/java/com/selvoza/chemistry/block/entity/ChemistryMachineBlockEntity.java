/*
 * Runs one block entity that acts as any of several chemistry machines, among them analyzers,
 * decomposers, synthesizers, chemical reactors, generators, energy banks, furnaces and a fluid
 * pump. The machine kind is read from the block on every call. serverTick hands each server tick
 * to a routine for that kind. Every routine works on the shared nine-slot inventory, an energy
 * store sized in the constructor from the starting kind, and a one-slot fluid tank, and every
 * timed process reuses progress and maxProgress as its tick counter. Full-size energy banks pool
 * their stores with connected neighbours, split into bounded groups that share one transfer budget
 * per tick. Players and automation reach the same state through the Container methods, the menu
 * data bridge, the item, fluid and energy handlers and the recipe-lock commands; each change calls
 * setChanged and, where clients must see it, sends a block update whose payload is the full saved
 * tag.
 */
package com.selvoza.chemistry.block.entity;

import com.selvoza.chemistry.block.ChemicalReactorBlock;
import com.selvoza.chemistry.block.ChemistryMachineBlock;
import com.selvoza.chemistry.block.EnergyBankBlock;
import com.selvoza.chemistry.block.FuelCellGeneratorBlock;
import com.selvoza.chemistry.block.GeothermalGeneratorBlock;
import com.selvoza.chemistry.core.ChemicalAmount;
import com.selvoza.chemistry.core.ChemicalKind;
import com.selvoza.chemistry.core.ChemicalSample;
import com.selvoza.chemistry.core.ItemComposition;
import com.selvoza.chemistry.data.AlloyFurnaceRecipeRegistry;
import com.selvoza.chemistry.data.ChemicalReactionRegistry;
import com.selvoza.chemistry.data.CompositionRegistry;
import com.selvoza.chemistry.item.ResearchJournalItem;
import com.selvoza.chemistry.machine.AlloyFurnaceMode;
import com.selvoza.chemistry.machine.AlloyFurnaceRecipe;
import com.selvoza.chemistry.machine.ChemicalReaction;
import com.selvoza.chemistry.machine.ChemicalStack;
import com.selvoza.chemistry.machine.ChemistryEnergy;
import com.selvoza.chemistry.machine.ChemistryMachineData;
import com.selvoza.chemistry.machine.ChemistryMachineKind;
import com.selvoza.chemistry.machine.ChemistryRecipeDisplay;
import com.selvoza.chemistry.machine.CompoundDecomposition;
import com.selvoza.chemistry.machine.CompoundDecompositionCatalog;
import com.selvoza.chemistry.machine.EnergyBankSideMode;
import com.selvoza.chemistry.machine.MachineRecipeSettings;
import com.selvoza.chemistry.machine.SynthesisRecipeCatalog;
import com.selvoza.chemistry.menu.ChemistryMachineMenu;
import com.selvoza.chemistry.registry.ModBlockEntities;
import com.selvoza.chemistry.registry.ModItems;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Queue;
import java.util.Set;
import java.util.TreeSet;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.FluidTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.Containers;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.item.crafting.SmeltingRecipe;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.BucketPickup;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.access.ItemAccess;
import net.neoforged.neoforge.transfer.energy.EnergyHandler;
import net.neoforged.neoforge.transfer.energy.SimpleEnergyHandler;
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.neoforged.neoforge.transfer.fluid.FluidStacksResourceHandler;
import net.neoforged.neoforge.transfer.fluid.FluidUtil;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.item.VanillaContainerWrapper;
import net.neoforged.neoforge.transfer.transaction.Transaction;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

import org.jspecify.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements Container so vanilla helpers such as ContainerHelper and Containers.dropContents work
 * directly on the items list, and MenuProvider so the same object builds its menu. No kind is
 * stored in a field: each method asks kind(), and the switch expressions over ChemistryMachineKind
 * have no default, so adding a kind stops compilation until every switch handles it.
 */
public final class ChemistryMachineBlockEntity extends BlockEntity implements Container, MenuProvider {
    private static final Logger LOGGER = LoggerFactory.getLogger(ChemistryMachineBlockEntity.class);
    /**
     * Length of a decomposer run when the input has no compound decomposition entry; together with
     * DECOMPOSER_ENERGY_PER_TICK one such run costs 60 × 20 = 1,200 energy.
     */
    private static final int DECOMPOSER_PROCESS_TIME = 60;
    /**
     * With SYNTHESIZER_ENERGY_PER_TICK each synthesized item costs 80 × 30 = 2,400 energy, paid
     * one tick at a time.
     */
    private static final int SYNTHESIZER_PROCESS_TIME = 80;
    /**
     * The makeshift furnace below takes twice as long per item, 200 ticks against 100.
     */
    private static final int ELECTRIC_FURNACE_PROCESS_TIME = 100;
    private static final int MAKESHIFT_ELECTRIC_FURNACE_PROCESS_TIME = 200;
    private static final int ALLOY_FURNACE_SMELTING_PROCESS_TIME = 60;
    /**
     * Paid once, when the analyzer records a composition the journal has not yet unlocked, not on
     * every tick.
     */
    private static final int ANALYZER_ENERGY_COST = 400;
    private static final int DECOMPOSER_ENERGY_PER_TICK = 20;
    private static final int SYNTHESIZER_ENERGY_PER_TICK = 30;
    /**
     * Default capacity for processing machines and also for the makeshift generator.
     */
    private static final int MACHINE_ENERGY_CAPACITY = 20_000;
    private static final int CHEMICAL_REACTOR_ENERGY_CAPACITY = 40_000;
    private static final int GENERATOR_ENERGY_CAPACITY = 100_000;
    /**
     * Doubles as the push rate of full generators in transferEnergy and as the maxInsert of
     * ordinary machines in the constructor, so by default a machine accepts at most what one
     * generator pushes per tick.
     */
    private static final int GENERATOR_TRANSFER_PER_TICK = 400;
    /**
     * Size of the single tank slot in millibuckets, eight buckets of 1,000 mB; the menu reads it
     * as FLUID_CAPACITY whatever the kind.
     */
    private static final int PUMP_FLUID_CAPACITY = 8_000;
    /**
     * Ticks the pump waits on a chosen world source block before picking it up: ticks 1 to 9 only
     * count, and tick 10 takes the fluid.
     */
    private static final int PUMP_SOURCE_TICKS = 10;
    /**
     * The farthest-source search stops after visiting this many positions, or after this many
     * breadth-first steps from the intake.
     */
    private static final int PUMP_SOURCE_SEARCH_LIMIT = 4_096;
    private static final int PUMP_SOURCE_SEARCH_DISTANCE = 64;
    /**
     * Turns fractional analysis amounts into ints for ContainerData; an amount of 0.25 is sent as
     * 250.
     */
    private static final int AMOUNT_SCALE = 1_000;
    /**
     * Key under which synthesisSettings is saved and loaded.
     */
    private static final String SYNTHESIS_SETTINGS_KEY = "synthesis";
    /**
     * Cached resources used to test and move lava and water in the tank.
     */
    private static final FluidResource LAVA_RESOURCE = FluidResource.of(Fluids.LAVA);
    private static final FluidResource WATER_RESOURCE = FluidResource.of(Fluids.WATER);
    /**
     * Conventional item tags; in the alloy furnace's smelting mode an input must carry one of them
     * and also have a smelting recipe.
     */
    private static final TagKey<Item> ORES =
            TagKey.create(Registries.ITEM, Identifier.fromNamespaceAndPath("c", "ores"));
    private static final TagKey<Item> RAW_MATERIALS =
            TagKey.create(Registries.ITEM, Identifier.fromNamespaceAndPath("c", "raw_materials"));

    // Slot 8 holds the research journal.
    private final NonNullList<ItemStack> items = NonNullList.withSize(9, ItemStack.EMPTY);
    /**
     * Six filters, one per input slot 0 to 5 of the synthesizer and chemical reactor, plus an
     * optional locked recipe id; the recipe-lock methods below assign, clear and check them.
     */
    private final MachineRecipeSettings synthesisSettings = new MachineRecipeSettings(6);
    /**
     * Live bridge for the menu: each read is computed on demand by dataValue, and only PROGRESS
     * and MAX_PROGRESS can be written back.
     */
    private final ContainerData dataAccess = new ContainerData() {
        @Override
        public int get(int dataId) {
            return dataValue(dataId);
        }

        @Override
        public void set(int dataId, int value) {
            setDataValue(dataId, value);
        }

        @Override
        public int getCount() {
            return ChemistryMachineData.DATA_COUNT;
        }
    };
    /**
     * Every kind has this store; its capacity and its per-call insert and extract rates come from
     * the kind present when the entity was built.
     */
    private final SimpleEnergyHandler energyStorage;
    /**
     * One handler per face, used only by configurable energy banks; each reads the side masks when
     * called, so cycling a side needs no rebuild.
     */
    private final Map<Direction, EnergyHandler> energySideHandlers;
    /**
     * The single tank slot; the pump exposes it directly, the two generators only through the
     * restricted views below.
     */
    private final FluidStacksResourceHandler fluidStorage;
    /**
     * Insert-only view, so pipes can feed lava to a geothermal generator but cannot drain it.
     */
    private final ResourceHandler<FluidResource> geothermalFluidStorage;
    /**
     * Extract-only view, so the water a fuel cell makes can be drained but nothing can be pushed
     * in.
     */
    private final ResourceHandler<FluidResource> fuelCellFluidStorage;
    /**
     * What automation sees of the inventory, with placement and extraction rules applied.
     */
    private final ResourceHandler<ItemResource> itemStorage;
    /**
     * Cached smelting lookup; reused by the furnaces and by the placement checks.
     */
    private final RecipeManager.CachedCheck<SingleRecipeInput, SmeltingRecipe> smeltingRecipeCheck =
            RecipeManager.createCheck(RecipeType.SMELTING);
    /**
     * Ticks spent on the current process; with maxProgress it is shared by the crafting machines,
     * both furnaces and the fuel-cell cycle.
     */
    private int progress;
    /**
     * Length of the current process in ticks; zero means idle, and the menu shows an empty bar.
     */
    private int maxProgress;
    /**
     * Remaining burn ticks of the fuel item a generator has consumed; maxBurnTime keeps the full
     * length for the menu's gauge.
     */
    private int burnTime;
    private int maxBurnTime;
    /**
     * Pump countdown toward picking up a world source block; reset whenever the target changes or
     * becomes unusable.
     */
    private int sourcePickupProgress;
    /**
     * Counts producing ticks of the geothermal generator until one millibucket of lava is drained.
     */
    private int geothermalLavaUseProgress;
    /**
     * Written by both the geothermal and fuel-cell ticks as whether energy was produced this tick;
     * the menu reads it as ACTIVE.
     */
    private boolean geothermalProducing;
    /**
     * Bit n stands for the Direction with ordinal n (DOWN 0, UP 1, NORTH 2, SOUTH 3, WEST 4, EAST
     * 5); all six sides start as inputs and none as outputs.
     */
    private int energyInputMask = 0b111111;
    private int energyOutputMask;
    /**
     * Game time at which energyTransferredThisTick was last reset; Long.MIN_VALUE matches no real
     * tick, so a new bank reports no transfer.
     */
    private long energyTransferTick = Long.MIN_VALUE;
    private int energyTransferredThisTick;
    /**
     * Fill percent, 0 to 100, written onto every bank of a group by its root and synced to clients
     * for rendering.
     */
    private int energyBankVisualPercent;
    /**
     * Alloy furnace state: the mode and the id of the locked alloy recipe, empty when none is
     * locked.
     */
    private AlloyFurnaceMode alloyFurnaceMode = AlloyFurnaceMode.SMELTING;
    private String lockedAlloyRecipeId = "";
    /**
     * World source block the pump is counting down on, or null when no target is chosen.
     */
    private @Nullable BlockPos sourcePickupTarget;

    /**
     * The ternary chains choose capacity, maxInsert and maxExtract for the initial kind.
     * Generators get maxInsert 0 and machines maxExtract 0, so outside handlers can only pull from
     * generators and only push into machines, while both bank sizes get their own transfer rate
     * both ways. The fields are final, so a later change of block kind keeps these sizes.
     */
    public ChemistryMachineBlockEntity(final BlockPos pos, final BlockState state) {
        super(ModBlockEntities.CHEMISTRY_MACHINE.get(), pos, state);
        final ChemistryMachineKind initialKind = kindFromState(state);
        final boolean generator = initialKind == ChemistryMachineKind.GENERATOR
                || initialKind == ChemistryMachineKind.MAKESHIFT_GENERATOR
                || initialKind == ChemistryMachineKind.GEOTHERMAL_GENERATOR
                || initialKind == ChemistryMachineKind.FUEL_CELL_GENERATOR;
        final boolean energyBank = initialKind == ChemistryMachineKind.ENERGY_BANK;
        final boolean smallEnergyBank = initialKind == ChemistryMachineKind.SMALL_ENERGY_BANK;
        // A small energy bank gets 100,000 like a generator, a chemical reactor 40,000, and any
        // kind not named here 20,000.
        final int capacity = initialKind == ChemistryMachineKind.CHEMICAL_REACTOR ? CHEMICAL_REACTOR_ENERGY_CAPACITY
                : initialKind == ChemistryMachineKind.MAKESHIFT_GENERATOR ? MACHINE_ENERGY_CAPACITY
                : initialKind == ChemistryMachineKind.MAKESHIFT_ELECTRIC_FURNACE ? ChemistryEnergy.MAKESHIFT_ELECTRIC_FURNACE_CAPACITY
                : initialKind == ChemistryMachineKind.ALLOY_FURNACE ? ChemistryEnergy.ALLOY_FURNACE_CAPACITY
                : smallEnergyBank ? GENERATOR_ENERGY_CAPACITY
                : energyBank ? ChemistryEnergy.ENERGY_BANK_CAPACITY
                : generator ? GENERATOR_ENERGY_CAPACITY
                : MACHINE_ENERGY_CAPACITY;
        // Generators accept nothing from outside and pooled banks move their per-tick transfer
        // rate; every other kind takes in up to 400 per call.
        final int maxInsert = smallEnergyBank ? ChemistryEnergy.SMALL_ENERGY_BANK_TRANSFER_PER_TICK : energyBank ? ChemistryEnergy.ENERGY_BANK_TRANSFER_PER_TICK : generator ? 0 : GENERATOR_TRANSFER_PER_TICK;
        final int maxExtract = initialKind == ChemistryMachineKind.MAKESHIFT_GENERATOR ? ChemistryEnergy.MAKESHIFT_GENERATOR_OUTPUT_PER_TICK
                : smallEnergyBank ? ChemistryEnergy.SMALL_ENERGY_BANK_TRANSFER_PER_TICK
                : energyBank ? ChemistryEnergy.ENERGY_BANK_TRANSFER_PER_TICK
                : generator ? GENERATOR_TRANSFER_PER_TICK : 0;
        // Each change through the handler marks the block entity dirty so energy is saved; it
        // sends no client update by itself.
        this.energyStorage = new SimpleEnergyHandler(capacity, maxInsert, maxExtract) {
            @Override
            protected void onEnergyChanged(final int previousAmount) {
                ChemistryMachineBlockEntity.this.setChanged();
            }
        };
        this.energySideHandlers = createEnergySideHandlers();
        // isValid admits only slot 0 and only fluids the current kind allows through
        // canStoreFluid, so the tank on a kind without fluids accepts nothing.
        this.fluidStorage = new FluidStacksResourceHandler(1, PUMP_FLUID_CAPACITY) {
            @Override
            public boolean isValid(final int index, final FluidResource resource) {
                return index == 0
                        && ChemistryMachineBlockEntity.this.canStoreFluid(resource)
                        && super.isValid(index, resource);
            }

            @Override
            protected void onContentsChanged(final int index, final FluidStack previousContents) {
                ChemistryMachineBlockEntity.this.setChanged();
            }
        };
        this.geothermalFluidStorage = new InsertionOnlyFluidHandler(this.fluidStorage);
        this.fuelCellFluidStorage = new ExtractionOnlyFluidHandler(this.fluidStorage);
        // Wraps a vanilla view of this Container, so automated moves still reach setItem and
        // removeItem and their progress-reset logic.
        this.itemStorage = new MachineItemHandler(VanillaContainerWrapper.of(this));
    }

    /**
     * Read from the current block on each call rather than cached.
     */
    public ChemistryMachineKind kind() {
        return kindFromState(getBlockState());
    }

    /**
     * Falls back to ANALYZER when the block is not a ChemistryMachineBlock.
     */
    private static ChemistryMachineKind kindFromState(final BlockState state) {
        return state.getBlock() instanceof ChemistryMachineBlock block ? block.kind() : ChemistryMachineKind.ANALYZER;
    }

    /**
     * Both bank sizes use the per-side masks; only ENERGY_BANK also pools with its neighbours.
     */
    private boolean isConfigurableEnergyBank() {
        return this.kind() == ChemistryMachineKind.ENERGY_BANK
                || this.kind() == ChemistryMachineKind.SMALL_ENERGY_BANK;
    }

    /**
     * Other kinds expose their own store on every side. For banks a null side gets the DOWN
     * handler, and a face touching another ENERGY_BANK gets no handler, so cables cannot attach
     * between pooled blocks.
     */
    public @Nullable EnergyHandler energyHandler(final @Nullable Direction side) {
        if (!this.isConfigurableEnergyBank()) {
            return this.energyStorage;
        }
        if (side == null) {
            return this.energySideHandlers.get(Direction.DOWN);
        }
        return this.isAdjacentEnergyBank(side) ? null : this.energySideHandlers.get(side);
    }

    /**
     * Other kinds ignore the call and report INPUT. Otherwise the mode after the current one
     * rewrites this side's bit in both masks; for NORTH the mask is 1 << 2 = 4, so an OUTPUT mode
     * clears the 4 bit in energyInputMask and sets it in energyOutputMask. The block update then
     * syncs the masks to clients.
     */
    public EnergyBankSideMode cycleEnergyBankSide(final Direction side) {
        if (!this.isConfigurableEnergyBank()) {
            return EnergyBankSideMode.INPUT;
        }
        final EnergyBankSideMode mode = this.energyBankSideMode(side).next();
        final int mask = directionMask(side);
        if (mode.allowsInput()) {
            this.energyInputMask |= mask;
        } else {
            this.energyInputMask &= ~mask;
        }
        if (mode.allowsOutput()) {
            this.energyOutputMask |= mask;
        } else {
            this.energyOutputMask &= ~mask;
        }
        this.setChanged();
        if (this.level != null && !this.level.isClientSide()) {
            this.level.sendBlockUpdated(this.worldPosition, this.getBlockState(), this.getBlockState(), Block.UPDATE_CLIENTS);
        }
        return mode;
    }

    /**
     * A side with neither bit set also reads as INPUT, the same as a side with only the input bit.
     */
    public EnergyBankSideMode energyBankSideMode(final Direction side) {
        final boolean input = this.isEnergyInputSide(side);
        final boolean output = this.isEnergyOutputSide(side);
        if (input && output) {
            return EnergyBankSideMode.INPUT_OUTPUT;
        }
        return output ? EnergyBankSideMode.OUTPUT : EnergyBankSideMode.INPUT;
    }

    public boolean isEnergyInputSide(final Direction side) {
        return (this.energyInputMask & directionMask(side)) != 0;
    }

    public boolean isEnergyOutputSide(final Direction side) {
        return (this.energyOutputMask & directionMask(side)) != 0;
    }

    /**
     * Amount and capacity report the whole pooled group. insert and extract refuse a side not
     * configured for that direction or one touching another ENERGY_BANK, then cap the request by
     * what is left of the group's per-tick budget and record the amount moved on this bank.
     */
    private Map<Direction, EnergyHandler> createEnergySideHandlers() {
        final Map<Direction, EnergyHandler> handlers = new EnumMap<>(Direction.class);
        for (final Direction direction : Direction.values()) {
            handlers.put(direction, new EnergyHandler() {
                @Override
                public long getAmountAsLong() {
                    return ChemistryMachineBlockEntity.this.networkEnergyStored();
                }

                @Override
                public long getCapacityAsLong() {
                    return ChemistryMachineBlockEntity.this.networkEnergyCapacity();
                }

                @Override
                public int insert(final int amount, final TransactionContext transaction) {
                    if (!ChemistryMachineBlockEntity.this.isEnergyInputSide(direction)
                            || ChemistryMachineBlockEntity.this.isAdjacentEnergyBank(direction)) {
                        return 0;
                    }
                    final int inserted = ChemistryMachineBlockEntity.this.insertNetworkEnergy(
                            Math.min(amount, ChemistryMachineBlockEntity.this.remainingEnergyBankTransferThisTick()),
                            transaction
                    );
                    ChemistryMachineBlockEntity.this.recordEnergyTransfer(inserted);
                    return inserted;
                }

                @Override
                public int extract(final int amount, final TransactionContext transaction) {
                    if (!ChemistryMachineBlockEntity.this.isEnergyOutputSide(direction)
                            || ChemistryMachineBlockEntity.this.isAdjacentEnergyBank(direction)) {
                        return 0;
                    }
                    final int extracted = ChemistryMachineBlockEntity.this.extractNetworkEnergy(
                            Math.min(amount, ChemistryMachineBlockEntity.this.remainingEnergyBankTransferThisTick()),
                            transaction
                    );
                    ChemistryMachineBlockEntity.this.recordEnergyTransfer(extracted);
                    return extracted;
                }
            });
        }
        // Map.copyOf makes the map unmodifiable.
        return Map.copyOf(handlers);
    }

    /**
     * Breadth-first search over ENERGY_BANK neighbours from pos, which is itself counted whatever
     * stands there. It returns false as soon as the connected set exceeds
     * ENERGY_BANK_NETWORK_LIMIT, so a placement that would join groups into too large a component
     * is refused without walking all of it.
     */
    public static boolean canPlaceEnergyBank(final Level level, final BlockPos pos) {
        final Set<BlockPos> connected = new HashSet<>();
        final Queue<BlockPos> queue = new ArrayDeque<>();
        connected.add(pos);
        queue.add(pos);
        while (!queue.isEmpty()) {
            final BlockPos current = queue.remove();
            for (final Direction direction : Direction.values()) {
                final BlockPos neighbor = current.relative(direction);
                if (connected.contains(neighbor) || !isEnergyBank(level, neighbor)) {
                    continue;
                }
                connected.add(neighbor);
                if (connected.size() > ChemistryEnergy.ENERGY_BANK_NETWORK_LIMIT) {
                    return false;
                }
                queue.add(neighbor);
            }
        }
        return true;
    }

    /**
     * This block's own store, not the pooled total.
     */
    public int localEnergyStored() {
        return this.energyStorage.getAmountAsInt();
    }

    public void setLocalEnergyStored(final int amount) {
        // Clamped into 0..capacity: -5 becomes 0, and anything above capacity becomes capacity.
        this.energyStorage.set(Math.max(0, Math.min(this.energyStorage.getCapacityAsInt(), amount)));
        this.setChanged();
    }

    /**
     * For any kind but ENERGY_BANK the network is this entity alone, so the sum is just its own
     * amount; networkEnergyCapacity works the same way.
     */
    public int networkEnergyStored() {
        int stored = 0;
        for (final ChemistryMachineBlockEntity bank : this.energyBankNetwork()) {
            stored += bank.energyStorage.getAmountAsInt();
        }
        return stored;
    }

    public int networkEnergyCapacity() {
        int capacity = 0;
        for (final ChemistryMachineBlockEntity bank : this.energyBankNetwork()) {
            capacity += bank.energyStorage.getCapacityAsInt();
        }
        return capacity;
    }

    public int energyBankNetworkSize() {
        return this.energyBankNetwork().size();
    }

    /**
     * Other kinds return themselves. A pooled bank returns the first group member whose slot 0
     * holds an item, otherwise the first member, so every bank of a group resolves to the same
     * host for the charging slot.
     */
    public ChemistryMachineBlockEntity energyBankInventoryHost() {
        if (this.kind() != ChemistryMachineKind.ENERGY_BANK) {
            return this;
        }
        final List<ChemistryMachineBlockEntity> network = this.energyBankNetwork();
        for (final ChemistryMachineBlockEntity bank : network) {
            if (!bank.items.get(0).isEmpty()) {
                return bank;
            }
        }
        return network.isEmpty() ? this : network.getFirst();
    }

    /**
     * Null unless this is an ENERGY_BANK whose block reports MULTIBLOCK and whose group fills its
     * bounding box completely; otherwise the box is found from the minimum and maximum coordinates
     * of the members.
     */
    public @Nullable EnergyBankRenderInfo energyBankRenderInfo() {
        final BlockState state = this.getBlockState();
        if (this.kind() != ChemistryMachineKind.ENERGY_BANK
                || !(state.getBlock() instanceof EnergyBankBlock)
                || !state.getValue(EnergyBankBlock.MULTIBLOCK)) {
            return null;
        }
        final List<ChemistryMachineBlockEntity> network = this.energyBankNetwork();
        if (!isFilledEnergyBankCuboid(network)) {
            return null;
        }

        int minX = Integer.MAX_VALUE;
        int minY = Integer.MAX_VALUE;
        int minZ = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE;
        int maxY = Integer.MIN_VALUE;
        int maxZ = Integer.MIN_VALUE;
        for (final ChemistryMachineBlockEntity bank : network) {
            final BlockPos pos = bank.worldPosition;
            minX = Math.min(minX, pos.getX());
            minY = Math.min(minY, pos.getY());
            minZ = Math.min(minZ, pos.getZ());
            maxX = Math.max(maxX, pos.getX());
            maxY = Math.max(maxY, pos.getY());
            maxZ = Math.max(maxZ, pos.getZ());
        }
        return new EnergyBankRenderInfo(
                minX, minY, minZ, maxX, maxY, maxZ, state.getValue(EnergyBankBlock.CHARGE), this.energyBankVisualPercent
        );
    }

    /**
     * Inclusive block bounds of the group's box, the CHARGE state value and the 0 to 100 fill
     * percent.
     */
    public record EnergyBankRenderInfo(
            int minX, int minY, int minZ, int maxX, int maxY, int maxZ, int charge, int fillPercent
    ) {}

    /**
     * Only banks whose last recorded tick equals the current game time count, so totals from
     * earlier ticks read as zero without any reset step.
     */
    public int networkCurrentTransfer() {
        if (this.level == null) {
            return 0;
        }
        final long gameTime = this.level.getGameTime();
        int transferred = 0;
        for (final ChemistryMachineBlockEntity bank : this.energyBankNetwork()) {
            if (bank.energyTransferTick == gameTime) {
                transferred += bank.energyTransferredThisTick;
            }
        }
        return transferred;
    }

    /**
     * Whole group's budget left this tick. If the limit were 1,000 and members had already moved
     * 700, 300 remains; once 1,000 or more has moved it is 0.
     */
    private int remainingEnergyBankTransferThisTick() {
        final int limit = this.kind() == ChemistryMachineKind.SMALL_ENERGY_BANK ? ChemistryEnergy.SMALL_ENERGY_BANK_TRANSFER_PER_TICK : ChemistryEnergy.ENERGY_BANK_TRANSFER_PER_TICK;
        return Math.max(0, limit - this.networkCurrentTransfer());
    }

    /**
     * Fills members in network order inside the caller's transaction, so an aborted transaction
     * undoes every partial insert; a negative amount acts as 0.
     */
    private int insertNetworkEnergy(final int amount, final TransactionContext transaction) {
        int remaining = Math.max(0, amount);
        int inserted = 0;
        for (final ChemistryMachineBlockEntity bank : this.energyBankNetwork()) {
            if (remaining <= 0) {
                break;
            }
            final int accepted = bank.energyStorage.insert(remaining, transaction);
            inserted += accepted;
            remaining -= accepted;
        }
        return inserted;
    }

    /**
     * Drains members in network order, mirroring insertNetworkEnergy, under the same transaction.
     */
    private int extractNetworkEnergy(final int amount, final TransactionContext transaction) {
        int remaining = Math.max(0, amount);
        int extracted = 0;
        for (final ChemistryMachineBlockEntity bank : this.energyBankNetwork()) {
            if (remaining <= 0) {
                break;
            }
            final int removed = bank.energyStorage.extract(remaining, transaction);
            extracted += removed;
            remaining -= removed;
        }
        return extracted;
    }

    /**
     * The first non-zero transfer of a new game tick restarts the counter before adding; zero or
     * negative amounts and a missing level are ignored.
     */
    private void recordEnergyTransfer(final int amount) {
        if (amount <= 0 || this.level == null) {
            return;
        }
        final long gameTime = this.level.getGameTime();
        if (this.energyTransferTick != gameTime) {
            this.energyTransferTick = gameTime;
            this.energyTransferredThisTick = 0;
        }
        this.energyTransferredThisTick += amount;
    }

    /**
     * Faces touching another ENERGY_BANK are internal to the pool and take no outside transfer;
     * small banks never count here.
     */
    private boolean isAdjacentEnergyBank(final Direction side) {
        return this.kind() == ChemistryMachineKind.ENERGY_BANK
                && this.level != null
                && isEnergyBank(this.level, this.worldPosition.relative(side));
    }

    // Splits the connected bank component into groups of at most 27 blocks, taken in Y, Z, X order,
    // and returns the group that contains this bank.
    private List<ChemistryMachineBlockEntity> energyBankNetwork() {
        // Non-pooling kinds and entities without a level stand alone.
        if (this.level == null || this.kind() != ChemistryMachineKind.ENERGY_BANK) {
            return List.of(this);
        }
        final Set<BlockPos> component = collectEnergyBankComponent(this.level, this.worldPosition);
        final Comparator<BlockPos> order = Comparator
                .comparingInt(BlockPos::getY)
                .thenComparingInt(BlockPos::getZ)
                .thenComparingInt(BlockPos::getX);
        // Ordering by Y, then Z, then X makes each group's root the lowest position still left, so
        // every bank computes the same partition on its own.
        final Set<BlockPos> remaining = new TreeSet<>(order);
        remaining.addAll(component);

        while (!remaining.isEmpty()) {
            final BlockPos root = remaining.iterator().next();
            final Queue<BlockPos> queue = new ArrayDeque<>();
            final Set<BlockPos> queued = new LinkedHashSet<>();
            final List<BlockPos> group = new ArrayList<>(ChemistryEnergy.ENERGY_BANK_NETWORK_LIMIT);
            queue.add(root);
            queued.add(root);
            // Positions queued but not reached before the group fills stay in remaining and seed a
            // later group; remove returning false skips positions already taken.
            while (!queue.isEmpty() && group.size() < ChemistryEnergy.ENERGY_BANK_NETWORK_LIMIT) {
                final BlockPos current = queue.remove();
                if (!remaining.remove(current)) {
                    continue;
                }
                group.add(current);
                for (final Direction direction : Direction.values()) {
                    final BlockPos neighbor = current.relative(direction);
                    if (remaining.contains(neighbor) && queued.add(neighbor)) {
                        queue.add(neighbor);
                    }
                }
            }
            // The list keeps breadth-first order, so its first element is the group root;
            // updateEnergyBankChargeVisuals relies on this to elect one leader per group.
            if (group.contains(this.worldPosition)) {
                return group.stream()
                        .map(this.level::getBlockEntity)
                        .filter(ChemistryMachineBlockEntity.class::isInstance)
                        .map(ChemistryMachineBlockEntity.class::cast)
                        .toList();
            }
        }
        // Reached only when this position is missing from its own component.
        return List.of(this);
    }

    /**
     * found doubles as the visited set: each neighbour is added to test that it is new, then
     * removed again if it is not an ENERGY_BANK, so the result holds start plus every connected
     * bank.
     */
    private static Set<BlockPos> collectEnergyBankComponent(final Level level, final BlockPos start) {
        final Set<BlockPos> found = new HashSet<>();
        final Queue<BlockPos> queue = new ArrayDeque<>();
        found.add(start);
        queue.add(start);
        while (!queue.isEmpty()) {
            final BlockPos current = queue.remove();
            for (final Direction direction : Direction.values()) {
                final BlockPos neighbor = current.relative(direction);
                if (!found.add(neighbor)) {
                    continue;
                }
                if (isEnergyBank(level, neighbor)) {
                    queue.add(neighbor);
                } else {
                    found.remove(neighbor);
                }
            }
        }
        return found;
    }

    private static boolean isEnergyBank(final Level level, final BlockPos pos) {
        return level.getBlockEntity(pos) instanceof ChemistryMachineBlockEntity bank
                && bank.kind() == ChemistryMachineKind.ENERGY_BANK;
    }

    public ResourceHandler<ItemResource> itemHandler() {
        return this.itemStorage;
    }

    /**
     * The side is ignored; only the pump exposes the full tank, and processing machines, banks and
     * furnaces expose none.
     */
    public @Nullable ResourceHandler<FluidResource> fluidHandler(final @Nullable Direction side) {
        return switch (this.kind()) {
            case FLUID_PUMP -> this.fluidStorage;
            case GEOTHERMAL_GENERATOR -> this.geothermalFluidStorage;
            case FUEL_CELL_GENERATOR -> this.fuelCellFluidStorage;
            case ANALYZER, DECOMPOSER, SYNTHESIZER,
                 CHEMICAL_REACTOR, MAKESHIFT_GENERATOR, GENERATOR, SMALL_ENERGY_BANK, ENERGY_BANK,
                 MAKESHIFT_ELECTRIC_FURNACE, ELECTRIC_FURNACE, ALLOY_FURNACE, TOOL_ASSEMBLY_TABLE -> null;
        };
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable(this.kind().titleKey());
    }

    @Override
    public AbstractContainerMenu createMenu(final int containerId, final Inventory playerInventory, final Player player) {
        // The menu gets this entity as its Container and reads synced numbers through machineData.
        return new ChemistryMachineMenu(containerId, playerInventory, this);
    }

    public ContainerData machineData() {
        return this.dataAccess;
    }

    /**
     * Direction only matters by sign. With five recipes, current index 4 and direction +1 gives
     * floorMod(5, 5) = 0; current 0 and direction -3 gives floorMod(-1, 5) = 4. With no current
     * lock a positive direction picks the first entry and a negative one the last.
     */
    public boolean cycleSynthesisRecipe(final int direction) {
        if (!this.isRecipeConfigurableMachine() || direction == 0) {
            return false;
        }
        // Reactions cycle through the whole registry, but a journal must sit in slot 8; whether it
        // has unlocked anything is not checked here.
        if (this.kind() == ChemistryMachineKind.CHEMICAL_REACTOR) {
            if (!ResearchJournalItem.isJournal(this.items.get(8))) {
                return false;
            }
            final List<ChemicalReaction> reactions = ChemicalReactionRegistry.all();
            if (reactions.isEmpty()) {
                return false;
            }
            final String currentId = this.synthesisSettings.lockedRecipeId().orElse("");
            final int currentIndex = ChemicalReactionRegistry.indexOf(currentId);
            final int nextIndex = currentIndex < 0
                    ? (direction > 0 ? 0 : reactions.size() - 1)
                    : Math.floorMod(currentIndex + Integer.signum(direction), reactions.size());
            this.applyChemicalReactionLock(reactions.get(nextIndex));
            return true;
        }
        // Synthesis cycling visits only compositions the journal in slot 8 has unlocked, so
        // indices here are positions in this filtered list, not in the catalog.
        final List<ItemComposition> recipes = SynthesisRecipeCatalog.all().stream()
                .filter(composition -> this.journalUnlocks(composition.itemId()))
                .toList();
        if (recipes.isEmpty()) {
            return false;
        }

        final String currentId = this.synthesisSettings.lockedRecipeId().orElse("");
        int currentIndex = -1;
        for (int index = 0; index < recipes.size(); index++) {
            if (recipes.get(index).itemId().equals(currentId)) {
                currentIndex = index;
                break;
            }
        }
        final int nextIndex = currentIndex < 0
                ? (direction > 0 ? 0 : recipes.size() - 1)
                : Math.floorMod(currentIndex + Integer.signum(direction), recipes.size());
        this.applySynthesisRecipeLock(recipes.get(nextIndex));
        return true;
    }

    /**
     * recipeIndex indexes the full registry or catalog, not the filtered list cycling uses; a
     * synthesis composition the journal has not unlocked is refused.
     */
    public boolean selectSynthesisRecipe(final int recipeIndex) {
        if (!this.isRecipeConfigurableMachine()) {
            return false;
        }
        if (this.kind() == ChemistryMachineKind.CHEMICAL_REACTOR) {
            final ChemicalReaction reaction = ChemicalReactionRegistry.byIndex(recipeIndex).orElse(null);
            if (reaction == null || !ResearchJournalItem.isJournal(this.items.get(8))) {
                return false;
            }
            this.applyChemicalReactionLock(reaction);
            return true;
        }
        final ItemComposition composition = SynthesisRecipeCatalog.byIndex(recipeIndex).orElse(null);
        if (composition == null || !this.journalUnlocks(composition.itemId())) {
            return false;
        }
        this.applySynthesisRecipeLock(composition);
        return true;
    }

    /**
     * Returns false when there is nothing to clear, so callers can tell a no-op from a reset.
     */
    public boolean clearSynthesisRecipeLock() {
        if (!this.isRecipeConfigurableMachine()
                || (this.synthesisSettings.lockedRecipeId().isEmpty() && this.noSynthesisFilters())) {
            return false;
        }
        this.synthesisSettings.clearLockedRecipe();
        this.synthesisSettings.clearSlotFilters();
        this.settingsChanged();
        return true;
    }

    public AlloyFurnaceMode alloyFurnaceMode() {
        return this.alloyFurnaceMode;
    }

    /**
     * Entering ALLOYING with a missing or unknown locked id locks the registry's first recipe, so
     * the furnace never sits in alloy mode without a recipe while any exist.
     */
    public boolean cycleAlloyFurnaceMode() {
        if (this.kind() != ChemistryMachineKind.ALLOY_FURNACE) {
            return false;
        }
        this.alloyFurnaceMode = this.alloyFurnaceMode.next();
        if (this.alloyFurnaceMode == AlloyFurnaceMode.ALLOYING
                && AlloyFurnaceRecipeRegistry.find(this.lockedAlloyRecipeId).isEmpty()
                && !AlloyFurnaceRecipeRegistry.all().isEmpty()) {
            this.lockedAlloyRecipeId = AlloyFurnaceRecipeRegistry.all().getFirst().id().toString();
        }
        this.settingsChanged();
        return true;
    }

    /**
     * Same wrap-around stepping as cycleSynthesisRecipe; choosing a recipe also switches the
     * furnace to ALLOYING.
     */
    public boolean cycleAlloyRecipe(final int direction) {
        if (this.kind() != ChemistryMachineKind.ALLOY_FURNACE || direction == 0) {
            return false;
        }
        final List<AlloyFurnaceRecipe> recipes = AlloyFurnaceRecipeRegistry.all();
        if (recipes.isEmpty()) {
            return false;
        }
        final int currentIndex = AlloyFurnaceRecipeRegistry.indexOf(this.lockedAlloyRecipeId);
        final int nextIndex = currentIndex < 0
                ? (direction > 0 ? 0 : recipes.size() - 1)
                : Math.floorMod(currentIndex + Integer.signum(direction), recipes.size());
        this.alloyFurnaceMode = AlloyFurnaceMode.ALLOYING;
        this.lockedAlloyRecipeId = recipes.get(nextIndex).id().toString();
        this.settingsChanged();
        return true;
    }

    public boolean clearAlloyRecipeLock() {
        if (this.kind() != ChemistryMachineKind.ALLOY_FURNACE || this.lockedAlloyRecipeId.isEmpty()) {
            return false;
        }
        this.lockedAlloyRecipeId = "";
        this.settingsChanged();
        return true;
    }

    /**
     * Null when the id is empty or no longer names a registered recipe.
     */
    private @Nullable AlloyFurnaceRecipe lockedAlloyRecipe() {
        return AlloyFurnaceRecipeRegistry.find(this.lockedAlloyRecipeId).orElse(null);
    }

    /**
     * Filters can be edited only while no recipe is locked and only for slots 0 to 5. An empty
     * template clears the slot's filter; a non-empty one must be a sample, must be an element on
     * the reactor, and must match any sample already in that slot.
     */
    public boolean setSynthesisFilter(final int machineSlot, final ItemStack template) {
        if (!this.isRecipeConfigurableMachine()
                || machineSlot < 0
                || machineSlot >= 6
                || this.synthesisSettings.lockedRecipeId().isPresent()) {
            return false;
        }
        final ChemicalSample sample = template.isEmpty() ? null : ModItems.sampleForStack(template).orElse(null);
        if (!template.isEmpty() && sample == null) {
            return false;
        }
        if (this.kind() == ChemistryMachineKind.CHEMICAL_REACTOR
                && sample != null
                && sample.kind() != ChemicalKind.ELEMENT) {
            return false;
        }
        if (sample != null) {
            final ItemStack current = this.items.get(machineSlot);
            final ChemicalSample currentSample = ModItems.sampleForStack(current).orElse(null);
            if (!current.isEmpty() && currentSample != sample) {
                return false;
            }
            final String lockedId = this.synthesisSettings.lockedRecipeId().orElse(null);
            if (lockedId != null) {
                final ItemComposition composition = SynthesisRecipeCatalog.find(lockedId).orElse(null);
                if (composition == null || !SynthesisRecipeCatalog.requirements(composition).containsKey(sample)) {
                    return false;
                }
            }
        }
        // setSlotFilter reports whether the filter was applied; on false nothing is reset or
        // synced.
        if (!this.synthesisSettings.setSlotFilter(machineSlot, sample)) {
            return false;
        }
        this.settingsChanged();
        return true;
    }

    public @Nullable ChemicalSample synthesisFilter(final int machineSlot) {
        return this.synthesisSettings.slotFilter(machineSlot);
    }

    /**
     * Filters go to slots in ChemicalSample ordinal order of the required samples, so the same
     * recipe always gives the same slot layout.
     */
    private void applySynthesisRecipeLock(final ItemComposition composition) {
        this.synthesisSettings.setLockedRecipe(composition.itemId());
        this.synthesisSettings.assignSlotFilters(
                SynthesisRecipeCatalog.requirements(composition).keySet().stream()
                        .sorted(Comparator.comparingInt(Enum::ordinal))
                        .toList()
        );
        this.settingsChanged();
    }

    /**
     * One filter per reaction input, in the order the reaction lists its inputs.
     */
    private void applyChemicalReactionLock(final ChemicalReaction reaction) {
        this.synthesisSettings.setLockedRecipe(reaction.id());
        this.synthesisSettings.assignSlotFilters(
                reaction.inputs().stream().map(ChemicalStack::sample).toList()
        );
        this.settingsChanged();
    }

    private boolean isRecipeConfigurableMachine() {
        return this.kind() == ChemistryMachineKind.SYNTHESIZER || this.kind() == ChemistryMachineKind.CHEMICAL_REACTOR;
    }

    private boolean noSynthesisFilters() {
        for (int slot = 0; slot < this.synthesisSettings.slotCount(); slot++) {
            if (this.synthesisSettings.slotFilter(slot) != null) {
                return false;
            }
        }
        return true;
    }

    /**
     * Progress restarts so work begun under the old setting cannot finish under the new one; the
     * block update pushes the new settings to clients.
     */
    private void settingsChanged() {
        this.resetProgress();
        this.setChanged();
        if (this.level != null && !this.level.isClientSide()) {
            this.level.sendBlockUpdated(this.worldPosition, this.getBlockState(), this.getBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    /**
     * Loaded values are clamped into range, and missing keys give 0 or an empty id. A save without
     * energy_input_mask treats every side that is not an output as an input: an output mask of
     * 0b000001 gives an input mask of 0b111110.
     */
    @Override
    protected void loadAdditional(final ValueInput input) {
        super.loadAdditional(input);
        ContainerHelper.loadAllItems(input, this.items);
        this.progress = input.getIntOr("progress", 0);
        this.maxProgress = input.getIntOr("max_progress", 0);
        this.energyStorage.set(Math.min(
                this.energyStorage.getCapacityAsInt(),
                Math.max(0, input.getIntOr("energy", 0))
        ));
        this.burnTime = Math.max(0, input.getIntOr("burn_time", 0));
        this.maxBurnTime = Math.max(0, input.getIntOr("max_burn_time", 0));
        this.sourcePickupProgress = Math.max(0, input.getIntOr("source_pickup_progress", 0));
        this.geothermalLavaUseProgress = Math.max(0, Math.min(9, input.getIntOr("geothermal_lava_use_progress", 0)));
        // Masking with 0b111111 keeps only the six direction bits.
        this.energyOutputMask = input.getIntOr("energy_output_mask", 0) & 0b111111;
        this.energyInputMask = input.getInt("energy_input_mask")
                .map(mask -> mask & 0b111111)
                .orElse(~this.energyOutputMask & 0b111111);
        this.energyBankVisualPercent = Math.max(0, Math.min(100, input.getIntOr("energy_bank_visual_percent", 0)));
        this.alloyFurnaceMode = AlloyFurnaceMode.fromOrdinal(input.getIntOr("alloy_furnace_mode", 0));
        this.lockedAlloyRecipeId = input.getStringOr("locked_alloy_recipe", "");
        // The settings and the tank read their own entries; neither depends on the fields set
        // above.
        this.synthesisSettings.load(input, SYNTHESIS_SETTINGS_KEY);
        this.fluidStorage.deserialize(input);
    }

    /**
     * The bank fill percent and the alloy settings are written only for their own kinds, so other
     * kinds load them as their defaults.
     */
    @Override
    protected void saveAdditional(final ValueOutput output) {
        super.saveAdditional(output);
        output.putInt("progress", this.progress);
        output.putInt("max_progress", this.maxProgress);
        output.putInt("energy", this.energyStorage.getAmountAsInt());
        output.putInt("burn_time", this.burnTime);
        output.putInt("max_burn_time", this.maxBurnTime);
        output.putInt("source_pickup_progress", this.sourcePickupProgress);
        output.putInt("geothermal_lava_use_progress", this.geothermalLavaUseProgress);
        output.putInt("energy_input_mask", this.energyInputMask);
        output.putInt("energy_output_mask", this.energyOutputMask);
        if (this.kind() == ChemistryMachineKind.ENERGY_BANK) {
            output.putInt("energy_bank_visual_percent", this.energyBankVisualPercent);
        }
        if (this.kind() == ChemistryMachineKind.ALLOY_FURNACE) {
            output.putInt("alloy_furnace_mode", this.alloyFurnaceMode.ordinal());
            output.putString("locked_alloy_recipe", this.lockedAlloyRecipeId);
        }
        this.synthesisSettings.save(output, SYNTHESIS_SETTINGS_KEY);
        this.fluidStorage.serialize(output);
        ContainerHelper.saveAllItems(output, this.items);
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        // The packet carries getUpdateTag, which is the full saved state including items, so every
        // sendBlockUpdated call refreshes the whole client copy.
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public CompoundTag getUpdateTag(final HolderLookup.Provider provider) {
        return this.saveWithoutMetadata(provider);
    }

    /**
     * Drops the whole inventory, journal included, on the server only, before the block is
     * removed.
     */
    @Override
    public void preRemoveSideEffects(final BlockPos pos, final BlockState state) {
        if (this.level != null && !this.level.isClientSide()) {
            Containers.dropContents(this.level, pos, this);
        }
        super.preRemoveSideEffects(pos, state);
    }

    @Override
    public int getContainerSize() {
        return this.items.size();
    }

    @Override
    public boolean isEmpty() {
        for (final ItemStack stack : this.items) {
            if (!stack.isEmpty()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public ItemStack getItem(final int slot) {
        return this.items.get(slot);
    }

    @Override
    public ItemStack removeItem(final int slot, final int amount) {
        // A copy is taken first because ContainerHelper.removeItem shrinks the stored stack in
        // place, and the reset check needs the old contents.
        final ItemStack previous = this.items.get(slot).copy();
        final ItemStack stack = ContainerHelper.removeItem(this.items, slot, amount);
        if (!stack.isEmpty()) {
            this.setChangedAfterSlotChange(slot, previous, this.items.get(slot));
        }
        return stack;
    }

    @Override
    public ItemStack removeItemNoUpdate(final int slot) {
        // Takes the stack without the progress-reset check or any client sync.
        return ContainerHelper.takeItem(this.items, slot);
    }

    @Override
    public void setItem(final int slot, final ItemStack stack) {
        final ItemStack previous = this.items.get(slot).copy();
        this.items.set(slot, stack);
        // limitSize runs after the stack is stored, so it trims the stored object itself.
        stack.limitSize(this.getMaxStackSize(stack));
        this.setChangedAfterSlotChange(slot, previous, this.items.get(slot));
        if (this.level != null && !this.level.isClientSide()) {
            // Trace-level only, and only on the server.
            LOGGER.trace("Machine {} slot {} changed to {}", this.kind().id(), slot, stack);
        }
    }

    /**
     * Slot 8 takes a research journal only on ANALYZER, DECOMPOSER, SYNTHESIZER, CHEMICAL_REACTOR
     * and TOOL_ASSEMBLY_TABLE. Every other slot follows the kind's role; the pump and tool
     * assembly table accept nothing through this check.
     */
    @Override
    public boolean canPlaceItem(final int slot, final ItemStack stack) {
        if (slot == 8) {
            return this.kind() != ChemistryMachineKind.MAKESHIFT_GENERATOR
                    && this.kind() != ChemistryMachineKind.GENERATOR
                    && this.kind() != ChemistryMachineKind.GEOTHERMAL_GENERATOR
                    && this.kind() != ChemistryMachineKind.FUEL_CELL_GENERATOR
                    && this.kind() != ChemistryMachineKind.SMALL_ENERGY_BANK
                    && this.kind() != ChemistryMachineKind.ENERGY_BANK
                    && this.kind() != ChemistryMachineKind.MAKESHIFT_ELECTRIC_FURNACE
                    && this.kind() != ChemistryMachineKind.ELECTRIC_FURNACE
                    && this.kind() != ChemistryMachineKind.ALLOY_FURNACE
                    && this.kind() != ChemistryMachineKind.FLUID_PUMP
                    && ResearchJournalItem.isJournal(stack);
        }
        return switch (this.kind()) {
            // The analyzer takes only items that are not chemical samples.
            case ANALYZER -> slot == 0
                    && ModItems.sampleForStack(stack).isEmpty();
            // Non-sample items may go in for composition-based decomposition; samples only if the
            // compound catalog can split them.
            case DECOMPOSER -> {
                final ChemicalSample sample = ModItems.sampleForStack(stack).orElse(null);
                yield slot == 0
                        && (sample == null || CompoundDecompositionCatalog.canDecompose(sample));
            }
            case SYNTHESIZER, CHEMICAL_REACTOR -> this.canPlaceConfiguredSample(slot, stack);
            case MAKESHIFT_GENERATOR, GENERATOR -> slot == 0
                    && this.isFuel(stack);
            case GEOTHERMAL_GENERATOR -> slot == 0
                    && stack.is(Items.LAVA_BUCKET);
            // The fuel cell's slots are fixed: hydrogen in slot 0 and oxygen in slot 1.
            case FUEL_CELL_GENERATOR -> (slot == 0
                    && ModItems.sampleForStack(stack).orElse(null) == ChemicalSample.HYDROGEN)
                    || (slot == 1
                    && ModItems.sampleForStack(stack).orElse(null) == ChemicalSample.OXYGEN);
            // A bank's slot 0 takes any item that exposes an energy capability, to be charged.
            case SMALL_ENERGY_BANK, ENERGY_BANK -> slot == 0
                    && hasEnergyCapability(stack);
            case MAKESHIFT_ELECTRIC_FURNACE, ELECTRIC_FURNACE -> slot == 0
                    && this.isSmeltingInput(stack);
            case ALLOY_FURNACE -> this.canPlaceAlloyFurnaceItem(slot, stack);
            case FLUID_PUMP -> false;
            case TOOL_ASSEMBLY_TABLE -> false;
        };
    }

    /**
     * Only samples fit, and only elements on the reactor. Without a lock any sample passing the
     * slot's filter fits; with a lock a slot without a filter refuses everything, and a filtered
     * sample must also be required by the locked reaction or recipe.
     */
    private boolean canPlaceConfiguredSample(final int slot, final ItemStack stack) {
        if (slot < 0 || slot >= 6) {
            return false;
        }
        final ChemicalSample sample = ModItems.sampleForStack(stack).orElse(null);
        if (sample == null) {
            return false;
        }
        if (this.kind() == ChemistryMachineKind.CHEMICAL_REACTOR && sample.kind() != ChemicalKind.ELEMENT) {
            return false;
        }
        final ChemicalSample filter = this.synthesisSettings.slotFilter(slot);
        if (filter != null && filter != sample) {
            return false;
        }
        final String lockedId = this.synthesisSettings.lockedRecipeId().orElse(null);
        if (lockedId == null) {
            return true;
        }
        if (filter == null) {
            return false;
        }
        if (this.kind() == ChemistryMachineKind.CHEMICAL_REACTOR) {
            final ChemicalReaction lockedReaction = ChemicalReactionRegistry.find(lockedId).orElse(null);
            return lockedReaction != null && lockedReaction.requirements().containsKey(sample);
        }
        final ItemComposition lockedRecipe = SynthesisRecipeCatalog.find(lockedId).orElse(null);
        return lockedRecipe != null && SynthesisRecipeCatalog.requirements(lockedRecipe).containsKey(sample);
    }

    /**
     * In smelting mode only slot 0 takes ores or raw materials that have a smelting recipe. In
     * alloying mode the locked recipe decides slot by slot, and with no valid lock nothing fits.
     */
    private boolean canPlaceAlloyFurnaceItem(final int slot, final ItemStack stack) {
        if (slot < 0 || slot >= 3) {
            return false;
        }
        if (this.alloyFurnaceMode == AlloyFurnaceMode.SMELTING) {
            return slot == 0 && this.isMetallurgicalSmeltingInput(stack);
        }
        final AlloyFurnaceRecipe recipe = this.lockedAlloyRecipe();
        return recipe != null && recipe.acceptsInput(slot, stack);
    }

    /**
     * Container hook for what may be taken from a slot; slot 8 always may be. Outputs are takeable
     * per kind, such as slots 1 to 6 of the decomposer and slot 7 of the synthesizer; the
     * geothermal slot is takeable only once it holds an empty bucket.
     */
    public boolean canTakeItem(final Container into, final int slot, final ItemStack stack) {
        if (slot == 8) {
            return true;
        }
        return switch (this.kind()) {
            case ANALYZER -> slot == 0;
            case DECOMPOSER -> slot == 0 || (slot >= 1 && slot < 7);
            case SYNTHESIZER, CHEMICAL_REACTOR -> slot == 7;
            case MAKESHIFT_GENERATOR, GENERATOR -> slot == 0;
            case SMALL_ENERGY_BANK, ENERGY_BANK -> slot == 0;
            case MAKESHIFT_ELECTRIC_FURNACE, ELECTRIC_FURNACE -> slot == 1;
            case ALLOY_FURNACE -> slot == 3;
            case GEOTHERMAL_GENERATOR -> slot == 0 && stack.is(Items.BUCKET);
            case FUEL_CELL_GENERATOR -> slot == 0 || slot == 1;
            case FLUID_PUMP -> false;
            case TOOL_ASSEMBLY_TABLE -> false;
        };
    }

    @Override
    public boolean stillValid(final Player player) {
        return Container.stillValidBlockEntity(this, player);
    }

    /**
     * Empties every slot and also drops any process in progress.
     */
    @Override
    public void clearContent() {
        for (int i = 0; i < this.items.size(); i++) {
            this.items.set(i, ItemStack.EMPTY);
        }
        this.resetProgress();
        this.setChanged();
    }

    /**
     * Each kind with its own routine returns right after it. The rest of this method runs for the
     * analyzer, decomposer, synthesizer, chemical reactor and tool assembly table.
     */
    public void serverTick(final ServerLevel level, final BlockPos pos, final BlockState state) {
        if (this.kind() == ChemistryMachineKind.MAKESHIFT_GENERATOR
                || this.kind() == ChemistryMachineKind.GENERATOR) {
            this.serverTickGenerator(level, pos);
            return;
        }
        if (this.kind() == ChemistryMachineKind.GEOTHERMAL_GENERATOR) {
            this.serverTickGeothermalGenerator(level, pos);
            return;
        }
        if (this.kind() == ChemistryMachineKind.FUEL_CELL_GENERATOR) {
            this.serverTickFuelCellGenerator(level, pos);
            return;
        }
        if (this.kind() == ChemistryMachineKind.SMALL_ENERGY_BANK
                || this.kind() == ChemistryMachineKind.ENERGY_BANK) {
            this.serverTickEnergyBank(level, pos);
            return;
        }
        if (this.kind() == ChemistryMachineKind.FLUID_PUMP) {
            this.serverTickFluidPump(level, pos);
            return;
        }
        if (this.kind() == ChemistryMachineKind.MAKESHIFT_ELECTRIC_FURNACE
                || this.kind() == ChemistryMachineKind.ELECTRIC_FURNACE) {
            this.serverTickElectricFurnace(level, pos);
            return;
        }
        if (this.kind() == ChemistryMachineKind.ALLOY_FURNACE) {
            this.serverTickAlloyFurnace(level, pos);
            return;
        }
        // The analyzer never accumulates progress: each tick it only tries to record the current
        // input in the journal.
        if (this.kind() == ChemistryMachineKind.ANALYZER) {
            boolean changed = this.resetProgress();
            changed |= this.recordCurrentAnalysis(level);
            if (changed) {
                this.setChanged();
                sendBlockUpdate(level, pos, state);
            }
            return;
        }
        // When nothing can run, progress is dropped and the reactor's lit state cleared; an update
        // is sent only if something changed.
        if (!this.canRunCurrentRecipe()) {
            boolean changed = this.resetProgress();
            if (this.kind() == ChemistryMachineKind.CHEMICAL_REACTOR) {
                changed |= this.setChemicalReactorActive(level, pos, false);
            }
            if (changed) {
                this.setChanged();
                sendBlockUpdate(level, pos, this.getBlockState());
            }
            return;
        }

        // Recomputed every tick because the decomposer and reactor take their times from whatever
        // input currently matches.
        this.maxProgress = this.processTime();
        // A tick without enough stored energy stalls: progress keeps its value instead of
        // resetting, and the reactor goes unlit.
        if (!this.consumeEnergy(this.energyCostPerTick())) {
            if (this.kind() == ChemistryMachineKind.CHEMICAL_REACTOR) {
                this.setChemicalReactorActive(level, pos, false);
            }
            this.setChanged();
            return;
        }
        this.progress++;
        if (this.kind() == ChemistryMachineKind.CHEMICAL_REACTOR) {
            this.setChemicalReactorActive(level, pos, true);
        }
        // At completion progress restarts at 0; if no further run is possible, maxProgress is
        // zeroed as well so the menu shows idle.
        final boolean completed = this.progress >= this.maxProgress;
        boolean changed = false;
        if (completed) {
            this.progress = 0;
            changed = this.processCurrentRecipe(level);
            if (!this.canRunCurrentRecipe()) {
                this.maxProgress = 0;
                if (this.kind() == ChemistryMachineKind.CHEMICAL_REACTOR) {
                    changed |= this.setChemicalReactorActive(level, pos, false);
                }
            }
        }
        this.setChanged();
        if (changed) {
            sendBlockUpdate(level, pos, state);
        }
    }

    /**
     * Sends a block update whether or not progress was reset, because clients render the full tag,
     * items included.
     */
    private void setChangedAfterSlotChange(final int slot, final ItemStack previous, final ItemStack current) {
        if (this.shouldResetProgressAfterSlotChange(slot, previous, current)) {
            this.resetProgress();
        }
        this.setChanged();
        if (this.level != null && !this.level.isClientSide()) {
            this.level.sendBlockUpdated(this.worldPosition, this.getBlockState(), this.getBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    /**
     * The journal slot always resets progress. Input slots reset only when the item or its
     * components change, so topping up a stack with the same item keeps a run going.
     */
    private boolean shouldResetProgressAfterSlotChange(final int slot, final ItemStack previous, final ItemStack current) {
        if (slot == 8) {
            return true;
        }
        return switch (this.kind()) {
            case ANALYZER -> slot == 0;
            case DECOMPOSER -> slot == 0 && !isSameRecipeInput(previous, current);
            case SYNTHESIZER, CHEMICAL_REACTOR -> slot >= 0
                    && slot < 6
                    && !isSameRecipeInput(previous, current);
            case MAKESHIFT_GENERATOR, GENERATOR -> false;
            case GEOTHERMAL_GENERATOR -> false;
            case FUEL_CELL_GENERATOR -> false;
            case SMALL_ENERGY_BANK, ENERGY_BANK -> false;
            case MAKESHIFT_ELECTRIC_FURNACE, ELECTRIC_FURNACE -> slot == 0
                    && !isSameRecipeInput(previous, current);
            case ALLOY_FURNACE -> slot >= 0
                    && slot < 3
                    && !isSameRecipeInput(previous, current);
            case FLUID_PUMP -> false;
            case TOOL_ASSEMBLY_TABLE -> false;
        };
    }

    /**
     * Compares the item and its components but not the count; an empty stack matches only another
     * empty stack.
     */
    private static boolean isSameRecipeInput(final ItemStack previous, final ItemStack current) {
        if (previous.isEmpty() && current.isEmpty()) {
            return true;
        }
        return !previous.isEmpty() && !current.isEmpty() && ItemStack.isSameItemSameComponents(previous, current);
    }

    /**
     * Only the decomposer, synthesizer and reactor use this generic path; every other kind has its
     * own check.
     */
    private boolean canRunCurrentRecipe() {
        return switch (this.kind()) {
            case ANALYZER -> false;
            case DECOMPOSER -> this.canDecompose();
            case SYNTHESIZER -> this.canSynthesize();
            case CHEMICAL_REACTOR -> this.canReact();
            case MAKESHIFT_GENERATOR, GENERATOR -> false;
            case GEOTHERMAL_GENERATOR -> false;
            case FUEL_CELL_GENERATOR -> false;
            case SMALL_ENERGY_BANK, ENERGY_BANK -> false;
            case MAKESHIFT_ELECTRIC_FURNACE, ELECTRIC_FURNACE, ALLOY_FURNACE -> false;
            case FLUID_PUMP -> false;
            case TOOL_ASSEMBLY_TABLE -> false;
        };
    }

    private boolean processCurrentRecipe(final ServerLevel level) {
        return switch (this.kind()) {
            case ANALYZER -> false;
            case DECOMPOSER -> this.tryDecompose(level);
            case SYNTHESIZER -> this.trySynthesize();
            case CHEMICAL_REACTOR -> this.tryReact(level);
            case MAKESHIFT_GENERATOR, GENERATOR -> false;
            case GEOTHERMAL_GENERATOR -> false;
            case FUEL_CELL_GENERATOR -> false;
            case SMALL_ENERGY_BANK, ENERGY_BANK -> false;
            case MAKESHIFT_ELECTRIC_FURNACE, ELECTRIC_FURNACE, ALLOY_FURNACE -> false;
            case FLUID_PUMP -> false;
            case TOOL_ASSEMBLY_TABLE -> false;
        };
    }

    /**
     * Run length in ticks. Without a matching reaction the reactor falls back to 200, and the
     * alloy furnace in alloying mode without a valid lock also uses 200.
     */
    private int processTime() {
        return switch (this.kind()) {
            case ANALYZER -> 0;
            case DECOMPOSER -> {
                final CompoundDecomposition decomposition = this.previewCompoundDecomposition();
                yield decomposition == null ? DECOMPOSER_PROCESS_TIME : decomposition.processTime();
            }
            case SYNTHESIZER -> SYNTHESIZER_PROCESS_TIME;
            case CHEMICAL_REACTOR -> {
                final ChemicalReaction reaction = this.previewChemicalReaction();
                yield reaction == null ? 200 : reaction.processTime();
            }
            case MAKESHIFT_GENERATOR, GENERATOR, SMALL_ENERGY_BANK, ENERGY_BANK -> 0;
            case GEOTHERMAL_GENERATOR -> 0;
            case FUEL_CELL_GENERATOR -> 0;
            case MAKESHIFT_ELECTRIC_FURNACE -> MAKESHIFT_ELECTRIC_FURNACE_PROCESS_TIME;
            case ELECTRIC_FURNACE -> ELECTRIC_FURNACE_PROCESS_TIME;
            case ALLOY_FURNACE -> this.alloyFurnaceMode == AlloyFurnaceMode.SMELTING
                    ? ALLOY_FURNACE_SMELTING_PROCESS_TIME
                    : Optional.ofNullable(this.lockedAlloyRecipe())
                    .map(AlloyFurnaceRecipe::processTime)
                    .orElse(200);
            case FLUID_PUMP -> 0;
            case TOOL_ASSEMBLY_TABLE -> 0;
        };
    }

    /**
     * Energy per tick, mirroring processTime; the alloy furnace in alloying mode without a valid
     * lock falls back to 80.
     */
    private int energyCostPerTick() {
        return switch (this.kind()) {
            case ANALYZER -> 0;
            case DECOMPOSER -> {
                final CompoundDecomposition decomposition = this.previewCompoundDecomposition();
                yield decomposition == null ? DECOMPOSER_ENERGY_PER_TICK : decomposition.energyPerTick();
            }
            case SYNTHESIZER -> SYNTHESIZER_ENERGY_PER_TICK;
            case CHEMICAL_REACTOR -> {
                final ChemicalReaction reaction = this.previewChemicalReaction();
                yield reaction == null ? ChemistryEnergy.CHEMICAL_REACTOR_ENERGY_PER_TICK : reaction.energyPerTick();
            }
            case MAKESHIFT_GENERATOR, GENERATOR, SMALL_ENERGY_BANK, ENERGY_BANK -> 0;
            case GEOTHERMAL_GENERATOR -> 0;
            case FUEL_CELL_GENERATOR -> 0;
            case MAKESHIFT_ELECTRIC_FURNACE -> ChemistryEnergy.MAKESHIFT_ELECTRIC_FURNACE_ENERGY_PER_TICK;
            case ELECTRIC_FURNACE -> ChemistryEnergy.ELECTRIC_FURNACE_ENERGY_PER_TICK;
            case ALLOY_FURNACE -> this.alloyFurnaceMode == AlloyFurnaceMode.SMELTING
                    ? ChemistryEnergy.ALLOY_FURNACE_SMELTING_ENERGY_PER_TICK
                    : Optional.ofNullable(this.lockedAlloyRecipe())
                    .map(AlloyFurnaceRecipe::energyPerTick)
                    .orElse(80);
            case FLUID_PUMP -> 0;
            case TOOL_ASSEMBLY_TABLE -> 0;
        };
    }

    /**
     * Returns whether anything was non-zero, so callers send an update only on a real change.
     */
    private boolean resetProgress() {
        final boolean changed = this.progress != 0 || this.maxProgress != 0;
        this.progress = 0;
        this.maxProgress = 0;
        return changed;
    }

    private static void sendBlockUpdate(final ServerLevel level, final BlockPos pos, final BlockState state) {
        level.sendBlockUpdated(pos, state, state, Block.UPDATE_CLIENTS);
    }

    // Values synced to the menu through dataAccess.
    private int dataValue(final int dataId) {
        if (dataId == ChemistryMachineData.PROGRESS) {
            return this.progress;
        }
        if (dataId == ChemistryMachineData.MAX_PROGRESS) {
            return this.maxProgress;
        }
        if (dataId == ChemistryMachineData.ANALYSIS_STATUS) {
            return this.analysisStatus();
        }
        if (dataId == ChemistryMachineData.ANALYSIS_CONFIDENCE) {
            final ItemComposition composition = this.previewComposition();
            // Confidence is scaled by 10,000 and rounded, so 0.8734 travels as 8734.
            return composition == null ? 0 : (int) Math.round(composition.confidence() * 10_000.0);
        }
        if (dataId == ChemistryMachineData.ANALYSIS_OUTPUT_COUNT) {
            final ItemComposition composition = this.previewComposition();
            // Capped at MAX_ANALYSIS_OUTPUTS, the number of rows the data slots have room for.
            return composition == null ? 0 : Math.min(ChemistryMachineData.MAX_ANALYSIS_OUTPUTS, composition.outputs().size());
        }
        if (dataId == ChemistryMachineData.ENERGY) {
            // Pooled banks report the group totals; every other kind, the small bank included,
            // reports its own store.
            return this.kind() == ChemistryMachineKind.ENERGY_BANK ? this.networkEnergyStored() : this.energyStorage.getAmountAsInt();
        }
        if (dataId == ChemistryMachineData.ENERGY_CAPACITY) {
            return this.kind() == ChemistryMachineKind.ENERGY_BANK ? this.networkEnergyCapacity() : this.energyStorage.getCapacityAsInt();
        }
        if (dataId == ChemistryMachineData.BURN_TIME) {
            return this.burnTime;
        }
        if (dataId == ChemistryMachineData.MAX_BURN_TIME) {
            return this.maxBurnTime;
        }
        if (dataId == ChemistryMachineData.FLUID_AMOUNT) {
            return this.fluidStorage.getAmountAsInt(0);
        }
        if (dataId == ChemistryMachineData.FLUID_CAPACITY) {
            return PUMP_FLUID_CAPACITY;
        }
        if (dataId == ChemistryMachineData.ACTIVE) {
            // Also set by the fuel cell, so ACTIVE covers both generators.
            return this.geothermalProducing ? 1 : 0;
        }
        if (dataId == ChemistryMachineData.SIDE_OUTPUT_MASK) {
            return this.energyOutputMask;
        }
        if (dataId == ChemistryMachineData.SIDE_INPUT_MASK) {
            return this.energyInputMask;
        }
        if (dataId == ChemistryMachineData.ENERGY_BANK_COUNT) {
            return this.kind() == ChemistryMachineKind.ENERGY_BANK ? this.energyBankNetworkSize() : 0;
        }
        if (dataId == ChemistryMachineData.ENERGY_TRANSFER) {
            return this.isConfigurableEnergyBank() ? this.networkCurrentTransfer() : 0;
        }
        if (dataId == ChemistryMachineData.LOCKED_SYNTHESIS_RECIPE) {
            // Sent as index plus 1 in the reactor registry or the synthesis catalog, so 0 means no
            // lock or an id that no longer resolves.
            return this.synthesisSettings.lockedRecipeId()
                    .map(id -> this.kind() == ChemistryMachineKind.CHEMICAL_REACTOR
                            ? ChemicalReactionRegistry.indexOf(id)
                            : SynthesisRecipeCatalog.indexOf(id))
                    .filter(index -> index >= 0)
                    .map(index -> index + 1)
                    .orElse(0);
        }
        if (dataId == ChemistryMachineData.ALLOY_FURNACE_MODE) {
            return this.kind() == ChemistryMachineKind.ALLOY_FURNACE ? this.alloyFurnaceMode.ordinal() : 0;
        }
        if (dataId == ChemistryMachineData.LOCKED_ALLOY_RECIPE) {
            final int index = AlloyFurnaceRecipeRegistry.indexOf(this.lockedAlloyRecipeId);
            return this.kind() == ChemistryMachineKind.ALLOY_FURNACE && index >= 0 ? index + 1 : 0;
        }
        if (dataId == ChemistryMachineData.ALLOY_INPUT_COUNT) {
            if (this.kind() != ChemistryMachineKind.ALLOY_FURNACE) {
                return 0;
            }
            if (this.alloyFurnaceMode == AlloyFurnaceMode.SMELTING) {
                return 1;
            }
            final AlloyFurnaceRecipe recipe = this.lockedAlloyRecipe();
            return recipe == null ? 0 : recipe.inputs().size();
        }
        // Each filter is sent as the sample's ordinal plus 1, with 0 meaning no filter.
        for (int slot = 0; slot < this.synthesisSettings.slotCount(); slot++) {
            if (dataId == ChemistryMachineData.synthesisFilter(slot)) {
                final ChemicalSample sample = this.synthesisSettings.slotFilter(slot);
                return sample == null ? 0 : sample.ordinal() + 1;
            }
        }

        // Three values per analysis row: sample ordinal plus 1, measure unit ordinal and amount
        // times AMOUNT_SCALE; rows past the composition's outputs read as 0.
        for (int row = 0; row < ChemistryMachineData.MAX_ANALYSIS_OUTPUTS; row++) {
            final ChemicalAmount amount = this.analysisOutput(row);
            if (dataId == ChemistryMachineData.outputSample(row)) {
                return amount == null
                        ? 0
                        : ChemicalSample.fromUnit(amount.unit()).map(sample -> sample.ordinal() + 1).orElse(0);
            }
            if (dataId == ChemistryMachineData.outputMeasureUnit(row)) {
                return amount == null ? 0 : amount.measureUnit().ordinal();
            }
            if (dataId == ChemistryMachineData.outputAmount(row)) {
                return amount == null ? 0 : (int) Math.round(amount.amount() * AMOUNT_SCALE);
            }
        }
        return 0;
    }

    /**
     * Lets the client copy of the menu data update the two progress fields; every other id is
     * read-only.
     */
    private void setDataValue(final int dataId, final int value) {
        if (dataId == ChemistryMachineData.PROGRESS) {
            this.progress = value;
        } else if (dataId == ChemistryMachineData.MAX_PROGRESS) {
            this.maxProgress = value;
        }
    }

    /**
     * Empty for the listed kinds or an empty slot 0, no data when slot 0's item has no registered
     * composition, otherwise ready.
     */
    private int analysisStatus() {
        if (this.kind() == ChemistryMachineKind.SYNTHESIZER
                || this.kind() == ChemistryMachineKind.CHEMICAL_REACTOR
                || this.kind() == ChemistryMachineKind.GENERATOR
                || this.kind() == ChemistryMachineKind.GEOTHERMAL_GENERATOR
                || this.kind() == ChemistryMachineKind.FUEL_CELL_GENERATOR
                || this.kind() == ChemistryMachineKind.ENERGY_BANK
                || this.kind() == ChemistryMachineKind.ELECTRIC_FURNACE
                || this.kind() == ChemistryMachineKind.FLUID_PUMP
                || this.items.get(0).isEmpty()) {
            return ChemistryMachineData.ANALYSIS_EMPTY;
        }
        return this.previewComposition() == null ? ChemistryMachineData.ANALYSIS_NO_DATA : ChemistryMachineData.ANALYSIS_READY;
    }

    /**
     * Null for rows outside the composition's outputs or beyond the synced row count.
     */
    private ChemicalAmount analysisOutput(final int row) {
        final ItemComposition composition = this.previewComposition();
        if (composition == null || row < 0 || row >= composition.outputs().size() || row >= ChemistryMachineData.MAX_ANALYSIS_OUTPUTS) {
            return null;
        }
        return composition.outputs().get(row);
    }

    /**
     * Looks up CompositionRegistry by the registry id string of the item in slot 0; the listed
     * kinds have no composition to show.
     */
    private ItemComposition previewComposition() {
        if (this.kind() == ChemistryMachineKind.SYNTHESIZER
                || this.kind() == ChemistryMachineKind.CHEMICAL_REACTOR
                || this.kind() == ChemistryMachineKind.GENERATOR
                || this.kind() == ChemistryMachineKind.GEOTHERMAL_GENERATOR
                || this.kind() == ChemistryMachineKind.FUEL_CELL_GENERATOR
                || this.kind() == ChemistryMachineKind.ENERGY_BANK
                || this.kind() == ChemistryMachineKind.ELECTRIC_FURNACE
                || this.kind() == ChemistryMachineKind.FLUID_PUMP) {
            return null;
        }
        final ItemStack input = this.items.get(0);
        if (input.isEmpty()) {
            return null;
        }
        final Identifier inputId = BuiltInRegistries.ITEM.getKey(input.getItem());
        return inputId == null ? null : CompositionRegistry.find(inputId.toString()).orElse(null);
    }

    /**
     * Costs ANALYZER_ENERGY_COST only when a journal is present and lacks this composition, so
     * once unlocked the analyzer stops spending energy on the same item. With too little energy
     * nothing is recorded and the attempt repeats on later ticks.
     */
    private boolean recordCurrentAnalysis(final ServerLevel level) {
        final ItemComposition composition = this.previewComposition();
        final ItemStack journal = this.items.get(8);
        if (composition == null
                || !ResearchJournalItem.isJournal(journal)
                || ResearchJournalItem.isUnlocked(journal, composition.itemId())) {
            return false;
        }
        if (!this.consumeEnergy(ANALYZER_ENERGY_COST)) {
            return false;
        }
        return ResearchJournalItem.unlock(journal, composition.itemId(), level);
    }

    private boolean journalUnlocks(final String itemId) {
        return ResearchJournalItem.isUnlocked(this.items.get(8), itemId);
    }

    /**
     * Two routes. A sample with a catalog decomposition needs a journal, enough input count and
     * room for the products. Any other sample cannot be decomposed, and a non-sample item needs a
     * composition the journal has unlocked plus room for its sample products.
     */
    private boolean canDecompose() {
        final CompoundDecomposition decomposition = this.previewCompoundDecomposition();
        if (decomposition != null) {
            final List<ItemStack> products = ChemistryRecipeDisplay.sampleStacks(decomposition.outputs());
            return ResearchJournalItem.isJournal(this.items.get(8))
                    && this.matchesCompoundInput(decomposition.input())
                    && !products.isEmpty()
                    && this.canInsertProducts(products);
        }
        if (ModItems.sampleForStack(this.items.get(0)).isPresent()) {
            return false;
        }
        final ItemComposition composition = this.previewComposition();
        if (composition == null || !this.journalUnlocks(composition.itemId())) {
            return false;
        }
        final List<ItemStack> products = this.sampleProducts(composition);
        return !products.isEmpty() && this.canInsertProducts(products);
    }

    /**
     * The locked or first matching composition must also resolve to a real item other than air,
     * with room in slot 7.
     */
    private boolean canSynthesize() {
        final SynthesisMatch match = this.findSynthesisMatch();
        if (match == null) {
            return false;
        }
        final Item resultItem = BuiltInRegistries.ITEM.getValue(Identifier.parse(match.composition().itemId()));
        return resultItem != null
                && resultItem != Items.AIR
                && this.canAcceptSynthesisResult(resultItem);
    }

    /**
     * Needs a matching reaction, a journal in slot 8 and room in slot 7 for the full output stack.
     */
    private boolean canReact() {
        final ChemicalReaction reaction = this.previewChemicalReaction();
        if (reaction != null && ResearchJournalItem.isJournal(this.items.get(8))) {
            final ItemStack output = reactionOutput(reaction);
            return !output.isEmpty() && this.canAcceptReactionResult(output);
        }
        return false;
    }

    /**
     * Every condition from canDecompose is checked again before input is consumed, so a failed
     * check leaves the inventory untouched.
     */
    private boolean tryDecompose(final ServerLevel level) {
        final CompoundDecomposition decomposition = this.previewCompoundDecomposition();
        if (decomposition != null) {
            final List<ItemStack> products = ChemistryRecipeDisplay.sampleStacks(decomposition.outputs());
            if (!ResearchJournalItem.isJournal(this.items.get(8))
                    || !this.matchesCompoundInput(decomposition.input())
                    || products.isEmpty()
                    || !this.canInsertProducts(products)) {
                return false;
            }
            this.consumeCompoundInput(decomposition.input());
            for (final ItemStack product : products) {
                this.insertProduct(product.copy());
            }
            this.unlockProducedSamples(level, products);
            return true;
        }
        final ItemStack input = this.items.get(0);
        if (input.isEmpty()) {
            return false;
        }
        final Identifier inputId = BuiltInRegistries.ITEM.getKey(input.getItem());
        if (inputId == null) {
            return false;
        }
        final ItemComposition composition = CompositionRegistry.find(inputId.toString()).orElse(null);
        if (composition == null || !this.journalUnlocks(composition.itemId())) {
            return false;
        }
        final List<ItemStack> products = this.sampleProducts(composition);
        if (products.isEmpty() || !this.canInsertProducts(products)) {
            return false;
        }

        // The composition route always consumes exactly one input item, whatever the stack size.
        input.shrink(1);
        if (input.isEmpty()) {
            this.items.set(0, ItemStack.EMPTY);
        }
        for (final ItemStack product : products) {
            this.insertProduct(product.copy());
        }
        this.unlockProducedSamples(level, products);
        return true;
    }

    /**
     * Null for other kinds, for non-sample inputs and for samples without a catalog entry.
     */
    private CompoundDecomposition previewCompoundDecomposition() {
        if (this.kind() != ChemistryMachineKind.DECOMPOSER) {
            return null;
        }
        final ChemicalSample primary = ModItems.sampleForStack(this.items.get(0)).orElse(null);
        return primary == null ? null : CompoundDecompositionCatalog.find(primary).orElse(null);
    }

    /**
     * The sample must match and the stack must hold at least the required count; a catalog entry
     * may need several items per run.
     */
    private boolean matchesCompoundInput(final ChemicalStack required) {
        final ItemStack stack = this.items.get(0);
        return ModItems.sampleForStack(stack).orElse(null) == required.sample()
                && stack.getCount() >= required.count();
    }

    private void consumeCompoundInput(final ChemicalStack required) {
        final ItemStack stack = this.items.get(0);
        stack.shrink(required.count());
        if (stack.isEmpty()) {
            this.items.set(0, ItemStack.EMPTY);
        }
    }

    /**
     * Consumes each required sample in its listed count, then adds one result item to slot 7.
     */
    private boolean trySynthesize() {
        final SynthesisMatch match = this.findSynthesisMatch();
        if (match == null) {
            return false;
        }
        final Item resultItem = BuiltInRegistries.ITEM.getValue(Identifier.parse(match.composition().itemId()));
        if (resultItem == null || resultItem == Items.AIR || !this.canAcceptSynthesisResult(resultItem)) {
            return false;
        }
        for (final Map.Entry<ChemicalSample, Integer> requirement : match.requiredSamples().entrySet()) {
            this.consumeSample(requirement.getKey(), requirement.getValue());
        }
        final ItemStack result = this.items.get(7);
        if (result.isEmpty()) {
            this.items.set(7, new ItemStack(resultItem));
        } else {
            result.grow(1);
        }
        return true;
    }

    /**
     * Unlike synthesis, the whole output stack of the reaction goes into slot 7, and the output
     * sample is unlocked in the journal.
     */
    private boolean tryReact(final ServerLevel level) {
        final ChemicalReaction reaction = this.previewChemicalReaction();
        if (reaction == null || !ResearchJournalItem.isJournal(this.items.get(8))) {
            return false;
        }
        final ItemStack produced = reactionOutput(reaction);
        if (produced.isEmpty() || !this.canAcceptReactionResult(produced)) {
            return false;
        }
        for (final Map.Entry<ChemicalSample, Integer> requirement : reaction.requirements().entrySet()) {
            this.consumeSample(requirement.getKey(), requirement.getValue());
        }
        final ItemStack result = this.items.get(7);
        if (result.isEmpty()) {
            this.items.set(7, produced);
        } else {
            result.grow(produced.getCount());
        }
        ResearchJournalItem.unlockChemical(
                this.items.get(8), reaction.output().sample(), level
        );
        return true;
    }

    /**
     * Non-sample products are skipped; only chemical samples are passed to the journal.
     */
    private void unlockProducedSamples(final ServerLevel level, final List<ItemStack> products) {
        final List<ChemicalSample> samples = products.stream()
                .map(ModItems::sampleForStack)
                .flatMap(Optional::stream)
                .toList();
        ResearchJournalItem.unlockChemicals(this.items.get(8), samples, level);
    }

    /**
     * Locked: only that reaction counts, and only if the inputs match it exactly. Unlocked: the
     * first matching reaction in registry order wins.
     */
    private @Nullable ChemicalReaction previewChemicalReaction() {
        if (this.kind() != ChemistryMachineKind.CHEMICAL_REACTOR) {
            return null;
        }
        final Map<ChemicalSample, Integer> available = this.sampleCounts();
        if (available.isEmpty()) {
            return null;
        }
        final String lockedRecipeId = this.synthesisSettings.lockedRecipeId().orElse(null);
        if (lockedRecipeId != null) {
            final ChemicalReaction reaction = ChemicalReactionRegistry.find(lockedRecipeId).orElse(null);
            return matchesReaction(reaction, available) ? reaction : null;
        }
        for (final ChemicalReaction reaction : ChemicalReactionRegistry.all()) {
            if (matchesReaction(reaction, available)) {
                return reaction;
            }
        }
        return null;
    }

    /**
     * Both counts and the exact set of samples must fit. Required {HYDROGEN 2, OXYGEN 1} matches
     * available {HYDROGEN 3, OXYGEN 1}, but not the same plus one unit of a third sample.
     */
    private static boolean matchesReaction(
            final @Nullable ChemicalReaction reaction,
            final Map<ChemicalSample, Integer> available
    ) {
        if (reaction == null) {
            return false;
        }
        final Map<ChemicalSample, Integer> required = reaction.requirements();
        return containsRequiredSamples(available, required) && hasNoUnexpectedSamples(available, required);
    }

    /**
     * Empty when the output sample has no item, which makes canReact fail.
     */
    private static ItemStack reactionOutput(final ChemicalReaction reaction) {
        return ModItems.sampleItem(reaction.output().sample())
                .map(item -> new ItemStack(item.get(), reaction.output().count()))
                .orElse(ItemStack.EMPTY);
    }

    /**
     * The whole produced stack must fit beside the current output; 60 in slot 7 plus a produced 8
     * fails when the stack limit is 64.
     */
    private boolean canAcceptReactionResult(final ItemStack produced) {
        final ItemStack current = this.items.get(7);
        return current.isEmpty()
                || (ItemStack.isSameItemSameComponents(current, produced)
                && current.getCount() + produced.getCount() <= current.getMaxStackSize());
    }

    /**
     * Synthesis adds one item, so a matching output stack only needs to be below its maximum size.
     */
    private boolean canAcceptSynthesisResult(final Item resultItem) {
        final ItemStack current = this.items.get(7);
        if (current.isEmpty()) {
            return true;
        }
        final ItemStack produced = new ItemStack(resultItem);
        return ItemStack.isSameItemSameComponents(current, produced)
                && current.getCount() < current.getMaxStackSize();
    }

    /**
     * Locked: only that composition is tried. Unlocked: the first match in catalog order wins, so
     * catalog order settles ties between recipes with the same inputs.
     */
    private SynthesisMatch findSynthesisMatch() {
        final Map<ChemicalSample, Integer> available = this.sampleCounts();
        if (available.isEmpty()) {
            return null;
        }
        final String lockedRecipeId = this.synthesisSettings.lockedRecipeId().orElse(null);
        if (lockedRecipeId != null) {
            final ItemComposition composition = SynthesisRecipeCatalog.find(lockedRecipeId).orElse(null);
            return composition == null ? null : matchSynthesisRecipe(composition, available);
        }
        for (final ItemComposition composition : SynthesisRecipeCatalog.all()) {
            final SynthesisMatch match = matchSynthesisRecipe(composition, available);
            if (match != null) {
                return match;
            }
        }
        return null;
    }

    /**
     * A composition counts only when the journal has unlocked it, its requirements are not empty,
     * and the input slots hold exactly its samples in at least the listed counts.
     */
    private @Nullable SynthesisMatch matchSynthesisRecipe(
            final ItemComposition composition,
            final Map<ChemicalSample, Integer> available
    ) {
        if (!this.journalUnlocks(composition.itemId())) {
            return null;
        }
        final Map<ChemicalSample, Integer> required = SynthesisRecipeCatalog.requirements(composition);
        if (required.isEmpty()
                || !containsRequiredSamples(available, required)
                || !hasNoUnexpectedSamples(available, required)) {
            return null;
        }
        return new SynthesisMatch(composition, required);
    }

    /**
     * Sums slots 0 to 5 by sample, so 3 hydrogen in one slot and 4 in another count as 7.
     * Non-sample items are ignored here and do not block a match.
     */
    private Map<ChemicalSample, Integer> sampleCounts() {
        final Map<ChemicalSample, Integer> counts = new EnumMap<>(ChemicalSample.class);
        for (int slot = 0; slot < 6; slot++) {
            final ItemStack stack = this.items.get(slot);
            ModItems.sampleForStack(stack).ifPresent(sample -> counts.merge(sample, stack.getCount(), Integer::sum));
        }
        return counts;
    }

    /**
     * Takes from slots in order: needing 5 with 3 in slot 0 and 4 in slot 2 empties slot 0 and
     * leaves 2 in slot 2.
     */
    private void consumeSample(final ChemicalSample sample, final int count) {
        int remaining = count;
        for (int slot = 0; slot < 6 && remaining > 0; slot++) {
            final ItemStack stack = this.items.get(slot);
            if (ModItems.sampleForStack(stack).orElse(null) == sample) {
                final int consumed = Math.min(remaining, stack.getCount());
                stack.shrink(consumed);
                remaining -= consumed;
                if (stack.isEmpty()) {
                    this.items.set(slot, ItemStack.EMPTY);
                }
            }
        }
    }

    /**
     * Products of the composition route are the composition's sample stacks.
     */
    private List<ItemStack> sampleProducts(final ItemComposition composition) {
        return ChemistryRecipeDisplay.sampleStacks(composition);
    }

    /**
     * Inserts every product, in order, into copies of slots 1 to 6, so products compete for the
     * same space as they will in insertProduct.
     */
    private boolean canInsertProducts(final List<ItemStack> products) {
        final List<ItemStack> simulated = new ArrayList<>();
        for (int slot = 1; slot < 7; slot++) {
            simulated.add(this.items.get(slot).copy());
        }
        for (final ItemStack product : products) {
            if (!insertIntoSnapshot(simulated, product.copy())) {
                return false;
            }
        }
        return true;
    }

    /**
     * First tops up stacks of the same item and components, then puts the whole remainder into the
     * first empty slot, in the same order the simulation uses.
     */
    private void insertProduct(final ItemStack product) {
        for (int slot = 1; slot < 7 && !product.isEmpty(); slot++) {
            final ItemStack target = this.items.get(slot);
            if (!target.isEmpty() && ItemStack.isSameItemSameComponents(target, product)) {
                final int transferable = Math.min(product.getCount(), target.getMaxStackSize() - target.getCount());
                if (transferable > 0) {
                    target.grow(transferable);
                    product.shrink(transferable);
                }
            }
        }
        for (int slot = 1; slot < 7 && !product.isEmpty(); slot++) {
            if (this.items.get(slot).isEmpty()) {
                this.items.set(slot, product.copy());
                product.setCount(0);
            }
        }
    }

    /**
     * Mirrors insertProduct on the snapshot and returns whether the product fitted completely.
     */
    private boolean insertIntoSnapshot(final List<ItemStack> slots, final ItemStack product) {
        for (final ItemStack target : slots) {
            if (!target.isEmpty() && ItemStack.isSameItemSameComponents(target, product)) {
                final int transferable = Math.min(product.getCount(), target.getMaxStackSize() - target.getCount());
                if (transferable > 0) {
                    target.grow(transferable);
                    product.shrink(transferable);
                }
            }
        }
        for (int i = 0; i < slots.size(); i++) {
            if (product.isEmpty()) {
                return true;
            }
            if (slots.get(i).isEmpty()) {
                slots.set(i, product.copy());
                product.setCount(0);
                return true;
            }
        }
        return product.isEmpty();
    }

    /**
     * Energy is pushed out first. A new fuel item is taken only when the burn has ended and the
     * store is not full, and a burn ticks down only while the store has room, so a full generator
     * pauses without wasting fuel.
     */
    private void serverTickGenerator(final ServerLevel level, final BlockPos pos) {
        boolean changed = transferEnergy(level, pos) > 0;
        final int outputPerTick = this.kind() == ChemistryMachineKind.MAKESHIFT_GENERATOR ? ChemistryEnergy.MAKESHIFT_GENERATOR_OUTPUT_PER_TICK : ChemistryEnergy.GENERATOR_OUTPUT_PER_TICK;

        if (this.energyStorage.getAmountAsInt() < this.energyStorage.getCapacityAsInt()) {
            if (this.burnTime <= 0) {
                final ItemStack fuel = this.items.get(0);
                final int duration = ChemistryEnergy.generatorBurnTicks(
                        fuel, fuel.getBurnTime(RecipeType.SMELTING, level.fuelValues())
                );
                if (duration > 0) {
                    this.burnTime = duration;
                    this.maxBurnTime = duration;
                    // The duration is set before the item is consumed, so a stack of one still
                    // produces its full burn.
                    consumeFuel(fuel);
                    changed = true;
                }
            }
            if (this.burnTime > 0) {
                this.burnTime--;
                // Production is capped at capacity, so the last burn tick can add less than
                // outputPerTick.
                this.energyStorage.set(Math.min(
                        this.energyStorage.getCapacityAsInt(),
                        this.energyStorage.getAmountAsInt() + outputPerTick
                ));
                changed = true;
            }
        }
        if (changed) {
            this.setChanged();
        }
    }

    /**
     * A lava bucket in slot 0 is emptied into the tank whenever 1,000 mB fits. Energy is made
     * while the tank holds lava and the store has room, and each
     * GEOTHERMAL_LAVA_TICKS_PER_MILLIBUCKET producing ticks drain 1 mB. The producing flag drives
     * both the lit block state and the menu's ACTIVE value.
     */
    private void serverTickGeothermalGenerator(final ServerLevel level, final BlockPos pos) {
        boolean changed = transferEnergy(level, pos) > 0;
        changed |= consumeLavaBucket();
        boolean producing = false;
        if (this.energyStorage.getAmountAsInt() < this.energyStorage.getCapacityAsInt()
                && this.fluidStorage.getAmountAsInt(0) > 0) {
            final int previousEnergy = this.energyStorage.getAmountAsInt();
            this.energyStorage.set(Math.min(this.energyStorage.getCapacityAsInt(), previousEnergy + ChemistryEnergy.GEOTHERMAL_OUTPUT_PER_TICK));
            producing = this.energyStorage.getAmountAsInt() > previousEnergy;
            if (producing) {
                this.geothermalLavaUseProgress++;
                if (this.geothermalLavaUseProgress >= ChemistryEnergy.GEOTHERMAL_LAVA_TICKS_PER_MILLIBUCKET) {
                    this.geothermalLavaUseProgress = 0;
                    this.consumeGeothermalLava();
                }
                changed = true;
            }
        }
        if (this.geothermalProducing != producing) {
            this.geothermalProducing = producing;
            changed = true;
        }
        changed |= this.setGeothermalGeneratorActive(level, pos, producing);
        if (changed) {
            this.setChanged();
        }
    }

    /**
     * A cycle starts only when idle and all inputs, energy room and water room are ready; its
     * inputs are consumed at the start. Each tick with room adds FUEL_CELL_OUTPUT_PER_TICK, and
     * the cycle clears once its water has been stored.
     */
    private void serverTickFuelCellGenerator(final ServerLevel level, final BlockPos pos) {
        boolean changed = transferEnergy(level, pos) > 0;
        boolean producing = false;
        if (this.maxProgress <= 0 && this.canStartFuelCellCycle()) {
            this.consumeFuelCellInputs();
            this.progress = 0;
            this.maxProgress = ChemistryEnergy.FUEL_CELL_CYCLE_TICKS;
            changed = true;
        }
        if (this.maxProgress > 0 && this.progress < this.maxProgress && this.availableEnergySpace() >= ChemistryEnergy.FUEL_CELL_OUTPUT_PER_TICK) {
            // No clamp is needed: the condition above guarantees room for a whole tick's output.
            this.energyStorage.set(this.energyStorage.getAmountAsInt() + ChemistryEnergy.FUEL_CELL_OUTPUT_PER_TICK);
            producing = true;
            this.progress++;
            changed = true;
            if (this.progress >= this.maxProgress && this.produceFuelCellWater()) {
                this.progress = 0;
                this.maxProgress = 0;
            }
        }
        if (this.geothermalProducing != producing) {
            this.geothermalProducing = producing;
            changed = true;
        }
        changed |= this.setFuelCellGeneratorActive(level, pos, producing);
        if (changed) {
            this.setChanged();
        }
    }

    /**
     * Two hydrogen in slot 0 and one oxygen in slot 1 per cycle, plus room for one tick of energy
     * and for the cycle's water.
     */
    private boolean canStartFuelCellCycle() {
        return this.availableEnergySpace() >= ChemistryEnergy.FUEL_CELL_OUTPUT_PER_TICK
                && this.sampleCountInSlot(0, ChemicalSample.HYDROGEN) >= 2
                && this.sampleCountInSlot(1, ChemicalSample.OXYGEN) >= 1
                && this.fuelCellWaterSpace() >= ChemistryEnergy.FUEL_CELL_WATER_PER_CYCLE;
    }

    private int availableEnergySpace() {
        return this.energyStorage.getCapacityAsInt() - this.energyStorage.getAmountAsInt();
    }

    /**
     * Zero when the slot holds some other item.
     */
    private int sampleCountInSlot(final int slot, final ChemicalSample sample) {
        final ItemStack stack = this.items.get(slot);
        return ModItems.sampleForStack(stack).orElse(null) == sample ? stack.getCount() : 0;
    }

    private void consumeFuelCellInputs() {
        this.consumeSlot(0, 2);
        this.consumeSlot(1, 1);
    }

    /**
     * Shrinks in place, then stores EMPTY once the stack is used up.
     */
    private void consumeSlot(final int slot, final int count) {
        final ItemStack stack = this.items.get(slot);
        stack.shrink(count);
        if (stack.isEmpty()) {
            this.items.set(slot, ItemStack.EMPTY);
        }
    }

    /**
     * Zero when the tank holds any fluid other than water.
     */
    private int fuelCellWaterSpace() {
        final FluidResource stored = this.fluidStorage.getResource(0);
        if (!stored.isEmpty() && !stored.equals(WATER_RESOURCE)) {
            return 0;
        }
        return this.fluidStorage.getCapacityAsInt(0, WATER_RESOURCE) - this.fluidStorage.getAmountAsInt(0);
    }

    /**
     * All or nothing: when the full amount does not fit, the uncommitted transaction is rolled
     * back and false keeps the cycle waiting.
     */
    private boolean produceFuelCellWater() {
        try (var transaction = Transaction.openRoot()) {
            final int inserted = this.fluidStorage.insert(0, WATER_RESOURCE, ChemistryEnergy.FUEL_CELL_WATER_PER_CYCLE, transaction);
            if (inserted != ChemistryEnergy.FUEL_CELL_WATER_PER_CYCLE) {
                return false;
            }
            transaction.commit();
        }
        return true;
    }

    /**
     * The per-tick budget is what the group has not yet moved this tick, capability transfers
     * included. Charging the item in slot 0 takes up to its limit first, and the rest goes to
     * output sides. With a limit of 1,000, nothing yet moved and 300 charged, at most 700 is
     * pushed out.
     */
    private void serverTickEnergyBank(final ServerLevel level, final BlockPos pos) {
        final boolean small = this.kind() == ChemistryMachineKind.SMALL_ENERGY_BANK;
        final int transferLimit = small ? ChemistryEnergy.SMALL_ENERGY_BANK_TRANSFER_PER_TICK : ChemistryEnergy.ENERGY_BANK_TRANSFER_PER_TICK;
        final int chargingLimit = small ? ChemistryEnergy.SMALL_ENERGY_BANK_CHARGING_PER_TICK : transferLimit;
        final int remainingTransfer = Math.max(0, transferLimit - this.networkCurrentTransfer());
        final int charged = this.chargeEnergyItem(Math.min(chargingLimit, remainingTransfer));
        final int transferred = this.transferEnergyFromBankNetwork(level, pos, remainingTransfer - charged);
        this.recordEnergyTransfer(charged + transferred);
        boolean changed = charged + transferred > 0;
        // Only pooled banks have charge visuals to update.
        if (!small) {
            changed |= this.updateEnergyBankChargeVisuals(level);
        }
        if (changed) {
            this.setChanged();
        }
    }

    /**
     * The item's insert and the group's extract run in one transaction; unless both sides agree on
     * a non-zero amount it is left uncommitted and rolled back, so energy is neither lost nor
     * created.
     */
    private int chargeEnergyItem(final int limit) {
        if (limit <= 0) {
            return 0;
        }
        final ItemStack stack = this.items.get(0);
        if (stack.isEmpty()) {
            return 0;
        }
        final EnergyHandler target = ItemAccess.forStack(stack).getCapability(Capabilities.Energy.ITEM);
        if (target == null) {
            return 0;
        }
        final int available = Math.min(limit, this.networkEnergyStored());
        if (available <= 0) {
            return 0;
        }
        try (var transaction = Transaction.openRoot()) {
            final int inserted = target.insert(available, transaction);
            final int extracted = this.extractNetworkEnergy(inserted, transaction);
            if (inserted <= 0 || extracted != inserted) {
                return 0;
            }
            transaction.commit();
            return inserted;
        }
    }

    /**
     * Pushes only through output sides and skips faces touching another ENERGY_BANK. Each
     * neighbour gets its own transaction, so one refusing target does not undo transfers already
     * committed.
     */
    private int transferEnergyFromBankNetwork(final ServerLevel level, final BlockPos pos, final int limit) {
        int remaining = Math.min(Math.max(0, limit), this.networkEnergyStored());
        int transferred = 0;
        for (final Direction direction : Direction.values()) {
            if (remaining <= 0) {
                break;
            }
            if (!this.isEnergyOutputSide(direction) || this.isAdjacentEnergyBank(direction)) {
                continue;
            }
            final EnergyHandler target = level.getCapability(
                    Capabilities.Energy.BLOCK,
                    pos.relative(direction),
                    direction.getOpposite()
            );
            if (target == null) {
                continue;
            }
            try (var transaction = Transaction.openRoot()) {
                final int inserted = target.insert(remaining, transaction);
                final int extracted = this.extractNetworkEnergy(inserted, transaction);
                if (inserted <= 0 || extracted != inserted) {
                    continue;
                }
                transaction.commit();
                transferred += inserted;
                remaining -= inserted;
            }
        }
        return transferred;
    }

    /**
     * Decides slot 0 placement for banks.
     */
    private static boolean hasEnergyCapability(final ItemStack stack) {
        return !stack.isEmpty()
                && ItemAccess.forStack(stack).getCapability(Capabilities.Energy.ITEM) != null;
    }

    /**
     * Only the group root does this work, so each group is updated once per tick. Every member's
     * block gets the group's CHARGE and MULTIBLOCK values, and members whose fill percent changed
     * without a state change still get an update packet.
     */
    private boolean updateEnergyBankChargeVisuals(final ServerLevel level) {
        final List<ChemistryMachineBlockEntity> network = this.energyBankNetwork();
        if (network.isEmpty() || network.getFirst() != this) {
            return false;
        }
        final int stored = this.networkEnergyStored();
        final int capacity = this.networkEnergyCapacity();
        final int charge = energyBankChargeLevel(stored, capacity);
        final int fillPercent = energyBankFillPercent(stored, capacity);
        final boolean multiblock = isFilledEnergyBankCuboid(network);
        boolean changed = false;
        for (final ChemistryMachineBlockEntity bank : network) {
            final BlockState state = level.getBlockState(bank.worldPosition);
            if (!(state.getBlock() instanceof EnergyBankBlock)) {
                continue;
            }
            final boolean fillChanged = bank.energyBankVisualPercent != fillPercent;
            if (fillChanged) {
                bank.energyBankVisualPercent = fillPercent;
                bank.setChanged();
            }
            final BlockState updated = state
                    .setValue(EnergyBankBlock.CHARGE, charge)
                    .setValue(EnergyBankBlock.MULTIBLOCK, multiblock);
            if (updated != state) {
                level.setBlock(bank.worldPosition, updated, Block.UPDATE_CLIENTS);
                changed = true;
            } else if (fillChanged) {
                sendBlockUpdate(level, bank.worldPosition, state);
                changed = true;
            }
        }
        return changed;
    }

    /**
     * The members fill their bounding box only if its volume equals their count, since positions
     * are distinct. A 2×2×2 box with 8 banks passes; an L of 3 banks in a 2×2×1 box has volume 4
     * and fails; a single bank never counts.
     */
    private static boolean isFilledEnergyBankCuboid(final List<ChemistryMachineBlockEntity> network) {
        if (network.size() <= 1) {
            return false;
        }
        int minX = Integer.MAX_VALUE;
        int minY = Integer.MAX_VALUE;
        int minZ = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE;
        int maxY = Integer.MIN_VALUE;
        int maxZ = Integer.MIN_VALUE;
        for (final ChemistryMachineBlockEntity bank : network) {
            final BlockPos pos = bank.worldPosition;
            minX = Math.min(minX, pos.getX());
            minY = Math.min(minY, pos.getY());
            minZ = Math.min(minZ, pos.getZ());
            maxX = Math.max(maxX, pos.getX());
            maxY = Math.max(maxY, pos.getY());
            maxZ = Math.max(maxZ, pos.getZ());
        }
        final long volume = (long) (maxX - minX + 1)
                * (maxY - minY + 1)
                * (maxZ - minZ + 1);
        return volume == network.size();
    }

    /**
     * Level 0 empty, 4 full, otherwise by integer percent: 25 or less gives 1, 26 to 65 gives 2,
     * above that 3. Stored 30 of 100 gives 30 percent, so level 2; 1 of 1,000 rounds to 0 percent
     * yet gives 1.
     */
    private static int energyBankChargeLevel(final int stored, final int capacity) {
        if (stored <= 0 || capacity <= 0) {
            return 0;
        }
        if (stored >= capacity) {
            return 4;
        }
        final int percent = stored * 100 / capacity;
        if (percent <= 25) {
            return 1;
        }
        if (percent <= 65) {
            return 2;
        }
        return 3;
    }

    /**
     * Computed in long arithmetic and truncated: 1 of 3 gives 33.
     */
    private static int energyBankFillPercent(final int stored, final int capacity) {
        if (stored <= 0 || capacity <= 0) {
            return 0;
        }
        return Math.min(100, (int) (stored * 100L / capacity));
    }

    /**
     * A lava bucket goes into the tank only when a full 1,000 mB fits, and the slot then gets an
     * empty bucket.
     */
    private boolean consumeLavaBucket() {
        final ItemStack bucket = this.items.get(0);
        if (!bucket.is(Items.LAVA_BUCKET)) {
            return false;
        }
        final int freeSpace = this.fluidStorage.getCapacityAsInt(0, LAVA_RESOURCE)
                - this.fluidStorage.getAmountAsInt(0);
        if (freeSpace < 1_000) {
            return false;
        }
        try (var transaction = Transaction.openRoot()) {
            final int inserted = this.fluidStorage.insert(0, LAVA_RESOURCE, 1_000, transaction);
            if (inserted != 1_000) {
                return false;
            }
            transaction.commit();
        }
        this.items.set(0, new ItemStack(Items.BUCKET));
        return true;
    }

    /**
     * The drain is committed only when exactly 1 mB came out.
     */
    private void consumeGeothermalLava() {
        try (var transaction = Transaction.openRoot()) {
            final int extracted = this.fluidStorage.extract(0, LAVA_RESOURCE, 1, transaction);
            if (extracted == 1) {
                transaction.commit();
            }
        }
    }

    /**
     * Returns true only when the LIT state had to change, so a block update is sent only then.
     */
    private boolean setGeothermalGeneratorActive(final ServerLevel level, final BlockPos pos, final boolean active) {
        final BlockState state = level.getBlockState(pos);
        if (!(state.getBlock() instanceof GeothermalGeneratorBlock)
                || state.getValue(GeothermalGeneratorBlock.LIT) == active) {
            return false;
        }
        level.setBlock(pos, state.setValue(GeothermalGeneratorBlock.LIT, active), Block.UPDATE_ALL);
        return true;
    }

    private boolean setFuelCellGeneratorActive(final ServerLevel level, final BlockPos pos, final boolean active) {
        final BlockState state = level.getBlockState(pos);
        if (!(state.getBlock() instanceof FuelCellGeneratorBlock)
                || state.getValue(FuelCellGeneratorBlock.LIT) == active) {
            return false;
        }
        level.setBlock(pos, state.setValue(FuelCellGeneratorBlock.LIT, active), Block.UPDATE_ALL);
        return true;
    }

    /**
     * Each tick costs energy before progress advances; without enough energy the furnace goes
     * unlit but keeps its progress. After each finished item, maxProgress is zeroed if the next
     * item cannot smelt.
     */
    private void serverTickElectricFurnace(final ServerLevel level, final BlockPos pos) {
        if (!this.canSmelt(level)) {
            boolean changed = this.resetProgress();
            changed |= this.setElectricFurnaceActive(level, pos, false);
            if (changed) {
                this.setChanged();
                sendBlockUpdate(level, pos, this.getBlockState());
            }
            return;
        }
        final int processTime = this.kind() == ChemistryMachineKind.MAKESHIFT_ELECTRIC_FURNACE
                ? MAKESHIFT_ELECTRIC_FURNACE_PROCESS_TIME
                : ELECTRIC_FURNACE_PROCESS_TIME;
        final int energyPerTick = this.kind() == ChemistryMachineKind.MAKESHIFT_ELECTRIC_FURNACE ? ChemistryEnergy.MAKESHIFT_ELECTRIC_FURNACE_ENERGY_PER_TICK : ChemistryEnergy.ELECTRIC_FURNACE_ENERGY_PER_TICK;
        this.maxProgress = processTime;
        if (!this.consumeEnergy(energyPerTick)) {
            this.setElectricFurnaceActive(level, pos, false);
            this.setChanged();
            return;
        }
        this.progress++;
        this.setElectricFurnaceActive(level, pos, true);
        final boolean completed = this.progress >= this.maxProgress;
        if (completed) {
            this.progress = 0;
            this.trySmelt(level);
            if (!this.canSmelt(level)) {
                this.maxProgress = 0;
            }
        }
        this.setChanged();
        if (completed) {
            sendBlockUpdate(level, pos, this.getBlockState());
        }
    }

    /**
     * The alloy furnace in smelting mode also requires ores or raw materials; any furnace needs a
     * smelting recipe whose result fits the output slot.
     */
    private boolean canSmelt(final ServerLevel level) {
        final ItemStack input = this.items.get(0);
        if (this.kind() == ChemistryMachineKind.ALLOY_FURNACE && !this.isMetallurgicalSmeltingInput(input)) {
            return false;
        }
        final RecipeHolder<SmeltingRecipe> recipe = this.currentSmeltingRecipe(level);
        if (recipe == null) {
            return false;
        }
        final ItemStack result = recipe.value().assemble(new SingleRecipeInput(this.items.get(0)));
        return this.canAcceptSmeltingResult(result);
    }

    /**
     * The result is assembled again and re-checked, so the input is shrunk only when the output
     * accepts the whole result.
     */
    private boolean trySmelt(final ServerLevel level) {
        final ItemStack input = this.items.get(0);
        final RecipeHolder<SmeltingRecipe> recipe = this.currentSmeltingRecipe(level);
        if (input.isEmpty() || recipe == null) {
            return false;
        }
        final ItemStack result = recipe.value().assemble(new SingleRecipeInput(input));
        if (!this.canAcceptSmeltingResult(result)) {
            return false;
        }
        final int resultSlot = this.smeltingResultSlot();
        final ItemStack output = this.items.get(resultSlot);
        if (output.isEmpty()) {
            this.items.set(resultSlot, result.copy());
        } else {
            output.grow(result.getCount());
        }
        input.shrink(1);
        return true;
    }

    /**
     * The output's total must stay within both the item's stack limit and the container's.
     */
    private boolean canAcceptSmeltingResult(final ItemStack result) {
        if (result.isEmpty()) {
            return false;
        }
        final ItemStack output = this.items.get(this.smeltingResultSlot());
        return output.isEmpty()
                || (ItemStack.isSameItemSameComponents(output, result)
                && output.getCount() + result.getCount() <= Math.min(output.getMaxStackSize(), this.getMaxStackSize()));
    }

    /**
     * Uses the cached check, which avoids a full recipe search on repeat lookups of the same
     * recipe.
     */
    private @Nullable RecipeHolder<SmeltingRecipe> currentSmeltingRecipe(final ServerLevel level) {
        final ItemStack input = this.items.get(0);
        if (input.isEmpty()) {
            return null;
        }
        return this.smeltingRecipeCheck.getRecipeFor(new SingleRecipeInput(input), level).orElse(null);
    }

    /**
     * Without a ServerLevel, on a client or before a level is set, any non-empty stack passes,
     * since the cached check is only queried with a ServerLevel.
     */
    private boolean isSmeltingInput(final ItemStack stack) {
        return !stack.isEmpty()
                && (!(this.level instanceof ServerLevel serverLevel)
                || this.smeltingRecipeCheck.getRecipeFor(new SingleRecipeInput(stack), serverLevel).isPresent());
    }

    private boolean isMetallurgicalSmeltingInput(final ItemStack stack) {
        return this.isSmeltingInput(stack) && (stack.is(ORES) || stack.is(RAW_MATERIALS));
    }

    /**
     * Slot 3 is the alloy furnace's output; the electric furnaces output to slot 1.
     */
    private int smeltingResultSlot() {
        return this.kind() == ChemistryMachineKind.ALLOY_FURNACE ? 3 : 1;
    }

    /**
     * Uses the standard LIT property and does nothing on blocks without it.
     */
    private boolean setElectricFurnaceActive(final ServerLevel level, final BlockPos pos, final boolean active) {
        final BlockState state = level.getBlockState(pos);
        if (!state.hasProperty(BlockStateProperties.LIT)
                || state.getValue(BlockStateProperties.LIT) == active) {
            return false;
        }
        level.setBlock(pos, state.setValue(BlockStateProperties.LIT, active), Block.UPDATE_ALL);
        return true;
    }

    /**
     * Alloying follows the same stall-on-no-energy pattern as the electric furnace, but takes time
     * and energy from the locked recipe.
     */
    private void serverTickAlloyFurnace(final ServerLevel level, final BlockPos pos) {
        if (this.alloyFurnaceMode == AlloyFurnaceMode.SMELTING) {
            this.serverTickAlloySmelting(level, pos);
            return;
        }
        final AlloyFurnaceRecipe recipe = this.lockedAlloyRecipe();
        if (recipe == null || !this.canRunAlloyRecipe(recipe)) {
            boolean changed = this.resetProgress();
            changed |= this.setElectricFurnaceActive(level, pos, false);
            if (changed) {
                this.setChanged();
                sendBlockUpdate(level, pos, this.getBlockState());
            }
            return;
        }
        this.maxProgress = recipe.processTime();
        if (!this.consumeEnergy(recipe.energyPerTick())) {
            this.setElectricFurnaceActive(level, pos, false);
            this.setChanged();
            return;
        }
        this.progress++;
        this.setElectricFurnaceActive(level, pos, true);
        final boolean completed = this.progress >= this.maxProgress;
        if (completed) {
            this.progress = 0;
            this.completeAlloyRecipe(recipe);
            if (!this.canRunAlloyRecipe(recipe)) {
                this.maxProgress = 0;
            }
        }
        this.setChanged();
        if (completed) {
            sendBlockUpdate(level, pos, this.getBlockState());
        }
    }

    /**
     * Same flow as the electric furnace, with the alloy furnace's smelting time and energy cost.
     */
    private void serverTickAlloySmelting(final ServerLevel level, final BlockPos pos) {
        if (!this.canSmelt(level)) {
            boolean changed = this.resetProgress();
            changed |= this.setElectricFurnaceActive(level, pos, false);
            if (changed) {
                this.setChanged();
                sendBlockUpdate(level, pos, this.getBlockState());
            }
            return;
        }
        this.maxProgress = ALLOY_FURNACE_SMELTING_PROCESS_TIME;
        if (!this.consumeEnergy(ChemistryEnergy.ALLOY_FURNACE_SMELTING_ENERGY_PER_TICK)) {
            this.setElectricFurnaceActive(level, pos, false);
            this.setChanged();
            return;
        }
        this.progress++;
        this.setElectricFurnaceActive(level, pos, true);
        final boolean completed = this.progress >= this.maxProgress;
        if (completed) {
            this.progress = 0;
            this.trySmelt(level);
            if (!this.canSmelt(level)) {
                this.maxProgress = 0;
            }
        }
        this.setChanged();
        if (completed) {
            sendBlockUpdate(level, pos, this.getBlockState());
        }
    }

    /**
     * The recipe checks slots 0 to 2 together, and the output slot must take its result stack.
     */
    private boolean canRunAlloyRecipe(final AlloyFurnaceRecipe recipe) {
        final List<ItemStack> inputStacks = new ArrayList<>(3);
        for (int slot = 0; slot < 3; slot++) {
            inputStacks.add(this.items.get(slot));
        }
        return recipe.matches(inputStacks) && this.canAcceptAlloyResult(recipe.resultStack());
    }

    private boolean canAcceptAlloyResult(final ItemStack result) {
        if (result.isEmpty()) {
            return false;
        }
        final ItemStack output = this.items.get(3);
        return output.isEmpty()
                || (ItemStack.isSameItemSameComponents(output, result)
                && output.getCount() + result.getCount() <= Math.min(output.getMaxStackSize(), this.getMaxStackSize()));
    }

    /**
     * Recipe input i is taken from slot i in the count the recipe states, then the result is
     * stored in or added to slot 3.
     */
    private void completeAlloyRecipe(final AlloyFurnaceRecipe recipe) {
        for (int index = 0; index < recipe.inputs().size(); index++) {
            this.consumeSlot(
                    index,
                    recipe.inputs().get(index).count()
            );
        }
        final ItemStack result = recipe.resultStack();
        final ItemStack output = this.items.get(3);
        if (output.isEmpty()) {
            this.items.set(3, result);
        } else {
            output.grow(result.getCount());
        }
    }

    /**
     * Toggles the reactor's lit state and reports whether it changed.
     */
    private boolean setChemicalReactorActive(final ServerLevel level, final BlockPos pos, final boolean active) {
        final BlockState state = level.getBlockState(pos);
        if (!(state.getBlock() instanceof ChemicalReactorBlock)
                || state.getValue(ChemicalReactorBlock.LIT) == active) {
            return false;
        }
        level.setBlock(pos, state.setValue(ChemicalReactorBlock.LIT, active), Block.UPDATE_ALL);
        return true;
    }

    /**
     * Without enough energy for a tick nothing runs. The tank pushes to every side but down, pulls
     * from a handler below, and only when that pull moved nothing works on a world source block
     * below. Energy is charged only on ticks that moved fluid or advanced a pickup.
     */
    private void serverTickFluidPump(final ServerLevel level, final BlockPos pos) {
        if (this.energyStorage.getAmountAsInt() < ChemistryEnergy.PUMP_ENERGY_PER_TICK) {
            return;
        }
        final int movedOut = this.pushFluid(level, pos);
        final int movedIn = this.pullFluidFromHandler(level, pos.below());
        final boolean sourceActive = movedIn == 0 && this.advanceSourcePickup(level, pos.below());
        if (movedIn > 0 && this.sourcePickupProgress != 0) {
            this.resetSourcePickup();
        }
        if (movedOut > 0 || movedIn > 0 || sourceActive) {
            this.consumeEnergy(ChemistryEnergy.PUMP_ENERGY_PER_TICK);
            this.setChanged();
        }
    }

    /**
     * Per target slot, the insert and the tank's extract share one transaction and are committed
     * only when they match. The total stays within PUMP_TRANSFER_PER_TICK and what is stored.
     */
    private int pushFluid(final ServerLevel level, final BlockPos pos) {
        final FluidResource resource = this.fluidStorage.getResource(0);
        int remaining = Math.min(ChemistryEnergy.PUMP_TRANSFER_PER_TICK, this.fluidStorage.getAmountAsInt(0));
        if (resource.isEmpty() || remaining <= 0) {
            return 0;
        }
        int transferred = 0;
        for (final Direction direction : Direction.values()) {
            if (direction == Direction.DOWN || remaining <= 0) {
                continue;
            }
            final ResourceHandler<FluidResource> target = level.getCapability(
                    Capabilities.Fluid.BLOCK,
                    pos.relative(direction),
                    direction.getOpposite()
            );
            if (target == null || target == this.fluidStorage) {
                continue;
            }
            for (int slot = 0; slot < target.size() && remaining > 0; slot++) {
                try (var transaction = Transaction.openRoot()) {
                    final int inserted = target.insert(slot, resource, remaining, transaction);
                    final int extracted = this.fluidStorage.extract(0, resource, inserted, transaction);
                    if (inserted <= 0 || extracted != inserted) {
                        continue;
                    }
                    transaction.commit();
                    transferred += inserted;
                    remaining -= inserted;
                }
            }
        }
        return transferred;
    }

    /**
     * Pulls from the first slot whose fluid is compatible with the tank. When the tank has no room
     * for that fluid it stops at once instead of trying further slots.
     */
    private int pullFluidFromHandler(final ServerLevel level, final BlockPos sourcePos) {
        final ResourceHandler<FluidResource> source = level.getCapability(
                Capabilities.Fluid.BLOCK,
                sourcePos,
                Direction.UP
        );
        if (source == null || source == this.fluidStorage) {
            return 0;
        }
        final FluidResource stored = this.fluidStorage.getResource(0);
        final int storedAmount = this.fluidStorage.getAmountAsInt(0);
        for (int slot = 0; slot < source.size(); slot++) {
            final FluidResource resource = source.getResource(slot);
            if (resource.isEmpty() || (!stored.isEmpty() && !stored.equals(resource))) {
                continue;
            }
            // The tank's free space for the fluid, the source slot's amount and the per-tick rate
            // limit the request.
            final int freeSpace = this.fluidStorage.getCapacityAsInt(0, resource) - storedAmount;
            final int requested = Math.min(ChemistryEnergy.PUMP_TRANSFER_PER_TICK, Math.min(freeSpace, source.getAmountAsInt(slot)));
            if (requested <= 0) {
                return 0;
            }
            try (var transaction = Transaction.openRoot()) {
                final int extracted = source.extract(slot, resource, requested, transaction);
                final int inserted = this.fluidStorage.insert(0, resource, extracted, transaction);
                if (extracted <= 0 || inserted != extracted) {
                    continue;
                }
                transaction.commit();
                return inserted;
            }
        }
        return 0;
    }

    /**
     * Needs fluid below, a compatible tank and 1,000 mB free. A target that is missing or no
     * longer a source is replaced by the farthest source found and the countdown restarts. The
     * countdown ticks return true so they cost energy; the last tick picks up and reports success
     * only if a full 1,000 mB arrived.
     */
    private boolean advanceSourcePickup(final ServerLevel level, final BlockPos sourcePos) {
        final FluidState ahead = level.getFluidState(sourcePos);
        if (ahead.isEmpty()) {
            this.resetSourcePickup();
            return false;
        }
        final Fluid sourceFluid = sourceFluid(ahead);
        final FluidResource sourceResource = FluidResource.of(sourceFluid);
        final FluidResource stored = this.fluidStorage.getResource(0);
        final int freeSpace = this.fluidStorage.getCapacityAsInt(0, sourceResource)
                - this.fluidStorage.getAmountAsInt(0);
        if (freeSpace < 1_000 || (!stored.isEmpty() && !stored.equals(sourceResource))) {
            this.resetSourcePickup();
            return false;
        }
        if (this.sourcePickupTarget == null || !isPickupSource(level, this.sourcePickupTarget, sourceFluid)) {
            this.sourcePickupTarget = this.findFarthestSource(level, sourcePos, sourceFluid);
            this.sourcePickupProgress = 0;
        }
        if (this.sourcePickupTarget == null) {
            return false;
        }
        this.sourcePickupProgress++;
        if (this.sourcePickupProgress < PUMP_SOURCE_TICKS) {
            return true;
        }
        final BlockPos target = this.sourcePickupTarget;
        final int previousAmount = this.fluidStorage.getAmountAsInt(0);
        // Reset before the pickup, so the next pickup always starts a fresh search and countdown.
        this.resetSourcePickup();
        FluidUtil.tryPickupFluid(this.fluidStorage, null, level, target, Direction.UP, null);
        return this.fluidStorage.getAmountAsInt(0) >= previousAmount + 1_000;
    }

    /**
     * Breadth-first search through loaded, connected blocks of the same fluid, bounded by
     * PUMP_SOURCE_SEARCH_LIMIT visited positions and PUMP_SOURCE_SEARCH_DISTANCE steps. It keeps
     * the first source found at the greatest distance, so among equal distances the earliest
     * visited wins, and returns null when no source is reachable.
     */
    private BlockPos findFarthestSource(final ServerLevel level, final BlockPos intakePos, final Fluid sourceFluid) {
        final Queue<FluidSearchNode> pending = new ArrayDeque<>();
        final Set<BlockPos> visited = new HashSet<>();
        BlockPos farthestSource = null;
        int farthestDistance = -1;
        final BlockPos start = intakePos.immutable();
        pending.add(new FluidSearchNode(start, 0));
        visited.add(start);

        while (!pending.isEmpty() && visited.size() <= PUMP_SOURCE_SEARCH_LIMIT) {
            final FluidSearchNode node = pending.remove();
            final FluidState fluidState = level.getFluidState(node.pos());
            if (fluidState.isEmpty() || !fluidState.getType().isSame(sourceFluid)) {
                continue;
            }
            if (isPickupSource(level, node.pos(), sourceFluid) && node.distance() > farthestDistance) {
                farthestSource = node.pos();
                farthestDistance = node.distance();
            }
            if (node.distance() >= PUMP_SOURCE_SEARCH_DISTANCE) {
                continue;
            }
            for (final Direction direction : Direction.values()) {
                final BlockPos next = node.pos().relative(direction);
                if (visited.size() >= PUMP_SOURCE_SEARCH_LIMIT
                        || !level.hasChunkAt(next)
                        || visited.contains(next)
                        || !level.getFluidState(next).getType().isSame(sourceFluid)) {
                    continue;
                }
                visited.add(next);
                pending.add(new FluidSearchNode(next.immutable(), node.distance() + 1));
            }
        }
        return farthestSource;
    }

    /**
     * A source block of the same fluid whose block can be picked up with a bucket.
     */
    private static boolean isPickupSource(final ServerLevel level, final BlockPos pos, final Fluid sourceFluid) {
        final FluidState state = level.getFluidState(pos);
        return !state.isEmpty()
                && state.isSource()
                && state.getType().isSame(sourceFluid)
                && level.getBlockState(pos).getBlock() instanceof BucketPickup;
    }

    /**
     * Folds any water- or lava-tagged fluid, flowing forms included, into the plain source fluid,
     * so flowing water below the pump searches for and stores water.
     */
    private static Fluid sourceFluid(final FluidState state) {
        if (state.getType().is(FluidTags.LAVA)) {
            return Fluids.LAVA;
        }
        if (state.getType().is(FluidTags.WATER)) {
            return Fluids.WATER;
        }
        return state.getType();
    }

    private void resetSourcePickup() {
        this.sourcePickupProgress = 0;
        this.sourcePickupTarget = null;
    }

    /**
     * Generators push up to their own rate on all six sides regardless of the configured masks.
     */
    private int transferEnergy(final ServerLevel level, final BlockPos pos) {
        return transferEnergy(level, pos, this.kind() == ChemistryMachineKind.MAKESHIFT_GENERATOR ? ChemistryEnergy.MAKESHIFT_GENERATOR_OUTPUT_PER_TICK : GENERATOR_TRANSFER_PER_TICK, false);
    }

    /**
     * Each side's insert and this store's extract run in one transaction, committed only when both
     * moved the same non-zero amount; the target is skipped when it is this entity's own store.
     */
    private int transferEnergy(
            final ServerLevel level,
            final BlockPos pos,
            final int transferLimit,
            final boolean configuredOutputsOnly
    ) {
        // Generators push at most their extract rate (400, the makeshift one 20) per tick across all
        // sides, and never more than is stored.
        int remaining = Math.min(transferLimit, this.energyStorage.getAmountAsInt());
        int transferred = 0;
        for (final Direction direction : Direction.values()) {
            if (remaining <= 0) {
                break;
            }
            if (configuredOutputsOnly && !this.isEnergyOutputSide(direction)) {
                continue;
            }
            final EnergyHandler target = level.getCapability(
                    Capabilities.Energy.BLOCK,
                    pos.relative(direction),
                    direction.getOpposite()
            );
            if (target == null || target == this.energyStorage) {
                continue;
            }
            try (var transaction = Transaction.openRoot()) {
                final int inserted = target.insert(remaining, transaction);
                final int extracted = this.energyStorage.extract(inserted, transaction);
                if (inserted <= 0 || extracted != inserted) {
                    continue;
                }
                transaction.commit();
                transferred += inserted;
                remaining -= inserted;
            }
        }
        return transferred;
    }

    /**
     * One bit per direction ordinal: NORTH, ordinal 2, gives 1 << 2 = 4.
     */
    private static int directionMask(final Direction direction) {
        return 1 << direction.ordinal();
    }

    /**
     * The remainder is read before shrinking, so a last fuel item that leaves a container, such as
     * a lava bucket leaving a bucket, puts that container in slot 0.
     */
    private void consumeFuel(final ItemStack fuel) {
        final ItemStackTemplate remainder = fuel.getCraftingRemainder();
        fuel.shrink(1);
        if (fuel.isEmpty()) {
            this.items.set(0, remainder == null ? ItemStack.EMPTY : remainder.create());
        }
    }

    /**
     * All or nothing: with 50 stored a cost of 60 takes nothing and returns false. Zero or
     * negative costs always succeed.
     */
    private boolean consumeEnergy(final int amount) {
        if (amount <= 0) {
            return true;
        }
        final int stored = this.energyStorage.getAmountAsInt();
        if (stored < amount) {
            return false;
        }
        this.energyStorage.set(stored - amount);
        return true;
    }

    /**
     * Without a level the burn values cannot be read, so nothing counts as fuel.
     */
    private boolean isFuel(final ItemStack stack) {
        return this.level != null && stack.getBurnTime(RecipeType.SMELTING, this.level.fuelValues()) > 0;
    }

    /**
     * The pump stores water or lava, the geothermal generator only lava, the fuel cell only water,
     * and any other kind nothing.
     */
    private boolean canStoreFluid(final FluidResource resource) {
        if (resource.isEmpty()) {
            return false;
        }
        final Fluid fluid = resource.getFluid();
        return switch (this.kind()) {
            case FLUID_PUMP -> fluid.isSame(Fluids.WATER) || fluid.isSame(Fluids.LAVA);
            case GEOTHERMAL_GENERATOR -> fluid.isSame(Fluids.LAVA);
            case FUEL_CELL_GENERATOR -> fluid.isSame(Fluids.WATER);
            default -> false;
        };
    }

    /**
     * Every required sample must be present in at least its listed count.
     */
    private static boolean containsRequiredSamples(
            final Map<ChemicalSample, Integer> available,
            final Map<ChemicalSample, Integer> required
    ) {
        for (final Map.Entry<ChemicalSample, Integer> entry : required.entrySet()) {
            if (available.getOrDefault(entry.getKey(), 0) < entry.getValue()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Rejects any sample in the inputs that the recipe does not require, so extra ingredients
     * block a match instead of being ignored.
     */
    private static boolean hasNoUnexpectedSamples(
            final Map<ChemicalSample, Integer> available,
            final Map<ChemicalSample, Integer> required
    ) {
        for (final ChemicalSample sample : available.keySet()) {
            if (!required.containsKey(sample)) {
                return false;
            }
        }
        return true;
    }

    /**
     * The matched composition with its per-sample counts, which trySynthesize then consumes.
     */
    private record SynthesisMatch(
            ItemComposition composition,
            Map<ChemicalSample, Integer> requiredSamples
    ) {
    }

    /**
     * A position in the source search with its breadth-first step count from the intake.
     */
    private record FluidSearchNode(
            BlockPos pos,
            int distance
    ) {
    }

    /**
     * Adds machine rules to the vanilla container view: inserts must pass canPlaceItem, extracts
     * must pass canExtractAutomatically, and all else is delegated.
     */
    private final class MachineItemHandler implements ResourceHandler<ItemResource> {
        private final ResourceHandler<ItemResource> delegate;

        private MachineItemHandler(final ResourceHandler<ItemResource> delegate) {
            this.delegate = delegate;
        }

        @Override
        public int size() {
            return this.delegate.size();
        }

        @Override
        public ItemResource getResource(final int index) {
            return this.delegate.getResource(index);
        }

        @Override
        public long getAmountAsLong(final int index) {
            return this.delegate.getAmountAsLong(index);
        }

        /**
         * Reports no capacity for a resource the slot would refuse, so automation does not count
         * on room it cannot use.
         */
        @Override
        public long getCapacityAsLong(final int index, final ItemResource resource) {
            if (!resource.isEmpty() && !this.canInsert(index, resource)) {
                return 0L;
            }
            return this.delegate.getCapacityAsLong(index, resource);
        }

        @Override
        public boolean isValid(final int index, final ItemResource resource) {
            return this.canInsert(index, resource) && this.delegate.isValid(index, resource);
        }

        @Override
        public int insert(
                final int index,
                final ItemResource resource,
                final int amount,
                final TransactionContext transaction
        ) {
            return this.canInsert(index, resource)
                    ? this.delegate.insert(index, resource, amount, transaction)
                    : 0;
        }

        @Override
        public int extract(
                final int index,
                final ItemResource resource,
                final int amount,
                final TransactionContext transaction
        ) {
            return canExtractAutomatically(index)
                    ? this.delegate.extract(index, resource, amount, transaction)
                    : 0;
        }

        /**
         * Empty resources are refused before canPlaceItem is asked.
         */
        private boolean canInsert(final int index, final ItemResource resource) {
            return !resource.isEmpty()
                    && ChemistryMachineBlockEntity.this.canPlaceItem(index, resource.toStack());
        }
    }

    /**
     * Passes everything through except extract, which always moves nothing.
     */
    private static final class InsertionOnlyFluidHandler implements ResourceHandler<FluidResource> {
        private final ResourceHandler<FluidResource> delegate;

        private InsertionOnlyFluidHandler(final ResourceHandler<FluidResource> delegate) {
            this.delegate = delegate;
        }

        @Override
        public int size() {
            return this.delegate.size();
        }

        @Override
        public FluidResource getResource(final int index) {
            return this.delegate.getResource(index);
        }

        @Override
        public long getAmountAsLong(final int index) {
            return this.delegate.getAmountAsLong(index);
        }

        @Override
        public long getCapacityAsLong(final int index, final FluidResource resource) {
            return this.delegate.getCapacityAsLong(index, resource);
        }

        @Override
        public boolean isValid(final int index, final FluidResource resource) {
            return this.delegate.isValid(index, resource);
        }

        @Override
        public int insert(
                final int index,
                final FluidResource resource,
                final int amount,
                final TransactionContext transaction
        ) {
            return this.delegate.insert(index, resource, amount, transaction);
        }

        @Override
        public int extract(
                final int index,
                final FluidResource resource,
                final int amount,
                final TransactionContext transaction
        ) {
            return 0;
        }
    }

    /**
     * Passes everything through except insert, which always accepts nothing.
     */
    private static final class ExtractionOnlyFluidHandler implements ResourceHandler<FluidResource> {
        private final ResourceHandler<FluidResource> delegate;

        private ExtractionOnlyFluidHandler(final ResourceHandler<FluidResource> delegate) {
            this.delegate = delegate;
        }

        @Override
        public int size() {
            return this.delegate.size();
        }

        @Override
        public FluidResource getResource(final int index) {
            return this.delegate.getResource(index);
        }

        @Override
        public long getAmountAsLong(final int index) {
            return this.delegate.getAmountAsLong(index);
        }

        @Override
        public long getCapacityAsLong(final int index, final FluidResource resource) {
            return this.delegate.getCapacityAsLong(index, resource);
        }

        @Override
        public boolean isValid(final int index, final FluidResource resource) {
            return this.delegate.isValid(index, resource);
        }

        @Override
        public int insert(
                final int index,
                final FluidResource resource,
                final int amount,
                final TransactionContext transaction
        ) {
            return 0;
        }

        @Override
        public int extract(
                final int index,
                final FluidResource resource,
                final int amount,
                final TransactionContext transaction
        ) {
            return this.delegate.extract(index, resource, amount, transaction);
        }
    }

    /**
     * Automation rules, stricter than canTakeItem: the journal never leaves this way, the
     * decomposer's input slot and both banks' and the fuel cell's slots stay put, and generators
     * give up only slot 0 items that are not fuel, such as a leftover container.
     */
    private boolean canExtractAutomatically(final int slot) {
        if (slot == 8) {
            return false;
        }
        return switch (this.kind()) {
            case ANALYZER -> slot == 0;
            case DECOMPOSER -> slot >= 1 && slot < 7;
            case SYNTHESIZER, CHEMICAL_REACTOR -> slot == 7;
            case MAKESHIFT_GENERATOR, GENERATOR -> slot == 0
                    && !this.items.get(slot).isEmpty()
                    && !this.isFuel(this.items.get(slot));
            case SMALL_ENERGY_BANK, ENERGY_BANK -> false;
            case MAKESHIFT_ELECTRIC_FURNACE, ELECTRIC_FURNACE -> slot == 1;
            case ALLOY_FURNACE -> slot == 3;
            case GEOTHERMAL_GENERATOR -> slot == 0
                    && this.items.get(slot).is(Items.BUCKET);
            case FUEL_CELL_GENERATOR -> false;
            case FLUID_PUMP -> false;
            case TOOL_ASSEMBLY_TABLE -> false;
        };
    }
}
