/*
 * Draws a read-only status panel for a storage server: a frame, three panels, a vertical energy
 * bar and text lines for network status, energy use, node counts and active transfers. Every value
 * is read from the menu's accessors on each frame, so the display follows whatever the menu
 * currently reports. Hovering the energy bar shows stored and maximum energy with space-separated
 * thousands.
 */
package com.selvoza.chemistry.client;

import com.selvoza.chemistry.menu.StorageServerMenu;
import com.selvoza.chemistry.storage.StorageNetworkStatus;

import java.util.Locale;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

public final class StorageServerScreen extends AbstractContainerScreen<StorageServerMenu> {
    private static final int TEXT_COLOR = 0xFF263238;
    private static final int MUTED_TEXT_COLOR = 0xFF607D8B;
    private static final int BORDER_COLOR = 0xFF3C555A;
    private static final int PANEL_BORDER = 0xFF879A9D;
    private static final int PANEL_FILL = 0xFFE8EEF0;
    private static final int HEADER_COLOR = 0xFF2F8D99;
    private static final int ENERGY_DARK = 0xFF126A75;
    private static final int ENERGY_LIGHT = 0xFF49D4DD;

    private static final int ENERGY_X = 18;
    private static final int ENERGY_Y = 38;
    private static final int ENERGY_WIDTH = 18;
    private static final int ENERGY_HEIGHT = 94;

    public StorageServerScreen(StorageServerMenu menu, Inventory inventory, Component title) {
        // The image has a fixed size of 230 by 156 pixels, and this screen has no player inventory
        // area.
        super(menu, inventory, title, 230, 156);
        this.titleLabelX = 10;
        this.titleLabelY = 8;
        this.inventoryLabelY = -1000; // Moves the player inventory label off screen.
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        graphics.fill(leftPos, topPos, leftPos + imageWidth, topPos + imageHeight, BORDER_COLOR);
        graphics.fill(leftPos + 2, topPos + 2, leftPos + imageWidth - 2, topPos + imageHeight - 2, 0xFFF4F7F6);
        graphics.fill(leftPos + 2, topPos + 2, leftPos + imageWidth - 2, topPos + 25, HEADER_COLOR);

        // The left panel frames the energy bar, which spans x 18 to 36. The upper right panel
        // holds status and energy use, and the lower one holds the counts.
        drawPanel(graphics, 10, 31, 34, 111);
        drawPanel(graphics, 50, 31, 170, 48);
        drawPanel(graphics, 50, 85, 170, 57);
        drawEnergyBar(graphics);
    }

    protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        graphics.text(font, font.plainSubstrByWidth(title.getString(), imageWidth - 20), titleLabelX, titleLabelY, 0xFF10262A, false);

        StorageNetworkStatus status = menu.status();
        graphics.text(font, Component.translatable("screen.kelimchemistry.storage_server.status"), 58, 39, MUTED_TEXT_COLOR, false);
        // The status text uses the status's own translation key and a colour chosen by
        // statusColor.
        graphics.text(font, Component.translatable(status.translationKey()), 58, 53, statusColor(status), false);

        graphics.text(font, Component.translatable("screen.kelimchemistry.storage_server.energy_use", menu.currentEnergyUse()), 145, 39, TEXT_COLOR, false);

        // The translation receives the node count and the fixed number 128 as its two arguments.
        graphics.text(font, Component.translatable("screen.kelimchemistry.storage_server.nodes", menu.networkNodeCount(), 128), 58, 94, TEXT_COLOR, false);
        graphics.text(font, Component.translatable("screen.kelimchemistry.storage_server.storages", menu.storageNodeCount()), 58, 110, TEXT_COLOR, false);
        graphics.text(font, Component.translatable("screen.kelimchemistry.storage_server.transfers", menu.activeTransfers()), 58, 126, TEXT_COLOR, false);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);

        // This uses the same half-open bounds as the drawn bar, so the tooltip appears only over
        // the bar itself.
        if (mouseX >= leftPos + ENERGY_X && mouseX < leftPos + ENERGY_X + ENERGY_WIDTH
                && mouseY >= topPos + ENERGY_Y && mouseY < topPos + ENERGY_Y + ENERGY_HEIGHT) {
            graphics.setTooltipForNextFrame(font, Component.translatable("screen.kelimchemistry.storage_server.energy",
                    formatEnergy(menu.energyStored()), formatEnergy(menu.energyCapacity())), mouseX, mouseY);
        }
    }

    private void drawEnergyBar(GuiGraphicsExtractor graphics) {
        int x = leftPos + ENERGY_X;
        int y = topPos + ENERGY_Y;
        graphics.fill(x, y, x + ENERGY_WIDTH, y + ENERGY_HEIGHT, BORDER_COLOR);
        graphics.fill(x + 2, y + 2, x + ENERGY_WIDTH - 2, y + ENERGY_HEIGHT - 2, 0xFF17272A);

        int innerHeight = ENERGY_HEIGHT - 4;
        // Integer division rounds the fill height down. For example, 45 percent of the 90-pixel
        // interior gives 4050/100 = 40 pixels, and the fill grows upward from the bar's bottom
        // edge.
        int filledHeight = innerHeight * menu.energyPercent() / 100;
        int filledTop = y + ENERGY_HEIGHT - 2 - filledHeight;
        graphics.fill(x + 3, filledTop, x + ENERGY_WIDTH - 3, y + ENERGY_HEIGHT - 2, ENERGY_DARK);
        // A 3-pixel highlight strip is added only when more than 2 pixels are filled, so a nearly
        // empty bar shows just the dark fill.
        if (filledHeight > 2) {
            graphics.fill(x + 4, filledTop + 1, x + 7, y + ENERGY_HEIGHT - 3, ENERGY_LIGHT);
        }
    }

    private void drawPanel(GuiGraphicsExtractor graphics, int x, int y, int width, int height) {
        int panelLeft = leftPos + x;
        int panelTop = topPos + y;
        // The 2-pixel border comes from filling the whole rectangle and then filling its inset
        // interior.
        graphics.fill(panelLeft, panelTop, panelLeft + width, panelTop + height, PANEL_BORDER);
        graphics.fill(panelLeft + 2, panelTop + 2, panelLeft + width - 2, panelTop + height - 2, PANEL_FILL);
    }

    private static int statusColor(StorageNetworkStatus status) {
        // This switch expression has no default, so each StorageNetworkStatus constant needs a
        // case here or compilation fails.
        return switch (status) {
            case ONLINE -> 0xFF23834B;
            case OFFLINE -> 0xFF7A6C48;
            case CONFLICT, TOO_LARGE -> 0xFFB83D35;
        };
    }

    private static String formatEnergy(int value) {
        // Locale.ROOT always groups digits with commas, which are then replaced with spaces. For
        // example, 1234567 becomes "1,234,567" and then "1 234 567".
        return String.format(Locale.ROOT, "%,d", value).replace(',', ' ');
    }
}
