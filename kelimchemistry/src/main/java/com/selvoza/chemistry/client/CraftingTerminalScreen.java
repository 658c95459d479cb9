/*
 * Draws the client side of a storage-network crafting terminal. It shows the network's indexed
 * item entries in a scrollable 6×4 grid filtered by a search box, along with outlines for the 3×3
 * crafting area, the result slot, the deposit slot and the player inventory. Each background pass
 * calls refreshFilteredEntries, which rebuilds the sorted, filtered list only when the menu hands
 * back a different list object or the normalized query changes. Rendering, hit testing, scrolling
 * and tooltips all read the shared filteredEntries and scrollRow. A click on a grid entry while
 * the network is ONLINE does not move items locally; it sends an action payload to the server.
 */
package com.selvoza.chemistry.client;

import com.selvoza.chemistry.menu.CraftingTerminalMenu;
import com.selvoza.chemistry.network.CraftingTerminalActionPayload;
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

public final class CraftingTerminalScreen extends AbstractContainerScreen<CraftingTerminalMenu> {
    private static final int TEXT_COLOR = 0xFF263238;
    private static final int MUTED_TEXT_COLOR = 0xFF607D8B;
    private static final int BORDER_COLOR = 0xFF3C555A;
    private static final int HEADER_COLOR = 0xFF2F8D99;
    private static final int CELL_BORDER = 0xFF71898D;
    private static final int CELL_FILL = 0xFFDCE5E7;

    /**
     * The grid is 6 columns by 4 rows at a 22-pixel pitch, which covers 132×88 pixels and shows 24
     * entries per scroll position.
     */
    private static final int GRID_X = 16;
    private static final int GRID_Y = 58;
    private static final int CELL_SIZE = 22;
    private static final int GRID_COLUMNS = 6;
    private static final int GRID_ROWS = 4;
    private static final int SEARCH_X = 16;
    private static final int SEARCH_Y = 31;
    private static final int SEARCH_WIDTH = 111;
    private static final int CLEAR_X = 130;
    /**
     * Like the menu's slot constants, this is relative to the screen's top-left, because drawSlot
     * adds leftPos and topPos.
     */
    private static final int HOTBAR_Y = 227;

    private EditBox searchBox;
    private Button clearSearchButton;
    /**
     * Compared by reference (==) with menu.indexEntries(), so only a new list object from the menu
     * forces a rebuild.
     */
    private List<StorageIndexEntry> cachedSource = List.of();
    private List<StorageIndexEntry> filteredEntries = List.of();
    /**
     * Holds the stripped, lowercased query rather than the raw box text, so "  Iron " and "iron"
     * count as the same query.
     */
    private String cachedQuery = "";
    /**
     * Counts whole grid rows scrolled past, so the first shown entry is scrollRow * 6;
     * mouseScrolled and refreshFilteredEntries keep it within [0, maxScrollRows()].
     */
    private int scrollRow;

