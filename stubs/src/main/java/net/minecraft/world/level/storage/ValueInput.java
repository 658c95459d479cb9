// Stand-in for Minecraft's ValueInput: named values read back from saved data.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;
import java.util.Optional;

public interface ValueInput {
    Optional<Integer> getInt(String key);

    int getIntOr(String key, int fallback);

    boolean getBooleanOr(String key, boolean fallback);

    String getStringOr(String key, String fallback);

    <T> Optional<T> read(String key, Codec<T> codec);
}
