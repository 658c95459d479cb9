/*
 * Holds a single fluid slot of up to 16,000 units, accepting water in any tank and lava only when
 * the tank block is heat resistant. Inserts and extracts go through the handler returned by
 * fluidHandler, whose validity check calls canStore. Each change to the slot marks the block
 * entity for saving and, on the server, triggers a block update. The client sync packet carries
 * the same data that saveAdditional writes, so clients see the fluid and amount.
 */
package com.selvoza.chemistry.block.entity;

import com.selvoza.chemistry.block.FluidTankBlock;
import com.selvoza.chemistry.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.neoforged.neoforge.transfer.fluid.FluidStacksResourceHandler;

public final class FluidTankBlockEntity extends BlockEntity {
    public static final int CAPACITY = 16_000;

    /**
     * Slot 0 is the only slot. isValid requires index 0, canStore and the base check all to pass,
     * so lava offered to a tank that is not heat resistant is refused.
     */
    private final FluidStacksResourceHandler fluidStorage = new FluidStacksResourceHandler(1, CAPACITY) {
        @Override
        public boolean isValid(final int index, final FluidResource resource) {
            return index == 0 && canStore(resource) && super.isValid(index, resource);
        }

        @Override
        protected void onContentsChanged(final int index, final FluidStack previousContents) {
            // Every change to the slot goes through here, so it is both saved and synced to
            // clients.
            contentsChanged();
        }
    };

    public FluidTankBlockEntity(final BlockPos pos, final BlockState state) {
        super(ModBlockEntities.FLUID_TANK.get(), pos, state);
    }

    public ResourceHandler<FluidResource> fluidHandler() {
        return this.fluidStorage;
    }

    public boolean isEmpty() {
        // Uses <= 0 rather than == 0, so any non-positive amount counts as empty.
        return this.fluidStorage.getAmountAsInt(0) <= 0;
    }

    public FluidResource fluidResource() {
        return this.fluidStorage.getResource(0);
    }

    public int fluidAmount() {
        return this.fluidStorage.getAmountAsInt(0);
    }

    /**
     * The translation gets three arguments: the fluid name (or the empty label), the current
     * amount and CAPACITY.
     */
    public void showContents(final Player player) {
        final FluidResource resource = this.fluidStorage.getResource(0);
        final Component fluidName = resource.isEmpty()
                ? Component.translatable("message.kelimchemistry.fluid_tank.empty")
                : resource.getHoverName();
        player.sendOverlayMessage(Component.translatable(
                "message.kelimchemistry.fluid_tank.contents",
                fluidName,
                this.fluidStorage.getAmountAsInt(0),
                CAPACITY));
    }

    @Override
    protected void loadAdditional(final ValueInput input) {
        super.loadAdditional(input);
        // Restores the slot written by saveAdditional.
        this.fluidStorage.deserialize(input);
    }

    @Override
    protected void saveAdditional(final ValueOutput output) {
        super.saveAdditional(output);
        this.fluidStorage.serialize(output);
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        // The packet's data comes from getUpdateTag below.
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public CompoundTag getUpdateTag(final HolderLookup.Provider provider) {
        // Sends the full saved data, without metadata, so the client has the same slot contents as
        // the server.
        return saveWithoutMetadata(provider);
    }

    private void contentsChanged() {
        setChanged();
        // Block updates are sent only from the server; on the client this only calls setChanged.
        if (this.level != null && !this.level.isClientSide()) {
            this.level.sendBlockUpdated(this.worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    // Water is always accepted; lava only in heat-resistant tanks.
    private boolean canStore(final FluidResource resource) {
        // An empty resource is never valid, even for an empty tank.
        if (resource.isEmpty()) {
            return false;
        }

        if (resource.getFluid() == Fluids.WATER) {
            return true;
        }

        return isHeatResistant() && resource.getFluid() == Fluids.LAVA;
    }

    private boolean isHeatResistant() {
        // Reads the block from the current block state; any block that is not a FluidTankBlock
        // counts as not heat resistant.
        return this.getBlockState().getBlock() instanceof FluidTankBlock tank && tank.isHeatResistant();
    }
}
