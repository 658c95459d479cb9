// Stand-in for Minecraft's GuiEventListener.
package net.minecraft.client.gui.components.events;

import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;

public interface GuiEventListener {
    default boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) { return false; }

    default boolean mouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) { return false; }

    default boolean keyPressed(KeyEvent event) { return false; }

    default boolean charTyped(char character) { return false; }

    default boolean isMouseOver(double mouseX, double mouseY) { return false; }

    /**
     * Abstract in Minecraft; here focus is silently dropped unless a listener overrides both
     * methods.
     */
    default void setFocused(boolean focused) { }

    default boolean isFocused() { return false; }
}
