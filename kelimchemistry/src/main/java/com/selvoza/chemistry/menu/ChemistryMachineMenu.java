/*
 * Backs the screen of every chemistry machine kind with one nine-slot machine container, the
 * player inventory and a synchronised block of integers. On the server it wraps a
 * ChemistryMachineBlockEntity and sends slot clicks and button presses to it. On the client it is
 * built from a block position read off the network, with a blank container and data block that
 * synchronisation then fills. The machine kind decides where each of slots 0–8 sits, whether it is
 * active and what it accepts. Every getter reads the data block, undoing the fixed-point or
 * plus-one encodings used in its fields.
 */
package com.selvoza.chemistry.menu;

import com.selvoza.chemistry.block.ChemistryMachineBlock;
import com.selvoza.chemistry.block.entity.ChemistryMachineBlockEntity;
import com.selvoza.chemistry.core.ChemicalKind;
import com.selvoza.chemistry.core.ChemicalMeasureUnit;
import com.selvoza.chemistry.core.ChemicalSample;
import com.selvoza.chemistry.core.ItemComposition;
import com.selvoza.chemistry.data.AlloyFurnaceRecipeRegistry;
import com.selvoza.chemistry.data.ChemicalReactionRegistry;
import com.selvoza.chemistry.item.ResearchJournalItem;
import com.selvoza.chemistry.machine.AlloyFurnaceMode;
import com.selvoza.chemistry.machine.AlloyFurnaceRecipe;
import com.selvoza.chemistry.machine.ChemicalReaction;
import com.selvoza.chemistry.machine.ChemistryMachineData;
import com.selvoza.chemistry.machine.ChemistryMachineKind;
import com.selvoza.chemistry.machine.ChemistryRecipeDisplay;
import com.selvoza.chemistry.machine.CompoundDecompositionCatalog;
import com.selvoza.chemistry.machine.SynthesisRecipeCatalog;
import com.selvoza.chemistry.registry.ModItems;
import com.selvoza.chemistry.registry.ModMenuTypes;
import com.selvoza.chemistry.toolassembly.ToolAssemblyIngredient;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.transfer.access.ItemAccess;

import org.jspecify.annotations.Nullable;

/**
 * Container menu shared by chemistry machines, generators and energy banks.
 */
public final class ChemistryMachineMenu extends AbstractContainerMenu {
    /**
     * Button ids from this base upward choose a synthesis recipe by registry index, so id 1003
     * selects index 3. The alloy ids 10–13 apply only to the alloy furnace. Other recipe machines
     * use the plain ids 0, 1 and 2 handled in clickMenuButton.
     */
    public static final int SELECT_SYNTHESIS_RECIPE_BUTTON_BASE = 1000;
    public static final int ALLOY_MODE_BUTTON = 10;
    public static final int PREVIOUS_ALLOY_RECIPE_BUTTON = 11;
    public static final int NEXT_ALLOY_RECIPE_BUTTON = 12;
    public static final int CLEAR_ALLOY_RECIPE_BUTTON = 13;

    /**
     * Machine slots 0–8 are added before the 36 player slots, so the player range is 9 to 45
     * exclusive. quickMoveStack relies on this order.
     */
    private static final int PLAYER_SLOT_START = 9;
    private static final int PLAYER_SLOT_END = PLAYER_SLOT_START + 36;

    /**
     * On the client this is a blank SimpleContainer, so its contents come only from slot
     * synchronisation.
     */
    private final Container container;
    private final ContainerLevelAccess access;
    private final ChemistryMachineKind kind;
    /**
     * Integers indexed by ChemistryMachineData constants; the getters below decode them.
     */
    private final ContainerData data;
    /**
     * Null on the client, so every action that changes the machine is skipped there.
     */
    private final @Nullable ChemistryMachineBlockEntity machine;

    /**
     * Client-side constructor, used when the menu is opened from a network buffer carrying the
     * block position.
     */
    public ChemistryMachineMenu(int containerId, Inventory playerInventory, RegistryFriendlyByteBuf data) {
        this(containerId, playerInventory, createClientContext(playerInventory, data));
    }

    /**
     * Server-side constructor. Container, level access, kind and data all come from the live block
     * entity.
     */
    public ChemistryMachineMenu(int containerId, Inventory playerInventory, ChemistryMachineBlockEntity blockEntity) {
        this(containerId, playerInventory, blockEntity, blockEntity.energyBankInventoryHost(),
                ContainerLevelAccess.create(blockEntity.getLevel(), blockEntity.getBlockPos()), blockEntity.kind(),
                blockEntity.machineData());
    }

    private ChemistryMachineMenu(int containerId, Inventory playerInventory, ClientContext context) {
        this(containerId, playerInventory, null, context.container(), context.access(), context.kind(),
                context.data());
    }

