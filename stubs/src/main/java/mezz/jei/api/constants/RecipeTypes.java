// Stand-in for JEI's RecipeTypes.
package mezz.jei.api.constants;

import mezz.jei.api.recipe.types.IRecipeType;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.SmeltingRecipe;

public final class RecipeTypes {
    public static final IRecipeType<RecipeHolder<CraftingRecipe>> CRAFTING = IRecipeType.create("minecraft", "crafting", holder());
    public static final IRecipeType<RecipeHolder<SmeltingRecipe>> SMELTING = IRecipeType.create("minecraft", "smelting", holder());

    private RecipeTypes() {
    }

    @SuppressWarnings("unchecked")
    private static <T> Class<T> holder() { return (Class<T>) (Class<?>) RecipeHolder.class; }
}
