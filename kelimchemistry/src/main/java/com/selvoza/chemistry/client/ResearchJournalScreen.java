/*
 * Client screen that turns a research journal item into a browsable reference: discovered items
 * with their chemical breakdowns, discovered elements and compounds with reactions and
 * decompositions, and guides to machines, equipment, crafting grids and generator fuels. init
 * builds every list once from a copy of the journal and the registries. Each section then keeps a
 * full list, a filtered list, a selection and scroll offsets in fields shared by the click, scroll
 * and render paths. Input handlers only change these fields, and the render methods redraw from
 * them every frame, using hit boxes that repeat the drawing coordinates, so both sides must change
 * together.
 */
package com.selvoza.chemistry.client;

import com.selvoza.chemistry.core.ChemicalAmount;
import com.selvoza.chemistry.core.ChemicalKind;
import com.selvoza.chemistry.core.ChemicalSample;
import com.selvoza.chemistry.core.CompositionModel;
import com.selvoza.chemistry.core.ItemComposition;
import com.selvoza.chemistry.data.ChemicalReactionRegistry;
import com.selvoza.chemistry.data.CompositionRegistry;
import com.selvoza.chemistry.item.ResearchJournalItem;
import com.selvoza.chemistry.machine.ChemicalReaction;
import com.selvoza.chemistry.machine.ChemicalStack;
import com.selvoza.chemistry.machine.ChemistryEnergy;
import com.selvoza.chemistry.machine.ChemistryEquipmentGuide;
import com.selvoza.chemistry.machine.ChemistryMachineGuide;
import com.selvoza.chemistry.machine.ChemistryMachineKind;
import com.selvoza.chemistry.machine.CompoundDecomposition;
import com.selvoza.chemistry.machine.CompoundDecompositionCatalog;
import com.selvoza.chemistry.registry.ModItems;
import com.selvoza.chemistry.text.ChemicalText;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.IntStream;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.RecipeType;

import org.lwjgl.glfw.GLFW;

public final class ResearchJournalScreen extends Screen {
    /**
     * The background is blitted with the region and the texture size both set to IMAGE_WIDTH by
     * IMAGE_HEIGHT, so the whole texture is drawn once at its own size.
     */
    private static final Identifier TEXTURE = Identifier.fromNamespaceAndPath("kelimchemistry", "textures/gui/research_journal.png");
    private static final int IMAGE_WIDTH = 320;
    private static final int IMAGE_HEIGHT = 218;

    /**
     * Every layout constant below is a pixel offset inside the journal image, and the code adds
     * leftPos or topPos to reach screen coordinates. A row of tabs places tab n at X + n * (WIDTH
     * + GAP), so with these section values the second tab starts 59 pixels to the right of the
     * first.
     */
    private static final int SECTION_TAB_X = 8;
    private static final int SECTION_TAB_Y = 31;
    private static final int SECTION_TAB_WIDTH = 56;
    private static final int SECTION_TAB_HEIGHT = 17;
    private static final int SECTION_TAB_GAP = 3;
    private static final int HOME_CONTENT_X = 5;
    private static final int HOME_CONTENT_Y = 27;
    private static final int HOME_CONTENT_WIDTH = 310;
    private static final int HOME_CONTENT_HEIGHT = 186;
    /**
     * Home tiles form a grid of four per row. homeTileX and homeTileY turn an index into a
     * position, so tile 5 lands at x 86, y 163 inside the image.
     */
    private static final int HOME_TILE_X = 10;
    private static final int HOME_TILE_Y = 121;
    private static final int HOME_TILE_WIDTH = 71;
    private static final int HOME_TILE_HEIGHT = 36;
    private static final int HOME_TILE_GAP = 5;
    private static final int HOME_TILE_ROW_GAP = 6;
    /**
     * The analysis category tabs and the chemical view tabs share this row at y 52, which is why
     * those two sections push their search box down to SEARCH_Y.
     */
    private static final int CATEGORY_TAB_X = 8;
    private static final int CATEGORY_TAB_Y = 52;
    private static final int CATEGORY_TAB_WIDTH = 36;
    private static final int CATEGORY_TAB_HEIGHT = 17;
    private static final int CATEGORY_TAB_GAP = 2;
    private static final int SEARCH_X = 8;
    private static final int SEARCH_Y = 72;
    /**
     * Machine, energy and equipment sections have no tab row, so their search box moves up to this
     * y. updateSearchWidgets chooses between this value and SEARCH_Y.
     */
    private static final int LIST_SECTION_SEARCH_Y = 52;
    private static final int SEARCH_WIDTH = 94;
    private static final int CLEAR_SEARCH_X = 104;
    private static final int CLEAR_SEARCH_WIDTH = 17;

    /**
     * The item list and the chemical list share this box. Rows are LIST_ROW_HEIGHT apart, and a
     * click's row is found by dividing its distance below LIST_Y by that height.
     */
    private static final int LIST_X = 8;
    private static final int LIST_Y = 94;
    private static final int LIST_WIDTH = 113;
    private static final int LIST_ROW_HEIGHT = 22;
    private static final int VISIBLE_ROWS = 5;

    /**
     * Detail pane to the right of the lists. ITEM_DESCRIPTION_X and ITEM_DESCRIPTION_WIDTH are
     * derived from it, so moving the pane also moves the item description box and its scroll hit
     * area.
     */
    private static final int DETAIL_X = 132;
    private static final int DETAIL_WIDTH = 180;
    private static final int OUTPUT_CELL_WIDTH = 84;
    private static final int OUTPUT_CELL_HEIGHT = 26;
    private static final int OUTPUT_START_Y = 134;
    private static final int OUTPUT_COLUMNS = 2;
    /**
     * Two columns by two rows of outputs show at once. outputScrollRow moves by whole rows, so the
     * first output shown has index outputScrollRow * OUTPUT_COLUMNS.
     */
    private static final int VISIBLE_OUTPUT_ROWS = 2;
    private static final int ITEM_DESCRIPTION_X = DETAIL_X + 47;
    private static final int ITEM_DESCRIPTION_Y = 81 + 4;
    private static final int ITEM_DESCRIPTION_WIDTH = DETAIL_WIDTH - 58;
    private static final int ITEM_DESCRIPTION_LINES = 2;
    private static final int CHEMICAL_TAB_X = 8;
    private static final int CHEMICAL_TAB_Y = 52;
    private static final int CHEMICAL_TAB_WIDTH = 36;
    private static final int CHEMICAL_TAB_HEIGHT = 17;
    private static final int CHEMICAL_TAB_GAP = 2;
    /**
     * Periodic cells step 16 pixels across and 13 down (cell height plus gap). Each cell is drawn
     * and hit-tested one pixel narrower than its step, which leaves a one-pixel gap between
     * columns.
     */
    private static final int PERIODIC_X = 16;
    private static final int PERIODIC_Y = 94;
    private static final int PERIODIC_CELL_WIDTH = 16;
    private static final int PERIODIC_CELL_HEIGHT = 12;
    private static final int PERIODIC_CELL_GAP_Y = 1;
    /**
     * The compound detail rows are chained. Reaction slots start 13 below their title, the
     * decomposition title sits 40 below those slots, and its slots are 13 lower again. This gives
     * image y values of 110, 123, 163 and 176.
     */
    private static final int CHEMICAL_REACTION_TITLE_Y = 110;
    private static final int CHEMICAL_REACTION_SLOT_Y = CHEMICAL_REACTION_TITLE_Y + 13;
    private static final int CHEMICAL_DECOMPOSITION_TITLE_Y = CHEMICAL_REACTION_SLOT_Y + 40;
    private static final int CHEMICAL_DECOMPOSITION_SLOT_Y = CHEMICAL_DECOMPOSITION_TITLE_Y + 13;
    /**
     * Vertical step between rows of chemical slots in both diagrams. Slots wrap after three per
     * row, and RECIPE_SLOT_SIZE is the horizontal step.
     */
    private static final int CHEMICAL_PROCESS_ROW_STRIDE = 19;
    private static final int MACHINE_TILE_X = 8;
    private static final int MACHINE_TILE_Y = 72;
    private static final int MACHINE_TILE_WIDTH = 113;
    private static final int MACHINE_TILE_HEIGHT = 26;
    private static final int MACHINE_TILE_GAP = 3;
    private static final int VISIBLE_MACHINE_ROWS = 5;
    /**
     * The 3 by 3 crafting grid is drawn from this point, with a slot every RECIPE_SLOT_SIZE
     * pixels. The fuel list below starts at almost the same spot, which is why handleMachineClick
     * skips grid clicks while fuels are shown.
     */
    private static final int RECIPE_GRID_X = 142;
    private static final int RECIPE_GRID_Y = 132;
    private static final int RECIPE_SLOT_SIZE = 20;
    private static final int RECIPE_RESULT_X = 242;
    private static final int RECIPE_RESULT_Y = 151;
    /**
     * The generator's two tabs sit above the recipe or fuel area. They take the place of the
     * recipe heading that other machines show.
     */
    private static final int GENERATOR_TAB_X = 140;
    private static final int GENERATOR_TAB_Y = 110;
    private static final int GENERATOR_TAB_WIDTH = 78;
    private static final int GENERATOR_TAB_HEIGHT = 17;
    private static final int GENERATOR_TAB_GAP = 4;
    private static final int FUEL_LIST_X = 140;
    private static final int FUEL_LIST_Y = 132;
    private static final int FUEL_LIST_WIDTH = 164;
    private static final int FUEL_ROW_HEIGHT = 23;
    private static final int VISIBLE_FUEL_ROWS = 3;
    /**
     * Description box shared by the machine and equipment sections. Both their renderers and their
     * scroll hit areas use these bounds.
     */
    private static final int MACHINE_DESCRIPTION_X = 179;
    private static final int MACHINE_DESCRIPTION_Y = 70;
    private static final int MACHINE_DESCRIPTION_WIDTH = 134 - 12;
    private static final int MACHINE_DESCRIPTION_LINES = 4;
    private static final int EQUIPMENT_TILE_X = 8;
    private static final int EQUIPMENT_TILE_Y = 72;
    private static final int EQUIPMENT_TILE_WIDTH = 113;
    private static final int EQUIPMENT_TILE_HEIGHT = 26;
    private static final int EQUIPMENT_TILE_GAP = 3;
    private static final int VISIBLE_EQUIPMENT_ROWS = 5;
    /**
     * Small text is drawn at 0.8 scale. Widths given in screen pixels are therefore divided by
     * this scale before the font measures or splits them: 100 pixels becomes 125 font pixels.
     */
    private static final int SMALL_LINE_HEIGHT = 8;
    private static final float SMALL_TEXT_SCALE = 0.80F;

    private static final int TEXT_COLOR = 0xFF263238;
    private static final int MUTED_TEXT_COLOR = 0xFF607D8B;
    /**
     * Element symbols by display row and column. Empty strings are skipped cells, and strings
     * starting with an asterisk are drawn as muted markers that cannot be clicked. Each symbol is
     * resolved through findElementSample, so a symbol without a matching element sample draws as
     * unsupported.
     */
    private static final List<List<String>> PERIODIC_TABLE = List.of(
            List.of("H", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "He"),
            List.of("Li", "Be", "", "", "", "", "", "", "", "", "", "", "B", "C", "N", "O", "F", "Ne"),
            List.of("Na", "Mg", "", "", "", "", "", "", "", "", "", "", "Al", "Si", "P", "S", "Cl", "Ar"),
            List.of("K", "Ca", "Sc", "Ti", "V", "Cr", "Mn", "Fe", "Co", "Ni", "Cu", "Zn", "Ga", "Ge", "As", "Se", "Br", "Kr"),
            List.of("Rb", "Sr", "Y", "Zr", "Nb", "Mo", "Tc", "Ru", "Rh", "Pd", "Ag", "Cd", "In", "Sn", "Sb", "Te", "I", "Xe"),
            List.of("Cs", "Ba", "*", "Hf", "Ta", "W", "Re", "Os", "Ir", "Pt", "Au", "Hg", "Tl", "Pb", "Bi", "Po", "At", "Rn"),
            List.of("Fr", "Ra", "**", "Rf", "Db", "Sg", "Bh", "Hs", "Mt", "Ds", "Rg", "Cn", "Nh", "Fl", "Mc", "Lv", "Ts", "Og"),
            List.of("", "", "La", "Ce", "Pr", "Nd", "Pm", "Sm", "Eu", "Gd", "Tb", "Dy", "Ho", "Er", "Tm", "Yb", "Lu", ""),
            List.of("", "", "Ac", "Th", "Pa", "U", "Np", "Pu", "Am", "Cm", "Bk", "Cf", "Es", "Fm", "Md", "No", "Lr", ""));

    /**
     * Copy of the journal taken in the constructor. init reads all item and chemical discoveries
     * from it, so the screen shows a snapshot from the moment it opened.
     */
    private final ItemStack journal;
    /**
     * Last query typed in each section. switchSection puts the stored query for the new section
     * back into the search box, and the refresh methods read their query from this map, not from
     * the box.
     */
    private final EnumMap<JournalSection, String> searchQueries = new EnumMap<>(JournalSection.class);
    /**
     * Every discovered item as a display entry, sorted by name. filteredEntries holds the subset
     * that passes the current category and query, and every row index used by drawing, clicks and
     * tooltips refers to filteredEntries.
     */
    private List<JournalEntry> allEntries = List.of();
    private List<JournalEntry> filteredEntries = List.of();
    // Both sources start as the energy and other entries; switchSection replaces them when a
    // section opens.
    private List<ChemistryMachineGuide.Entry> allMachineEntries = ChemistryMachineGuide.energyEntries();
    private List<ChemistryMachineGuide.Entry> machineEntries = List.of();
    private List<ChemistryEquipmentGuide.Entry> allEquipmentEntries = ChemistryEquipmentGuide.otherEntries();
    private List<ChemistryEquipmentGuide.Entry> equipmentEntries = List.of();
    /**
     * Generator fuels, built once in init and sorted by energy. This list is not filtered by
     * search.
     */
    private List<FuelEntry> fuelEntries = List.of();
    /**
     * Discovered chemicals in kind order and then name order. filteredChemicals holds only the
     * kind chosen by chemicalView, after the query filter.
     */
    private List<ChemicalSample> discoveredChemicals = List.of();
    private List<ChemicalSample> filteredChemicals = List.of();
    /**
     * The open page. It starts on home, where neither the search box nor the section tabs are
     * shown.
     */
    private JournalSection section = JournalSection.HOME;
    private JournalCategory category = JournalCategory.ALL;
    private ChemicalView chemicalView = ChemicalView.PERIODIC;
    /**
     * Selections are stored as ids, keys or kinds rather than indexes, so they survive
     * refiltering. A selection that is filtered out resolves to null in the matching selected...
     * lookup, and no details are drawn for it.
     */
    private String selectedItemId;
    private String selectedChemicalKey;
    private ChemistryMachineKind selectedMachineKind = ChemistryMachineKind.GENERATOR;
    private String selectedEquipmentId = "research_journal";
    private GeneratorView generatorView = GeneratorView.RECIPE;
    /**
     * Scroll offsets count whole rows from the top, or text lines for the three description
     * offsets. The refresh methods clamp the list offsets; the render methods clamp the output and
     * description ones before drawing.
     */
    private int scrollOffset;
    private int outputScrollRow;
    private int fuelScrollOffset;
    private int machineScrollOffset;
    private int equipmentScrollOffset;
    private int chemicalScrollOffset;
    private int itemDescriptionScrollLine;
    private int machineDescriptionScrollLine;
    private int equipmentDescriptionScrollLine;
    /**
     * Screen position of the image's top-left corner. init recomputes it so the image stays
     * centred.
     */
    private int leftPos;
    private int topPos;
    private EditBox searchBox;
    private Button clearSearchButton;

    public ResearchJournalScreen(ItemStack journal) {
        super(Component.translatable("screen.kelimchemistry.research_journal.title"));
        this.journal = journal.copy();
    }

