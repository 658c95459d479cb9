/*
 * Client screen for a storage server that shows network status, current energy use, node counts
 * and the distribution mode, and turns a click on the mode bar into button id 0 sent through the
 * game mode. extractBackground paints the frame, three panels, the mode bar and the energy gauge
 * at offsets from leftPos/topPos. extractLabels writes the text at panel-relative positions, and
 * extractRenderState adds tooltips for two hover regions, the mode bar and the gauge. Each frame
 * reads its values from the menu, and the energy tooltip formats numbers with space-separated
 * digit groups.
 */
package com.selvoza.chemistry.client;

import com.selvoza.chemistry.block.entity.StorageServerBlockEntity;
import com.selvoza.chemistry.menu.StorageServerMenu;
import com.selvoza.chemistry.storage.StorageNetworkStatus;

import java.util.Locale;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

/**
 * Screen for the storage server menu.
 */
public final class StorageServerScreen extends AbstractContainerScreen<StorageServerMenu> {
    private static final int TEXT_COLOR = 0xFF263238;
    private static final int MUTED_TEXT_COLOR = 0xFF607D8B;
    private static final int BORDER_COLOR = 0xFF3C555A;
    private static final int PANEL_BORDER = 0xFF879A9D;
    private static final int PANEL_FILL = 0xFFE8EEF0;
    private static final int HEADER_COLOR = 0xFF2F8D99;
    private static final int ENERGY_DARK = 0xFF126A75;
    private static final int ENERGY_LIGHT = 0xFF49D4DD;
    /**
     * The gauge geometry is shared by drawEnergyBar and the hover test; a height of 94 keeps the
     * bar (y 38 to 132) inside the left panel, which ends at y 142.
     */
    private static final int ENERGY_X = 18;
    private static final int ENERGY_Y = 38;
    private static final int ENERGY_WIDTH = 18;
    private static final int ENERGY_HEIGHT = 94;
    /**
     * The mode bar's rectangle is used three times, for drawing, for the click test and for the
     * tooltip test, so moving it means changing only these four values.
     */
    private static final int MODE_X = 58;
    private static final int MODE_Y = 65;
    private static final int MODE_WIDTH = 154;
    private static final int MODE_HEIGHT = 13;

    public StorageServerScreen(final StorageServerMenu menu, final Inventory playerInventory, final Component title) {
        super(menu, playerInventory, title, StorageServerMenu.IMAGE_WIDTH, StorageServerMenu.IMAGE_HEIGHT);
        this.titleLabelX = 10;
        this.titleLabelY = 8;
        // Moves the inventory caption far above the panel; this screen draws no player slots, and
        // its extractLabels does not draw that caption.
        this.inventoryLabelY = -1000;
    }

    @Override
    public void extractBackground(
            final GuiGraphicsExtractor graphics,
            final int mouseX,
            final int mouseY,
            final float partialTick) {
        graphics.fill(this.leftPos, this.topPos, this.leftPos + this.imageWidth, this.topPos + this.imageHeight, BORDER_COLOR);
        graphics.fill(this.leftPos + 2, this.topPos + 2, this.leftPos + this.imageWidth - 2, this.topPos + this.imageHeight - 2, 0xFFF4F7F6);
        graphics.fill(this.leftPos + 2, this.topPos + 2, this.leftPos + this.imageWidth - 2, this.topPos + 25, HEADER_COLOR);

        // A left column for the gauge and two 170-px panels stacked on the right; the mode bar at
        // y 65 to 78 lies inside the upper one, which ends at y 79.
        drawPanel(graphics, 10, 31, 34, 111);
        drawPanel(graphics, 50, 31, 170, 48);
        drawPanel(graphics, 50, 85, 170, 57);

        final int buttonX = this.leftPos + MODE_X;
        final int buttonY = this.topPos + MODE_Y;
        // The bar is drawn in the background pass so that its label, drawn later by extractLabels
        // at (62, 68), appears on top of it.
        graphics.fill(buttonX, buttonY, buttonX + MODE_WIDTH, buttonY + MODE_HEIGHT, 0xFFD5E1E3);
        graphics.outline(buttonX, buttonY, MODE_WIDTH, MODE_HEIGHT, PANEL_BORDER);
        drawEnergyBar(graphics);
    }

    protected void extractLabels(
            final GuiGraphicsExtractor graphics,
            final int mouseX,
            final int mouseY) {
        // Title cut to imageWidth - 20, leaving 10 px on each side to match titleLabelX.
        graphics.text(
                this.font,
                this.font.plainSubstrByWidth(this.title.getString(), this.imageWidth - 20),
                this.titleLabelX,
                this.titleLabelY,
                0xFF10262A,
                false);
        final StorageNetworkStatus status = this.menu.status();
        graphics.text(this.font, Component.translatable("screen.kelimchemistry.storage_server.status"), 58, 39, MUTED_TEXT_COLOR, false);
        graphics.text(this.font, Component.translatable(status.translationKey()), 58, 53, statusColor(status), false);
        graphics.text(
                this.font,
                Component.translatable("screen.kelimchemistry.storage_server.energy_use", this.menu.currentEnergyUse()),
                145,
                39,
                TEXT_COLOR,
                false);
        final Component distribution = Component.translatable(
                "screen.kelimchemistry.storage_server.distribution."
                        + this.menu.distributionMode().serializedName());
        // Cut to 146 px, the bar's 154-px width less 4 px of padding on each side, since the text
        // starts at x 62, 4 px right of MODE_X.
        graphics.text(
                this.font,
                this.font.plainSubstrByWidth(distribution.getString(), 146),
                62,
                68,
                TEXT_COLOR,
                false);
        // Two translation arguments, the current node count and the MAX_NETWORK_NODES limit; the
        // other lines pass one.
        graphics.text(
                this.font,
                Component.translatable(
                        "screen.kelimchemistry.storage_server.nodes",
                        this.menu.networkNodeCount(),
                        StorageServerBlockEntity.MAX_NETWORK_NODES),
                58,
                94,
                TEXT_COLOR,
                false);
        graphics.text(
                this.font,
                Component.translatable(
                        "screen.kelimchemistry.storage_server.storages",
                        this.menu.storageNodeCount()),
                58,
                110,
                TEXT_COLOR,
                false);
        graphics.text(
                this.font,
                Component.translatable(
                        "screen.kelimchemistry.storage_server.active_storages",
                        this.menu.activeStorageNodeCount()),
                145,
                110,
                TEXT_COLOR,
                false);
        graphics.text(
                this.font,
                Component.translatable(
                        "screen.kelimchemistry.storage_server.transfers",
                        this.menu.activeTransfers()),
                58,
                126,
                TEXT_COLOR,
                false);
    }

