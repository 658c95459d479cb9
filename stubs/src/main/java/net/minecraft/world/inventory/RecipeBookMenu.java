// Stand-in for Minecraft's RecipeBookMenu.
package net.minecraft.world.inventory;

import org.jspecify.annotations.Nullable;

public abstract class RecipeBookMenu extends AbstractContainerMenu {
    protected RecipeBookMenu(@Nullable MenuType<?> menuType, int containerId) {
        super(menuType, containerId);
    }

    public abstract RecipeBookType getRecipeBookType();
}