    public CraftingTerminalScreen(CraftingTerminalMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title, CraftingTerminalMenu.IMAGE_WIDTH, CraftingTerminalMenu.IMAGE_HEIGHT);
        this.titleLabelX = 10;
        this.titleLabelY = 8;
        this.inventoryLabelX = 74;
        this.inventoryLabelY = 158;
    }

    @Override
    protected void init() {
        // init can run more than once and builds a new search box each time, so the old box's text
        // is read here and restored below; searchBox is null on the first open.
        String previousQuery = searchBox == null ? "" : searchBox.getValue();
        // Must come before the widgets are built, since it sets leftPos and topPos, which their
        // bounds use.
        super.init();

        searchBox = new EditBox(
                this.font,
                this.leftPos + SEARCH_X,
                this.topPos + SEARCH_Y,
                SEARCH_WIDTH,
                17,
                Component.translatable("screen.kelimchemistry.crafting_terminal.search"));
        searchBox.setMaxLength(64);
        searchBox.setHint(Component.translatable("screen.kelimchemistry.crafting_terminal.search"));
        // Runs before the responder is attached, so restoring the text does not reset the scroll
        // position.
        searchBox.setValue(previousQuery);
        // Every edit jumps back to the top row and rebuilds the list right away instead of waiting
        // for the next background pass.
        searchBox.setResponder(ignored -> {
            scrollRow = 0;
            refreshFilteredEntries();
            updateClearButton();
        });
        addRenderableWidget(searchBox);

        // Setting the value to "" fires the responder above, so scrolling and the button state
        // update through the same path as typing.
        clearSearchButton = addRenderableWidget(Button.builder(Component.literal("x"), button -> searchBox.setValue(""))
                .bounds(this.leftPos + CLEAR_X, this.topPos + SEARCH_Y, 18, 17)
                .build());
        updateClearButton();
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // Picks up any new index list from the menu; the cache check makes this cheap when nothing
        // changed.
        refreshFilteredEntries();
        int right = this.leftPos + this.imageWidth;
        int bottom = this.topPos + this.imageHeight;

        graphics.fill(this.leftPos, this.topPos, right, bottom, BORDER_COLOR);
        graphics.fill(this.leftPos + 2, this.topPos + 2, right - 2, bottom - 2, 0xFFF4F7F6);
        graphics.fill(this.leftPos + 2, this.topPos + 2, right - 2, this.topPos + 25, HEADER_COLOR);

        // Left panel frames the item grid and the summary line; the right panel below frames the
        // crafting area.
        graphics.fill(this.leftPos + 10, this.topPos + 53, this.leftPos + 154, this.topPos + 151, 0xFFE8EEF0);
        graphics.outline(this.leftPos + 10, this.topPos + 53, 144, 98, CELL_BORDER);
        graphics.fill(this.leftPos + 173, this.topPos + 42, this.leftPos + 300, this.topPos + 151, 0xFFE8EEF0);
        graphics.outline(this.leftPos + 173, this.topPos + 42, 127, 109, CELL_BORDER);

        renderNetworkGrid(graphics);
        renderCraftingSlots(graphics);
        renderPlayerSlots(graphics);
        renderDepositSlot(graphics);
        renderScrollbar(graphics);
    }

    protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        graphics.text(this.font,
                this.font.plainSubstrByWidth(this.title.getString(), 190),
                this.titleLabelX,
                this.titleLabelY,
                0xFF10262A,
                false);
        graphics.text(this.font, this.playerInventoryTitle, this.inventoryLabelX, this.inventoryLabelY, TEXT_COLOR, false);

        // Right-aligned: the x position is imageWidth − 10 − text width, so the label ends 10
        // pixels from the right edge.
        Component status = Component.translatable(this.menu.networkStatus().translationKey());
        graphics.text(this.font,
                status,
                this.imageWidth - 10 - this.font.width(status),
                8,
                statusColor(this.menu.networkStatus()),
                false);

        graphics.text(this.font,
                Component.translatable("screen.kelimchemistry.crafting_terminal.crafting"),
                181,
                47,
                TEXT_COLOR,
                false);

        StorageIndexEntry hovered = entryAt(mouseX, mouseY);
        // Hovering an entry shows its exact count, e.g. 1234567 → "1,234,567" → "1 234 567".
        // Otherwise it shows the filtered count against menu.totalTypes(), using the truncated key
        // when the menu reports isTruncated.
        Component summary = hovered != null
                ? Component.translatable(
                        "screen.kelimchemistry.crafting_terminal.stored",
                        String.format(Locale.ROOT, "%,d", hovered.count()).replace(',', ' '))
                : this.menu.isTruncated()
                        ? Component.translatable(
                                "screen.kelimchemistry.crafting_terminal.types_truncated",
                                filteredEntries.size(),
                                this.menu.totalTypes())
                        : Component.translatable(
                                "screen.kelimchemistry.crafting_terminal.types",
                                filteredEntries.size(),
                                this.menu.totalTypes());
        graphics.text(this.font, summary, GRID_X, 143, MUTED_TEXT_COLOR, false);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // The tooltip is set after super has drawn; the grid entry takes priority, and the early
        // return keeps the deposit tooltip from also being set.
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        StorageIndexEntry hovered = entryAt(mouseX, mouseY);
        if (hovered != null) {
            graphics.setTooltipForNextFrame(this.font, hovered.resource().toStack(), mouseX, mouseY);
            return;
        }
        if (inside(mouseX, mouseY, this.leftPos + CraftingTerminalMenu.DEPOSIT_SLOT_X, this.topPos + CraftingTerminalMenu.DEPOSIT_SLOT_Y, 18, 18)) {
            graphics.setTooltipForNextFrame(this.font,
                    Component.translatable("screen.kelimchemistry.crafting_terminal.deposit.tooltip"),
                    mouseX,
                    mouseY);
        }
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Other buttons, an offline network, or a click outside a filled grid cell fall through to
        // super, which handles ordinary slots.
        if ((event.button() == GLFW.GLFW_MOUSE_BUTTON_LEFT || event.button() == GLFW.GLFW_MOUSE_BUTTON_RIGHT) && this.menu.networkStatus() == StorageNetworkStatus.ONLINE) {
            StorageIndexEntry entry = entryAt(event.x(), event.y());
            if (entry != null) {
                // Shift-click sends action 2; otherwise the mouse button picks action 0 or 1
                int action = event.hasShiftDown() ? 2 : event.button() == GLFW.GLFW_MOUSE_BUTTON_LEFT ? 0 : 1;
                ClientPacketDistributor.sendToServer(new CraftingTerminalActionPayload(
                        this.menu.containerId, entry.resource(), action));
                return true;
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
    public boolean mouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        // Scrolling only counts over the grid area; elsewhere the event goes to super.
        if (inside(mouseX, mouseY, this.leftPos + GRID_X, this.topPos + GRID_Y, GRID_COLUMNS * CELL_SIZE,
                GRID_ROWS * CELL_SIZE)) {
            int maxRows = maxScrollRows();
            if (maxRows > 0 && verticalAmount != 0.0) {
                // Each event moves exactly one row whatever its magnitude, with negative amounts
                // moving down. For example, with maxRows 1 and scrollRow 1, scrolling down clamps
                // back to 1.
                scrollRow = Math.max(0, Math.min(maxRows, scrollRow + (verticalAmount < 0.0 ? 1 : -1)));
                return true;
            }
        }
        return super.mouseScrolled(mouseX, mouseY, horizontalAmount, verticalAmount);
    }

    private void renderNetworkGrid(GuiGraphicsExtractor graphics) {
        // With 27 entries and scrollRow 1: start is 6, and visible is min(24, 27 − 6) = 21, so the
        // last row is partly empty.
        int start = scrollRow * GRID_COLUMNS;
        int visible = Math.min(GRID_COLUMNS * GRID_ROWS, Math.max(0, filteredEntries.size() - start));
        for (int index = 0; index < visible; index++) {
            StorageIndexEntry entry = filteredEntries.get(start + index);
            int x = this.leftPos + GRID_X + ((index % GRID_COLUMNS) * CELL_SIZE);
            int y = this.topPos + GRID_Y + ((index / GRID_COLUMNS) * CELL_SIZE);
            drawCell(graphics, x, y);
            // The 16-pixel item sits at (3, 2) inside the 20×20 cell, and the count is
            // right-aligned at x + 19.
            graphics.item(entry.resource().toStack(), x + 3, y + 2);
            drawTinyCount(graphics, compactCount(entry.count()), x + 19, y + 13);
        }
    }

    private void renderCraftingSlots(GuiGraphicsExtractor graphics) {
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                // Crafting coordinates are screen-relative; drawSlot converts them to absolute
                // positions.
                drawSlot(graphics, CraftingTerminalMenu.CRAFT_X + column * 18, CraftingTerminalMenu.CRAFT_Y + row * 18);
            }
        }
        drawSlot(graphics, CraftingTerminalMenu.RESULT_X, CraftingTerminalMenu.RESULT_Y);

        int arrowX = this.leftPos + 249;
        int arrowY = this.topPos + 82;
        // A 12×4 bar plus a 4×10 block at its right end form an arrowhead pointing at the result
        // slot.
        graphics.fill(arrowX, arrowY, arrowX + 12, arrowY + 4, HEADER_COLOR);
        graphics.fill(arrowX + 8, arrowY - 3, arrowX + 12, arrowY + 7, HEADER_COLOR);
    }

    private void renderPlayerSlots(GuiGraphicsExtractor graphics) {
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                drawSlot(graphics, CraftingTerminalMenu.PLAYER_INVENTORY_X + column * 18, CraftingTerminalMenu.PLAYER_INVENTORY_Y + row * 18);
            }
        }
        for (int column = 0; column < 9; column++) {
            drawSlot(graphics, CraftingTerminalMenu.PLAYER_INVENTORY_X + column * 18, HOTBAR_Y);
        }
    }

    private void renderDepositSlot(GuiGraphicsExtractor graphics) {
        int x = this.leftPos + CraftingTerminalMenu.DEPOSIT_SLOT_X;
        int y = this.topPos + CraftingTerminalMenu.DEPOSIT_SLOT_Y;
        // Offset by one pixel so the 20×20 cell frames the 18×18 area used for the deposit tooltip
        // hit test.
        drawCell(graphics, x - 1, y - 1);
        graphics.text(this.font,
                "+",
                x + 5,
                y + 4,
                this.menu.networkStatus() == StorageNetworkStatus.ONLINE ? 0xFF218B60 : 0xFF8A9698,
                false);
    }

    private void renderScrollbar(GuiGraphicsExtractor graphics) {
        int maxRows = maxScrollRows();
        // No scrollbar is drawn when every entry fits in four rows.
        if (maxRows <= 0) {
            return;
        }
        int x = this.leftPos + GRID_X + (GRID_COLUMNS * CELL_SIZE) + 1;
        int y = this.topPos + GRID_Y;
        int height = GRID_ROWS * CELL_SIZE;
        int totalRows = (filteredEntries.size() + GRID_COLUMNS - 1) / GRID_COLUMNS;
        // Thumb size is proportional to visible rows over total rows, with a minimum of 12. For 60
        // entries: totalRows 10, thumb 88*4/10 = 35, maxRows 6; at scrollRow 3 the thumb starts
        // (88 − 35) * 3 / 6 = 26 pixels down. totalRows is positive here because maxRows > 0.
        int thumbHeight = Math.max(12, height * GRID_ROWS / totalRows);
        int thumbY = y + ((height - thumbHeight) * scrollRow / maxRows);
        graphics.fill(x, y, x + 3, y + height, 0xFFCAD5D7);
        graphics.fill(x, thumbY, x + 3, thumbY + thumbHeight, HEADER_COLOR);
    }

    private void refreshFilteredEntries() {
        List<StorageIndexEntry> source = this.menu.indexEntries();
        String query = searchBox == null ? "" : searchBox.getValue().strip().toLowerCase(Locale.ROOT);
        // Reference equality on the list: a new list object with identical contents still triggers
        // a rebuild.
        if (source == cachedSource && query.equals(cachedQuery)) {
            return;
        }

        cachedSource = source;
        cachedQuery = query;
        // Sorts by lowercased display name, breaking ties by registry id, so items that share a
        // name keep a fixed order.
        filteredEntries = source.stream()
                .filter(entry -> matches(entry, query))
                .sorted(Comparator
                        .<StorageIndexEntry, String>comparing(entry -> entry.resource().toStack().getHoverName()
                                .getString().toLowerCase(Locale.ROOT))
                        .thenComparing(entry -> BuiltInRegistries.ITEM.getKey(entry.resource().toStack().getItem())
                                .toString()))
                .toList();
        // Clamps the scroll position when the list shrinks; e.g. scrollRow 5 with a new 30-entry
        // list gives maxRows 1, so scrollRow becomes 1.
        scrollRow = Math.min(scrollRow, maxScrollRows());
    }

    private static boolean matches(StorageIndexEntry entry, String query) {
        // The caller passes a query that is already stripped and lowercased, and a blank query
        // matches everything. Otherwise a substring of the display name or the registry id
        // matches, e.g. "minecraft:" matches every item in that namespace.
        if (query.isBlank()) {
            return true;
        }
        ItemStack stack = entry.resource().toStack();
        return stack.getHoverName().getString().toLowerCase(Locale.ROOT).contains(query)
                || BuiltInRegistries.ITEM.getKey(stack.getItem()).toString().toLowerCase(Locale.ROOT).contains(query);
    }

    private StorageIndexEntry entryAt(double mouseX, double mouseY) {
        // Converts to grid-local pixels; the cast truncates toward zero.
        int localX = (int) mouseX - this.leftPos - GRID_X;
        int localY = (int) mouseY - this.topPos - GRID_Y;
        // The bounds cover the whole 132×88 area, so the 2-pixel gaps between drawn cells count as
        // part of the cell above and to the left of them.
        if (localX < 0 || localY < 0 || localX >= GRID_COLUMNS * CELL_SIZE || localY >= GRID_ROWS * CELL_SIZE) {
            return null;
        }
        int column = localX / CELL_SIZE;
        int row = localY / CELL_SIZE;
        // Uses the same offset formula as renderNetworkGrid, so the hit entry is the one drawn
        // there; empty cells past the end of the list return null.
        int index = scrollRow * GRID_COLUMNS + row * GRID_COLUMNS + column;
        return index >= 0 && index < filteredEntries.size() ? filteredEntries.get(index) : null;
    }

    private int maxScrollRows() {
        // Rounds up to whole rows: 25 entries → (25 + 5) / 6 = 5 rows → at most 1 row of
        // scrolling.
        int rows = (filteredEntries.size() + GRID_COLUMNS - 1) / GRID_COLUMNS;
        return Math.max(0, rows - GRID_ROWS);
    }

    private void updateClearButton() {
        if (clearSearchButton != null && searchBox != null) {
            // A box holding only whitespace also disables the button.
            clearSearchButton.active = !searchBox.getValue().isBlank();
        }
    }

    private static void drawCell(GuiGraphicsExtractor graphics, int x, int y) {
        // Draws a 20×20 border with an 18×18 fill, leaving the 2 pixels of the 22-pixel pitch as a
        // gap.
        graphics.fill(x, y, x + CELL_SIZE - 2, y + CELL_SIZE - 2, BORDER_COLOR);
        graphics.fill(x + 1, y + 1, x + CELL_SIZE - 3, y + CELL_SIZE - 3, CELL_FILL);
    }

    private void drawSlot(GuiGraphicsExtractor graphics, int x, int y) {
        int absoluteX = this.leftPos + x;
        int absoluteY = this.topPos + y;
        graphics.fill(absoluteX - 1, absoluteY - 1, absoluteX + 17, absoluteY + 17, BORDER_COLOR);
        graphics.fill(absoluteX, absoluteY, absoluteX + 16, absoluteY + 16, CELL_FILL);
    }

    private static int statusColor(StorageNetworkStatus status) {
        // The switch expression lists every status it handles; CONFLICT and TOO_LARGE share the
        // error red.
        return switch (status) {
            case ONLINE -> 0xFF174B34;
            case CONFLICT, TOO_LARGE -> 0xFF8E2520;
            case OFFLINE -> 0xFF5F563E;
        };
    }

    /**
     * Rounds to one decimal: 12345 → "12.3k", 2500000 → "2.5M"; counts below 1000 are shown
     * exactly.
     */
    private static String compactCount(int count) {
        if (count >= 1_000_000) {
            return String.format(Locale.ROOT, "%.1fM", count / 1_000_000.0);
        }
        if (count >= 1_000) {
            return String.format(Locale.ROOT, "%.1fk", count / 1_000.0);
        }
        return Integer.toString(count);
    }

    private void drawTinyCount(GuiGraphicsExtractor graphics, String count, int rightX, int y) {
        // Scales to 0.65 around (rightX, y) and draws at −width, so after scaling the text's right
        // edge lands on rightX; push and pop keep the transform from affecting later drawing.
        float scale = 0.65F;
        graphics.pose().pushMatrix();
        graphics.pose().translate(rightX, y);
        graphics.pose().scale(scale, scale);
        graphics.text(this.font, count, -this.font.width(count), 0, 0xFFFFFFFF, true);
        graphics.pose().popMatrix();
    }

    private static boolean inside(double mouseX, double mouseY, int x, int y, int width, int height) {
        // Half-open ranges: a point on the right or bottom edge is outside.
        return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }
}
