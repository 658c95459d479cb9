/*
 * Draws and handles input for a 176x195 cable connection screen, built entirely from filled
 * rectangles and outlines rather than a texture. Both rendering and click handling read their
 * state from the menu: connection mode, whether a filter or an advanced filter is installed,
 * filter capacity, and the list, tag and data flags. A click on the mode button sends button id 0
 * through the game mode. With an advanced filter installed, the three option buttons send ids 1 to
 * 3. Tooltip and click hit boxes share the same coordinate constants, so any layout change must
 * keep them matched.
 */
package com.selvoza.chemistry.client;

import com.selvoza.chemistry.block.CableConnectionMode;
import com.selvoza.chemistry.menu.ItemCableConnectionMenu;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

public final class ItemCableConnectionScreen extends AbstractContainerScreen<ItemCableConnectionMenu> {
    /**
     * These layout constants are offsets from the GUI's top-left corner. The option rows at 44, 63
     * and 82 are each 16 tall with 3-pixel gaps between them.
     */
    private static final int MODE_X = 8;
    private static final int MODE_Y = 22;
    private static final int MODE_WIDTH = 48;
    private static final int MODE_HEIGHT = 18;
    private static final int INSTALLED_FILTER_X = 67;
    private static final int INSTALLED_FILTER_Y = 22;
    private static final int FILTER_GRID_X = 104;
    private static final int FILTER_GRID_Y = 22;
    private static final int FILTER_SLOT_SPACING = 22;
    private static final int OPTION_X = 8;
    private static final int OPTION_WIDTH = 82;
    private static final int OPTION_HEIGHT = 16;
    private static final int LIST_MODE_Y = 44;
    private static final int TAG_MODE_Y = 63;
    private static final int DATA_MODE_Y = 82;
    /**
     * The three inventory rows start at 111 and step by 18. Since 111 + 3*18 = 165, there is a
     * 4-pixel gap before the hotbar row at 169.
     */
    private static final int INVENTORY_Y = 111;
    private static final int HOTBAR_Y = 169;

