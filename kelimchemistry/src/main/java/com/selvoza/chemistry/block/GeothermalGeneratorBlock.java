/*
 * Declares the geothermal generator machine block: the GEOTHERMAL_GENERATOR kind goes to the
 * shared machine base class, and a single LIT flag is added to the block state with false as its
 * default.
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

public final class GeothermalGeneratorBlock extends ChemistryMachineBlock {
    public static final BooleanProperty LIT = BlockStateProperties.LIT;

    /**
     * Only properties are needed to rebuild this block, since the constructor always supplies the
     * same machine kind.
     */
    private final MapCodec<GeothermalGeneratorBlock> codec = simpleCodec(GeothermalGeneratorBlock::new);

    public GeothermalGeneratorBlock(BlockBehaviour.Properties properties) {
        super(properties, ChemistryMachineKind.GEOTHERMAL_GENERATOR);
        registerDefaultState(this.stateDefinition.any().setValue(LIT, false));
    }

    @Override
    protected MapCodec<? extends ChemistryMachineBlock> codec() {
        return this.codec;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // Called during base construction, before registerDefaultState, which is why the
        // constructor can already set LIT.
        builder.add(LIT);
    }
}
