/*
 * Read-only client screen that paints a storage network's state: a header, four inset panels, a
 * vertical energy gauge and text lines for status, distribution mode, node counts, indexed item
 * and type counts and energy costs. Every figure is read from the menu each time labels are drawn,
 * so nothing is cached between frames. Hovering the gauge adds a tooltip with stored and total
 * energy, and large counts pass through formatNumber, which groups digits with spaces.
 */
package com.selvoza.chemistry.client;

import com.selvoza.chemistry.block.entity.StorageServerBlockEntity;
import com.selvoza.chemistry.menu.StorageNetworkMonitorMenu;
import com.selvoza.chemistry.storage.StorageNetworkStatus;

import java.util.Locale;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

public final class StorageNetworkMonitorScreen extends AbstractContainerScreen<StorageNetworkMonitorMenu> {
    /**
     * These int constants are ARGB colors passed straight to fill and text.
     */
    private static final int TEXT = -14404038;
    private static final int MUTED = -10453621;
    private static final int BORDER = -13349293;
    private static final int PANEL_BORDER = -7561053;
    private static final int PANEL = -1511440;
    private static final int HEADER = -13660775;
    /**
     * The gauge sits inside the left panel (x 10 to 44, y 31 to 166), and the hover test in
     * extractRenderState uses the same four values.
     */
    private static final int ENERGY_X = 18;
    private static final int ENERGY_Y = 38;
    private static final int ENERGY_WIDTH = 18;
    private static final int ENERGY_HEIGHT = 120;

    public StorageNetworkMonitorScreen(final StorageNetworkMonitorMenu menu, final Inventory inventory, final Component title) {
        super(menu, inventory, title, StorageNetworkMonitorMenu.IMAGE_WIDTH, StorageNetworkMonitorMenu.IMAGE_HEIGHT);
        this.titleLabelX = 10;
        this.titleLabelY = 8;
        // Parks the inventory caption far above the panel; extractLabels here never draws it, and
        // this screen shows no player slots.
        this.inventoryLabelY = -1000;
    }

    @Override
    public void extractBackground(final GuiGraphicsExtractor graphics, final int mouseX, final int mouseY, final float partialTick) {
        graphics.fill(this.leftPos, this.topPos, this.leftPos + this.imageWidth, this.topPos + this.imageHeight, BORDER);
        graphics.fill(this.leftPos + 2, this.topPos + 2, this.leftPos + this.imageWidth - 2, this.topPos + this.imageHeight - 2, -657161);
        graphics.fill(this.leftPos + 2, this.topPos + 2, this.leftPos + this.imageWidth - 2, this.topPos + 25, HEADER);
        // Left column for the gauge, a wide status strip, and two 91-px metric panels side by side
        // (x 50 to 141 and 147 to 238), each inset 2 px by panel().
        panel(graphics, 10, 31, 34, 135);
        panel(graphics, 50, 31, 188, 42);
        panel(graphics, 50, 79, 91, 87);
        panel(graphics, 147, 79, 91, 87);
        drawEnergyBar(graphics);
    }

    protected void extractLabels(final GuiGraphicsExtractor graphics, final int mouseX, final int mouseY) {
        // Panel-relative coordinates, matching the panel offsets; the status text at (58, 39), for
        // instance, sits inside the status panel at (50, 31).
        graphics.text(this.font, this.font.plainSubstrByWidth(this.title.getString(), this.imageWidth - 20), 10, 8, -15718870, false);
        final StorageNetworkStatus status = this.menu.status();
        graphics.text(this.font, Component.translatable("screen.kelimchemistry.storage_server.status"), 58, 39, MUTED, false);
        graphics.text(this.font, Component.translatable(status.translationKey()), 58, 53, statusColor(status), false);
        final Component mode = Component.translatable("screen.kelimchemistry.storage_server.distribution."
                + this.menu.distributionMode().serializedName());
        // The mode text is cut to 96 px, so starting at x 134 it ends before the status panel's
        // inner right edge at 236.
        graphics.text(this.font, this.font.plainSubstrByWidth(mode.getString(), 96), 134, 47, TEXT, false);
        // The nodes line passes two arguments, the current count and MAX_NETWORK_NODES, while each
        // other metric passes one.
        metric(graphics, "screen.kelimchemistry.storage_server.nodes", 58, 89,
                this.menu.networkNodeCount(), StorageServerBlockEntity.MAX_NETWORK_NODES);
        metric(graphics, "screen.kelimchemistry.storage_server.storages", 58, 105, this.menu.storageNodeCount());
        metric(graphics, "screen.kelimchemistry.storage_server.active_storages", 58, 121, this.menu.activeStorageNodeCount());
        metric(graphics, "screen.kelimchemistry.storage_server.transfers", 58, 137, this.menu.activeTransfers());
        // Item and type counts are passed as space-grouped strings, whereas the cost and node
        // values go in as plain ints.
        metric(graphics, "screen.kelimchemistry.storage_monitor.items", 155, 89, formatNumber(this.menu.indexedItemCount()));
        metric(graphics, "screen.kelimchemistry.storage_monitor.types", 155, 105, formatNumber(this.menu.indexedTypeCount()));
        metric(graphics, "screen.kelimchemistry.storage_monitor.idle_cost", 155, 121, this.menu.maintenanceEnergyUse());
        metric(graphics, "screen.kelimchemistry.storage_monitor.current_cost", 155, 137, this.menu.currentEnergyUse());
    }

