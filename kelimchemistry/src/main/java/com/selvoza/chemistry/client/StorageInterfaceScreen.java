/*
 * Shows a searchable, scrollable grid of the item types a storage network reports, above the
 * player's inventory and a deposit slot. The menu supplies the entries, the network status and the
 * totals. refreshFilteredEntries turns them into filteredEntries, filtered by the search box and
 * sorted by name; it runs on each background pass and again whenever the query changes. The grid,
 * the scrollbar, hover lookup and scrolling all read filteredEntries and scrollRow. A left or
 * right click on a cell sends an action payload to the server, but only while the network is
 * online.
 */
package com.selvoza.chemistry.client;

import com.selvoza.chemistry.menu.StorageInterfaceMenu;
import com.selvoza.chemistry.network.StorageInterfaceActionPayload;
import com.selvoza.chemistry.storage.StorageIndexEntry;
import com.selvoza.chemistry.storage.StorageNetworkStatus;

import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;
import org.lwjgl.glfw.GLFW;

public final class StorageInterfaceScreen extends AbstractContainerScreen<StorageInterfaceMenu> {
    private static final int TEXT_COLOR = 0xFF263238;
    private static final int MUTED_TEXT_COLOR = 0xFF607D8B;
    private static final int BORDER_COLOR = 0xFF3C555A;
    private static final int HEADER_COLOR = 0xFF2F8D99;
    private static final int CELL_BORDER = 0xFF71898D;
    private static final int CELL_FILL = 0xFFDCE5E7;
    /**
     * The grid holds 9 columns by 4 rows of 22-pixel cells, a 198 by 88 area with its top-left at
     * (20, 58) relative to the panel.
     */
    private static final int GRID_X = 20;
    private static final int GRID_Y = 58;
    private static final int CELL_SIZE = 22;
    private static final int GRID_COLUMNS = 9;
    private static final int GRID_ROWS = 4;
    private static final int SEARCH_X = 20;
    private static final int SEARCH_Y = 31;
    private static final int SEARCH_WIDTH = 181;
    private static final int CLEAR_X = 204;
    private static final int PLAYER_INVENTORY_Y = 169;
    private static final int HOTBAR_Y = 227;

    private EditBox searchBox;
    private Button clearSearchButton;
    /**
     * The source list and the normalized query from the last filter pass, kept so that
     * refreshFilteredEntries can skip recomputing when neither has changed.
     */
    private List<StorageIndexEntry> cachedSource = List.of();
    private List<StorageIndexEntry> filteredEntries = List.of();
    private String cachedQuery = "";
    /**
     * The index of the top visible grid row, kept between 0 and maxScrollRows(); the first visible
     * entry is scrollRow * 9.
     */
    private int scrollRow;

    public StorageInterfaceScreen(
            StorageInterfaceMenu menu,
            Inventory inventory,
            Component title
    ) {
        super(menu, inventory, title, StorageInterfaceMenu.IMAGE_WIDTH, StorageInterfaceMenu.IMAGE_HEIGHT);
        this.titleLabelX = 10;
        this.titleLabelY = 8;
        this.inventoryLabelX = 24;
        this.inventoryLabelY = 158;
    }

    @Override
    protected void init() {
        // The query is read from the old box before a new one replaces it, so typed text survives
        // when init runs again on an existing screen.
        String previousQuery = searchBox == null ? "" : searchBox.getValue();
        super.init();
        searchBox = new EditBox(
                font,
                leftPos + SEARCH_X,
                topPos + SEARCH_Y,
                SEARCH_WIDTH,
                17,
                Component.translatable("screen.kelimchemistry.storage_interface.search")
        );
        searchBox.setMaxLength(64);
        searchBox.setHint(Component.translatable("screen.kelimchemistry.storage_interface.search"));
        // The value is restored before the responder is attached, so restoring it does not reset
        // scrollRow.
        searchBox.setValue(previousQuery);
        searchBox.setResponder(ignored -> {
            scrollRow = 0;
            refreshFilteredEntries();
            updateClearButton();
        });
        addRenderableWidget(searchBox);
        clearSearchButton = addRenderableWidget(Button.builder(Component.literal("x"), button -> searchBox.setValue(""))
                .bounds(leftPos + CLEAR_X, topPos + SEARCH_Y, 18, 17)
                .build());
        updateClearButton();
    }