    private ChemistryMachineMenu(int containerId, Inventory playerInventory,
                                 @Nullable ChemistryMachineBlockEntity machine, Container container,
                                 ContainerLevelAccess access, ChemistryMachineKind kind, ContainerData data) {
        // Both checks fail fast if the container has fewer than nine slots or the data block is
        // smaller than ChemistryMachineData.DATA_COUNT.
        super(ModMenuTypes.CHEMISTRY_MACHINE.get(), containerId);
        checkContainerSize(container, 9);
        checkContainerDataCount(data, ChemistryMachineData.DATA_COUNT);
        this.container = container;
        this.access = access;
        this.kind = kind;
        this.data = data;
        this.machine = machine;

        // Slot order matters: machine slots first so that menu index equals container index for
        // slots 0–8, then player slots at (8, 92), then data slots so the values reach the client.
        container.startOpen(playerInventory.player);
        addMachineSlots(container);
        addStandardInventorySlots(playerInventory, 8, 92);
        addDataSlots(data);
    }

    public ChemistryMachineKind machineKind() {
        return kind;
    }

    public ItemStack inputStack() {
        return container.getItem(0);
    }

    /**
     * Out-of-range slots return an empty stack rather than reaching the container.
     */
    public ItemStack machineStack(int slot) {
        if (slot < 0 || slot >= 9) {
            return ItemStack.EMPTY;
        }
        return container.getItem(slot);
    }

    public int analysisStatus() {
        return data.get(ChemistryMachineData.ANALYSIS_STATUS);
    }

    /**
     * Stored as ten-thousandths; a raw value of 8750 gives 0.875.
     */
    public double analysisConfidence() {
        return data.get(ChemistryMachineData.ANALYSIS_CONFIDENCE) / 10_000.0D;
    }

    /**
     * Clamped so callers never index beyond MAX_ANALYSIS_OUTPUTS rows, whatever the raw count is.
     */
    public int analysisOutputCount() {
        return Math.min(ChemistryMachineData.MAX_ANALYSIS_OUTPUTS, data.get(ChemistryMachineData.ANALYSIS_OUTPUT_COUNT));
    }

    public ChemicalSample analysisOutputSample(int row) {
        // Stored plus one so that 0 means no sample. Raw 1 maps to values()[0], and raw 0 or any
        // value past the enum returns null.
        int encoded = data.get(ChemistryMachineData.outputSample(row)) - 1;
        ChemicalSample[] samples = ChemicalSample.values();
        if (encoded < 0 || encoded >= samples.length) {
            return null;
        }
        return samples[encoded];
    }

    public ChemicalMeasureUnit analysisOutputMeasureUnit(int row) {
        // Unlike samples, units are stored as a plain ordinal. Values outside the enum fall back
        // to FRACTION.
        int encoded = data.get(ChemistryMachineData.outputMeasureUnit(row));
        ChemicalMeasureUnit[] units = ChemicalMeasureUnit.values();
        return encoded >= 0 && encoded < units.length
                ? units[encoded]
                : ChemicalMeasureUnit.FRACTION;
    }

    public double analysisOutputAmount(int row) {
        // Stored in thousandths; raw 2500 gives 2.5.
        return data.get(ChemistryMachineData.outputAmount(row)) / 1_000.0D;
    }

    public int progressPercent() {
        // A non-positive maximum means nothing is running, and returning 0 avoids dividing by
        // zero.
        int max = data.get(ChemistryMachineData.MAX_PROGRESS);
        if (max <= 0) {
            return 0;
        }
        // Uses double division, then floors and clamps. Progress 37 of 120 gives 3700 / 120 =
        // 30.83, floored to 30.
        return Math.min(100, Math.max(0, (int) Math.floor(data.get(ChemistryMachineData.PROGRESS) * 100.0D / max)));
    }

    public boolean isProcessing() {
        // Both values must be positive, so a run that has a length but has not started yet does
        // not count.
        return data.get(ChemistryMachineData.MAX_PROGRESS) > 0
                && data.get(ChemistryMachineData.PROGRESS) > 0;
    }

    public int energyPercent() {
        // Integer percent of capacity, clamped to 0–100. 450 of 1000 gives 45, and a zero capacity
        // gives 0.
        int capacity = data.get(ChemistryMachineData.ENERGY_CAPACITY);
        if (capacity <= 0) {
            return 0;
        }
        return Math.min(100, Math.max(0, data.get(ChemistryMachineData.ENERGY) * 100 / capacity));
    }

    public int energyStored() {
        return Math.max(0, data.get(ChemistryMachineData.ENERGY));
    }

    public int energyCapacity() {
        return Math.max(0, data.get(ChemistryMachineData.ENERGY_CAPACITY));
    }

    public int energyOutputSideCount() {
        // Low six bits: one flag per block side.
        return Integer.bitCount(data.get(ChemistryMachineData.SIDE_OUTPUT_MASK) & 0x3f);
    }

    public int energyInputSideCount() {
        // Uses the same six-bit layout as the output mask, so the result is between 0 and 6.
        return Integer.bitCount(data.get(ChemistryMachineData.SIDE_INPUT_MASK) & 0x3f);
    }

    public int energyBankCount() {
        return Math.max(0, data.get(ChemistryMachineData.ENERGY_BANK_COUNT));
    }

    public int currentEnergyTransfer() {
        return Math.max(0, data.get(ChemistryMachineData.ENERGY_TRANSFER));
    }

