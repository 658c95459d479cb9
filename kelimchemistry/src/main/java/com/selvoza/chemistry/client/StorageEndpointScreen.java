/*
 * Client-side container screen for a storage endpoint. It paints the panel, six setting rows, a
 * 3×3 filter grid and the player inventory slot backgrounds with flat fills, shows a tooltip over
 * five of the rows and turns clicks on them into numbered button presses sent through the game
 * mode. Every label and color is read from the menu each frame, so the screen keeps no setting
 * state of its own; a click only sends a button id, and what changes on screen is whatever the
 * menu reports afterwards. Drawing offsets and the hit tests in inside() share the same constants,
 * both measured from leftPos/topPos.
 */
package com.selvoza.chemistry.client;

import com.selvoza.chemistry.menu.StorageEndpointMenu;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

public final class StorageEndpointScreen extends AbstractContainerScreen<StorageEndpointMenu> {
    /**
     * All six setting rows share this x, width and height; the *_Y constants give each row's top
     * edge, spaced 20 px apart, so the 16-px rows leave 4-px gaps between them.
     */
    private static final int OPTION_X = 8;
    private static final int OPTION_WIDTH = 82;
    private static final int OPTION_HEIGHT = 16;
    private static final int MODE_Y = 22;
    private static final int PRIORITY_Y = 42;
    private static final int REDSTONE_Y = 62;
    private static final int LIST_MODE_Y = 82;
    private static final int TAG_MODE_Y = 102;
    private static final int DATA_MODE_Y = 122;
    /**
     * Top-left of the 3×3 filter grid; neighbouring slot origins are 22 px apart, so the 18-px
     * frames that drawSlot paints leave 4-px gaps.
     */
    private static final int FILTER_GRID_X = 104;
    private static final int FILTER_GRID_Y = 50;
    private static final int FILTER_SLOT_SPACING = 22;
    /**
     * First main-inventory row; the three rows sit at 147, 165 and 183 on an 18-px pitch, and the
     * hotbar at 205 starts 4 px below the last row's end at 201.
     */
    private static final int INVENTORY_Y = 147;
    private static final int HOTBAR_Y = 205;

    public StorageEndpointScreen(
            StorageEndpointMenu menu,
            Inventory inventory,
            Component title) {
        // Image size comes from the menu's constants, so every leftPos/topPos offset below is
        // measured inside a panel of that size.
        super(menu, inventory, title, StorageEndpointMenu.IMAGE_WIDTH, StorageEndpointMenu.IMAGE_HEIGHT);
        this.titleLabelX = 8;
        this.titleLabelY = 7;
        this.inventoryLabelX = 8;
        // Puts the inventory caption at 137, just below the content box that drawPanel ends at y
        // 136 and above the first inventory row at 147.
        this.inventoryLabelY = 137;
    }

    @Override
    public void extractBackground(
            final GuiGraphicsExtractor graphics,
            int mouseX,
            int mouseY,
            float partialTick) {
        // Fills are painted in call order and later ones cover earlier ones, so the panel must
        // come first and the rows, grid and slots on top of it.
        drawPanel(graphics);
        // The mode row is drawn here, but no click region or tooltip in this screen covers MODE_Y,
        // so it only displays the mode.
        drawOptionButton(graphics, MODE_Y, modeLabel(), modeColor());
        drawPriorityControls(graphics);
        // The redstone row takes its label from the redstone mode but its color from
        // menu.isActive(), so the same mode can show either color.
        drawOptionButton(
                graphics,
                REDSTONE_Y,
                Component.translatable(
                        "screen.kelimchemistry.storage_endpoint.redstone."
                                + menu.redstoneMode().serializedName()),
                menu.isActive() ? 0xffb8dcaa : 0xffe1a0a0);
        drawOptionButton(
                graphics,
                LIST_MODE_Y,
                Component.translatable(menu.isBlacklist()
                        ? "screen.kelimchemistry.item_cable_connection.blacklist"
                        : "screen.kelimchemistry.item_cable_connection.whitelist"),
                menu.isBlacklist() ? 0xffe1a0a0 : 0xffaedce1);
        drawOptionButton(
                graphics,
                TAG_MODE_Y,
                Component.translatable(menu.matchesTags()
                        ? "screen.kelimchemistry.item_cable_connection.tags_on"
                        : "screen.kelimchemistry.item_cable_connection.tags_off"),
                menu.matchesTags() ? 0xffb8dcaa : 0xffd0d8da);
        drawOptionButton(
                graphics,
                DATA_MODE_Y,
                Component.translatable(menu.ignoresComponents()
                        ? "screen.kelimchemistry.item_cable_connection.data_ignored"
                        : "screen.kelimchemistry.item_cable_connection.data_exact"),
                menu.ignoresComponents() ? 0xffe7c27a : 0xffaedce1);
        // Slot index maps to column slot % 3 and row slot / 3; for example slot 4 lands at (104 +
        // 22, 50 + 22) = (126, 72) and slot 8 at (148, 94). These are painted backgrounds only,
        // tinted with the current mode's color.
        for (int slot = 0; slot < 9; slot++) {
            drawSlot(
                    graphics,
                    FILTER_GRID_X + (slot % 3) * FILTER_SLOT_SPACING,
                    FILTER_GRID_Y + (slot / 3) * FILTER_SLOT_SPACING,
                    modeColor());
        }
        // Drawn last so the inventory slot frames sit over the panel fills.
        drawPlayerInventory(graphics);
    }

