/*
 * Implements a battery-powered drill whose charge is stored on the stack in an energy data
 * component, always kept within 0 to 100,000. The constructor installs a tool component with
 * pickaxe and shovel rules at the tier's speed. getDestroySpeed and isCorrectToolForDrops only
 * give that boost and those drops while the stack holds at least one block's cost. mineBlock then
 * charges that cost on the server after a boosted break. The item bar and tooltip show the charge,
 * and DrillTier supplies each tier's material, speed, per-block cost and tooltip key.
 */
package com.selvoza.chemistry.item;

import com.selvoza.chemistry.registry.ModDataComponents;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemInstance;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ToolMaterial;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.Tool;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.ItemAbilities;
import net.neoforged.neoforge.common.ItemAbility;

/**
 * Electric mining drill. Every powered block breaking operation consumes some stored energy.
 */
public final class MiningDrillItem extends Item {
    /**
     * Upper bound used by every read and write of the charge, and the denominator for the bar
     * width and colour.
     */
    public static final int ENERGY_CAPACITY = 100_000;
    /**
     * Speed for blocks the tool rules don't boost and for any unpowered drill; it also marks the
     * line above which a break counts as powered.
     */
    private static final float HAND_MINING_SPEED = 1.0F;

    private final DrillTier tier;

    public MiningDrillItem(Properties properties, DrillTier tier) {
        // The tool component and stack size must already be in the properties handed to the base
        // constructor, so they are built by a static helper before the tier field exists.
        super(applyDrillProperties(properties, tier));
        this.tier = tier;
    }

    public DrillTier tier() {
        return tier;
    }

    public static int storedEnergy(ItemStack stack) {
        // A missing component reads as 0, and out-of-range stored values are clamped, so a stored
        // 150,000 reads as 100,000.
        return Mth.clamp(stack.getOrDefault(ModDataComponents.ENERGY.get(), 0), 0, ENERGY_CAPACITY);
    }

    public static void setStoredEnergy(ItemStack stack, int energy) {
        // Clamps on write too, so subtracting past zero stores 0 rather than a negative charge.
        stack.set(ModDataComponents.ENERGY.get(), Mth.clamp(energy, 0, ENERGY_CAPACITY));
    }

    /**
     * All or nothing: with 50 stored and a cost of 80 it returns false and leaves the 50 in place.
     */
    private static boolean consumeEnergy(ItemStack stack, int amount) {
        int stored = storedEnergy(stack);
        if (stored < amount) {
            return false;
        }
        setStoredEnergy(stack, stored - amount);
        return true;
    }

    @Override
    public float getDestroySpeed(ItemStack stack, BlockState state) {
        // The base speed comes from the tool component, so it is the tier speed for pickaxe- or
        // shovel-mineable blocks and 1.0 for everything else.
        float configuredSpeed = super.getDestroySpeed(stack, state);
        if (configuredSpeed <= HAND_MINING_SPEED) {
            return HAND_MINING_SPEED;
        }
        // Iron tier on stone: with 79 energy this gives 1.0, and with 80 it gives 7.0.
        return hasDrillPower(stack) ? configuredSpeed : HAND_MINING_SPEED;
    }

    @Override
    public boolean isCorrectToolForDrops(ItemStack stack, BlockState state) {
        // An unpowered drill drops nothing from blocks that need a tool, and blocks in the
        // material's incorrect-for-drops tag never drop, even at full charge.
        return storedEnergy(stack) >= tier.energyPerBlock()
                && super.isCorrectToolForDrops(stack, state);
    }

    @Override
    public boolean mineBlock(ItemStack stack, Level level, BlockState state, BlockPos pos, LivingEntity owner) {
        // Energy is charged only on the server, only for blocks with non-zero hardness, only when
        // the break used the boosted speed, and never for creative players. Because the power
        // check runs first, the deduction here always succeeds.
        if (!level.isClientSide()
                && state.getDestroySpeed(level, pos) != 0.0F
                && isPoweredMiningTarget(stack, state)
                && !(owner instanceof Player player && player.isCreative())) {
            consumeEnergy(stack, tier.energyPerBlock());
        }
        return super.mineBlock(stack, level, state, pos, owner);
    }

    private boolean hasDrillPower(ItemStack stack) {
        return storedEnergy(stack) >= tier.energyPerBlock();
    }

    private boolean isPoweredMiningTarget(ItemStack stack, BlockState state) {
        // Uses the base speed rather than the overridden one, so "target" means a block the tool
        // rules boost, checked separately from the power gate.
        return hasDrillPower(stack) && super.getDestroySpeed(stack, state) > HAND_MINING_SPEED;
    }

