/*
 * A container menu for a tool assembly table, with eight component slots, one tool slot and one
 * result slot followed by the player's inventory. The server-side constructor wraps the block
 * entity, which supplies the container, the synced data and the recipe list from the registry. The
 * client-side constructor rebuilds the recipe list from the open buffer and starts with an empty
 * container and data array, which the server then fills through slot and data sync. Data value 0
 * holds the selected recipe index, 1 the active component count and 2 the tool-input flag, and
 * these decide which slots are shown. Placement checks go to the table on the server and are
 * predicted from the selected recipe option on the client.
 */
package com.selvoza.chemistry.menu;

import com.selvoza.chemistry.block.entity.ToolAssemblyTableBlockEntity;
import com.selvoza.chemistry.registry.ModMenuTypes;
import com.selvoza.chemistry.toolassembly.ToolAssemblyIngredient;
import com.selvoza.chemistry.toolassembly.ToolAssemblyRecipe;
import com.selvoza.chemistry.toolassembly.ToolAssemblyRecipeRegistry;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.resources.Identifier;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.jspecify.annotations.Nullable;

public final class ToolAssemblyMenu extends AbstractContainerMenu {
    /**
     * Menu button ids at or above this value select a recipe by offset; for example, id 1003
     * selects recipe index 3.
     */
    public static final int SELECT_RECIPE_BUTTON_BASE = 1000;
    public static final int IMAGE_WIDTH = 276;
    public static final int IMAGE_HEIGHT = 214;
    public static final int PLAYER_INVENTORY_X = 57;
    public static final int PLAYER_INVENTORY_Y = 132;

    /**
     * Menu slots 0 to 9 are the table's container slots, so the player's 36 slots take indices 10
     * to 45, and the end value is exclusive.
     */
    private static final int PLAYER_SLOT_START = 10;
    private static final int PLAYER_SLOT_END = 46;
    /**
     * Two rows of four component slots 20 pixels apart, at y 38 and y 60; component i uses the
     * i-th entry of both arrays.
     */
    private static final int[] COMPONENT_X = {128, 148, 168, 188, 128, 148, 168, 188};
    private static final int[] COMPONENT_Y = {38, 38, 38, 38, 60, 60, 60, 60};

    private final Container container;
    private final ContainerLevelAccess access;
    private final ContainerData data;
    private final List<ClientRecipeOption> recipeOptions;
    /**
     * Set only by the server-side constructor and null on the client, which is how the methods
     * below tell the two sides apart.
     */
    private final @Nullable ToolAssemblyTableBlockEntity table;

    /**
     * Client path: reads the block position and the recipe options from the buffer, and leaves the
     * table null.
     */
    public ToolAssemblyMenu(int containerId, Inventory playerInventory, RegistryFriendlyByteBuf buffer) {
        this(containerId, playerInventory, createClientContext(playerInventory, buffer));
    }

    public ToolAssemblyMenu(int containerId, Inventory playerInventory, ToolAssemblyTableBlockEntity table) {
        // The block entity serves as both the table and the container, so slot edits go straight
        // into its inventory.
        this(containerId, playerInventory, table, table, ContainerLevelAccess.create(table.getLevel(), table.getBlockPos()), table.menuData(), createRecipeOptions(ToolAssemblyRecipeRegistry.all()));
    }

    private ToolAssemblyMenu(int containerId, Inventory playerInventory, ClientContext context) {
        this(containerId, playerInventory, null, context.container(), context.access(), context.data(), context.options());
    }

    private ToolAssemblyMenu(int containerId,
                             Inventory playerInventory,
                             @Nullable ToolAssemblyTableBlockEntity table,
                             Container container,
                             ContainerLevelAccess access,
                             ContainerData data,
                             List<ClientRecipeOption> recipeOptions) {
        super(ModMenuTypes.TOOL_ASSEMBLY_TABLE.get(), containerId);
        // Both checks fail fast if the container or data array is smaller than the table's layout
        // expects.
        checkContainerSize(container, ToolAssemblyTableBlockEntity.SLOT_COUNT);
        checkContainerDataCount(data, ToolAssemblyTableBlockEntity.DATA_COUNT);
        this.table = table;
        this.container = container;
        this.access = access;
        this.data = data;
        // The copy is unmodifiable, so callers of recipeOptions() can't change the list that the
        // indices point into.
        this.recipeOptions = List.copyOf(recipeOptions);
        // Paired with the stopOpen call in removed().
        container.startOpen(playerInventory.player);

        // Adding slots in container order keeps menu indices 0 to 9 equal to container indices,
        // which quickMoveStack and movePlayerStackToAssembly rely on.
        for (int slot = 0; slot < 8; slot++) {
            addSlot(new ComponentSlot(container, slot, COMPONENT_X[slot], COMPONENT_Y[slot]));
        }
        addSlot(new ToolSlot(container, 8, 128, 88));
        addSlot(new ResultSlot(container, 9, 238, 49));
        addStandardInventorySlots(playerInventory, PLAYER_INVENTORY_X, PLAYER_INVENTORY_Y);
        // Syncs the DATA_COUNT values to the client's SimpleContainerData, which the getters below
        // read.
        addDataSlots(data);
    }

