/*
 * Draws the backpack menu's background entirely from flat colour fills. It draws a dark border, a
 * light panel, a header band tinted by backpack size, and an inset area ending above the player
 * inventory, then frames every slot. Height, the player inventory's y position and the backpack
 * slot count all come from the menu. The first backpackSlots entries of menu.slots are drawn as
 * backpack slots and the rest as player slots.
 */
package com.selvoza.chemistry.client;

import com.selvoza.chemistry.menu.BackpackMenu;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;

/**
 * Screen for the backpack menu.
 */
public final class BackpackScreen extends AbstractContainerScreen<BackpackMenu> {
   private static final int SLOT_COLOR = 0xFF71898D;
   private static final int PLAYER_SLOT_COLOR = 0xFF60777B;

   public BackpackScreen(BackpackMenu menu, Inventory playerInventory, Component title) {
      // The width is fixed at 176, and the height follows the menu so that larger backpacks get a
      // taller screen.
      super(menu, playerInventory, title, 176, menu.imageHeight());
      this.titleLabelX = 8;
      this.titleLabelY = 6;
      this.inventoryLabelX = 8;
      // Places the inventory label 11 pixels above the first player inventory row.
      this.inventoryLabelY = menu.playerInventoryY() - 11;
   }

   @Override
   public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
      // A 27-slot backpack gets one tint, a 36-slot backpack another, and any other size falls
      // back to the default.
      int tint = switch (this.menu.backpackSlots()) {
         case 27 -> 0xFF4F9BA8;
         case 36 -> 0xFFD2A83E;
         default -> 0xFF6BAF4B;
      };

      graphics.fill(this.leftPos, this.topPos, this.leftPos + this.imageWidth, this.topPos + this.imageHeight,
            0xFF31474B);
      graphics.fill(this.leftPos + 2, this.topPos + 2, this.leftPos + this.imageWidth - 2,
            this.topPos + this.imageHeight - 2, 0xFFF3F7F7);
      graphics.fill(this.leftPos + 2, this.topPos + 2, this.leftPos + this.imageWidth - 2, this.topPos + 20, tint);
      // The inset runs from the bottom of the 18-pixel header down to 14 pixels above the player
      // inventory, leaving room for the label placed 11 pixels above it.
      graphics.fill(this.leftPos + 5, this.topPos + 20, this.leftPos + this.imageWidth - 5,
            this.topPos + this.menu.playerInventoryY() - 14, 0xFFE5ECEE);

      for (int slot = 0; slot < this.menu.backpackSlots(); slot++) {
         this.drawSlot(graphics, this.menu.slots.get(slot).x, this.menu.slots.get(slot).y, SLOT_COLOR);
      }
      for (int slot = this.menu.backpackSlots(); slot < this.menu.slots.size(); slot++) {
         this.drawSlot(graphics, this.menu.slots.get(slot).x, this.menu.slots.get(slot).y, PLAYER_SLOT_COLOR);
      }
   }

   /**
    * Each slot gets an 18×18 dark frame one pixel outside its 16×16 face, a lighter inner square,
    * and an accent strip along the right and bottom edges. For a slot at x = 8, the frame spans
    * leftPos + 7 to leftPos + 25.
    */
   private void drawSlot(GuiGraphicsExtractor graphics, int x, int y, int accent) {
      int left = this.leftPos + x;
      int top = this.topPos + y;
      graphics.fill(left - 1, top - 1, left + 17, top + 17, 0xFF3D5256);
      graphics.fill(left, top, left + 16, top + 16, 0xFFF2F7F8);
      graphics.fill(left + 1, top + 1, left + 15, top + 15, 0xFFDAE2E4);
      graphics.fill(left + 16, top, left + 17, top + 17, accent);
      graphics.fill(left, top + 16, left + 17, top + 17, accent);
   }
}
