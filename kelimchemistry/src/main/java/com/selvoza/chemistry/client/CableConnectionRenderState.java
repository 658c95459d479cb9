package com.selvoza.chemistry.client;

import com.selvoza.chemistry.block.CableConnectionMode;

import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;

/**
 * Holds the per-frame data for drawing a cable connection: six connection modes, endpoint and
 * active bitmasks, and the game time.
 */
public final class CableConnectionRenderState extends BlockEntityRenderState {
   final CableConnectionMode[] modes = new CableConnectionMode[6];
   int endpointMask;
   int activeMask;
   long gameTime;
}