    public List<ClientRecipeOption> recipeOptions() {
        return this.recipeOptions;
    }

    public int selectedRecipeIndex() {
        // An index outside the option list, such as a negative value or one past the end, is
        // reported as -1 (no selection).
        int index = this.data.get(0);
        return index >= 0 && index < this.recipeOptions.size() ? index : -1;
    }

    public @Nullable ClientRecipeOption selectedRecipe() {
        int index = this.selectedRecipeIndex();
        return index < 0 ? null : this.recipeOptions.get(index);
    }

    public int activeComponentCount() {
        // Clamped to 0..8, so a synced 12 reads as 8 and a -3 reads as 0.
        return Math.max(0, Math.min(8, this.data.get(1)));
    }

    public boolean hasToolInput() {
        return this.data.get(2) != 0;
    }

    public boolean isComponentSlotVisible(int componentIndex) {
        // A slot beyond the active count stays shown while it still holds an item, so the player
        // can take out leftovers.
        return componentIndex >= 0
            && componentIndex < 8
            && (componentIndex < this.activeComponentCount()
                || !this.container.getItem(componentIndex).isEmpty());
    }

    public boolean isToolSlotVisible() {
        return this.hasToolInput() || !this.container.getItem(8).isEmpty();
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        // Only the server acts on this, because the client has no table, and ids below the base
        // are rejected; for example, id 1002 calls selectRecipeIndex(2).
        if (this.table != null && id >= SELECT_RECIPE_BUTTON_BASE) {
            boolean changed = this.table.selectRecipeIndex(id - SELECT_RECIPE_BUTTON_BASE);
            if (changed) {
                // Pushes the new data values to viewers right away instead of waiting for the next
                // sync.
                this.broadcastChanges();
            }
            return changed;
        }

        return false;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        if (index < 0 || index >= this.slots.size()) {
            return ItemStack.EMPTY;
        }

        Slot slot = this.slots.get(index);
        if (!slot.hasItem() || !slot.mayPickup(player)) {
            return ItemStack.EMPTY;
        }

        ItemStack stack = slot.getItem();
        ItemStack copy = stack.copy();
        boolean moved;
        // Table slots go to the player inventory, filling from the last slot backward, which tries
        // the hotbar before the main inventory.
        if (index < PLAYER_SLOT_START) {
            moved = this.moveItemStackTo(stack, PLAYER_SLOT_START, PLAYER_SLOT_END, true);
        } else {
            moved = this.movePlayerStackToAssembly(stack);
        }
        if (!moved) {
            return ItemStack.EMPTY;
        }

        // moveItemStackTo shrinks the stack in place, so an empty stack means it all moved, and
        // the slot is cleared with the original copy passed along.
        if (stack.isEmpty()) {
            slot.setByPlayer(ItemStack.EMPTY, copy);
        } else {
            slot.setChanged();
        }
        return copy;
    }

    private boolean movePlayerStackToAssembly(ItemStack stack) {
        // With no table on the client, placement can't be checked, so nothing moves there.
        if (this.table == null) {
            return false;
        }
        // The tool slot is tried first, then component slots in order, one slot at a time. The
        // loop stops at the first slot that takes any of the stack, even if some of the stack is
        // left over.
        if (this.table.canPlaceItem(8, stack)
            && this.moveItemStackTo(stack, 8, 9, false)) {
            return true;
        }
        for (int slot = 0; slot < 8; slot++) {
            if (this.table.canPlaceItem(slot, stack)
                && this.moveItemStackTo(stack, slot, slot + 1, false)) {
                return true;
            }
        }

        return false;
    }

    @Override
    public boolean stillValid(Player player) {
        return this.container.stillValid(player);
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        this.container.stopOpen(player);
    }

