/*
 * Registers the mod's menu types under the kelimchemistry namespace through a deferred register,
 * which register attaches to the mod event bus. Each type is built with IMenuTypeExtension.create,
 * whose factory receives the window id, the player inventory and a buffer of extra data the server
 * writes when the menu is opened. Each menu class therefore needs a constructor of that shape. It
 * must also read the buffer in the same order the opening code writes it, or the client-side menu
 * is built from misread data.
 */
package com.selvoza.chemistry.registry;

import com.selvoza.chemistry.menu.BackpackMenu;
import com.selvoza.chemistry.menu.ChemistryMachineMenu;
import com.selvoza.chemistry.menu.CraftingTerminalMenu;
import com.selvoza.chemistry.menu.ItemCableConnectionMenu;
import com.selvoza.chemistry.menu.SampleArchiveMenu;
import com.selvoza.chemistry.menu.StorageEndpointMenu;
import com.selvoza.chemistry.menu.StorageInterfaceMenu;
import com.selvoza.chemistry.menu.StorageNetworkMonitorMenu;
import com.selvoza.chemistry.menu.StorageServerMenu;
import com.selvoza.chemistry.menu.ToolAssemblyMenu;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModMenuTypes {
    /**
     * Declared before the holders so it is already non-null when their initializers call register
     * on it during class loading.
     */
    private static final DeferredRegister<MenuType<?>> MENU_TYPES =
            DeferredRegister.create(Registries.MENU, "kelimchemistry");

    /**
     * The suppliers run only when the menu registry event fires, so the menu classes are not
     * touched while this class loads. Each string id becomes the menu type's registry name.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<ChemistryMachineMenu>> CHEMISTRY_MACHINE =
            MENU_TYPES.register("chemistry_machine", () -> IMenuTypeExtension.create(ChemistryMachineMenu::new));
    public static final DeferredHolder<MenuType<?>, MenuType<ItemCableConnectionMenu>> ITEM_CABLE_CONNECTION =
            MENU_TYPES.register("item_cable_connection", () -> IMenuTypeExtension.create(ItemCableConnectionMenu::new));
    public static final DeferredHolder<MenuType<?>, MenuType<BackpackMenu>> BACKPACK =
            MENU_TYPES.register("backpack", () -> IMenuTypeExtension.create(BackpackMenu::new));
    public static final DeferredHolder<MenuType<?>, MenuType<ToolAssemblyMenu>> TOOL_ASSEMBLY_TABLE =
            MENU_TYPES.register("tool_assembly_table", () -> IMenuTypeExtension.create(ToolAssemblyMenu::new));
    public static final DeferredHolder<MenuType<?>, MenuType<StorageServerMenu>> STORAGE_SERVER =
            MENU_TYPES.register("storage_server", () -> IMenuTypeExtension.create(StorageServerMenu::new));
    public static final DeferredHolder<MenuType<?>, MenuType<StorageEndpointMenu>> STORAGE_ENDPOINT =
            MENU_TYPES.register("storage_endpoint", () -> IMenuTypeExtension.create(StorageEndpointMenu::new));
    public static final DeferredHolder<MenuType<?>, MenuType<StorageInterfaceMenu>> STORAGE_INTERFACE =
            MENU_TYPES.register("storage_interface", () -> IMenuTypeExtension.create(StorageInterfaceMenu::new));
    public static final DeferredHolder<MenuType<?>, MenuType<CraftingTerminalMenu>> CRAFTING_TERMINAL =
            MENU_TYPES.register("crafting_terminal", () -> IMenuTypeExtension.create(CraftingTerminalMenu::new));
    public static final DeferredHolder<MenuType<?>, MenuType<StorageNetworkMonitorMenu>> STORAGE_NETWORK_MONITOR =
            MENU_TYPES.register("storage_network_monitor", () -> IMenuTypeExtension.create(StorageNetworkMonitorMenu::new));
    public static final DeferredHolder<MenuType<?>, MenuType<SampleArchiveMenu>> SAMPLE_ARCHIVE =
            MENU_TYPES.register("sample_archive", () -> IMenuTypeExtension.create(SampleArchiveMenu::new));

    /**
     * The class holds only static registrations, so it is never instantiated.
     */
    private ModMenuTypes() {
    }

    /**
     * Must be called with the mod event bus during mod construction. Until the register fires, the
     * holders above are unbound and cannot be resolved to menu types.
     */
    public static void register(IEventBus modBus) {
        MENU_TYPES.register(modBus);
    }
}
