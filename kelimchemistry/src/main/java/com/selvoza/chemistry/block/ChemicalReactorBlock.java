/*
 * Chemical reactor block: the shared machine block fixed to the CHEMICAL_REACTOR kind, plus a LIT
 * boolean in its block state that starts false.
 */
package com.selvoza.chemistry.block;

import com.selvoza.chemistry.machine.ChemistryMachineKind;
import com.mojang.serialization.MapCodec;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

public final class ChemicalReactorBlock extends ChemistryMachineBlock {
    public static final BooleanProperty LIT = BlockStateProperties.LIT;

    /**
     * Rebuilds through the one-argument constructor, so decoded blocks keep the reactor kind and
     * the LIT property rather than using the parent's codec.
     */
    private final MapCodec<ChemicalReactorBlock> codec = simpleCodec(ChemicalReactorBlock::new);

    public ChemicalReactorBlock(BlockBehaviour.Properties properties) {
        super(properties, ChemistryMachineKind.CHEMICAL_REACTOR);
        // LIT is already in stateDefinition here because Block's constructor calls
        // createBlockStateDefinition; placed reactors therefore start unlit.
        registerDefaultState(stateDefinition.any().setValue(LIT, false));
    }

    @Override
    protected MapCodec<? extends ChemistryMachineBlock> codec() {
        return codec;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // LIT is the only property in this block's state.
        builder.add(LIT);
    }
}
