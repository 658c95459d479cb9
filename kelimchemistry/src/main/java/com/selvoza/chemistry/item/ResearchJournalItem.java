/*
 * Keeps a research journal on the item stack's custom data: a set of item ids, a set of chemical
 * sample keys (each a compound of true flags), and the owner's UUID and name. The single-journal
 * unlock methods write to the stack alone. Their ServerLevel overloads then call synchronize if
 * the owner is online. synchronize unions the player's attachments, the journal and the new
 * entries, adds chemicals derived from the item discoveries, stores the union on the player, and
 * rewrites the journal plus every inventory journal that the player owns or that has no owner.
 * Crafting, every inventory tick and server-side use go through bindAndSynchronize, so an unowned
 * journal becomes its holder's and another player's journal is left alone. The readers return
 * sorted, immutable lists and drop malformed entries.
 */
package com.selvoza.chemistry.item;

import com.selvoza.chemistry.client.ResearchJournalClient;
import com.selvoza.chemistry.core.ChemicalSample;
import com.selvoza.chemistry.data.CompositionRegistry;
import com.selvoza.chemistry.machine.CompoundDecompositionCatalog;
import com.selvoza.chemistry.registry.ModAttachments;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.Level;

public final class ResearchJournalItem extends Item {
    /**
     * Keys inside the custom-data tag: the two discovery keys map to compounds of id to true, and
     * the owner keys map to strings.
     */
    private static final String DISCOVERIES_KEY = "kelimchemistry_discoveries";
    private static final String CHEMICAL_DISCOVERIES_KEY = "kelimchemistry_chemical_discoveries";
    private static final String OWNER_UUID_KEY = "kelimchemistry_owner_uuid";
    private static final String OWNER_NAME_KEY = "kelimchemistry_owner_name";

    public ResearchJournalItem(Properties properties) {
        super(properties);
    }

    public static boolean isJournal(ItemStack stack) {
        // Every accessor starts with this guard, so an empty or foreign stack reads as having no
        // discoveries and no owner.
        return !stack.isEmpty() && stack.getItem() instanceof ResearchJournalItem;
    }

    public static boolean unlock(ItemStack journal, String itemId) {
        // Returns true only when an entry is newly added; ids that Identifier.tryParse rejects are
        // refused.
        if (!isJournal(journal) || Identifier.tryParse(itemId) == null || isUnlocked(journal, itemId)) {
            return false;
        }
        // The discoveries compound is put back into the tag so that one freshly created for a
        // missing key is actually stored.
        CustomData.update(DataComponents.CUSTOM_DATA, journal, tag -> {
            CompoundTag discoveries = tag.getCompoundOrEmpty(DISCOVERIES_KEY);
            discoveries.putBoolean(itemId, true);
            tag.put(DISCOVERIES_KEY, discoveries);
        });
        return true;
    }

    /** Unlocks an item and synchronizes the journal owner's progress if the owner is online. */
    public static boolean unlock(ItemStack journal, String itemId, ServerLevel level) {
        // Sync runs even when nothing was added, so an entry already in the journal still reaches
        // the owner's attachment. An unparseable id passed as an extra is filtered out inside
        // synchronize.
        boolean changed = unlock(journal, itemId);
        // getPlayer yields null for an offline owner, which Optional.map turns into empty, so no
        // sync happens.
        ownerUuid(journal)
                .map(level.getServer().getPlayerList()::getPlayer)
                .ifPresent(owner -> synchronize(owner, journal, Set.of(itemId), Set.of()));
        return changed;
    }

    public static boolean unlockChemical(ItemStack journal, ChemicalSample sample) {
        if (!isJournal(journal) || sample == null || isChemicalUnlocked(journal, sample)) {
            return false;
        }
        CustomData.update(DataComponents.CUSTOM_DATA, journal, tag -> {
            CompoundTag discoveries = tag.getCompoundOrEmpty(CHEMICAL_DISCOVERIES_KEY);
            discoveries.putBoolean(sample.sampleKey(), true);
            tag.put(CHEMICAL_DISCOVERIES_KEY, discoveries);
        });
        return true;
    }