    public ItemCableConnectionScreen(ItemCableConnectionMenu menu, Inventory playerInventory, Component title) {
        // These arguments set imageWidth to 176 and imageHeight to 195, which drawPanel and inside
        // both use.
        super(menu, playerInventory, title, 176, 195);
        this.titleLabelX = 8;
        this.titleLabelY = 7;
        this.inventoryLabelX = 8;
        this.inventoryLabelY = 101;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        // The 18x18 installed-filter area shows a tooltip only while no filter is installed, then
        // returns so no option tooltip is checked. The key is unsupported_filter if the connection
        // takes no filters, install_advanced_filter if it supports advanced filters, and no_filter
        // otherwise.
        if (inside(mouseX, mouseY, INSTALLED_FILTER_X, INSTALLED_FILTER_Y, 18, 18)
                && !menu.isFilterInstalled()) {
            String key = !menu.supportsFilters()
                    ? "screen.kelimchemistry.item_cable_connection.unsupported_filter"
                    : menu.supportsAdvancedFilters()
                    ? "screen.kelimchemistry.item_cable_connection.install_advanced_filter"
                    : "screen.kelimchemistry.item_cable_connection.no_filter";
            graphics.setTooltipForNextFrame(this.font, Component.translatable(key), mouseX, mouseY);
            return;
        }
        // Option tooltips apply only when an advanced filter is installed, which is the same
        // condition under which the option buttons are drawn.
        if (!menu.isAdvancedFilterInstalled()) {
            return;
        }
        if (inside(mouseX, mouseY, OPTION_X, LIST_MODE_Y, OPTION_WIDTH, OPTION_HEIGHT)) {
            setTooltip(graphics, "screen.kelimchemistry.item_cable_connection.list_mode.tooltip", mouseX, mouseY);
        } else if (inside(mouseX, mouseY, OPTION_X, TAG_MODE_Y, OPTION_WIDTH, OPTION_HEIGHT)) {
            setTooltip(graphics, "screen.kelimchemistry.item_cable_connection.tag_mode.tooltip", mouseX, mouseY);
        } else if (inside(mouseX, mouseY, OPTION_X, DATA_MODE_Y, OPTION_WIDTH, OPTION_HEIGHT)) {
            setTooltip(graphics, "screen.kelimchemistry.item_cable_connection.data_mode.tooltip", mouseX, mouseY);
        }
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        drawPanel(graphics);
        drawModeButton(graphics);
        // The installed-filter slot is drawn if filters are supported or if one is already
        // installed.
        if (menu.supportsFilters() || menu.isFilterInstalled()) {
            drawSlot(graphics, INSTALLED_FILTER_X, INSTALLED_FILTER_Y, 0xFF4A666A);
        }
        // Filter entries are laid out in rows of three at 22-pixel spacing. For example, entry 4
        // lands at column 1, row 1, which is (126, 44). The accent color differs between advanced
        // and basic filters.
        for (int entry = 0; entry < menu.filterCapacity(); entry++) {
            drawSlot(graphics, FILTER_GRID_X + (entry % 3) * FILTER_SLOT_SPACING,
                    FILTER_GRID_Y + (entry / 3) * FILTER_SLOT_SPACING,
                    menu.isAdvancedFilterInstalled() ? 0xFF2B98A8 : 0xFF6BAF4B);
        }
        if (menu.isAdvancedFilterInstalled()) {
            drawOptionButton(graphics, LIST_MODE_Y,
                    Component.translatable(menu.isBlacklist()
                            ? "screen.kelimchemistry.item_cable_connection.blacklist"
                            : "screen.kelimchemistry.item_cable_connection.whitelist"),
                    menu.isBlacklist() ? 0xFFE1A0A0 : 0xFFAEDCE1);
            drawOptionButton(graphics, TAG_MODE_Y,
                    Component.translatable(menu.matchesTags()
                            ? "screen.kelimchemistry.item_cable_connection.tags_on"
                            : "screen.kelimchemistry.item_cable_connection.tags_off"),
                    menu.matchesTags() ? 0xFFB8DCAA : 0xFFD0D8DA);
            drawOptionButton(graphics, DATA_MODE_Y,
                    Component.translatable(menu.ignoresData()
                            ? "screen.kelimchemistry.item_cable_connection.data_ignored"
                            : "screen.kelimchemistry.item_cable_connection.data_exact"),
                    menu.ignoresData() ? 0xFFE7C27A : 0xFFAEDCE1);
        }
        drawPlayerInventory(graphics);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Button ids: 0 is the mode button, and 1 to 3 are the list, tag and data options. Each id
        // is sent with this menu's container id.
        if (inside(event.x(), event.y(), MODE_X, MODE_Y, MODE_WIDTH, MODE_HEIGHT)) {
            clickMenuButton(0);
            return true;
        }
        // Option areas are clickable only while they are drawn. Otherwise clicks there fall
        // through to the normal container click handling.
        if (menu.isAdvancedFilterInstalled()) {
            if (inside(event.x(), event.y(), OPTION_X, LIST_MODE_Y, OPTION_WIDTH, OPTION_HEIGHT)) {
                clickMenuButton(1);
                return true;
            }
            if (inside(event.x(), event.y(), OPTION_X, TAG_MODE_Y, OPTION_WIDTH, OPTION_HEIGHT)) {
                clickMenuButton(2);
                return true;
            }
            if (inside(event.x(), event.y(), OPTION_X, DATA_MODE_Y, OPTION_WIDTH, OPTION_HEIGHT)) {
                clickMenuButton(3);
                return true;
            }
        }
        return super.mouseClicked(event, doubleClick);
    }

    private void drawPanel(GuiGraphicsExtractor graphics) {
        // The panel is drawn in layers: a dark border, a light body inset by 2, a green title bar
        // from y 2 to 20, and an outlined control area from y 20 to 100 inset by 6. The control
        // area ends just above the inventory label at 101.
        graphics.fill(this.leftPos, this.topPos, this.leftPos + this.imageWidth, this.topPos + this.imageHeight, 0xFF31474B);
        graphics.fill(this.leftPos + 2, this.topPos + 2, this.leftPos + this.imageWidth - 2, this.topPos + this.imageHeight - 2, 0xFFF3F7F7);
        graphics.fill(this.leftPos + 2, this.topPos + 2, this.leftPos + this.imageWidth - 2, this.topPos + 20, 0xFF6BAF4B);
        graphics.fill(this.leftPos + 6, this.topPos + 20, this.leftPos + this.imageWidth - 6, this.topPos + 100, 0xFFE5ECEE);
        graphics.outline(this.leftPos + 6, this.topPos + 20, this.imageWidth - 12, 80, 0xFF71898D);
    }

