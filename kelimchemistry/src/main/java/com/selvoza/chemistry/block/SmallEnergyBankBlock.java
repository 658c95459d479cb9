/*
 * Registers the small energy bank as a chemistry machine block of kind SMALL_ENERGY_BANK.
 * Everything beyond that kind and the codec is inherited from ChemistryMachineBlock.
 */
package com.selvoza.chemistry.block;

import com.selvoza.chemistry.machine.ChemistryMachineKind;
import com.mojang.serialization.MapCodec;

import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * Single-block energy bank; it keeps its own charge and never pools with others.
 */
public final class SmallEnergyBankBlock extends ChemistryMachineBlock {
    /**
     * Each instance holds its own codec, which rebuilds the block from its properties alone.
     */
    private final MapCodec<SmallEnergyBankBlock> codec = simpleCodec(SmallEnergyBankBlock::new);

    public SmallEnergyBankBlock(BlockBehaviour.Properties properties) {
        super(properties, ChemistryMachineKind.SMALL_ENERGY_BANK);
    }

    @Override
    protected MapCodec<? extends ChemistryMachineBlock> codec() {
        return this.codec;
    }
}
