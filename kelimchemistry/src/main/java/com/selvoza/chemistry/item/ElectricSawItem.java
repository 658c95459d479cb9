/*
 * Defines a battery-powered, axe-like tool whose mining and block-changing abilities depend on
 * energy stored in a data component on its stack. Stored energy is clamped to 0..ENERGY_CAPACITY,
 * and the saw counts as powered while it holds at least its tier's energyPerBlock. Mining speed,
 * drops, and right-click stripping, scraping or wax removal all check that power. Each successful
 * server-side cut or block change deducts energyPerBlock. The Tool component built in
 * applySawProperties supplies per-tier speed and drop rules from SawTier, while the durability bar
 * and tooltip display the charge.
 */
package com.selvoza.chemistry.item;

import com.selvoza.chemistry.registry.ModDataComponents;

import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.advancements.triggers.CriteriaTriggers;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemInstance;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ToolMaterial;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.Tool;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraft.world.level.gameevent.GameEvent;
import net.neoforged.neoforge.common.ItemAbilities;
import net.neoforged.neoforge.common.ItemAbility;

public final class ElectricSawItem extends Item {
    /**
     * Shared by all tiers: a full charge covers 1428 cuts for IRON (70 each), 952 for DIAMOND
     * (105) and 714 for NETHERITE (140).
     */
    public static final int ENERGY_CAPACITY = 100_000;

    /**
     * Serves as the Tool default for non-axe blocks and as the fallback when the saw is unpowered.
     */
    private static final float HAND_MINING_SPEED = 1.0F;

    private final SawTier tier;

    public ElectricSawItem(final Properties properties, final SawTier tier) {
        super(applySawProperties(properties, tier));
        this.tier = tier;
    }

    public SawTier tier() {
        return this.tier;
    }

    /**
     * A missing component reads as 0, and values outside 0..ENERGY_CAPACITY are clamped on read as
     * well as on write.
     */
    public static int storedEnergy(final ItemStack stack) {
        return Mth.clamp(
                stack.getOrDefault(ModDataComponents.ENERGY.get(), 0),
                0,
                ENERGY_CAPACITY
        );
    }

    public static void setStoredEnergy(final ItemStack stack, final int energy) {
        stack.set(ModDataComponents.ENERGY.get(), Mth.clamp(energy, 0, ENERGY_CAPACITY));
    }

    /**
     * Deducts all or nothing: with less than amount stored, it returns false and leaves the charge
     * unchanged. Both callers ignore the result because they have already checked hasSawPower.
     */
    private static boolean consumeEnergy(final ItemStack stack, final int amount) {
        final int stored = storedEnergy(stack);
        if (stored < amount) {
            return false;
        }
        setStoredEnergy(stack, stored - amount);
        return true;
    }

    @Override
    public float getDestroySpeed(final ItemStack stack, final BlockState state) {
        // super reads the Tool component: tier speed for axe-mineable blocks, HAND_MINING_SPEED
        // otherwise. For example, an IRON saw on an axe-mineable block returns 8.0 with 70 or more
        // energy and 1.0 with 69.
        final float configuredSpeed = super.getDestroySpeed(stack, state);
        if (configuredSpeed <= HAND_MINING_SPEED) {
            return HAND_MINING_SPEED;
        }
        return this.hasSawPower(stack) ? configuredSpeed : HAND_MINING_SPEED;
    }

    @Override
    public boolean isCorrectToolForDrops(final ItemStack stack, final BlockState state) {
        // Without power this is false for every block, so blocks that require the correct tool
        // drop nothing.
        return this.hasSawPower(stack) && super.isCorrectToolForDrops(stack, state);
    }

    @Override
    public boolean mineBlock(
            final ItemStack stack,
            final Level level,
            final BlockState state,
            final BlockPos pos,
            final LivingEntity owner
    ) {
        // Energy is charged only on the server and only for blocks with non-zero hardness, so
        // instant-break blocks are free. The block must also get the powered tier speed. Creative
        // players are never charged, but owners that are not players are.
        if (!level.isClientSide() && state.getDestroySpeed(level, pos) != 0.0F
                && this.isPoweredCuttingTarget(stack, state)
                && (!(owner instanceof Player player) || !player.isCreative())) {
            consumeEnergy(stack, this.tier.energyPerBlock());
        }
        return super.mineBlock(stack, level, state, pos, owner);
    }