    public static boolean unlockChemical(ItemStack journal, ChemicalSample sample, ServerLevel level) {
        // A null sample becomes an empty list, which makes unlockChemicals return false without
        // syncing.
        return unlockChemicals(journal, sample == null ? List.of() : List.of(sample), level);
    }

    public static boolean unlockChemicals(ItemStack journal, Iterable<ChemicalSample> samples,
            ServerLevel level) {
        // Keys of every non-null sample are gathered, including ones already unlocked, so a sync
        // happens even when the result is false.
        var keys = new TreeSet<String>();
        boolean changed = false;
        for (ChemicalSample sample : samples) {
            if (sample != null) {
                keys.add(sample.sampleKey());
                changed |= unlockChemical(journal, sample);
            }
        }
        // With no non-null samples there is nothing to sync and no owner lookup.
        if (keys.isEmpty()) {
            return false;
        }
        ownerUuid(journal)
                .map(level.getServer().getPlayerList()::getPlayer)
                .ifPresent(owner -> synchronize(owner, journal, Set.of(), keys));
        return changed;
    }

    public static boolean isChemicalUnlocked(ItemStack journal, ChemicalSample sample) {
        // Goes through chemicalDiscoveries, so a stored key also has to pass
        // ChemicalSample.fromKey to count.
        return sample != null && chemicalDiscoveries(journal).contains(sample.sampleKey());
    }

