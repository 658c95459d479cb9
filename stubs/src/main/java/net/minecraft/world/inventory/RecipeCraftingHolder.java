// Stand-in for Minecraft's RecipeCraftingHolder.
package net.minecraft.world.inventory;

import java.util.List;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;
import org.jspecify.annotations.Nullable;

public interface RecipeCraftingHolder {
    void setRecipeUsed(@Nullable RecipeHolder<?> recipe);

    @Nullable RecipeHolder<?> getRecipeUsed();

    /**
     * Always records the recipe and returns true, unlike Minecraft, which refuses recipes that the
     * limited-crafting rule bars.
     */
    default boolean setRecipeUsed(ServerPlayer player, RecipeHolder<?> recipe) {
        setRecipeUsed(recipe);
        return true;
    }

    default void awardUsedRecipes(Player player, List<ItemStack> items) {
    }
}
