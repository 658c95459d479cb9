// Stand-in for Minecraft's NbtOps: codecs over CompoundTag and the other tags.
package net.minecraft.nbt;

import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.Codec;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class NbtOps implements DynamicOps<Tag> {
    public static final NbtOps INSTANCE = new NbtOps();

    private NbtOps() {
    }

    public static <T> T convertTo(DynamicOps<T> ops, Tag tag) {
        if (tag instanceof CompoundTag compound) {
            Map<String, T> values = new LinkedHashMap<>();
            compound.keySet().forEach(key -> values.put(key, convertTo(ops, compound.get(key))));
            return ops.createMap(values);
        }
        if (tag instanceof ListTag list) {
            return ops.createList(list.stream().map(element -> convertTo(ops, element)).toList());
        }
        if (tag instanceof StringTag string) {
            return ops.createString(string.value());
        }
        return tag instanceof NumericTag numeric ? ops.createNumeric(numeric.value()) : ops.empty();
    }

    public static <T> Tag convertFrom(DynamicOps<T> ops, T value) {
        DataResult<Map<String, T>> map = ops.getMap(value);
        if (map.isSuccess()) {
            CompoundTag compound = new CompoundTag();
            map.getOrThrow().forEach((key, element) -> compound.put(key, convertFrom(ops, element)));
            return compound;
        }
        DataResult<List<T>> list = ops.getList(value);
        if (list.isSuccess()) {
            ListTag tags = new ListTag();
            list.getOrThrow().forEach(element -> tags.add(convertFrom(ops, element)));
            return tags;
        }
        DataResult<String> string = ops.getStringValue(value);
        if (string.isSuccess()) {
            return new StringTag(string.getOrThrow());
        }
        // A value that is no map, list, string or number becomes an empty CompoundTag rather than
        // failing.
        return ops.getNumberValue(value).map(NbtOps::plainNumber).<Tag>map(NumericTag::new).result().orElseGet(CompoundTag::new);
    }

    /**
     * Whole values become Integer when they fit and Long otherwise, and other values stay Double:
     * 3.0 gives 3, 5e9 gives 5000000000L and 2.5 stays 2.5.
     */
    private static Number plainNumber(Number number) {
        double value = number.doubleValue();
        if (value != Math.rint(value)) {
            return value;
        }
        return value >= Integer.MIN_VALUE && value <= Integer.MAX_VALUE ? (Number) number.intValue() : (Number) number.longValue();
    }

    public static <A> Codec<A> tagCodec(Class<A> type) {
        return new Codec<>() {
            @Override
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input) {
                return DataResult.success(convertTo(ops, (Tag) input));
            }

            @Override
            public <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
                Tag tag = convertFrom(ops, input);
                return type.isInstance(tag) ? DataResult.success(type.cast(tag))
                        : DataResult.error(() -> "Not a " + type.getSimpleName() + ": " + input);
            }
        };
    }

    @Override
    public Tag empty() {
        // Gives an empty CompoundTag, where the game's NbtOps gives its end tag.
        return new CompoundTag();
    }

    @Override
    public Tag createNumeric(Number value) {
        // Keeps the number's own type, where the game's NbtOps makes a double tag.
        return new NumericTag(value);
    }

    @Override
    public Tag createString(String value) {
        return new StringTag(value);
    }

    @Override
    public Tag createBoolean(boolean value) {
        return new NumericTag((byte) (value ? 1 : 0));
    }

    @Override
    public Tag createList(List<Tag> values) {
        ListTag list = new ListTag();
        list.addAll(values);
        return list;
    }

    @Override
    public Tag createMap(Map<String, Tag> values) {
        CompoundTag compound = new CompoundTag();
        values.forEach(compound::put);
        return compound;
    }

    @Override
    public DataResult<Number> getNumberValue(Tag input) {
        return input instanceof NumericTag numeric ? DataResult.success(numeric.value())
                : DataResult.error(() -> "Not a number: " + input);
    }

    @Override
    public DataResult<String> getStringValue(Tag input) {
        return input instanceof StringTag string ? DataResult.success(string.value())
                : DataResult.error(() -> "Not a string: " + input);
    }

    @Override
    public DataResult<List<Tag>> getList(Tag input) {
        return input instanceof ListTag list ? DataResult.success(List.copyOf(list))
                : DataResult.error(() -> "Not a list: " + input);
    }

    @Override
    public DataResult<Map<String, Tag>> getMap(Tag input) {
        if (!(input instanceof CompoundTag compound)) {
            return DataResult.error(() -> "Not a compound: " + input);
        }
        Map<String, Tag> values = new LinkedHashMap<>();
        compound.keySet().forEach(key -> values.put(key, compound.get(key)));
        return DataResult.success(values);
    }
}