    public AlloyFurnaceMode alloyFurnaceMode() {
        return AlloyFurnaceMode.fromOrdinal(data.get(ChemistryMachineData.ALLOY_FURNACE_MODE));
    }

    public int alloyInputCount() {
        // Clamped to 0–3 to match the three alloy input slots.
        return Math.max(0, Math.min(3, data.get(ChemistryMachineData.ALLOY_INPUT_COUNT)));
    }

    public boolean hasLockedAlloyRecipe() {
        // Holds the recipe index plus one; 0 means no lock.
        return data.get(ChemistryMachineData.LOCKED_ALLOY_RECIPE) > 0;
    }

    public ItemStack lockedAlloyResult() {
        // Removes the plus-one offset. The result is empty when the registry has no recipe at the
        // resulting index.
        return AlloyFurnaceRecipeRegistry.byIndex(data.get(ChemistryMachineData.LOCKED_ALLOY_RECIPE) - 1)
                .map(AlloyFurnaceRecipe::resultStack)
                .orElse(ItemStack.EMPTY);
    }

    public List<ItemStack> lockedAlloyIngredients() {
        // Each recipe input is turned into its display stack. With no locked recipe the list is
        // empty.
        return AlloyFurnaceRecipeRegistry.byIndex(data.get(ChemistryMachineData.LOCKED_ALLOY_RECIPE) - 1)
                .map(recipe -> recipe.inputs().stream()
                        .map(ToolAssemblyIngredient::displayStack)
                        .toList())
                .orElseGet(List::of);
    }

    public int burnPercent() {
        // Same guarded integer percent as energy; a zero maximum burn time reports 0.
        int max = data.get(ChemistryMachineData.MAX_BURN_TIME);
        if (max <= 0) {
            return 0;
        }
        return Math.min(100, Math.max(0, data.get(ChemistryMachineData.BURN_TIME) * 100 / max));
    }

    public int fluidPercent() {
        int capacity = fluidCapacity();
        if (capacity <= 0) {
            return 0;
        }
        return Math.min(100, Math.max(0, fluidAmount() * 100 / capacity));
    }

    public int fluidAmount() {
        return Math.max(0, data.get(ChemistryMachineData.FLUID_AMOUNT));
    }

    public int fluidCapacity() {
        return Math.max(0, data.get(ChemistryMachineData.FLUID_CAPACITY));
    }

    public boolean isProducing() {
        // Any non-zero value counts as active.
        return data.get(ChemistryMachineData.ACTIVE) != 0;
    }

    public boolean hasLockedSynthesisRecipe() {
        return data.get(ChemistryMachineData.LOCKED_SYNTHESIS_RECIPE) > 0;
    }

    public ItemStack lockedSynthesisResult() {
        // The same data field holds a ChemicalReactionRegistry index for the chemical reactor and
        // a SynthesisRecipeCatalog index for every other kind.
        int recipeIndex = data.get(ChemistryMachineData.LOCKED_SYNTHESIS_RECIPE) - 1;
        if (kind == ChemistryMachineKind.CHEMICAL_REACTOR) {
            // Builds a stack of the reaction's output sample item with the output count. It is
            // empty if the sample has no registered item.
            return ChemicalReactionRegistry.byIndex(recipeIndex)
                    .flatMap(reaction -> ModItems.sampleItem(reaction.output().sample())
                            .map(item -> new ItemStack(item.get(), reaction.output().count())))
                    .orElse(ItemStack.EMPTY);
        }
        return SynthesisRecipeCatalog.byIndex(recipeIndex)
                .map(ChemistryRecipeDisplay::sourceStack)
                .orElse(ItemStack.EMPTY);
    }

    public String lockedRecipeFormula() {
        // Only reactor recipes have a formula; every other kind gets an empty string.
        if (kind != ChemistryMachineKind.CHEMICAL_REACTOR) {
            return "";
        }
        int recipeIndex = data.get(ChemistryMachineData.LOCKED_SYNTHESIS_RECIPE) - 1;
        return ChemicalReactionRegistry.byIndex(recipeIndex)
                .map(reaction -> reaction.output().sample().symbol())
                .orElse("");
    }

    public ItemStack synthesisFilterStack(int machineSlot) {
        // Filters exist only for input slots 0–5.
        if (machineSlot < 0 || machineSlot >= 6) {
            return ItemStack.EMPTY;
        }
        // Filter values are sample ordinals plus one, so 0 means no filter. An unknown ordinal or
        // a sample without an item yields an empty stack.
        int encoded = data.get(ChemistryMachineData.synthesisFilter(machineSlot - 0)) - 1;
        ChemicalSample[] samples = ChemicalSample.values();
        if (encoded < 0 || encoded >= samples.length) {
            return ItemStack.EMPTY;
        }
        return ModItems.sampleItem(samples[encoded])
                .map(item -> new ItemStack(item.get()))
                .orElse(ItemStack.EMPTY);
    }

