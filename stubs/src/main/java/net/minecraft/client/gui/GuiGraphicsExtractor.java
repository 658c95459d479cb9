// Stand-in for Minecraft's GuiGraphicsExtractor: draws nothing, keeps what was drawn.
package net.minecraft.client.gui;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;
import org.joml.Matrix3x2fStack;
import org.joml.Vector2f;

public class GuiGraphicsExtractor {
    public enum Kind { TEXT, ITEM, FILL, OUTLINE, BLIT, TOOLTIP }

    /** One thing drawn; x/y are after the pose, x2/y2 are the far corner of rectangles. */
    public record Drawn(Kind kind, String text, ItemStack stack, int x, int y, int x2, int y2, int color) {
    }

    public final List<Drawn> drawn = new ArrayList<>();
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);
    private final List<int[]> scissors = new ArrayList<>();

    public Matrix3x2fStack pose() { return pose; }

    public List<Drawn> drawn(Kind kind) {
        return drawn.stream().filter(d -> d.kind() == kind).toList();
    }

    public List<String> texts() {
        return drawn(Kind.TEXT).stream().map(Drawn::text).toList();
    }

    public List<ItemStack> items() {
        return drawn(Kind.ITEM).stream().map(Drawn::stack).toList();
    }

    public List<String> tooltips() {
        return drawn(Kind.TOOLTIP).stream().map(Drawn::text).toList();
    }

    public boolean hasText(String part) {
        return texts().stream().anyMatch(t -> t.contains(part));
    }

    private void keep(Kind kind, String text, ItemStack stack, int x, int y, int x2, int y2, int color) {
        Vector2f a = pose.transformPosition(new Vector2f(x, y));
        Vector2f b = pose.transformPosition(new Vector2f(x2, y2));
        drawn.add(new Drawn(kind, text, stack, Math.round(a.x), Math.round(a.y), Math.round(b.x), Math.round(b.y), color));
    }

    /**
     * The shadow flag is not kept, so shadowed and plain text record the same.
     */
    public void text(Font font, String text, int x, int y, int color, boolean shadow) {
        keep(Kind.TEXT, text, null, x, y, x + font.width(text), y + font.lineHeight, color);
    }

    public void text(Font font, Component text, int x, int y, int color, boolean shadow) {
        text(font, Font.plain(text), x, y, color, shadow);
    }

    public void text(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        text(font, Font.plain(text), x, y, color, shadow);
    }

    public void centeredText(Font font, String text, int x, int y, int color) {
        text(font, text, x - font.width(text) / 2, y, color, true);
    }

    public void centeredText(Font font, Component text, int x, int y, int color) {
        centeredText(font, Font.plain(text), x, y, color);
    }

    public void centeredText(Font font, FormattedCharSequence text, int x, int y, int color) {
        centeredText(font, Font.plain(text), x, y, color);
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        keep(Kind.FILL, null, null, Math.min(x1, x2), Math.min(y1, y2), Math.max(x1, x2), Math.max(y1, y2), color);
    }

    public void outline(int x, int y, int width, int height, int color) {
        keep(Kind.OUTLINE, null, null, x, y, x + width, y + height, color);
    }

    public void item(ItemStack stack, int x, int y) {
        keep(Kind.ITEM, null, stack.copy(), x, y, x + 16, y + 16, 0);
    }

    /**
     * Only the texture id and screen rectangle are kept; pipeline, UV and texture size are
     * ignored.
     */
    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width, int height,
            int textureWidth, int textureHeight) {
        keep(Kind.BLIT, String.valueOf(texture), null, x, y, x + width, y + height, 0);
    }

    /**
     * Each call adds a TOOLTIP entry, while Minecraft keeps only one deferred tooltip per frame
     * and draws it last.
     */
    public void setTooltipForNextFrame(Font font, Component text, int x, int y) {
        keep(Kind.TOOLTIP, Font.plain(text), null, x, y, x, y, 0);
    }

    public void setTooltipForNextFrame(Font font, ItemStack stack, int x, int y) {
        keep(Kind.TOOLTIP, Font.plain(stack.getHoverName()), stack.copy(), x, y, x, y, 0);
    }

    /**
     * Scissor rectangles are only stacked; nothing drawn afterwards is clipped or dropped.
     */
    public void enableScissor(int x1, int y1, int x2, int y2) { scissors.add(new int[] {x1, y1, x2, y2}); }

    public void disableScissor() {
        if (!scissors.isEmpty()) {
            scissors.remove(scissors.size() - 1);
        }
    }
}