    protected void extractLabels(
            final GuiGraphicsExtractor graphics,
            int mouseX,
            int mouseY) {
        // These coordinates are panel-relative like the titleLabel fields; the title is cut to
        // imageWidth - 16, leaving an 8-px margin on each side to match titleLabelX.
        graphics.text(
                this.font,
                this.font.plainSubstrByWidth(
                        this.title.getString(),
                        this.imageWidth - 16),
                this.titleLabelX,
                this.titleLabelY,
                0xff263238,
                false);
        graphics.text(
                this.font,
                this.playerInventoryTitle,
                this.inventoryLabelX,
                this.inventoryLabelY,
                0xff263238,
                false);
    }

    @Override
    public void extractRenderState(
            final GuiGraphicsExtractor graphics,
            int mouseX,
            int mouseY,
            float partialTick) {
        // The standard render runs first, then at most one tooltip is requested because the checks
        // form an else-if chain; the priority tooltip covers the whole row, including its - and +
        // ends.
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        if (inside(
                mouseX,
                mouseY,
                OPTION_X,
                LIST_MODE_Y,
                OPTION_WIDTH,
                OPTION_HEIGHT)) {
            tooltip(
                    graphics,
                    "screen.kelimchemistry.storage_endpoint.list_mode.tooltip",
                    mouseX,
                    mouseY);
        } else if (inside(
                mouseX,
                mouseY,
                OPTION_X,
                TAG_MODE_Y,
                OPTION_WIDTH,
                OPTION_HEIGHT)) {
            tooltip(
                    graphics,
                    "screen.kelimchemistry.storage_endpoint.tag_mode.tooltip",
                    mouseX,
                    mouseY);
        } else if (inside(
                mouseX,
                mouseY,
                OPTION_X,
                DATA_MODE_Y,
                OPTION_WIDTH,
                OPTION_HEIGHT)) {
            tooltip(
                    graphics,
                    "screen.kelimchemistry.storage_endpoint.data_mode.tooltip",
                    mouseX,
                    mouseY);
        } else if (inside(
                mouseX,
                mouseY,
                OPTION_X,
                PRIORITY_Y,
                OPTION_WIDTH,
                OPTION_HEIGHT)) {
            tooltip(
                    graphics,
                    "screen.kelimchemistry.storage_endpoint.priority.tooltip",
                    mouseX,
                    mouseY);
        } else if (inside(
                mouseX,
                mouseY,
                OPTION_X,
                REDSTONE_Y,
                OPTION_WIDTH,
                OPTION_HEIGHT)) {
            tooltip(
                    graphics,
                    "screen.kelimchemistry.storage_endpoint.redstone.tooltip",
                    mouseX,
                    mouseY);
        }
    }