    public static List<String> chemicalDiscoveries(ItemStack journal) {
        if (!isJournal(journal)) {
            return List.of();
        }
        // Reads from a copy of the tag, so lookups never alter the stack.
        CompoundTag discoveries = journal.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY)
                .copyTag()
                .getCompoundOrEmpty(CHEMICAL_DISCOVERIES_KEY);
        List<String> result = new ArrayList<>();
        for (String key : discoveries.keySet()) {
            if (discoveries.getBooleanOr(key, false) && ChemicalSample.fromKey(key).isPresent()) {
                result.add(key);
            }
        }
        // Sorted so these lists compare equal to the TreeSet-built lists in
        // writeOwnerAndDiscoveries when their contents match.
        result.sort(Comparator.naturalOrder());
        return List.copyOf(result);
    }

    public static boolean isUnlocked(ItemStack journal, String itemId) {
        if (!isJournal(journal)) {
            return false;
        }
        CompoundTag discoveries = journal.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY)
                .copyTag()
                .getCompoundOrEmpty(DISCOVERIES_KEY);
        // A missing id reads as false.
        return discoveries.getBooleanOr(itemId, false);
    }

    public static List<String> discoveries(ItemStack journal) {
        if (!isJournal(journal)) {
            return List.of();
        }
        CompoundTag discoveries = journal.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY)
                .copyTag()
                .getCompoundOrEmpty(DISCOVERIES_KEY);
        List<String> result = new ArrayList<>();
        for (String itemId : discoveries.keySet()) {
            // Entries set to false or not parseable as identifiers are left out.
            if (discoveries.getBooleanOr(itemId, false) && Identifier.tryParse(itemId) != null) {
                result.add(itemId);
            }
        }
        result.sort(Comparator.naturalOrder());
        return List.copyOf(result);
    }

    public static Optional<UUID> ownerUuid(ItemStack journal) {
        if (!isJournal(journal)) {
            return Optional.empty();
        }
        String value = journal.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY)
                .copyTag()
                .getStringOr(OWNER_UUID_KEY, "");
        if (value.isBlank()) {
            return Optional.empty();
        }
        // A stored value that isn't a valid UUID reads as no owner, so the next player to sync the
        // journal claims it.
        try {
            return Optional.of(UUID.fromString(value));
        } catch (IllegalArgumentException ignored) {
            return Optional.empty();
        }
    }

    public static String ownerName(ItemStack journal) {
        if (!isJournal(journal)) {
            return "";
        }
        return journal.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY)
                .copyTag()
                .getStringOr(OWNER_NAME_KEY, "");
    }

    /**
     * Synchronizes all researches known by the player with this journal. A journal without an
     * owner is bound to the player; a journal owned by another player is left unchanged.
     */
    public static boolean bindAndSynchronize(ItemStack journal, ServerPlayer player) {
        if (!isJournal(journal)) {
            return false;
        }
        Optional<UUID> currentOwner = ownerUuid(journal);
        // An unowned journal, or one with an unreadable owner, continues; synchronize then writes
        // this player in as owner.
        if (currentOwner.isPresent() && !currentOwner.get().equals(player.getUUID())) {
            return false;
        }
        return synchronize(player, journal, Set.of(), Set.of());
    }

    private static boolean synchronize(ServerPlayer player, ItemStack sourceJournal,
            Set<String> extraDiscoveries, Set<String> extraChemicalDiscoveries) {
        // TreeSet removes duplicates and sorts, so the union order doesn't depend on the sources.
        var merged = new TreeSet<String>();
        addValidDiscoveries(merged, player.getData(ModAttachments.RESEARCH_DISCOVERIES.get()));
        addValidDiscoveries(merged, discoveries(sourceJournal));
        addValidDiscoveries(merged, extraDiscoveries);
        List<String> shared = List.copyOf(merged);

        var mergedChemicals = new TreeSet<String>();
        addValidChemicalDiscoveries(mergedChemicals,
                player.getData(ModAttachments.CHEMICAL_DISCOVERIES.get()));
        addValidChemicalDiscoveries(mergedChemicals, chemicalDiscoveries(sourceJournal));
        addValidChemicalDiscoveries(mergedChemicals, extraChemicalDiscoveries);
        // Item discoveries contribute their composition chemicals to the chemical list.
        addChemicalsFromMaterials(mergedChemicals, shared);
        List<String> sharedChemicals = List.copyOf(mergedChemicals);

        // List equality is order-sensitive, so a player list with the same ids in another order
        // also counts as changed and is replaced by the sorted one.
        boolean changed = !shared.equals(player.getData(ModAttachments.RESEARCH_DISCOVERIES.get()));
        if (changed) {
            player.setData(ModAttachments.RESEARCH_DISCOVERIES.get(), shared);
        }
        if (!sharedChemicals.equals(player.getData(ModAttachments.CHEMICAL_DISCOVERIES.get()))) {
            player.setData(ModAttachments.CHEMICAL_DISCOVERIES.get(), sharedChemicals);
            changed = true;
        }
        // The source journal is written separately because it may not be in the player's
        // inventory. If it is, the loop finds it already current and writes nothing more.
        changed |= writeOwnerAndDiscoveries(sourceJournal, player, shared, sharedChemicals);
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            ItemStack stack = player.getInventory().getItem(slot);
            // orElse(true) lets unowned journals in the inventory be bound as well; journals owned
            // by anyone else are skipped.
            if (isJournal(stack)
                    && ownerUuid(stack).map(player.getUUID()::equals).orElse(true)) {
                changed |= writeOwnerAndDiscoveries(stack, player, shared, sharedChemicals);
            }
        }
        return changed;
    }

    private static void addValidDiscoveries(Set<String> target, Iterable<String> values) {
        for (String value : values) {
            if (Identifier.tryParse(value) != null) {
                target.add(value);
            }
        }
    }

    private static void addValidChemicalDiscoveries(Set<String> target, Iterable<String> values) {
        for (String value : values) {
            // Keys are stored in the form sampleKey produces after parsing, and keys fromKey
            // rejects are dropped.
            ChemicalSample.fromKey(value).map(ChemicalSample::sampleKey).ifPresent(target::add);
        }
    }

    /**
     * Each composition output unit that maps to a sample adds that sample, plus the products of
     * its decomposition. Only one level of decomposition is followed.
     */
    private static void addChemicalsFromMaterials(Set<String> target, Iterable<String> itemIds) {
        for (String itemId : itemIds) {
            CompositionRegistry.find(itemId).ifPresent(composition -> composition.outputs()
                    .forEach(amount -> ChemicalSample.fromUnit(amount.unit()).ifPresent(sample -> {
                        target.add(sample.sampleKey());
                        CompoundDecompositionCatalog.find(sample).ifPresent(decomposition -> decomposition
                                .outputs()
                                .forEach(output -> target.add(output.sample().sampleKey())));
                    })));
        }
    }

    private static boolean writeOwnerAndDiscoveries(ItemStack journal, ServerPlayer player,
            List<String> shared, List<String> sharedChemicals) {
        // The owner counts as changed when none is stored, when the UUID differs, or when the
        // stored name no longer matches the profile name.
        boolean ownerChanged = ownerUuid(journal).map(uuid -> !uuid.equals(player.getUUID())).orElse(true)
                || !ownerName(journal).equals(player.getGameProfile().name());
        boolean discoveriesChanged = !discoveries(journal).equals(shared);
        boolean chemicalsChanged = !chemicalDiscoveries(journal).equals(sharedChemicals);
        // Returning early avoids rewriting the tag when nothing differs, which matters because
        // inventoryTick calls this on every tick.
        if (!ownerChanged && !discoveriesChanged && !chemicalsChanged) {
            return false;
        }
        // Both compounds are rebuilt from the merged lists, so false or invalid entries still
        // sitting in the journal are removed.
        CustomData.update(DataComponents.CUSTOM_DATA, journal, tag -> {
            tag.putString(OWNER_UUID_KEY, player.getUUID().toString());
            tag.putString(OWNER_NAME_KEY, player.getGameProfile().name());

            CompoundTag discoveries = new CompoundTag();
            for (String itemId : shared) {
                discoveries.putBoolean(itemId, true);
            }
            tag.put(DISCOVERIES_KEY, discoveries);

            CompoundTag chemicals = new CompoundTag();
            for (String chemicalKey : sharedChemicals) {
                chemicals.putBoolean(chemicalKey, true);
            }
            tag.put(CHEMICAL_DISCOVERIES_KEY, chemicals);
        });
        return true;
    }

    @Override
    public void onCraftedBy(ItemStack stack, Player player) {
        super.onCraftedBy(stack, player);
        // Only a server player can bind; on the client this does nothing beyond the base call.
        if (player instanceof ServerPlayer serverPlayer) {
            bindAndSynchronize(stack, serverPlayer);
        }
    }

    @Override
    public void inventoryTick(ItemStack stack, ServerLevel level, Entity entity, EquipmentSlot slot) {
        super.inventoryTick(stack, level, entity, slot);
        // Runs every tick while the journal is held, but writes only when ownership or discoveries
        // differ.
        if (entity instanceof ServerPlayer player) {
            bindAndSynchronize(stack, player);
        }
    }

    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        // The client just opens the screen with the held stack as it is at that moment.
        if (level.isClientSide()) {
            ResearchJournalClient.open(player.getItemInHand(hand));
            return InteractionResult.SUCCESS;
        }
        // On the server, using the journal binds it and merges the player's progress into it.
        if (player instanceof ServerPlayer serverPlayer) {
            bindAndSynchronize(player.getItemInHand(hand), serverPlayer);
        }
        return InteractionResult.SUCCESS_SERVER;
    }

    @Override
    public void appendHoverText(
            ItemStack stack,
            TooltipContext context,
            TooltipDisplay tooltipDisplay,
            Consumer<Component> tooltipAdder,
            TooltipFlag flag
    ) {
        super.appendHoverText(stack, context, tooltipDisplay, tooltipAdder, flag);
        // The counts come from the filtered readers, so malformed entries aren't counted, and the
        // owner line appears only when a name is stored.
        List<String> discoveries = discoveries(stack);
        tooltipAdder.accept(Component.translatable(
                "tooltip.kelimchemistry.research_journal.entries",
                discoveries.size()
        ).withStyle(ChatFormatting.GRAY));
        tooltipAdder.accept(Component.translatable(
                "tooltip.kelimchemistry.research_journal.chemicals",
                chemicalDiscoveries(stack).size()
        ).withStyle(ChatFormatting.GRAY));
        String ownerName = ownerName(stack);
        if (!ownerName.isBlank()) {
            tooltipAdder.accept(Component.translatable(
                    "tooltip.kelimchemistry.research_journal.owner", ownerName)
                    .withStyle(ChatFormatting.DARK_GRAY));
        }
    }
}
