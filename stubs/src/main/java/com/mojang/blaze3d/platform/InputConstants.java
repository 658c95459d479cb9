// Stand-in for Mojang's InputConstants.
package com.mojang.blaze3d.platform;

import org.lwjgl.glfw.GLFW;

public class InputConstants {
    public static final int KEY_B = GLFW.GLFW_KEY_B;
}