    @Override
    public void extractBackground(
            GuiGraphicsExtractor graphics,
            int mouseX,
            int mouseY,
            float partialTick
    ) {
        // Runs every frame, so the grid follows new menu data; the cache check in
        // refreshFilteredEntries keeps most frames cheap.
        refreshFilteredEntries();
        graphics.fill(leftPos, topPos, leftPos + imageWidth, topPos + imageHeight, BORDER_COLOR);
        graphics.fill(leftPos + 2, topPos + 2, leftPos + imageWidth - 2, topPos + imageHeight - 2, 0xFFF4F7F6);
        graphics.fill(leftPos + 2, topPos + 2, leftPos + imageWidth - 2, topPos + 25, HEADER_COLOR);
        graphics.fill(leftPos + GRID_X - 6, topPos + GRID_Y - 5, leftPos + 224, topPos + 151, 0xFFE8EEF0);
        // The frame is 210 by 98 starting 6 left of and 5 above the grid, leaving room for the
        // scrollbar at its right.
        graphics.outline(leftPos + GRID_X - 6, topPos + GRID_Y - 5, 210, 98, CELL_BORDER);
        renderNetworkGrid(graphics);
        renderPlayerSlots(graphics);
        renderDepositSlot(graphics);
        renderScrollbar(graphics);
    }

    protected void extractLabels(
            GuiGraphicsExtractor graphics,
            int mouseX,
            int mouseY
    ) {
        graphics.text(font, font.plainSubstrByWidth(title.getString(), 145), titleLabelX, titleLabelY, 0xFF10262A, false);
        graphics.text(font, playerInventoryTitle, inventoryLabelX, inventoryLabelY, TEXT_COLOR, false);

        // The status text is right-aligned 10 pixels from the panel's right edge, and its width is
        // measured on each call.
        Component status = Component.translatable(menu.networkStatus().translationKey());
        graphics.text(
                font,
                status,
                imageWidth - 10 - font.width(status),
                8,
                statusColor(menu.networkStatus()),
                false
        );

        StorageIndexEntry hovered = entryAt(mouseX, mouseY);
        // A hovered cell shows its exact count; "%,d" groups digits with commas, which are then
        // turned into spaces, so 1234567 becomes "1 234 567". With no hover the line shows the
        // filtered and total type counts, using the truncated key when the menu reports
        // truncation.
        Component summary = hovered != null
                ? Component.translatable(
                        "screen.kelimchemistry.storage_interface.stored",
                        String.format(Locale.ROOT, "%,d", hovered.count()).replace(',', ' ')
                )
                : menu.isTruncated()
                ? Component.translatable(
                        "screen.kelimchemistry.storage_interface.types_truncated",
                        filteredEntries.size(),
                        menu.totalTypes()
                )
                : Component.translatable(
                        "screen.kelimchemistry.storage_interface.types",
                        filteredEntries.size(),
                        menu.totalTypes()
                );
        graphics.text(font, summary, 20, 143, MUTED_TEXT_COLOR, false);
    }