    @Override
    protected void init() {
        // Centring uses integer division: in an 854 pixel wide window, leftPos is (854 - 320) / 2
        // = 267.
        this.leftPos = (this.width - IMAGE_WIDTH) / 2;
        this.topPos = (this.height - IMAGE_HEIGHT) / 2;
        this.searchBox = new EditBox(this.font, this.leftPos + SEARCH_X, this.topPos + SEARCH_Y,
                SEARCH_WIDTH, 17, Component.translatable("screen.kelimchemistry.research_journal.search"));
        this.searchBox.setMaxLength(64);
        this.searchBox.setHint(Component.translatable("screen.kelimchemistry.research_journal.search"));
        // Each edit is stored under the current section, except on home, where the box is hidden.
        // The open section's list is then refiltered and the clear button's state refreshed.
        this.searchBox.setResponder(value -> {
            if (isSearchableSection()) {
                this.searchQueries.put(this.section, value);
            }
            refreshCurrentSearchResults();
            updateSearchWidgets();
        });
        addRenderableWidget(this.searchBox);
        // The button only empties the box text. Storing the empty query and refiltering are left
        // to the responder set above.
        this.clearSearchButton = addRenderableWidget(Button.builder(Component.literal("x"), button -> this.searchBox.setValue(""))
                .bounds(this.leftPos + CLEAR_SEARCH_X, this.topPos + SEARCH_Y, CLEAR_SEARCH_WIDTH, 17)
                .build());

        // Each stored item id becomes a JournalEntry with its name, composition and lowercased
        // search text. Entries are then sorted by display name, ignoring case.
        this.allEntries = ResearchJournalItem.discoveries(this.journal).stream()
                .map(this::createEntry)
                .sorted(Comparator.comparing(entry -> entry.name().getString(), String.CASE_INSENSITIVE_ORDER))
                .toList();
        // Keys that do not parse to a sample are dropped through the Optional stream. The rest are
        // sorted by kind in declaration order, then by localized unit name ignoring case.
        this.discoveredChemicals = ResearchJournalItem.chemicalDiscoveries(this.journal).stream()
                .map(ChemicalSample::fromKey)
                .flatMap(Optional::stream)
                .sorted(Comparator.comparing((ChemicalSample sample) -> sample.kind().ordinal())
                        .thenComparing(sample -> ChemicalText.unitName(sample.unit()).getString(), String.CASE_INSENSITIVE_ORDER))
                .toList();
        // The machine and equipment sources are left as switchSection set them, so a later init
        // keeps the open section's lists.
        this.machineEntries = this.allMachineEntries;
        this.equipmentEntries = this.allEquipmentEntries;
        // createFuelEntries returns an empty list when no client level is loaded, and in that case
        // the generator's fuel tab stays empty.
        this.fuelEntries = createFuelEntries();
        // Refiltering here applies any queries already kept in searchQueries and selects the first
        // entry when nothing valid is selected.
        refreshFilteredEntries();
        refreshFilteredChemicals();
        // Places the new search widgets for the open section and hides them on the home page.
        updateSearchWidgets();
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractBackground(graphics, mouseX, mouseY, partialTick);
        graphics.blit(RenderPipelines.GUI_TEXTURED, TEXTURE, this.leftPos, this.topPos, 0.0F, 0.0F,
                IMAGE_WIDTH, IMAGE_HEIGHT, IMAGE_WIDTH, IMAGE_HEIGHT);
        // The home page has no tabs or lists, so a solid outlined panel covers the texture's
        // content area.
        if (this.section == JournalSection.HOME) {
            final int x = this.leftPos + HOME_CONTENT_X;
            final int y = this.topPos + HOME_CONTENT_Y;
            graphics.fill(x, y, x + HOME_CONTENT_WIDTH, y + HOME_CONTENT_HEIGHT, 0xFFF4F7F3);
            graphics.outline(x, y, HOME_CONTENT_WIDTH, HOME_CONTENT_HEIGHT, 0xFF91A6A5);
        }
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // The header and section content are drawn before super, which draws the search box and
        // clear button on top of them. The tooltip is queued last, for the next frame.
        renderHeader(graphics, mouseX, mouseY);
        if (this.section != JournalSection.HOME) {
            renderSectionTabs(graphics, mouseX, mouseY);
        }
        // Each section maps to one renderer. Machines and energy share a layout, and so do the
        // four equipment sections.
        switch (this.section) {
            case HOME -> renderHome(graphics, mouseX, mouseY);
            case ANALYSIS -> renderItems(graphics, mouseX, mouseY);
            case CHEMICALS -> renderChemicals(graphics, mouseX, mouseY);
            case MACHINES, ENERGY -> renderMachines(graphics, mouseX, mouseY);
            case COMPONENTS, TRANSPORT, STORAGE, OTHER -> renderEquipment(graphics, mouseX, mouseY);
        }
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        renderTooltip(graphics, mouseX, mouseY);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        if (event.button() == GLFW.GLFW_MOUSE_BUTTON_LEFT) {
            final double mouseX = event.x();
            final double mouseY = event.y();
            // The close box is 15 pixels square, 21 pixels in from the right edge. It uses the
            // same rectangle as renderHeader and renderTooltip.
            if (inside(mouseX, mouseY, this.leftPos + IMAGE_WIDTH - 21, this.topPos + 5, 15, 15)) {
                onClose();
                return true;
            }
            // Section tabs exist only away from home, where they are Home followed by the current
            // section.
            if (this.section != JournalSection.HOME) {
                List<JournalSection> sections = visibleSectionTabs();
                for (int index = 0; index < sections.size(); index++) {
                    final int x = this.leftPos + SECTION_TAB_X + index * (SECTION_TAB_WIDTH + SECTION_TAB_GAP);
                    if (inside(mouseX, mouseY, x, this.topPos + SECTION_TAB_Y, SECTION_TAB_WIDTH, SECTION_TAB_HEIGHT)) {
                        switchSection(sections.get(index));
                        return true;
                    }
                }
            }
            // Home tiles are tested in homeSections order, so a clicked index maps to the same
            // section the tile showed.
            if (this.section == JournalSection.HOME) {
                List<JournalSection> homeSections = homeSections();
                for (int index = 0; index < homeSections.size(); index++) {
                    final int x = this.leftPos + homeTileX(index);
                    final int y = this.topPos + homeTileY(index);
                    if (inside(mouseX, mouseY, x, y, HOME_TILE_WIDTH, HOME_TILE_HEIGHT)) {
                        switchSection(homeSections.get(index));
                        return true;
                    }
                }
            } else if (this.section == JournalSection.ANALYSIS) {
                if (handleItemClick(mouseX, mouseY)) {
                    return true;
                }
            } else if (this.section == JournalSection.CHEMICALS) {
                if (handleChemicalClick(mouseX, mouseY)) {
                    return true;
                }
            } else if (isMachineSection() && handleMachineClick(mouseX, mouseY)) {
                return true;
            } else if (isEquipmentSection() && handleEquipmentClick(mouseX, mouseY)) {
                return true;
            }
        }
        // Right and middle clicks, and left clicks that no handler claimed, go to super so the
        // search box and clear button still receive them.
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        // Checks run in order, and the first area under the cursor takes the wheel. The extra 7
        // pixels of width cover the scrollbar, which is drawn 3 pixels right of the text and is 2
        // pixels wide.
        if (this.section == JournalSection.ANALYSIS
                && inside(mouseX, mouseY, this.leftPos + ITEM_DESCRIPTION_X, this.topPos + ITEM_DESCRIPTION_Y,
                ITEM_DESCRIPTION_WIDTH + 7, ITEM_DESCRIPTION_LINES * SMALL_LINE_HEIGHT)) {
            final JournalEntry entry = selectedEntry();
            // With no selected entry this area does not claim the wheel, and the later checks run.
            if (entry != null) {
                final int maxOffset = maxSmallTextScrollLine(description(entry), ITEM_DESCRIPTION_WIDTH, ITEM_DESCRIPTION_LINES);
                this.itemDescriptionScrollLine = scrollLine(this.itemDescriptionScrollLine, maxOffset, verticalAmount);
                return true;
            }
        }
        if (this.section == JournalSection.ANALYSIS
                && inside(mouseX, mouseY, this.leftPos + DETAIL_X + 8, this.topPos + OUTPUT_START_Y,
                OUTPUT_CELL_WIDTH * OUTPUT_COLUMNS, (OUTPUT_CELL_HEIGHT + 2) * VISIBLE_OUTPUT_ROWS)) {
            final JournalEntry entry = selectedEntry();
            final ItemComposition composition = entry == null ? null : entry.composition();
            // The output grid scrolls one row per wheel event, and a positive amount scrolls up.
            // Five outputs make 3 rows, so the offset stays between 0 and 1.
            final int maxOffset = maxOutputScrollRow(composition);
            if (verticalAmount > 0.0D) {
                this.outputScrollRow = Math.max(0, this.outputScrollRow - 1);
            } else if (verticalAmount < 0.0D) {
                this.outputScrollRow = Math.min(maxOffset, this.outputScrollRow + 1);
            }
            return true;
        }
        if (this.section == JournalSection.ANALYSIS
                && inside(mouseX, mouseY, this.leftPos + LIST_X, this.topPos + LIST_Y,
                LIST_WIDTH, LIST_ROW_HEIGHT * VISIBLE_ROWS)) {
            // The limit keeps the last page full: 12 entries give a maximum offset of 12 - 5 = 7.
            final int maxOffset = Math.max(0, this.filteredEntries.size() - VISIBLE_ROWS);
            if (verticalAmount > 0.0D) {
                this.scrollOffset = Math.max(0, this.scrollOffset - 1);
            } else if (verticalAmount < 0.0D) {
                this.scrollOffset = Math.min(maxOffset, this.scrollOffset + 1);
            }
            return true;
        }
        // The periodic view has no list, so scrolling over this box does nothing there.
        if (this.section == JournalSection.CHEMICALS && this.chemicalView != ChemicalView.PERIODIC
                && inside(mouseX, mouseY, this.leftPos + LIST_X, this.topPos + LIST_Y,
                LIST_WIDTH, LIST_ROW_HEIGHT * VISIBLE_ROWS)) {
            final int maxOffset = Math.max(0, this.filteredChemicals.size() - VISIBLE_ROWS);
            if (verticalAmount > 0.0D) {
                this.chemicalScrollOffset = Math.max(0, this.chemicalScrollOffset - 1);
            } else if (verticalAmount < 0.0D) {
                this.chemicalScrollOffset = Math.min(maxOffset, this.chemicalScrollOffset + 1);
            }
            return true;
        }
        // The extra 4 pixels of width include the machine scrollbar, drawn one pixel right of the
        // tiles and two pixels wide.
        if (isMachineSection() && inside(mouseX, mouseY, this.leftPos + MACHINE_TILE_X, this.topPos + MACHINE_TILE_Y,
                MACHINE_TILE_WIDTH + 4, machineListHeight())) {
            final int maxOffset = Math.max(0, this.machineEntries.size() - VISIBLE_MACHINE_ROWS);
            if (verticalAmount > 0.0D) {
                this.machineScrollOffset = Math.max(0, this.machineScrollOffset - 1);
            } else if (verticalAmount < 0.0D) {
                this.machineScrollOffset = Math.min(maxOffset, this.machineScrollOffset + 1);
            }
            return true;
        }
        // The description box is tested after the tile list. Only a machine selected within the
        // filtered list can scroll its text.
        if (isMachineSection() && inside(mouseX, mouseY, this.leftPos + MACHINE_DESCRIPTION_X, this.topPos + MACHINE_DESCRIPTION_Y,
                MACHINE_DESCRIPTION_WIDTH + 7, MACHINE_DESCRIPTION_LINES * SMALL_LINE_HEIGHT)) {
            final ChemistryMachineGuide.Entry entry = selectedMachine();
            if (entry != null) {
                final int maxOffset = maxSmallTextScrollLine(Component.translatable(entry.descriptionKey()),
                        MACHINE_DESCRIPTION_WIDTH, MACHINE_DESCRIPTION_LINES);
                this.machineDescriptionScrollLine = scrollLine(this.machineDescriptionScrollLine, maxOffset, verticalAmount);
                return true;
            }
        }
        if (isEquipmentSection() && inside(mouseX, mouseY, this.leftPos + EQUIPMENT_TILE_X, this.topPos + EQUIPMENT_TILE_Y,
                EQUIPMENT_TILE_WIDTH + 4, equipmentListHeight())) {
            final int maxOffset = Math.max(0, this.equipmentEntries.size() - VISIBLE_EQUIPMENT_ROWS);
            if (verticalAmount > 0.0D) {
                this.equipmentScrollOffset = Math.max(0, this.equipmentScrollOffset - 1);
            } else if (verticalAmount < 0.0D) {
                this.equipmentScrollOffset = Math.min(maxOffset, this.equipmentScrollOffset + 1);
            }
            return true;
        }
        // Equipment reuses the machine description box and its bounds, but keeps its own scroll
        // line.
        if (isEquipmentSection() && inside(mouseX, mouseY, this.leftPos + MACHINE_DESCRIPTION_X, this.topPos + MACHINE_DESCRIPTION_Y,
                MACHINE_DESCRIPTION_WIDTH + 7, MACHINE_DESCRIPTION_LINES * SMALL_LINE_HEIGHT)) {
            final ChemistryEquipmentGuide.Entry entry = selectedEquipment();
            if (entry != null) {
                final int maxOffset = maxSmallTextScrollLine(Component.translatable(entry.descriptionKey()),
                        MACHINE_DESCRIPTION_WIDTH, MACHINE_DESCRIPTION_LINES);
                this.equipmentDescriptionScrollLine = scrollLine(this.equipmentDescriptionScrollLine, maxOffset, verticalAmount);
                return true;
            }
        }
        // Only the energy section, with the generator selected and the fuels tab open, shows a
        // scrollable fuel list.
        if (this.section == JournalSection.ENERGY && this.selectedMachineKind == ChemistryMachineKind.GENERATOR
                && this.generatorView == GeneratorView.FUELS
                && inside(mouseX, mouseY, this.leftPos + FUEL_LIST_X, this.topPos + FUEL_LIST_Y,
                FUEL_LIST_WIDTH, FUEL_ROW_HEIGHT * VISIBLE_FUEL_ROWS)) {
            final int maxOffset = Math.max(0, this.fuelEntries.size() - VISIBLE_FUEL_ROWS);
            if (verticalAmount > 0.0D) {
                this.fuelScrollOffset = Math.max(0, this.fuelScrollOffset - 1);
            } else if (verticalAmount < 0.0D) {
                this.fuelScrollOffset = Math.min(maxOffset, this.fuelScrollOffset + 1);
            }
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, horizontalAmount, verticalAmount);
    }

    /**
     * Switching resets the machine, equipment and chemical scroll offsets. It keeps the item list
     * offset, the item selection, the chemical view and the generator tab.
     */
    private void switchSection(final JournalSection newSection) {
        this.section = newSection;
        this.machineScrollOffset = 0;
        this.equipmentScrollOffset = 0;
        this.machineDescriptionScrollLine = 0;
        this.equipmentDescriptionScrollLine = 0;
        this.chemicalScrollOffset = 0;
        // The full list for the new section is fetched from its guide before refiltering. Other
        // sections keep whatever list they last held.
        if (isMachineSection()) {
            this.allMachineEntries = this.section == JournalSection.ENERGY
                    ? ChemistryMachineGuide.energyEntries()
                    : ChemistryMachineGuide.otherEntries();
        } else if (isEquipmentSection()) {
            this.allEquipmentEntries = switch (this.section) {
                case COMPONENTS -> ChemistryEquipmentGuide.componentEntries();
                case TRANSPORT -> ChemistryEquipmentGuide.transportEntries();
                case STORAGE -> ChemistryEquipmentGuide.storageEntries();
                case OTHER -> ChemistryEquipmentGuide.otherEntries();
                // This switch runs only for equipment sections, so these cases never occur. They
                // are listed to make the switch expression exhaustive.
                case HOME, ANALYSIS, CHEMICALS, MACHINES, ENERGY -> List.of();
            };
        }
        // The section is already assigned here, so if setValue notifies the responder, the
        // restored query is stored under the new section, not the old one.
        this.searchBox.setFocused(false);
        this.searchBox.setValue(this.searchQueries.getOrDefault(this.section, ""));
        refreshCurrentSearchResults();
        updateSearchWidgets();
    }