    @Override
    public boolean mouseClicked(
            final MouseButtonEvent event,
            final boolean doubleClick) {
        // The regions sit at different y values and never overlap, so check order does not matter.
        // Returning true consumes the click so super never handles it. Ids 0 to 5 are the values
        // the menu receives for these regions, so renumbering them changes which setting a region
        // reaches.
        if (inside(
                event.x(),
                event.y(),
                OPTION_X,
                LIST_MODE_Y,
                OPTION_WIDTH,
                OPTION_HEIGHT)) {
            clickMenuButton(0);
            return true;
        }
        if (inside(
                event.x(),
                event.y(),
                OPTION_X,
                TAG_MODE_Y,
                OPTION_WIDTH,
                OPTION_HEIGHT)) {
            clickMenuButton(1);
            return true;
        }
        if (inside(
                event.x(),
                event.y(),
                OPTION_X,
                DATA_MODE_Y,
                OPTION_WIDTH,
                OPTION_HEIGHT)) {
            clickMenuButton(2);
            return true;
        }
        // Only the left 18 px of the priority row, painted as the "-" cap, sends id 3.
        if (inside(
                event.x(),
                event.y(),
                OPTION_X,
                PRIORITY_Y,
                18,
                OPTION_HEIGHT)) {
            clickMenuButton(3);
            return true;
        }
        // The right cap spans x 72 to 89 relative to leftPos (8 + 82 - 18 = 72) and sends id 4; a
        // click on the priority value between the caps, x 26 to 71, falls through to super.
        if (inside(
                event.x(),
                event.y(),
                OPTION_X + OPTION_WIDTH - 18,
                PRIORITY_Y,
                18,
                OPTION_HEIGHT)) {
            clickMenuButton(4);
            return true;
        }
        if (inside(
                event.x(),
                event.y(),
                OPTION_X,
                REDSTONE_Y,
                OPTION_WIDTH,
                OPTION_HEIGHT)) {
            clickMenuButton(5);
            return true;
        }
        // Clicks outside every region go to the standard container handling, which includes slot
        // clicks.
        return super.mouseClicked(event, doubleClick);
    }

    /**
     * The translation key is built by appending the mode's serializedName to a fixed prefix, so
     * each mode needs its own key.
     */
    private Component modeLabel() {
        return Component.translatable(
                "screen.kelimchemistry.storage_endpoint.mode."
                        + menu.mode().serializedName());
    }

    /**
     * An exhaustive switch over the three modes with no default, so adding a mode constant fails
     * compilation here until a color is chosen. The color tints the header strip, the mode row and
     * the filter slot accents.
     */
    private int modeColor() {
        return switch (menu.mode()) {
            case IMPORT -> 0xffaedce1;
            case EXPORT -> 0xffe7c27a;
            case STORAGE -> 0xffb8dcaa;
        };
    }

    /**
     * Layers from the outside in: the full border, a body inset by 2, a header strip from y 2 to
     * 20 in the mode color, then the content box from 20 to 136 inset by 6, with an outline 116 px
     * tall (136 - 20).
     */
    private void drawPanel(final GuiGraphicsExtractor graphics) {
        graphics.fill(
                leftPos,
                topPos,
                leftPos + imageWidth,
                topPos + imageHeight,
                0xff31474b);
        graphics.fill(
                leftPos + 2,
                topPos + 2,
                leftPos + imageWidth - 2,
                topPos + imageHeight - 2,
                0xfff3f7f7);
        graphics.fill(
                leftPos + 2,
                topPos + 2,
                leftPos + imageWidth - 2,
                topPos + 20,
                modeColor());
        graphics.fill(
                leftPos + 6,
                topPos + 20,
                leftPos + imageWidth - 6,
                topPos + 136,
                0xffe5ecee);
        graphics.outline(
                leftPos + 6,
                topPos + 20,
                imageWidth - 12,
                116,
                0xff71898d);
    }

    /**
     * `y` is the row's top relative to topPos. The label is cut to 76 px, which is OPTION_WIDTH
     * minus 3 px of padding on each side, since the text starts at left + 3.
     */
    private void drawOptionButton(
            final GuiGraphicsExtractor graphics,
            int y,
            final Component label,
            int color) {
        int left = leftPos + OPTION_X;
        int top = topPos + y;
        graphics.fill(
                left,
                top,
                left + OPTION_WIDTH,
                top + OPTION_HEIGHT,
                color);
        graphics.outline(
                left,
                top,
                OPTION_WIDTH,
                OPTION_HEIGHT,
                0xff4a666a);
        graphics.text(
                this.font,
                this.font.plainSubstrByWidth(label.getString(), 76),
                left + 3,
                top + 4,
                0xff263238,
                false);
    }

