/*
 * Electric furnace block: the shared machine block fixed to the ELECTRIC_FURNACE kind, extended
 * with a LIT boolean block state property that defaults to false.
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

public final class ElectricFurnaceBlock extends ChemistryMachineBlock {
    public static final BooleanProperty LIT = BlockStateProperties.LIT;

    /**
     * Built from the one-argument constructor so that decoding yields a furnace with the right
     * kind and LIT state, not a plain machine block.
     */
    private final MapCodec<ElectricFurnaceBlock> codec = simpleCodec(ElectricFurnaceBlock::new);

    public ElectricFurnaceBlock(BlockBehaviour.Properties properties) {
        super(properties, ChemistryMachineKind.ELECTRIC_FURNACE);
        // By this point Block's constructor has already run createBlockStateDefinition, so LIT
        // exists; new furnaces start unlit.
        registerDefaultState(stateDefinition.any().setValue(LIT, false));
    }

    @Override
    protected MapCodec<? extends ChemistryMachineBlock> codec() {
        return codec;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // LIT is the single property this block adds to its state definition.
        builder.add(LIT);
    }
}
