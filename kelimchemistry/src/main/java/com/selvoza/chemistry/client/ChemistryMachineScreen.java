/*
 * Client screen for the mod's chemistry machines. One class draws every machine kind and handles
 * its input, branching on menu.machineKind() to pick the background texture, bars, gauges and
 * text. Machine data is read from the menu on each frame, and each user action is sent back as a
 * numbered menu button click. The fields hold only view state: analyzer scrolling, the recipe
 * selector's open flag, scroll row and search box, and a flag that limits error logging.
 * Synthesizers and chemical reactors also get a recipe-lock panel that opens a centered,
 * searchable grid of recipe options; while open, that grid is drawn last and takes clicks,
 * scrolls, keys and tooltips first.
 */
package com.selvoza.chemistry.client;

import com.selvoza.chemistry.core.ChemicalAmount;
import com.selvoza.chemistry.core.ChemicalMeasureUnit;
import com.selvoza.chemistry.core.ChemicalSample;
import com.selvoza.chemistry.machine.AlloyFurnaceMode;
import com.selvoza.chemistry.machine.ChemistryMachineKind;
import com.selvoza.chemistry.menu.ChemistryMachineMenu;
import com.selvoza.chemistry.text.ChemicalText;

import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.lwjgl.glfw.GLFW;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ChemistryMachineScreen extends AbstractContainerScreen<ChemistryMachineMenu> {

    /**
     * Used only to report the first exception thrown while drawing machine labels.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(ChemistryMachineScreen.class);
    private static final int TEXT_COLOR = 0xFF263238;
    private static final int MUTED_TEXT_COLOR = 0xFF607D8B;
    private static final int LABEL_TEXT_COLOR = 0xFF404040;
    /**
     * Pixel size of both progress arrow textures; the full texture is cropped to this width times
     * the progress fraction.
     */
    private static final int ARROW_WIDTH = 24;
    private static final int ARROW_HEIGHT = 16;

    private static final Identifier ARROW_EMPTY_TEXTURE = Identifier.fromNamespaceAndPath(
        "kelimchemistry",
        "textures/gui/progress_arrow_empty.png"
    );
    private static final Identifier ARROW_FULL_TEXTURE = Identifier.fromNamespaceAndPath(
        "kelimchemistry",
        "textures/gui/progress_arrow_full.png"
    );
    /**
     * Analyzer text layout in panel-local pixels. Names and output lines are clipped to
     * ANALYZER_TEXT_WIDTH, and output rows are spaced ANALYZER_LINE_STEP apart, with at most two
     * rows visible at once.
     */
    private static final int ANALYZER_TEXT_X = 68;
    private static final int ANALYZER_TEXT_WIDTH = 108;
    private static final int ANALYZER_NAME_Y = 30;
    private static final int ANALYZER_OUTPUT_Y = 43;
    private static final int ANALYZER_CONFIDENCE_Y = 64;
    private static final int ANALYZER_LINE_STEP = 9;
    private static final int ANALYZER_MAX_OUTPUT_LINES = 2;
    /**
     * Recipe-lock panel and its buttons, in panel-local pixels. The same rectangles are used for
     * drawing, click hit tests and tooltips, so moving a button means changing only these values.
     */
    private static final int SYNTHESIS_PANEL_X = 198;
    private static final int SYNTHESIS_PANEL_Y = 20;
    private static final int SYNTHESIS_PANEL_WIDTH = 68;
    private static final int SYNTHESIS_PANEL_HEIGHT = 64;
    private static final int SYNTHESIS_TARGET_X = 224;
    private static final int SYNTHESIS_TARGET_Y = 42;
    private static final int SYNTHESIS_PREVIOUS_X = 203;
    private static final int SYNTHESIS_NEXT_X = 245;
    private static final int SYNTHESIS_BUTTON_Y = 42;
    private static final int SYNTHESIS_CLEAR_X = 245;
    private static final int SYNTHESIS_CLEAR_Y = 64;
    /**
     * Parallel arrays giving the panel-local position of each of the six synthesis input slots
     * (two rows of three); the array index is also the machine slot index passed to machineStack,
     * isSynthesisSlotBlocked and synthesisFilterStack.
     */
    private static final int[] SYNTHESIS_SLOT_X = {24, 44, 64, 24, 44, 64};
    private static final int[] SYNTHESIS_SLOT_Y = {26, 26, 26, 48, 48, 48};
    /**
     * Bounds for the recipe selector overlay. Its size follows the screen size up to the maximums,
     * and SELECTOR_MARGIN keeps it that far from the screen edges; grid cells are
     * SELECTOR_CELL_SIZE apart, leaving a 2-pixel gap between the 25-pixel cells.
     */
    private static final int SELECTOR_MARGIN = 4;
    private static final int SELECTOR_MAX_WIDTH = 184;
    private static final int SELECTOR_MAX_HEIGHT = 168;
    private static final int SELECTOR_MIN_WIDTH = 96;
    private static final int SELECTOR_MIN_HEIGHT = 112;
    private static final int SELECTOR_SEARCH_X = 8;
    private static final int SELECTOR_SEARCH_Y = 23;
    private static final int SELECTOR_SEARCH_WIDTH = 150;
    private static final int SELECTOR_CLOSE_Y = 6;
    private static final int SELECTOR_GRID_X = 8;
    private static final int SELECTOR_GRID_Y = 45;
    private static final int SELECTOR_CELL_SIZE = 27;
    /**
     * Alloy furnace mode toggle and recipe row, in panel-local pixels; the same values feed
     * drawing and click tests.
     */
    private static final int ALLOY_MODE_X = 86;
    private static final int ALLOY_MODE_Y = 17;
    private static final int ALLOY_MODE_WIDTH = 66;
    private static final int ALLOY_RECIPE_Y = 61;

    /**
     * Set after the first label-rendering failure is logged, so a failure that repeats every frame
     * logs once.
     */
    private boolean reportedRenderError;
    /**
     * Drives the whole selector overlay: rendering, input interception and the search box's
     * visibility. Change it through setRecipeSelectorOpen so that scroll, visibility and focus
     * stay in step.
     */
    private boolean recipeSelectorOpen;
    /**
     * First analyzer output row shown. It resets to 0 when the analyzed item changes and is
     * clamped whenever the output count shrinks.
     */
    private int analyzerScrollOffset;
    /**
     * First visible row of the recipe grid. It resets on open, close and search edits, and is
     * clamped while drawing.
     */
    private int recipeSelectorScrollRow;
    /**
     * Item last shown by the analyzer, compared by identity to detect a new input and reset
     * scrolling.
     */
    private Item analyzerInputItem;
    /**
     * Null until the first init; code that runs before then treats a missing box as an empty
     * query.
     */
    private EditBox recipeSearch;

    /**
     * Panel size is 194 by 176 pixels for every machine kind.
     */
    public ChemistryMachineScreen(ChemistryMachineMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title, 194, 176);
    }

    /**
     * Runs again whenever the screen is resized. The box is rebuilt at the new centered selector
     * position, and the previous query is read before super.init() so that the typed text survives
     * the rebuild.
     */
    @Override
    protected void init() {
        String previousSearch = recipeSearch == null ? "" : recipeSearch.getValue();
        super.init();
        int selectorX = recipeSelectorX();
        int selectorY = recipeSelectorY();
        recipeSearch = new EditBox(
            font,
            leftPos + selectorX + SELECTOR_SEARCH_X,
            topPos + selectorY + SELECTOR_SEARCH_Y,
            recipeSelectorSearchWidth(),
            16,
            Component.translatable(recipeTranslationKey("recipe_search"))
        );
        recipeSearch.setMaxLength(64);
        recipeSearch.setHint(Component.translatable(recipeTranslationKey("recipe_search")));
        recipeSearch.setValue(previousSearch);
        // Any change to the query resets grid scrolling; otherwise a shorter filtered list could
        // leave the view scrolled past its last row.
        recipeSearch.setResponder(query -> recipeSelectorScrollRow = 0);
        recipeSearch.visible = recipeSelectorOpen;
        addRenderableWidget(recipeSearch);
    }

    /**
     * Gives the screen-space rectangle the recipe UI covers, grown by 2 pixels on each side (half
     * the margin, total growth 4), or empty for machines without recipe locking. While the
     * selector is open it gives the selector rectangle, otherwise the small lock panel.
     */
    public Optional<Rect2i> synthesisRecipePanelArea() {
        if (!isRecipeConfigurableMachine()) {
            return Optional.empty();
        }
        if (recipeSelectorOpen) {
            return Optional.of(new Rect2i(
                leftPos + recipeSelectorX() - SELECTOR_MARGIN / 2,
                topPos + recipeSelectorY() - SELECTOR_MARGIN / 2,
                recipeSelectorWidth() + SELECTOR_MARGIN,
                recipeSelectorHeight() + SELECTOR_MARGIN
            ));
        }
        return Optional.of(new Rect2i(
            leftPos + SYNTHESIS_PANEL_X - SELECTOR_MARGIN / 2,
            topPos + SYNTHESIS_PANEL_Y - SELECTOR_MARGIN / 2,
            SYNTHESIS_PANEL_WIDTH + SELECTOR_MARGIN,
            SYNTHESIS_PANEL_HEIGHT + SELECTOR_MARGIN
        ));
    }

    /**
     * Order matters here: the superclass pass draws the background, slots and widgets; then the
     * selector panel is drawn over them; then the search box goes on top. The box is made visible
     * again before it is drawn, so later input handling sees it as visible.
     */
    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // The search box is hidden during the regular pass so it can be drawn on top of the selector panel.
        boolean renderRecipeSelector = recipeSelectorOpen && recipeSearch != null;
        if (renderRecipeSelector) {
            recipeSearch.visible = false;
        }
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        if (renderRecipeSelector) {
            recipeSearch.visible = true;
            extractRecipeSelector(graphics);
            recipeSearch.extractRenderState(graphics, mouseX, mouseY, partialTick);
        }

        // Hover area for the vertical energy bar drawn by extractEnergyBar at x 184, widened to
        // take in its 1-pixel border; energy banks skip it because they show a horizontal gauge.
        if (menu.machineKind() != ChemistryMachineKind.ENERGY_BANK
            && menu.machineKind() != ChemistryMachineKind.SMALL_ENERGY_BANK
            && mouseX >= leftPos + 183
            && mouseX < leftPos + 191
            && mouseY >= topPos + 25
            && mouseY < topPos + 76
        ) {
            graphics.setTooltipForNextFrame(font, Component.translatable(
                "screen.kelimchemistry.machine.energy",
                formatEnergy(menu.energyStored()),
                formatEnergy(menu.energyCapacity())
            ), mouseX, mouseY);
        }
        // Hover area for the energy bank gauge drawn at x 34, 126 pixels wide.
        if ((menu.machineKind() == ChemistryMachineKind.ENERGY_BANK
            || menu.machineKind() == ChemistryMachineKind.SMALL_ENERGY_BANK)
            && mouseX >= leftPos + 34
            && mouseX < leftPos + 160
            && mouseY >= topPos + 28
            && mouseY < topPos + 42
        ) {
            graphics.setTooltipForNextFrame(font, Component.translatable(
                "screen.kelimchemistry.machine.energy",
                formatEnergy(menu.energyStored()),
                formatEnergy(menu.energyCapacity())
            ), mouseX, mouseY);
        }
        // Hover area for the fluid bar, 2 pixels wider than the bar on each side; it uses
        // fluidBarX so it moves with the bar for each machine kind.
        if ((menu.machineKind() == ChemistryMachineKind.FLUID_PUMP
            || menu.machineKind() == ChemistryMachineKind.GEOTHERMAL_GENERATOR
            || menu.machineKind() == ChemistryMachineKind.FUEL_CELL_GENERATOR)
            && mouseX >= leftPos + fluidBarX() - 2
            && mouseX < leftPos + fluidBarX() + 19
            && mouseY >= topPos + 27
            && mouseY < topPos + 73
        ) {
            graphics.setTooltipForNextFrame(font, Component.translatable(
                "screen.kelimchemistry.machine.fluid",
                formatFluid(menu.fluidAmount()),
                formatFluid(menu.fluidCapacity())
            ), mouseX, mouseY);
        }
        // Called last so that a synthesis tooltip, including the empty one over the selector, is
        // set after the bar tooltips above.
        extractSynthesisTooltips(graphics, mouseX, mouseY);
    }

    /**
     * Draws in screen coordinates, adding leftPos and topPos to every local offset. Each helper
     * returns early for machine kinds it does not apply to, so at most the relevant bars are
     * drawn.
     */
    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        graphics.blit(
            RenderPipelines.GUI_TEXTURED,
            backgroundTexture(),
            leftPos,
            topPos,
            0,
            0,
            imageWidth,
            imageHeight,
            imageWidth,
            imageHeight
        );
        extractProgress(graphics);
        extractEnergyBar(graphics);
        extractFluidBar(graphics);
        extractEnergyBankGauge(graphics);
        extractSynthesisConfiguration(graphics);
        extractAlloyFurnaceConfiguration(graphics);
    }

    /**
     * Labels are drawn in panel-local coordinates, unlike the background helpers. The title is cut
     * to fit the panel width less an 8-pixel right margin.
     */
    @Override
    protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        graphics.text(
            font,
            font.plainSubstrByWidth(title.getString(), imageWidth - titleLabelX - 8),
            titleLabelX,
            titleLabelY,
            LABEL_TEXT_COLOR,
            false
        );

        // A failure in machine-specific text, for example from odd item data, is caught so the
        // rest of the screen still renders. A "!" marker is drawn on every frame the failure
        // happens, but only the first failure is logged.
        try {
            extractMachineLabels(graphics);
        } catch (Throwable exception) {
            if (!reportedRenderError) {
                LOGGER.error("Failed to render chemistry machine screen contents.", exception);
                reportedRenderError = true;
            }
            graphics.text(font, "!", 98, 44, MUTED_TEXT_COLOR, false);
        }
    }

    /**
     * Chooses the label set by machine kind; kinds other than the ones checked here, apart from
     * the analyzer, draw no extra labels.
     */
    private void extractMachineLabels(GuiGraphicsExtractor graphics) {
        ChemistryMachineKind kind = menu.machineKind();
        if (kind == ChemistryMachineKind.GEOTHERMAL_GENERATOR) {
            renderGeothermalProduction(graphics);
            return;
        }
        if (kind == ChemistryMachineKind.FUEL_CELL_GENERATOR) {
            renderFuelCellStatus(graphics);
            return;
        }
        if (kind == ChemistryMachineKind.ENERGY_BANK || kind == ChemistryMachineKind.SMALL_ENERGY_BANK) {
            renderEnergyBankStatus(graphics);
            return;
        }
        if (kind != ChemistryMachineKind.ANALYZER) {
            return;
        }

        // With no input, the analyzer forgets the last item and scroll position, so the next item
        // always starts at the top.
        ItemStack input = menu.inputStack();
        if (input.isEmpty()) {
            analyzerInputItem = null;
            analyzerScrollOffset = 0;
            return;
        }

        if (analyzerInputItem != input.getItem()) {
            analyzerInputItem = input.getItem();
            analyzerScrollOffset = 0;
        }

        drawClippedText(graphics, itemName(input), ANALYZER_TEXT_X, ANALYZER_NAME_Y, TEXT_COLOR);
        // Status 1 shows "?", 2 shows the composition, and any other value shows "...".
        int status = menu.analysisStatus();
        if (status == 1) {
            drawClippedText(graphics, "?", ANALYZER_TEXT_X, ANALYZER_OUTPUT_Y, MUTED_TEXT_COLOR);
            return;
        }
        if (status != 2) {
            drawClippedText(graphics, "...", ANALYZER_TEXT_X, ANALYZER_OUTPUT_Y, MUTED_TEXT_COLOR);
            return;
        }

        renderAnalyzerComposition(graphics);
    }

    /**
     * The texture comes from the machine kind, so every kind shares the blit in extractBackground.
     */
    private Identifier backgroundTexture() {
        return menu.machineKind().guiTexture();
    }

    /**
     * Clamps the stored offset first because the output count can drop between frames. Example:
     * with 5 outputs the maximum offset is 3, and offset 3 shows rows 3 and 4.
     */
    private void renderAnalyzerComposition(GuiGraphicsExtractor graphics) {
        int outputCount = menu.analysisOutputCount();
        int maxOffset = Math.max(0, outputCount - ANALYZER_MAX_OUTPUT_LINES);
        analyzerScrollOffset = Math.min(analyzerScrollOffset, maxOffset);

        int lineY = ANALYZER_OUTPUT_Y;
        int endRow = Math.min(outputCount, analyzerScrollOffset + ANALYZER_MAX_OUTPUT_LINES);
        for (int row = analyzerScrollOffset; row < endRow; row++) {
            ChemicalSample sample = menu.analysisOutputSample(row);
            // A row without a sample is skipped without moving lineY, so the rows after it shift
            // up.
            if (sample == null) {
                continue;
            }
            ChemicalMeasureUnit measureUnit = menu.analysisOutputMeasureUnit(row);
            ChemicalAmount amount = new ChemicalAmount(
                sample.unit(),
                menu.analysisOutputAmount(row),
                measureUnit
            );
            drawClippedText(
                graphics,
                amount.unit().symbol() + ": " + compactAmount(amount),
                ANALYZER_TEXT_X,
                lineY,
                TEXT_COLOR
            );
            lineY += ANALYZER_LINE_STEP;
        }

        // The confidence line sits at a fixed y below the two output rows and is drawn whatever
        // the scroll position.
        renderAnalyzerScrollbar(graphics, outputCount);
        drawClippedText(
            graphics,
            "~" + ChemicalText.percent(menu.analysisConfidence()) + "%",
            ANALYZER_TEXT_X,
            ANALYZER_CONFIDENCE_Y,
            MUTED_TEXT_COLOR
        );
    }

    /**
     * The production label passes a fixed value of 80 to its translation. The bar is drawn grey
     * and then painted over with the active colors while the machine is producing.
     */
    private void renderGeothermalProduction(GuiGraphicsExtractor graphics) {
        int color = menu.isProducing() ? 0xFFE86F16 : MUTED_TEXT_COLOR;
        graphics.text(
            font,
            Component.translatable("screen.kelimchemistry.geothermal_generator.production", 80),
            92,
            36,
            color,
            false
        );
        graphics.fill(92, 51, 148, 55, 0xFFB8C8CB);
        if (menu.isProducing()) {
            graphics.fill(92, 51, 148, 55, 0xFFE86F16);
            graphics.fill(96, 52, 144, 54, 0xFFFFC247);
        }
    }

    /**
     * Labels for the two input columns, plus the output rate (a fixed 80) and the stored water
     * amount taken from menu.fluidAmount().
     */
    private void renderFuelCellStatus(GuiGraphicsExtractor graphics) {
        graphics.centeredText(
            font,
            Component.translatable("screen.kelimchemistry.fuel_cell_generator.hydrogen_short"),
            34,
            27,
            0xFF68DDE2
        );
        graphics.centeredText(
            font,
            Component.translatable("screen.kelimchemistry.fuel_cell_generator.oxygen_short"),
            58,
            27,
            0xFF69AEEB
        );
        graphics.text(
            font,
            Component.translatable("screen.kelimchemistry.fuel_cell_generator.production", 80),
            106,
            31,
            TEXT_COLOR,
            false
        );
        graphics.text(
            font,
            Component.translatable("screen.kelimchemistry.fuel_cell_generator.water", menu.fluidAmount()),
            106,
            47,
            MUTED_TEXT_COLOR,
            false
        );
    }

    /**
     * The network line appears only for the full-size bank, with a fixed 27 as its second
     * argument. The small bank moves the transfer line up to y 58 to close the gap that line would
     * leave.
     */
    private void renderEnergyBankStatus(GuiGraphicsExtractor graphics) {
        Component amount = Component.translatable(
            "screen.kelimchemistry.energy_bank.storage",
            formatEnergy(menu.energyStored()),
            formatEnergy(menu.energyCapacity())
        );
        graphics.centeredText(font, amount, 112, 43, 0xFFF4FFFF);
        if (menu.machineKind() == ChemistryMachineKind.ENERGY_BANK) {
            graphics.centeredText(font, Component.translatable(
                "screen.kelimchemistry.energy_bank.network",
                menu.energyBankCount(),
                27
            ), 112, 56, MUTED_TEXT_COLOR);
        }
        graphics.centeredText(font, Component.translatable(
            "screen.kelimchemistry.energy_bank.transfer",
            formatEnergy(menu.currentEnergyTransfer())
        ), 112, menu.machineKind() == ChemistryMachineKind.SMALL_ENERGY_BANK ? 58 : 68, MUTED_TEXT_COLOR);
    }

    /**
     * Drawn only when there are more outputs than visible lines. Example: 5 outputs give a track
     * of 18, a thumb of max(4, 18*2/5) = 7 and a maximum offset of 3, so offset 2 puts the thumb
     * at 43 + 11*2/3 = 50.
     */
    private void renderAnalyzerScrollbar(GuiGraphicsExtractor graphics, int outputCount) {
        if (outputCount <= ANALYZER_MAX_OUTPUT_LINES) {
            return;
        }
        int trackX = 178;
        int trackY = ANALYZER_OUTPUT_Y;
        int trackHeight = ANALYZER_LINE_STEP * ANALYZER_MAX_OUTPUT_LINES;
        int thumbHeight = Math.max(4, trackHeight * ANALYZER_MAX_OUTPUT_LINES / outputCount);
        int maxOffset = outputCount - ANALYZER_MAX_OUTPUT_LINES;
        int thumbY = trackY + (trackHeight - thumbHeight) * analyzerScrollOffset / maxOffset;
        graphics.fill(trackX, trackY, trackX + 2, trackY + trackHeight, 0xFFB8C8CB);
        graphics.fill(trackX, thumbY, trackX + 2, thumbY + thumbHeight, 0xFF2D8F99);
    }

    /**
     * Checks run in priority order: the open selector, the lock panel, then the analyzer text
     * area. A positive vertical amount means scrolling up, which moves toward earlier rows or the
     * previous recipe.
     */
    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        if (recipeSelectorOpen
            && inside(mouseX, mouseY, recipeSelectorX(), recipeSelectorY(), recipeSelectorWidth(), recipeSelectorHeight())
            && verticalAmount != 0.0
        ) {
            int columns = recipeSelectorColumns();
            int rows = recipeSelectorRows();
            // Ceiling division of the option count by the column count. Example: 13 options in 6
            // columns give 3 rows, and with 4 visible rows the maximum scroll row is 0.
            int resultRows = (filteredSynthesisOptions().size() + columns - 1) / columns;
            int maxScrollRow = Math.max(0, resultRows - rows);
            recipeSelectorScrollRow = verticalAmount > 0
                ? Math.max(0, recipeSelectorScrollRow - 1)
                : Math.min(maxScrollRow, recipeSelectorScrollRow + 1);
            return true;
        }

        // Scrolling over the lock panel cycles recipes on the server through the same ids as the
        // buttons: 0 for previous, 1 for next.
        if (isRecipeConfigurableMachine()
            && inside(mouseX, mouseY, SYNTHESIS_PANEL_X, SYNTHESIS_PANEL_Y, SYNTHESIS_PANEL_WIDTH, SYNTHESIS_PANEL_HEIGHT)
            && verticalAmount != 0
        ) {
            clickMenuButton(verticalAmount > 0 ? 0 : 1);
            return true;
        }

        // The analyzer area consumes the scroll even when there is nothing to scroll, so the
        // superclass never receives it.
        if (menu.machineKind() == ChemistryMachineKind.ANALYZER
            && mouseX >= leftPos + 65
            && mouseX < leftPos + 182
            && mouseY >= topPos + 27
            && mouseY < topPos + 74
        ) {
            int maxOffset = Math.max(0, menu.analysisOutputCount() - ANALYZER_MAX_OUTPUT_LINES);
            if (verticalAmount > 0) {
                analyzerScrollOffset = Math.max(0, analyzerScrollOffset - 1);
            } else if (verticalAmount < 0) {
                analyzerScrollOffset = Math.min(maxOffset, analyzerScrollOffset + 1);
            }
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, horizontalAmount, verticalAmount);
    }

    /**
     * Alloy furnace buttons come first, and the recipe arrows and clear button react only in
     * alloying mode, matching when extractAlloyFurnaceConfiguration draws them.
     */
    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        if (menu.machineKind() == ChemistryMachineKind.ALLOY_FURNACE && event.button() == GLFW.GLFW_MOUSE_BUTTON_LEFT) {
            if (inside(event.x(), event.y(), ALLOY_MODE_X, ALLOY_MODE_Y, ALLOY_MODE_WIDTH, 14)) {
                clickMenuButton(ChemistryMachineMenu.ALLOY_MODE_BUTTON);
                return true;
            }
            if (menu.alloyFurnaceMode() == AlloyFurnaceMode.ALLOYING) {
                if (inside(event.x(), event.y(), 87, ALLOY_RECIPE_Y, 14, 14)) {
                    clickMenuButton(ChemistryMachineMenu.PREVIOUS_ALLOY_RECIPE_BUTTON);
                    return true;
                }
                if (inside(event.x(), event.y(), 125, ALLOY_RECIPE_Y, 14, 14)) {
                    clickMenuButton(ChemistryMachineMenu.NEXT_ALLOY_RECIPE_BUTTON);
                    return true;
                }
                if (inside(event.x(), event.y(), 143, ALLOY_RECIPE_Y, 14, 14)) {
                    clickMenuButton(ChemistryMachineMenu.CLEAR_ALLOY_RECIPE_BUTTON);
                    return true;
                }
            }
        }
        if (isRecipeConfigurableMachine()) {
            // While the selector is open, every click is consumed, so slots and the lock panel
            // under it never see one. The only exception is the search box, which receives the
            // click itself.
            if (recipeSelectorOpen) {
                if (event.button() == GLFW.GLFW_MOUSE_BUTTON_LEFT
                    && inside(
                    event.x(),
                    event.y(),
                    recipeSelectorX() + recipeSelectorWidth() - 20,
                    recipeSelectorY() + SELECTOR_CLOSE_Y,
                    14,
                    14
                )
                ) {
                    setRecipeSelectorOpen(false);
                    return true;
                }
                // A right click on an option finds one but is ignored here and then consumed by
                // the inside check below.
                ChemistryMachineMenu.SynthesisRecipeOption option = synthesisOptionAt(event.x(), event.y());
                if (event.button() == GLFW.GLFW_MOUSE_BUTTON_LEFT && option != null) {
                    // Recipe selection buttons start at id 1000.
                    clickMenuButton(ChemistryMachineMenu.SELECT_SYNTHESIS_RECIPE_BUTTON_BASE + option.recipeIndex());
                    setRecipeSelectorOpen(false);
                    return true;
                }
                // Clicks outside the selector are swallowed instead of closing it; it closes only
                // through its X button, picking a recipe or Escape.
                if (!inside(event.x(), event.y(), recipeSelectorX(), recipeSelectorY(), recipeSelectorWidth(), recipeSelectorHeight())) {
                    return true;
                }
                if (inside(
                    event.x(),
                    event.y(),
                    recipeSelectorX() + SELECTOR_SEARCH_X,
                    recipeSelectorY() + SELECTOR_SEARCH_Y,
                    recipeSelectorSearchWidth(),
                    16
                )) {
                    // Focus is set before forwarding so the box receives later key presses; if the
                    // box has not been built yet, the click reports unhandled.
                    setFocused(recipeSearch);
                    return recipeSearch != null && recipeSearch.mouseClicked(event, doubleClick);
                }
                return true;
            }

            // Lock panel button ids 0, 1 and 2 are previous, next and clear, the same ids that
            // mouseScrolled sends.
            if (inside(event.x(), event.y(), SYNTHESIS_PREVIOUS_X, SYNTHESIS_BUTTON_Y, 16, 18)) {
                clickMenuButton(0);
                return true;
            }
            if (inside(event.x(), event.y(), SYNTHESIS_NEXT_X, SYNTHESIS_BUTTON_Y, 16, 18)) {
                clickMenuButton(1);
                return true;
            }
            if (inside(event.x(), event.y(), SYNTHESIS_CLEAR_X, SYNTHESIS_CLEAR_Y, 16, 14)) {
                clickMenuButton(2);
                return true;
            }
            // Clicking the target slot opens the selector instead of sending a button id.
            if (inside(event.x(), event.y(), SYNTHESIS_TARGET_X, SYNTHESIS_TARGET_Y, 18, 18)) {
                setRecipeSelectorOpen(true);
                return true;
            }
        }
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // Escape here closes only the selector and not the whole screen.
        if (recipeSelectorOpen && event.key() == GLFW.GLFW_KEY_ESCAPE) {
            setRecipeSelectorOpen(false);
            return true;
        }
        // While the selector is open, the search box takes keys first. When the box can take
        // input, the key is reported handled even if the box ignored it, so super never sees typed
        // letters; for example, the inventory key does not close the screen while typing.
        if (recipeSelectorOpen && recipeSearch != null
            && (recipeSearch.keyPressed(event) || recipeSearch.canConsumeInput())) {
            return true;
        }
        return super.keyPressed(event);
    }

    /**
     * Generators show a burn indicator instead of an arrow; the listed kinds without a crafting
     * arrow return early, and every other kind gets an arrow at y 37 with an x offset chosen by
     * kind.
     */
    private void extractProgress(GuiGraphicsExtractor graphics) {
        if (menu.machineKind() == ChemistryMachineKind.GENERATOR
            || menu.machineKind() == ChemistryMachineKind.MAKESHIFT_GENERATOR
        ) {
            extractBurnIndicator(graphics);
            return;
        }
        if (menu.machineKind() == ChemistryMachineKind.ANALYZER) {
            return;
        }
        if (menu.machineKind() == ChemistryMachineKind.FLUID_PUMP) {
            return;
        }
        if (menu.machineKind() == ChemistryMachineKind.GEOTHERMAL_GENERATOR) {
            return;
        }
        if (menu.machineKind() == ChemistryMachineKind.ENERGY_BANK
            || menu.machineKind() == ChemistryMachineKind.SMALL_ENERGY_BANK) {
            return;
        }

        int percent = menu.progressPercent();
        int offsetX = switch (menu.machineKind()) {
            case MAKESHIFT_ELECTRIC_FURNACE, ELECTRIC_FURNACE -> 82;
            case ALLOY_FURNACE -> 105;
            case DECOMPOSER -> 70;
            case FUEL_CELL_GENERATOR -> 78;
            default -> 110;
        };
        int x = leftPos + offsetX;
        int y = topPos + 37;
        // Example: 50 percent gives 24*50/100 = 12, so the left half of the full arrow is drawn
        // over the empty one.
        int progressWidth = ARROW_WIDTH * percent / 100;
        graphics.blit(
            RenderPipelines.GUI_TEXTURED,
            ARROW_EMPTY_TEXTURE,
            x,
            y,
            0,
            0,
            ARROW_WIDTH,
            ARROW_HEIGHT,
            ARROW_WIDTH,
            ARROW_HEIGHT
        );
        if (progressWidth > 0) {
            graphics.blit(
                RenderPipelines.GUI_TEXTURED,
                ARROW_FULL_TEXTURE,
                x,
                y,
                0,
                0,
                progressWidth,
                ARROW_HEIGHT,
                ARROW_WIDTH,
                ARROW_HEIGHT
            );
        }
    }

    /**
     * The bar fills upward from the bottom; for example, 25 percent gives 48*25/100 = 12 filled
     * pixels. A 1-pixel border is drawn first, then the empty track, then the fill.
     */
    private void extractEnergyBar(GuiGraphicsExtractor graphics) {
        if (menu.machineKind() == ChemistryMachineKind.ENERGY_BANK
            || menu.machineKind() == ChemistryMachineKind.SMALL_ENERGY_BANK) {
            return;
        }
        int x = leftPos + 184;
        int y = topPos + 26;
        int width = 5;
        int height = 48;
        int fillHeight = height * menu.energyPercent() / 100;

        graphics.fill(x - 1, y - 1, x + width + 1, y + height + 1, 0xFF385257);
        graphics.fill(x, y, x + width, y + height, 0xFFCAD7D9);
        if (fillHeight > 0) {
            graphics.fill(x, y + height - fillHeight, x + width, y + height, 0xFF00A8B8);
        }
    }

    /**
     * Energy banks only. The inner well is inset 4 pixels from the frame, and dividers at quarters
     * of the 118-pixel inner width land at offsets 29, 59 and 88.
     */
    private void extractEnergyBankGauge(GuiGraphicsExtractor graphics) {
        if (menu.machineKind() != ChemistryMachineKind.ENERGY_BANK
            && menu.machineKind() != ChemistryMachineKind.SMALL_ENERGY_BANK) {
            return;
        }

        int x = leftPos + 34;
        int y = topPos + 27;
        int width = 126;
        int height = 14;
        int innerX = x + 4;
        int innerY = y + 4;
        int innerWidth = width - 8;
        int innerHeight = height - 8;
        int fillWidth = innerWidth * menu.energyPercent() / 100;

        graphics.fill(x, y, x + width, y + height, 0xFF26383C);
        graphics.fill(x + 2, y + 2, x + width - 2, y + height - 2, 0xFF8FA4A7);
        graphics.fill(innerX, innerY, innerX + innerWidth, innerY + innerHeight, 0xFF172428);
        if (fillWidth > 0) {
            graphics.fill(innerX, innerY, innerX + fillWidth, innerY + innerHeight, 0xFF008F9D);
            graphics.fill(innerX + 1, innerY + 1, innerX + fillWidth, innerY + 3, 0xFF43DCE1);
        }
        for (int segment = 1; segment < 4; segment++) {
            int segmentX = innerX + innerWidth * segment / 4;
            graphics.fill(segmentX, innerY, segmentX + 2, innerY + innerHeight, 0xFF26383C);
        }

        // A drawn slot frame. When machine slot 0 is empty, a small zig-zag mark is drawn inside
        // it.
        int slotX = leftPos + 15;
        int slotY = topPos + 52;
        graphics.fill(slotX, slotY, slotX + 20, slotY + 20, 0xFF385257);
        graphics.fill(slotX + 2, slotY + 2, slotX + 18, slotY + 18, 0xFFCAD7D9);
        if (menu.machineStack(0).isEmpty()) {
            graphics.fill(slotX + 9, slotY + 5, slotX + 12, slotY + 10, 0xFF00A8B8);
            graphics.fill(slotX + 7, slotY + 9, slotX + 10, slotY + 13, 0xFF00A8B8);
            graphics.fill(slotX + 9, slotY + 12, slotX + 12, slotY + 16, 0xFF00A8B8);
        }
    }

    /**
     * Blocked input slots get an X overlay: in smelting mode only slot 0 is usable, and in
     * alloying mode slots at or past alloyInputCount are blocked. Input slots sit at x 24, 46 and
     * 68.
     */
    private void extractAlloyFurnaceConfiguration(GuiGraphicsExtractor graphics) {
        if (menu.machineKind() != ChemistryMachineKind.ALLOY_FURNACE) {
            return;
        }
        boolean alloying = menu.alloyFurnaceMode() == AlloyFurnaceMode.ALLOYING;
        drawSynthesisButton(
            graphics,
            ALLOY_MODE_X,
            ALLOY_MODE_Y,
            ALLOY_MODE_WIDTH,
            14,
            Component.translatable(alloying
                ? "screen.kelimchemistry.alloy_furnace.mode_alloying"
                : "screen.kelimchemistry.alloy_furnace.mode_smelting"
            ).getString(),
            alloying ? 0xFFE3B45C : 0xFFAEDCE1
        );
        int activeInputs = alloying ? menu.alloyInputCount() : 1;
        for (int slot = activeInputs; slot < 3; slot++) {
            int x = leftPos + 24 + slot * 22;
            int y = topPos + 37;
            // A slot that still holds an item is left uncovered even when it is past the active
            // count, so the item stays visible.
            if (menu.machineStack(slot).isEmpty()) {
                graphics.fill(x, y, x + 16, y + 16, 0xAA263238);
                graphics.text(font, "X", x + 5, y + 4, 0xFFE45A5A, false);
            }
        }
        if (!alloying) {
            return;
        }
        // Ghost images of the locked recipe's ingredients are shown only in empty slots, and at
        // most three.
        List<ItemStack> ingredients = menu.lockedAlloyIngredients();
        for (int slot = 0; slot < Math.min(3, ingredients.size()); slot++) {
            if (menu.machineStack(slot).isEmpty()) {
                int x = leftPos + 24 + slot * 22;
                int y = topPos + 37;
                graphics.item(ingredients.get(slot), x, y);
                graphics.fill(x, y, x + 16, y + 16, 0x5532A7B2);
            }
        }
        drawSynthesisButton(graphics, 87, ALLOY_RECIPE_Y, 14, 14, "<", 0xFFAEDCE1);
        drawSynthesisButton(graphics, 125, ALLOY_RECIPE_Y, 14, 14, ">", 0xFFAEDCE1);
        drawSynthesisButton(graphics, 143, ALLOY_RECIPE_Y, 14, 14, "X", 0xFFE1A0A0);
        int targetX = leftPos + 105;
        int targetY = topPos + ALLOY_RECIPE_Y - 1;
        graphics.fill(targetX - 1, targetY - 1, targetX + 17, targetY + 17, 0xFF4A666A);
        graphics.fill(targetX, targetY, targetX + 16, targetY + 16, 0xFFD9E3E5);
        ItemStack result = menu.lockedAlloyResult();
        if (!result.isEmpty()) {
            graphics.item(result, targetX, targetY);
        }
    }

    /**
     * Slot overlays are drawn even while the selector is open, but the lock panel is skipped then.
     * A filter ghost item appears only over an empty slot, while the corner accents are drawn
     * whenever a filter exists; the accent color shows whether a recipe is locked.
     */
    private void extractSynthesisConfiguration(GuiGraphicsExtractor graphics) {
        if (!isRecipeConfigurableMachine()) {
            return;
        }
        for (int slot = 0; slot < SYNTHESIS_SLOT_X.length; slot++) {
            int x = leftPos + SYNTHESIS_SLOT_X[slot];
            int y = topPos + SYNTHESIS_SLOT_Y[slot];
            if (menu.isSynthesisSlotBlocked(slot)) {
                graphics.fill(x, y, x + 16, y + 16, 0xAA263238);
                graphics.text(font, "X", x + 5, y + 4, 0xFFE45A5A, false);
                continue;
            }
            ItemStack filter = menu.synthesisFilterStack(slot);
            if (filter.isEmpty()) {
                continue;
            }
            if (menu.machineStack(slot).isEmpty()) {
                graphics.item(filter, x, y);
                graphics.fill(x, y, x + 16, y + 16, menu.hasLockedSynthesisRecipe() ? 0x55E5B642 : 0x5532A7B2);
            }
            int accent = menu.hasLockedSynthesisRecipe() ? 0xFFE5B642 : 0xFF32A7B2;
            graphics.fill(x + 13, y, x + 16, y + 3, accent);
            graphics.fill(x, y + 13, x + 3, y + 16, accent);
        }

        if (recipeSelectorOpen) {
            return;
        }
        int x = leftPos + SYNTHESIS_PANEL_X;
        int y = topPos + SYNTHESIS_PANEL_Y;
        graphics.fill(x, y, x + SYNTHESIS_PANEL_WIDTH, y + SYNTHESIS_PANEL_HEIGHT, 0xFF31474B);
        graphics.fill(
            x + 2,
            y + 2,
            x + SYNTHESIS_PANEL_WIDTH - 2,
            y + SYNTHESIS_PANEL_HEIGHT - 2,
            0xFFE5ECEE
        );
        graphics.centeredText(font, Component.translatable(recipeTranslationKey("recipe_lock")), x + 34, y + 7, TEXT_COLOR);
        drawSynthesisButton(graphics, SYNTHESIS_PREVIOUS_X, SYNTHESIS_BUTTON_Y, 16, 18, "<", 0xFFAEDCE1);
        drawSynthesisButton(graphics, SYNTHESIS_NEXT_X, SYNTHESIS_BUTTON_Y, 16, 18, ">", 0xFFAEDCE1);
        drawSynthesisButton(graphics, SYNTHESIS_CLEAR_X, SYNTHESIS_CLEAR_Y, 16, 14, "X", 0xFFE1A0A0);

        int targetX = leftPos + SYNTHESIS_TARGET_X;
        int targetY = topPos + SYNTHESIS_TARGET_Y;
        graphics.fill(targetX - 1, targetY - 1, targetX + 17, targetY + 17, 0xFF4A666A);
        graphics.fill(targetX, targetY, targetX + 16, targetY + 16, 0xFFD9E3E5);
        ItemStack target = menu.lockedSynthesisResult();
        if (!target.isEmpty()) {
            graphics.item(target, targetX, targetY);
            graphics.fill(targetX + 13, targetY, targetX + 16, targetY + 3, 0xFFE5B642);
        }

        // The formula is cut to 39 pixels so it fits beside the clear button.
        String formula = menu.lockedRecipeFormula();
        if (!formula.isBlank()) {
            graphics.text(font, font.plainSubstrByWidth(formula, 39), x + 5, y + 50, MUTED_TEXT_COLOR, false);
        }
    }

    /**
     * Takes panel-local coordinates. The label is centered vertically on the assumption that text
     * is 8 pixels tall, so an 18-pixel button puts it 5 pixels down and a 14-pixel one puts it 3
     * pixels down.
     */
    private void drawSynthesisButton(
        GuiGraphicsExtractor graphics,
        int localX,
        int localY,
        int width,
        int height,
        String label,
        int color
    ) {
        int x = leftPos + localX;
        int y = topPos + localY;
        graphics.fill(x, y, x + width, y + height, color);
        graphics.outline(x, y, width, height, 0xFF4A666A);
        graphics.centeredText(font, label, x + width / 2, y + (height - 8) / 2, 0xFF263238);
    }

    /**
     * Draws the overlay in screen coordinates: frame, body, header strip, title cut to leave room
     * for the close button, grid, empty message, count and scrollbar.
     */
    private void extractRecipeSelector(GuiGraphicsExtractor graphics) {
        int localX = recipeSelectorX();
        int localY = recipeSelectorY();
        int panelWidth = recipeSelectorWidth();
        int panelHeight = recipeSelectorHeight();
        int columns = recipeSelectorColumns();
        int rows = recipeSelectorRows();
        int x = leftPos + localX;
        int y = topPos + localY;
        graphics.fill(x, y, x + panelWidth, y + panelHeight, 0xFF31474B);
        graphics.fill(x + 2, y + 2, x + panelWidth - 2, y + panelHeight - 2, 0xFFF3F7F7);
        graphics.fill(x + 2, y + 2, x + panelWidth - 2, y + 21, 0xFF3A9DA7);
        graphics.text(
            font,
            font.plainSubstrByWidth(Component.translatable(recipeTranslationKey("select_recipe")).getString(), panelWidth - 36),
            x + 8,
            y + 8,
            TEXT_COLOR,
            false
        );
        drawSynthesisButton(graphics, localX + panelWidth - 20, localY + SELECTOR_CLOSE_Y, 14, 14, "X", 0xFFE1A0A0);

        List<ChemistryMachineMenu.SynthesisRecipeOption> options = filteredSynthesisOptions();
        int resultRows = (options.size() + columns - 1) / columns;
        int maxScrollRow = Math.max(0, resultRows - rows);
        // Clamped here as well because resizing or filtering can reduce the row count. Example: 20
        // options, 6 columns, 4 rows and scroll row 1 give firstIndex 6 and visibleCount min(24,
        // 14) = 14.
        recipeSelectorScrollRow = Math.min(recipeSelectorScrollRow, maxScrollRow);
        int firstIndex = recipeSelectorScrollRow * columns;
        int visibleCount = Math.min(columns * rows, Math.max(0, options.size() - firstIndex));
        ItemStack activeTarget = menu.lockedSynthesisResult();
        for (int visibleIndex = 0; visibleIndex < visibleCount; visibleIndex++) {
            ChemistryMachineMenu.SynthesisRecipeOption option = options.get(firstIndex + visibleIndex);
            int column = visibleIndex % columns;
            int row = visibleIndex / columns;
            int cellX = x + SELECTOR_GRID_X + column * SELECTOR_CELL_SIZE;
            int cellY = y + SELECTOR_GRID_Y + row * SELECTOR_CELL_SIZE;
            // A cell is marked selected when its result has the same item and components as the
            // locked result; with nothing locked, no cell is marked.
            boolean selected = !activeTarget.isEmpty()
                && ItemStack.isSameItemSameComponents(activeTarget, option.result());
            int accent = selected ? 0xFFE5B642 : 0xFF71898D;
            graphics.fill(cellX, cellY, cellX + 25, cellY + 25, 0xFF3D5256);
            graphics.fill(cellX + 2, cellY + 2, cellX + 23, cellY + 23, 0xFFDCE5E7);
            graphics.outline(cellX, cellY, 25, 25, accent);
            graphics.item(option.result(), cellX + 4, cellY + 4);
            if (selected) {
                graphics.fill(cellX + 20, cellY + 1, cellX + 24, cellY + 5, 0xFFE5B642);
            }
        }
        // The empty message sits at y 93, or higher on short panels so it stays above the count
        // line at the bottom.
        if (options.isEmpty()) {
            graphics.centeredText(
                font,
                Component.translatable(recipeTranslationKey("no_researched_recipes")),
                x + panelWidth / 2,
                y + Math.min(panelHeight - 25, 93),
                MUTED_TEXT_COLOR
            );
        }

        graphics.text(
            font,
            Component.translatable(recipeTranslationKey("recipe_count"), options.size()),
            x + SELECTOR_GRID_X,
            y + panelHeight - 11,
            MUTED_TEXT_COLOR,
            false
        );
        renderRecipeSelectorScrollbar(graphics, x, y, panelWidth, rows, resultRows);
    }

    /**
     * Drawn only when rows overflow. Example: 4 visible rows give a track of 4*27 - 2 = 106; with
     * 10 result rows the thumb is max(12, 42) = 42 and the maximum scroll row is 6, so scroll row
     * 3 puts the thumb 64*3/6 = 32 pixels down.
     */
    private void renderRecipeSelectorScrollbar(
        GuiGraphicsExtractor graphics,
        int panelX,
        int panelY,
        int panelWidth,
        int visibleRows,
        int resultRows
    ) {
        if (resultRows <= visibleRows) {
            return;
        }
        int trackX = panelX + panelWidth - 9;
        int trackY = panelY + SELECTOR_GRID_Y;
        int trackHeight = visibleRows * SELECTOR_CELL_SIZE - 2;
        int thumbHeight = Math.max(12, trackHeight * visibleRows / resultRows);
        int maxScrollRow = resultRows - visibleRows;
        int thumbY = trackY + (trackHeight - thumbHeight) * recipeSelectorScrollRow / maxScrollRow;
        graphics.fill(trackX, trackY, trackX + 3, trackY + trackHeight, 0xFFB8C8CB);
        graphics.fill(trackX, thumbY, trackX + 3, thumbY + thumbHeight, 0xFF2D8F99);
    }

    /**
     * While the selector is open, only its close button, cells and body produce tooltips.
     * Otherwise the panel buttons, the target and then the six slots are checked, and the first
     * match wins.
     */
    private void extractSynthesisTooltips(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        if (!isRecipeConfigurableMachine()) {
            return;
        }
        if (recipeSelectorOpen) {
            if (inside(
                mouseX,
                mouseY,
                recipeSelectorX() + recipeSelectorWidth() - 20,
                recipeSelectorY() + SELECTOR_CLOSE_Y,
                14,
                14
            )) {
                setTooltip(graphics, recipeTranslationKey("close_recipe_selector"), mouseX, mouseY);
                return;
            }
            ChemistryMachineMenu.SynthesisRecipeOption option = synthesisOptionAt(mouseX, mouseY);
            if (option != null) {
                graphics.setTooltipForNextFrame(font, option.result().getHoverName(), mouseX, mouseY);
            } else if (inside(mouseX, mouseY, recipeSelectorX(), recipeSelectorY(), recipeSelectorWidth(), recipeSelectorHeight())) {
                // An empty tooltip keeps slot tooltips beneath the selector from showing through.
                graphics.setTooltipForNextFrame(font, Component.empty(), mouseX, mouseY);
            }
            return;
        }
        if (inside(mouseX, mouseY, SYNTHESIS_PREVIOUS_X, SYNTHESIS_BUTTON_Y, 16, 18)) {
            setTooltip(graphics, recipeTranslationKey("previous_recipe"), mouseX, mouseY);
            return;
        }
        if (inside(mouseX, mouseY, SYNTHESIS_NEXT_X, SYNTHESIS_BUTTON_Y, 16, 18)) {
            setTooltip(graphics, recipeTranslationKey("next_recipe"), mouseX, mouseY);
            return;
        }
        if (inside(mouseX, mouseY, SYNTHESIS_CLEAR_X, SYNTHESIS_CLEAR_Y, 16, 14)) {
            setTooltip(graphics, recipeTranslationKey("clear_recipe"), mouseX, mouseY);
            return;
        }
        // The locked-recipe tooltip passes the formula as an extra argument only for the chemical
        // reactor.
        if (inside(mouseX, mouseY, SYNTHESIS_TARGET_X, SYNTHESIS_TARGET_Y, 18, 18)) {
            ItemStack target = menu.lockedSynthesisResult();
            graphics.setTooltipForNextFrame(
                font,
                target.isEmpty()
                    ? Component.translatable(recipeTranslationKey("no_recipe_lock"))
                    : menu.machineKind() == ChemistryMachineKind.CHEMICAL_REACTOR
                        ? Component.translatable(
                            recipeTranslationKey("locked_recipe"),
                            target.getHoverName(),
                            menu.lockedRecipeFormula()
                        )
                        : Component.translatable(recipeTranslationKey("locked_recipe"), target.getHoverName()),
                mouseX,
                mouseY
            );
            return;
        }
        for (int slot = 0; slot < SYNTHESIS_SLOT_X.length; slot++) {
            if (inside(mouseX, mouseY, SYNTHESIS_SLOT_X[slot], SYNTHESIS_SLOT_Y[slot], 18, 18)) {
                ItemStack filter = menu.synthesisFilterStack(slot);
                // Priority order: blocked, then no filter, then locked-recipe filter, then manual
                // filter.
                graphics.setTooltipForNextFrame(
                    font,
                    menu.isSynthesisSlotBlocked(slot)
                        ? Component.translatable(recipeTranslationKey("slot_blocked"))
                        : filter.isEmpty()
                            ? Component.translatable(recipeTranslationKey("filter_empty"))
                            : menu.hasLockedSynthesisRecipe()
                                ? Component.translatable(recipeTranslationKey("recipe_filter"), filter.getHoverName())
                                : Component.translatable(recipeTranslationKey("filter_set"), filter.getHoverName()),
                    mouseX,
                    mouseY
                );
                return;
            }
        }
    }

    /**
     * Recomputed on every call, so drawing and hit testing always see the same filtered, sorted
     * order and a grid index maps to the same option in both. The query matches either the item id
     * or the display name as a case-insensitive substring; an empty query keeps every option.
     */
    private List<ChemistryMachineMenu.SynthesisRecipeOption> filteredSynthesisOptions() {
        String query = recipeSearch == null ? "" : recipeSearch.getValue().strip().toLowerCase(Locale.ROOT);
        return menu.synthesisRecipeOptions().stream()
            .filter(option -> query.isEmpty()
                || option.itemId().toLowerCase(Locale.ROOT).contains(query)
                || option.result().getHoverName().getString().toLowerCase(Locale.ROOT).contains(query))
            .sorted(Comparator.comparing(
                option -> option.result().getHoverName().getString(),
                String.CASE_INSENSITIVE_ORDER
            ))
            .toList();
    }

    /**
     * Converts a mouse position to an option. The hit area spans whole 27-pixel steps, so the
     * 2-pixel gap after a cell counts as that cell. Example: 60 pixels right of the grid is column
     * 2, and with 6 columns and scroll row 1, row 0 maps to index 8.
     */
    private ChemistryMachineMenu.SynthesisRecipeOption synthesisOptionAt(double mouseX, double mouseY) {
        int gridX = recipeSelectorX() + SELECTOR_GRID_X;
        int gridY = recipeSelectorY() + SELECTOR_GRID_Y;
        int columns = recipeSelectorColumns();
        int rows = recipeSelectorRows();
        if (!inside(mouseX, mouseY, gridX, gridY, columns * SELECTOR_CELL_SIZE, rows * SELECTOR_CELL_SIZE)) {
            return null;
        }
        int column = (int) (mouseX - (leftPos + gridX)) / SELECTOR_CELL_SIZE;
        int row = (int) (mouseY - (topPos + gridY)) / SELECTOR_CELL_SIZE;
        int optionIndex = (recipeSelectorScrollRow + row) * columns + column;
        List<ChemistryMachineMenu.SynthesisRecipeOption> options = filteredSynthesisOptions();
        // Cells past the end of the list on the last row return null.
        return optionIndex >= 0 && optionIndex < options.size() ? options.get(optionIndex) : null;
    }

    /**
     * Each open or close starts at the top of the grid. The search text is kept, and focus goes to
     * the box only while open so typing reaches it.
     */
    private void setRecipeSelectorOpen(boolean open) {
        recipeSelectorOpen = open;
        recipeSelectorScrollRow = 0;
        if (recipeSearch != null) {
            recipeSearch.visible = open;
            setFocused(open ? recipeSearch : null);
        }
    }

    private boolean isRecipeConfigurableMachine() {
        return menu.machineKind() == ChemistryMachineKind.SYNTHESIZER
            || menu.machineKind() == ChemistryMachineKind.CHEMICAL_REACTOR;
    }

    /**
     * Any kind other than the chemical reactor uses the synthesizer translation keys.
     */
    private String recipeTranslationKey(String suffix) {
        String machineId = menu.machineKind() == ChemistryMachineKind.CHEMICAL_REACTOR
            ? "chemical_reactor"
            : "synthesizer";
        return "screen.kelimchemistry." + machineId + "." + suffix;
    }

    /**
     * Gives a panel-local x that centers the selector on the whole screen rather than on the
     * panel, so it can be negative when the selector is wider than the panel. Example: a screen
     * 320 wide gives leftPos 63, a selector 184 wide and a local x of 68 - 63 = 5.
     */
    private int recipeSelectorX() {
        return (width - recipeSelectorWidth()) / 2 - leftPos;
    }

    private int recipeSelectorY() {
        return (height - recipeSelectorHeight()) / 2 - topPos;
    }

    /**
     * Works out to the screen width less twice the margin, capped at 184. Example: width 320 gives
     * 184, width 150 gives 142.
     */
    private int recipeSelectorWidth() {
        return Math.max(Math.min(SELECTOR_MIN_WIDTH, width - SELECTOR_MARGIN * 2), Math.min(SELECTOR_MAX_WIDTH, width - SELECTOR_MARGIN * 2));
    }

    /**
     * Works out to the screen height less twice the margin, capped at 168. Example: height 240
     * gives 168, height 150 gives 142.
     */
    private int recipeSelectorHeight() {
        return Math.max(Math.min(SELECTOR_MIN_HEIGHT, height - SELECTOR_MARGIN * 2), Math.min(SELECTOR_MAX_HEIGHT, height - SELECTOR_MARGIN * 2));
    }

    /**
     * Columns fit in the width after the side padding and 6 pixels of scrollbar room, at least 2.
     * Example: width 184 gives (184 - 16 - 6) / 27 = 6.
     */
    private int recipeSelectorColumns() {
        return Math.max(2, (recipeSelectorWidth() - SELECTOR_GRID_X * 2 - 6) / SELECTOR_CELL_SIZE);
    }

    /**
     * Rows fit below the grid top with 14 pixels left for the count line, at least 1. Example:
     * height 168 gives (168 - 45 - 14) / 27 = 4.
     */
    private int recipeSelectorRows() {
        return Math.max(1, (recipeSelectorHeight() - SELECTOR_GRID_Y - 14) / SELECTOR_CELL_SIZE);
    }

    /**
     * Leaves room for the close button on the right, at least 48 pixels; a 184-wide selector gives
     * 150.
     */
    private int recipeSelectorSearchWidth() {
        return Math.max(48, recipeSelectorWidth() - SELECTOR_SEARCH_X - 26);
    }

    private void setTooltip(GuiGraphicsExtractor graphics, String translationKey, int mouseX, int mouseY) {
        graphics.setTooltipForNextFrame(font, Component.translatable(translationKey), mouseX, mouseY);
    }

    /**
     * Sends the id to the server-side menu through the game mode's container button click; nothing
     * is changed on the client here, so any visible effect waits for the menu to be updated.
     */
    private void clickMenuButton(int id) {
        minecraft.gameMode.handleInventoryButtonClick(menu.containerId, id);
    }

    /**
     * Takes panel-local x and y and adds leftPos and topPos; the test is half-open, so the right
     * and bottom edges are outside.
     */
    private boolean inside(double mouseX, double mouseY, int x, int y, int width, int height) {
        return mouseX >= leftPos + x
            && mouseX < leftPos + x + width
            && mouseY >= topPos + y
            && mouseY < topPos + y + height;
    }

    /**
     * Fills upward like the energy bar. Example: 50 percent fills 9 of 18 pixels, with a brighter
     * core 4 pixels high, which is at least 1 whenever there is any fill.
     */
    private void extractBurnIndicator(GuiGraphicsExtractor graphics) {
        int x = leftPos + 75;
        int y = topPos + 36;
        int width = 10;
        int height = 18;
        int fillHeight = height * menu.burnPercent() / 100;
        graphics.fill(x, y, x + width, y + height, 0xFFBCC8C9);
        if (fillHeight > 0) {
            graphics.fill(x, y + height - fillHeight, x + width, y + height, 0xFFF09A32);
            graphics.fill(x + 2, y + height - Math.max(1, fillHeight / 2), x + width - 2, y + height, 0xFFFFD65A);
        }
    }

    /**
     * Lava coloring is used for the geothermal generator, water coloring for the others; the fill
     * rises from the bottom, so 50 percent fills 21 of 42 pixels.
     */
    private void extractFluidBar(GuiGraphicsExtractor graphics) {
        if (menu.machineKind() != ChemistryMachineKind.FLUID_PUMP
            && menu.machineKind() != ChemistryMachineKind.GEOTHERMAL_GENERATOR
            && menu.machineKind() != ChemistryMachineKind.FUEL_CELL_GENERATOR) {
            return;
        }
        int x = leftPos + fluidBarX();
        int y = topPos + 29;
        int width = 17;
        int height = 42;
        int fillHeight = height * menu.fluidPercent() / 100;
        graphics.fill(x, y, x + width, y + height, 0xFFB8C9CC);
        if (fillHeight > 0) {
            int fillY = y + height - fillHeight;
            boolean lava = menu.machineKind() == ChemistryMachineKind.GEOTHERMAL_GENERATOR;
            int fluidColor = lava ? 0xFFE44D12 : 0xFF238FC5;
            int highlightColor = lava ? 0xFFFFC247 : 0xFF74D8EB;
            graphics.fill(x, fillY, x + width, y + height, fluidColor);
            graphics.fill(x + 2, fillY + 1, x + 4, y + height - 1, highlightColor);
        }
    }

    /**
     * Shared by the bar drawing and its tooltip hit area so the two stay aligned.
     */
    private int fluidBarX() {
        return switch (menu.machineKind()) {
            case GEOTHERMAL_GENERATOR -> 57;
            case FUEL_CELL_GENERATOR -> 150;
            default -> 77;
        };
    }

    /**
     * FRACTION amounts are shown as a percentage; every other unit is formatted by
     * ChemicalText.amountText.
     */
    private static String compactAmount(ChemicalAmount amount) {
        if (amount.measureUnit() == ChemicalMeasureUnit.FRACTION) {
            return ChemicalText.percent(amount.amount()) + "%";
        }
        return ChemicalText.amountText(amount);
    }

    private void drawClippedText(GuiGraphicsExtractor graphics, String text, int x, int y, int color) {
        graphics.text(font, font.plainSubstrByWidth(text, ANALYZER_TEXT_WIDTH), x, y, color, false);
    }

    /**
     * Falls back to the stack's toString if building the display name throws, so the analyzer can
     * still show something.
     */
    private static String itemName(ItemStack stack) {
        try {
            return stack.getHoverName().getString();
        } catch (Throwable exception) {
            return stack.toString();
        }
    }

    /**
     * Groups thousands with spaces; for example, 1234567 becomes "1 234 567".
     */
    private static String formatEnergy(int value) {
        return String.format(Locale.ROOT, "%,d", value).replace(',', ' ');
    }

    /**
     * Same grouping as formatEnergy, applied to fluid amounts.
     */
    private static String formatFluid(int value) {
        return String.format(Locale.ROOT, "%,d", value).replace(',', ' ');
    }
}
