// Stand-in for NeoForge's FluidUtil: bucket use on fluid handlers and picking up fluid sources.
package net.neoforged.neoforge.transfer.fluid;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.transaction.Transaction;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;
import org.jspecify.annotations.Nullable;

public final class FluidUtil {
    public static final int BUCKET_VOLUME = 1000;

    private FluidUtil() {
    }

    private static @Nullable Fluid bucketFluid(Item item) {
        return item == Items.WATER_BUCKET ? Fluids.WATER : item == Items.LAVA_BUCKET ? Fluids.LAVA : null;
    }

    private static @Nullable Item filledBucket(Fluid fluid) {
        return fluid == Fluids.WATER ? Items.WATER_BUCKET : fluid == Fluids.LAVA ? Items.LAVA_BUCKET : null;
    }

    public static boolean interactWithFluidHandler(Player player, InteractionHand hand, Level level, BlockPos pos,
            @Nullable Direction side, @Nullable ResourceHandler<FluidResource> handler) {
        if (handler == null) {
            handler = level.getCapability(Capabilities.Fluid.BLOCK, pos, side);
        }
        ItemStack held = player.getItemInHand(hand);
        if (handler == null || held.isEmpty()) {
            return false;
        }
        // Only water and lava buckets are recognised here, by item; NeoForge's FluidUtil asks the
        // held item for its fluid capability instead, so other fluid containers work there but not
        // in this stub.
        Fluid carried = bucketFluid(held.getItem());
        if (carried != null) {
            try (Transaction tx = Transaction.openRoot()) {
                if (handler.insert(FluidResource.of(carried), BUCKET_VOLUME, tx) != BUCKET_VOLUME) {
                    return false;
                }
                tx.commit();
            }
            if (!player.hasInfiniteMaterials()) {
                exchange(player, hand, held, new ItemStack(Items.BUCKET));
            }
            return true;
        }
        if (held.getItem() != Items.BUCKET) {
            return false;
        }
        for (int i = 0; i < handler.size(); i++) {
            FluidResource resource = handler.getResource(i);
            Item filled = resource.isEmpty() ? null : filledBucket(resource.getFluid());
            if (filled == null) {
                continue;
            }
            try (Transaction tx = Transaction.openRoot()) {
                if (handler.extract(resource, BUCKET_VOLUME, tx) != BUCKET_VOLUME) {
                    continue;
                }
                tx.commit();
            }
            if (!player.hasInfiniteMaterials()) {
                exchange(player, hand, held, new ItemStack(filled));
            }
            return true;
        }
        return false;
    }

    private static void exchange(Player player, InteractionHand hand, ItemStack held, ItemStack result) {
        held.shrink(1);
        if (held.isEmpty()) {
            player.setItemInHand(hand, result);
        } else if (!player.addItem(result)) {
            player.drop(result, false);
        }
    }

    public static @Nullable FluidStack tryPickupFluid(ResourceHandler<FluidResource> handler, @Nullable Player player,
            Level level, BlockPos pos, @Nullable Direction side, @Nullable TransactionContext transaction) {
        FluidState state = level.getFluidState(pos);
        if (state.isEmpty() || !state.isSource()) {
            return null;
        }
        FluidResource resource = FluidResource.of(state.getType());
        try (Transaction tx = Transaction.open(transaction)) {
            if (handler.insert(resource, BUCKET_VOLUME, tx) != BUCKET_VOLUME) {
                return null;
            }
            // The block at pos is destroyed outright in this stub; NeoForge picks the fluid up
            // through the block's bucket pickup behaviour instead, which for a waterlogged block
            // removes only the water.
            level.destroyBlock(pos, false, player, 512);
            tx.commit();
        }
        return FluidStack.of(resource, BUCKET_VOLUME);
    }
}
