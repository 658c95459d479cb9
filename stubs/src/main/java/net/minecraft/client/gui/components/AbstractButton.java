// Stand-in for Minecraft's AbstractButton.
package net.minecraft.client.gui.components;

import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public abstract class AbstractButton extends AbstractWidget {
    protected AbstractButton(int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    public abstract void onPress();

    /**
     * Only a mouse click presses it; Enter and Space do not, unlike Minecraft.
     */
    @Override
    public void onClick(MouseButtonEvent event, boolean doubleClick) { onPress(); }
}