    @Override
    public void extractRenderState(final GuiGraphicsExtractor graphics, final int mouseX, final int mouseY, final float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        // Same half-open bounds as the painted gauge, so the tooltip appears only while the
        // pointer is over the bar itself.
        if (mouseX >= this.leftPos + ENERGY_X && mouseX < this.leftPos + ENERGY_X + ENERGY_WIDTH
                && mouseY >= this.topPos + ENERGY_Y && mouseY < this.topPos + ENERGY_Y + ENERGY_HEIGHT) {
            graphics.setTooltipForNextFrame(this.font, Component.translatable("screen.kelimchemistry.storage_server.energy",
                    formatNumber(this.menu.energyStored()), formatNumber(this.menu.energyCapacity())), mouseX, mouseY);
        }
    }

    /**
     * The varargs values become translation arguments, and the rendered string is cut to 78 px so
     * it stays inside a 91-px metric panel.
     */
    private void metric(final GuiGraphicsExtractor graphics, final String key, final int x, final int y, final Object... values) {
        final Component text = Component.translatable(key, values);
        graphics.text(this.font, this.font.plainSubstrByWidth(text.getString(), 78), x, y, TEXT, false);
    }

    private void drawEnergyBar(final GuiGraphicsExtractor graphics) {
        final int x = this.leftPos + ENERGY_X;
        final int y = this.topPos + ENERGY_Y;
        graphics.fill(x, y, x + ENERGY_WIDTH, y + ENERGY_HEIGHT, BORDER);
        graphics.fill(x + 2, y + 2, x + ENERGY_WIDTH - 2, y + ENERGY_HEIGHT - 2, -15259862);
        final int innerHeight = ENERGY_HEIGHT - 4;
        // Integer math on the 116-px inner height; e.g. 50% gives 116 * 50 / 100 = 58 px, so the
        // fill starts at y + 120 - 2 - 58 = y + 60 and grows upward from the bottom.
        final int fillHeight = innerHeight * this.menu.energyPercent() / 100;
        final int fillY = y + ENERGY_HEIGHT - 2 - fillHeight;
        graphics.fill(x + 3, fillY, x + ENERGY_WIDTH - 3, y + ENERGY_HEIGHT - 2, -15570315);
        // The highlight strip runs from fillY + 1 to 1 px above the bottom, so it is only drawn
        // when the fill is taller than 2 px.
        if (fillHeight > 2) {
            graphics.fill(x + 4, fillY + 1, x + 7, y + ENERGY_HEIGHT - 3, -11938595);
        }
    }

    private void panel(final GuiGraphicsExtractor graphics, final int x, final int y, final int width, final int height) {
        final int left = this.leftPos + x;
        final int top = this.topPos + y;
        graphics.fill(left, top, left + width, top + height, PANEL_BORDER);
        graphics.fill(left + 2, top + 2, left + width - 2, top + height - 2, PANEL);
    }

    /**
     * CONFLICT and TOO_LARGE share one color; the switch has no default, so a new status constant
     * fails compilation here.
     */
    private static int statusColor(final StorageNetworkStatus status) {
        return switch (status) {
            case ONLINE -> -14449845;
            case CONFLICT, TOO_LARGE -> -4702923;
            case OFFLINE -> -8754104;
        };
    }

    /**
     * Locale.ROOT grouping inserts commas, which are then swapped for spaces, e.g. 1234567 becomes
     * "1 234 567" and -4500 becomes "-4 500".
     */
    private static String formatNumber(final int value) {
        return String.format(Locale.ROOT, "%,d", value).replace(',', ' ');
    }
}
