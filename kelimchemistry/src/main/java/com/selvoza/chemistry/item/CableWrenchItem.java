/*
 * Configures, opens menus on and picks up the mod's cable blocks, and offers a static helper that
 * turns a machine block back into its item. useOn chooses a branch from the block family, the
 * sneak state and whether the click hit the cable core or a side arm, as CableHitTarget reports.
 * Server cables add or remove endpoints on their sides, while the other cable families toggle
 * connection modes. After a toggle returns a mode, the cable's type, tier, rate and mode are
 * written into the wrench's custom data, and appendHoverText reads them back. Picking up destroys
 * the block with no drops, and the item is handed over only if that succeeds.
 */
package com.selvoza.chemistry.item;

import com.selvoza.chemistry.block.CableConnectionMode;
import com.selvoza.chemistry.block.CableHitTarget;
import com.selvoza.chemistry.block.EnergyCableBlock;
import com.selvoza.chemistry.block.FluidCableBlock;
import com.selvoza.chemistry.block.ItemCableBlock;
import com.selvoza.chemistry.block.ServerCableBlock;
import com.selvoza.chemistry.block.entity.ChemistryMachineBlockEntity;
import com.selvoza.chemistry.block.entity.ServerCableBlockEntity;
import com.selvoza.chemistry.machine.ChemistryMachineKind;
import com.selvoza.chemistry.registry.ModBlocks;
import com.selvoza.chemistry.registry.ModItems;

import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;

public final class CableWrenchItem extends Item {
    /**
     * rememberConnection writes these four custom-data keys together and appendHoverText reads
     * them. The tooltip shows the remembered cable only when all four keys hold valid values.
     */
    private static final String CONNECTION_TYPE_KEY = "kelimchemistry_connection_type";

    private static final String CONNECTION_TIER_KEY = "kelimchemistry_connection_tier";

    private static final String CONNECTION_RATE_KEY = "kelimchemistry_connection_rate";

    private static final String CONNECTION_MODE_KEY = "kelimchemistry_connection_mode";

    public CableWrenchItem(Properties properties) {
        super(properties);
    }

    // A sneak-click with the wrench still reaches the block's own use, which takes machines, tanks,
    // the sample archive and storage blocks up.
    @Override
    public boolean doesSneakBypassUse(ItemStack stack, LevelReader level, BlockPos pos, Player player) {
        return true;
    }

    /**
     * The wrench's work happens only on the server, and only when there is a player. The client
     * returns SUCCESS without changing anything.
     */
    public InteractionResult useOn(UseOnContext context) {
        BlockState state = context.getLevel().getBlockState(context.getClickedPos());
        // The wrench's own use acts only on the four cable block families; any other block's own use
        // has had the click first, sneaking too, so the wrench passes.
        if (!(state.getBlock() instanceof ItemCableBlock)
                && !(state.getBlock() instanceof EnergyCableBlock)
                && !(state.getBlock() instanceof FluidCableBlock)
                && !(state.getBlock() instanceof ServerCableBlock)) {
            return InteractionResult.PASS;
        }
        if (context.getLevel().isClientSide()) {
            return InteractionResult.SUCCESS;
        }
        // With no player, or a level that is not a ServerLevel, nothing changes and the click
        // falls through to PASS at the end.
        if (context.getLevel() instanceof ServerLevel level && context.getPlayer() != null) {
            Player player = context.getPlayer();
            if (state.getBlock() instanceof ServerCableBlock) {
                // Sneaking on the core of a server cable removes the whole cable, and this check
                // comes before any endpoint handling. A sneak-click on a side arm goes on to the
                // endpoint branch instead.
                if (context.isSecondaryUseActive() && CableHitTarget.isCore(context.getClickedPos(), context.getClickLocation())) {
                    collectCable(level, context, state, player);
                    return InteractionResult.SUCCESS_SERVER;
                }

                // Gives the side whose arm was hit, or null when no side was hit. The branch below
                // runs only when that side actually carries an endpoint.
                Direction direction = CableHitTarget.connection(context.getClickedPos(), context.getClickLocation());
                if (direction != null
                        && level.getBlockEntity(context.getClickedPos()) instanceof ServerCableBlockEntity cable
                        && cable.hasEndpoint(direction)) {
                    // The endpoint stack goes to the inventory unless the player has infinite
                    // materials, and it is dropped at the player's feet when the inventory is
                    // full. An empty returned stack gives nothing, but the removal message is
                    // still sent.
                    if (context.isSecondaryUseActive()) {
                        ItemStack endpoint = cable.removeEndpoint(level, direction);
                        if (!endpoint.isEmpty() && !player.hasInfiniteMaterials() && !player.addItem(endpoint)) {
                            player.drop(endpoint, false);
                        }
                        player.sendOverlayMessage(Component.translatable("message.kelimchemistry.storage_endpoint.removed"));
                    } else {
                        cable.openEndpointMenu(player, direction);
                    }
                    return InteractionResult.SUCCESS_SERVER;
                }

                // Any other click, such as the core without sneaking or a side with no endpoint,
                // only shows a hint. It still reports success, so the click is not passed on.
                player.sendOverlayMessage(Component.translatable("message.kelimchemistry.storage_endpoint.no_overlay"));
                return InteractionResult.SUCCESS_SERVER;
            }

            // For the other cable families, a sneak on the core picks up the cable and a sneak on
            // a side of an item cable opens its connection menu. On energy and fluid cables, a
            // sneak on a side toggles the mode just as a plain click does.
            if (context.isSecondaryUseActive()) {
                if (CableHitTarget.isCore(context.getClickedPos(), context.getClickLocation())) {
                    collectCable(level, context, state, player);
                } else if (state.getBlock() instanceof ItemCableBlock cable) {
                    cable.openConnectionMenu(level, context.getClickedPos(), state, player, context.getClickLocation());
                } else {
                    toggleConnectionMode(level, context, state, player);
                }
                return InteractionResult.SUCCESS_SERVER;
            }

            toggleConnectionMode(level, context, state, player);
            return InteractionResult.SUCCESS_SERVER;
        }

        return InteractionResult.PASS;
    }

