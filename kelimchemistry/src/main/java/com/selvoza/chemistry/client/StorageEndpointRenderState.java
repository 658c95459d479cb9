/*
 * Per-frame copy of a cable's six sides: each side's mode plus bit masks of endpoint and active
 * sides.
 */
package com.selvoza.chemistry.client;

import com.selvoza.chemistry.storage.StorageEndpointMode;

import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;

public final class StorageEndpointRenderState extends BlockEntityRenderState {
    final StorageEndpointMode[] modes = new StorageEndpointMode[6];
    int endpointMask;
    int activeMask;
}
