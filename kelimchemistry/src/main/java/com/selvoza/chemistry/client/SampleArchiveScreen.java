/*
 * Shows the archive's samples from the menu as a scrollable 9-by-4 grid that can be narrowed by
 * kind (all, elements or compounds) and by a text query, and draws the panel, slot frames and
 * scrollbar with plain fills. Each background pass calls refreshFilteredEntries, which rebuilds
 * the sorted filteredEntries list only when the menu hands over a different list object or the
 * filter or query changes. The grid, the hover lookup, the scrollbar and the summary line all read
 * that list together with scrollRow. Clicking a stocked cell sends a SampleArchiveActionPayload to
 * the server carrying the container id, the sample key and whether the left button was used.
 */
package com.selvoza.chemistry.client;

import com.selvoza.chemistry.block.entity.SampleArchiveBlockEntity;
import com.selvoza.chemistry.core.ChemicalKind;
import com.selvoza.chemistry.menu.SampleArchiveMenu;
import com.selvoza.chemistry.network.SampleArchiveActionPayload;
import com.selvoza.chemistry.registry.ModCreativeTabs;
import com.selvoza.chemistry.storage.SampleArchiveEntry;

import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;
import org.lwjgl.glfw.GLFW;

public final class SampleArchiveScreen extends AbstractContainerScreen<SampleArchiveMenu> {
    private static final int TEXT_COLOR = 0xFF263238;
    private static final int MUTED_TEXT_COLOR = 0xFF607D8B;
    private static final int BORDER_COLOR = 0xFF3C555A;
    private static final int HEADER_COLOR = 0xFF2F8D99;
    private static final int CELL_BORDER = 0xFF71898D;
    private static final int CELL_FILL = 0xFFDCE5E7;
    private static final int EMPTY_CELL_FILL = 0xFFE9EEEE;

    /**
     * The grid spans 198 by 88 pixels (9 columns and 4 rows of 22-pixel cells) starting at (20,
     * 77) from the screen's corner; entryAt, mouseScrolled and renderScrollbar all rely on these
     * bounds.
     */
    private static final int GRID_X = 20;
    private static final int GRID_Y = 77;
    private static final int CELL_SIZE = 22;
    private static final int GRID_COLUMNS = 9;
    private static final int GRID_ROWS = 4;

    private static final int SEARCH_X = 20;
    private static final int SEARCH_Y = 53;
    private static final int SEARCH_WIDTH = 181;
    private static final int CLEAR_X = 204;
    private static final int PLAYER_INVENTORY_Y = 187;
    private static final int HOTBAR_Y = 245;

    private EditBox searchBox;
    private Button clearSearchButton;
    /**
     * cachedSource is compared by reference with the menu's current list, and cachedQuery holds
     * the combined "FILTER:query" key rather than the raw search text.
     */
    private List<SampleArchiveEntry> cachedSource = List.of();
    private List<SampleArchiveEntry> filteredEntries = List.of();
    private String cachedQuery = "";
    private Filter filter = Filter.ALL;
    /**
     * Index of the first visible grid row, kept between 0 and maxScrollRows().
     */
    private int scrollRow;

