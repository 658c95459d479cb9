// Stand-in for JEI's runtime: calls the plugins' register methods and keeps what they registered.
package mezz.jei.library;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import mezz.jei.api.IModPlugin;
import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.builder.IRecipeSlotBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.handlers.IGuiContainerHandler;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.helpers.IJeiHelpers;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.IRecipeManager;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.recipe.types.IRecipeType;
import mezz.jei.api.registration.IGuiHandlerRegistration;
import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;
import mezz.jei.api.runtime.IJeiRuntime;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.material.Fluid;

public final class StandInJei implements IRecipeCategoryRegistration, IRecipeRegistration, IRecipeCatalystRegistration,
        IGuiHandlerRegistration, IJeiRuntime, IRecipeManager, IJeiHelpers, IGuiHelper {
    public record ItemIcon(ItemLike item) implements IDrawable {
        public int getWidth() { return 16; }

        public int getHeight() { return 16; }
    }

    public record InfoPage(List<ItemStack> stacks, List<Component> lines) {
    }

    /** One slot laid out by a category: input or output, where, and what it shows. */
    public record RecipeSlot(boolean output, int x, int y, List<ItemStack> items, List<Fluid> fluids, List<Long> amounts) {
    }

    public final Map<IRecipeType<?>, IRecipeCategory<?>> categories = new LinkedHashMap<>();
    public final Map<IRecipeType<?>, List<Object>> recipes = new LinkedHashMap<>();
    public final Map<IRecipeType<?>, List<Object>> hidden = new LinkedHashMap<>();
    public final Map<IRecipeType<?>, List<ItemLike>> catalysts = new LinkedHashMap<>();
    public final List<InfoPage> infoPages = new ArrayList<>();
    public final Map<Class<?>, IGuiContainerHandler<?>> guiHandlers = new LinkedHashMap<>();
    public final List<IModPlugin> plugins = new ArrayList<>();

    /** Runs each plugin through JEI's order: categories, recipes, catalysts, gui handlers, then the runtime. */
    public StandInJei load(List<IModPlugin> modPlugins) {
        // Only these five phases run here. JEI also calls other IModPlugin hooks, such as
        // registerItemSubtypes and registerRecipeTransferHandlers, which a plugin loaded here
        // never receives.
        plugins.addAll(modPlugins);
        plugins.forEach(p -> p.registerCategories(this));
        plugins.forEach(p -> p.registerRecipes(this));
        plugins.forEach(p -> p.registerRecipeCatalysts(this));
        plugins.forEach(p -> p.registerGuiHandlers(this));
        plugins.forEach(p -> p.onRuntimeAvailable(this));
        return this;
    }

    public void unload() { plugins.forEach(IModPlugin::onRuntimeUnavailable); }

    /** Recipes shown across all types (added and not hidden). */
    public int recipeCount() { return recipes.keySet().stream().mapToInt(type -> visibleRecipes(type).size()).sum(); }

    public int catalystCount() { return catalysts.values().stream().mapToInt(List::size).sum(); }

    /** The recipes JEI shows for a type: those added, less those hidden. */
    public List<Object> visibleRecipes(IRecipeType<?> type) {
        List<Object> shown = new ArrayList<>(recipes.getOrDefault(type, List.of()));
        shown.removeAll(hidden.getOrDefault(type, List.of()));
        return shown;
    }

    @SuppressWarnings("unchecked")
    public <T> List<RecipeSlot> layout(IRecipeType<T> type, T recipe) {
        Layout layout = new Layout();
        ((IRecipeCategory<T>) categories.get(type)).setRecipe(layout, recipe, IFocusGroup.EMPTY);
        return layout.slots.stream().map(SlotBuilder::slot).toList();
    }

    @SuppressWarnings("unchecked")
    public <T> GuiGraphicsExtractor draw(IRecipeType<T> type, T recipe) {
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
        ((IRecipeCategory<T>) categories.get(type)).draw(recipe, new IRecipeSlotsView() { }, graphics, 0, 0);
        return graphics;
    }

    @SuppressWarnings("unchecked")
    public <T extends AbstractContainerScreen<?>> List<Rect2i> extraAreas(T screen) {
        List<Rect2i> areas = new ArrayList<>();
        guiHandlers.forEach((type, handler) -> {
            if (type.isInstance(screen)) {
                areas.addAll(((IGuiContainerHandler<T>) handler).getGuiExtraAreas(screen));
            }
        });
        return areas;
    }

    @Override
    public void addRecipeCategories(IRecipeCategory<?>... added) {
        for (IRecipeCategory<?> category : added) {
            if (categories.putIfAbsent(category.getRecipeType(), category) != null) {
                throw new IllegalArgumentException("Duplicate recipe category " + category.getRecipeType().getUid());
            }
        }
    }

    @Override
    public IJeiHelpers getJeiHelpers() { return this; }

    @Override
    public IGuiHelper getGuiHelper() { return this; }

    @Override
    public IDrawable createDrawableItemLike(ItemLike itemLike) { return new ItemIcon(itemLike); }

    @Override
    public <T> void addRecipes(IRecipeType<T> recipeType, List<T> added) {
        List<Object> list = recipes.computeIfAbsent(recipeType, k -> new ArrayList<>());
        List<Object> hid = hidden.getOrDefault(recipeType, List.of());
        added.stream().filter(recipe -> !hid.contains(recipe)).forEach(list::add);
    }

    @Override
    public <T> void hideRecipes(IRecipeType<T> recipeType, Collection<T> toHide) {
        hidden.computeIfAbsent(recipeType, k -> new ArrayList<>()).addAll(toHide);
    }

    @Override
    public <T> void unhideRecipes(IRecipeType<T> recipeType, Collection<T> toUnhide) {
        hidden.getOrDefault(recipeType, new ArrayList<>()).removeAll(toUnhide);
    }

    @Override
    public void addIngredientInfo(ItemLike itemLike, Component... descriptions) {
        infoPages.add(new InfoPage(List.of(new ItemStack(itemLike)), List.of(descriptions)));
    }

    @Override
    public void addItemStackInfo(List<ItemStack> stacks, Component... descriptions) {
        infoPages.add(new InfoPage(List.copyOf(stacks), List.of(descriptions)));
    }

    @Override
    public void addCraftingStation(IRecipeType<?> recipeType, ItemLike... stations) {
        catalysts.computeIfAbsent(recipeType, k -> new ArrayList<>()).addAll(Arrays.asList(stations));
    }

    @Override
    public <T extends AbstractContainerScreen<?>> void addGuiContainerHandler(Class<? extends T> screenClass,
            IGuiContainerHandler<T> handler) {
        guiHandlers.put(screenClass, handler);
    }

    @Override
    public IRecipeManager getRecipeManager() { return this; }

    private static final class Layout implements IRecipeLayoutBuilder {
        final List<SlotBuilder> slots = new ArrayList<>();

        @Override
        public IRecipeSlotBuilder addInputSlot(int x, int y) { return add(false, x, y); }

        @Override
        public IRecipeSlotBuilder addOutputSlot(int x, int y) { return add(true, x, y); }

        private SlotBuilder add(boolean output, int x, int y) {
            SlotBuilder slot = new SlotBuilder(output, x, y);
            slots.add(slot);
            return slot;
        }
    }

    private static final class SlotBuilder implements IRecipeSlotBuilder {
        private final boolean output;
        private final int x;
        private final int y;
        private final List<ItemStack> items = new ArrayList<>();
        private final List<Fluid> fluids = new ArrayList<>();
        private final List<Long> amounts = new ArrayList<>();

        SlotBuilder(boolean output, int x, int y) {
            this.output = output;
            this.x = x;
            this.y = y;
        }

        RecipeSlot slot() { return new RecipeSlot(output, x, y, List.copyOf(items), List.copyOf(fluids), List.copyOf(amounts)); }

        @Override
        public IRecipeSlotBuilder add(ItemStack stack) {
            items.add(stack);
            return this;
        }

        @Override
        public IRecipeSlotBuilder add(Fluid fluid, long amount) {
            fluids.add(fluid);
            amounts.add(amount);
            return this;
        }

        /**
         * Capacity, size and the show-capacity flag are all ignored in this stub. JEI uses them to
         * size and draw the fluid gauge.
         */
        @Override
        public IRecipeSlotBuilder setFluidRenderer(long capacity, boolean showCapacity, int width, int height) { return this; }

        /**
         * Both background setters only return the builder here, whereas JEI draws a slot
         * background for each of them.
         */
        @Override
        public IRecipeSlotBuilder setStandardSlotBackground() { return this; }

        @Override
        public IRecipeSlotBuilder setOutputSlotBackground() { return this; }
    }
}
