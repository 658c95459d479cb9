// Stand-in for Minecraft's EditBox: typing appends at the end, backspace removes the last character.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private Component hint;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public String getValue() { return value; }

    public void setValue(String value) {
        this.value = value.length() > maxLength ? value.substring(0, maxLength) : value;
        if (responder != null) {
            responder.accept(this.value);
        }
    }

    public void setHint(Component hint) { this.hint = hint; }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) {
            setValue(value);
        }
    }

    public void setResponder(Consumer<String> responder) { this.responder = responder; }

    public void insertText(String text) { setValue(value + text); }

    @Override
    public boolean charTyped(char character) {
        // Any character from space up is accepted, including DEL and the section sign, which
        // Minecraft's edit boxes filter out.
        if (!active || !visible || !isFocused() || character < ' ') {
            return false;
        }
        insertText(String.valueOf(character));
        return true;
    }

    public boolean canConsumeInput() {
        return active && visible && isFocused();
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // Only Backspace edits; there is no cursor, selection, Delete or clipboard shortcut,
        // unlike Minecraft.
        if (!active || !isFocused()) {
            return false;
        }
        if (event.key() == GLFW.GLFW_KEY_BACKSPACE && !value.isEmpty()) {
            setValue(value.substring(0, value.length() - 1));
            return true;
        }
        return event.key() != GLFW.GLFW_KEY_ESCAPE;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        boolean over = visible && isMouseOver(event.x(), event.y());
        setFocused(over);
        return over;
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        graphics.fill(x, y, x + width, y + height, 0xFF000000);
        if (value.isEmpty() && hint != null && !isFocused()) {
            graphics.text(font, hint, x + 4, y + (height - 8) / 2, 0xFF707070, false);
        } else {
            // Long values show only their first characters; Minecraft scrolls the visible part to
            // follow the cursor.
            graphics.text(font, font.plainSubstrByWidth(value, width - 8), x + 4, y + (height - 8) / 2, 0xFFE0E0E0, false);
        }
    }
}