    public boolean isBarVisible(ItemStack stack) {
        return true;
    }

    public int getBarWidth(ItemStack stack) {
        // Bar width runs from 0 to 13; half charge gives round(6.5) = 7.
        return Math.round(13.0F * storedEnergy(stack) / ENERGY_CAPACITY);
    }

    public int getBarColor(ItemStack stack) {
        float charge = storedEnergy(stack) / (float) ENERGY_CAPACITY;
        // As charge goes from 0 to 1, hue moves from 0.52 to 0.56 and brightness from 0.65 to 1.0,
        // so a fuller drill shows a brighter bar.
        return Mth.hsvToRgb(0.52F + charge * 0.04F, 0.9F, 0.65F + charge * 0.35F);
    }

    public boolean canPerformAction(ItemInstance stack, ItemAbility ability) {
        // Grants exactly the default shovel actions, whatever the tier or charge.
        return ItemAbilities.DEFAULT_SHOVEL_ACTIONS.contains(ability);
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
        // Adds three lines: charge out of capacity, the translated tier name, and the per-block
        // cost.
        tooltipAdder.accept(Component.translatable(
                "tooltip.kelimchemistry.mining_drill.energy",
                storedEnergy(stack),
                ENERGY_CAPACITY
        ).withStyle(ChatFormatting.AQUA));
        tooltipAdder.accept(Component.translatable(
                "tooltip.kelimchemistry.mining_drill.head",
                Component.translatable(tier.translationKey())
        ).withStyle(ChatFormatting.GRAY));
        tooltipAdder.accept(Component.translatable(
                "tooltip.kelimchemistry.mining_drill.usage",
                tier.energyPerBlock()
        ).withStyle(ChatFormatting.DARK_GRAY));
    }

    private static Item.Properties applyDrillProperties(Item.Properties properties, DrillTier tier) {
        // Block tags are resolved from the built-in block registry, and getOrThrow makes
        // construction fail if a tag can't be resolved.
        HolderGetter<Block> blocks = BuiltInRegistries.acquireBootstrapRegistrationLookup(BuiltInRegistries.BLOCK);
        // Rules are checked in order: the deny rule decides drops for the material's incorrect
        // blocks, while speed falls through to the later rules because the deny rule carries none.
        // Default speed is 1.0, and 0 damage per block means mining never wears the drill.
        Tool tool = new Tool(
                List.of(
                        Tool.Rule.deniesDrops(blocks.getOrThrow(tier.material().incorrectBlocksForDrops())),
                        Tool.Rule.minesAndDrops(blocks.getOrThrow(BlockTags.MINEABLE_WITH_PICKAXE), tier.speed()),
                        Tool.Rule.minesAndDrops(blocks.getOrThrow(BlockTags.MINEABLE_WITH_SHOVEL), tier.speed())
                ),
                HAND_MINING_SPEED,
                0,
                true
        );
        // Single-stack because the charge is per stack; new drills start empty.
        Item.Properties configured = properties
                .stacksTo(1)
                .component(ModDataComponents.ENERGY.get(), 0)
                .component(DataComponents.TOOL, tool);
        // Only the netherite tier is fire resistant.
        return tier == DrillTier.NETHERITE ? configured.fireResistant() : configured;
    }

    /**
     * A full charge covers 1,250 blocks for iron (100,000 / 80), 833 for diamond and 625 for
     * netherite.
     */
    public enum DrillTier {
        IRON(ToolMaterial.IRON, 7.0F, 80, "tooltip.kelimchemistry.mining_drill.head.iron"),
        DIAMOND(ToolMaterial.DIAMOND, 10.0F, 120, "tooltip.kelimchemistry.mining_drill.head.diamond"),
        NETHERITE(ToolMaterial.NETHERITE, 13.0F, 160, "tooltip.kelimchemistry.mining_drill.head.netherite");

        private final ToolMaterial material;
        private final float speed;
        private final int energyPerBlock;
        private final String translationKey;

        DrillTier(ToolMaterial material, float speed, int energyPerBlock, String translationKey) {
            this.material = material;
            this.speed = speed;
            this.energyPerBlock = energyPerBlock;
            this.translationKey = translationKey;
        }

        public ToolMaterial material() {
            return material;
        }

        public float speed() {
            return speed;
        }

        public int energyPerBlock() {
            return energyPerBlock;
        }

        public String translationKey() {
            return translationKey;
        }
    }
}
