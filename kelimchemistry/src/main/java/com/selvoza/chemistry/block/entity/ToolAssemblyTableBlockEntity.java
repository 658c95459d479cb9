/*
 * Runs a table that turns component stacks and an optional tool into a recipe result. Each server
 * tick first makes sure a recipe is selected, falling back to the first registered one. It then
 * assembles if slots 0–7 and the tool slot satisfy that recipe and the result slot can take the
 * output. The selection is kept only as an identifier string: it is saved under "selected_recipe"
 * and looked up in the registry on every use. Menus read it through three computed data values,
 * and automated transfer goes through a wrapper that reuses canPlaceItem and only extracts from
 * the result slot.
 */
package com.selvoza.chemistry.block.entity;

import com.selvoza.chemistry.menu.ToolAssemblyMenu;
import com.selvoza.chemistry.registry.ModBlockEntities;
import com.selvoza.chemistry.toolassembly.ToolAssemblyIngredient;
import com.selvoza.chemistry.toolassembly.ToolAssemblyRecipe;
import com.selvoza.chemistry.toolassembly.ToolAssemblyRecipeRegistry;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.Containers;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.item.VanillaContainerWrapper;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

public final class ToolAssemblyTableBlockEntity extends BlockEntity implements Container, MenuProvider {
   /**
    * Slots 0–7 hold components in recipe order, slot 8 holds the tool and slot 9 holds the result,
    * so SLOT_COUNT must stay equal to 8 + 1 + 1.
    */
   public static final int COMPONENT_SLOT_START = 0;
   public static final int COMPONENT_SLOT_COUNT = 8;
   public static final int TOOL_SLOT = 8;
   public static final int RESULT_SLOT = 9;
   public static final int SLOT_COUNT = 10;
   /**
    * Must match the number of ids that dataAccess.get answers (0, 1 and 2).
    */
   public static final int DATA_COUNT = 3;
   private static final String SELECTED_RECIPE_KEY = "selected_recipe";
   private final NonNullList<ItemStack> items = NonNullList.withSize(SLOT_COUNT, ItemStack.EMPTY);
   /**
    * Wraps this entity's own Container view, so automated insertion and extraction are filtered by
    * AssemblyItemHandler before they reach the slots.
    */
   private final ResourceHandler<ItemResource> itemStorage = new ToolAssemblyTableBlockEntity.AssemblyItemHandler(VanillaContainerWrapper.of(this));
   /**
    * Values are computed from the current selection on every read rather than stored, and set
    * ignores writes, so a menu cannot change the selection through this channel.
    */
   private final ContainerData dataAccess = new ContainerData() {
      @Override
      public int get(int dataId) {
         ToolAssemblyRecipe recipe = ToolAssemblyTableBlockEntity.this.selectedRecipe();

         return switch (dataId) {
            // Id 0 is the selected recipe's registry index, or -1 when no recipe resolves.
            case 0 -> recipe == null ? -1 : ToolAssemblyRecipeRegistry.indexOf(recipe.id());
            // Id 1 is how many component ingredients the recipe lists, or 0 with no recipe.
            case 1 -> recipe == null ? 0 : recipe.components().size();
            // Id 2 is 1 only when the selected recipe needs a tool.
            case 2 -> recipe != null && recipe.tool() != null ? 1 : 0;
            default -> 0;
         };
      }

      @Override
      public void set(int dataId, int value) {
      }

      @Override
      public int getCount() {
         return DATA_COUNT;
      }
   };
   /**
    * Resolved in selectedRecipe on each use; while it names no registered recipe,
    * ensureSelectedRecipe replaces it on the next server tick.
    */
   private String selectedRecipeId = "";

   public ToolAssemblyTableBlockEntity(BlockPos pos, BlockState state) {
      super(ModBlockEntities.TOOL_ASSEMBLY_TABLE.get(), pos, state);
   }

   /**
    * Selection comes first so that assembly can run on the same tick a fallback recipe is chosen.
    */
   public void serverTick() {
      this.ensureSelectedRecipe();
      this.assembleIfPossible();
   }

   public ResourceHandler<ItemResource> itemHandler() {
      return this.itemStorage;
   }

   public ContainerData menuData() {
      return this.dataAccess;
   }

   /**
    * Returns false for an index with no recipe or for the recipe already selected, so true always
    * means the selection changed; items already in the slots stay put.
    */
   public boolean selectRecipeIndex(int index) {
      ToolAssemblyRecipe recipe = ToolAssemblyRecipeRegistry.byIndex(index).orElse(null);
      if (recipe == null || recipe.id().toString().equals(this.selectedRecipeId)) {
         return false;
      }

      this.selectedRecipeId = recipe.id().toString();
      this.setChangedAndNotify();
      return true;
   }