    public boolean isSynthesisSlotBlocked(int machineSlot) {
        // An input slot counts as blocked only while a recipe is locked and that slot has no
        // filter sample.
        return hasLockedSynthesisRecipe()
                && machineSlot >= 0
                && machineSlot < 6
                && synthesisFilterStack(machineSlot).isEmpty();
    }

    public List<SynthesisRecipeOption> synthesisRecipeOptions() {
        // Only the synthesizer and the chemical reactor offer recipes; other kinds get an empty
        // list.
        if (!isRecipeConfigurableMachine()) {
            return List.of();
        }
        // Slot 8 holds the research journal that gates which recipes are listed.
        ItemStack journal = machineStack(8);
        if (kind == ChemistryMachineKind.CHEMICAL_REACTOR) {
            // The reactor lists all reactions once any journal is present, with no per-recipe
            // unlock check.
            if (!ResearchJournalItem.isJournal(journal)) {
                return List.of();
            }
            List<ChemicalReaction> reactions = ChemicalReactionRegistry.all();
            List<SynthesisRecipeOption> options = new ArrayList<>();
            for (int recipeIndex = 0; recipeIndex < reactions.size(); recipeIndex++) {
                ChemicalReaction reaction = reactions.get(recipeIndex);
                ItemStack result = ModItems.sampleItem(reaction.output().sample())
                        .map(item -> new ItemStack(item.get(), reaction.output().count()))
                        .orElse(ItemStack.EMPTY);
                if (!result.isEmpty()) {
                    // recipeIndex is the registry position, not the position in this list, so
                    // skipped entries leave gaps. Screens must send
                    // SELECT_SYNTHESIS_RECIPE_BUTTON_BASE plus this index.
                    options.add(new SynthesisRecipeOption(recipeIndex, reaction.id(), result));
                }
            }
            return List.copyOf(options);
        }
        List<ItemComposition> recipes = SynthesisRecipeCatalog.all();
        List<SynthesisRecipeOption> options = new ArrayList<>();
        for (int recipeIndex = 0; recipeIndex < recipes.size(); recipeIndex++) {
            ItemComposition recipe = recipes.get(recipeIndex);
            // The synthesizer lists only catalogue entries that the journal in slot 8 has
            // unlocked.
            if (ResearchJournalItem.isUnlocked(journal, recipe.itemId())) {
                ItemStack result = ChemistryRecipeDisplay.sourceStack(recipe);
                if (!result.isEmpty()) {
                    options.add(new SynthesisRecipeOption(recipeIndex, recipe.itemId(), result));
                }
            }
        }
        // Returned as an immutable copy, so callers cannot change the list.
        return List.copyOf(options);
    }

