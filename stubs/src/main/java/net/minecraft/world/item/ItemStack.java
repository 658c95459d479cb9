// Stand-in for Minecraft's ItemStack: an item, a count and the components patched onto the item's defaults.
package net.minecraft.world.item;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Stream;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.entity.FuelValues;
import org.jspecify.annotations.Nullable;

public final class ItemStack implements ItemInstance {
    public static final ItemStack EMPTY = new ItemStack((Item) null, 0);
    public static final Codec<ItemStack> OPTIONAL_CODEC = new Codec<>() {
        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, ItemStack stack) {
            Map<String, T> out = new LinkedHashMap<>();
            if (!stack.isEmpty()) {
                out.put("id", ops.createString(BuiltInRegistries.ITEM.getKey(stack.getItem()).toString()));
                out.put("count", ops.createNumeric(stack.getCount()));
                if (!stack.patch.isEmpty()) {
                    DataResult<T> components = DataComponentPatch.CODEC.encodeStart(ops, stack.getComponentsPatch());
                    if (components.isError()) {
                        return components;
                    }
                    out.put("components", components.getOrThrow());
                }
            }
            return DataResult.success(ops.createMap(out));
        }

        @Override
        public <T> DataResult<ItemStack> parse(DynamicOps<T> ops, T input) {
            return ops.getMap(input).flatMap(map -> {
                if (!map.containsKey("id")) {
                    return DataResult.success(EMPTY);
                }
                DataResult<Item> item = ops.getStringValue(map.get("id")).flatMap(id -> BuiltInRegistries.ITEM
                        .getOptional(Identifier.parse(id)).map(DataResult::success)
                        .orElseGet(() -> DataResult.error(() -> "Unknown item " + id)));
                if (item.isError()) {
                    return DataResult.error(() -> item.error().orElse(""));
                }
                // Any count is accepted here, and a count that is not a number falls back to 1,
                // while Minecraft's codec requires a count from 1 to 99.
                int count = map.containsKey("count") ? ops.getNumberValue(map.get("count")).map(Number::intValue).result().orElse(1) : 1;
                ItemStack stack = new ItemStack(item.getOrThrow(), count);
                if (map.containsKey("components")) {
                    DataResult<DataComponentPatch> patch = DataComponentPatch.CODEC.parse(ops, map.get("components"));
                    if (patch.isError()) {
                        return DataResult.error(() -> patch.error().orElse(""));
                    }
                    stack.applyComponents(patch.getOrThrow());
                }
                return DataResult.success(stack);
            });
        }
    };
    public static final Codec<ItemStack> CODEC = OPTIONAL_CODEC.validate(stack -> stack.isEmpty()
            ? DataResult.error(() -> "Item stack must not be empty") : DataResult.success(stack));
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> OPTIONAL_STREAM_CODEC = StreamCodec.of(
            (buffer, stack) -> {
                buffer.writeVarInt(stack.isEmpty() ? 0 : stack.getCount());
                if (!stack.isEmpty()) {
                    // Writes the item as its id string, while Minecraft's stream codec sends the
                    // item by its numeric registry id.
                    buffer.writeUtf(BuiltInRegistries.ITEM.getKey(stack.getItem()).toString());
                    DataComponentPatch.STREAM_CODEC.encode(buffer, stack.getComponentsPatch());
                }
            },
            buffer -> {
                int count = buffer.readVarInt();
                if (count <= 0) {
                    return EMPTY;
                }
                ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.getValue(Identifier.parse(buffer.readUtf())), count);
                stack.applyComponents(DataComponentPatch.STREAM_CODEC.decode(buffer));
                return stack;
            });

    private final @Nullable Item item;
    private int count;
    private final Map<DataComponentType<?>, Optional<?>> patch = new LinkedHashMap<>();

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(Holder<Item> item, int count) {
        this(item.value(), count);
    }

    public ItemStack(@Nullable ItemLike item, int count) {
        this.item = item == null ? null : item.asItem();
        this.count = count;
    }

    public static boolean isSameItem(ItemStack first, ItemStack second) {
        return first.getItem() == second.getItem();
    }

    public static boolean isSameItemSameComponents(ItemStack first, ItemStack second) {
        if (first.isEmpty() || second.isEmpty()) {
            return first.isEmpty() && second.isEmpty();
        }
        return isSameItem(first, second) && first.patch.equals(second.patch);
    }

    public static boolean matches(ItemStack first, ItemStack second) {
        return first == second || first.getCount() == second.getCount() && isSameItemSameComponents(first, second);
    }

    public static boolean listMatches(List<ItemStack> first, List<ItemStack> second) {
        if (first.size() != second.size()) {
            return false;
        }
        for (int i = 0; i < first.size(); i++) {
            if (!matches(first.get(i), second.get(i))) {
                return false;
            }
        }
        return true;
    }

    @Override
    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    @Override
    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void grow(int amount) {
        setCount(count + amount);
    }

    public void shrink(int amount) {
        grow(-amount);
    }

    public void limitSize(int maxSize) {
        if (!isEmpty() && count > maxSize) {
            setCount(maxSize);
        }
    }

    public boolean isEmpty() {
        return item == null || item == Items.AIR || count <= 0;
    }

    /** NeoForge's: whether a sneaking player holding this stack still uses the block; an empty stack does. */
    public boolean doesSneakBypassUse(LevelReader level, BlockPos pos, Player player) {
        return isEmpty() || getItem().doesSneakBypassUse(this, level, pos, player);
    }

    public boolean is(Item other) {
        return getItem() == other;
    }

    public boolean is(TagKey<Item> tag) {
        return BuiltInRegistries.ITEM.isInTag(tag, getItem());
    }

    public Stream<TagKey<Item>> tags() {
        return BuiltInRegistries.ITEM.tagIds().stream()
                .map(id -> TagKey.create(Registries.ITEM, id))
                .filter(this::is);
    }

    @SuppressWarnings("unchecked")
    public <T> @Nullable T get(DataComponentType<? extends T> type) {
        if (isEmpty()) {
            return null;
        }
        Optional<?> patched = patch.get(type);
        return patched != null ? (T) patched.orElse(null) : (T) item.components().get(type);
    }

    public <T> T getOrDefault(DataComponentType<? extends T> type, T fallback) {
        T value = get(type);
        return value != null ? value : fallback;
    }

    public boolean has(DataComponentType<?> type) {
        return get(type) != null;
    }

    public <T> @Nullable T set(DataComponentType<T> type, @Nullable T value) {
        T previous = get(type);
        if (isEmpty()) {
            return previous;
        }
        Object prototype = item.components().get(type);
        if (Objects.equals(prototype, value)) {
            patch.remove(type);
        } else {
            patch.put(type, Optional.ofNullable(value));
        }
        return previous;
    }

    public DataComponentPatch getComponentsPatch() {
        return isEmpty() ? DataComponentPatch.EMPTY : new DataComponentPatch(patch);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public void applyComponents(DataComponentPatch components) {
        for (Map.Entry<DataComponentType<?>, Optional<?>> entry : components.entrySet()) {
            set((DataComponentType) entry.getKey(), entry.getValue().orElse(null));
        }
    }

    public ItemStack copy() {
        if (isEmpty()) {
            return EMPTY;
        }
        ItemStack copy = new ItemStack(item, count);
        copy.patch.putAll(patch);
        return copy;
    }

    public ItemStack copyWithCount(int newCount) {
        if (isEmpty()) {
            return EMPTY;
        }
        ItemStack copy = copy();
        copy.setCount(newCount);
        return copy;
    }

    public int getMaxStackSize() {
        return getOrDefault(DataComponents.MAX_STACK_SIZE, 1);
    }

    public boolean isDamageableItem() {
        return has(DataComponents.MAX_DAMAGE) && has(DataComponents.DAMAGE);
    }

    public int getDamageValue() {
        return getOrDefault(DataComponents.DAMAGE, 0);
    }

    public Component getHoverName() {
        return getItem().getName(this);
    }

    public int getBurnTime(@Nullable RecipeType<?> recipeType, FuelValues fuelValues) {
        return isEmpty() ? 0 : fuelValues.burnDuration(this);
    }

    public @Nullable ItemStackTemplate getCraftingRemainder() {
        Item remainder = getItem().getCraftingRemainder();
        return remainder == null ? null : new ItemStackTemplate(remainder);
    }

    public boolean isItemEnabled(FeatureFlagSet enabledFeatures) {
        // Always true in this stub, while Minecraft asks the item whether it is enabled by the
        // given feature flags.
        return true;
    }

    public void onCraftedBy(Player player, int amount) {
        // Ignores the amount, while Minecraft first adds it to the player's crafted-item
        // statistic.
        getItem().onCraftedBy(this, player);
    }

    @Override
    public String toString() {
        return getCount() + " " + getItem();
    }
}
