/*
 * Carries one block's slice of the energy bar from extraction to drawing: which outer faces get a
 * bar, the bar edges clipped to the block's 0..1 cube, the fill ratio and the charge level.
 */
package com.selvoza.chemistry.client;

import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;

public final class EnergyBankRenderState extends BlockEntityRenderState {
    boolean north;
    boolean south;
    boolean west;
    boolean east;
    float outerMinX;
    float outerMaxX;
    float innerMinX;
    float innerMaxX;
    float outerMinZ;
    float outerMaxZ;
    float innerMinZ;
    float innerMaxZ;
    float frameMinY;
    float frameMaxY;
    float trackMinY;
    float trackMaxY;
    float fillMaxY;
    float fillRatio;
    int charge;
}
