/*
 * Builds the client-side NeoForge config spec from four boolean toggles, each with a description,
 * a translation key and a default value. The static initializer defines every value on one
 * builder, then builds SPEC last, so the spec covers all four handles.
 */
package com.selvoza.chemistry.config;

import net.neoforged.neoforge.common.ModConfigSpec;

/** Client-side cosmetic and usability feature toggles. */
public final class ClientConfig {
    /**
     * Built from the same builder after all four define calls, so it contains every toggle
     * declared above.
     */
    public static final ModConfigSpec SPEC;
    public static final ModConfigSpec.BooleanValue ENABLE_HIGH_RESOLUTION_TEXTURES;
    public static final ModConfigSpec.BooleanValue ENABLE_INVENTORY_SORTING;
    public static final ModConfigSpec.BooleanValue ENABLE_SHIFT_DRAG_TRANSFER;
    public static final ModConfigSpec.BooleanValue ENABLE_ENHANCED_DROPPED_ITEMS;

    static {
        ModConfigSpec.Builder builder = new ModConfigSpec.Builder();
        // Defaults to false, while the other three toggles default to true.
        ENABLE_HIGH_RESOLUTION_TEXTURES = builder
                .comment("Use the optional high-resolution resource pack for selected vanilla item and block textures.")
                .translation("config.kelimchemistry.enable_high_resolution_textures")
                .define("enableHighResolutionTextures", false);
        ENABLE_INVENTORY_SORTING = builder
                .comment("Show server-authoritative sorting controls in inventory and storage screens.")
                .translation("config.kelimchemistry.enable_inventory_sorting")
                .define("enableInventorySorting", true);
        ENABLE_SHIFT_DRAG_TRANSFER = builder
                .comment("Quick-move stacks while holding Shift and dragging across compatible inventory slots.")
                .translation("config.kelimchemistry.enable_shift_drag_transfer")
                .define("enableShiftDragTransfer", true);
        // Last value defined before build(); a value defined after the build call would not belong
        // to SPEC.
        ENABLE_ENHANCED_DROPPED_ITEMS = builder
                .comment("Render dropped flat items as shallow 3D models while preserving full block models.")
                .translation("config.kelimchemistry.enable_enhanced_dropped_items")
                .define("enableEnhancedDroppedItems", true);
        SPEC = builder.build();
    }

    /**
     * Private constructor, because the class only carries static config handles.
     */
    private ClientConfig() {
    }
}
