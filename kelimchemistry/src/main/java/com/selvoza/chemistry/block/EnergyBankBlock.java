package com.selvoza.chemistry.block;

import com.selvoza.chemistry.machine.ChemistryMachineKind;
import com.mojang.serialization.MapCodec;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

/**
 * Energy bank machine block. Its block entity sets CHARGE to the pooled network's fill level, 0
 * for empty through 4 for full, and MULTIBLOCK while the banks fill a whole cuboid.
 */
public final class EnergyBankBlock extends ChemistryMachineBlock {
    /**
     * Five steps, 0 to 4; setting a value outside that range fails.
     */
    public static final IntegerProperty CHARGE = IntegerProperty.create("charge", 0, 4);
    public static final BooleanProperty MULTIBLOCK = BooleanProperty.create("multiblock");

    /**
     * Built per instance; it recreates the bank through the one-argument constructor.
     */
    private final MapCodec<EnergyBankBlock> codec = simpleCodec(EnergyBankBlock::new);

    public EnergyBankBlock(BlockBehaviour.Properties properties) {
        super(properties, ChemistryMachineKind.ENERGY_BANK);
        // A new bank starts empty and alone.
        registerDefaultState(this.stateDefinition.any().setValue(CHARGE, 0).setValue(MULTIBLOCK, false));
    }

    @Override
    protected MapCodec<? extends ChemistryMachineBlock> codec() {
        return this.codec;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // This runs from the Block constructor, before this constructor's registerDefaultState, so
        // both properties must be listed here or setting them there fails.
        builder.add(CHARGE, MULTIBLOCK);
    }
}
