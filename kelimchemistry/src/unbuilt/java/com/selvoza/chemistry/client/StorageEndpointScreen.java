/*
 * Draws a configuration panel for the storage endpoint menu, with a header and a mode row colored
 * by the menu's current mode, three option rows for list, tag and data matching, a 3 by 3 filter
 * grid and the player inventory. Every label and color is read from the menu each frame, so the
 * screen holds no option state of its own. Clicks on the list, tag and data rows send button ids
 * 0, 1 and 2 to the server through the game mode, and the new state shows once the menu reflects
 * it. Hovering the same rows shows their tooltips.
 */
package com.selvoza.chemistry.client;

import com.selvoza.chemistry.menu.StorageEndpointMenu;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

public final class StorageEndpointScreen extends AbstractContainerScreen<StorageEndpointMenu> {
    private static final int OPTION_X = 8;
    private static final int OPTION_WIDTH = 82;
    private static final int OPTION_HEIGHT = 16;
    /**
     * The option rows are 16 high, and each y here is relative to the panel.
     */
    private static final int MODE_Y = 22;
    private static final int LIST_MODE_Y = 44;
    private static final int TAG_MODE_Y = 63;
    private static final int DATA_MODE_Y = 82;
    private static final int FILTER_GRID_X = 104;
    private static final int FILTER_GRID_Y = 22;
    private static final int FILTER_SLOT_SPACING = 22;
    private static final int INVENTORY_Y = 111;
    private static final int HOTBAR_Y = 169;

    public StorageEndpointScreen(
            StorageEndpointMenu menu,
            Inventory inventory,
            Component title
    ) {
        super(menu, inventory, title, 176, 195);
        this.titleLabelX = 8;
        this.titleLabelY = 7;
        this.inventoryLabelX = 8;
        this.inventoryLabelY = 101;
    }

    @Override
    public void extractBackground(
            GuiGraphicsExtractor graphics,
            int mouseX,
            int mouseY,
            float partialTick
    ) {
        drawPanel(graphics);
        // The mode row shares modeColor with the header strip and the filter slot accents.
        drawOptionButton(graphics, MODE_Y, modeLabel(), modeColor());
        drawOptionButton(
                graphics,
                LIST_MODE_Y,
                Component.translatable(menu.isBlacklist()
                        ? "screen.kelimchemistry.item_cable_connection.blacklist"
                        : "screen.kelimchemistry.item_cable_connection.whitelist"),
                menu.isBlacklist() ? 0xFFE1A0A0 : 0xFFAEDCE1
        );
        drawOptionButton(
                graphics,
                TAG_MODE_Y,
                Component.translatable(menu.matchesTags()
                        ? "screen.kelimchemistry.item_cable_connection.tags_on"
                        : "screen.kelimchemistry.item_cable_connection.tags_off"),
                menu.matchesTags() ? 0xFFB8DCAA : 0xFFD0D8DA
        );
        drawOptionButton(
                graphics,
                DATA_MODE_Y,
                Component.translatable(menu.ignoresComponents()
                        ? "screen.kelimchemistry.item_cable_connection.data_ignored"
                        : "screen.kelimchemistry.item_cable_connection.data_exact"),
                menu.ignoresComponents() ? 0xFFE7C27A : 0xFFAEDCE1
        );

        // Slot i sits at column i % 3 and row i / 3 with 22-pixel spacing; slot 4, for example,
        // lands at (126, 44).
        for (int slot = 0; slot < 9; slot++) {
            drawSlot(
                    graphics,
                    FILTER_GRID_X + (slot % 3) * FILTER_SLOT_SPACING,
                    FILTER_GRID_Y + (slot / 3) * FILTER_SLOT_SPACING,
                    modeColor()
            );
        }
        drawPlayerInventory(graphics);
    }

    protected void extractLabels(
            GuiGraphicsExtractor graphics,
            int mouseX,
            int mouseY
    ) {
        graphics.text(
                font,
                font.plainSubstrByWidth(title.getString(), imageWidth - 16),
                titleLabelX,
                titleLabelY,
                0xFF263238,
                false
        );
        graphics.text(
                font,
                playerInventoryTitle,
                inventoryLabelX,
                inventoryLabelY,
                0xFF263238,
                false
        );
    }