    private void drawModeButton(GuiGraphicsExtractor graphics) {
        CableConnectionMode connectionMode = menu.connectionMode();
        int modeColor = switch (connectionMode) {
            case IN -> 0xFFAEDCE1;
            case OUT -> 0xFFE7C27A;
            case IN_OUT -> 0xFFB8DCAA;
            case DISABLED -> 0xFF7F898B;
        };
        Component mode = Component.literal(switch (connectionMode) {
            case IN -> "IN";
            case OUT -> "OUT";
            case IN_OUT -> "IN/OUT";
            case DISABLED -> "OFF";
        });
        drawButton(graphics, MODE_X, MODE_Y, MODE_WIDTH, MODE_HEIGHT, mode, modeColor);
    }

    private void drawOptionButton(GuiGraphicsExtractor graphics, int y, Component label, int color) {
        drawButton(graphics, OPTION_X, y, OPTION_WIDTH, OPTION_HEIGHT, label, color);
    }

    private void drawButton(GuiGraphicsExtractor graphics, int x, int y, int width, int height,
            Component label, int color) {
        int left = this.leftPos + x;
        int top = this.topPos + y;
        graphics.fill(left, top, left + width, top + height, color);
        graphics.outline(left, top, width, height, 0xFF4A666A);
        // Centers the label, treating text as 8 pixels tall. For an 18-tall, 48-wide button with a
        // 30-pixel label, the text sits at offset (9, 5).
        graphics.text(this.font, label,
                left + (width - this.font.width(label)) / 2, top + (height - 8) / 2,
                0xFF263238, false);
    }

    private void drawPlayerInventory(GuiGraphicsExtractor graphics) {
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                // Draws backgrounds for 27 inventory slots and 9 hotbar slots, at 18-pixel spacing
                // starting from x 8.
                drawSlot(graphics, 8 + column * 18, INVENTORY_Y + row * 18, 0xFF71898D);
            }
        }
        for (int column = 0; column < 9; column++) {
            drawSlot(graphics, 8 + column * 18, HOTBAR_Y, 0xFF71898D);
        }
    }

    private void drawSlot(GuiGraphicsExtractor graphics, int x, int y, int accent) {
        int left = this.leftPos + x;
        int top = this.topPos + y;
        // Each slot is a 16x16 area with a dark frame one pixel outside it and an inner rim. The
        // accent color covers the right column at x 16 and the bottom row at y 16.
        graphics.fill(left - 1, top - 1, left + 17, top + 17, 0xFF3D5256);
        graphics.fill(left, top, left + 16, top + 16, 0xFFF2F7F8);
        graphics.fill(left + 1, top + 1, left + 15, top + 15, 0xFFDAE2E4);
        graphics.fill(left + 16, top, left + 17, top + 17, accent);
        graphics.fill(left, top + 16, left + 17, top + 17, accent);
    }

    private void setTooltip(GuiGraphicsExtractor graphics, String translationKey, int mouseX, int mouseY) {
        graphics.setTooltipForNextFrame(this.font, Component.translatable(translationKey), mouseX, mouseY);
    }

    private void clickMenuButton(int id) {
        this.minecraft.gameMode.handleInventoryButtonClick(menu.containerId, id);
    }

    private boolean inside(double mouseX, double mouseY, int x, int y, int width, int height) {
        // Bounds are half-open: the left and top edges count as inside and the right and bottom
        // edges do not, so adjacent areas never both match.
        return mouseX >= this.leftPos + x && mouseX < this.leftPos + x + width
                && mouseY >= this.topPos + y && mouseY < this.topPos + y + height;
    }
}
