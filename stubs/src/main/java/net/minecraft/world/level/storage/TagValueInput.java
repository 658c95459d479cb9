// Stand-in for Minecraft's TagValueInput: a ValueInput over a CompoundTag.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;
import java.util.Optional;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;

public final class TagValueInput implements ValueInput {
    private final CompoundTag tag;

    public TagValueInput(CompoundTag tag) {
        this.tag = tag;
    }

    /**
     * Minecraft's create also needs a problem reporter and registry lookup, used for reporting and
     * decoding; neither exists here.
     */
    public static ValueInput create(CompoundTag tag) {
        return new TagValueInput(tag);
    }

    @Override
    public Optional<Integer> getInt(String key) {
        return tag.getInt(key);
    }

    @Override
    public int getIntOr(String key, int fallback) {
        return tag.getIntOr(key, fallback);
    }

    @Override
    public boolean getBooleanOr(String key, boolean fallback) {
        return tag.getBooleanOr(key, fallback);
    }

    @Override
    public String getStringOr(String key, String fallback) {
        return tag.getStringOr(key, fallback);
    }

    @Override
    public <T> Optional<T> read(String key, Codec<T> codec) {
        Tag value = tag.get(key);
        return value == null ? Optional.empty() : codec.parse(NbtOps.INSTANCE, value).result();
    }
}
