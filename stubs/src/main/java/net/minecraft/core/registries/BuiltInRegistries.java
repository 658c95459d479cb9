// Stand-in for Minecraft's BuiltInRegistries: the game's registries, made on first use.
package net.minecraft.core.registries;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.village.poi.PoiType;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.material.Fluid;

/**
 * Holds only a few of the game's built-in registries; the game's class has many more.
 */
public final class BuiltInRegistries {
    private static final Map<ResourceKey<?>, MappedRegistry<?>> REGISTRIES = new LinkedHashMap<>();

    public static final MappedRegistry<Block> BLOCK = create(Registries.BLOCK, "air");
    public static final MappedRegistry<Fluid> FLUID = create(Registries.FLUID, "empty");
    public static final MappedRegistry<Item> ITEM = create(Registries.ITEM, "air");
    public static final MappedRegistry<DataComponentType<?>> DATA_COMPONENT_TYPE = create(Registries.DATA_COMPONENT_TYPE, null);
    public static final MappedRegistry<BlockEntityType<?>> BLOCK_ENTITY_TYPE = create(Registries.BLOCK_ENTITY_TYPE, null);
    public static final MappedRegistry<MenuType<?>> MENU = create(Registries.MENU, null);
    public static final MappedRegistry<EntityType<?>> ENTITY_TYPE = create(Registries.ENTITY_TYPE, null);
    public static final MappedRegistry<SoundEvent> SOUND_EVENT = create(Registries.SOUND_EVENT, null);
    public static final MappedRegistry<CreativeModeTab> CREATIVE_MODE_TAB = create(Registries.CREATIVE_MODE_TAB, null);
    public static final MappedRegistry<PoiType> POINT_OF_INTEREST_TYPE = create(Registries.POINT_OF_INTEREST_TYPE, null);
    public static final MappedRegistry<VillagerProfession> VILLAGER_PROFESSION = create(Registries.VILLAGER_PROFESSION, null);

    private BuiltInRegistries() {
    }

    private static <T> MappedRegistry<T> create(ResourceKey<? extends Registry<T>> key, String defaultPath) {
        MappedRegistry<T> registry = new MappedRegistry<>(key, defaultPath == null ? null : Identifier.withDefaultNamespace(defaultPath));
        REGISTRIES.put(key, registry);
        return registry;
    }

    /** The registry for a key; registries the game does not list here are made on first use. */
    @SuppressWarnings("unchecked")
    public static synchronized <T> MappedRegistry<T> registry(ResourceKey<? extends Registry<T>> key) {
        // The game's set of built-in registries is fixed, but here any key gets a registry, and it
        // is recorded so that later calls and all() return the same one.
        MappedRegistry<T> registry = (MappedRegistry<T>) REGISTRIES.get(key);
        return registry != null ? registry : create(key, null);
    }

    public static synchronized List<MappedRegistry<?>> all() {
        return new ArrayList<>(REGISTRIES.values());
    }

    public static <T> HolderGetter<T> acquireBootstrapRegistrationLookup(Registry<T> registry) {
        return registry;
    }
}
