// Stand-in for Minecraft's MouseButtonEvent.
package net.minecraft.client.input;

import org.lwjgl.glfw.GLFW;

public record MouseButtonEvent(double x, double y, MouseButtonInfo buttonInfo) {
    public MouseButtonEvent(double x, double y, int button, boolean shift) {
        this(x, y, new MouseButtonInfo(button, shift ? GLFW.GLFW_MOD_SHIFT : 0));
    }

    public int button() { return buttonInfo.button(); }

    public boolean hasShiftDown() { return (buttonInfo.modifiers() & GLFW.GLFW_MOD_SHIFT) != 0; }
}
