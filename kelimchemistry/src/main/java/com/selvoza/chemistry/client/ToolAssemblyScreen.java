/*
 * Draws a container screen where the player picks a recipe from a scrollable list and fills
 * component, tool and result slots. extractBackground paints the frame and panels, the visible
 * recipe rows, slot backgrounds with faded "ghost" items showing what the selected recipe expects,
 * and a decorative arrow. extractRenderState then adds tooltips naming the expected item for empty
 * slots. Clicking a row sends a container button click to the server, and the selected recipe is
 * read back from the menu. recipeScrollOffset is the screen's own state; clicking, scrolling and
 * list rendering all use it so that visible row N maps to recipe offset+N.
 */
package com.selvoza.chemistry.client;

import com.selvoza.chemistry.menu.ToolAssemblyMenu;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import org.lwjgl.glfw.GLFW;

public final class ToolAssemblyScreen extends AbstractContainerScreen<ToolAssemblyMenu> {
    private static final int TEXT_COLOR = 0xFF263238;
    private static final int MUTED_TEXT_COLOR = 0xFF607D8B;
    private static final int HEADER_COLOR = 0xFF3C9AA3;
    private static final int PANEL_COLOR = 0xFFE5ECEE;
    private static final int PANEL_BORDER = 0xFF80979A;
    private static final int SLOT_BORDER = 0xFF50686C;
    private static final int SLOT_FILL = 0xFFDCE6E8;
    /**
     * Alpha 0x66 white is laid over ghost items so they read as placeholders and not as real
     * stacks.
     */
    private static final int GHOST_TINT = 0x66FFFFFF;

    private static final int LIST_X = 8;
    private static final int LIST_Y = 30;
    private static final int LIST_WIDTH = 106;
    /**
     * Each row's clickable and highlighted area is inset by 2 pixels and is 4 pixels shorter than
     * this pitch, so a thin gap separates rows.
     */
    private static final int LIST_ROW_HEIGHT = 22;
    /**
     * The list panel is 22 * 4 = 88 pixels tall. Scrolling and scrollbar sizing both depend on
     * this count.
     */
    private static final int VISIBLE_RECIPE_ROWS = 4;

    private static final int ASSEMBLY_X = 120;
    private static final int ASSEMBLY_Y = 30;
    private static final int ASSEMBLY_WIDTH = 148;
    private static final int ASSEMBLY_HEIGHT = 92;

    /**
     * Index of the recipe in the top visible row. mouseScrolled keeps it between 0 and max(0,
     * recipeCount - 4).
     */
    private int recipeScrollOffset;

    public ToolAssemblyScreen(ToolAssemblyMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title, ToolAssemblyMenu.IMAGE_WIDTH, ToolAssemblyMenu.IMAGE_HEIGHT);
        this.titleLabelX = 8;
        this.titleLabelY = 7;
        this.inventoryLabelX = 57;
        // Label positions are relative to the image's top-left corner, like every layout constant
        // here.
        this.inventoryLabelY = 121;
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // Paints a dark outer frame, then a light body inset by 2 pixels, then a header band
        // reaching y=23 for the title.
        graphics.fill(leftPos, topPos, leftPos + imageWidth, topPos + imageHeight, 0xFF30464A);
        graphics.fill(leftPos + 2, topPos + 2, leftPos + imageWidth - 2, topPos + imageHeight - 2, 0xFFF4F7F6);
        graphics.fill(leftPos + 2, topPos + 2, leftPos + imageWidth - 2, topPos + 23, HEADER_COLOR);