    public SampleArchiveScreen(SampleArchiveMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title, SampleArchiveMenu.IMAGE_WIDTH, SampleArchiveMenu.IMAGE_HEIGHT);
        this.titleLabelX = 10;
        this.titleLabelY = 8;
        this.inventoryLabelX = 24;
        this.inventoryLabelY = 176;
    }

    @Override
    protected void init() {
        // rebuildWidgets runs init again and replaces the search box, so the text is read from the
        // old box first and restored below; this keeps the query when a filter button rebuilds the
        // widgets.
        String previousQuery = this.searchBox == null ? "" : this.searchBox.getValue();
        // super.init() sets leftPos and topPos, which every widget position below depends on.
        super.init();
        addFilterButton(Filter.ALL, 20);
        addFilterButton(Filter.ELEMENTS, 88);
        addFilterButton(Filter.COMPOUNDS, 156);

        this.searchBox = new EditBox(this.font, this.leftPos + SEARCH_X, this.topPos + SEARCH_Y, SEARCH_WIDTH, 17,
                Component.translatable("screen.kelimchemistry.sample_archive.search"));
        this.searchBox.setMaxLength(64);
        this.searchBox.setHint(Component.translatable("screen.kelimchemistry.sample_archive.search"));
        this.searchBox.setValue(previousQuery);
        // Every edit refilters and scrolls back to the top; the responder is attached after
        // setValue, so restoring the old query cannot trigger it.
        this.searchBox.setResponder(value -> invalidateEntries());
        addRenderableWidget(this.searchBox);

        this.clearSearchButton = addRenderableWidget(Button.builder(Component.literal("x"), button -> {
            this.searchBox.setValue("");
        }).bounds(this.leftPos + CLEAR_X, this.topPos + SEARCH_Y, 18, 17).build());
        // Sets the clear button's state for the restored query, since the responder did not run
        // for it.
        updateClearButton();
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // Runs every frame so that a new entries list from the menu appears; the cache makes this
        // cheap when nothing changed.
        refreshFilteredEntries();

        graphics.fill(this.leftPos, this.topPos, this.leftPos + this.imageWidth, this.topPos + this.imageHeight,
                BORDER_COLOR);
        graphics.fill(this.leftPos + 2, this.topPos + 2, this.leftPos + this.imageWidth - 2,
                this.topPos + this.imageHeight - 2, 0xFFF4F7F6);
        graphics.fill(this.leftPos + 2, this.topPos + 2, this.leftPos + this.imageWidth - 2, this.topPos + 25,
                HEADER_COLOR);

        graphics.fill(this.leftPos + 14, this.topPos + 72, this.leftPos + 224, this.topPos + 170, 0xFFE8EEF0);
        graphics.outline(this.leftPos + 14, this.topPos + 72, 210, 98, CELL_BORDER);
        renderGrid(graphics);
        renderPlayerSlots(graphics);
        renderDepositSlot(graphics);
        renderScrollbar(graphics);
    }

    protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        graphics.text(this.font, this.font.plainSubstrByWidth(this.title.getString(), 220), this.titleLabelX,
                this.titleLabelY, 0xFF10262A, false);
        graphics.text(this.font, this.playerInventoryTitle, this.inventoryLabelX, this.inventoryLabelY,
                TEXT_COLOR, false);

        // With no cell under the cursor the line reports the filtered count and the total count;
        // over a cell it reports that sample's count against CAPACITY_PER_SAMPLE.
        SampleArchiveEntry hovered = entryAt(mouseX, mouseY);
        Component summary = hovered == null
                ? Component.translatable("screen.kelimchemistry.sample_archive.summary",
                this.filteredEntries.size(), this.menu.entries().size())
                : Component.translatable("screen.kelimchemistry.sample_archive.stored", hovered.count(),
                SampleArchiveBlockEntity.CAPACITY_PER_SAMPLE);
        graphics.text(this.font, summary, 20, 162, MUTED_TEXT_COLOR, false);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        // A hovered grid entry gets its item tooltip and returns early, so the deposit-slot
        // tooltip is only considered when no entry is hovered.
        SampleArchiveEntry hovered = entryAt(mouseX, mouseY);
        if (hovered != null) {
            graphics.setTooltipForNextFrame(this.font, hovered.stack(), mouseX, mouseY);
            return;
        }
        if (inside(mouseX, mouseY, this.leftPos + SampleArchiveMenu.DEPOSIT_SLOT_X, this.topPos + PLAYER_INVENTORY_Y, 18, 18)) {
            graphics.setTooltipForNextFrame(this.font,
                    Component.translatable("screen.kelimchemistry.sample_archive.deposit.tooltip"), mouseX, mouseY);
        }
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Left and right clicks on a cell with a positive count both go to the server, with the
        // flag true for left; empty cells, clicks outside the grid and other buttons fall through
        // to the default handling.
        if (event.button() == GLFW.GLFW_MOUSE_BUTTON_LEFT
                || event.button() == GLFW.GLFW_MOUSE_BUTTON_RIGHT) {
            SampleArchiveEntry entry = entryAt(event.x(), event.y());
            if (entry != null && entry.count() > 0) {
                ClientPacketDistributor.sendToServer(new SampleArchiveActionPayload(this.menu.containerId,
                        entry.sample().sampleKey(), event.button() == GLFW.GLFW_MOUSE_BUTTON_LEFT));
                return true;
            }
        }
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // A focused search box keeps every key but Escape, so typing the inventory key does not
        // close the screen.
        if (event.key() != GLFW.GLFW_KEY_ESCAPE
                && (this.searchBox.keyPressed(event) || this.searchBox.canConsumeInput())) {
            return true;
        }
        return super.keyPressed(event);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        // Only scrolling over the grid counts, and it moves exactly one row per event whatever the
        // amount, downward for negative values; 50 entries make 6 rows, so scrollRow runs from 0
        // to 2.
        if (inside(mouseX, mouseY, this.leftPos + GRID_X, this.topPos + GRID_Y,
                CELL_SIZE * GRID_COLUMNS, CELL_SIZE * GRID_ROWS)) {
            int maxRows = maxScrollRows();
            if (maxRows > 0 && verticalAmount != 0.0) {
                this.scrollRow = Math.max(0, Math.min(maxRows, this.scrollRow + (verticalAmount < 0.0 ? 1 : -1)));
                return true;
            }
        }
        return super.mouseScrolled(mouseX, mouseY, horizontalAmount, verticalAmount);
    }

    /**
     * The button for the current filter is disabled; choosing another stores it, refilters and
     * rebuilds every widget, so each button's active flag is recomputed.
     */
    private void addFilterButton(Filter mode, int x) {
        Button button = Button.builder(Component.translatable(mode.translationKey), ignored -> {
            this.filter = mode;
            invalidateEntries();
            rebuildWidgets();
        }).bounds(this.leftPos + x, this.topPos + 30, 64, 18).build();
        button.active = this.filter != mode;
        addRenderableWidget(button);
    }

    /**
     * Clearing the cache fields forces the next refresh to rebuild, because a real cache key
     * always contains the filter name and a colon and so never matches the cleared one.
     */
    private void invalidateEntries() {
        this.cachedSource = List.of();
        this.cachedQuery = "";
        this.scrollRow = 0;
        refreshFilteredEntries();
        updateClearButton();
    }

    private void renderGrid(GuiGraphicsExtractor graphics) {
        // At most 36 cells are drawn, starting at entry scrollRow times 9; with 40 entries and
        // scrollRow 1 that is entries 9 to 39, 31 cells filling grid rows 0 to 3.
        int start = this.scrollRow * GRID_COLUMNS;
        int visible = Math.min(GRID_COLUMNS * GRID_ROWS, Math.max(0, this.filteredEntries.size() - start));
        for (int index = 0; index < visible; index++) {
            SampleArchiveEntry entry = this.filteredEntries.get(start + index);
            int x = this.leftPos + GRID_X + (index % GRID_COLUMNS) * CELL_SIZE;
            int y = this.topPos + GRID_Y + (index / GRID_COLUMNS) * CELL_SIZE;
            // Zero-count entries stay listed but get a paler fill, and the count is right-aligned
            // near the cell's lower-right corner.
            drawCell(graphics, x, y, entry.count() > 0 ? CELL_FILL : EMPTY_CELL_FILL);
            graphics.item(entry.stack(), x + 3, y + 2);
            drawTinyCount(graphics, Integer.toString(entry.count()), x + 19, y + 13);
        }
    }

    private void renderPlayerSlots(GuiGraphicsExtractor graphics) {
        // Frames for the 27 main inventory slots and the 9 hotbar slots, 18 pixels apart;
        // positions are relative until drawSlot adds leftPos and topPos.
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                drawSlot(graphics, 24 + column * 18, PLAYER_INVENTORY_Y + row * 18);
            }
        }
        for (int column = 0; column < 9; column++) {
            drawSlot(graphics, 24 + column * 18, HOTBAR_Y);
        }
    }

    private void renderDepositSlot(GuiGraphicsExtractor graphics) {
        int x = this.leftPos + SampleArchiveMenu.DEPOSIT_SLOT_X;
        int y = this.topPos + PLAYER_INVENTORY_Y;
        drawCell(graphics, x - 1, y - 1, CELL_FILL);
        graphics.text(this.font, "+", x + 5, y + 4, 0xFF218B60, false);
    }

    private void renderScrollbar(GuiGraphicsExtractor graphics) {
        int maxRows = maxScrollRows();
        // No track is drawn when all rows fit, which also guarantees that totalRows exceeds
        // GRID_ROWS below, so the division never divides by zero.
        if (maxRows <= 0) {
            return;
        }
        int x = this.leftPos + 220;
        int y = this.topPos + GRID_Y;
        int height = GRID_ROWS * CELL_SIZE;
        int totalRows = (this.filteredEntries.size() + GRID_COLUMNS - 1) / GRID_COLUMNS;
        // The thumb takes the visible share of the 88-pixel track, at least 12 pixels: 6 rows give
        // 88 * 4 / 6 = 58, and with maxRows 2 and scrollRow 1 the thumb starts (88 - 58) * 1 / 2 =
        // 15 pixels down.
        int thumbHeight = Math.max(12, height * GRID_ROWS / totalRows);
        int thumbY = y + (height - thumbHeight) * this.scrollRow / maxRows;
        graphics.fill(x, y, x + 3, y + height, 0xFFCAD5D7);
        graphics.fill(x, thumbY, x + 3, thumbY + thumbHeight, HEADER_COLOR);
    }

    private void refreshFilteredEntries() {
        List<SampleArchiveEntry> source = this.menu.entries();
        // Trimming and lower-casing with Locale.ROOT make matching ignore case and surrounding
        // spaces; before init the query is empty.
        String query = this.searchBox == null ? "" : this.searchBox.getValue().strip().toLowerCase(Locale.ROOT);
        String cacheKey = this.filter.name() + ":" + query;
        // The rebuild is skipped only for the very same list object with an unchanged key, so a
        // new list from the menu forces a rebuild even when its contents are equal.
        if (source == this.cachedSource && cacheKey.equals(this.cachedQuery)) {
            return;
        }
        this.cachedSource = source;
        this.cachedQuery = cacheKey;
        // Entries sort by chemical order index, and ties break on the lower-cased hover name.
        this.filteredEntries = source.stream()
                .filter(this::matchesFilter)
                .filter(entry -> matchesQuery(entry, query))
                .sorted(Comparator.<SampleArchiveEntry>comparingInt(entry -> ModCreativeTabs.chemicalOrderIndex(entry.sample()))
                        .thenComparing(entry -> entry.stack().getHoverName().getString().toLowerCase(Locale.ROOT)))
                .toList();
        // A shorter list can leave scrollRow past the end, so it is clamped to the new maximum.
        this.scrollRow = Math.min(this.scrollRow, maxScrollRows());
    }

    private boolean matchesFilter(SampleArchiveEntry entry) {
        return switch (this.filter) {
            case ALL -> true;
            case ELEMENTS -> entry.sample().kind() == ChemicalKind.ELEMENT;
            case COMPOUNDS -> entry.sample().kind() == ChemicalKind.COMPOUND;
        };
    }

    private static boolean matchesQuery(SampleArchiveEntry entry, String query) {
        // A blank query matches every entry; otherwise the query may appear anywhere in the hover
        // name, the symbol or the display name.
        if (query.isBlank()) {
            return true;
        }
        return entry.stack().getHoverName().getString().toLowerCase(Locale.ROOT).contains(query)
                || entry.sample().symbol().toLowerCase(Locale.ROOT).contains(query)
                || entry.sample().displayName().toLowerCase(Locale.ROOT).contains(query);
    }

    /**
     * Maps a mouse position to the entry shown in that cell, or null outside the grid or past the
     * end of the list; with scrollRow 1, a point 50 pixels right and 30 down gives row 1, column 2
     * and index 9 + 9 + 2 = 20.
     */
    private SampleArchiveEntry entryAt(double mouseX, double mouseY) {
        int localX = (int) mouseX - this.leftPos - GRID_X;
        int localY = (int) mouseY - this.topPos - GRID_Y;
        if (localX < 0 || localY < 0 || localX >= CELL_SIZE * GRID_COLUMNS || localY >= CELL_SIZE * GRID_ROWS) {
            return null;
        }
        int index = this.scrollRow * GRID_COLUMNS + (localY / CELL_SIZE) * GRID_COLUMNS + localX / CELL_SIZE;
        return index >= 0 && index < this.filteredEntries.size() ? this.filteredEntries.get(index) : null;
    }

    private int maxScrollRows() {
        // Rows are rounded up and the four visible rows subtracted, floored at 0: 37 entries make
        // 5 rows, so one row of scrolling.
        int rows = (this.filteredEntries.size() + GRID_COLUMNS - 1) / GRID_COLUMNS;
        return Math.max(0, rows - GRID_ROWS);
    }

    private void updateClearButton() {
        // Does nothing until both widgets exist; the button is enabled only when the search text
        // is not blank.
        if (this.clearSearchButton != null && this.searchBox != null) {
            this.clearSearchButton.active = !this.searchBox.getValue().isBlank();
        }
    }

    private static void drawCell(GuiGraphicsExtractor graphics, int x, int y, int fill) {
        // Draws a 20-pixel border square with an 18-pixel fill inset by one pixel, leaving a
        // 2-pixel gap between neighbouring 22-pixel cells.
        graphics.fill(x, y, x + CELL_SIZE - 2, y + CELL_SIZE - 2, BORDER_COLOR);
        graphics.fill(x + 1, y + 1, x + CELL_SIZE - 3, y + CELL_SIZE - 3, fill);
    }

    private void drawSlot(GuiGraphicsExtractor graphics, int x, int y) {
        int absoluteX = this.leftPos + x;
        int absoluteY = this.topPos + y;
        graphics.fill(absoluteX - 1, absoluteY - 1, absoluteX + 17, absoluteY + 17, BORDER_COLOR);
        graphics.fill(absoluteX, absoluteY, absoluteX + 16, absoluteY + 16, CELL_FILL);
    }

    private void drawTinyCount(GuiGraphicsExtractor graphics, String count, int rightX, int y) {
        // The pose is moved to rightX and scaled to 65%, and the text starts at minus its width so
        // its right end lines up with rightX; push and pop keep the scale from affecting later
        // drawing.
        float scale = 0.65F;
        graphics.pose().pushMatrix();
        graphics.pose().translate(rightX, y);
        graphics.pose().scale(scale, scale);
        graphics.text(this.font, count, -this.font.width(count), 0, 0xFFFFFFFF, true);
        graphics.pose().popMatrix();
    }

    private static boolean inside(double mouseX, double mouseY, int x, int y, int width, int height) {
        // Half-open bounds: the left and top edges count as inside, the right and bottom edges do
        // not.
        return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }

    /**
     * Each filter's translation key labels its button, and its name() forms part of the cache key
     * in refreshFilteredEntries.
     */
    private enum Filter {
        ALL("screen.kelimchemistry.sample_archive.filter.all"),
        ELEMENTS("screen.kelimchemistry.sample_archive.filter.elements"),
        COMPOUNDS("screen.kelimchemistry.sample_archive.filter.compounds");

        private final String translationKey;

        Filter(String translationKey) {
            this.translationKey = translationKey;
        }
    }
}