    /**
     * Paints the row body, then two 18-px end caps over it, matching the hit regions that
     * mouseClicked uses for ids 3 and 4.
     */
    private void drawPriorityControls(final GuiGraphicsExtractor graphics) {
        int left = leftPos + OPTION_X;
        int top = topPos + PRIORITY_Y;
        graphics.fill(
                left,
                top,
                left + OPTION_WIDTH,
                top + OPTION_HEIGHT,
                0xffd8e2e4);
        graphics.outline(
                left,
                top,
                OPTION_WIDTH,
                OPTION_HEIGHT,
                0xff4a666a);
        graphics.fill(
                left,
                top,
                left + 18,
                top + OPTION_HEIGHT,
                0xffb9c8cb);
        graphics.fill(
                left + OPTION_WIDTH - 18,
                top,
                left + OPTION_WIDTH,
                top + OPTION_HEIGHT,
                0xffb9c8cb);
        graphics.text(this.font, "-", left + 7, top + 4, 0xff263238, false);
        graphics.text(this.font, "+", left + OPTION_WIDTH - 14, top + 4, 0xff263238, false);
        // The priority value is passed as an argument to the translation, so its wording comes
        // from the language file.
        Component value = Component.translatable(
                "screen.kelimchemistry.storage_endpoint.priority",
                menu.priority());
        // Centred by measured width, e.g. a 40-px value starts at left + (82 - 40) / 2 = left +
        // 21. Unlike the option labels it is not truncated, so a value wider than the row extends
        // past its edges.
        int valueWidth = this.font.width(value);
        graphics.text(
                this.font,
                value,
                left + (OPTION_WIDTH - valueWidth) / 2,
                top + 4,
                0xff263238,
                false);
    }

    /**
     * A 3×9 grid plus a 9-slot hotbar, each 18 px apart starting at x 8; only backgrounds are
     * painted, and item rendering is left to the container screen.
     */
    private void drawPlayerInventory(final GuiGraphicsExtractor graphics) {
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                drawSlot(
                        graphics,
                        8 + column * 18,
                        INVENTORY_Y + row * 18,
                        0xff71898d);
            }
        }
        for (int column = 0; column < 9; column++) {
            drawSlot(graphics, 8 + column * 18, HOTBAR_Y, 0xff71898d);
        }
    }

    /**
     * `x` and `y` are the 16×16 item area relative to leftPos/topPos. The frame extends 1 px
     * outside it, to an 18×18 square; then two inner fills give an inset look, and the 1-px accent
     * strips paint over the right column and bottom row.
     */
    private void drawSlot(
            final GuiGraphicsExtractor graphics,
            int x,
            int y,
            int accent) {
        int left = leftPos + x;
        int top = topPos + y;
        graphics.fill(left - 1, top - 1, left + 17, top + 17, 0xff3d5256);
        graphics.fill(left, top, left + 16, top + 16, 0xfff2f7f8);
        graphics.fill(left + 1, top + 1, left + 15, top + 15, 0xffdae2e4);
        graphics.fill(left + 16, top, left + 17, top + 17, accent);
        graphics.fill(left, top + 16, left + 17, top + 17, accent);
    }

    /**
     * Requests a tooltip for the next frame from a translation key; it is called only from
     * extractRenderState after the standard render.
     */
    private void tooltip(
            final GuiGraphicsExtractor graphics,
            final String key,
            int mouseX,
            int mouseY) {
        graphics.setTooltipForNextFrame(
                this.font,
                Component.translatable(key),
                mouseX,
                mouseY);
    }

    /**
     * Sends the id together with this menu's containerId, so the button press is tied to this open
     * container.
     */
    private void clickMenuButton(int id) {
        this.minecraft.gameMode.handleInventoryButtonClick(
                this.menu.containerId,
                id);
    }

    /**
     * Hit test with inclusive left/top and exclusive right/bottom edges, offsets relative to
     * leftPos/topPos; e.g. with leftPos 100 and x 8, width 82, it accepts 108 ≤ mouseX < 190.
     */
    private boolean inside(
            double mouseX,
            double mouseY,
            int x,
            int y,
            int width,
            int height) {
        return mouseX >= this.leftPos + x
                && mouseX < this.leftPos + x + width
                && mouseY >= this.topPos + y
                && mouseY < this.topPos + y + height;
    }
}
