/*
 * Adds compact sort buttons to container screens and implements shift-drag quick transfer across
 * slots. On screen init, the sortable player and storage slot groups each get a row of four
 * buttons. Each row is right-aligned just above its topmost slot, and its buttons send a sort
 * request payload to the server. The press, drag, release and close handlers share static drag
 * state. A press on a transferable slot records the menu's container id, each drag over a new
 * eligible slot issues one quick-move, and release or close clears that state.
 */
package com.selvoza.chemistry.client;

import com.selvoza.chemistry.config.ClientConfig;
import com.selvoza.chemistry.inventory.InventoryOperations;
import com.selvoza.chemistry.network.SortInventoryPayload;

import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.Slot;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;
import org.lwjgl.glfw.GLFW;

public final class InventoryScreenInteractions {
    private static final int BUTTON_WIDTH = 10;
    private static final int BUTTON_HEIGHT = 9;
    private static final int BUTTON_GAP = 1;
    private static final int GUI_RIGHT_PADDING = 7;
    private static final int SLOT_BUTTON_GAP = 2;

    /**
     * The order of this list sets the left-to-right order of the buttons and the width of the
     * group. Each mode also needs a case in compactLabel and modeName.
     */
    private static final List<InventoryOperations.SortMode> SORT_MODES = List.of(
            InventoryOperations.SortMode.A_TO_Z,
            InventoryOperations.SortMode.Z_TO_A,
            InventoryOperations.SortMode.COUNT_ASCENDING,
            InventoryOperations.SortMode.COUNT_DESCENDING);

    /**
     * Holds the slot indices already quick-moved during the current drag, so a slot crossed twice
     * moves only once. resetDrag clears it.
     */
    private static final Set<Integer> visitedSlots = new HashSet<>();
    /**
     * Holds the container id of the menu where the drag began, or -1 when no drag is active. Drag
     * events for any other container id end the drag.
     */
    private static int draggedContainerId = -1;

    private InventoryScreenInteractions() {
    }

    public static void onScreenInit(ScreenEvent.Init.Post event) {
        // Creative inventory screens are excluded here, as they are in the drag handlers.
        if (!ClientConfig.ENABLE_INVENTORY_SORTING.get()
                || !(event.getScreen() instanceof AbstractContainerScreen<?> screen)
                || screen instanceof CreativeModeInventoryScreen) {
            return;
        }

        Minecraft client = Minecraft.getInstance();
        if (client.player == null) {
            return;
        }

        AbstractContainerMenu menu = screen.getMenu();
        List<Slot> playerSlots = InventoryOperations.findSortableSlots(
                menu, client.player, InventoryOperations.SortTarget.PLAYER);
        List<Slot> storageSlots = InventoryOperations.findSortableSlots(
                menu, client.player, InventoryOperations.SortTarget.STORAGE);

        // Buttons are added only if nothing is on the cursor at init and the group has at least
        // two slots, since a single slot has nothing to reorder.
        if (menu.getCarried().isEmpty() && playerSlots.size() >= 2) {
            addSortButtons(event, screen, menu, InventoryOperations.SortTarget.PLAYER, playerSlots);
        }
        if (menu.getCarried().isEmpty() && storageSlots.size() >= 2) {
            addSortButtons(event, screen, menu, InventoryOperations.SortTarget.STORAGE, storageSlots);
        }
    }

    public static void onMousePressed(ScreenEvent.MouseButtonPressed.Pre event) {
        // Every press starts from cleared state, so a drag left over from a missed release cannot
        // carry into the new gesture.
        resetDrag();
        if (!dragTransferEnabled()
                || event.getButton() != GLFW.GLFW_MOUSE_BUTTON_LEFT
                || !event.getMouseButtonEvent().hasShiftDown()
                || !(event.getScreen() instanceof AbstractContainerScreen<?> screen)
                || screen instanceof CreativeModeInventoryScreen) {
            return;
        }

        Minecraft client = Minecraft.getInstance();
        Slot slot = screen.getHoveredSlot();
        // The pressed slot is only marked visited here, not moved. The event is not canceled, so
        // the screen's normal shift-click still handles that slot, and marking it keeps the drag
        // from moving it a second time.
        if (client.player != null
                && screen.getMenu().getCarried().isEmpty()
                && InventoryOperations.canQuickTransfer(screen.getMenu(), client.player, slot)) {
            draggedContainerId = screen.getMenu().containerId;
            visitedSlots.add(slot.index);
        }
    }

