/*
 * Keeps a sample archive's per-sample counts in the item stack's custom data, one int entry per
 * chemical sample, keyed by a shared prefix plus the sample's item id. readCounts and setContents
 * convert between that tag and an int array ordered like ChemicalSample.values(), clamping every
 * count to the per-sample capacity. When the item is placed, the server loads the stack's counts
 * into the new archive block entity. The tooltip reads the same counts to show totals.
 */
package com.selvoza.chemistry.item;

import com.selvoza.chemistry.block.entity.SampleArchiveBlockEntity;
import com.selvoza.chemistry.core.ChemicalSample;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

public final class SampleArchiveItem extends BlockItem {
    /**
     * The prefix keeps these keys apart from any other entries sharing the stack's custom data
     * tag.
     */
    private static final String COUNT_PREFIX = "kelimchemistry_archive_";

    public SampleArchiveItem(final Block block, final Properties properties) {
        super(block, properties);
    }

    public static int[] readCounts(final ItemStack stack) {
        final ChemicalSample[] samples = ChemicalSample.values();
        final int[] counts = new int[samples.length];
        // Reading works on a copied tag, so the stack is never changed here; a stack with no
        // custom data gives an empty tag and all counts 0.
        CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        for (int index = 0; index < samples.length; index++) {
            // Each stored sample count is kept within 0..4096
            counts[index] = Math.max(0, Math.min(SampleArchiveBlockEntity.CAPACITY_PER_SAMPLE, tag.getIntOr(COUNT_PREFIX + samples[index].itemId(), 0)));
        }
        return counts;
    }

    /**
     * If counts is shorter than the sample list, the remaining samples count as 0 and their keys
     * are removed; extra entries in a longer array are ignored.
     */
    public static void setContents(final ItemStack stack, final int[] counts) {
        final ChemicalSample[] samples = ChemicalSample.values();
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> {
            for (int index = 0; index < samples.length; index++) {
                final String key = COUNT_PREFIX + samples[index].itemId();
                final int count = index < counts.length ? Math.max(0, Math.min(SampleArchiveBlockEntity.CAPACITY_PER_SAMPLE, counts[index])) : 0;
                // A zero count deletes its key instead of storing 0, so an empty archive leaves
                // none of its own keys behind, while unrelated keys stay untouched.
                if (count == 0) {
                    tag.remove(key);
                } else {
                    tag.putInt(key, count);
                }
            }
        });
    }

    @Override
    protected boolean updateCustomBlockEntityTag(final BlockPos pos, final Level level, final @Nullable Player player,
            final ItemStack stack, final BlockState placedState) {
        final boolean changed = super.updateCustomBlockEntityTag(pos, level, player, stack, placedState);
        // Only the server copies the counts; it then reports true because the block entity changed
        // even if the parent call reported no change.
        if (!level.isClientSide() && level.getBlockEntity(pos) instanceof final SampleArchiveBlockEntity archive) {
            archive.loadFromItem(stack);
            return true;
        }
        return changed;
    }

    @Override
    public void appendHoverText(final ItemStack stack, final TooltipContext context,
            final TooltipDisplay tooltipDisplay, final Consumer<Component> tooltipAdder, final TooltipFlag flag) {
        super.appendHoverText(stack, context, tooltipDisplay, tooltipAdder, flag);
        int total = 0;
        int types = 0;
        // For counts {3, 0, 5}, total becomes 8 and types becomes 2, since only non-zero counts
        // add to types.
        for (final int count : readCounts(stack)) {
            total += count;
            if (count > 0) {
                types++;
            }
        }
        tooltipAdder.accept(Component
                .translatable("tooltip.kelimchemistry.sample_archive.contents", total, types,
                        ChemicalSample.values().length)
                .withStyle(ChatFormatting.AQUA));
        tooltipAdder.accept(
                Component.translatable("tooltip.kelimchemistry.sample_archive.capacity", SampleArchiveBlockEntity.CAPACITY_PER_SAMPLE)
                        .withStyle(ChatFormatting.GRAY));
    }
}