    @Override
    public void extractRenderState(
            GuiGraphicsExtractor graphics,
            int mouseX,
            int mouseY,
            float partialTick
    ) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        StorageIndexEntry hovered = entryAt(mouseX, mouseY);
        if (hovered != null) {
            // The hovered grid entry takes priority; the deposit hint shows only over the 18 by 18
            // deposit area.
            graphics.setTooltipForNextFrame(font, hovered.resource().toStack(), mouseX, mouseY);
        } else if (inside(mouseX, mouseY, leftPos + StorageInterfaceMenu.DEPOSIT_SLOT_X, topPos + PLAYER_INVENTORY_Y, 18, 18)) {
            graphics.setTooltipForNextFrame(
                    font,
                    Component.translatable("screen.kelimchemistry.storage_interface.deposit.tooltip"),
                    mouseX,
                    mouseY
            );
        }
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        if (event.button() == GLFW.GLFW_MOUSE_BUTTON_LEFT || event.button() == GLFW.GLFW_MOUSE_BUTTON_RIGHT) {
            // Clicks on cells are handled only when the status is ONLINE; otherwise, or off a
            // cell, the event falls through to the normal container handling.
            if (menu.networkStatus() == StorageNetworkStatus.ONLINE) {
                StorageIndexEntry entry = entryAt(event.x(), event.y());
                if (entry != null) {
                    ClientPacketDistributor.sendToServer(
                            new StorageInterfaceActionPayload(
                                    menu.containerId,
                                    entry.resource(),
                                    event.button() == GLFW.GLFW_MOUSE_BUTTON_LEFT
                            )
                    );
                    return true;
                }
            }
        }
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // A focused search box keeps every key but Escape, so typing the inventory key does not
        // close the screen.
        if (event.key() != GLFW.GLFW_KEY_ESCAPE && (searchBox.keyPressed(event) || searchBox.canConsumeInput())) {
            return true;
        }
        return super.keyPressed(event);
    }

    @Override
    public boolean mouseScrolled(
            double mouseX,
            double mouseY,
            double horizontalAmount,
            double verticalAmount
    ) {
        // Scrolling works only over the grid area. A negative vertical amount (wheel down) moves
        // one row down and a positive one moves up, clamped to 0..maxRows.
        if (inside(mouseX, mouseY, leftPos + GRID_X, topPos + GRID_Y, GRID_COLUMNS * CELL_SIZE, GRID_ROWS * CELL_SIZE)) {
            int maxRows = maxScrollRows();
            if (maxRows > 0 && verticalAmount != 0.0) {
                scrollRow = Math.max(0, Math.min(maxRows, scrollRow + (verticalAmount < 0.0 ? 1 : -1)));
                return true;
            }
        }
        return super.mouseScrolled(mouseX, mouseY, horizontalAmount, verticalAmount);
    }

    private void renderNetworkGrid(GuiGraphicsExtractor graphics) {
        // For example, 40 entries at scrollRow 1 give start 9 and visible = min(36, 31) = 31
        // cells.
        int start = scrollRow * GRID_COLUMNS;
        int visible = Math.min(GRID_COLUMNS * GRID_ROWS, Math.max(0, filteredEntries.size() - start));
        for (int index = 0; index < visible; index++) {
            StorageIndexEntry entry = filteredEntries.get(start + index);
            int x = leftPos + GRID_X + (index % GRID_COLUMNS) * CELL_SIZE;
            int y = topPos + GRID_Y + (index / GRID_COLUMNS) * CELL_SIZE;
            drawCell(graphics, x, y);
            graphics.item(entry.resource().toStack(), x + 3, y + 2);
            drawTinyCount(graphics, compactCount(entry.count()), x + 19, y + 13);
        }
    }

    private void renderPlayerSlots(GuiGraphicsExtractor graphics) {
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                // Slot positions here are relative to the panel; drawSlot adds leftPos and topPos
                // itself.
                drawSlot(graphics, 24 + column * 18, PLAYER_INVENTORY_Y + row * 18);
            }
        }
        for (int column = 0; column < 9; column++) {
            drawSlot(graphics, 24 + column * 18, HOTBAR_Y);
        }
    }

    private void renderDepositSlot(GuiGraphicsExtractor graphics) {
        int x = leftPos + StorageInterfaceMenu.DEPOSIT_SLOT_X;
        int y = topPos + PLAYER_INVENTORY_Y;
        // drawCell takes absolute coordinates, and its 20-pixel cell starts one pixel up and left
        // so that it surrounds the 18-pixel deposit area.
        drawCell(graphics, x - 1, y - 1);
        graphics.text(
                font,
                "+",
                x + 5,
                y + 4,
                menu.networkStatus() == StorageNetworkStatus.ONLINE ? 0xFF218B60 : 0xFF8A9698,
                false
        );
    }

    private void renderScrollbar(GuiGraphicsExtractor graphics) {
        int maxRows = maxScrollRows();
        // No bar is drawn when every filtered row fits in the four visible rows.
        if (maxRows <= 0) return;
        int x = leftPos + GRID_X + GRID_COLUMNS * CELL_SIZE + 2;
        int y = topPos + GRID_Y;
        int height = GRID_ROWS * CELL_SIZE;
        int totalRows = (filteredEntries.size() + GRID_COLUMNS - 1) / GRID_COLUMNS;
        // The thumb is sized by the visible share of all rows, with at least 12 pixels. For
        // example, 50 entries give 6 rows and maxRows 2; the thumb is 88*4/6 = 58 pixels, and at
        // scrollRow 1 it sits (88-58)*1/2 = 15 pixels down.
        int thumbHeight = Math.max(12, height * GRID_ROWS / totalRows);
        int thumbY = y + (height - thumbHeight) * scrollRow / maxRows;
        graphics.fill(x, y, x + 3, y + height, 0xFFCAD5D7);
        graphics.fill(x, thumbY, x + 3, thumbY + thumbHeight, HEADER_COLOR);
    }

    private void refreshFilteredEntries() {
        List<StorageIndexEntry> source = menu.indexEntries();
        String query = searchBox == null ? "" : searchBox.getValue().strip().toLowerCase(Locale.ROOT);
        // Recomputes only when the menu returns a different list object (compared by reference) or
        // the stripped, lower-cased query differs.
        if (source == cachedSource && query.equals(cachedQuery)) return;

        cachedSource = source;
        cachedQuery = query;
        filteredEntries = source.stream()
                .filter(entry -> matches(entry, query))
                .sorted(Comparator
                        .comparing((StorageIndexEntry entry) -> entry.resource().toStack().getHoverName()
                                .getString()
                                .toLowerCase(Locale.ROOT))
                        .thenComparing(entry -> BuiltInRegistries.ITEM.getKey(entry.resource().toStack().getItem())
                                .toString()))
                .toList();
        // Clamps the scroll position after the list shrinks, so the grid never starts beyond the
        // last page.
        scrollRow = Math.min(scrollRow, maxScrollRows());
    }

    /**
     * The caller passes a query already stripped and lower-cased. A blank query matches
     * everything; otherwise it matches a substring of the display name or of the registry id, so
     * "iron" matches an id such as "minecraft:iron_ingot".
     */
    private static boolean matches(StorageIndexEntry entry, String query) {
        if (query.isBlank()) return true;
        ItemStack stack = entry.resource().toStack();
        return stack.getHoverName().getString().toLowerCase(Locale.ROOT).contains(query)
                || BuiltInRegistries.ITEM.getKey(stack.getItem()).toString().toLowerCase(Locale.ROOT).contains(query);
    }

    private StorageIndexEntry entryAt(double mouseX, double mouseY) {
        int localX = (int) mouseX - leftPos - GRID_X;
        int localY = (int) mouseY - topPos - GRID_Y;
        if (localX < 0 || localY < 0 || localX >= GRID_COLUMNS * CELL_SIZE || localY >= GRID_ROWS * CELL_SIZE) {
            return null;
        }
        int column = localX / CELL_SIZE;
        int row = localY / CELL_SIZE;
        // For example, grid-local (50, 30) gives column 2 and row 1, so index 11 at scrollRow 0 or
        // 20 at scrollRow 1; any index past the list returns null.
        int index = scrollRow * GRID_COLUMNS + row * GRID_COLUMNS + column;
        return index >= 0 && index < filteredEntries.size() ? filteredEntries.get(index) : null;
    }

    private int maxScrollRows() {
        // Rounds up to whole rows: 40 entries make 5 rows, so maxScrollRows is 1.
        int rows = (filteredEntries.size() + GRID_COLUMNS - 1) / GRID_COLUMNS;
        return Math.max(0, rows - GRID_ROWS);
    }

    private void updateClearButton() {
        if (clearSearchButton != null && searchBox != null) {
            clearSearchButton.active = !searchBox.getValue().isBlank();
        }
    }

    private static void drawCell(GuiGraphicsExtractor graphics, int x, int y) {
        // A 20-pixel cell with a 1-pixel border; the 22-pixel spacing leaves a 2-pixel gap between
        // cells.
        graphics.fill(x, y, x + 20, y + 20, BORDER_COLOR);
        graphics.fill(x + 1, y + 1, x + 19, y + 19, CELL_FILL);
    }

    private void drawSlot(GuiGraphicsExtractor graphics, int x, int y) {
        int absoluteX = leftPos + x;
        int absoluteY = topPos + y;
        graphics.fill(absoluteX - 1, absoluteY - 1, absoluteX + 17, absoluteY + 17, BORDER_COLOR);
        graphics.fill(absoluteX, absoluteY, absoluteX + 16, absoluteY + 16, CELL_FILL);
    }

    private static int statusColor(StorageNetworkStatus status) {
        // A switch expression over the enum with no default, so adding a status constant fails to
        // compile until it gets a color here.
        return switch (status) {
            case ONLINE -> 0xFF174B34;
            case OFFLINE -> 0xFF5F563E;
            case CONFLICT, TOO_LARGE -> 0xFF8E2520;
        };
    }

    /**
     * Keeps one decimal place: 1234 becomes "1.2k", 2500000 becomes "2.5M", and values below 1000
     * print as is.
     */
    private static String compactCount(int count) {
        if (count >= 1_000_000) return String.format(Locale.ROOT, "%.1fM", count / 1_000_000.0);
        if (count >= 1_000) return String.format(Locale.ROOT, "%.1fk", count / 1_000.0);
        return Integer.toString(count);
    }

    private void drawTinyCount(GuiGraphicsExtractor graphics, String count, int rightX, int y) {
        float scale = 0.65f;
        graphics.pose().pushMatrix();
        // The text is drawn at minus its own width after scaling, so it ends at rightX; push and
        // pop keep the scale from leaking into later drawing.
        graphics.pose().translate(rightX, y);
        graphics.pose().scale(scale, scale);
        graphics.text(font, count, -font.width(count), 0, 0xFFFFFFFF, true);
        graphics.pose().popMatrix();
    }

    private static boolean inside(double mouseX, double mouseY, int x, int y, int width, int height) {
        // Half-open bounds: the right and bottom edges fall outside.
        return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }
}
