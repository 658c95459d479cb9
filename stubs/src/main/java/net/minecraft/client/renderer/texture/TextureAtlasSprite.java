// Stand-in for Minecraft's TextureAtlasSprite: every sprite covers the whole 0..1 square.
package net.minecraft.client.renderer.texture;

import net.minecraft.client.resources.model.sprite.SpriteId;

public class TextureAtlasSprite {
    private final SpriteId id;

    public TextureAtlasSprite(SpriteId id) { this.id = id; }

    public SpriteId id() { return id; }

    /**
     * Minecraft returns the sprite's own atlas sub-range.
     */
    public float getU0() { return 0.0F; }
    public float getU1() { return 1.0F; }
    public float getV0() { return 0.0F; }
    public float getV1() { return 1.0F; }
}
