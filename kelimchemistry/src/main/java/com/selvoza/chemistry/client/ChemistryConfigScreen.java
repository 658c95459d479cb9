/*
 * Shows a settings screen with four on/off toggles and a Done button. The toggles edit local
 * copies that are seeded from the current settings when the screen is built. Only Done, through
 * applyAndClose, writes them back to ClientConfig, saves the spec and may switch the
 * high-resolution texture pack. onClose returns to the parent without writing anything. When the
 * window is shorter than COMPACT_HEIGHT, the controls use a tighter spacing and the description
 * text under each toggle is not drawn.
 */
package com.selvoza.chemistry.client;

import com.selvoza.chemistry.config.ClientConfig;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.CycleButton;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;

public final class ChemistryConfigScreen extends Screen {
    private static final Component TITLE = Component.translatable("config.kelimchemistry.title");
    private static final int CONTROL_WIDTH = 240;
    private static final int CONTROL_HEIGHT = 20;
    private static final int CONTROL_STEP = 48;
    private static final int COMPACT_CONTROL_STEP = 24;
    /**
     * 42 px top offset, plus four 48 px steps, plus 38 px reserved for the Done button, which
     * totals 272 px.
     */
    private static final int COMPACT_HEIGHT = 42 + CONTROL_STEP * 4 + 38;

    private final Screen parent;
    /**
     * Local copies that the toggle callbacks change, so leaving without Done leaves the stored
     * config untouched.
     */
    private boolean highResolutionTextures;
    private boolean inventorySorting;
    private boolean shiftDragTransfer;
    private boolean enhancedDroppedItems;

    public ChemistryConfigScreen(Screen parent) {
        super(TITLE);
        this.parent = parent;
        // Read from HighResolutionTexturePack rather than ClientConfig, while applyAndClose
        // compares against the ClientConfig value.
        this.highResolutionTextures = HighResolutionTexturePack.isEnabled();
        this.inventorySorting = ClientConfig.ENABLE_INVENTORY_SORTING.get();
        this.shiftDragTransfer = ClientConfig.ENABLE_SHIFT_DRAG_TRANSFER.get();
        this.enhancedDroppedItems = ClientConfig.ENABLE_ENHANCED_DROPPED_ITEMS.get();
    }