   /**
    * The reader must consume this in the same order: block position, recipe count, then for each
    * recipe its id, result, tool flag, tool display stack only when the flag is true, component
    * count and component display stacks.
    */
   public void writeOpeningData(RegistryFriendlyByteBuf buffer) {
      buffer.writeBlockPos(this.worldPosition);
      List<ToolAssemblyRecipe> recipes = ToolAssemblyRecipeRegistry.all();
      buffer.writeVarInt(recipes.size());
      for (ToolAssemblyRecipe recipe : recipes) {
         buffer.writeUtf(recipe.id().toString());
         ItemStack.OPTIONAL_STREAM_CODEC.encode(buffer, recipe.resultStack());
         buffer.writeBoolean(recipe.tool() != null);
         if (recipe.tool() != null) {
            ItemStack.OPTIONAL_STREAM_CODEC.encode(buffer, recipe.tool().displayStack());
         }

         buffer.writeVarInt(recipe.components().size());
         for (ToolAssemblyIngredient component : recipe.components()) {
            ItemStack.OPTIONAL_STREAM_CODEC.encode(buffer, component.displayStack());
         }
      }
   }

   @Override
   public Component getDisplayName() {
      return Component.translatable("block.kelimchemistry.tool_assembly_table");
   }

   @Override
   public AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
      return new ToolAssemblyMenu(containerId, playerInventory, this);
   }

   @Override
   protected void loadAdditional(ValueInput input) {
      super.loadAdditional(input);
      ContainerHelper.loadAllItems(input, this.items);
      // A save without the key leaves the selection empty until the next tick picks a fallback.
      this.selectedRecipeId = input.getStringOr(SELECTED_RECIPE_KEY, "");
   }

   @Override
   protected void saveAdditional(ValueOutput output) {
      super.saveAdditional(output);
      ContainerHelper.saveAllItems(output, this.items);
      output.putString(SELECTED_RECIPE_KEY, this.selectedRecipeId);
   }

   @Override
   public void preRemoveSideEffects(BlockPos pos, BlockState state) {
      // Contents are dropped only on the server, so items spawn once.
      if (this.level != null && !this.level.isClientSide()) {
         Containers.dropContents(this.level, pos, this);
      }

      super.preRemoveSideEffects(pos, state);
   }

   @Override
   public int getContainerSize() {
      return SLOT_COUNT;
   }

   @Override
   public boolean isEmpty() {
      return this.items.stream().allMatch(ItemStack::isEmpty);
   }

   @Override
   public ItemStack getItem(int slot) {
      // An out-of-range slot reads as empty instead of throwing.
      return slot >= 0 && slot < SLOT_COUNT ? this.items.get(slot) : ItemStack.EMPTY;
   }

   @Override
   public ItemStack removeItem(int slot, int amount) {
      ItemStack removed = ContainerHelper.removeItem(this.items, slot, amount);
      // Only an actual removal marks the entity changed and notifies clients.
      if (!removed.isEmpty()) {
         this.setChangedAndNotify();
      }

      return removed;
   }

   @Override
   public ItemStack removeItemNoUpdate(int slot) {
      // Takes the whole stack without calling setChangedAndNotify.
      return ContainerHelper.takeItem(this.items, slot);
   }

   @Override
   public void setItem(int slot, ItemStack stack) {
      if (slot < 0 || slot >= SLOT_COUNT) {
         return;
      }

      this.items.set(slot, stack);
      // The stored instance is trimmed in place after being set, so the slot ends up holding the
      // limited stack.
      stack.limitSize(this.getMaxStackSize(stack));
      this.setChangedAndNotify();
   }

   @Override
   public boolean canPlaceItem(int slot, ItemStack stack) {
      ToolAssemblyRecipe recipe = this.selectedRecipe();
      // With no selected recipe nothing is accepted, and the result slot never accepts items.
      if (recipe == null || stack.isEmpty() || slot == RESULT_SLOT) {
         return false;
      }

      if (slot >= COMPONENT_SLOT_START && slot < COMPONENT_SLOT_START + COMPONENT_SLOT_COUNT) {
         int componentIndex = slot - COMPONENT_SLOT_START;
         // Slot i pairs with component i, so slots past the recipe's component count reject
         // everything. The check uses a copy resized to 64, so the caller's stack count plays no
         // part and the caller's stack is not modified.
         return componentIndex < recipe.components().size()
               && recipe.components().get(componentIndex).matches(stack.copyWithCount(64));
      }

      // The tool slot accepts a stack only when the recipe has a tool, tested on a one-item copy.
      return slot == TOOL_SLOT && recipe.tool() != null && recipe.tool().matches(stack.copyWithCount(1));
   }

   @Override
   public boolean canTakeItem(Container target, int slot, ItemStack stack) {
      // Other containers may only pull from the result slot.
      return slot == RESULT_SLOT;
   }

   @Override
   public boolean stillValid(Player player) {
      return Container.stillValidBlockEntity(this, player);
   }

   @Override
   public void clearContent() {
      this.items.clear();
      this.setChangedAndNotify();
   }

   private void ensureSelectedRecipe() {
      if (this.selectedRecipe() != null) {
         return;
      }

      // If the registry is empty, the selection stays unresolved and assembleIfPossible does
      // nothing.
      ToolAssemblyRecipeRegistry.all().stream().findFirst().ifPresent(recipe -> {
         this.selectedRecipeId = recipe.id().toString();
         this.setChangedAndNotify();
      });
   }

   private ToolAssemblyRecipe selectedRecipe() {
      // An unparseable id and an unregistered id both give null.
      Identifier id = Identifier.tryParse(this.selectedRecipeId);
      return id == null ? null : ToolAssemblyRecipeRegistry.find(id).orElse(null);
   }

   private void assembleIfPossible() {
      ToolAssemblyRecipe recipe = this.selectedRecipe();
      if (recipe == null) {
         return;
      }

      // A live view of slots 0–7, so the recipe sees the actual stacks.
      List<ItemStack> components = this.items.subList(COMPONENT_SLOT_START, COMPONENT_SLOT_START + COMPONENT_SLOT_COUNT);
      ItemStack tool = this.items.get(TOOL_SLOT);
      if (!recipe.matches(components, tool)) {
         return;
      }

      // Computed before any input is consumed, so assemble receives the tool stack as it is before
      // the shrink below.
      ItemStack assembled = recipe.assemble(tool);
      ItemStack output = this.items.get(RESULT_SLOT);
      // Stops when the result slot holds a different item or components, or when merging would
      // overflow. For example, 60 in the slot plus 8 assembled gives 68, which is over a maximum
      // of 64.
      if (!output.isEmpty()
            && (!ItemStack.isSameItemSameComponents(output, assembled)
                  || output.getCount() + assembled.getCount() > output.getMaxStackSize())) {
         return;
      }

      // Component i is reduced by its ingredient's count; slots past the recipe's component count
      // are left untouched.
      for (int index = 0; index < recipe.components().size(); index++) {
         this.items.get(COMPONENT_SLOT_START + index).shrink(recipe.components().get(index).count());
      }
      if (recipe.tool() != null) {
         // Exactly one tool item is used per assembly.
         tool.shrink(1);
      }
      if (output.isEmpty()) {
         // An empty slot receives the assembled stack itself, while an occupied one only grows by
         // its count.
         this.items.set(RESULT_SLOT, assembled);
      } else {
         output.grow(assembled.getCount());
      }
      this.setChangedAndNotify();
   }

   /**
    * setChanged flags the entity for saving, and on the server the block update pushes the new
    * state to clients.
    */
   private void setChangedAndNotify() {
      this.setChanged();
      if (this.level != null && !this.level.isClientSide()) {
         this.level.sendBlockUpdated(this.worldPosition, this.getBlockState(), this.getBlockState(), Block.UPDATE_CLIENTS);
      }
   }

   /**
    * Passes reads straight through, but gates capacity, validity and insertion on canInsert and
    * allows extraction only from the result slot.
    */
   private final class AssemblyItemHandler implements ResourceHandler<ItemResource> {
      private final ResourceHandler<ItemResource> delegate;

      private AssemblyItemHandler(ResourceHandler<ItemResource> delegate) {
         this.delegate = delegate;
      }

      @Override
      public int size() {
         return this.delegate.size();
      }

      @Override
      public ItemResource getResource(int index) {
         return this.delegate.getResource(index);
      }

      @Override
      public long getAmountAsLong(int index) {
         return this.delegate.getAmountAsLong(index);
      }

      @Override
      public long getCapacityAsLong(int index, ItemResource resource) {
         // Slots that would refuse the resource report zero capacity.
         return this.canInsert(index, resource) ? this.delegate.getCapacityAsLong(index, resource) : 0L;
      }

      @Override
      public boolean isValid(int index, ItemResource resource) {
         return this.canInsert(index, resource) && this.delegate.isValid(index, resource);
      }

      @Override
      public int insert(int index, ItemResource resource, int amount, TransactionContext transaction) {
         return this.canInsert(index, resource) ? this.delegate.insert(index, resource, amount, transaction) : 0;
      }

      @Override
      public int extract(int index, ItemResource resource, int amount, TransactionContext transaction) {
         // Extraction from any slot other than the result slot moves nothing and returns 0.
         return index == RESULT_SLOT ? this.delegate.extract(index, resource, amount, transaction) : 0;
      }

      private boolean canInsert(int index, ItemResource resource) {
         // Empty resources are rejected before being turned into a stack for canPlaceItem.
         return !resource.isEmpty() && ToolAssemblyTableBlockEntity.this.canPlaceItem(index, resource.toStack());
      }
   }
}
