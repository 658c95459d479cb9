/*
 * Carries a tank's fluid amount, capacity and lava flag as block entity render state.
 */
package com.selvoza.chemistry.client;

import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;

public final class FluidTankRenderState extends BlockEntityRenderState {
    public int amount;
    public int capacity;
    public boolean lava;
}
