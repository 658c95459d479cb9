/*
 * Holds per-face endpoint modes, indexed by direction ordinal, plus a bitmask of the faces that
 * have a mode.
 */
package com.selvoza.chemistry.client;

import com.selvoza.chemistry.storage.StorageEndpointMode;

import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;

public final class StorageEndpointRenderState extends BlockEntityRenderState {
    final StorageEndpointMode[] modes = new StorageEndpointMode[6];
    int endpointMask;
}