        drawPanel(graphics, LIST_X, LIST_Y, LIST_WIDTH, LIST_ROW_HEIGHT * VISIBLE_RECIPE_ROWS);
        drawPanel(graphics, ASSEMBLY_X, ASSEMBLY_Y, ASSEMBLY_WIDTH, ASSEMBLY_HEIGHT);
        // Panels are drawn first so that the rows, slot frames and arrow paint on top of them. The
        // base screen draws slot items after this background, so items appear above the slot
        // fills.
        renderRecipeList(graphics, mouseX, mouseY);
        renderAssemblySlots(graphics);
        renderPlayerSlots(graphics);
        renderAssemblyArrow(graphics);
    }

    protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        // The title is cut to imageWidth - 16 so it keeps the 8-pixel margin on both sides.
        graphics.text(font, font.plainSubstrByWidth(title.getString(), imageWidth - 16), titleLabelX, titleLabelY, TEXT_COLOR, false);
        graphics.text(font, playerInventoryTitle, inventoryLabelX, inventoryLabelY, TEXT_COLOR, false);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // Tooltips are queued after the base render on every frame, so they follow the current
        // hover and selection.
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        renderTooltips(graphics, mouseX, mouseY);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        if (event.button() == GLFW.GLFW_MOUSE_BUTTON_LEFT) {
            // Uses the same row count and inset geometry as renderRecipeList, so only drawn rows
            // can be clicked. For example, 6 recipes with offset 3 give min(4, 3) = 3 rows.
            int rows = Math.min(VISIBLE_RECIPE_ROWS,
                    Math.max(0, menu.recipeOptions().size() - recipeScrollOffset));
            for (int row = 0; row < rows; row++) {
                if (inside(event.x(), event.y(), LIST_X + 2, LIST_Y + 2 + row * LIST_ROW_HEIGHT,
                        LIST_WIDTH - 6, LIST_ROW_HEIGHT - 4)) {
                    // Recipe selection buttons start at id 1000.
                    minecraft.gameMode.handleInventoryButtonClick(menu.containerId,
                            ToolAssemblyMenu.SELECT_RECIPE_BUTTON_BASE + recipeScrollOffset + row);
                    // Consuming the click stops the base screen from also treating it as a slot
                    // click.
                    return true;
                }
            }
        }
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        // Only wheel movement over the list panel scrolls it. Elsewhere the event goes to the base
        // screen.
        if (inside(mouseX, mouseY, LIST_X, LIST_Y, LIST_WIDTH, LIST_ROW_HEIGHT * VISIBLE_RECIPE_ROWS)) {
            int maxOffset = Math.max(0, menu.recipeOptions().size() - VISIBLE_RECIPE_ROWS);
            // A positive value (wheel up) moves the list up. Each event moves exactly one row,
            // whatever its magnitude.
            if (verticalAmount > 0.0D) {
                recipeScrollOffset = Math.max(0, recipeScrollOffset - 1);
            } else if (verticalAmount < 0.0D) {
                recipeScrollOffset = Math.min(maxOffset, recipeScrollOffset + 1);
            }
            // The event is consumed even at either limit, so wheel input over the list never
            // reaches the base screen.
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, horizontalAmount, verticalAmount);
    }

    private void renderRecipeList(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        int rows = Math.min(VISIBLE_RECIPE_ROWS, Math.max(0, menu.recipeOptions().size() - recipeScrollOffset));
        for (int row = 0; row < rows; row++) {
            int recipeIndex = recipeScrollOffset + row;
            ToolAssemblyMenu.ClientRecipeOption option = menu.recipeOptions().get(recipeIndex);
            int rowLeft = leftPos + LIST_X + 2;
            int rowTop = topPos + LIST_Y + 2 + row * LIST_ROW_HEIGHT;
            int rowWidth = LIST_WIDTH - 6;
            int rowHeight = LIST_ROW_HEIGHT - 4;
            // The comparison uses the absolute index, so the highlight stays on its recipe while
            // scrolling and disappears when that recipe is scrolled out of view.
            boolean selected = recipeIndex == menu.selectedRecipeIndex();
            boolean hovered = inside(mouseX, mouseY, LIST_X + 2, LIST_Y + 2 + row * LIST_ROW_HEIGHT, rowWidth, rowHeight);
            // The selected colour wins over the hover colour.
            int fill = selected ? 0xFFAFE0E3 : (hovered ? 0xFFD8EAEB : 0xFFF2F6F5);
            graphics.fill(rowLeft, rowTop, rowLeft + rowWidth, rowTop + rowHeight, fill);
            if (selected) {
                graphics.fill(rowLeft, rowTop, rowLeft + 3, rowTop + rowHeight, 0xFF258F99);
            }
            graphics.item(option.result(), rowLeft + 5, rowTop + 2);
            // The icon sits 5 pixels in and the name starts at 25. The name is cut to rowWidth -
            // 29 = 71 pixels so it stays inside the row.
            graphics.text(font, font.plainSubstrByWidth(option.result().getHoverName().getString(), rowWidth - 29),
                    rowLeft + 25, rowTop + 7, TEXT_COLOR, false);
        }
        renderScrollbar(graphics);
    }

    private void renderScrollbar(GuiGraphicsExtractor graphics) {
        // With four or fewer recipes there is nothing to scroll. Returning here also keeps
        // maxOffset below from being zero in the division.
        if (menu.recipeOptions().size() <= VISIBLE_RECIPE_ROWS) {
            return;
        }

        int trackX = leftPos + LIST_X + LIST_WIDTH - 3;
        int trackY = topPos + LIST_Y + 2;
        int trackHeight = LIST_ROW_HEIGHT * VISIBLE_RECIPE_ROWS - 4;
        // The thumb size is proportional to the visible share, with a minimum of 14. For example,
        // with an 84-pixel track and 8 recipes, the thumb is 84*4/8 = 42. With offset 2 and
        // maxOffset 4, thumbY = trackY + 42*2/4 = trackY + 21.
        int thumbHeight = Math.max(14, trackHeight * VISIBLE_RECIPE_ROWS / menu.recipeOptions().size());
        int maxOffset = menu.recipeOptions().size() - VISIBLE_RECIPE_ROWS;
        int thumbY = trackY + (trackHeight - thumbHeight) * recipeScrollOffset / maxOffset;
        graphics.fill(trackX, trackY, trackX + 2, trackY + trackHeight, 0xFFC5D2D3);
        graphics.fill(trackX, thumbY, trackX + 2, thumbY + thumbHeight, HEADER_COLOR);
    }

    private void renderAssemblySlots(GuiGraphicsExtractor graphics) {
        ToolAssemblyMenu.ClientRecipeOption option = menu.selectedRecipe();

        // Slots 0-7 are components, 8 is the tool and 9 is the result.
        for (int index = 0; index < 8; index++) {
            // Hidden component slots get neither a frame nor a ghost.
            if (!menu.isComponentSlotVisible(index)) {
                continue;
            }
            Slot slot = menu.slots.get(index);
            // Slots at or beyond activeComponentCount are drawn in the disabled style, a dark fill
            // with an inner square.
            drawSlot(graphics, slot.x, slot.y, index < menu.activeComponentCount());
            // A ghost appears only when the slot is empty and the selected recipe lists a
            // component at this index.
            if (option != null && index < option.components().size() && slot.getItem().isEmpty()) {
                drawGhost(graphics, option.components().get(index), slot.x, slot.y);
            }
        }

        Slot toolSlot = menu.slots.get(8);
        if (menu.isToolSlotVisible()) {
            // The tool slot looks enabled only when the menu reports a tool input. Its ghost needs
            // a non-empty recipe tool.
            drawSlot(graphics, toolSlot.x, toolSlot.y, menu.hasToolInput());
            if (option != null && toolSlot.getItem().isEmpty() && !option.tool().isEmpty()) {
                drawGhost(graphics, option.tool(), toolSlot.x, toolSlot.y);
            }
        }
        Slot resultSlot = menu.slots.get(9);
        // The result slot is always drawn enabled. While it is empty, it shows the selected
        // recipe's result as a ghost.
        drawSlot(graphics, resultSlot.x, resultSlot.y, true);
        if (option != null && resultSlot.getItem().isEmpty()) {
            drawGhost(graphics, option.result(), resultSlot.x, resultSlot.y);
        }
    }

    private void renderPlayerSlots(GuiGraphicsExtractor graphics) {
        // Slots from index 10 onward are the player's inventory slots, and all are drawn enabled.
        for (int index = 10; index < menu.slots.size(); index++) {
            Slot slot = menu.slots.get(index);
            drawSlot(graphics, slot.x, slot.y, true);
        }
    }

    private void renderAssemblyArrow(GuiGraphicsExtractor graphics) {
        // The position is fixed inside the assembly panel, which spans x 120 to 268.
        int x = leftPos + 207;
        int y = topPos + 48;
        int outline = 0xFF385D62;
        int fill = 0xFF2E98A2;
        int highlight = 0xFF62C7CD;
        int shadow = 0xFF1E737C;

        // Arrow outline, then its fill, then highlight and shadow edges.
        graphics.fill(x, y + 6, x + 17, y + 12, outline);
        graphics.fill(x + 15, y + 1, x + 20, y + 17, outline);
        graphics.fill(x + 20, y + 4, x + 24, y + 14, outline);
        graphics.fill(x + 24, y + 6, x + 28, y + 12, outline);
        graphics.fill(x + 28, y + 8, x + 30, y + 10, outline);

        graphics.fill(x + 1, y + 7, x + 17, y + 11, fill);
        graphics.fill(x + 16, y + 3, x + 20, y + 15, fill);
        graphics.fill(x + 20, y + 5, x + 24, y + 13, fill);
        graphics.fill(x + 24, y + 7, x + 28, y + 11, fill);
        graphics.fill(x + 28, y + 8, x + 29, y + 10, fill);

        graphics.fill(x + 1, y + 7, x + 17, y + 8, highlight);
        graphics.fill(x + 1, y + 10, x + 17, y + 11, shadow);
        graphics.fill(x + 16, y + 13, x + 20, y + 15, shadow);
    }

    private void renderTooltips(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        ToolAssemblyMenu.ClientRecipeOption option = menu.selectedRecipe();
        if (option == null) {
            return;
        }

        // The first match wins. Component slots are checked first, and only those below
        // activeComponentCount.
        for (int index = 0; index < menu.activeComponentCount(); index++) {
            Slot slot = menu.slots.get(index);
            if (inside(mouseX, mouseY, slot.x, slot.y, 16, 16) && slot.getItem().isEmpty()) {
                graphics.setTooltipForNextFrame(font, option.components().get(index), mouseX, mouseY);
                return;
            }
        }

        Slot toolSlot = menu.slots.get(8);
        // This check uses hasToolInput, not isToolSlotVisible, so the tool tooltip follows the
        // same condition as the enabled look.
        if (menu.hasToolInput() && toolSlot.getItem().isEmpty()
                && inside(mouseX, mouseY, toolSlot.x, toolSlot.y, 16, 16)) {
            graphics.setTooltipForNextFrame(font, option.tool(), mouseX, mouseY);
            return;
        }

        Slot resultSlot = menu.slots.get(9);
        // An empty result slot names the recipe's output when hovered.
        if (resultSlot.getItem().isEmpty() && inside(mouseX, mouseY, resultSlot.x, resultSlot.y, 16, 16)) {
            graphics.setTooltipForNextFrame(font, option.result(), mouseX, mouseY);
        }
    }

    private void drawPanel(GuiGraphicsExtractor graphics, int x, int y, int width, int height) {
        int left = leftPos + x;
        int top = topPos + y;
        graphics.fill(left, top, left + width, top + height, PANEL_COLOR);
        graphics.outline(left, top, width, height, PANEL_BORDER);
    }

    /**
     * x and y are image-relative slot coordinates, like Slot.x and Slot.y. A 1-pixel border
     * surrounds the 16x16 item area.
     */
    private void drawSlot(GuiGraphicsExtractor graphics, int x, int y, boolean enabled) {
        int left = leftPos + x;
        int top = topPos + y;
        graphics.fill(left - 1, top - 1, left + 17, top + 17, SLOT_BORDER);
        graphics.fill(left, top, left + 16, top + 16, enabled ? SLOT_FILL : 0xFF7A8587);
        if (!enabled) {
            graphics.fill(left + 3, top + 3, left + 13, top + 13, 0xFF596669);
        }
    }

    private void drawGhost(GuiGraphicsExtractor graphics, ItemStack stack, int x, int y) {
        // The item is drawn first and the translucent tint is laid over it.
        graphics.item(stack, leftPos + x, topPos + y);
        graphics.fill(leftPos + x, topPos + y, leftPos + x + 16, topPos + y + 16, GHOST_TINT);
    }

    /**
     * The ranges are half-open and the coordinates are image-relative, so the right and bottom
     * edge pixels fall outside.
     */
    private boolean inside(double mouseX, double mouseY, int x, int y, int width, int height) {
        return mouseX >= leftPos + x && mouseX < leftPos + x + width
                && mouseY >= topPos + y && mouseY < topPos + y + height;
    }
}
