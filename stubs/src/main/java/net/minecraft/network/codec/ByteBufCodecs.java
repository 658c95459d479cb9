// Stand-in for Minecraft's ByteBufCodecs: stream codecs for plain values.
package net.minecraft.network.codec;

import io.netty.buffer.ByteBuf;
import net.minecraft.network.FriendlyByteBuf;

public interface ByteBufCodecs {
    StreamCodec<ByteBuf, Integer> VAR_INT = StreamCodec.of(
            (buffer, value) -> FriendlyByteBuf.writeVarLong(buffer, value & 0xFFFFFFFFL),
            buffer -> (int) FriendlyByteBuf.readVarLong(buffer, 5));
}