    @Override
    public void clicked(int slotId, int button, ContainerInput containerInput, Player player) {
        // Right-clicking an input slot sets its synthesis filter from the carried stack.
        if (isRecipeConfigurableMachine() && slotId >= 0 && slotId < 6 && button == 1
                && containerInput == ContainerInput.PICKUP) {
            if (machine != null) {
                // Hands over the carried stack as the filter source. broadcastChanges then pushes
                // the updated data to the client.
                machine.setSynthesisFilter(slotId, getCarried());
                broadcastChanges();
            }
            return;
        }
        super.clicked(slotId, button, containerInput, player);
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        // The alloy furnace is handled first, so ids 0–2 and the selection range are ignored for
        // it. Any unknown id returns false with no broadcast.
        if (kind == ChemistryMachineKind.ALLOY_FURNACE && machine != null) {
            boolean changed = switch (id) {
                case ALLOY_MODE_BUTTON -> machine.cycleAlloyFurnaceMode();
                case PREVIOUS_ALLOY_RECIPE_BUTTON -> machine.cycleAlloyRecipe(-1);
                case NEXT_ALLOY_RECIPE_BUTTON -> machine.cycleAlloyRecipe(1);
                case CLEAR_ALLOY_RECIPE_BUTTON -> machine.clearAlloyRecipeLock();
                default -> false;
            };
            if (changed) {
                broadcastChanges();
            }
            return changed;
        }
        // Other kinds and the client-side menu refuse every button.
        if (!isRecipeConfigurableMachine() || machine == null) {
            return false;
        }
        boolean changed;
        // For example, id 1005 calls selectSynthesisRecipe(5). Ids 0, 1 and 2 step back, step
        // forward or clear the lock.
        if (id >= SELECT_SYNTHESIS_RECIPE_BUTTON_BASE) {
            changed = machine.selectSynthesisRecipe(id - SELECT_SYNTHESIS_RECIPE_BUTTON_BASE);
        } else {
            changed = switch (id) {
                case 0 -> machine.cycleSynthesisRecipe(-1);
                case 1 -> machine.cycleSynthesisRecipe(1);
                case 2 -> machine.clearSynthesisRecipeLock();
                default -> false;
            };
        }
        if (changed) {
            broadcastChanges();
        }
        return changed;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // Shift-click. It returns the original stack when something moved and EMPTY when nothing
        // did, which ends the caller's repeat loop.
        if (index < 0 || index >= this.slots.size()) {
            return ItemStack.EMPTY;
        }
        ItemStack moved = ItemStack.EMPTY;
        Slot slot = this.slots.get(index);
        if (slot == null || !slot.hasItem()) {
            return moved;
        }

        ItemStack stack = slot.getItem();
        moved = stack.copy();
        // Machine slots empty into the player range. Filling from the end puts items in the hotbar
        // first.
        if (index < PLAYER_SLOT_START) {
            if (!moveItemStackTo(stack, PLAYER_SLOT_START, PLAYER_SLOT_END, true)) {
                return ItemStack.EMPTY;
            }
        } else {
            boolean movedToMachine;
            // A journal goes to slot 8 only for kinds that are not listed here. This is the same
            // set that isActiveMachineSlot treats as having a journal slot.
            if (ResearchJournalItem.isJournal(stack)
                    && kind != ChemistryMachineKind.MAKESHIFT_GENERATOR
                    && kind != ChemistryMachineKind.GENERATOR
                    && kind != ChemistryMachineKind.GEOTHERMAL_GENERATOR
                    && kind != ChemistryMachineKind.FUEL_CELL_GENERATOR
                    && kind != ChemistryMachineKind.SMALL_ENERGY_BANK
                    && kind != ChemistryMachineKind.ENERGY_BANK
                    && kind != ChemistryMachineKind.MAKESHIFT_ELECTRIC_FURNACE
                    && kind != ChemistryMachineKind.ELECTRIC_FURNACE
                    && kind != ChemistryMachineKind.ALLOY_FURNACE
                    && kind != ChemistryMachineKind.FLUID_PUMP) {
                movedToMachine = moveItemStackTo(stack, 8, 9, false);
            } else {
                // Every other stack is sent by kind to that machine's input range. The same checks
                // appear in MachineSlot.mayPlace, so shift-clicking cannot place what a normal
                // click would refuse.
                movedToMachine = switch (kind) {
                    // The analyzer takes only items that are not chemical samples.
                    case ANALYZER -> ModItems.sampleForStack(stack).isEmpty()
                            && moveItemStackTo(stack, 0, 1, false);
                    case DECOMPOSER -> moveToDecomposer(stack);
                    case SYNTHESIZER -> ModItems.sampleForStack(stack).isPresent()
                            && moveItemStackTo(stack, 0, 6, false);
                    // The reactor takes only element samples, spread over inputs 0–5.
                    case CHEMICAL_REACTOR -> ModItems.sampleForStack(stack)
                            .filter(sample -> sample.kind() == ChemicalKind.ELEMENT)
                            .isPresent() && moveItemStackTo(stack, 0, 6, false);
                    // Generators take only stacks with a positive smelting burn time in this
                    // level's fuel values.
                    case MAKESHIFT_GENERATOR, GENERATOR -> stack.getBurnTime(
                            RecipeType.SMELTING, player.level().fuelValues()) > 0
                            && moveItemStackTo(stack, 0, 1, false);
                    case GEOTHERMAL_GENERATOR -> stack.is(Items.LAVA_BUCKET)
                            && moveItemStackTo(stack, 0, 1, false);
                    case FUEL_CELL_GENERATOR -> moveToFuelCell(stack);
                    case SMALL_ENERGY_BANK, ENERGY_BANK -> hasEnergyCapability(stack)
                            && moveItemStackTo(stack, 0, 1, false);
                    case MAKESHIFT_ELECTRIC_FURNACE, ELECTRIC_FURNACE ->
                            moveItemStackTo(stack, 0, 1, false);
                    // Alloy inputs are 0–2. Slot placement rules still decide which of them accept
                    // the stack in the current mode.
                    case ALLOY_FURNACE -> moveItemStackTo(stack, 0, 3, false);
                    // These kinds take nothing by shift-click.
                    case TOOL_ASSEMBLY_TABLE, FLUID_PUMP -> false;
                };
            }
            if (!movedToMachine) {
                return ItemStack.EMPTY;
            }
        }

        // A fully moved stack clears the slot through setByPlayer. A partial move only marks the
        // slot changed.
        if (stack.isEmpty()) {
            slot.setByPlayer(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        // onTake runs after every successful move, including partial ones.
        slot.onTake(player, stack);
        return moved;
    }

    private boolean moveToDecomposer(ItemStack stack) {
        // Items that are not samples are allowed. A sample is allowed only if the catalogue says
        // it can be decomposed.
        ChemicalSample sample = ModItems.sampleForStack(stack).orElse(null);
        if (sample != null && !CompoundDecompositionCatalog.canDecompose(sample)) {
            return false;
        }
        return moveItemStackTo(stack, 0, 1, false);
    }

    private boolean moveToFuelCell(ItemStack stack) {
        // Hydrogen goes only to slot 0 and oxygen only to slot 1. Any other item is refused.
        ChemicalSample sample = ModItems.sampleForStack(stack).orElse(null);
        if (sample == ChemicalSample.HYDROGEN) {
            return moveItemStackTo(stack, 0, 1, false);
        }
        if (sample == ChemicalSample.OXYGEN) {
            return moveItemStackTo(stack, 1, 2, false);
        }
        return false;
    }

    private boolean isRecipeConfigurableMachine() {
        return kind == ChemistryMachineKind.SYNTHESIZER || kind == ChemistryMachineKind.CHEMICAL_REACTOR;
    }

    @Override
    public boolean stillValid(Player player) {
        // The server asks the block entity. The client falls back to the placeholder container's
        // own check.
        return machine != null ? machine.stillValid(player) : container.stillValid(player);
    }

    @Override
    public void removed(Player player) {
        // stopOpen matches the startOpen call in the constructor.
        super.removed(player);
        this.container.stopOpen(player);
    }

    private static ClientContext createClientContext(Inventory playerInventory, RegistryFriendlyByteBuf data) {
        Level level = playerInventory.player.level();
        // A null buffer falls back to the origin position.
        BlockPos pos = data == null ? BlockPos.ZERO : data.readBlockPos();
        // If the block at the position is not a ChemistryMachineBlock, the menu falls back to the
        // analyzer layout.
        ChemistryMachineKind kind = ChemistryMachineKind.ANALYZER;
        if (level.getBlockState(pos).getBlock() instanceof ChemistryMachineBlock block) {
            kind = block.kind();
        }
        // Blank nine-slot container and data block of the same sizes the constructor checks. The
        // server fills them through synchronisation.
        return new ClientContext(new SimpleContainer(9), ContainerLevelAccess.create(level, pos), kind,
                new SimpleContainerData(ChemistryMachineData.DATA_COUNT));
    }

    private void addMachineSlots(Container container) {
        // All nine slots are always added, so indices stay fixed. Unused ones are moved off-screen
        // and made inactive.
        for (int slot = 0; slot < 9; slot++) {
            addSlot(new MachineSlot(container, slot, slotX(kind, slot), slotY(kind, slot), kind, data));
        }
    }

    // Unused slots are placed at -2000 so they are off-screen.
    private static int slotX(ChemistryMachineKind kind, int slot) {
        // Slot 8 is the journal slot and has its own position per kind. The other slots follow
        // each kind's layout; for example synthesizer slot 4 is at (44, 48) in the second input
        // row.
        if (slot == 8) {
            return switch (kind) {
                case ANALYZER -> 46;
                case DECOMPOSER -> 45;
                case SYNTHESIZER -> 84;
                case CHEMICAL_REACTOR -> 84;
                case MAKESHIFT_GENERATOR, GENERATOR -> -2000;
                case GEOTHERMAL_GENERATOR -> -2000;
                case FUEL_CELL_GENERATOR -> -2000;
                case SMALL_ENERGY_BANK, ENERGY_BANK -> -2000;
                case MAKESHIFT_ELECTRIC_FURNACE, ELECTRIC_FURNACE, ALLOY_FURNACE -> -2000;
                case TOOL_ASSEMBLY_TABLE -> -2000;
                case FLUID_PUMP -> -2000;
            };
        }
        return switch (kind) {
            case ANALYZER -> slot == 0 ? 26 : -2000;
            case DECOMPOSER -> switch (slot) {
                case 0 -> 23;
                case 1, 4 -> 112;
                case 2, 5 -> 132;
                case 3, 6 -> 152;
                default -> -2000;
            };
            case SYNTHESIZER -> switch (slot) {
                case 0, 3 -> 24;
                case 1, 4 -> 44;
                case 2, 5 -> 64;
                case 7 -> 146;
                default -> -2000;
            };
            case CHEMICAL_REACTOR -> switch (slot) {
                case 0, 3 -> 24;
                case 1, 4 -> 44;
                case 2, 5 -> 64;
                case 7 -> 146;
                default -> -2000;
            };
            case MAKESHIFT_GENERATOR, GENERATOR -> slot == 0 ? 44 : -2000;
            case GEOTHERMAL_GENERATOR -> slot == 0 ? 23 : -2000;
            case FUEL_CELL_GENERATOR -> switch (slot) {
                case 0 -> 26;
                case 1 -> 50;
                default -> -2000;
            };
            case SMALL_ENERGY_BANK, ENERGY_BANK -> slot == 0 ? 17 : -2000;
            case MAKESHIFT_ELECTRIC_FURNACE, ELECTRIC_FURNACE -> switch (slot) {
                case 0 -> 44;
                case 1 -> 132;
                default -> -2000;
            };
            case ALLOY_FURNACE -> switch (slot) {
                case 0 -> 24;
                case 1 -> 46;
                case 2 -> 68;
                case 3 -> 146;
                default -> -2000;
            };
            case TOOL_ASSEMBLY_TABLE -> -2000;
            case FLUID_PUMP -> -2000;
        };
    }

    private static int slotY(ChemistryMachineKind kind, int slot) {
        // Input grids use two rows. Synthesizer and reactor slots 0–2 sit at y 26 and slots 3–5 at
        // y 48, with the output (slot 7) centred at y 37.
        if (slot == 8) {
            return switch (kind) {
                case ANALYZER -> 35;
                case DECOMPOSER -> 36;
                case SYNTHESIZER -> 37;
                case CHEMICAL_REACTOR -> 37;
                case MAKESHIFT_GENERATOR, GENERATOR -> -2000;
                case GEOTHERMAL_GENERATOR -> -2000;
                case FUEL_CELL_GENERATOR -> -2000;
                case SMALL_ENERGY_BANK, ENERGY_BANK -> -2000;
                case MAKESHIFT_ELECTRIC_FURNACE, ELECTRIC_FURNACE, ALLOY_FURNACE -> -2000;
                case TOOL_ASSEMBLY_TABLE -> -2000;
                case FLUID_PUMP -> -2000;
            };
        }
        return switch (kind) {
            case ANALYZER -> slot == 0 ? 35 : -2000;
            case DECOMPOSER -> switch (slot) {
                case 0 -> 36;
                case 1, 2, 3 -> 25;
                case 4, 5, 6 -> 47;
                default -> -2000;
            };
            case SYNTHESIZER -> switch (slot) {
                case 0, 1, 2 -> 26;
                case 3, 4, 5 -> 48;
                case 7 -> 37;
                default -> -2000;
            };
            case CHEMICAL_REACTOR -> switch (slot) {
                case 0, 1, 2 -> 26;
                case 3, 4, 5 -> 48;
                case 7 -> 37;
                default -> -2000;
            };
            case MAKESHIFT_GENERATOR, GENERATOR -> slot == 0 ? 37 : -2000;
            case GEOTHERMAL_GENERATOR -> slot == 0 ? 37 : -2000;
            case FUEL_CELL_GENERATOR -> switch (slot) {
                case 0, 1 -> 37;
                default -> -2000;
            };
            case SMALL_ENERGY_BANK, ENERGY_BANK -> slot == 0 ? 54 : -2000;
            case MAKESHIFT_ELECTRIC_FURNACE, ELECTRIC_FURNACE -> switch (slot) {
                case 0, 1 -> 37;
                default -> -2000;
            };
            case ALLOY_FURNACE -> slot >= 0 && slot <= 3 ? 37 : -2000;
            case TOOL_ASSEMBLY_TABLE -> -2000;
            case FLUID_PUMP -> -2000;
        };
    }

    /**
     * One rule feeds mayPlace, mayPickup and isActive. It reads the data block on each call, so
     * slots open and close as the synced alloy mode and input count change.
     */
    private static boolean isActiveMachineSlot(ChemistryMachineKind kind, int slot, ContainerData data) {
        if (slot == 8) {
            // Slot 8 is a journal slot for every kind not listed here.
            return kind != ChemistryMachineKind.MAKESHIFT_GENERATOR
                    && kind != ChemistryMachineKind.GENERATOR
                    && kind != ChemistryMachineKind.GEOTHERMAL_GENERATOR
                    && kind != ChemistryMachineKind.FUEL_CELL_GENERATOR
                    && kind != ChemistryMachineKind.SMALL_ENERGY_BANK
                    && kind != ChemistryMachineKind.ENERGY_BANK
                    && kind != ChemistryMachineKind.MAKESHIFT_ELECTRIC_FURNACE
                    && kind != ChemistryMachineKind.ELECTRIC_FURNACE
                    && kind != ChemistryMachineKind.ALLOY_FURNACE
                    && kind != ChemistryMachineKind.FLUID_PUMP;
        }
        return switch (kind) {
            case ANALYZER -> slot == 0;
            case DECOMPOSER -> slot >= 0 && slot < 7;
            case SYNTHESIZER -> slot >= 0 && slot < 6 || slot == 7;
            case CHEMICAL_REACTOR -> slot >= 0 && slot < 6 || slot == 7;
            case MAKESHIFT_GENERATOR, GENERATOR -> slot == 0;
            case GEOTHERMAL_GENERATOR -> slot == 0;
            case FUEL_CELL_GENERATOR -> slot == 0 || slot == 1;
            case SMALL_ENERGY_BANK, ENERGY_BANK -> slot == 0;
            case MAKESHIFT_ELECTRIC_FURNACE, ELECTRIC_FURNACE -> slot == 0 || slot == 1;
            // The output slot 3 is always active. In smelting mode only slot 0 is an input. In
            // alloying mode the inputs are the slots below ALLOY_INPUT_COUNT, so a count of 2
            // enables slots 0 and 1.
            case ALLOY_FURNACE -> slot == 3
                    || (AlloyFurnaceMode.fromOrdinal(data.get(ChemistryMachineData.ALLOY_FURNACE_MODE))
                    == AlloyFurnaceMode.SMELTING && slot == 0)
                    || (AlloyFurnaceMode.fromOrdinal(data.get(ChemistryMachineData.ALLOY_FURNACE_MODE))
                    == AlloyFurnaceMode.ALLOYING
                    && slot >= 0 && slot < data.get(ChemistryMachineData.ALLOY_INPUT_COUNT));
            case TOOL_ASSEMBLY_TABLE -> false;
            case FLUID_PUMP -> false;
        };
    }

    /**
     * Output slots accept nothing by placement but can still be taken from when active.
     */
    private static boolean isOutputSlot(ChemistryMachineKind kind, int slot) {
        return switch (kind) {
            case ANALYZER -> false;
            case DECOMPOSER -> slot >= 1 && slot < 7;
            case SYNTHESIZER, CHEMICAL_REACTOR -> slot == 7;
            case MAKESHIFT_GENERATOR, GENERATOR -> false;
            case GEOTHERMAL_GENERATOR -> false;
            case FUEL_CELL_GENERATOR -> false;
            case SMALL_ENERGY_BANK, ENERGY_BANK -> false;
            case MAKESHIFT_ELECTRIC_FURNACE, ELECTRIC_FURNACE -> slot == 1;
            case ALLOY_FURNACE -> slot == 3;
            case TOOL_ASSEMBLY_TABLE -> false;
            case FLUID_PUMP -> false;
        };
    }

    /**
     * Slot whose placement, pickup and visibility depend on the machine kind and on the live data
     * block.
     */
    private static final class MachineSlot extends Slot {
        private final ChemistryMachineKind kind;
        private final Container machineContainer;
        private final ContainerData data;

        private MachineSlot(Container container, int slot, int x, int y,
                            ChemistryMachineKind kind, ContainerData data) {
            super(container, slot, x, y);
            this.kind = kind;
            this.machineContainer = container;
            this.data = data;
        }

        @Override
        public boolean mayPlace(ItemStack stack) {
            int slot = this.getContainerSlot();
            // Inactive slots and output slots are rejected before any kind-specific check.
            if (!isActiveMachineSlot(kind, slot, data) || isOutputSlot(kind, slot)) {
                return false;
            }
            if (slot == 8) {
                return ResearchJournalItem.isJournal(stack);
            }
            return switch (kind) {
                // The analyzer input rejects anything that maps to a chemical sample.
                case ANALYZER -> slot == 0
                        && ModItems.sampleForStack(stack).isEmpty();
                case DECOMPOSER -> {
                    ChemicalSample sample = ModItems.sampleForStack(stack).orElse(null);
                    yield slot == 0
                            && (sample == null
                            || CompoundDecompositionCatalog.canDecompose(sample));
                }
                // Several kinds leave the decision to the container's own canPlaceItem for that
                // slot.
                case SYNTHESIZER, CHEMICAL_REACTOR -> machineContainer.canPlaceItem(slot, stack);
                // Generator slot 0 accepts any stack here. Only the shift-click path checks burn
                // time.
                case MAKESHIFT_GENERATOR, GENERATOR -> slot == 0;
                case GEOTHERMAL_GENERATOR -> slot == 0 && stack.is(Items.LAVA_BUCKET);
                case FUEL_CELL_GENERATOR -> machineContainer.canPlaceItem(slot, stack);
                case SMALL_ENERGY_BANK, ENERGY_BANK -> slot == 0
                        && hasEnergyCapability(stack);
                case MAKESHIFT_ELECTRIC_FURNACE, ELECTRIC_FURNACE -> slot == 0
                        && machineContainer.canPlaceItem(slot, stack);
                case ALLOY_FURNACE -> machineContainer.canPlaceItem(slot, stack);
                case TOOL_ASSEMBLY_TABLE -> false;
                case FLUID_PUMP -> false;
            };
        }

        @Override
        public boolean mayPickup(Player player) {
            // An alloy input slot 0–2 that still holds items stays pickable even after a mode or
            // count change makes it inactive, so leftover items can be taken back.
            if (kind == ChemistryMachineKind.ALLOY_FURNACE
                    && this.getContainerSlot() >= 0
                    && this.getContainerSlot() < 3
                    && !machineContainer.getItem(this.getContainerSlot()).isEmpty()) {
                return true;
            }
            return isActiveMachineSlot(kind, this.getContainerSlot(), data);
        }

        @Override
        public boolean isActive() {
            // Uses the same exception as mayPickup, so occupied alloy input slots stay visible.
            if (kind == ChemistryMachineKind.ALLOY_FURNACE
                    && this.getContainerSlot() >= 0
                    && this.getContainerSlot() < 3
                    && !machineContainer.getItem(this.getContainerSlot()).isEmpty()) {
                return true;
            }
            return isActiveMachineSlot(kind, this.getContainerSlot(), data);
        }
    }

    /**
     * The four values the client constructor needs, built before the superclass constructor runs.
     */
    private record ClientContext(Container container, ContainerLevelAccess access,
                                 ChemistryMachineKind kind, ContainerData data) {
    }

    private static boolean hasEnergyCapability(ItemStack stack) {
        // An empty stack is refused before the energy capability lookup; otherwise the stack
        // qualifies if the lookup returns a non-null result.
        return !stack.isEmpty() && ItemAccess.forStack(stack).getCapability(Capabilities.Energy.ITEM) != null;
    }

    /**
     * One selectable recipe. recipeIndex is what gets added to
     * SELECT_SYNTHESIS_RECIPE_BUTTON_BASE.
     */
    public record SynthesisRecipeOption(int recipeIndex, String itemId, ItemStack result) {
        public SynthesisRecipeOption {
            // Copies the stack so later changes to the caller's stack do not affect the option.
            result = result.copy();
        }
    }
}