    @Override
    public InteractionResult useOn(final UseOnContext context) {
        final ItemStack stack = context.getItemInHand();
        // An unpowered saw does nothing. It also passes when a main-hand use should give way to a
        // blocking item in the offhand, letting the other hand's use run instead.
        if (!this.hasSawPower(stack) || playerHasBlockingItemUseIntent(context)) {
            return InteractionResult.PASS;
        }

        final Level level = context.getLevel();
        final BlockPos pos = context.getClickedPos();
        final Player player = context.getPlayer();
        final BlockState oldState = level.getBlockState(pos);
        // Tries strip, scrape and wax-off in that order; if none applies, the result is PASS.
        final Optional<ModifiedState> modified = modifiedState(oldState, context);
        if (modified.isEmpty()) {
            return InteractionResult.PASS;
        }

        final BlockState newState = modified.get().state();
        // Advancement criteria fire only for a server-side player.
        if (player instanceof ServerPlayer serverPlayer) {
            CriteriaTriggers.ITEM_USED_ON_BLOCK.trigger(serverPlayer, pos, stack);
        }

        // Update neighbours and clients immediately.
        level.setBlock(pos, newState, 11);
        level.gameEvent(GameEvent.BLOCK_CHANGE, pos, GameEvent.Context.of(player, newState));
        modified.get().playFeedback(level, pos, player, oldState);

        // Unlike mineBlock, a use with no player is charged; creative players are not.
        if (!level.isClientSide() && (player == null || !player.isCreative())) {
            consumeEnergy(stack, this.tier.energyPerBlock());
        }
        return InteractionResult.SUCCESS;
    }

    /**
     * The first non-null result wins, so a block that could be both stripped and scraped is
     * stripped. Stripping carries particle event 0, which playFeedback treats as sound only.
     */
    private static Optional<ModifiedState> modifiedState(final BlockState oldState, final UseOnContext context) {
        final BlockState stripped = oldState.getToolModifiedState(
                context,
                ItemAbilities.AXE_STRIP,
                false
        );
        if (stripped != null) {
            return Optional.of(new ModifiedState(stripped, SoundEvents.AXE_STRIP, 0));
        }

        final BlockState scraped = oldState.getToolModifiedState(
                context,
                ItemAbilities.AXE_SCRAPE,
                false
        );
        if (scraped != null) {
            return Optional.of(new ModifiedState(
                    scraped,
                    SoundEvents.AXE_SCRAPE,
                    3005
            ));
        }

        final BlockState unwaxed = oldState.getToolModifiedState(
                context,
                ItemAbilities.AXE_WAX_OFF,
                false
        );
        return unwaxed == null
                ? Optional.empty()
                : Optional.of(new ModifiedState(
                unwaxed,
                SoundEvents.AXE_WAX_OFF,
                3004
        ));
    }

    /**
     * True when the saw is used from the main hand, the offhand item has the BLOCKS_ATTACKS
     * component, and secondary use is not active. Secondary use therefore lets the saw act despite
     * the offhand item.
     */
    private static boolean playerHasBlockingItemUseIntent(final UseOnContext context) {
        final Player player = context.getPlayer();
        return player != null
                && context.getHand() == InteractionHand.MAIN_HAND
                && player.getOffhandItem().has(DataComponents.BLOCKS_ATTACKS)
                && !player.isSecondaryUseActive();
    }

    private boolean hasSawPower(final ItemStack stack) {
        return storedEnergy(stack) >= this.tier.energyPerBlock();
    }

    /**
     * A block counts only when the Tool component gives it more than hand speed, i.e. an
     * axe-mineable block under the rules built in applySawProperties.
     */
    private boolean isPoweredCuttingTarget(final ItemStack stack, final BlockState state) {
        return this.hasSawPower(stack)
                && super.getDestroySpeed(stack, state) > HAND_MINING_SPEED;
    }

    @Override
    public boolean isBarVisible(final ItemStack stack) {
        // The bar shows at every charge level, including zero and full.
        return true;
    }

    @Override
    public int getBarWidth(final ItemStack stack) {
        // Scales the charge to 13 steps; e.g. 50,000 energy gives 6.5, which rounds to 7.
        return Math.round(13.0F * storedEnergy(stack) / ENERGY_CAPACITY);
    }

    @Override
    public int getBarColor(final ItemStack stack) {
        // Hue moves from 0.52 to 0.56 and brightness from 0.65 to 1.0 as charge goes from empty to
        // full; saturation stays at 0.90.
        final float charge = storedEnergy(stack) / (float) ENERGY_CAPACITY;
        return Mth.hsvToRgb(0.52F + charge * 0.04F, 0.90F, 0.65F + charge * 0.35F);
    }

    @Override
    public boolean canPerformAction(final ItemInstance stack, final ItemAbility ability) {
        // Reports the default axe actions regardless of energy; useOn enforces the power
        // requirement separately.
        return ItemAbilities.DEFAULT_AXE_ACTIONS.contains(ability);
    }