    /**
     * Hands the click to the matching family's toggleConnectionMode, which returns the new mode or
     * null. Only a non-null mode is remembered. Server cables never reach here from useOn, so for
     * them mode stays null.
     */
    private static void toggleConnectionMode(ServerLevel level, UseOnContext context, BlockState state, Player player) {
        CableConnectionMode mode = null;
        if (state.getBlock() instanceof ItemCableBlock itemCable) {
            mode = itemCable.toggleConnectionMode(level, context.getClickedPos(), state, player, context.getClickLocation());
        } else if (state.getBlock() instanceof EnergyCableBlock energyCable) {
            mode = energyCable.toggleConnectionMode(level, context.getClickedPos(), state, player, context.getClickLocation());
        } else if (state.getBlock() instanceof FluidCableBlock fluidCable) {
            mode = fluidCable.toggleConnectionMode(level, context.getClickedPos(), state, player, context.getClickLocation());
        }
        if (mode != null) {
            rememberConnection(context.getItemInHand(), state, mode);
        }
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay tooltipDisplay,
                                Consumer<Component> tooltipAdder, TooltipFlag flag) {
        super.appendHoverText(stack, context, tooltipDisplay, tooltipAdder, flag);
        tooltipAdder.accept(Component.translatable("tooltip.kelimchemistry.cable_wrench.configure")
                .withStyle(net.minecraft.ChatFormatting.AQUA));
        tooltipAdder.accept(Component.translatable("tooltip.kelimchemistry.cable_wrench.menu")
                .withStyle(net.minecraft.ChatFormatting.GRAY));
        tooltipAdder.accept(Component.translatable("tooltip.kelimchemistry.cable_wrench.collect")
                .withStyle(net.minecraft.ChatFormatting.GRAY));

        // A stack with no custom data reads as an empty tag. The defaults below make a missing key
        // fail the check that follows.
        CompoundTag connection = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        String type = connection.getStringOr(CONNECTION_TYPE_KEY, "");
        String tier = connection.getStringOr(CONNECTION_TIER_KEY, "");
        int rate = connection.getIntOr(CONNECTION_RATE_KEY, 0);
        int modeId = connection.getIntOr(CONNECTION_MODE_KEY, -1);
        // A wrench that has never toggled a cable has an empty type, so only the three usage lines
        // are shown. The same happens when any single field is missing or out of range.
        if (type.isBlank() || tier.isBlank() || rate <= 0 || modeId < 0) {
            return;
        }

        tooltipAdder.accept(Component.empty());
        tooltipAdder.accept(Component.translatable(
                        "tooltip.kelimchemistry.cable_wrench.type",
                        Component.translatable("tooltip.kelimchemistry.cable.type." + type))
                .withStyle(net.minecraft.ChatFormatting.AQUA));
        tooltipAdder.accept(Component.translatable(
                        "tooltip.kelimchemistry.cable_wrench.tier",
                        Component.translatable("tooltip.kelimchemistry.cable.tier." + tier))
                .withStyle(net.minecraft.ChatFormatting.GRAY));
        // The rate line uses a key for each type, for example the ".rate.energy" suffix, with the
        // stored rate as its argument.
        tooltipAdder.accept(Component.translatable("tooltip.kelimchemistry.cable_wrench.rate." + type, rate)
                .withStyle(net.minecraft.ChatFormatting.GRAY));
        // The id read here is the ordinal that rememberConnection stored.
        CableConnectionMode mode = CableConnectionMode.fromId(modeId);
        tooltipAdder.accept(Component.translatable(
                        "tooltip.kelimchemistry.cable_wrench.mode",
                        Component.translatable("tooltip.kelimchemistry.cable.mode." + mode.translationSuffix()))
                .withStyle(net.minecraft.ChatFormatting.GRAY));
    }