    @Override
    public void extractRenderState(
            GuiGraphicsExtractor graphics,
            int mouseX,
            int mouseY,
            float partialTick
    ) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        // The three rows do not overlap, so at most one tooltip is set per frame.
        if (inside(mouseX, mouseY, OPTION_X, LIST_MODE_Y, OPTION_WIDTH, OPTION_HEIGHT)) {
            tooltip(graphics, "screen.kelimchemistry.storage_endpoint.list_mode.tooltip", mouseX, mouseY);
        } else if (inside(mouseX, mouseY, OPTION_X, TAG_MODE_Y, OPTION_WIDTH, OPTION_HEIGHT)) {
            tooltip(graphics, "screen.kelimchemistry.storage_endpoint.tag_mode.tooltip", mouseX, mouseY);
        } else if (inside(mouseX, mouseY, OPTION_X, DATA_MODE_Y, OPTION_WIDTH, OPTION_HEIGHT)) {
            tooltip(graphics, "screen.kelimchemistry.storage_endpoint.data_mode.tooltip", mouseX, mouseY);
        }
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // The ids 0, 1 and 2 must match what the menu handles for the list, tag and data toggles;
        // a click on the mode row or elsewhere goes to the normal container handling.
        if (inside(event.x(), event.y(), OPTION_X, LIST_MODE_Y, OPTION_WIDTH, OPTION_HEIGHT)) {
            clickMenuButton(0);
            return true;
        }
        if (inside(event.x(), event.y(), OPTION_X, TAG_MODE_Y, OPTION_WIDTH, OPTION_HEIGHT)) {
            clickMenuButton(1);
            return true;
        }
        if (inside(event.x(), event.y(), OPTION_X, DATA_MODE_Y, OPTION_WIDTH, OPTION_HEIGHT)) {
            clickMenuButton(2);
            return true;
        }
        return super.mouseClicked(event, doubleClick);
    }

    private Component modeLabel() {
        // The translation key is built from the mode's serialized name, so each mode needs a
        // matching key.
        return Component.translatable("screen.kelimchemistry.storage_endpoint.mode."
                + menu.mode().serializedName());
    }

    private int modeColor() {
        // A switch expression over the enum with no default, so a new mode fails to compile until
        // it gets a color here.
        return switch (menu.mode()) {
            case IMPORT -> 0xFFAEDCE1;
            case EXPORT -> 0xFFE7C27A;
            case STORAGE -> 0xFFB8DCAA;
        };
    }

    private void drawPanel(GuiGraphicsExtractor graphics) {
        graphics.fill(leftPos, topPos, leftPos + imageWidth, topPos + imageHeight, 0xFF31474B);
        graphics.fill(leftPos + 2, topPos + 2, leftPos + imageWidth - 2, topPos + imageHeight - 2, 0xFFF3F7F7);
        graphics.fill(leftPos + 2, topPos + 2, leftPos + imageWidth - 2, topPos + 20, modeColor());
        // An inset area, 80 pixels high, behind the option rows and the filter grid, ending just
        // above the inventory label at y 101.
        graphics.fill(leftPos + 6, topPos + 20, leftPos + imageWidth - 6, topPos + 100, 0xFFE5ECEE);
        graphics.outline(leftPos + 6, topPos + 20, imageWidth - 12, 80, 0xFF71898D);
    }

    private void drawOptionButton(
            GuiGraphicsExtractor graphics,
            int y,
            Component label,
            int color
    ) {
        int left = leftPos + OPTION_X;
        int top = topPos + y;
        graphics.fill(left, top, left + OPTION_WIDTH, top + OPTION_HEIGHT, color);
        graphics.outline(left, top, OPTION_WIDTH, OPTION_HEIGHT, 0xFF4A666A);
        graphics.text(
                font,
                font.plainSubstrByWidth(label.getString(), OPTION_WIDTH - 6),
                left + 3,
                top + 4,
                0xFF263238,
                false
        );
    }

    private void drawPlayerInventory(GuiGraphicsExtractor graphics) {
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                drawSlot(graphics, 8 + column * 18, INVENTORY_Y + row * 18, 0xFF71898D);
            }
        }
        for (int column = 0; column < 9; column++) {
            drawSlot(graphics, 8 + column * 18, HOTBAR_Y, 0xFF71898D);
        }
    }

    private void drawSlot(
            GuiGraphicsExtractor graphics,
            int x,
            int y,
            int accent
    ) {
        int left = leftPos + x;
        int top = topPos + y;
        // From the outside in: a dark 1-pixel frame, a light 16-pixel face and an inner fill, with
        // the accent color then painted over the right and bottom edges.
        graphics.fill(left - 1, top - 1, left + 17, top + 17, 0xFF3D5256);
        graphics.fill(left, top, left + 16, top + 16, 0xFFF2F7F8);
        graphics.fill(left + 1, top + 1, left + 15, top + 15, 0xFFDAE2E4);
        graphics.fill(left + 16, top, left + 17, top + 17, accent);
        graphics.fill(left, top + 16, left + 17, top + 17, accent);
    }

    private void tooltip(
            GuiGraphicsExtractor graphics,
            String key,
            int mouseX,
            int mouseY
    ) {
        graphics.setTooltipForNextFrame(font, Component.translatable(key), mouseX, mouseY);
    }

    private void clickMenuButton(int id) {
        // The game mode sends the container id and the button id to the server; this screen
        // changes nothing locally.
        this.minecraft.gameMode.handleInventoryButtonClick(menu.containerId, id);
    }

    private boolean inside(
            double mouseX,
            double mouseY,
            int x,
            int y,
            int width,
            int height
    ) {
        // Unlike the storage interface's helper, this one takes panel-relative coordinates and
        // adds leftPos and topPos itself; the right and bottom edges are excluded.
        return mouseX >= leftPos + x
                && mouseX < leftPos + x + width
                && mouseY >= topPos + y
                && mouseY < topPos + y + height;
    }
}
