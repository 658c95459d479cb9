// Stand-in for Minecraft's DataComponentPatch: components set on (or removed from) a stack.
package net.minecraft.core.component;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.JsonOps;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;

public final class DataComponentPatch {
    public static final DataComponentPatch EMPTY = new DataComponentPatch(Map.of());
    public static final Codec<DataComponentPatch> CODEC = new Codec<>() {
        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, DataComponentPatch input) {
            Map<String, T> out = new LinkedHashMap<>();
            for (Map.Entry<DataComponentType<?>, Optional<?>> entry : input.entries.entrySet()) {
                DataComponentType<?> type = entry.getKey();
                Identifier id = BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(type);
                if (type.isTransient() || id == null) {
                    continue;
                }
                if (entry.getValue().isEmpty()) {
                    out.put("!" + id, ops.createMap(Map.of()));
                    continue;
                }
                DataResult<T> value = encodeValue(ops, type, entry.getValue().get());
                if (value.isError()) {
                    return value;
                }
                out.put(id.toString(), value.getOrThrow());
            }
            return DataResult.success(ops.createMap(out));
        }

        @Override
        public <T> DataResult<DataComponentPatch> parse(DynamicOps<T> ops, T input) {
            return ops.getMap(input).flatMap(map -> {
                Map<DataComponentType<?>, Optional<?>> entries = new LinkedHashMap<>();
                for (Map.Entry<String, T> entry : map.entrySet()) {
                    boolean removed = entry.getKey().startsWith("!");
                    Identifier id = Identifier.parse(removed ? entry.getKey().substring(1) : entry.getKey());
                    DataComponentType<?> type = BuiltInRegistries.DATA_COMPONENT_TYPE.getValue(id);
                    if (type == null || type.codec() == null) {
                        return DataResult.error(() -> "Unknown component " + id);
                    }
                    if (removed) {
                        entries.put(type, Optional.empty());
                        continue;
                    }
                    DataResult<?> value = type.codec().parse(ops, entry.getValue());
                    if (value.isError()) {
                        String message = value.error().orElse("");
                        return DataResult.error(() -> id + ": " + message);
                    }
                    entries.put(type, Optional.of(value.getOrThrow()));
                }
                return DataResult.success(new DataComponentPatch(entries));
            });
        }
    };
    /**
     * Writes one count, then per entry the type id as a string, a presence flag and any value;
     * Minecraft writes added and removed counts first and sends types by numeric registry id.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, DataComponentPatch> STREAM_CODEC = StreamCodec.of(
            (buffer, patch) -> {
                Map<DataComponentType<?>, Optional<?>> sent = new LinkedHashMap<>(patch.entries);
                sent.keySet().removeIf(type -> type.streamCodec() == null && type.codec() == null);
                buffer.writeVarInt(sent.size());
                sent.forEach((type, value) -> {
                    buffer.writeUtf(String.valueOf(BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(type)));
                    buffer.writeBoolean(value.isPresent());
                    value.ifPresent(present -> writeValue(buffer, type, present));
                });
            },
            buffer -> {
                int size = buffer.readVarInt();
                Map<DataComponentType<?>, Optional<?>> entries = new LinkedHashMap<>();
                for (int i = 0; i < size; i++) {
                    Identifier id = Identifier.parse(buffer.readUtf());
                    DataComponentType<?> type = BuiltInRegistries.DATA_COMPONENT_TYPE.getValue(id);
                    if (type == null) {
                        throw new IllegalArgumentException("Unknown component " + id);
                    }
                    entries.put(type, buffer.readBoolean() ? Optional.of(readValue(buffer, type)) : Optional.empty());
                }
                return new DataComponentPatch(entries);
            });

    private final Map<DataComponentType<?>, Optional<?>> entries;

    public DataComponentPatch(Map<DataComponentType<?>, Optional<?>> entries) {
        this.entries = Collections.unmodifiableMap(new LinkedHashMap<>(entries));
    }

    public Set<Map.Entry<DataComponentType<?>, Optional<?>>> entrySet() {
        return entries.entrySet();
    }

    public boolean isEmpty() {
        return entries.isEmpty();
    }

    public int size() {
        return entries.size();
    }

    @SuppressWarnings("unchecked")
    private static <T, V> DataResult<T> encodeValue(DynamicOps<T> ops, DataComponentType<V> type, Object value) {
        return type.codec().encodeStart(ops, (V) value);
    }

    @SuppressWarnings("unchecked")
    private static <V> void writeValue(RegistryFriendlyByteBuf buffer, DataComponentType<V> type, Object value) {
        if (type.streamCodec() != null) {
            type.streamCodec().encode(buffer, (V) value);
        } else {
            // With no stream codec the value goes as JSON text capped at 1 << 20 characters;
            // Minecraft falls back to the persistent codec over NBT.
            buffer.writeUtf(type.codec().encodeStart(JsonOps.INSTANCE, (V) value).getOrThrow().toString(), 1 << 20);
        }
    }

    private static <V> V readValue(RegistryFriendlyByteBuf buffer, DataComponentType<V> type) {
        if (type.streamCodec() != null) {
            return type.streamCodec().decode(buffer);
        }
        JsonElement json = JsonParser.parseString(buffer.readUtf(1 << 20));
        return type.codec().parse(JsonOps.INSTANCE, json).getOrThrow();
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof DataComponentPatch patch && entries.equals(patch.entries);
    }

    @Override
    public int hashCode() {
        return entries.hashCode();
    }

    @Override
    public String toString() {
        return entries.toString();
    }
}
