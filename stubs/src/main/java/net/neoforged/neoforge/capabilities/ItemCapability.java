// Stand-in for NeoForge's ItemCapability: keeps the item providers registered for it.
package net.neoforged.neoforge.capabilities;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import org.jspecify.annotations.Nullable;

public final class ItemCapability<T, C> {
    private final String name;
    private final Map<Item, ICapabilityProvider<ItemStack, C, T>> providers = new HashMap<>();

    private ItemCapability(String name) {
        this.name = name;
    }

    public static <T, C> ItemCapability<T, C> create(String name) {
        return new ItemCapability<>(name);
    }

    public void register(ICapabilityProvider<ItemStack, C, T> provider, Item item) {
        // A second provider for the same item replaces the first here, whereas NeoForge keeps
        // every provider and asks each in turn.
        providers.put(item, provider);
    }

    public @Nullable T getCapability(ItemStack stack, C context) {
        ICapabilityProvider<ItemStack, C, T> provider = stack.isEmpty() ? null : providers.get(stack.getItem());
        return provider == null ? null : provider.getCapability(stack, context);
    }

    @Override
    public String toString() {
        return "ItemCapability[" + name + "]";
    }
}
