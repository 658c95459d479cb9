/*
 * Hooks a block can override to take part in the cable network. By default it accepts a cable on
 * every side and exposes no storage inventory.
 */
package com.selvoza.chemistry.storage;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;

public interface StorageNetworkConnectable {
	default boolean canConnectServerCable(BlockState state, Direction side) {
		return true;
	}

	default boolean exposesStorageInventory() {
		return false;
	}
}