    /**
     * Stops before destroying anything when the block has no matching cable item. The block is
     * destroyed with dropBlock false, so the only item the player gets is the stack built here.
     */
    private static void collectCable(ServerLevel level, UseOnContext context, BlockState state, Player player) {
        ItemStack cableStack = cableStack(state);
        if (cableStack.isEmpty()) {
            return;
        }
        // If the block could not be destroyed, no item is given, so a failed removal cannot create
        // a cable.
        if (!level.destroyBlock(context.getClickedPos(), false, player, 512)) {
            return;
        }
        if (!player.hasInfiniteMaterials() && !player.addItem(cableStack)) {
            player.drop(cableStack, false);
        }
        player.sendOverlayMessage(Component.translatable("message.kelimchemistry.cable.collected"));
    }

    // Stores the last configured cable on the wrench so the tooltip can show it.
    private static void rememberConnection(ItemStack wrench, BlockState state, CableConnectionMode mode) {
        // When the type is blank or the rate is not positive, nothing is written and the earlier
        // remembered values stay on the wrench. This is the case for a server cable, which maps to
        // type "" and rate 0.
        String type = cableType(state);
        String tier = cableTier(state);
        int rate = cableRate(state);
        if (type.isBlank() || rate <= 0) {
            return;
        }
        // Only these four keys are set. Any other entries already in the wrench's custom data are
        // kept.
        CustomData.update(DataComponents.CUSTOM_DATA, wrench, tag -> {
            tag.putString(CONNECTION_TYPE_KEY, type);
            tag.putString(CONNECTION_TIER_KEY, tier);
            tag.putInt(CONNECTION_RATE_KEY, rate);
            tag.putInt(CONNECTION_MODE_KEY, mode.ordinal());
        });
    }

    /**
     * Pattern switch on the block's class. Every block outside the three families, including
     * server cables, maps to "".
     */
    private static String cableType(BlockState state) {
        return switch (state.getBlock()) {
            case EnergyCableBlock ignored -> "energy";
            case ItemCableBlock ignored -> "item";
            case FluidCableBlock ignored -> "fluid";
            default -> "";
        };
    }

    /**
     * Checks specific registered blocks. Any cable not listed here, such as the plain energy, item
     * and fluid cables, reads as "basic".
     */
    private static String cableTier(BlockState state) {
        if (state.is(ModBlocks.UNINSULATED_ENERGY_CABLE.get())) {
            return "uninsulated";
        }
        if (state.is(ModBlocks.MAKESHIFT_ENERGY_CABLE.get())
                || state.is(ModBlocks.MAKESHIFT_ITEM_CABLE.get())
                || state.is(ModBlocks.MAKESHIFT_FLUID_CABLE.get())) {
            return "makeshift";
        }
        if (state.is(ModBlocks.REINFORCED_ENERGY_CABLE.get())
                || state.is(ModBlocks.REINFORCED_ITEM_CABLE.get())
                || state.is(ModBlocks.REINFORCED_FLUID_CABLE.get())) {
            return "reinforced";
        }
        return "basic";
    }

    private static int cableRate(BlockState state) {
        return switch (state.getBlock()) {
            case EnergyCableBlock cable -> cable.transferRate();
            case ItemCableBlock cable -> cable.transferRate();
            case FluidCableBlock cable -> cable.transferRate();
            default -> 0;
        };
    }