    public static void onMouseDragged(ScreenEvent.MouseDragged.Pre event) {
        // Any mismatch ends the drag and lets the event through uncanceled: no active drag, a
        // different button, shift released, another screen or another container.
        if (draggedContainerId < 0
                || event.getMouseButton() != GLFW.GLFW_MOUSE_BUTTON_LEFT
                || !event.getMouseButtonEvent().hasShiftDown()
                || !(event.getScreen() instanceof AbstractContainerScreen<?> screen)
                || screen.getMenu().containerId != draggedContainerId) {
            resetDrag();
            return;
        }

        Minecraft client = Minecraft.getInstance();
        Slot slot = screen.getHoveredSlot();
        // Ineligible or already visited slots still cancel the event, so the screen's own drag
        // handling does not run while a shift-drag is active.
        if (client.player == null
                || client.gameMode == null
                || slot == null
                || visitedSlots.contains(slot.index)
                || !InventoryOperations.canQuickTransfer(screen.getMenu(), client.player, slot)) {
            event.setCanceled(true);
            return;
        }

        // The slot is marked before the request is sent, so later drag events over the same slot
        // are ignored.
        visitedSlots.add(slot.index);
        // Sends a quick-move for the hovered slot with button 0, the same action a shift-click
        // produces.
        client.gameMode.handleContainerInput(
                screen.getMenu().containerId,
                slot.index,
                0,
                ContainerInput.QUICK_MOVE,
                client.player);
        event.setCanceled(true);
    }

    public static void onMouseReleased(ScreenEvent.MouseButtonReleased.Pre event) {
        // Only the left button ends the drag, so releasing another button mid-drag keeps the
        // state.
        if (event.getButton() == GLFW.GLFW_MOUSE_BUTTON_LEFT) {
            resetDrag();
        }
    }

    public static void onScreenClosing(ScreenEvent.Closing event) {
        resetDrag();
    }

    private static net.minecraft.client.gui.components.Button sortButton(
            int x, int y, AbstractContainerMenu menu, InventoryOperations.SortTarget target,
            InventoryOperations.SortMode mode) {
        // Clicking only sends the menu's container id, the target and the mode to the server. No
        // slot is changed locally.
        return net.minecraft.client.gui.components.Button.builder(
                        Component.literal(compactLabel(mode)),
                        button -> ClientPacketDistributor.sendToServer(
                                new SortInventoryPayload(menu.containerId, target, mode)))
                .bounds(x, y, BUTTON_WIDTH, BUTTON_HEIGHT)
                .tooltip(Tooltip.create(Component.translatable(tooltipKey(target, mode))))
                .build();
    }

    private static void addSortButtons(
            ScreenEvent.Init.Post event, AbstractContainerScreen<?> screen, AbstractContainerMenu menu,
            InventoryOperations.SortTarget target, List<Slot> slots) {
        // Example: four modes give 4*10 + 3*1 = 43 pixels of width, and the row's right edge sits
        // 7 pixels inside the GUI's right edge.
        int groupWidth = SORT_MODES.size() * BUTTON_WIDTH + (SORT_MODES.size() - 1) * BUTTON_GAP;
        int x = screen.getLeftPos() + screen.getImageWidth() - GUI_RIGHT_PADDING - groupWidth;
        int y = headerButtonY(screen, slots);

        for (InventoryOperations.SortMode mode : SORT_MODES) {
            event.addListener(sortButton(x, y, menu, target, mode));
            x += BUTTON_WIDTH + BUTTON_GAP;
        }
    }

    private static int headerButtonY(AbstractContainerScreen<?> screen, List<Slot> slots) {
        // Slot y is relative to the GUI top. A top slot at y 18 gives top + 18 - 9 - 2 = top + 7,
        // so the 9-tall buttons end 2 pixels above it. With no slots the fallback of 9 gives top -
        // 2, which Math.max clamps to the GUI top.
        int firstSlotY = slots.stream()
                .min(Comparator.comparingInt(slot -> slot.y))
                .map(slot -> slot.y)
                .orElse(BUTTON_HEIGHT);
        return Math.max(screen.getTopPos(),
                screen.getTopPos() + firstSlotY - BUTTON_HEIGHT - SLOT_BUTTON_GAP);
    }

    private static String compactLabel(InventoryOperations.SortMode mode) {
        return switch (mode) {
            case A_TO_Z -> "A";
            case Z_TO_A -> "Z";
            case COUNT_ASCENDING -> "1";
            case COUNT_DESCENDING -> "9";
        };
    }

    private static String tooltipKey(InventoryOperations.SortTarget target, InventoryOperations.SortMode mode) {
        String targetName = target == InventoryOperations.SortTarget.PLAYER ? "player" : "storage";
        // Example: STORAGE with COUNT_DESCENDING yields
        // screen.kelimchemistry.inventory.sort_storage.count_descending. Any target other than
        // PLAYER maps to "storage".
        return "screen.kelimchemistry.inventory.sort_" + targetName + "." + modeName(mode);
    }

    private static String modeName(InventoryOperations.SortMode mode) {
        return switch (mode) {
            case A_TO_Z -> "a_to_z";
            case Z_TO_A -> "z_to_a";
            case COUNT_ASCENDING -> "count_ascending";
            case COUNT_DESCENDING -> "count_descending";
        };
    }

    private static boolean dragTransferEnabled() {
        // Shift-drag is off when the config disables it or when the compatibility check returns a
        // non-empty conflict.
        return ClientConfig.ENABLE_SHIFT_DRAG_TRANSFER.get()
                && InventoryCompatibility.dragGestureConflict().isEmpty();
    }

    private static void resetDrag() {
        draggedContainerId = -1;
        visitedSlots.clear();
    }
}
