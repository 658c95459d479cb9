// Stand-in for Minecraft's ChatFormatting.
package net.minecraft;

public enum ChatFormatting {
    /**
     * Only four of Minecraft's colors are here; its format codes such as BOLD, whose getColor
     * gives null, are absent.
     */
    DARK_GRAY(0x555555), GRAY(0xAAAAAA), AQUA(0x55FFFF), RED(0xFF5555);

    private final int color;

    ChatFormatting(int color) {
        this.color = color;
    }

    public Integer getColor() {
        return color;
    }
}