    /**
     * Each check matches exactly one registered block, so the order of the checks does not change
     * the result. Unknown blocks give EMPTY, which makes collectCable stop before destroying
     * anything.
     */
    private static ItemStack cableStack(BlockState state) {
        if (state.is(ModBlocks.UNINSULATED_ENERGY_CABLE.get())) {
            return ModItems.UNINSULATED_ENERGY_CABLE.toStack();
        }
        if (state.is(ModBlocks.MAKESHIFT_ENERGY_CABLE.get())) {
            return ModItems.MAKESHIFT_ENERGY_CABLE.toStack();
        }
        if (state.is(ModBlocks.REINFORCED_ENERGY_CABLE.get())) {
            return ModItems.REINFORCED_ENERGY_CABLE.toStack();
        }
        if (state.is(ModBlocks.ENERGY_CABLE.get())) {
            return ModItems.ENERGY_CABLE.toStack();
        }
        if (state.is(ModBlocks.MAKESHIFT_ITEM_CABLE.get())) {
            return ModItems.MAKESHIFT_ITEM_CABLE.toStack();
        }
        if (state.is(ModBlocks.REINFORCED_ITEM_CABLE.get())) {
            return ModItems.REINFORCED_ITEM_CABLE.toStack();
        }
        if (state.is(ModBlocks.ITEM_CABLE.get())) {
            return ModItems.ITEM_CABLE.toStack();
        }
        if (state.is(ModBlocks.MAKESHIFT_FLUID_CABLE.get())) {
            return ModItems.MAKESHIFT_FLUID_CABLE.toStack();
        }
        if (state.is(ModBlocks.REINFORCED_FLUID_CABLE.get())) {
            return ModItems.REINFORCED_FLUID_CABLE.toStack();
        }
        if (state.is(ModBlocks.FLUID_CABLE.get())) {
            return ModItems.FLUID_CABLE.toStack();
        }
        if (state.is(ModBlocks.SERVER_CABLE.get())) {
            return ModItems.SERVER_CABLE.toStack();
        }
        return ItemStack.EMPTY;
    }

    /**
     * Builds the item for the machine kind, copies an energy bank's charge onto it, then destroys
     * the block and gives the item. The client returns SUCCESS without changing anything.
     */
    public static InteractionResult collectMachine(Level level, BlockPos pos, ChemistryMachineKind kind, Player player) {
        if (level.isClientSide()) {
            return InteractionResult.SUCCESS;
        }
        if (level instanceof ServerLevel serverLevel) {
            // This switch expression over the enum has no default, so it must cover every kind. A
            // new ChemistryMachineKind will not compile until it gets a case here.
            ItemStack machineStack = switch (kind) {
                case ANALYZER -> ModItems.CHEMICAL_ANALYZER.toStack();
                case DECOMPOSER -> ModItems.DECOMPOSER.toStack();
                case SYNTHESIZER -> ModItems.SYNTHESIZER.toStack();
                case MAKESHIFT_GENERATOR -> ModItems.MAKESHIFT_GENERATOR.toStack();
                case GENERATOR -> ModItems.COMBUSTION_GENERATOR.toStack();
                case GEOTHERMAL_GENERATOR -> ModItems.GEOTHERMAL_GENERATOR.toStack();
                case FUEL_CELL_GENERATOR -> ModItems.FUEL_CELL_GENERATOR.toStack();
                case SMALL_ENERGY_BANK -> ModItems.SMALL_ENERGY_BANK.toStack();
                case ENERGY_BANK -> ModItems.ENERGY_BANK.toStack();
                case MAKESHIFT_ELECTRIC_FURNACE -> ModItems.MAKESHIFT_ELECTRIC_FURNACE.toStack();
                case ELECTRIC_FURNACE -> ModItems.ELECTRIC_FURNACE.toStack();
                case ALLOY_FURNACE -> ModItems.ALLOY_FURNACE.toStack();
                case CHEMICAL_REACTOR -> ModItems.CHEMICAL_REACTOR.toStack();
                case TOOL_ASSEMBLY_TABLE -> ModItems.TOOL_ASSEMBLY_TABLE.toStack();
                case FLUID_PUMP -> ModItems.FLUID_PUMP.toStack();
            };
            // Energy banks keep their local charge on the collected item.
            if (kind == ChemistryMachineKind.ENERGY_BANK
                    && level.getBlockEntity(pos) instanceof ChemistryMachineBlockEntity energyBank) {
                EnergyBankItem.setStoredEnergy(machineStack, energyBank.localEnergyStored());
            }
            // The charge is read from the block entity before destroyBlock runs, because
            // destroying the block removes its block entity.
            if (kind == ChemistryMachineKind.SMALL_ENERGY_BANK
                    && level.getBlockEntity(pos) instanceof ChemistryMachineBlockEntity smallEnergyBank) {
                SmallEnergyBankItem.setStoredEnergy(machineStack, smallEnergyBank.localEnergyStored());
            }
            // FAIL with nothing given when the block could not be destroyed, so a failed removal
            // cannot duplicate the machine.
            if (!serverLevel.destroyBlock(pos, false, player, 512)) {
                return InteractionResult.FAIL;
            }
            if (!player.hasInfiniteMaterials() && !player.addItem(machineStack)) {
                player.drop(machineStack, false);
            }
            player.sendOverlayMessage(Component.translatable("message.kelimchemistry.machine.collected"));
            return InteractionResult.SUCCESS_SERVER;
        }
        // A level that is on the server side but is not a ServerLevel is left untouched.
        return InteractionResult.PASS;
    }
}