    /**
     * Tests category tabs, then list rows, then the visible output cells of the selected entry. It
     * returns true only when something was selected or a chemical was opened.
     */
    private boolean handleItemClick(final double mouseX, final double mouseY) {
        final JournalCategory[] categories = JournalCategory.values();
        for (int index = 0; index < categories.length; index++) {
            final int x = this.leftPos + CATEGORY_TAB_X + index * (CATEGORY_TAB_WIDTH + CATEGORY_TAB_GAP);
            if (inside(mouseX, mouseY, x, this.topPos + CATEGORY_TAB_Y, CATEGORY_TAB_WIDTH, CATEGORY_TAB_HEIGHT)) {
                // A new category sends the list back to the top and refilters it. The selection is
                // kept if it still passes the new category.
                this.category = categories[index];
                this.scrollOffset = 0;
                this.searchBox.setFocused(false);
                refreshFilteredEntries();
                return true;
            }
        }

        if (inside(mouseX, mouseY, this.leftPos + LIST_X, this.topPos + LIST_Y,
                LIST_WIDTH, LIST_ROW_HEIGHT * VISIBLE_ROWS)) {
            // The row comes from the click height: a click 46 pixels below LIST_Y is row 2, and
            // scrollOffset turns that into a filteredEntries index. Clicks on empty rows past the
            // end of the list are ignored.
            final int visibleIndex = (int) ((mouseY - this.topPos - LIST_Y) / LIST_ROW_HEIGHT);
            final int entryIndex = this.scrollOffset + visibleIndex;
            if (entryIndex >= 0 && entryIndex < this.filteredEntries.size()) {
                final String clickedItemId = this.filteredEntries.get(entryIndex).itemId();
                // The detail scroll positions reset only when a different item is picked, so
                // clicking the selected row again keeps them.
                if (!clickedItemId.equals(this.selectedItemId)) {
                    this.outputScrollRow = 0;
                    this.itemDescriptionScrollLine = 0;
                }
                this.selectedItemId = clickedItemId;
                this.searchBox.setFocused(false);
                return true;
            }
        }

        final JournalEntry entry = selectedEntry();
        final ItemComposition composition = entry == null ? null : entry.composition();
        if (composition != null) {
            // Hit boxes follow renderOutputs: the first tested output is the scroll row times two,
            // and at most four cells are checked. A cell opens its chemical only when that
            // chemical has been discovered.
            final int firstOutput = this.outputScrollRow * OUTPUT_COLUMNS;
            final int endOutput = Math.min(composition.outputs().size(), firstOutput + VISIBLE_OUTPUT_ROWS * OUTPUT_COLUMNS);
            for (int index = firstOutput; index < endOutput; index++) {
                final int visibleIndex = index - firstOutput;
                final int x = this.leftPos + DETAIL_X + 8 + visibleIndex % OUTPUT_COLUMNS * OUTPUT_CELL_WIDTH;
                final int y = this.topPos + OUTPUT_START_Y + visibleIndex / OUTPUT_COLUMNS * (OUTPUT_CELL_HEIGHT + 2);
                if (inside(mouseX, mouseY, x, y, OUTPUT_CELL_WIDTH - 3, OUTPUT_CELL_HEIGHT)) {
                    final ChemicalSample sample = ChemicalSample.fromUnit(composition.outputs().get(index).unit()).orElse(null);
                    if (sample != null && openChemical(sample)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Tests the view tabs first, then either the periodic cells or the list rows, and finally the
     * compound diagrams in the detail pane.
     */
    private boolean handleChemicalClick(final double mouseX, final double mouseY) {
        final ChemicalView[] views = ChemicalView.values();
        for (int index = 0; index < views.length; index++) {
            final int x = this.leftPos + CHEMICAL_TAB_X + index * (CHEMICAL_TAB_WIDTH + CHEMICAL_TAB_GAP);
            if (inside(mouseX, mouseY, x, this.topPos + CHEMICAL_TAB_Y, CHEMICAL_TAB_WIDTH, CHEMICAL_TAB_HEIGHT)) {
                // A new view resets the scroll and refilters. If the old selection is not of the
                // new kind, refiltering also selects the first chemical of that kind.
                this.chemicalView = views[index];
                this.chemicalScrollOffset = 0;
                refreshFilteredChemicals();
                this.searchBox.setFocused(false);
                return true;
            }
        }

        if (this.chemicalView == ChemicalView.PERIODIC) {
            for (int row = 0; row < PERIODIC_TABLE.size(); row++) {
                final List<String> cells = PERIODIC_TABLE.get(row);
                for (int column = 0; column < cells.size(); column++) {
                    final String symbol = cells.get(column);
                    // Blank cells and asterisk markers have no element behind them, so they cannot
                    // be clicked.
                    if (symbol.isBlank() || symbol.startsWith("*")) {
                        continue;
                    }
                    final int x = this.leftPos + PERIODIC_X + column * PERIODIC_CELL_WIDTH;
                    // Row 3, column 7 gives a cell at image x 128 and y 133. The hit box is one
                    // pixel narrower than the step, matching the drawn cell.
                    final int y = this.topPos + PERIODIC_Y + row * (PERIODIC_CELL_HEIGHT + PERIODIC_CELL_GAP_Y);
                    if (inside(mouseX, mouseY, x, y, PERIODIC_CELL_WIDTH - 1, PERIODIC_CELL_HEIGHT)) {
                        // A hit on any cell ends the search. Undiscovered or unsupported elements
                        // return false, and the click goes on to super.
                        return findElementSample(symbol).map(this::openChemical).orElse(false);
                    }
                }
            }
            // In the periodic view nothing else in the section responds to clicks.
            return false;
        }

        if (inside(mouseX, mouseY, this.leftPos + LIST_X, this.topPos + LIST_Y,
                LIST_WIDTH, LIST_ROW_HEIGHT * VISIBLE_ROWS)) {
            final int visibleIndex = (int) ((mouseY - this.topPos - LIST_Y) / LIST_ROW_HEIGHT);
            final int entryIndex = this.chemicalScrollOffset + visibleIndex;
            if (entryIndex >= 0 && entryIndex < this.filteredChemicals.size()) {
                this.selectedChemicalKey = this.filteredChemicals.get(entryIndex).sampleKey();
                this.searchBox.setFocused(false);
                return true;
            }
        }
        // Clicks outside the list are passed on to the compound's reaction and decomposition
        // slots.
        return handleChemicalProcessClick(mouseX, mouseY);
    }

    /**
     * Uses the same slot positions as renderCompoundDetails. Elements have no diagrams, so only a
     * selected compound can match.
     */
    private boolean handleChemicalProcessClick(final double mouseX, final double mouseY) {
        final ChemicalSample selected = selectedChemical();
        if (selected == null || selected.kind() != ChemicalKind.COMPOUND) {
            return false;
        }
        final ChemicalReaction reaction = reactionFor(selected);
        if (reaction != null) {
            for (int index = 0; index < reaction.inputs().size(); index++) {
                // Inputs fill a grid three wide: input 4 is in column 1 of row 1, 20 pixels across
                // and 19 down from the first slot.
                final int x = this.leftPos + DETAIL_X + 8 + index % 3 * RECIPE_SLOT_SIZE;
                final int y = this.topPos + CHEMICAL_REACTION_SLOT_Y + index / 3 * CHEMICAL_PROCESS_ROW_STRIDE;
                if (inside(mouseX, mouseY, x, y, 18, 18)) {
                    return openChemical(reaction.inputs().get(index).sample());
                }
            }
            // The output slot is centred on the input rows, so its y depends on how many inputs
            // the reaction has.
            final int outputY = this.topPos + centeredChemicalSlotY(CHEMICAL_REACTION_SLOT_Y, reaction.inputs().size());
            if (inside(mouseX, mouseY, this.leftPos + DETAIL_X + 86, outputY, 18, 18)) {
                return openChemical(reaction.output().sample());
            }
        }

        // Decomposition slots are tested even when a reaction exists, because both diagrams are
        // drawn one above the other.
        final CompoundDecomposition decomposition = CompoundDecompositionCatalog.find(selected).orElse(null);
        if (decomposition == null) {
            return false;
        }
        // Here the single input is centred on the output rows, mirroring the reaction layout.
        final int inputY = this.topPos + centeredChemicalSlotY(CHEMICAL_DECOMPOSITION_SLOT_Y, decomposition.outputs().size());
        if (inside(mouseX, mouseY, this.leftPos + DETAIL_X + 8, inputY, 18, 18)) {
            return openChemical(decomposition.input().sample());
        }
        for (int index = 0; index < decomposition.outputs().size(); index++) {
            final int x = this.leftPos + DETAIL_X + 46 + index % 3 * RECIPE_SLOT_SIZE;
            final int y = this.topPos + CHEMICAL_DECOMPOSITION_SLOT_Y + index / 3 * CHEMICAL_PROCESS_ROW_STRIDE;
            if (inside(mouseX, mouseY, x, y, 18, 18)) {
                return openChemical(decomposition.outputs().get(index).sample());
            }
        }
        return false;
    }

    /**
     * Tests the generator tabs, then the recipe grid when it is visible, then the machine tiles.
     * The tabs respond only while the selected kind is the generator.
     */
    private boolean handleMachineClick(final double mouseX, final double mouseY) {
        if (this.selectedMachineKind == ChemistryMachineKind.GENERATOR) {
            final GeneratorView[] views = GeneratorView.values();
            for (int index = 0; index < views.length; index++) {
                final int x = this.leftPos + GENERATOR_TAB_X + index * (GENERATOR_TAB_WIDTH + GENERATOR_TAB_GAP);
                if (inside(mouseX, mouseY, x, this.topPos + GENERATOR_TAB_Y, GENERATOR_TAB_WIDTH, GENERATOR_TAB_HEIGHT)) {
                    this.generatorView = views[index];
                    // Switching generator tab starts the fuel list from the top again.
                    this.fuelScrollOffset = 0;
                    return true;
                }
            }
        }

        final ChemistryMachineGuide.Entry selectedEntry = selectedMachine();
        // The fuel list covers the recipe grid's area, so grid clicks are ignored while it is
        // shown.
        final boolean showingFuelList = selectedEntry != null
                && selectedEntry.kind() == ChemistryMachineKind.GENERATOR
                && this.generatorView == GeneratorView.FUELS;
        if (selectedEntry != null && !showingFuelList
                && handleComponentRecipeClick(mouseX, mouseY, selectedEntry.craftingGrid())) {
            return true;
        }

        // Number of tiles on screen. It is below five near the end of a short list and zero when
        // the filter leaves nothing.
        final int visibleCount = Math.min(VISIBLE_MACHINE_ROWS,
                Math.max(0, this.machineEntries.size() - this.machineScrollOffset));
        for (int visibleIndex = 0; visibleIndex < visibleCount; visibleIndex++) {
            final int index = this.machineScrollOffset + visibleIndex;
            final int y = this.topPos + MACHINE_TILE_Y + visibleIndex * (MACHINE_TILE_HEIGHT + MACHINE_TILE_GAP);
            if (inside(mouseX, mouseY, this.leftPos + MACHINE_TILE_X, y, MACHINE_TILE_WIDTH, MACHINE_TILE_HEIGHT)) {
                final ChemistryMachineKind selected = this.machineEntries.get(index).kind();
                // Picking a different machine returns the generator to its recipe tab and clears
                // the fuel and description scroll positions.
                if (selected != this.selectedMachineKind) {
                    this.generatorView = GeneratorView.RECIPE;
                    this.fuelScrollOffset = 0;
                    this.machineDescriptionScrollLine = 0;
                }
                this.selectedMachineKind = selected;
                return true;
            }
        }
        return false;
    }

    private boolean handleEquipmentClick(final double mouseX, final double mouseY) {
        // Recipe slots are tested before the tile list. A selection hidden by the search has no
        // grid on screen and is skipped.
        final ChemistryEquipmentGuide.Entry selectedEntry = selectedEquipment();
        if (selectedEntry != null && handleComponentRecipeClick(mouseX, mouseY, selectedEntry.craftingGrid())) {
            return true;
        }
        final int visibleCount = Math.min(VISIBLE_EQUIPMENT_ROWS,
                Math.max(0, this.equipmentEntries.size() - this.equipmentScrollOffset));
        for (int visibleIndex = 0; visibleIndex < visibleCount; visibleIndex++) {
            final int entryIndex = this.equipmentScrollOffset + visibleIndex;
            final int y = this.topPos + EQUIPMENT_TILE_Y + visibleIndex * (EQUIPMENT_TILE_HEIGHT + EQUIPMENT_TILE_GAP);
            if (inside(mouseX, mouseY, this.leftPos + EQUIPMENT_TILE_X, y, EQUIPMENT_TILE_WIDTH, EQUIPMENT_TILE_HEIGHT)) {
                final String selected = this.equipmentEntries.get(entryIndex).id();
                // The description scroll resets only when the selected id actually changes.
                if (!selected.equals(this.selectedEquipmentId)) {
                    this.equipmentDescriptionScrollLine = 0;
                }
                this.selectedEquipmentId = selected;
                return true;
            }
        }
        return false;
    }

    /**
     * A clicked ingredient opens its chemical if it is a discovered sample. Otherwise, if it is
     * the result item of a component entry, the journal jumps to that component in the components
     * section. Any other ingredient ends the test without handling the click.
     */
    private boolean handleComponentRecipeClick(final double mouseX, final double mouseY, final List<ItemStack> craftingGrid) {
        for (int index = 0; index < craftingGrid.size(); index++) {
            // Grid index 5 is column 2 of row 1, 40 pixels across and 20 down from RECIPE_GRID_X
            // and RECIPE_GRID_Y.
            final int x = this.leftPos + RECIPE_GRID_X + index % 3 * RECIPE_SLOT_SIZE;
            final int y = this.topPos + RECIPE_GRID_Y + index / 3 * RECIPE_SLOT_SIZE;
            if (!inside(mouseX, mouseY, x, y, 18, 18)) {
                continue;
            }

            final ItemStack ingredient = craftingGrid.get(index);
            final ChemicalSample sample = ModItems.sampleForStack(ingredient).orElse(null);
            if (sample != null && openChemical(sample)) {
                return true;
            }

            // Components are matched by item type alone, and an empty slot never matches.
            final ChemistryEquipmentGuide.Entry component = ChemistryEquipmentGuide.componentEntries().stream()
                    .filter(entry -> !ingredient.isEmpty() && ingredient.getItem() == entry.resultStack().getItem())
                    .findFirst()
                    .orElse(null);
            if (component == null) {
                return false;
            }

            // The stored components query is cleared first, so the refilter inside switchSection
            // cannot hide the target.
            this.searchQueries.put(JournalSection.COMPONENTS, "");
            switchSection(JournalSection.COMPONENTS);
            // Assigned after switchSection, which may have selected the first entry, so the target
            // takes precedence.
            this.selectedEquipmentId = component.id();
            final int componentIndex = IntStream.range(0, this.equipmentEntries.size())
                    .filter(entryIndex -> this.equipmentEntries.get(entryIndex).id().equals(component.id()))
                    .findFirst()
                    .orElse(0);
            final int maxOffset = Math.max(0, this.equipmentEntries.size() - VISIBLE_EQUIPMENT_ROWS);
            // Scrolls so the target appears as the third row when there is room: index 8 in a list
            // of 10 gives min(5, 6) = 5.
            this.equipmentScrollOffset = Math.min(maxOffset, Math.max(0, componentIndex - 2));
            return true;
        }
        return false;
    }

    /**
     * Applies the category and then the query to allEntries, and clamps scrollOffset to the new
     * size. The selection is kept only if it survived the filter. Otherwise the first match is
     * selected, or null when nothing matches, and the detail scrolls reset.
     */
    private void refreshFilteredEntries() {
        final String query = searchQuery(JournalSection.ANALYSIS);
        this.filteredEntries = this.allEntries.stream()
                .filter(entry -> this.category.matches(entry.composition()))
                .filter(entry -> query.isEmpty() || entry.searchText().contains(query))
                .toList();
        final int maxOffset = Math.max(0, this.filteredEntries.size() - VISIBLE_ROWS);
        this.scrollOffset = Math.min(this.scrollOffset, maxOffset);
        if (this.selectedItemId == null || this.filteredEntries.stream().noneMatch(entry -> entry.itemId().equals(this.selectedItemId))) {
            this.selectedItemId = this.filteredEntries.isEmpty() ? null : this.filteredEntries.getFirst().itemId();
            this.outputScrollRow = 0;
            this.itemDescriptionScrollLine = 0;
        }
    }

    /**
     * Works like refreshFilteredEntries, but for chemicals. The kind comes from the view, with the
     * periodic view counting as elements, and results are sorted by localized name.
     */
    private void refreshFilteredChemicals() {
        final String query = searchQuery(JournalSection.CHEMICALS);
        final ChemicalKind kind = this.chemicalView == ChemicalView.COMPOUNDS
                ? ChemicalKind.COMPOUND : ChemicalKind.ELEMENT;
        this.filteredChemicals = this.discoveredChemicals.stream()
                .filter(sample -> sample.kind() == kind)
                .filter(sample -> query.isEmpty() || chemicalSearchText(sample).contains(query))
                .sorted(Comparator.comparing(sample -> ChemicalText.unitName(sample.unit()).getString(), String.CASE_INSENSITIVE_ORDER))
                .toList();
        final int maxOffset = Math.max(0, this.filteredChemicals.size() - VISIBLE_ROWS);
        this.chemicalScrollOffset = Math.min(this.chemicalScrollOffset, maxOffset);
        if (this.selectedChemicalKey == null
                || this.filteredChemicals.stream().noneMatch(sample -> sample.sampleKey().equals(this.selectedChemicalKey))) {
            this.selectedChemicalKey = this.filteredChemicals.isEmpty() ? null : this.filteredChemicals.getFirst().sampleKey();
        }
    }

    /**
     * The machine selection is kept even when the filter empties the list. selectedMachine then
     * returns null, and no details are drawn until a matching entry comes back.
     */
    private void refreshFilteredMachineEntries() {
        final String query = searchQuery(this.section);
        this.machineEntries = this.allMachineEntries.stream()
                .filter(entry -> query.isEmpty() || machineSearchText(entry).contains(query))
                .toList();
        final int maxOffset = Math.max(0, this.machineEntries.size() - VISIBLE_MACHINE_ROWS);
        this.machineScrollOffset = Math.min(this.machineScrollOffset, maxOffset);
        if (!this.machineEntries.isEmpty() && this.machineEntries.stream()
                .noneMatch(entry -> entry.kind() == this.selectedMachineKind)) {
            this.selectedMachineKind = this.machineEntries.getFirst().kind();
            this.generatorView = GeneratorView.RECIPE;
            this.fuelScrollOffset = 0;
            this.machineDescriptionScrollLine = 0;
        }
    }

    /**
     * Matches on the entry's id, item name, translated description and ingredient names. As with
     * machines, an empty result leaves the old selection stored.
     */
    private void refreshFilteredEquipmentEntries() {
        final String query = searchQuery(this.section);
        this.equipmentEntries = this.allEquipmentEntries.stream()
                .filter(entry -> query.isEmpty() || equipmentSearchText(entry).contains(query))
                .toList();
        final int maxOffset = Math.max(0, this.equipmentEntries.size() - VISIBLE_EQUIPMENT_ROWS);
        this.equipmentScrollOffset = Math.min(this.equipmentScrollOffset, maxOffset);
        if (!this.equipmentEntries.isEmpty() && this.equipmentEntries.stream()
                .noneMatch(entry -> entry.id().equals(this.selectedEquipmentId))) {
            this.selectedEquipmentId = this.equipmentEntries.getFirst().id();
            this.equipmentDescriptionScrollLine = 0;
        }
    }

    /**
     * Dispatches to the refresh for the open section. Home has no list, so its case does nothing.
     */
    private void refreshCurrentSearchResults() {
        switch (this.section) {
            case ANALYSIS -> refreshFilteredEntries();
            case CHEMICALS -> refreshFilteredChemicals();
            case MACHINES, ENERGY -> refreshFilteredMachineEntries();
            case COMPONENTS, TRANSPORT, STORAGE, OTHER -> refreshFilteredEquipmentEntries();
            case HOME -> {
            }
        }
    }

    private void updateSearchWidgets() {
        // Guards against calls made before init has created the widgets.
        if (this.searchBox == null || this.clearSearchButton == null) {
            return;
        }
        final boolean visible = isSearchableSection();
        // Analysis and chemicals have a tab row at y 52, so their box sits below it at SEARCH_Y.
        // The list sections use the row that the tabs would take.
        final int searchY = this.section == JournalSection.ANALYSIS || this.section == JournalSection.CHEMICALS
                ? SEARCH_Y
                : LIST_SECTION_SEARCH_Y;
        this.searchBox.visible = visible;
        this.searchBox.setY(this.topPos + searchY);
        this.clearSearchButton.visible = visible;
        // The clear button is clickable only while the box holds non-blank text.
        this.clearSearchButton.active = visible && !this.searchBox.getValue().isBlank();
        this.clearSearchButton.setY(this.topPos + searchY);
    }

    private boolean isSearchableSection() {
        return this.section != JournalSection.HOME;
    }

    /**
     * A section with no stored query counts as empty. Surrounding spaces are stripped, so a query
     * of only spaces matches everything.
     */
    private String searchQuery(final JournalSection querySection) {
        return this.searchQueries.getOrDefault(querySection, "").strip().toLowerCase(Locale.ROOT);
    }

    /**
     * Joins the kind id, item name, translated description and ingredient names into one lowercase
     * string, so any of them can match a query.
     */
    private static String machineSearchText(final ChemistryMachineGuide.Entry entry) {
        final StringBuilder text = new StringBuilder(entry.kind().id()).append(' ')
                .append(entry.machineStack().getHoverName().getString()).append(' ')
                .append(Component.translatable(entry.descriptionKey()).getString());
        appendIngredientKeywords(text, entry.craftingGrid());
        return text.toString().toLowerCase(Locale.ROOT);
    }

    private static String equipmentSearchText(final ChemistryEquipmentGuide.Entry entry) {
        final StringBuilder text = new StringBuilder(entry.id()).append(' ')
                .append(entry.resultStack().getHoverName().getString()).append(' ')
                .append(Component.translatable(entry.descriptionKey()).getString());
        appendIngredientKeywords(text, entry.craftingGrid());
        return text.toString().toLowerCase(Locale.ROOT);
    }

    /**
     * Empty slots add nothing, and each ingredient's name is preceded by a space so words from
     * different parts do not run together.
     */
    private static void appendIngredientKeywords(final StringBuilder text, final List<ItemStack> ingredients) {
        for (final ItemStack ingredient : ingredients) {
            if (!ingredient.isEmpty()) {
                text.append(' ').append(ingredient.getHoverName().getString());
            }
        }
    }

    /**
     * Jumps to a discovered chemical by opening the chemical section in the list view for its
     * kind. It sets the section directly instead of calling switchSection, so machine and
     * equipment offsets are left as they were. It returns false and changes nothing for null or
     * undiscovered samples.
     */
    private boolean openChemical(final ChemicalSample sample) {
        // Discovery is checked by reference against the journal's chemical list.
        if (sample == null || this.discoveredChemicals.stream().noneMatch(known -> known == sample)) {
            return false;
        }
        this.section = JournalSection.CHEMICALS;
        this.chemicalView = sample.kind() == ChemicalKind.ELEMENT ? ChemicalView.ELEMENTS : ChemicalView.COMPOUNDS;
        this.selectedChemicalKey = sample.sampleKey();
        // The chemical query is cleared so the target cannot be filtered out, and the box text is
        // cleared to match.
        this.searchQueries.put(JournalSection.CHEMICALS, "");
        this.searchBox.setValue("");
        this.searchBox.setFocused(false);
        updateSearchWidgets();
        // Refiltering after the key is set keeps the target selected, because it has the view's
        // kind and passes the empty query.
        refreshFilteredChemicals();
        final int selectedIndex = IntStream.range(0, this.filteredChemicals.size())
                .filter(index -> this.filteredChemicals.get(index) == sample)
                .findFirst()
                .orElse(0);
        final int maxOffset = Math.max(0, this.filteredChemicals.size() - VISIBLE_ROWS);
        // Same placement as the component jump: the target shows as the third row when possible,
        // clamped to the list end.
        this.chemicalScrollOffset = Math.min(maxOffset, Math.max(0, selectedIndex - 2));
        return true;
    }

    private void renderHeader(final GuiGraphicsExtractor graphics, final int mouseX, final int mouseY) {
        // The title is the translatable component passed to the Screen constructor.
        graphics.text(this.font, this.title, this.leftPos + 10, this.topPos + 9, 0xFF17373A, false);
        final int closeX = this.leftPos + IMAGE_WIDTH - 21;
        final int closeY = this.topPos + 5;
        if (inside(mouseX, mouseY, closeX, closeY, 15, 15)) {
            graphics.fill(closeX, closeY, closeX + 15, closeY + 15, 0x55313F42);
        }
        graphics.centeredText(this.font, "x", closeX + 7, closeY + 3, TEXT_COLOR);
    }

    /**
     * The selected tab gets the strongest fill, a hovered tab a lighter one, and the rest a
     * neutral fill. The term (height - 9) / 2 centres a nine-pixel text line vertically.
     */
    private void renderSectionTabs(final GuiGraphicsExtractor graphics, final int mouseX, final int mouseY) {
        final List<JournalSection> sections = visibleSectionTabs();
        for (int index = 0; index < sections.size(); index++) {
            final JournalSection tab = sections.get(index);
            final int x = this.leftPos + SECTION_TAB_X + index * (SECTION_TAB_WIDTH + SECTION_TAB_GAP);
            final int y = this.topPos + SECTION_TAB_Y;
            final boolean selected = tab == this.section;
            final boolean hovered = inside(mouseX, mouseY, x, y, SECTION_TAB_WIDTH, SECTION_TAB_HEIGHT);
            final int fill = selected ? 0xFF4AABB3 : hovered ? 0xFFC2DFE1 : 0xFFE8EFF0;
            graphics.fill(x, y, x + SECTION_TAB_WIDTH, y + SECTION_TAB_HEIGHT, fill);
            graphics.outline(x, y, SECTION_TAB_WIDTH, SECTION_TAB_HEIGHT, selected ? 0xFF2B686D : 0xFF81999B);
            graphics.centeredText(this.font, Component.translatable(tab.labelKey), x + SECTION_TAB_WIDTH / 2,
                    y + (SECTION_TAB_HEIGHT - 9) / 2, TEXT_COLOR);
        }
    }

    private void renderHome(final GuiGraphicsExtractor graphics, final int mouseX, final int mouseY) {
        graphics.centeredText(this.font, Component.translatable("screen.kelimchemistry.research_journal.home.title"),
                this.leftPos + IMAGE_WIDTH / 2, this.topPos + 43, TEXT_COLOR);
        drawWrappedSmall(graphics, Component.translatable("screen.kelimchemistry.research_journal.home.description"),
                this.leftPos + 24, this.topPos + 59, TEXT_COLOR,
                IMAGE_WIDTH - 48, 5);

        final List<JournalSection> sections = homeSections();
        // Icons are paired with homeSections by index, so both lists must keep the same length and
        // order.
        final List<ItemStack> icons = List.of(
                new ItemStack(Items.DIAMOND),
                ModItems.ELEMENT_H.toStack(),
                ModItems.CHEMICAL_ANALYZER.toStack(),
                ModItems.RESISTANCE_HEATER.toStack(),
                ModItems.COMBUSTION_GENERATOR.toStack(),
                ModItems.ITEM_CABLE.toStack(),
                ModItems.STORAGE_SERVER.toStack(),
                ModItems.RESEARCH_JOURNAL.toStack());
        for (int index = 0; index < sections.size(); index++) {
            renderHomeTile(graphics, mouseX, mouseY,
                    this.leftPos + homeTileX(index), this.topPos + homeTileY(index),
                    icons.get(index), Component.translatable(sections.get(index).labelKey));
        }
    }

    private void renderHomeTile(final GuiGraphicsExtractor graphics, final int mouseX, final int mouseY,
                                final int x, final int y, final ItemStack icon, final Component label) {
        final boolean hovered = inside(mouseX, mouseY, x, y, HOME_TILE_WIDTH, HOME_TILE_HEIGHT);
        graphics.fill(x, y, x + HOME_TILE_WIDTH, y + HOME_TILE_HEIGHT, hovered ? 0xFFE0EEEE : 0xFFF4F7F3);
        graphics.outline(x, y, HOME_TILE_WIDTH, HOME_TILE_HEIGHT, hovered ? 0xFF38949C : 0xFF91A6A5);
        if (!icon.isEmpty()) {
            graphics.item(icon, x + 8, y + 10);
        }
        // The label is small text beside the 16-pixel icon, clipped to 36 pixels.
        drawSmallText(graphics, label, x + 29, y + 14, TEXT_COLOR, 36);
    }

    private void renderItems(final GuiGraphicsExtractor graphics, final int mouseX, final int mouseY) {
        renderCategoryTabs(graphics, mouseX, mouseY);
        renderEntryList(graphics, mouseX, mouseY);
        renderItemDetails(graphics);
    }

    private void renderChemicals(final GuiGraphicsExtractor graphics, final int mouseX, final int mouseY) {
        renderChemicalTabs(graphics, mouseX, mouseY);
        // The periodic view replaces both the list and the detail pane.
        if (this.chemicalView == ChemicalView.PERIODIC) {
            renderPeriodicTable(graphics, mouseX, mouseY);
            return;
        }
        renderChemicalList(graphics, mouseX, mouseY);
        renderChemicalDetails(graphics);
    }

    private void renderChemicalTabs(final GuiGraphicsExtractor graphics, final int mouseX, final int mouseY) {
        final ChemicalView[] views = ChemicalView.values();
        for (int index = 0; index < views.length; index++) {
            final ChemicalView view = views[index];
            final int x = this.leftPos + CHEMICAL_TAB_X + index * (CHEMICAL_TAB_WIDTH + CHEMICAL_TAB_GAP);
            final int y = this.topPos + CHEMICAL_TAB_Y;
            final boolean selected = view == this.chemicalView;
            final boolean hovered = inside(mouseX, mouseY, x, y, CHEMICAL_TAB_WIDTH, CHEMICAL_TAB_HEIGHT);
            final int fill = selected ? 0xFF77BEC3 : hovered ? 0xFFD4E7E8 : 0xFFF0F4F4;
            graphics.fill(x, y, x + CHEMICAL_TAB_WIDTH, y + CHEMICAL_TAB_HEIGHT, fill);
            graphics.outline(x, y, CHEMICAL_TAB_WIDTH, CHEMICAL_TAB_HEIGHT, selected ? 0xFF2B686D : 0xFF9BADAE);
            graphics.centeredText(this.font, Component.translatable(view.shortLabelKey), x + CHEMICAL_TAB_WIDTH / 2,
                    y + (CHEMICAL_TAB_HEIGHT - 9) / 2, TEXT_COLOR);
        }
    }

    private void renderPeriodicTable(final GuiGraphicsExtractor graphics, final int mouseX, final int mouseY) {
        // Reads the live box text, stripped and lowercased like searchQuery, to highlight matching
        // discovered cells.
        final String query = this.searchBox == null ? "" : this.searchBox.getValue().strip().toLowerCase(Locale.ROOT);
        for (int row = 0; row < PERIODIC_TABLE.size(); row++) {
            final List<String> cells = PERIODIC_TABLE.get(row);
            for (int column = 0; column < cells.size(); column++) {
                final String symbol = cells.get(column);
                if (symbol.isBlank()) {
                    continue;
                }
                final int x = this.leftPos + PERIODIC_X + column * PERIODIC_CELL_WIDTH;
                final int y = this.topPos + PERIODIC_Y + row * (PERIODIC_CELL_HEIGHT + PERIODIC_CELL_GAP_Y);
                if (symbol.startsWith("*")) {
                    graphics.centeredText(this.font, symbol, x + (PERIODIC_CELL_WIDTH - 1) / 2, y + 2, MUTED_TEXT_COLOR);
                    continue;
                }
                final ChemicalSample sample = findElementSample(symbol).orElse(null);
                // Discovery is a reference check against the journal's chemicals. sample is null
                // when no element sample has this symbol.
                final boolean discovered = sample != null && this.discoveredChemicals.stream().anyMatch(known -> known == sample);
                final boolean hovered = inside(mouseX, mouseY, x, y, PERIODIC_CELL_WIDTH - 1, PERIODIC_CELL_HEIGHT);
                // Only discovered cells can be highlighted, so a search never reveals which
                // undiscovered element matches.
                final boolean searchMatch = discovered && !query.isEmpty() && chemicalSearchText(sample).contains(query);
                // Discovered cells use the element's colour moved 62 percent of the way to white.
                // Other cells get one of two greys, depending on whether a sample exists for the
                // symbol.
                final int fill = discovered
                        ? lighten(sample.color(), 0.62F)
                        : sample == null ? 0xFFE8ECEA : 0xFFD3DADB;
                final int outline = searchMatch ? 0xFFE0A72E : hovered ? 0xFF2F8F98
                        : discovered ? 0xFF557F82 : 0xFFB5C0BF;
                graphics.fill(x, y, x + PERIODIC_CELL_WIDTH - 1, y + PERIODIC_CELL_HEIGHT, fill);
                graphics.outline(x, y, PERIODIC_CELL_WIDTH - 1, PERIODIC_CELL_HEIGHT, outline);
                // Supported but undiscovered elements show a question mark. Unsupported symbols
                // still show their letters, in the muted colour.
                final String label = sample != null && !discovered
                        ? "?"
                        : symbol;
                drawTinyCenteredText(graphics, label, x + (PERIODIC_CELL_WIDTH - 1) / 2, y + (PERIODIC_CELL_HEIGHT - 6) / 2,
                        discovered ? TEXT_COLOR : MUTED_TEXT_COLOR);
            }
        }
    }

    private void renderChemicalList(final GuiGraphicsExtractor graphics, final int mouseX, final int mouseY) {
        if (this.filteredChemicals.isEmpty()) {
            drawSmallText(graphics, Component.translatable("screen.kelimchemistry.research_journal.chemicals.no_results"),
                    this.leftPos + LIST_X + 6, this.topPos + LIST_Y + 8, MUTED_TEXT_COLOR, LIST_WIDTH - 12);
            return;
        }
        // No lower bound of zero is needed here, because the refresh and openChemical always clamp
        // the offset to the list size minus five.
        final int visibleCount = Math.min(VISIBLE_ROWS, this.filteredChemicals.size() - this.chemicalScrollOffset);
        for (int visibleIndex = 0; visibleIndex < visibleCount; visibleIndex++) {
            final ChemicalSample sample = this.filteredChemicals.get(this.chemicalScrollOffset + visibleIndex);
            final int x = this.leftPos + LIST_X;
            final int y = this.topPos + LIST_Y + visibleIndex * LIST_ROW_HEIGHT;
            final boolean selected = sample.sampleKey().equals(this.selectedChemicalKey);
            final boolean hovered = inside(mouseX, mouseY, x, y, LIST_WIDTH - 4, LIST_ROW_HEIGHT - 2);
            graphics.fill(x, y, x + LIST_WIDTH - 4, y + LIST_ROW_HEIGHT - 2,
                    selected ? 0xFFB4E0E2 : hovered ? 0xFFE4EEEE : 0xFFF7F9F6);
            if (selected) {
                graphics.fill(x, y, x + 2, y + LIST_ROW_HEIGHT - 2, 0xFF3597A0);
            }
            final ItemStack stack = sampleStack(sample);
            if (!stack.isEmpty()) {
                graphics.item(stack, x + 4, y + 2);
            }
            drawSmallText(graphics, ChemicalText.unitName(sample.unit()), x + 23, y + 4, TEXT_COLOR, LIST_WIDTH - 31);
            drawSmallText(graphics, Component.literal(sample.symbol()), x + 23, y + 12, MUTED_TEXT_COLOR, LIST_WIDTH - 31);
        }
        renderChemicalScrollbar(graphics);
    }

    /**
     * With 12 chemicals the track is 108 pixels and the thumb is max(18, 108 * 5 / 12) = 45. At
     * offset 7 of 7 the thumb sits 63 pixels down. The early return keeps maxOffset at least 1 for
     * the division.
     */
    private void renderChemicalScrollbar(final GuiGraphicsExtractor graphics) {
        if (this.filteredChemicals.size() <= VISIBLE_ROWS) {
            return;
        }
        final int trackX = this.leftPos + LIST_X + LIST_WIDTH - 3;
        final int trackY = this.topPos + LIST_Y;
        final int trackHeight = LIST_ROW_HEIGHT * VISIBLE_ROWS - 2;
        final int thumbHeight = Math.max(18, trackHeight * VISIBLE_ROWS / this.filteredChemicals.size());
        final int maxOffset = this.filteredChemicals.size() - VISIBLE_ROWS;
        final int thumbY = trackY + (trackHeight - thumbHeight) * this.chemicalScrollOffset / maxOffset;
        graphics.fill(trackX, trackY, trackX + 2, trackY + trackHeight, 0xFFCED9D9);
        graphics.fill(trackX, thumbY, trackX + 2, thumbY + thumbHeight, 0xFF4A9DA4);
    }

    /**
     * Draws the selected chemical's large icon, name and symbol or formula, then the element or
     * compound section below. With no selection it shows a prompt instead.
     */
    private void renderChemicalDetails(final GuiGraphicsExtractor graphics) {
        final ChemicalSample sample = selectedChemical();
        if (sample == null) {
            graphics.centeredText(this.font, Component.translatable("screen.kelimchemistry.research_journal.chemicals.select"),
                    this.leftPos + DETAIL_X + DETAIL_WIDTH / 2, this.topPos + 112, MUTED_TEXT_COLOR);
            return;
        }
        final int detailLeft = this.leftPos + DETAIL_X;
        final ItemStack stack = sampleStack(sample);
        if (!stack.isEmpty()) {
            drawLargeItem(graphics, stack, detailLeft + 8, this.topPos + 53);
        }
        drawSmallText(graphics, ChemicalText.unitName(sample.unit()), detailLeft + 47, this.topPos + 54, TEXT_COLOR, DETAIL_WIDTH - 55);
        drawSmallText(graphics, Component.translatable(sample.kind() == ChemicalKind.ELEMENT
                        ? "screen.kelimchemistry.research_journal.chemicals.symbol"
                        : "screen.kelimchemistry.research_journal.chemicals.formula",
                        sample.symbol()),
                detailLeft + 47, this.topPos + 66, MUTED_TEXT_COLOR, DETAIL_WIDTH - 55);
        final Component description = ChemicalText.unitDescription(sample.unit());
        // The description wraps to at most three lines and is skipped when its text is blank.
        if (!description.getString().isBlank()) {
            drawWrappedSmall(graphics, description, detailLeft + 47, this.topPos + 78, TEXT_COLOR, DETAIL_WIDTH - 55, 3);
        }
        if (sample.kind() == ChemicalKind.ELEMENT) {
            renderElementDetails(graphics, sample, detailLeft);
        } else {
            renderCompoundDetails(graphics, sample, detailLeft);
        }
    }

    private void renderElementDetails(final GuiGraphicsExtractor graphics, final ChemicalSample sample, final int detailLeft) {
        // Counts every discovered item whose composition lists this element, ignoring the current
        // category and search filter. The count is recomputed on every frame.
        final long sourceCount = this.allEntries.stream()
                .map(JournalEntry::composition)
                .filter(Objects::nonNull)
                .filter(composition -> composition.outputs().stream()
                        .anyMatch(amount -> ChemicalSample.fromUnit(amount.unit()).orElse(null) == sample))
                .count();
        // Counts registered reactions that use this element as an input.
        final long reactionCount = ChemicalReactionRegistry.all().stream()
                .filter(reaction -> reaction.inputs().stream().anyMatch(input -> input.sample() == sample))
                .count();
        graphics.text(this.font, Component.translatable("screen.kelimchemistry.research_journal.chemicals.element"),
                detailLeft + 8, this.topPos + 111, TEXT_COLOR, false);
        drawWrappedSmall(graphics, Component.translatable("screen.kelimchemistry.research_journal.chemicals.element.sources", sourceCount),
                detailLeft + 8, this.topPos + 126, TEXT_COLOR, DETAIL_WIDTH - 16, 2);
        drawWrappedSmall(graphics, Component.translatable("screen.kelimchemistry.research_journal.chemicals.element.reactions", reactionCount),
                detailLeft + 8, this.topPos + 151, TEXT_COLOR, DETAIL_WIDTH - 16, 2);
        drawWrappedSmall(graphics, Component.translatable("screen.kelimchemistry.research_journal.chemicals.click_hint"),
                detailLeft + 8, this.topPos + 179, MUTED_TEXT_COLOR, DETAIL_WIDTH - 16, 3);
    }

    private void renderCompoundDetails(final GuiGraphicsExtractor graphics, final ChemicalSample sample, final int detailLeft) {
        graphics.text(this.font, Component.translatable("screen.kelimchemistry.research_journal.chemicals.reactor_recipe"),
                detailLeft + 8, this.topPos + CHEMICAL_REACTION_TITLE_Y, TEXT_COLOR, false);
        // This layout matches handleChemicalProcessClick and renderChemicalTooltip, so the three
        // must change together.
        final ChemicalReaction reaction = reactionFor(sample);
        if (reaction == null) {
            drawSmallText(graphics,
                    Component.translatable("screen.kelimchemistry.research_journal.chemicals.no_reaction"),
                    detailLeft + 8, this.topPos + CHEMICAL_REACTION_SLOT_Y + 4,
                    MUTED_TEXT_COLOR, DETAIL_WIDTH - 16);
        } else {
            for (int index = 0; index < reaction.inputs().size(); index++) {
                final int x = detailLeft + 8 + index % 3 * RECIPE_SLOT_SIZE;
                final int y = this.topPos + CHEMICAL_REACTION_SLOT_Y + index / 3 * CHEMICAL_PROCESS_ROW_STRIDE;
                renderChemicalSlot(graphics, reaction.inputs().get(index), x, y);
            }
            // With four inputs there are two rows, and the output is drawn (2 - 1) * 19 / 2 = 9
            // pixels below the first row.
            final int outputY = this.topPos + centeredChemicalSlotY(CHEMICAL_REACTION_SLOT_Y, reaction.inputs().size());
            graphics.centeredText(this.font, ">", detailLeft + 76, outputY + 4, 0xFF388D95);
            renderChemicalSlot(graphics, reaction.output(), detailLeft + 86, outputY);
            drawSmallText(graphics, Component.translatable("screen.kelimchemistry.research_journal.chemicals.process_energy",
                            reaction.energyPerTick()),
                    detailLeft + 110, this.topPos + CHEMICAL_REACTION_SLOT_Y + 1, MUTED_TEXT_COLOR, DETAIL_WIDTH - 118);
            drawSmallText(graphics, Component.translatable("screen.kelimchemistry.research_journal.chemicals.process_time",
                            reaction.processTime()),
                    detailLeft + 110, this.topPos + CHEMICAL_REACTION_SLOT_Y + 13, MUTED_TEXT_COLOR, DETAIL_WIDTH - 118);
        }

        graphics.text(this.font, Component.translatable("screen.kelimchemistry.research_journal.chemicals.decomposition"),
                detailLeft + 8, this.topPos + CHEMICAL_DECOMPOSITION_TITLE_Y, TEXT_COLOR, false);
        // The decomposition title is drawn even when no decomposition exists, leaving the area
        // below it empty.
        final CompoundDecomposition decomposition = CompoundDecompositionCatalog.find(sample).orElse(null);
        if (decomposition == null) {
            return;
        }
        final int inputY = this.topPos + centeredChemicalSlotY(CHEMICAL_DECOMPOSITION_SLOT_Y, decomposition.outputs().size());
        renderChemicalSlot(graphics, decomposition.input(), detailLeft + 8, inputY);
        graphics.centeredText(this.font, ">", detailLeft + 37, inputY + 4, 0xFF388D95);
        for (int index = 0; index < decomposition.outputs().size(); index++) {
            final int x = detailLeft + 46 + index % 3 * RECIPE_SLOT_SIZE;
            final int y = this.topPos + CHEMICAL_DECOMPOSITION_SLOT_Y + index / 3 * CHEMICAL_PROCESS_ROW_STRIDE;
            renderChemicalSlot(graphics, decomposition.outputs().get(index), x, y);
        }
        drawSmallText(graphics, Component.translatable("screen.kelimchemistry.research_journal.chemicals.process_energy",
                        decomposition.energyPerTick()),
                detailLeft + 110, this.topPos + CHEMICAL_DECOMPOSITION_SLOT_Y + 1, MUTED_TEXT_COLOR, DETAIL_WIDTH - 118);
        drawSmallText(graphics, Component.translatable("screen.kelimchemistry.research_journal.chemicals.process_time",
                        decomposition.processTime()),
                detailLeft + 110, this.topPos + CHEMICAL_DECOMPOSITION_SLOT_Y + 13, MUTED_TEXT_COLOR, DETAIL_WIDTH - 118);
    }

    private void renderChemicalSlot(final GuiGraphicsExtractor graphics, final ChemicalStack chemicalStack, final int x, final int y) {
        graphics.fill(x, y, x + 18, y + 18, 0xFFE8EEEA);
        graphics.outline(x, y, 18, 18, 0xFF91A6A5);
        // sampleStack builds a new stack on every call, so setting its count here changes only
        // what this slot shows.
        final ItemStack stack = sampleStack(chemicalStack.sample());
        if (!stack.isEmpty()) {
            stack.setCount(chemicalStack.count());
            graphics.item(stack, x + 1, y + 1);
        }
    }

    private void renderCategoryTabs(final GuiGraphicsExtractor graphics, final int mouseX, final int mouseY) {
        // Tabs follow the declaration order of JournalCategory, the same order that
        // handleItemClick and renderItemTooltip use.
        final JournalCategory[] categories = JournalCategory.values();
        for (int index = 0; index < categories.length; index++) {
            final JournalCategory tab = categories[index];
            final int x = this.leftPos + CATEGORY_TAB_X + index * (CATEGORY_TAB_WIDTH + CATEGORY_TAB_GAP);
            final int y = this.topPos + CATEGORY_TAB_Y;
            final boolean selected = tab == this.category;
            final boolean hovered = inside(mouseX, mouseY, x, y, CATEGORY_TAB_WIDTH, CATEGORY_TAB_HEIGHT);
            final int fill = selected ? 0xFF77BEC3 : hovered ? 0xFFD4E7E8 : 0xFFF0F4F4;
            graphics.fill(x, y, x + CATEGORY_TAB_WIDTH, y + CATEGORY_TAB_HEIGHT, fill);
            graphics.outline(x, y, CATEGORY_TAB_WIDTH, CATEGORY_TAB_HEIGHT, selected ? 0xFF2B686D : 0xFF9BADAE);
            graphics.centeredText(this.font, Component.translatable(tab.shortLabelKey), x + CATEGORY_TAB_WIDTH / 2,
                    y + (CATEGORY_TAB_HEIGHT - 9) / 2, TEXT_COLOR);
        }
    }

    private void renderEntryList(final GuiGraphicsExtractor graphics, final int mouseX, final int mouseY) {
        if (this.filteredEntries.isEmpty()) {
            drawSmallText(graphics, Component.translatable("screen.kelimchemistry.research_journal.no_results"),
                    this.leftPos + LIST_X + 6, this.topPos + LIST_Y + 8, MUTED_TEXT_COLOR, LIST_WIDTH - 12);
            return;
        }

        final int visibleCount = Math.min(VISIBLE_ROWS, this.filteredEntries.size() - this.scrollOffset);
        for (int visibleIndex = 0; visibleIndex < visibleCount; visibleIndex++) {
            final JournalEntry entry = this.filteredEntries.get(this.scrollOffset + visibleIndex);
            final int x = this.leftPos + LIST_X;
            final int y = this.topPos + LIST_Y + visibleIndex * LIST_ROW_HEIGHT;
            final boolean selected = entry.itemId().equals(this.selectedItemId);
            final boolean hovered = inside(mouseX, mouseY, x, y, LIST_WIDTH - 4, LIST_ROW_HEIGHT - 2);
            graphics.fill(x, y, x + LIST_WIDTH - 4, y + LIST_ROW_HEIGHT - 2,
                    selected ? 0xFFB4E0E2 : hovered ? 0xFFE4EEEE : 0xFFF7F9F6);
            if (selected) {
                graphics.fill(x, y, x + 2, y + LIST_ROW_HEIGHT - 2, 0xFF3597A0);
            }
            if (!entry.itemStack().isEmpty()) {
                graphics.item(entry.itemStack(), x + 4, y + 2);
            }
            // The name is drawn once, vertically centred in the row and clipped to the space left
            // of the scrollbar.
            drawSmallText(graphics, entry.name(), x + 23, y + 7, TEXT_COLOR, LIST_WIDTH - 31);
        }
        renderItemScrollbar(graphics);
    }

    private void renderItemScrollbar(final GuiGraphicsExtractor graphics) {
        if (this.filteredEntries.size() <= VISIBLE_ROWS) {
            return;
        }
        final int trackX = this.leftPos + LIST_X + LIST_WIDTH - 3;
        final int trackY = this.topPos + LIST_Y;
        final int trackHeight = LIST_ROW_HEIGHT * VISIBLE_ROWS - 2;
        // Same thumb arithmetic as the chemical list. The early return guarantees at least six
        // entries, so maxOffset is never zero.
        final int thumbHeight = Math.max(18, trackHeight * VISIBLE_ROWS / this.filteredEntries.size());
        final int maxOffset = this.filteredEntries.size() - VISIBLE_ROWS;
        final int thumbY = trackY + (trackHeight - thumbHeight) * this.scrollOffset / maxOffset;
        graphics.fill(trackX, trackY, trackX + 2, trackY + trackHeight, 0xFFCED9D9);
        graphics.fill(trackX, thumbY, trackX + 2, thumbY + thumbHeight, 0xFF4A9DA4);
    }

    private void renderItemDetails(final GuiGraphicsExtractor graphics) {
        final JournalEntry entry = selectedEntry();
        if (entry == null) {
            graphics.centeredText(this.font, Component.translatable("screen.kelimchemistry.research_journal.select_entry"),
                    this.leftPos + DETAIL_X + DETAIL_WIDTH / 2, this.topPos + 112, MUTED_TEXT_COLOR);
            return;
        }

        final int detailLeft = this.leftPos + DETAIL_X;
        if (!entry.itemStack().isEmpty()) {
            drawLargeItem(graphics, entry.itemStack(), detailLeft + 8, this.topPos + 53);
        }
        // The name is clipped to the pane width to the right of the large icon. Unlike the other
        // detail lines, it uses normal-size text.
        final String clippedName = this.font.plainSubstrByWidth(entry.name().getString(), DETAIL_WIDTH - 52);
        graphics.text(this.font, clippedName, detailLeft + 47, this.topPos + 54, TEXT_COLOR, false);

        final ItemComposition composition = entry.composition();
        // Items without composition data show only their icon, name and a notice.
        if (composition == null) {
            drawSmallText(graphics, Component.translatable("screen.kelimchemistry.research_journal.no_data"),
                    detailLeft + 47, this.topPos + 73, MUTED_TEXT_COLOR, DETAIL_WIDTH - 55);
            return;
        }

        drawSmallText(graphics, Component.translatable(categoryKey(composition.model())),
                detailLeft + 47, this.topPos + 65, MUTED_TEXT_COLOR, DETAIL_WIDTH - 55);
        drawSmallText(graphics, Component.translatable("screen.kelimchemistry.research_journal.confidence",
                        ChemicalText.percent(composition.confidence())),
                detailLeft + 47, this.topPos + 75, MUTED_TEXT_COLOR, DETAIL_WIDTH - 55);
        final Component itemDescription = description(entry);
        // Clamps the stored line to the current text length before drawing, so mouse scrolling and
        // drawing use the same range.
        this.itemDescriptionScrollLine = Math.min(this.itemDescriptionScrollLine,
                maxSmallTextScrollLine(itemDescription, ITEM_DESCRIPTION_WIDTH, ITEM_DESCRIPTION_LINES));
        drawScrollableWrappedSmall(graphics, itemDescription,
                this.leftPos + ITEM_DESCRIPTION_X, this.topPos + ITEM_DESCRIPTION_Y, TEXT_COLOR,
                ITEM_DESCRIPTION_WIDTH, ITEM_DESCRIPTION_LINES, this.itemDescriptionScrollLine, 0xFF4A9DA4);

        graphics.text(this.font, Component.translatable("screen.kelimchemistry.research_journal.outputs"),
                detailLeft + 8, this.topPos + 121, TEXT_COLOR, false);
        renderOutputs(graphics, composition, detailLeft + 8, this.topPos + OUTPUT_START_Y);
    }

    private void renderOutputs(final GuiGraphicsExtractor graphics, final ItemComposition composition, final int startX, final int startY) {
        // Clamped every frame for the same reason: a shorter composition cannot leave the view
        // past its last row.
        this.outputScrollRow = Math.min(this.outputScrollRow, maxOutputScrollRow(composition));
        final int firstOutput = this.outputScrollRow * OUTPUT_COLUMNS;
        final int endOutput = Math.min(composition.outputs().size(),
                firstOutput + VISIBLE_OUTPUT_ROWS * OUTPUT_COLUMNS);
        for (int index = firstOutput; index < endOutput; index++) {
            final ChemicalAmount amount = composition.outputs().get(index);
            final int visibleIndex = index - firstOutput;
            final int column = visibleIndex % OUTPUT_COLUMNS;
            final int row = visibleIndex / OUTPUT_COLUMNS;
            final int x = startX + column * OUTPUT_CELL_WIDTH;
            final int y = startY + row * (OUTPUT_CELL_HEIGHT + 2);
            graphics.fill(x, y, x + OUTPUT_CELL_WIDTH - 3, y + OUTPUT_CELL_HEIGHT, 0xFFE8EEEA);
            graphics.outline(x, y, OUTPUT_CELL_WIDTH - 3, OUTPUT_CELL_HEIGHT, 0xFFA6B7B4);
            final ItemStack sampleStack = sampleStack(amount);
            if (!sampleStack.isEmpty()) {
                graphics.item(sampleStack, x + 3, y + 5);
            }
            drawSmallText(graphics, Component.literal(amount.unit().symbol()), x + 22, y + 4, TEXT_COLOR, OUTPUT_CELL_WIDTH - 28);
            drawSmallText(graphics, ChemicalText.amount(amount), x + 22, y + 14, MUTED_TEXT_COLOR, OUTPUT_CELL_WIDTH - 28);
        }
        renderOutputScrollbar(graphics, composition, startX, startY);
    }

    private void renderOutputScrollbar(final GuiGraphicsExtractor graphics, final ItemComposition composition,
                                       final int startX, final int startY) {
        final int totalRows = outputRowCount(composition);
        if (totalRows <= VISIBLE_OUTPUT_ROWS) {
            return;
        }
        // With three rows the track is 54 pixels and the thumb is max(12, 54 * 2 / 3) = 36. At row
        // 1 the thumb sits 18 pixels down.
        final int trackX = startX + OUTPUT_CELL_WIDTH * OUTPUT_COLUMNS - 1;
        final int trackHeight = (OUTPUT_CELL_HEIGHT + 1) * VISIBLE_OUTPUT_ROWS;
        final int thumbHeight = Math.max(12, trackHeight * VISIBLE_OUTPUT_ROWS / totalRows);
        final int maxOffset = totalRows - VISIBLE_OUTPUT_ROWS;
        final int thumbY = startY + (trackHeight - thumbHeight) * this.outputScrollRow / maxOffset;
        graphics.fill(trackX, startY, trackX + 2, startY + trackHeight, 0xFFCED9D9);
        graphics.fill(trackX, thumbY, trackX + 2, thumbY + thumbHeight, 0xFF4A9DA4);
    }

    private void renderMachines(final GuiGraphicsExtractor graphics, final int mouseX, final int mouseY) {
        // The empty notice is drawn, and the loop below then draws nothing because the visible
        // count is zero.
        if (this.machineEntries.isEmpty()) {
            drawWrappedSmall(graphics, Component.translatable("screen.kelimchemistry.research_journal.search.no_results"),
                    this.leftPos + MACHINE_TILE_X + 5, this.topPos + MACHINE_TILE_Y + 10,
                    MUTED_TEXT_COLOR, MACHINE_TILE_WIDTH - 10, 3);
        }
        final int visibleCount = Math.min(VISIBLE_MACHINE_ROWS,
                Math.max(0, this.machineEntries.size() - this.machineScrollOffset));
        for (int visibleIndex = 0; visibleIndex < visibleCount; visibleIndex++) {
            final ChemistryMachineGuide.Entry entry = this.machineEntries.get(this.machineScrollOffset + visibleIndex);
            final int x = this.leftPos + MACHINE_TILE_X;
            final int y = this.topPos + MACHINE_TILE_Y + visibleIndex * (MACHINE_TILE_HEIGHT + MACHINE_TILE_GAP);
            final boolean selected = entry.kind() == this.selectedMachineKind;
            final boolean hovered = inside(mouseX, mouseY, x, y, MACHINE_TILE_WIDTH, MACHINE_TILE_HEIGHT);
            graphics.fill(x, y, x + MACHINE_TILE_WIDTH, y + MACHINE_TILE_HEIGHT,
                    selected ? 0xFFB4E0E2 : hovered ? 0xFFE4EEEE : 0xFFF7F9F6);
            graphics.outline(x, y, MACHINE_TILE_WIDTH, MACHINE_TILE_HEIGHT, selected ? 0xFF3597A0 : 0xFFA6B7B4);
            graphics.item(entry.machineStack(), x + 8, y + 7);
            drawSmallText(graphics, entry.machineStack().getHoverName(), x + 30, y + 9, TEXT_COLOR, MACHINE_TILE_WIDTH - 37);
        }
        renderMachineScrollbar(graphics);

        // Details appear only when the selected kind is present in the filtered list.
        final ChemistryMachineGuide.Entry selected = selectedMachine();
        if (selected != null) {
            renderMachineDetails(graphics, selected, mouseX, mouseY);
        }
    }

    private void renderMachineDetails(final GuiGraphicsExtractor graphics, final ChemistryMachineGuide.Entry entry,
                                      final int mouseX, final int mouseY) {
        final int detailLeft = this.leftPos + DETAIL_X;
        drawLargeItem(graphics, entry.machineStack(), detailLeft + 8, this.topPos + 55);
        drawSmallText(graphics, entry.machineStack().getHoverName(), detailLeft + 47, this.topPos + 57, TEXT_COLOR, DETAIL_WIDTH - 55);
        final Component machineDescription = Component.translatable(entry.descriptionKey());
        this.machineDescriptionScrollLine = Math.min(this.machineDescriptionScrollLine,
                maxSmallTextScrollLine(machineDescription, MACHINE_DESCRIPTION_WIDTH, MACHINE_DESCRIPTION_LINES));
        drawScrollableWrappedSmall(graphics, machineDescription,
                this.leftPos + MACHINE_DESCRIPTION_X, this.topPos + MACHINE_DESCRIPTION_Y, TEXT_COLOR,
                MACHINE_DESCRIPTION_WIDTH, MACHINE_DESCRIPTION_LINES, this.machineDescriptionScrollLine, 0xFF4A9DA4);

        // Generators show recipe and fuel tabs where other machines have a recipe heading, so the
        // heading is suppressed for them.
        if (entry.kind() == ChemistryMachineKind.GENERATOR) {
            renderGeneratorTabs(graphics, mouseX, mouseY);
            if (this.generatorView == GeneratorView.FUELS) {
                renderFuelList(graphics, mouseX, mouseY);
                return;
            }
        }
        renderMachineRecipe(graphics, entry, entry.kind() != ChemistryMachineKind.GENERATOR);
    }

    /**
     * When showHeading is false an empty component is drawn, so the tabs above are not overdrawn.
     */
    private void renderMachineRecipe(final GuiGraphicsExtractor graphics, final ChemistryMachineGuide.Entry entry,
                                     final boolean showHeading) {
        final int detailLeft = this.leftPos + DETAIL_X;
        graphics.text(this.font, showHeading ? Component.translatable("screen.kelimchemistry.research_journal.machine.recipe") : Component.empty(),
                detailLeft + 8, this.topPos + 119, TEXT_COLOR, false);
        for (int index = 0; index < entry.craftingGrid().size(); index++) {
            final int x = this.leftPos + RECIPE_GRID_X + index % 3 * RECIPE_SLOT_SIZE;
            final int y = this.topPos + RECIPE_GRID_Y + index / 3 * RECIPE_SLOT_SIZE;
            renderRecipeSlot(graphics, entry.craftingGrid().get(index), x, y);
        }
        // The arrow sits between the grid and the result slot at the same height as the result.
        graphics.centeredText(this.font, ">", this.leftPos + 220, this.topPos + RECIPE_RESULT_Y + 3, 0xFF388D95);
        renderRecipeSlot(graphics, entry.machineStack(), this.leftPos + RECIPE_RESULT_X, this.topPos + RECIPE_RESULT_Y);
    }

    private void renderGeneratorTabs(final GuiGraphicsExtractor graphics, final int mouseX, final int mouseY) {
        final GeneratorView[] views = GeneratorView.values();
        for (int index = 0; index < views.length; index++) {
            final GeneratorView view = views[index];
            final int x = this.leftPos + GENERATOR_TAB_X + index * (GENERATOR_TAB_WIDTH + GENERATOR_TAB_GAP);
            final int y = this.topPos + GENERATOR_TAB_Y;
            final boolean selected = view == this.generatorView;
            final boolean hovered = inside(mouseX, mouseY, x, y, GENERATOR_TAB_WIDTH, GENERATOR_TAB_HEIGHT);
            final int fill = selected ? 0xFFF0C56A : hovered ? 0xFFF5E1B7 : 0xFFF0F4F2;
            graphics.fill(x, y, x + GENERATOR_TAB_WIDTH, y + GENERATOR_TAB_HEIGHT, fill);
            graphics.outline(x, y, GENERATOR_TAB_WIDTH, GENERATOR_TAB_HEIGHT, selected ? 0xFF9D6B22 : 0xFF98A9A7);
            graphics.centeredText(this.font, Component.translatable(view.labelKey), x + GENERATOR_TAB_WIDTH / 2,
                    y + (GENERATOR_TAB_HEIGHT - 9) / 2, TEXT_COLOR);
        }
    }

    /**
     * Each row shows the fuel item, its generator energy with spaces between thousands, and its
     * burn time in seconds.
     */
    private void renderFuelList(final GuiGraphicsExtractor graphics, final int mouseX, final int mouseY) {
        final int visibleCount = Math.min(VISIBLE_FUEL_ROWS, Math.max(0, this.fuelEntries.size() - this.fuelScrollOffset));
        for (int visibleIndex = 0; visibleIndex < visibleCount; visibleIndex++) {
            final FuelEntry entry = this.fuelEntries.get(this.fuelScrollOffset + visibleIndex);
            final int x = this.leftPos + FUEL_LIST_X;
            final int y = this.topPos + FUEL_LIST_Y + visibleIndex * FUEL_ROW_HEIGHT;
            final boolean hovered = inside(mouseX, mouseY, x, y, FUEL_LIST_WIDTH - 4, FUEL_ROW_HEIGHT - 2);
            graphics.fill(x, y, x + FUEL_LIST_WIDTH - 4, y + FUEL_ROW_HEIGHT - 2, hovered ? 0xFFF5E7C9 : 0xFFF0F4F2);
            graphics.outline(x, y, FUEL_LIST_WIDTH - 4, FUEL_ROW_HEIGHT - 2, 0xFFA6B7B4);
            graphics.item(entry.stack(), x + 3, y + 3);
            drawSmallText(graphics, entry.stack().getHoverName(), x + 23, y + 3, TEXT_COLOR, FUEL_LIST_WIDTH - 31);
            drawSmallText(graphics, Component.translatable("screen.kelimchemistry.research_journal.machine.fuel.stats",
                            formatNumber(entry.energy()), formatSeconds(entry.burnTicks())),
                    x + 23, y + 13, MUTED_TEXT_COLOR, FUEL_LIST_WIDTH - 31);
        }
        renderFuelScrollbar(graphics);
    }

    private void renderFuelScrollbar(final GuiGraphicsExtractor graphics) {
        if (this.fuelEntries.size() <= VISIBLE_FUEL_ROWS) {
            return;
        }
        final int trackX = this.leftPos + FUEL_LIST_X + FUEL_LIST_WIDTH - 3;
        final int trackY = this.topPos + FUEL_LIST_Y;
        final int trackHeight = FUEL_ROW_HEIGHT * VISIBLE_FUEL_ROWS - 2;
        final int thumbHeight = Math.max(12, trackHeight * VISIBLE_FUEL_ROWS / this.fuelEntries.size());
        final int maxOffset = this.fuelEntries.size() - VISIBLE_FUEL_ROWS;
        // Fuel thumb: with 6 fuels the track is 67 pixels and the thumb is max(12, 67 * 3 / 6) =
        // 33. At offset 3 of 3 it sits 34 pixels down.
        final int thumbY = trackY + (trackHeight - thumbHeight) * this.fuelScrollOffset / maxOffset;
        graphics.fill(trackX, trackY, trackX + 2, trackY + trackHeight, 0xFFCED9D9);
        graphics.fill(trackX, thumbY, trackX + 2, thumbY + thumbHeight, 0xFFD08B31);
    }

    private void renderRecipeSlot(final GuiGraphicsExtractor graphics, final ItemStack stack, final int x, final int y) {
        graphics.fill(x, y, x + 18, y + 18, 0xFFF0F4F2);
        graphics.outline(x, y, 18, 18, 0xFF7F9696);
        if (!stack.isEmpty()) {
            graphics.item(stack, x + 1, y + 1);
        }
    }

    /**
     * Same structure as renderMachines: an empty notice, up to five tiles, a scrollbar, then
     * details for a selection present in the filtered list.
     */
    private void renderEquipment(final GuiGraphicsExtractor graphics, final int mouseX, final int mouseY) {
        if (this.equipmentEntries.isEmpty()) {
            drawWrappedSmall(graphics, Component.translatable("screen.kelimchemistry.research_journal.search.no_results"),
                    this.leftPos + EQUIPMENT_TILE_X + 5, this.topPos + EQUIPMENT_TILE_Y + 10,
                    MUTED_TEXT_COLOR, EQUIPMENT_TILE_WIDTH - 10, 3);
        }
        final int visibleCount = Math.min(VISIBLE_EQUIPMENT_ROWS,
                Math.max(0, this.equipmentEntries.size() - this.equipmentScrollOffset));
        for (int visibleIndex = 0; visibleIndex < visibleCount; visibleIndex++) {
            final ChemistryEquipmentGuide.Entry entry = this.equipmentEntries.get(this.equipmentScrollOffset + visibleIndex);
            final int x = this.leftPos + EQUIPMENT_TILE_X;
            final int y = this.topPos + EQUIPMENT_TILE_Y + visibleIndex * (EQUIPMENT_TILE_HEIGHT + EQUIPMENT_TILE_GAP);
            final boolean selected = entry.id().equals(this.selectedEquipmentId);
            final boolean hovered = inside(mouseX, mouseY, x, y, EQUIPMENT_TILE_WIDTH, EQUIPMENT_TILE_HEIGHT);
            graphics.fill(x, y, x + EQUIPMENT_TILE_WIDTH, y + EQUIPMENT_TILE_HEIGHT,
                    selected ? 0xFFB4E0E2 : hovered ? 0xFFE4EEEE : 0xFFF7F9F6);
            graphics.outline(x, y, EQUIPMENT_TILE_WIDTH, EQUIPMENT_TILE_HEIGHT,
                    selected ? 0xFF3597A0 : 0xFFA6B7B4);
            graphics.item(entry.resultStack(), x + 6, y + 5);
            drawSmallText(graphics, entry.resultStack().getHoverName(), x + 28, y + 9, TEXT_COLOR,
                    EQUIPMENT_TILE_WIDTH - 34);
        }
        renderEquipmentScrollbar(graphics);

        final ChemistryEquipmentGuide.Entry selected = selectedEquipment();
        if (selected != null) {
            renderEquipmentDetails(graphics, selected);
        }
    }

    private void renderEquipmentDetails(final GuiGraphicsExtractor graphics,
                                        final ChemistryEquipmentGuide.Entry entry) {
        final int detailLeft = this.leftPos + DETAIL_X;
        drawLargeItem(graphics, entry.resultStack(), detailLeft + 8, this.topPos + 55);
        drawSmallText(graphics, entry.resultStack().getHoverName(), detailLeft + 47, this.topPos + 57,
                TEXT_COLOR, DETAIL_WIDTH - 55);
        final Component description = Component.translatable(entry.descriptionKey());
        this.equipmentDescriptionScrollLine = Math.min(this.equipmentDescriptionScrollLine,
                maxSmallTextScrollLine(description, MACHINE_DESCRIPTION_WIDTH, MACHINE_DESCRIPTION_LINES));
        drawScrollableWrappedSmall(graphics, description,
                this.leftPos + MACHINE_DESCRIPTION_X, this.topPos + MACHINE_DESCRIPTION_Y, TEXT_COLOR,
                MACHINE_DESCRIPTION_WIDTH, MACHINE_DESCRIPTION_LINES, this.equipmentDescriptionScrollLine, 0xFF4A9DA4);
        graphics.text(this.font, Component.translatable("screen.kelimchemistry.research_journal.machine.recipe"),
                detailLeft + 8, this.topPos + 119, TEXT_COLOR, false);
        for (int index = 0; index < entry.craftingGrid().size(); index++) {
            final int x = this.leftPos + RECIPE_GRID_X + index % 3 * RECIPE_SLOT_SIZE;
            final int y = this.topPos + RECIPE_GRID_Y + index / 3 * RECIPE_SLOT_SIZE;
            renderRecipeSlot(graphics, entry.craftingGrid().get(index), x, y);
        }
        graphics.centeredText(this.font, ">", this.leftPos + 220, this.topPos + RECIPE_RESULT_Y + 3, 0xFF388D95);
        renderRecipeSlot(graphics, entry.resultStack(), this.leftPos + RECIPE_RESULT_X, this.topPos + RECIPE_RESULT_Y);
    }

    /**
     * Only one tooltip is set per frame. The close box takes priority, then the section tabs, then
     * the section's own areas, and each branch returns once it has set a tooltip.
     */
    private void renderTooltip(final GuiGraphicsExtractor graphics, final int mouseX, final int mouseY) {
        if (inside(mouseX, mouseY, this.leftPos + IMAGE_WIDTH - 21, this.topPos + 5, 15, 15)) {
            graphics.setTooltipForNextFrame(this.font, Component.translatable("screen.kelimchemistry.research_journal.close"),
                    mouseX, mouseY);
            return;
        }
        if (this.section != JournalSection.HOME) {
            final List<JournalSection> sections = visibleSectionTabs();
            for (int index = 0; index < sections.size(); index++) {
                final int x = this.leftPos + SECTION_TAB_X + index * (SECTION_TAB_WIDTH + SECTION_TAB_GAP);
                if (inside(mouseX, mouseY, x, this.topPos + SECTION_TAB_Y, SECTION_TAB_WIDTH, SECTION_TAB_HEIGHT)) {
                    graphics.setTooltipForNextFrame(this.font, Component.translatable(sections.get(index).tooltipKey),
                            mouseX, mouseY);
                    return;
                }
            }
        }
        if (this.section == JournalSection.ANALYSIS) {
            renderItemTooltip(graphics, mouseX, mouseY);
        } else if (this.section == JournalSection.CHEMICALS) {
            renderChemicalTooltip(graphics, mouseX, mouseY);
        } else if (isMachineSection()) {
            renderMachineTooltip(graphics, mouseX, mouseY);
        } else if (isEquipmentSection()) {
            renderEquipmentTooltip(graphics, mouseX, mouseY);
        }
    }

    private void renderChemicalTooltip(final GuiGraphicsExtractor graphics, final int mouseX, final int mouseY) {
        final ChemicalView[] views = ChemicalView.values();
        for (int index = 0; index < views.length; index++) {
            final int x = this.leftPos + CHEMICAL_TAB_X + index * (CHEMICAL_TAB_WIDTH + CHEMICAL_TAB_GAP);
            if (inside(mouseX, mouseY, x, this.topPos + CHEMICAL_TAB_Y, CHEMICAL_TAB_WIDTH, CHEMICAL_TAB_HEIGHT)) {
                graphics.setTooltipForNextFrame(this.font, Component.translatable(views[index].fullLabelKey), mouseX, mouseY);
                return;
            }
        }
        // Tooltip text: discovered cells show the symbol and name, unsupported symbols say so, and
        // supported but undiscovered ones show a generic notice without the name.
        if (this.chemicalView == ChemicalView.PERIODIC) {
            for (int row = 0; row < PERIODIC_TABLE.size(); row++) {
                final List<String> cells = PERIODIC_TABLE.get(row);
                for (int column = 0; column < cells.size(); column++) {
                    final String symbol = cells.get(column);
                    if (symbol.isBlank() || symbol.startsWith("*")) {
                        continue;
                    }
                    final int x = this.leftPos + PERIODIC_X + column * PERIODIC_CELL_WIDTH;
                    final int y = this.topPos + PERIODIC_Y + row * (PERIODIC_CELL_HEIGHT + PERIODIC_CELL_GAP_Y);
                    if (inside(mouseX, mouseY, x, y, PERIODIC_CELL_WIDTH - 1, PERIODIC_CELL_HEIGHT)) {
                        final ChemicalSample sample = findElementSample(symbol).orElse(null);
                        final boolean discovered = sample != null && this.discoveredChemicals.stream()
                                .anyMatch(known -> known == sample);
                        final Component tooltip = discovered
                                ? Component.literal(symbol + " - ").append(ChemicalText.unitName(sample.unit()))
                                : sample == null
                                ? Component.translatable("screen.kelimchemistry.research_journal.chemicals.unsupported", symbol)
                                : Component.translatable("screen.kelimchemistry.research_journal.chemicals.undiscovered");
                        graphics.setTooltipForNextFrame(this.font, tooltip, mouseX, mouseY);
                        return;
                    }
                }
            }
            return;
        }

        final int visibleCount = Math.min(VISIBLE_ROWS, Math.max(0, this.filteredChemicals.size() - this.chemicalScrollOffset));
        for (int visibleIndex = 0; visibleIndex < visibleCount; visibleIndex++) {
            final ChemicalSample sample = this.filteredChemicals.get(this.chemicalScrollOffset + visibleIndex);
            // The hit box matches the 16-pixel icon at the row's left, not the whole row.
            final int x = this.leftPos + LIST_X + 4;
            final int y = this.topPos + LIST_Y + visibleIndex * LIST_ROW_HEIGHT + 2;
            if (inside(mouseX, mouseY, x, y, 16, 16)) {
                graphics.setTooltipForNextFrame(this.font, sampleStack(sample), mouseX, mouseY);
                return;
            }
        }

        final ChemicalSample selected = selectedChemical();
        if (selected == null) {
            return;
        }
        // The large icon covers 32 pixels because it is drawn at double scale.
        if (inside(mouseX, mouseY, this.leftPos + DETAIL_X + 8, this.topPos + 53, 32, 32)) {
            graphics.setTooltipForNextFrame(this.font, sampleStack(selected), mouseX, mouseY);
            return;
        }
        if (selected.kind() != ChemicalKind.COMPOUND) {
            return;
        }
        final ChemicalReaction reaction = reactionFor(selected);
        if (reaction != null) {
            for (int index = 0; index < reaction.inputs().size(); index++) {
                final int x = this.leftPos + DETAIL_X + 8 + index % 3 * RECIPE_SLOT_SIZE;
                final int y = this.topPos + CHEMICAL_REACTION_SLOT_Y + index / 3 * CHEMICAL_PROCESS_ROW_STRIDE;
                if (inside(mouseX, mouseY, x, y, 18, 18)) {
                    graphics.setTooltipForNextFrame(this.font, sampleStack(reaction.inputs().get(index).sample()), mouseX, mouseY);
                    return;
                }
            }
            final int outputY = this.topPos + centeredChemicalSlotY(CHEMICAL_REACTION_SLOT_Y, reaction.inputs().size());
            if (inside(mouseX, mouseY, this.leftPos + DETAIL_X + 86, outputY, 18, 18)) {
                graphics.setTooltipForNextFrame(this.font, sampleStack(reaction.output().sample()), mouseX, mouseY);
                return;
            }
        }

        final CompoundDecomposition decomposition = CompoundDecompositionCatalog.find(selected).orElse(null);
        if (decomposition == null) {
            return;
        }
        final int inputY = this.topPos + centeredChemicalSlotY(CHEMICAL_DECOMPOSITION_SLOT_Y, decomposition.outputs().size());
        if (inside(mouseX, mouseY, this.leftPos + DETAIL_X + 8, inputY, 18, 18)) {
            graphics.setTooltipForNextFrame(this.font, sampleStack(decomposition.input().sample()), mouseX, mouseY);
            return;
        }
        for (int index = 0; index < decomposition.outputs().size(); index++) {
            final int x = this.leftPos + DETAIL_X + 46 + index % 3 * RECIPE_SLOT_SIZE;
            final int y = this.topPos + CHEMICAL_DECOMPOSITION_SLOT_Y + index / 3 * CHEMICAL_PROCESS_ROW_STRIDE;
            if (inside(mouseX, mouseY, x, y, 18, 18)) {
                graphics.setTooltipForNextFrame(this.font, sampleStack(decomposition.outputs().get(index).sample()), mouseX, mouseY);
                return;
            }
        }
    }

    private void renderItemTooltip(final GuiGraphicsExtractor graphics, final int mouseX, final int mouseY) {
        final JournalCategory[] categories = JournalCategory.values();
        for (int index = 0; index < categories.length; index++) {
            final int x = this.leftPos + CATEGORY_TAB_X + index * (CATEGORY_TAB_WIDTH + CATEGORY_TAB_GAP);
            if (inside(mouseX, mouseY, x, this.topPos + CATEGORY_TAB_Y, CATEGORY_TAB_WIDTH, CATEGORY_TAB_HEIGHT)) {
                graphics.setTooltipForNextFrame(this.font, Component.translatable(categories[index].fullLabelKey), mouseX, mouseY);
                return;
            }
        }

        // The lower bound of zero guards the loop count in case the offset exceeds the list size.
        final int visibleCount = Math.min(VISIBLE_ROWS, Math.max(0, this.filteredEntries.size() - this.scrollOffset));
        for (int visibleIndex = 0; visibleIndex < visibleCount; visibleIndex++) {
            final JournalEntry entry = this.filteredEntries.get(this.scrollOffset + visibleIndex);
            final int x = this.leftPos + LIST_X + 4;
            final int y = this.topPos + LIST_Y + visibleIndex * LIST_ROW_HEIGHT + 2;
            if (!entry.itemStack().isEmpty() && inside(mouseX, mouseY, x, y, 16, 16)) {
                graphics.setTooltipForNextFrame(this.font, entry.itemStack(), mouseX, mouseY);
                return;
            }
        }

        final JournalEntry entry = selectedEntry();
        if (entry == null) {
            return;
        }
        final int detailLeft = this.leftPos + DETAIL_X;
        if (!entry.itemStack().isEmpty() && inside(mouseX, mouseY, detailLeft + 8, this.topPos + 53 + 5, 32, 32)) {
            graphics.setTooltipForNextFrame(this.font, entry.itemStack(), mouseX, mouseY);
            return;
        }
        final ItemComposition composition = entry.composition();
        if (composition == null) {
            return;
        }
        final int firstOutput = this.outputScrollRow * OUTPUT_COLUMNS;
        final int outputCount = Math.min(composition.outputs().size(), firstOutput + VISIBLE_OUTPUT_ROWS * OUTPUT_COLUMNS);
        for (int index = firstOutput; index < outputCount; index++) {
            final int visibleIndex = index - firstOutput;
            // The offsets of 3 and 5 aim at the icon inside each output cell, where renderOutputs
            // draws it.
            final int x = detailLeft + 3 + 8 + visibleIndex % OUTPUT_COLUMNS * OUTPUT_CELL_WIDTH;
            final int y = this.topPos + OUTPUT_START_Y + 5 + visibleIndex / OUTPUT_COLUMNS * (OUTPUT_CELL_HEIGHT + 2);
            final ItemStack sampleStack = sampleStack(composition.outputs().get(index));
            if (!sampleStack.isEmpty() && inside(mouseX, mouseY, x, y, 16, 16)) {
                graphics.setTooltipForNextFrame(this.font, sampleStack, mouseX, mouseY);
                return;
            }
        }
    }

    /**
     * Ceiling division: 5 outputs over 2 columns give 3 rows. A null composition gives 0.
     */
    private static int outputRowCount(final ItemComposition composition) {
        return composition == null ? 0
                : (composition.outputs().size() + OUTPUT_COLUMNS - 1) / OUTPUT_COLUMNS;
    }

    /**
     * Highest output scroll row that still fills the view. Three rows give 1, and one or two rows
     * give 0.
     */
    private static int maxOutputScrollRow(final ItemComposition composition) {
        return Math.max(0, outputRowCount(composition) - VISIBLE_OUTPUT_ROWS);
    }

    private void renderMachineTooltip(final GuiGraphicsExtractor graphics, final int mouseX, final int mouseY) {
        final int visibleCount = Math.min(VISIBLE_MACHINE_ROWS,
                Math.max(0, this.machineEntries.size() - this.machineScrollOffset));
        for (int visibleIndex = 0; visibleIndex < visibleCount; visibleIndex++) {
            final ChemistryMachineGuide.Entry entry = this.machineEntries.get(this.machineScrollOffset + visibleIndex);
            final int x = this.leftPos + MACHINE_TILE_X + 8;
            final int y = this.topPos + MACHINE_TILE_Y + visibleIndex * (MACHINE_TILE_HEIGHT + MACHINE_TILE_GAP) + 5;
            if (inside(mouseX, mouseY, x, y, 16, 16)) {
                graphics.setTooltipForNextFrame(this.font, entry.machineStack(), mouseX, mouseY);
                return;
            }
        }

        final ChemistryMachineGuide.Entry selected = selectedMachine();
        if (selected == null) {
            return;
        }
        // While the fuel tab shows, only fuel icons have tooltips, because the recipe grid is not
        // drawn.
        if (selected.kind() == ChemistryMachineKind.GENERATOR && this.generatorView == GeneratorView.FUELS) {
            final int visibleFuelCount = Math.min(VISIBLE_FUEL_ROWS,
                    Math.max(0, this.fuelEntries.size() - this.fuelScrollOffset));
            for (int visibleIndex = 0; visibleIndex < visibleFuelCount; visibleIndex++) {
                final FuelEntry fuel = this.fuelEntries.get(this.fuelScrollOffset + visibleIndex);
                final int x = this.leftPos + FUEL_LIST_X + 3;
                final int y = this.topPos + FUEL_LIST_Y + visibleIndex * FUEL_ROW_HEIGHT + 3;
                if (inside(mouseX, mouseY, x, y, 16, 16)) {
                    graphics.setTooltipForNextFrame(this.font, fuel.stack(), mouseX, mouseY);
                    return;
                }
            }
            return;
        }
        for (int index = 0; index < selected.craftingGrid().size(); index++) {
            final int x = this.leftPos + RECIPE_GRID_X + index % 3 * RECIPE_SLOT_SIZE;
            final int y = this.topPos + RECIPE_GRID_Y + index / 3 * RECIPE_SLOT_SIZE;
            if (inside(mouseX, mouseY, x, y, 18, 18)) {
                graphics.setTooltipForNextFrame(this.font, selected.craftingGrid().get(index), mouseX, mouseY);
                return;
            }
        }
        if (inside(mouseX, mouseY, this.leftPos + RECIPE_RESULT_X, this.topPos + RECIPE_RESULT_Y, 18, 18)) {
            graphics.setTooltipForNextFrame(this.font, selected.machineStack(), mouseX, mouseY);
        }
    }

    private void renderEquipmentTooltip(final GuiGraphicsExtractor graphics, final int mouseX, final int mouseY) {
        final int visibleCount = Math.min(VISIBLE_EQUIPMENT_ROWS,
                Math.max(0, this.equipmentEntries.size() - this.equipmentScrollOffset));
        for (int visibleIndex = 0; visibleIndex < visibleCount; visibleIndex++) {
            final ChemistryEquipmentGuide.Entry entry = this.equipmentEntries.get(this.equipmentScrollOffset + visibleIndex);
            final int x = this.leftPos + EQUIPMENT_TILE_X + 6;
            final int y = this.topPos + EQUIPMENT_TILE_Y + visibleIndex * (EQUIPMENT_TILE_HEIGHT + EQUIPMENT_TILE_GAP) + 5;
            if (inside(mouseX, mouseY, x, y, 16, 16)) {
                graphics.setTooltipForNextFrame(this.font, entry.resultStack(), mouseX, mouseY);
                return;
            }
        }

        final ChemistryEquipmentGuide.Entry selected = selectedEquipment();
        if (selected == null) {
            return;
        }
        for (int index = 0; index < selected.craftingGrid().size(); index++) {
            final int x = this.leftPos + RECIPE_GRID_X + index % 3 * RECIPE_SLOT_SIZE;
            final int y = this.topPos + RECIPE_GRID_Y + index / 3 * RECIPE_SLOT_SIZE;
            final ItemStack ingredient = selected.craftingGrid().get(index);
            // Empty grid slots give no tooltip, unlike in the machine tooltip.
            if (!ingredient.isEmpty() && inside(mouseX, mouseY, x, y, 18, 18)) {
                graphics.setTooltipForNextFrame(this.font, ingredient, mouseX, mouseY);
                return;
            }
        }
        if (inside(mouseX, mouseY, this.leftPos + RECIPE_RESULT_X, this.topPos + RECIPE_RESULT_Y, 18, 18)) {
            graphics.setTooltipForNextFrame(this.font, selected.resultStack(), mouseX, mouseY);
        }
    }

    private void renderEquipmentScrollbar(final GuiGraphicsExtractor graphics) {
        if (this.equipmentEntries.size() <= VISIBLE_EQUIPMENT_ROWS) {
            return;
        }
        final int trackX = this.leftPos + EQUIPMENT_TILE_X + EQUIPMENT_TILE_WIDTH + 1;
        final int trackY = this.topPos + EQUIPMENT_TILE_Y;
        final int trackHeight = equipmentListHeight();
        final int thumbHeight = Math.max(12, trackHeight * VISIBLE_EQUIPMENT_ROWS / this.equipmentEntries.size());
        final int maxOffset = this.equipmentEntries.size() - VISIBLE_EQUIPMENT_ROWS;
        final int thumbY = trackY + (trackHeight - thumbHeight) * this.equipmentScrollOffset / maxOffset;
        graphics.fill(trackX, trackY, trackX + 2, trackY + trackHeight, 0xFFCED9D9);
        graphics.fill(trackX, thumbY, trackX + 2, thumbY + thumbHeight, 0xFF3597A0);
    }

    private void renderMachineScrollbar(final GuiGraphicsExtractor graphics) {
        if (this.machineEntries.size() <= VISIBLE_MACHINE_ROWS) {
            return;
        }
        final int trackX = this.leftPos + MACHINE_TILE_X + MACHINE_TILE_WIDTH + 1;
        final int trackY = this.topPos + MACHINE_TILE_Y;
        final int trackHeight = machineListHeight();
        final int thumbHeight = Math.max(12, trackHeight * VISIBLE_MACHINE_ROWS / this.machineEntries.size());
        final int maxOffset = this.machineEntries.size() - VISIBLE_MACHINE_ROWS;
        final int thumbY = trackY + (trackHeight - thumbHeight) * this.machineScrollOffset / maxOffset;
        graphics.fill(trackX, trackY, trackX + 2, trackY + trackHeight, 0xFFCED9D9);
        graphics.fill(trackX, thumbY, trackX + 2, thumbY + thumbHeight, 0xFF3597A0);
    }

    /**
     * Five tiles of 26 pixels plus four gaps of 3 give 142 pixels. This height is used for both
     * the scroll hit area and the scrollbar track.
     */
    private static int machineListHeight() {
        return VISIBLE_MACHINE_ROWS * MACHINE_TILE_HEIGHT
                + (VISIBLE_MACHINE_ROWS - 1) * MACHINE_TILE_GAP;
    }

    private static int equipmentListHeight() {
        return VISIBLE_EQUIPMENT_ROWS * EQUIPMENT_TILE_HEIGHT
                + (VISIBLE_EQUIPMENT_ROWS - 1) * EQUIPMENT_TILE_GAP;
    }

    /**
     * Reads every registered item's smelting burn time from the level's fuel values and converts
     * it through ChemistryEnergy.generatorBurnTicks, keeping only positive results. Items whose
     * lookup throws are skipped. Energy is 40 per generator tick, so 1600 ticks give 64000. Rows
     * are sorted by energy, highest first, then by name ignoring case.
     */
    private List<FuelEntry> createFuelEntries() {
        if (this.minecraft == null || this.minecraft.level == null) {
            return List.of();
        }
        final List<FuelEntry> entries = new ArrayList<>();
        for (final Item item : BuiltInRegistries.ITEM) {
            final ItemStack stack = new ItemStack(item);
            final int burnTicks;
            try {
                burnTicks = stack.getBurnTime(RecipeType.SMELTING, this.minecraft.level.fuelValues());
            } catch (final RuntimeException ignored) {
                continue;
            }
            final int generatorBurnTicks = ChemistryEnergy.generatorBurnTicks(stack, burnTicks);
            if (generatorBurnTicks > 0) {
                entries.add(new FuelEntry(stack, generatorBurnTicks, generatorBurnTicks * 40L));
            }
        }
        entries.sort(Comparator.comparingLong(FuelEntry::energy).reversed()
                .thenComparing(entry -> entry.stack().getHoverName().getString(), String.CASE_INSENSITIVE_ORDER));
        return List.copyOf(entries);
    }

    /**
     * Groups digits with commas, then swaps the commas for spaces: 64000 becomes 64 000.
     */
    private static String formatNumber(final long value) {
        return String.format(Locale.ROOT, "%,d", value).replace(',', ' ');
    }

    /**
     * Uses twenty ticks per second: 1600 ticks give 80, and 30 ticks give 1.5. A decimal is shown
     * only when the value is not whole.
     */
    private static String formatSeconds(final int ticks) {
        if (ticks % 20 == 0) {
            return Integer.toString(ticks / 20);
        }
        return String.format(Locale.ROOT, "%.1f", ticks / 20.0D);
    }

    /**
     * Unknown ids and air give an empty stack, with the raw id text as the name. The description
     * key is the namespace and path with slashes turned into dots, so ores/tin under namespace mod
     * becomes ...description.mod.ores.tin. Its fallback is the composition note or the name. The
     * search text joins the id, name, each output's symbol and unit name, and that description,
     * all lowercased.
     */
    private JournalEntry createEntry(final String itemIdText) {
        final Identifier itemId = Identifier.parse(itemIdText);
        final Item item = BuiltInRegistries.ITEM.getValue(itemId);
        final ItemStack itemStack = item == null || item == Items.AIR ? ItemStack.EMPTY : new ItemStack(item);
        final Component name = itemStack.isEmpty() ? Component.literal(itemIdText) : item.getName(itemStack);
        final ItemComposition composition = CompositionRegistry.find(itemIdText).orElse(null);
        final StringBuilder searchText = new StringBuilder(itemIdText).append(' ').append(name.getString());
        if (composition != null) {
            for (final ChemicalAmount amount : composition.outputs()) {
                searchText.append(' ').append(amount.unit().symbol()).append(' ').append(ChemicalText.unitNameText(amount.unit()));
            }
        }
        final String descriptionKey = "screen.kelimchemistry.research_journal.description."
                + itemId.getNamespace() + "." + itemId.getPath().replace('/', '.');
        final String descriptionFallback = composition != null && !composition.note().isBlank()
                ? composition.note()
                : name.getString();
        searchText.append(' ').append(Component.translatableWithFallback(descriptionKey, descriptionFallback).getString());
        return new JournalEntry(itemIdText, itemId, itemStack, name, composition, searchText.toString().toLowerCase(Locale.ROOT));
    }

    /**
     * Searches only the filtered list, so a selection hidden by the current filter reads as none.
     */
    private JournalEntry selectedEntry() {
        if (this.selectedItemId == null) {
            return null;
        }
        return this.filteredEntries.stream()
                .filter(entry -> entry.itemId().equals(this.selectedItemId))
                .findFirst()
                .orElse(null);
    }

    /**
     * First filtered entry of the selected kind, or null when the filter hides it.
     */
    private ChemistryMachineGuide.Entry selectedMachine() {
        return this.machineEntries.stream()
                .filter(entry -> entry.kind() == this.selectedMachineKind)
                .findFirst()
                .orElse(null);
    }

    /**
     * Filtered entry with the selected id, or null when the filter hides it.
     */
    private ChemistryEquipmentGuide.Entry selectedEquipment() {
        return this.equipmentEntries.stream()
                .filter(entry -> entry.id().equals(this.selectedEquipmentId))
                .findFirst()
                .orElse(null);
    }

    private ChemicalSample selectedChemical() {
        return ChemicalSample.fromKey(this.selectedChemicalKey).orElse(null);
    }

    /**
     * Linear scan of all samples for an element whose symbol matches exactly, including case.
     */
    private static Optional<ChemicalSample> findElementSample(final String symbol) {
        for (final ChemicalSample sample : ChemicalSample.values()) {
            if (sample.kind() == ChemicalKind.ELEMENT && sample.symbol().equals(symbol)) {
                return Optional.of(sample);
            }
        }
        return Optional.empty();
    }

    /**
     * First registered reaction whose output is this compound. Elements and null give null.
     */
    private static ChemicalReaction reactionFor(final ChemicalSample output) {
        if (output == null || output.kind() != ChemicalKind.COMPOUND) {
            return null;
        }
        return ChemicalReactionRegistry.all().stream()
                .filter(reaction -> reaction.output().sample() == output)
                .findFirst()
                .orElse(null);
    }

    /**
     * Joins the sample key, symbol, display name, unit name and unit description into one
     * lowercase string for matching queries.
     */
    private static String chemicalSearchText(final ChemicalSample sample) {
        return (sample.sampleKey() + " " + sample.symbol() + " " + sample.displayName() + " "
                + ChemicalText.unitNameText(sample.unit()) + " "
                + ChemicalText.unitDescriptionText(sample.unit())).toLowerCase(Locale.ROOT);
    }

    /**
     * Moves each colour channel toward 255 by the given fraction and forces full alpha. A red
     * channel of 51 with 0.62 becomes 51 + 204 * 0.62, rounded to 177.
     */
    private static int lighten(final int color, final float whiteAmount) {
        final int red = color >> 16 & 0xFF;
        final int green = color >> 8 & 0xFF;
        final int blue = color & 0xFF;
        return 0xFF000000
                | Math.round(red + (255 - red) * whiteAmount) << 16
                | Math.round(green + (255 - green) * whiteAmount) << 8
                | Math.round(blue + (255 - blue) * whiteAmount);
    }

    /**
     * Vertical centre of a slot grid three wide. Four items give 2 rows and firstRowY + 9, and
     * zero items count as one row.
     */
    private static int centeredChemicalSlotY(final int firstRowY, final int itemCount) {
        final int rowCount = Math.max(1, (itemCount + 2) / 3);
        return firstRowY + (rowCount - 1) * CHEMICAL_PROCESS_ROW_STRIDE / 2;
    }

    /**
     * Away from home the tab row is Home followed by the current section, so the current section
     * is always tab 1.
     */
    private List<JournalSection> visibleSectionTabs() {
        return this.section == JournalSection.HOME
                ? List.of()
                : List.of(JournalSection.HOME, this.section);
    }

    /**
     * Order of the home tiles, four per row. renderHome pairs this list with its icon list by
     * index.
     */
    private static List<JournalSection> homeSections() {
        return List.of(JournalSection.ANALYSIS, JournalSection.CHEMICALS,
                JournalSection.MACHINES, JournalSection.COMPONENTS,
                JournalSection.ENERGY, JournalSection.TRANSPORT,
                JournalSection.STORAGE, JournalSection.OTHER);
    }

    private static int homeTileX(final int index) {
        return HOME_TILE_X + index % 4 * (HOME_TILE_WIDTH + HOME_TILE_GAP);
    }

    private static int homeTileY(final int index) {
        // Indexes 0 to 3 form the first row, and every later index shares the second row, so the
        // layout fits eight tiles.
        return HOME_TILE_Y + (index < 4 ? 0 : HOME_TILE_HEIGHT + HOME_TILE_ROW_GAP);
    }

    private boolean isEquipmentSection() {
        return this.section == JournalSection.COMPONENTS || this.section == JournalSection.TRANSPORT
                || this.section == JournalSection.STORAGE || this.section == JournalSection.OTHER;
    }

    private boolean isMachineSection() {
        return this.section == JournalSection.MACHINES || this.section == JournalSection.ENERGY;
    }

    /**
     * Uses the same key and fallback that createEntry puts into the search text, so the shown
     * description is the one that searches match.
     */
    private Component description(final JournalEntry entry) {
        final ItemComposition composition = entry.composition();
        final String fallback = composition != null && !composition.note().isBlank()
                ? composition.note()
                : entry.name().getString();
        final String key = "screen.kelimchemistry.research_journal.description."
                + entry.identifier().getNamespace() + "." + entry.identifier().getPath().replace('/', '.');
        return Component.translatableWithFallback(key, fallback);
    }

    private static ItemStack sampleStack(final ChemicalAmount amount) {
        return sampleStack(ChemicalSample.fromUnit(amount.unit()).orElse(null));
    }

    /**
     * Builds a new stack on each call. A null sample, or a sample without an item, gives the empty
     * stack.
     */
    private static ItemStack sampleStack(final ChemicalSample sample) {
        return sample == null ? ItemStack.EMPTY
                : ModItems.sampleItem(sample).map(holder -> new ItemStack(holder.get())).orElse(ItemStack.EMPTY);
    }

    /**
     * Draws the item at double scale from x, y, covering 32 by 32 screen pixels. The matrix is
     * pushed and popped so the scale does not affect later drawing.
     */
    private void drawLargeItem(final GuiGraphicsExtractor graphics, final ItemStack stack, final int x, final int y) {
        graphics.pose().pushMatrix();
        graphics.pose().translate(x, y);
        graphics.pose().scale(2.0F, 2.0F);
        graphics.item(stack, 0, 0);
        graphics.pose().popMatrix();
    }

    /**
     * Translates to the centre, then draws centred at 0, so scaling to 0.55 shrinks the text
     * around that centre.
     */
    private void drawTinyCenteredText(final GuiGraphicsExtractor graphics, final String text, final int centerX,
                                      final int y, final int color) {
        final float scale = 0.55F;
        graphics.pose().pushMatrix();
        graphics.pose().translate(centerX, y);
        graphics.pose().scale(scale, scale);
        graphics.centeredText(this.font, text, 0, 0, color);
        graphics.pose().popMatrix();
    }

    /**
     * The clip width is divided by the scale because the font measures unscaled text: a 100 pixel
     * limit allows 125 font pixels, which draw 100 pixels wide at 0.8. Styling is lost because the
     * component is flattened to a plain string.
     */
    private void drawSmallText(final GuiGraphicsExtractor graphics, final Component text, final int x, final int y,
                               final int color, final int maxWidth) {
        final String clipped = this.font.plainSubstrByWidth(text.getString(),
                (int) (maxWidth / SMALL_TEXT_SCALE));
        graphics.pose().pushMatrix();
        graphics.pose().translate(x, y);
        graphics.pose().scale(SMALL_TEXT_SCALE, SMALL_TEXT_SCALE);
        graphics.text(this.font, clipped, 0, 0, color, false);
        graphics.pose().popMatrix();
    }

    /**
     * Lines beyond maxLines are not drawn, and the text is cut off without any marker.
     */
    private void drawWrappedSmall(final GuiGraphicsExtractor graphics, final Component text, final int x, final int y,
                                  final int color, final int maxWidth, final int maxLines) {
        final List<FormattedCharSequence> lines = this.font.split(text, (int) (maxWidth / SMALL_TEXT_SCALE));
        final int visibleLines = Math.min(maxLines, lines.size());
        for (int index = 0; index < visibleLines; index++) {
            drawSmallSequence(graphics, lines.get(index), x, y + index * SMALL_LINE_HEIGHT, color);
        }
    }

    private void drawScrollableWrappedSmall(final GuiGraphicsExtractor graphics, final Component text, final int x,
                                            final int y, final int color, final int maxWidth,
                                            final int visibleLineCount, final int scrollLine,
                                            final int thumbColor) {
        final List<FormattedCharSequence> lines = this.font.split(text, (int) (maxWidth / SMALL_TEXT_SCALE));
        final int maxOffset = Math.max(0, lines.size() - visibleLineCount);
        final int firstLine = Math.min(scrollLine, maxOffset);
        final int endLine = Math.min(lines.size(), firstLine + visibleLineCount);
        graphics.enableScissor(x, y, x + maxWidth, y + visibleLineCount * SMALL_LINE_HEIGHT);
        for (int index = firstLine; index < endLine; index++) {
            drawSmallSequence(graphics, lines.get(index), x, y + (index - firstLine) * SMALL_LINE_HEIGHT, color);
        }
        graphics.disableScissor();
        if (maxOffset <= 0) {
            return;
        }
        final int trackX = x + maxWidth + 3;
        final int trackHeight = visibleLineCount * SMALL_LINE_HEIGHT;
        final int thumbHeight = Math.max(4, trackHeight * visibleLineCount / lines.size());
        final int thumbY = y + (trackHeight - thumbHeight) * firstLine / maxOffset;
        graphics.fill(trackX, y, trackX + 2, y + trackHeight, 0xFFCED9D9);
        graphics.fill(trackX, thumbY, trackX + 2, thumbY + thumbHeight, thumbColor);
    }

    /**
     * Must split at the same width as drawScrollableWrappedSmall, or the scroll range and the
     * drawn lines would disagree.
     */
    private int maxSmallTextScrollLine(final Component text, final int maxWidth, final int visibleLineCount) {
        return Math.max(0, this.font.split(text, (int) (maxWidth / SMALL_TEXT_SCALE)).size() - visibleLineCount);
    }

    /**
     * Positive wheel amounts move up one line and negative ones down one, clamped to 0 through
     * maxOffset. Zero leaves the line unchanged.
     */
    private static int scrollLine(final int current, final int maxOffset, final double verticalAmount) {
        if (verticalAmount > 0.0D) {
            return Math.max(0, current - 1);
        }
        if (verticalAmount < 0.0D) {
            return Math.min(maxOffset, current + 1);
        }
        return current;
    }

    private void drawSmallSequence(final GuiGraphicsExtractor graphics, final FormattedCharSequence text, final int x, final int y,
                                   final int color) {
        graphics.pose().pushMatrix();
        graphics.pose().translate(x, y);
        graphics.pose().scale(SMALL_TEXT_SCALE, SMALL_TEXT_SCALE);
        graphics.text(this.font, text, 0, 0, color, false);
        graphics.pose().popMatrix();
    }

    /**
     * Half-open box: the left and top edges count as inside, while x + width and y + height do
     * not.
     */
    private static boolean inside(final double mouseX, final double mouseY,
                                  final int x, final int y, final int width, final int height) {
        return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }

    /**
     * Pure and formula models read as pure, and every other model as mixed.
     * JournalCategory.matches uses the same split.
     */
    private static String categoryKey(final CompositionModel model) {
        return model == CompositionModel.PURE || model == CompositionModel.FORMULA
                ? "screen.kelimchemistry.research_journal.category.pure"
                : "screen.kelimchemistry.research_journal.category.mixed";
    }

    /**
     * Each section carries a translation key for its tab label and one for its tooltip. Home tiles
     * follow homeSections, not this declaration order.
     */
    private enum JournalSection {
        HOME("screen.kelimchemistry.research_journal.section.home",
                "screen.kelimchemistry.research_journal.section.home.tooltip"),
        ANALYSIS("screen.kelimchemistry.research_journal.section.analysis",
                "screen.kelimchemistry.research_journal.section.analysis.tooltip"),
        CHEMICALS("screen.kelimchemistry.research_journal.section.chemicals",
                "screen.kelimchemistry.research_journal.section.chemicals.tooltip"),
        MACHINES("screen.kelimchemistry.research_journal.section.machines",
                "screen.kelimchemistry.research_journal.section.machines.tooltip"),
        COMPONENTS("screen.kelimchemistry.research_journal.section.components",
                "screen.kelimchemistry.research_journal.section.components.tooltip"),
        ENERGY("screen.kelimchemistry.research_journal.section.energy",
                "screen.kelimchemistry.research_journal.section.energy.tooltip"),
        TRANSPORT("screen.kelimchemistry.research_journal.section.transport",
                "screen.kelimchemistry.research_journal.section.transport.tooltip"),
        STORAGE("screen.kelimchemistry.research_journal.section.storage",
                "screen.kelimchemistry.research_journal.section.storage.tooltip"),
        OTHER("screen.kelimchemistry.research_journal.section.other",
                "screen.kelimchemistry.research_journal.section.other.tooltip");

        private final String labelKey;
        private final String tooltipKey;

        JournalSection(final String labelKey, final String tooltipKey) {
            this.labelKey = labelKey;
            this.tooltipKey = tooltipKey;
        }
    }

    /**
     * Item list filters. Declaration order is the tab order, and the short key labels the tab
     * while the full key gives its tooltip.
     */
    private enum JournalCategory {
        ALL("screen.kelimchemistry.research_journal.tab.all", "screen.kelimchemistry.research_journal.tab.all.full"),
        PURE("screen.kelimchemistry.research_journal.tab.pure", "screen.kelimchemistry.research_journal.tab.pure.full"),
        MIXED("screen.kelimchemistry.research_journal.tab.mixed", "screen.kelimchemistry.research_journal.tab.mixed.full");

        private final String shortLabelKey;
        private final String fullLabelKey;

        JournalCategory(final String shortLabelKey, final String fullLabelKey) {
            this.shortLabelKey = shortLabelKey;
            this.fullLabelKey = fullLabelKey;
        }

        /**
         * ALL accepts every entry, including those without a composition. PURE and MIXED reject
         * entries that have none.
         */
        private boolean matches(final ItemComposition composition) {
            if (this == ALL) {
                return true;
            }
            if (composition == null) {
                return false;
            }

            final boolean pure = composition.model() == CompositionModel.PURE || composition.model() == CompositionModel.FORMULA;
            return this == PURE ? pure : !pure;
        }
    }

    /**
     * Views of the chemical section in tab order. PERIODIC is the default, and the full key serves
     * as the tab's tooltip.
     */
    private enum ChemicalView {
        PERIODIC("screen.kelimchemistry.research_journal.chemicals.tab.periodic.short",
                "screen.kelimchemistry.research_journal.chemicals.tab.periodic"),
        ELEMENTS("screen.kelimchemistry.research_journal.chemicals.tab.elements.short",
                "screen.kelimchemistry.research_journal.chemicals.tab.elements"),
        COMPOUNDS("screen.kelimchemistry.research_journal.chemicals.tab.compounds.short",
                "screen.kelimchemistry.research_journal.chemicals.tab.compounds");

        private final String shortLabelKey;
        private final String fullLabelKey;

        ChemicalView(final String shortLabelKey, final String fullLabelKey) {
            this.shortLabelKey = shortLabelKey;
            this.fullLabelKey = fullLabelKey;
        }
    }

    /**
     * The generator's tabs in display order. RECIPE is restored whenever a different machine is
     * picked.
     */
    private enum GeneratorView {
        RECIPE("screen.kelimchemistry.research_journal.machine.generator_tab.recipe"),
        FUELS("screen.kelimchemistry.research_journal.machine.generator_tab.fuels");

        private final String labelKey;

        GeneratorView(final String labelKey) {
            this.labelKey = labelKey;
        }
    }

    /**
     * itemId is the stored text used for selection, and identifier is its parsed form, used for
     * the description key. searchText is already lowercased.
     */
    private record JournalEntry(String itemId, Identifier identifier, ItemStack itemStack, Component name,
                                ItemComposition composition, String searchText) {
    }

    /**
     * energy holds burnTicks times 40 as a long, and the fuel list is sorted on it.
     */
    private record FuelEntry(ItemStack stack, int burnTicks, long energy) {
    }
}