    /**
     * Reads the fields in a fixed order: block position, option count, then for each option an id
     * string of at most 256 characters, the result stack, a flag with an optional tool stack, and
     * up to 8 component stacks. The counts are clamped to 0..1024 and 0..8.
     */
    private static ClientContext createClientContext(Inventory playerInventory, RegistryFriendlyByteBuf buffer) {
        Level level = playerInventory.player.level();
        BlockPos pos = buffer.readBlockPos();
        int count = Math.min(1024, Math.max(0, buffer.readVarInt()));
        List<ClientRecipeOption> options = new ArrayList<>(count);
        for (int index = 0; index < count; index++) {
            Identifier id = Identifier.parse(buffer.readUtf(256));
            ItemStack result = ItemStack.OPTIONAL_STREAM_CODEC.decode(buffer);
            ItemStack tool = buffer.readBoolean() ? ItemStack.OPTIONAL_STREAM_CODEC.decode(buffer) : ItemStack.EMPTY;
            int componentCount = Math.min(8, Math.max(0, buffer.readVarInt()));
            List<ItemStack> components = new ArrayList<>(componentCount);
            for (int component = 0; component < componentCount; component++) {
                components.add(ItemStack.OPTIONAL_STREAM_CODEC.decode(buffer));
            }
            options.add(new ClientRecipeOption(id, result, tool, components));
        }

        // These blank holders get their contents from the server's slot and data sync once the
        // menu is open.
        return new ClientContext(
            new SimpleContainer(ToolAssemblyTableBlockEntity.SLOT_COUNT),
            ContainerLevelAccess.create(level, pos),
            new SimpleContainerData(ToolAssemblyTableBlockEntity.DATA_COUNT),
            options
        );
    }

    /**
     * Turns each recipe into display stacks, using EMPTY when a recipe has no tool.
     */
    private static List<ClientRecipeOption> createRecipeOptions(List<ToolAssemblyRecipe> recipes) {
        return recipes.stream()
            .map(recipe -> new ClientRecipeOption(
                recipe.id(),
                recipe.resultStack(),
                recipe.tool() == null ? ItemStack.EMPTY : recipe.tool().displayStack(),
                recipe.components().stream().map(ToolAssemblyIngredient::displayStack).toList()
            ))
            .toList();
    }

    /**
     * Lets one static call supply all four values, because constructor delegation must be the
     * first statement.
     */
    private record ClientContext(Container container,
                                 ContainerLevelAccess access,
                                 ContainerData data,
                                 List<ClientRecipeOption> options) {
    }

    public record ClientRecipeOption(Identifier id,
                                     ItemStack result,
                                     ItemStack tool,
                                     List<ItemStack> components) {
        /**
         * Copies the stacks so that later changes to the source stacks don't show up in the
         * option, and the component list becomes unmodifiable.
         */
        public ClientRecipeOption {
            result = result.copy();
            tool = tool.copy();
            components = components.stream().map(ItemStack::copy).toList();
        }
    }

    private final class ComponentSlot extends Slot {
        private final int componentIndex;

        private ComponentSlot(Container container, int slot, int x, int y) {
            super(container, slot, x, y);
            this.componentIndex = slot;
        }

        @Override
        public boolean mayPlace(ItemStack stack) {
            // On the server the table decides. On the client the stack only needs to be the same
            // item as the selected recipe's component at this index; its count and data are not
            // checked.
            if (ToolAssemblyMenu.this.table != null) {
                return ToolAssemblyMenu.this.table.canPlaceItem(this.getContainerSlot(), stack);
            }

            ClientRecipeOption option = ToolAssemblyMenu.this.selectedRecipe();
            return option != null
                && this.componentIndex < option.components().size()
                && ItemStack.isSameItem(option.components().get(this.componentIndex), stack);
        }

        @Override
        public boolean isActive() {
            // An inactive slot is hidden and can't be clicked.
            return ToolAssemblyMenu.this.isComponentSlotVisible(this.componentIndex);
        }
    }

    private final class ToolSlot extends Slot {
        private ToolSlot(Container container, int slot, int x, int y) {
            super(container, slot, x, y);
        }

        @Override
        public boolean mayPlace(ItemStack stack) {
            if (ToolAssemblyMenu.this.table != null) {
                return ToolAssemblyMenu.this.table.canPlaceItem(this.getContainerSlot(), stack);
            }

            // An empty tool in the option means the recipe takes no tool, so the client rejects
            // every stack in that case.
            ClientRecipeOption option = ToolAssemblyMenu.this.selectedRecipe();
            return option != null && !option.tool().isEmpty() && ItemStack.isSameItem(option.tool(), stack);
        }

        @Override
        public int getMaxStackSize() {
            // The tool slot holds a single item, whatever the stack's own limit.
            return 1;
        }

        @Override
        public boolean isActive() {
            return ToolAssemblyMenu.this.isToolSlotVisible();
        }
    }

    private static final class ResultSlot extends Slot {
        private ResultSlot(Container container, int slot, int x, int y) {
            super(container, slot, x, y);
        }

        @Override
        public boolean mayPlace(ItemStack stack) {
            // The result can only be taken out, never inserted.
            return false;
        }
    }
}