    @Override
    protected void init() {
        int centerX = width / 2;
        // Capped at 240 and at the screen width minus 20 px on each side. For example, a 200 px
        // wide screen gives 160.
        int controlWidth = Math.min(CONTROL_WIDTH, width - 40);
        int controlX = centerX - controlWidth / 2;
        int controlStep = controlStep();
        int firstY = firstControlY();
        // The callback only stores the new value; nothing is applied until Done.
        addRenderableWidget(CycleButton.onOffBuilder(highResolutionTextures)
                .create(
                        controlX,
                        firstY,
                        controlWidth,
                        CONTROL_HEIGHT,
                        Component.translatable("config.kelimchemistry.enable_high_resolution_textures"),
                        (button, value) -> highResolutionTextures = value
                )
        );
        addRenderableWidget(CycleButton.onOffBuilder(inventorySorting)
                .create(
                        controlX,
                        firstY + controlStep,
                        controlWidth,
                        CONTROL_HEIGHT,
                        Component.translatable("config.kelimchemistry.enable_inventory_sorting"),
                        (button, value) -> inventorySorting = value
                )
        );
        addRenderableWidget(CycleButton.onOffBuilder(shiftDragTransfer)
                .create(
                        controlX,
                        firstY + controlStep * 2,
                        controlWidth,
                        CONTROL_HEIGHT,
                        Component.translatable("config.kelimchemistry.enable_shift_drag_transfer"),
                        (button, value) -> shiftDragTransfer = value
                )
        );
        addRenderableWidget(CycleButton.onOffBuilder(enhancedDroppedItems)
                .create(
                        controlX,
                        firstY + controlStep * 3,
                        controlWidth,
                        CONTROL_HEIGHT,
                        Component.translatable("config.kelimchemistry.enable_enhanced_dropped_items"),
                        (button, value) -> enhancedDroppedItems = value
                )
        );
        // The Done button stays at height − 38 in both layouts, and COMPACT_HEIGHT reserves room
        // for it.
        addRenderableWidget(Button.builder(CommonComponents.GUI_DONE, button -> applyAndClose())
                .bounds(centerX - 100, height - 38, 200, CONTROL_HEIGHT)
                .build());
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractBackground(graphics, mouseX, mouseY, partialTick);
        graphics.centeredText(font, title, width / 2, 24, 0xFFFFFFFF);
        // In the compact layout the 24 px step leaves only 4 px below each 20 px button, so the
        // descriptions are skipped.
        if (height < COMPACT_HEIGHT) {
            return;
        }
        int firstY = firstControlY();
        // This uses CONTROL_STEP directly rather than controlStep(), which is consistent only
        // because this code runs just in the non-compact layout. Each description starts 4 px
        // below its button.
        drawCenteredDescription(
                graphics,
                Component.translatable("config.kelimchemistry.high_resolution_textures.description"),
                firstY + CONTROL_HEIGHT + 4
        );
        drawCenteredDescription(
                graphics,
                Component.translatable("config.kelimchemistry.inventory_sorting.description"),
                firstY + CONTROL_STEP + CONTROL_HEIGHT + 4
        );
        // If InventoryCompatibility names a mod, a conflict message naming it replaces the usual
        // description.
        Component dragDescription = InventoryCompatibility.dragGestureConflict()
                .map(modName -> Component.translatable("config.kelimchemistry.shift_drag_transfer.conflict", modName))
                .orElseGet(() -> Component.translatable("config.kelimchemistry.shift_drag_transfer.description"));
        drawCenteredDescription(graphics,
                dragDescription,
                firstY + CONTROL_STEP * 2 + CONTROL_HEIGHT + 4
        );
        drawCenteredDescription(
                graphics,
                Component.translatable("config.kelimchemistry.enhanced_dropped_items.description"),
                firstY + CONTROL_STEP * 3 + CONTROL_HEIGHT + 4
        );
    }

    @Override
    public void onClose() {
        minecraft.setScreenAndShow(parent);
    }

    /**
     * The three plain settings are set before SPEC.save so that the save writes them. The texture
     * pack is switched only when the chosen value differs from the one stored in ClientConfig.
     */
    private void applyAndClose() {
        ClientConfig.ENABLE_INVENTORY_SORTING.set(inventorySorting);
        ClientConfig.ENABLE_SHIFT_DRAG_TRANSFER.set(shiftDragTransfer);
        ClientConfig.ENABLE_ENHANCED_DROPPED_ITEMS.set(enhancedDroppedItems);
        ClientConfig.SPEC.save();
        if (highResolutionTextures != ClientConfig.ENABLE_HIGH_RESOLUTION_TEXTURES.get()) {
            HighResolutionTexturePack.setEnabled(highResolutionTextures);
        }
        minecraft.setScreenAndShow(parent);
    }

    private void drawCenteredDescription(GuiGraphicsExtractor graphics, Component description, int y) {
        int lineY = y;
        // Wraps the text to the same width as the controls and moves each wrapped line down by one
        // font line height.
        for (var line : font.split(description, Math.min(CONTROL_WIDTH, width - 40))) {
            graphics.centeredText(font, line, width / 2, lineY, 0xFFA0A0A0);
            lineY += font.lineHeight;
        }
    }

    private int controlStep() {
        return height < COMPACT_HEIGHT ? COMPACT_CONTROL_STEP : CONTROL_STEP;
    }

    private int firstControlY() {
        // The compact layout starts at 34. Otherwise the four-step block is centered, but never
        // placed above 42. For example, a height of 300 gives 150 − 96 = 54, and a height of 272
        // gives 40, which is raised to 42.
        return height < COMPACT_HEIGHT ? 34 : Math.max(42, height / 2 - CONTROL_STEP * 2);
    }
}