    @Override
    public void appendHoverText(
            final ItemStack stack,
            final Item.TooltipContext context,
            final TooltipDisplay tooltipDisplay,
            final Consumer<Component> tooltipAdder,
            final TooltipFlag flag
    ) {
        // Adds three lines after the inherited text: stored versus maximum energy, the blade name
        // from the tier's translation key, and energy used per block.
        super.appendHoverText(stack, context, tooltipDisplay, tooltipAdder, flag);
        tooltipAdder.accept(Component.translatable(
                "tooltip.kelimchemistry.electric_saw.energy",
                storedEnergy(stack),
                ENERGY_CAPACITY
        ).withStyle(ChatFormatting.AQUA));
        tooltipAdder.accept(Component.translatable(
                "tooltip.kelimchemistry.electric_saw.blade",
                Component.translatable(this.tier.translationKey())
        ).withStyle(ChatFormatting.GRAY));
        tooltipAdder.accept(Component.translatable(
                "tooltip.kelimchemistry.electric_saw.usage",
                this.tier.energyPerBlock()
        ).withStyle(ChatFormatting.DARK_GRAY));
    }

    /**
     * Block tags are resolved through the bootstrap registration lookup because this runs while
     * the item is being constructed. The first rule denies drops for the material's
     * incorrect-for-drops tag; the second mines axe-mineable blocks at tier speed with drops. A
     * block in both tags is mined fast but drops nothing, since the deny rule comes first. Other
     * blocks use HAND_MINING_SPEED, there is no durability cost (0 per block), and true allows
     * breaking blocks in creative.
     */
    private static Properties applySawProperties(final Properties properties, final SawTier tier) {
        final HolderGetter<Block> blocks = BuiltInRegistries.acquireBootstrapRegistrationLookup(
                BuiltInRegistries.BLOCK
        );
        final Tool tool = new Tool(
                List.of(
                        Tool.Rule.deniesDrops(blocks.getOrThrow(tier.material().incorrectBlocksForDrops())),
                        Tool.Rule.minesAndDrops(blocks.getOrThrow(BlockTags.MINEABLE_WITH_AXE), tier.speed())
                ),
                HAND_MINING_SPEED,
                0,
                true
        );

        // Single-item stacks start with an explicit charge of 0.
        final Properties configured = properties
                .stacksTo(1)
                .component(ModDataComponents.ENERGY.get(), 0)
                .component(DataComponents.TOOL, tool);
        // Only the NETHERITE tier is fire resistant.
        return tier == SawTier.NETHERITE ? configured.fireResistant() : configured;
    }

    /**
     * Per-blade numbers: speed feeds the axe Tool rule, and material supplies the
     * incorrect-for-drops tag. energyPerBlock is both the power threshold and the cost of each cut
     * or block change.
     */
    public enum SawTier {
        IRON(
                ToolMaterial.IRON,
                8.0F,
                70,
                "tooltip.kelimchemistry.electric_saw.blade.iron"
        ),
        DIAMOND(
                ToolMaterial.DIAMOND,
                11.0F,
                105,
                "tooltip.kelimchemistry.electric_saw.blade.diamond"
        ),
        NETHERITE(
                ToolMaterial.NETHERITE,
                14.0F,
                140,
                "tooltip.kelimchemistry.electric_saw.blade.netherite"
        );

        private final ToolMaterial material;
        private final float speed;
        private final int energyPerBlock;
        private final String translationKey;

        SawTier(
                final ToolMaterial material,
                final float speed,
                final int energyPerBlock,
                final String translationKey
        ) {
            this.material = material;
            this.speed = speed;
            this.energyPerBlock = energyPerBlock;
            this.translationKey = translationKey;
        }

        public ToolMaterial material() {
            return this.material;
        }

        public float speed() {
            return this.speed;
        }

        public int energyPerBlock() {
            return this.energyPerBlock;
        }

        public String translationKey() {
            return this.translationKey;
        }
    }

    /**
     * Outcome of one block change together with its feedback; particleEvent 0 means sound only.
     */
    private record ModifiedState(
            BlockState state,
            SoundEvent sound,
            int particleEvent
    ) {
        /**
         * Plays the sound, and for a non-zero event emits that particle event at pos. For a double
         * chest, it also raises a block-change game event and the same particles at the connected
         * half, using that half's current state.
         */
        private void playFeedback(
                final Level level,
                final BlockPos pos,
                final Player player,
                final BlockState oldState
        ) {
            level.playSound(player, pos, this.sound, SoundSource.BLOCKS, 1.0F, 1.0F);
            if (this.particleEvent == 0) {
                return;
            }

            level.levelEvent(player, this.particleEvent, pos, 0);
            if (oldState.getBlock() instanceof ChestBlock
                    && oldState.getValue(ChestBlock.TYPE) != ChestType.SINGLE) {
                final BlockPos neighborPos = ChestBlock.getConnectedBlockPos(pos, oldState);
                level.gameEvent(
                        GameEvent.BLOCK_CHANGE,
                        neighborPos,
                        GameEvent.Context.of(player, level.getBlockState(neighborPos))
                );
                level.levelEvent(player, this.particleEvent, neighborPos, 0);
            }
        }
    }
}
