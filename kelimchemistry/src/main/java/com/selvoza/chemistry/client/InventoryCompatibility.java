/*
 * Returns the display name of the first listed inventory mod that is loaded, in list order,
 * falling back to its mod id if no container is found, or an empty Optional when none is loaded.
 */
package com.selvoza.chemistry.client;

import java.util.List;
import java.util.Optional;

import net.neoforged.fml.ModList;

/**
 * Detects loaded inventory mods whose drag gestures may conflict with this mod's stack handling.
 */
public final class InventoryCompatibility {
    private static final List<String> DRAG_GESTURE_MODS = List.of(
            "mousetweaks",
            "inventoryprofilesnext",
            "inventoryessentials",
            "itemscroller",
            "mousewheelie");

    private InventoryCompatibility() {}

    public static Optional<String> dragGestureConflict() {
        return DRAG_GESTURE_MODS.stream()
                .filter(ModList.get()::isLoaded)
                .map(InventoryCompatibility::displayName)
                .findFirst();
    }

    private static String displayName(String modId) {
        return ModList.get().getModContainerById(modId)
                .map(container -> container.getModInfo().getDisplayName())
                .orElse(modId);
    }
}
