/*
 * Installs a storage endpoint of a fixed mode onto one connection side of a server cable, instead
 * of placing a block. useOn works out which connection was clicked from the hit position. The
 * client returns success as soon as a side is found, and every further check and change runs on
 * the server. The server rejects a side that already has an endpoint or that installEndpoint
 * refuses, telling the player why in an overlay message. On success it uses up one item, reports
 * the mode, and grants the storage advancement.
 */
package com.selvoza.chemistry.item;

import com.selvoza.chemistry.block.CableHitTarget;
import com.selvoza.chemistry.block.ServerCableBlock;
import com.selvoza.chemistry.block.entity.ServerCableBlockEntity;
import com.selvoza.chemistry.storage.StorageAdvancements;
import com.selvoza.chemistry.storage.StorageEndpointMode;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Block;

/**
 * Installs storage connectors directly into the clicked connection of a cable segment.
*/
public final class StorageEndpointItem extends BlockItem {
    /**
     * Selects which endpoint kind installEndpoint creates, and builds the message and tooltip
     * translation keys through serializedName.
     */
    private final StorageEndpointMode mode;

    public StorageEndpointItem(Block block, Properties properties, StorageEndpointMode mode) {
        super(block, properties);
        this.mode = mode;
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        if (!(context.getLevel().getBlockState(context.getClickedPos()).getBlock() instanceof ServerCableBlock)) {
            return InteractionResult.FAIL;
        }
        Direction direction = CableHitTarget.connection(context.getClickedPos(), context.getClickLocation());
        if (direction == null) {
            if (!context.getLevel().isClientSide() && context.getPlayer() != null) {
                context.getPlayer().sendOverlayMessage(Component.translatable("message.kelimchemistry.storage_endpoint.select_connection"));
            }
            // When no connection side was hit, the client reports SUCCESS while the server reports
            // FAIL after sending the hint message.
            return context.getLevel().isClientSide() ? InteractionResult.SUCCESS : InteractionResult.FAIL;
        }
        if (context.getLevel().isClientSide()) {
            return InteractionResult.SUCCESS;
        }
        if (!(context.getLevel() instanceof ServerLevel level)
            || !(level.getBlockEntity(context.getClickedPos()) instanceof ServerCableBlockEntity cable)) {
            return InteractionResult.FAIL;
        }
        if (cable.hasEndpoint(direction)) {
            if (context.getPlayer() != null) {
                context.getPlayer().sendOverlayMessage(Component.translatable("message.kelimchemistry.storage_endpoint.occupied"));
            }
            return InteractionResult.FAIL;
        }
        // A false result means nothing was installed, so the item is kept and the player is told
        // an inventory is required.
        if (!cable.installEndpoint(level, direction, mode)) {
            if (context.getPlayer() != null) {
                context.getPlayer().sendOverlayMessage(Component.translatable("message.kelimchemistry.storage_endpoint.inventory_required"));
            }
            return InteractionResult.FAIL;
        }
        // Without a player the item is always used up. A player with infinite materials keeps the
        // item.
        if (context.getPlayer() == null || !context.getPlayer().hasInfiniteMaterials()) {
            context.getItemInHand().shrink(1);
        }
        if (context.getPlayer() != null) {
            context.getPlayer().sendOverlayMessage(
                Component.translatable("message.kelimchemistry.storage_endpoint.installed." + mode.serializedName())
            );
            if (context.getPlayer() instanceof ServerPlayer serverPlayer) {
                StorageAdvancements.award(serverPlayer, "storage_attached");
            }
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
        tooltipAdder.accept(Component.translatable("tooltip.kelimchemistry.storage_endpoint." + mode.serializedName()).withStyle(ChatFormatting.AQUA));
        tooltipAdder.accept(Component.translatable("tooltip.kelimchemistry.storage_endpoint.wrench").withStyle(ChatFormatting.GRAY));
        tooltipAdder.accept(Component.translatable("tooltip.kelimchemistry.storage_endpoint.install").withStyle(ChatFormatting.GRAY));
    }
}