    @Override
    public boolean mouseClicked(final MouseButtonEvent event, final boolean doubleClick) {
        // Same half-open bounds that extractBackground uses for the mode bar. A hit sends id 0 for
        // this menu's containerId and returns true, so the click does not also reach super.
        if (event.x() >= this.leftPos + MODE_X && event.x() < this.leftPos + MODE_X + MODE_WIDTH
                && event.y() >= this.topPos + MODE_Y && event.y() < this.topPos + MODE_Y + MODE_HEIGHT) {
            this.minecraft.gameMode.handleInventoryButtonClick(
                    this.menu.containerId,
                    0);
            return true;
        }
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public void extractRenderState(
            final GuiGraphicsExtractor graphics,
            final int mouseX,
            final int mouseY,
            final float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        // The mode bar and the gauge never overlap (the bar starts at x 58, the gauge ends before
        // x 36), so at most one of these two tooltips is requested per frame even though both are
        // plain if checks.
        if (mouseX >= this.leftPos + MODE_X && mouseX < this.leftPos + MODE_X + MODE_WIDTH
                && mouseY >= this.topPos + MODE_Y && mouseY < this.topPos + MODE_Y + MODE_HEIGHT) {
            graphics.setTooltipForNextFrame(
                    this.font,
                    Component.translatable("screen.kelimchemistry.storage_server.distribution.tooltip"),
                    mouseX,
                    mouseY);
        }
        if (mouseX >= this.leftPos + ENERGY_X && mouseX < this.leftPos + ENERGY_X + ENERGY_WIDTH
                && mouseY >= this.topPos + ENERGY_Y && mouseY < this.topPos + ENERGY_Y + ENERGY_HEIGHT) {
            // Stored and total energy are passed as already-formatted strings, so the translation
            // receives text such as "12 000" rather than raw ints.
            graphics.setTooltipForNextFrame(
                    this.font,
                    Component.translatable(
                            "screen.kelimchemistry.storage_server.energy",
                            formatEnergy(this.menu.energyStored()),
                            formatEnergy(this.menu.energyCapacity())),
                    mouseX,
                    mouseY);
        }
    }

    private void drawEnergyBar(final GuiGraphicsExtractor graphics) {
        final int x = this.leftPos + ENERGY_X;
        final int y = this.topPos + ENERGY_Y;
        graphics.fill(x, y, x + ENERGY_WIDTH, y + ENERGY_HEIGHT, BORDER_COLOR);
        graphics.fill(x + 2, y + 2, x + ENERGY_WIDTH - 2, y + ENERGY_HEIGHT - 2, 0xFF17272A);
        final int innerHeight = ENERGY_HEIGHT - 4;
        // Integer math on the 90-px inner height; e.g. 50% gives 90 * 50 / 100 = 45 px, so the
        // fill starts at y + 94 - 2 - 45 = y + 47 and reaches the inner bottom at y + 92.
        final int filledHeight = innerHeight * this.menu.energyPercent() / 100;
        final int filledY = y + ENERGY_HEIGHT - 2 - filledHeight;
        graphics.fill(x + 3, filledY, x + ENERGY_WIDTH - 3, y + ENERGY_HEIGHT - 2, ENERGY_DARK);
        // The 3-px highlight strip spans fillY + 1 to 1 px above the bottom, so it is skipped when
        // the fill is 2 px tall or less.
        if (filledHeight > 2) {
            graphics.fill(x + 4, filledY + 1, x + 7, y + ENERGY_HEIGHT - 3, ENERGY_LIGHT);
        }
    }

    /**
     * Draws a border-colored rectangle, then an inner fill inset by 2 px that leaves a 2-px frame;
     * offsets are relative to leftPos/topPos.
     */
    private void drawPanel(final GuiGraphicsExtractor graphics, final int x, final int y, final int width, final int height) {
        final int left = this.leftPos + x;
        final int top = this.topPos + y;
        graphics.fill(left, top, left + width, top + height, PANEL_BORDER);
        graphics.fill(left + 2, top + 2, left + width - 2, top + height - 2, PANEL_FILL);
    }

    /**
     * CONFLICT and TOO_LARGE share a color; with no default branch, any new status constant must
     * be added here before the switch compiles.
     */
    private static int statusColor(final StorageNetworkStatus status) {
        return switch (status) {
            case ONLINE -> 0xFF23834B;
            case CONFLICT, TOO_LARGE -> 0xFFB83D35;
            case OFFLINE -> 0xFF7A6C48;
        };
    }

    /**
     * Groups digits with Locale.ROOT commas, then replaces them with spaces, e.g. 250000 becomes
     * "250 000".
     */
    private static String formatEnergy(final int energy) {
        return String.format(Locale.ROOT, "%,d", energy).replace(',', ' ');
    }
}
