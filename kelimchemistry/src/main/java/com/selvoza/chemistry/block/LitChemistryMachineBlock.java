/*
 * Declares a general machine block for any ChemistryMachineKind that needs a LIT flag. The kind
 * goes to the shared machine base class, and the block state starts unlit.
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

public final class LitChemistryMachineBlock extends ChemistryMachineBlock {
    public static final BooleanProperty LIT = BlockStateProperties.LIT;

    private final MapCodec<LitChemistryMachineBlock> codec;

    public LitChemistryMachineBlock(BlockBehaviour.Properties properties, ChemistryMachineKind kind) {
        super(properties, kind);
        // simpleCodec supplies only properties, so the lambda captures this instance's kind, and
        // each constructed block carries a codec that reproduces its own kind.
        this.codec = simpleCodec(nextProperties -> new LitChemistryMachineBlock(nextProperties, kind));
        registerDefaultState(this.stateDefinition.any().setValue(LIT, false));
    }

    @Override
    protected MapCodec<? extends ChemistryMachineBlock> codec() {
        return this.codec;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // LIT is added during base construction, which lets the constructor set it on the default
        // state afterwards.
        builder.add(LIT);
    }
}
