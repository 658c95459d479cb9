// Stand-in for Minecraft's AbstractContainerScreen.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.Slot;

public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen implements MenuAccess<T> {
    public int imageWidth;
    public int imageHeight;
    public int titleLabelX = 8;
    public int titleLabelY = 6;
    public int inventoryLabelX = 8;
    public int inventoryLabelY;
    public int leftPos;
    public int topPos;
    public final T menu;
    public final Component playerInventoryTitle;
    private double mouseX = -1;
    private double mouseY = -1;

    public AbstractContainerScreen(T menu, Inventory inventory, Component title, int imageWidth, int imageHeight) {
        super(title);
        this.menu = menu;
        this.playerInventoryTitle = Component.translatable("container.inventory");
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
        this.inventoryLabelY = imageHeight - 94;
    }

    @Override
    protected void init() {
        leftPos = (width - imageWidth) / 2;
        topPos = (height - imageHeight) / 2;
    }

    @Override
    public T getMenu() { return menu; }

    public int getImageWidth() { return imageWidth; }

    public int getLeftPos() { return leftPos; }

    public int getTopPos() { return topPos; }

    /** The active slot under the last mouse position seen by a frame or click, or null. */
    public Slot getHoveredSlot() { return slotAt(mouseX, mouseY); }

    public Slot slotAt(double x, double y) {
        for (Slot slot : menu.slots) {
            if (slot.isActive() && x >= leftPos + slot.x - 1 && x < leftPos + slot.x + 17
                    && y >= topPos + slot.y - 1 && y < topPos + slot.y + 17) {
                return slot;
            }
        }
        return null;
    }

    public void mouseMovedStandIn(double x, double y) {
        mouseX = x;
        mouseY = y;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        mouseMovedStandIn(mouseX, mouseY);
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        for (Slot slot : menu.slots) {
            if (slot.isActive() && !slot.getItem().isEmpty()) {
                graphics.item(slot.getItem(), leftPos + slot.x, topPos + slot.y);
            }
        }
        graphics.pose().pushMatrix();
        graphics.pose().translate(leftPos, topPos);
        extractLabels(graphics, mouseX, mouseY);
        graphics.pose().popMatrix();
        Slot hovered = getHoveredSlot();
        if (!menu.getCarried().isEmpty()) {
            graphics.item(menu.getCarried(), mouseX - 8, mouseY - 8);
        } else if (hovered != null && hovered.hasItem()) {
            graphics.setTooltipForNextFrame(font, hovered.getItem(), mouseX, mouseY);
        }
    }

    protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        graphics.text(font, title, titleLabelX, titleLabelY, 0xFF404040, false);
        graphics.text(font, playerInventoryTitle, inventoryLabelX, inventoryLabelY, 0xFF404040, false);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        mouseMovedStandIn(event.x(), event.y());
        if (super.mouseClicked(event, doubleClick)) {
            return true;
        }
        Slot slot = slotAt(event.x(), event.y());
        if (slot == null || minecraft.gameMode == null || minecraft.player == null) {
            return false;
        }
        // Only pickup and shift quick-move are sent here; Minecraft also turns double-clicks into
        // pickup-all, drags into splitting, and clicks outside the window into throwing the
        // carried stack.
        ContainerInput input = event.hasShiftDown() ? ContainerInput.QUICK_MOVE : ContainerInput.PICKUP;
        minecraft.gameMode.handleContainerInput(menu.containerId, slot.index, event.button(), input, minecraft.player);
        return true;
    }

    @Override
    public void onClose() {
        if (minecraft.gameMode != null) {
            minecraft.gameMode.handleContainerClose(menu.containerId);
        }
        super.onClose();
    }
}
