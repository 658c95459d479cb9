/*
 * Read-only view of a cable's per-side connection modes and its active-side bitmask.
 */
package com.selvoza.chemistry.block.entity;

import com.selvoza.chemistry.block.CableConnectionMode;

import net.minecraft.core.Direction;

public interface CableConnectionView {
    CableConnectionMode connectionMode(Direction side);

    int activeConnectionMask();
}
