/*
 * Rearranges the items in a menu's slots, either the player's 27 main inventory slots or the
 * largest qualifying group of storage slots, and decides which slots may take part.
 * findSortableSlots picks the slots, and normalizeAndSort merges identical items through
 * aggregate, re-splits them into full stacks and orders them by a SortMode. sort then checks that
 * the result fits before writing it back. Writing is all or nothing: every target slot is
 * validated first, so a rejected placement leaves the inventory untouched. Both enums decode
 * integer ids, falling back to PLAYER and A_TO_Z for unknown values.
 */
package com.selvoza.chemistry.inventory;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.AbstractCraftingMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public final class InventoryOperations {
    /**
     * Player inventory container indices: 0–8 are the hotbar and 9–35 the main grid;
     * PLAYER_MAIN_END is exclusive.
     */
    private static final int PLAYER_HOTBAR_START = 0;
    private static final int PLAYER_MAIN_START = 9;
    private static final int PLAYER_MAIN_END = 36;
    /**
     * A non-player container must show at least this many slots in the menu to count as storage,
     * so groups of four or fewer are ignored.
     */
    private static final int MIN_STORAGE_SLOTS = 5;
    /**
     * Total order used for tie-breaking and for the alphabetical modes: registry id first, then
     * damage, display name and finally the component patch hash. Stacks of one item with different
     * components therefore get a definite relative order.
     */
    private static final Comparator<ItemStack> ITEM_ORDER = Comparator
            .comparing((ItemStack stack) -> BuiltInRegistries.ITEM.getKey(stack.getItem()).toString())
            .thenComparingInt(ItemStack::getDamageValue)
            .thenComparing(stack -> stack.getHoverName().getString())
            .thenComparingInt(stack -> stack.getComponentsPatch().hashCode());

    private InventoryOperations() {
    }

    /**
     * Unlike sort, this does not check stillValid. It needs an empty cursor and at least two
     * candidate slots, since a single slot has nothing to reorder.
     */
    public static boolean canSort(final AbstractContainerMenu menu, final Player player, final SortTarget target) {
        return menu.getCarried().isEmpty() && findSortableSlots(menu, player, target).size() >= 2;
    }

    public static boolean sort(
            final AbstractContainerMenu menu,
            final Player player,
            final SortTarget target,
            final SortMode mode
    ) {
        if (!menu.getCarried().isEmpty() || !menu.stillValid(player)) {
            return false;
        }

        final List<Slot> slots = findSortableSlots(menu, player, target);
        if (slots.size() < 2) {
            return false;
        }

        // The returned list is mutable, which lets the padding loop below append empty stacks.
        final List<ItemStack> sorted = normalizeAndSort(slots, mode);
        // Splitting by the smallest slot limit can need more stacks than there are slots; giving
        // up here keeps items from being dropped. An empty result means a zero slot limit or
        // nothing to sort.
        if (sorted.isEmpty() || sorted.size() > slots.size()) {
            return false;
        }
        // Every chosen slot gets an entry, and surplus slots are cleared; e.g. 7 stacks for 27
        // slots appends 20 empties.
        while (sorted.size() < slots.size()) {
            sorted.add(ItemStack.EMPTY);
        }

        // Validation pass before any write. Each non-empty stack must fit that slot's own limit
        // for the item and pass mayPlace, otherwise the method returns with nothing changed.
        for (int index = 0; index < slots.size(); index++) {
            final ItemStack replacement = sorted.get(index);
            if (!replacement.isEmpty()) {
                if (replacement.getCount() > slots.get(index).getMaxStackSize(replacement)
                        || !slots.get(index).mayPlace(replacement)) {
                    return false;
                }
            }
        }

        boolean changed = false;
        // Only slots whose content differs in item, components or count are rewritten; previous is
        // copied before the write and handed to setByPlayer as the old content.
        for (int index = 0; index < slots.size(); index++) {
            final Slot slot = slots.get(index);
            final ItemStack previous = slot.getItem().copy();
            final ItemStack replacement = sorted.get(index);
            if (!ItemStack.matches(previous, replacement)) {
                slot.setByPlayer(replacement, previous);
                changed = true;
            }
        }
        // Change notifications and the broadcast run only if at least one slot was rewritten, and
        // the return value reports the same.
        if (changed) {
            for (final Slot slot : slots) {
                slot.setChanged();
            }
            menu.broadcastChanges();
        }
        return changed;
    }

    /**
     * Player slots qualify across hotbar and main grid (container indices 0–35), which excludes
     * player slots at 36 and above. Any other slot qualifies only if it belongs to the storage
     * group that sorting would use.
     */
    public static boolean canQuickTransfer(final AbstractContainerMenu menu, final Player player, final Slot slot) {
        if (slot == null
                || !slot.isActive()
                || slot.isFake()
                || !slot.hasItem()
                || !slot.mayPickup(player)) {
            return false;
        }

        if (slot.container == player.getInventory()) {
            final int containerSlot = slot.getContainerSlot();
            return containerSlot >= PLAYER_HOTBAR_START && containerSlot < PLAYER_MAIN_END;
        }

        return findStorageSlots(menu, player).contains(slot);
    }

    /**
     * PLAYER slots come back in container-slot order, so the first sorted stack lands at index 9;
     * STORAGE slots come back in menu order.
     */
    public static List<Slot> findSortableSlots(
            final AbstractContainerMenu menu,
            final Player player,
            final SortTarget target
    ) {
        return switch (target) {
            case PLAYER -> menu.slots.stream()
                    .filter(slot -> slot.container == player.getInventory())
                    .filter(slot -> slot.getContainerSlot() >= PLAYER_MAIN_START
                            && slot.getContainerSlot() < PLAYER_MAIN_END)
                    .filter(slot -> isModifiable(slot, player))
                    .sorted(Comparator.comparingInt(Slot::getContainerSlot))
                    .toList();
            case STORAGE -> findStorageSlots(menu, player);
        };
    }

    /**
     * Groups active, real, non-player slots by container identity (IdentityHashMap compares
     * containers by reference, not equals). It returns the largest group that passes the size and
     * restriction checks, ordered by menu index; an empty list means no storage qualifies.
     */
    private static List<Slot> findStorageSlots(final AbstractContainerMenu menu, final Player player) {
        // Crafting menus are never treated as storage.
        if (menu instanceof AbstractCraftingMenu) {
            return List.of();
        }

        final Map<Container, List<Slot>> groups = new IdentityHashMap<>();
        for (final Slot slot : menu.slots) {
            if (slot.container == player.getInventory() || !slot.isActive() || slot.isFake()) {
                continue;
            }
            groups.computeIfAbsent(slot.container, ignored -> new ArrayList<>()).add(slot);
        }

        return groups.values().stream()
                .filter(group -> group.size() >= MIN_STORAGE_SLOTS)
                .filter(group -> isUnrestrictedStorageGroup(group, player))
                .max(Comparator.comparingInt(List::size))
                .map(group -> group.stream()
                        .sorted(Comparator.comparingInt(slot -> slot.index))
                        .toList())
                .orElseGet(List::of);
    }

    /**
     * A group qualifies only if no two slots point at the same container index, which would let
     * one write overwrite another. Every slot must also allow pickup and accept each probe and
     * each item already in the group, so any arrangement of the current contents is placeable.
     */
    private static boolean isUnrestrictedStorageGroup(final List<Slot> slots, final Player player) {
        final Set<Integer> containerSlots = new LinkedHashSet<>();
        final List<ItemStack> contents = slots.stream()
                .map(Slot::getItem)
                .filter(stack -> !stack.isEmpty())
                .toList();
        final List<ItemStack> storageProbes = storageProbes();

        for (final Slot slot : slots) {
            if (!containerSlots.add(slot.getContainerSlot()) || !slot.mayPickup(player)) {
                return false;
            }
            for (final ItemStack probe : storageProbes) {
                if (!slot.mayPlace(probe)) {
                    return false;
                }
            }
            for (final ItemStack stack : contents) {
                if (!slot.mayPlace(stack)) {
                    return false;
                }
            }
        }
        return true;
    }

    // Sample items that any general-purpose storage slot is expected to accept.
    private static List<ItemStack> storageProbes() {
        return List.of(
                Items.COBBLESTONE.getDefaultInstance(),
                Items.STICK.getDefaultInstance(),
                Items.WATER_BUCKET.getDefaultInstance()
        );
    }

    /**
     * A slot takes part in player sorting if it is active, real and allows pickup, and is either
     * empty or would accept its own current item back.
     */
    private static boolean isModifiable(final Slot slot, final Player player) {
        return slot.isActive()
                && !slot.isFake()
                && slot.mayPickup(player)
                && (slot.getItem().isEmpty() || slot.mayPlace(slot.getItem()));
    }

    /**
     * Merges stacks that share item and components into one Aggregate each, holding a single-item
     * prototype and the summed count. For example, 40 and 30 cobblestone in two slots become one
     * prototype with a count of 70.
     */
    private static List<Aggregate> aggregate(final List<Slot> slots) {
        final List<Aggregate> aggregates = new ArrayList<>();
        for (final Slot slot : slots) {
            final ItemStack stack = slot.getItem();
            if (stack.isEmpty()) {
                continue;
            }

            final Aggregate matching = aggregates.stream()
                    .filter(aggregate -> ItemStack.isSameItemSameComponents(aggregate.prototype(), stack))
                    .findFirst()
                    .orElse(null);
            if (matching == null) {
                aggregates.add(new Aggregate(stack.copyWithCount(1), stack.getCount()));
            } else {
                matching.add(stack.getCount());
            }
        }
        // ITEM_ORDER here matters because List.sort is stable: groups that the mode sort ranks
        // equal keep this order.
        aggregates.sort(Comparator.comparing(Aggregate::prototype, ITEM_ORDER));
        return aggregates;
    }

    /**
     * Each aggregate is cut into stacks no larger than the smallest limit any target slot reports
     * for that item, so every stack fits whichever slot it ends up in. For example, 100 items with
     * slot limits of 64 and 16 give six stacks of 16 and one of 4.
     */
    private static List<ItemStack> normalizeAndSort(final List<Slot> slots, final SortMode mode) {
        final List<StackGroup> groups = new ArrayList<>();
        for (final Aggregate aggregate : aggregate(slots)) {
            // The orElse fallback applies only to an empty slot list.
            final int maxStackSize = slots.stream()
                    .mapToInt(slot -> slot.getMaxStackSize(aggregate.prototype()))
                    .min()
                    .orElse(aggregate.prototype().getMaxStackSize());
            // A zero limit cannot hold anything; the empty list tells sort to abort.
            if (maxStackSize <= 0) {
                return List.of();
            }

            int remaining = aggregate.remaining();
            final List<ItemStack> group = new ArrayList<>();
            while (remaining > 0) {
                final int amount = Math.min(remaining, maxStackSize);
                group.add(aggregate.prototype().copyWithCount(amount));
                remaining -= amount;
            }
            // totalCount still holds the full amount, because only the local copy of remaining was
            // decremented.
            groups.add(new StackGroup(aggregate.prototype(), aggregate.remaining(), List.copyOf(group)));
        }

        // Count modes rank whole groups by total amount, not by individual stack size, with
        // ITEM_ORDER breaking ties. The other modes apply the mode's comparator to the single-item
        // prototypes. Either way, each group's stacks stay adjacent.
        groups.sort((left, right) -> switch (mode) {
            case COUNT_DESCENDING -> Comparator
                    .comparingInt(StackGroup::totalCount)
                    .reversed()
                    .thenComparing(StackGroup::prototype, ITEM_ORDER)
                    .compare(left, right);
            case COUNT_ASCENDING -> Comparator
                    .comparingInt(StackGroup::totalCount)
                    .thenComparing(StackGroup::prototype, ITEM_ORDER)
                    .compare(left, right);
            default -> mode.comparator().compare(left.prototype(), right.prototype());
        });

        // Groups are concatenated in order; the size may exceed the slot count, which sort checks.
        final List<ItemStack> result = new ArrayList<>(slots.size());
        groups.forEach(group -> result.addAll(group.stacks()));
        return result;
    }

    /**
     * Split result for one item kind: the prototype used for ordering, the combined count, and the
     * ready-made stacks.
     */
    private record StackGroup(ItemStack prototype, int totalCount, List<ItemStack> stacks) {
    }

    /**
     * Mutable running total for one item kind while aggregate scans the slots.
     */
    private static final class Aggregate {
        private final ItemStack prototype;
        private int remaining;

        private Aggregate(final ItemStack prototype, final int remaining) {
            this.prototype = prototype;
            this.remaining = remaining;
        }

        private ItemStack prototype() {
            return this.prototype;
        }

        private int remaining() {
            return this.remaining;
        }

        private void add(final int amount) {
            this.remaining += amount;
        }
    }

    public enum SortTarget {
        PLAYER, STORAGE;

        /**
         * Only STORAGE's ordinal (1) decodes to STORAGE; every other id, including negative or
         * large ones, becomes PLAYER.
         */
        public static SortTarget fromNetworkId(final int id) {
            return id == STORAGE.ordinal() ? STORAGE : PLAYER;
        }
    }

    public enum SortMode {
        /**
         * Each mode orders by item identity or by count, with the other as tie-breaker.
         * normalizeAndSort uses these comparators only for A_TO_Z and Z_TO_A and handles the count
         * modes on group totals itself.
         */
        A_TO_Z(ITEM_ORDER.thenComparing(Comparator.comparingInt(ItemStack::getCount).reversed())),
        Z_TO_A(ITEM_ORDER.reversed().thenComparing(Comparator.comparingInt(ItemStack::getCount).reversed())),
        COUNT_DESCENDING(Comparator.comparingInt(ItemStack::getCount).reversed().thenComparing(ITEM_ORDER)),
        COUNT_ASCENDING(Comparator.comparingInt(ItemStack::getCount).thenComparing(ITEM_ORDER));

        private final Comparator<ItemStack> comparator;

        SortMode(final Comparator<ItemStack> comparator) {
            this.comparator = comparator;
        }

        public Comparator<ItemStack> comparator() {
            return this.comparator;
        }

        /**
         * Ids outside 0..3 fall back to A_TO_Z instead of throwing.
         */
        public static SortMode fromNetworkId(final int id) {
            return id >= 0 && id < values().length ? values()[id] : A_TO_Z;
        }
    }
}
