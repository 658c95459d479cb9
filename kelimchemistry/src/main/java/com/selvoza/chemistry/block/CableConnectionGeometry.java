/*
 * Turns per-side cable connection settings into block state. One method reports whether a cable's
 * block entity has a side switched off, and the other flips the matching boolean state property on
 * an energy, item or fluid cable block. The private lookup chooses that property from the block
 * type and the direction. It returns null for any other block, so setVisible does nothing there.
 */
package com.selvoza.chemistry.block;

import com.selvoza.chemistry.block.entity.CableConnectionView;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

public final class CableConnectionGeometry {
    private CableConnectionGeometry() {
    }

    /**
     * Returns false when the position holds no CableConnectionView block entity, so only an
     * explicit DISABLED mode counts; IN, OUT and IN_OUT all report the side as enabled.
     */
    public static boolean isDisabled(LevelReader level, BlockPos pos, Direction direction) {
        return level.getBlockEntity(pos) instanceof CableConnectionView cable
                && cable.connectionMode(direction) == CableConnectionMode.DISABLED;
    }

    /**
     * Writes only when the stored value differs, so repeating a call with the same flag causes no
     * block update; UPDATE_ALL notifies neighbours and sends the change to clients.
     */
    public static void setVisible(ServerLevel level, BlockPos pos, Direction direction, boolean visible) {
        BlockState state = level.getBlockState(pos);
        BooleanProperty property = property(state, direction);
        if (property != null && state.getValue(property) != visible) {
            level.setBlock(pos, state.setValue(property, visible), Block.UPDATE_ALL);
        }
    }

    private static BooleanProperty property(BlockState state, Direction direction) {
        // Pattern switch on the block instance; each inner switch covers all six Direction values,
        // so it needs no default branch.
        return switch (state.getBlock()) {
            case EnergyCableBlock ignored -> switch (direction) {
                case NORTH -> EnergyCableBlock.NORTH;
                case EAST -> EnergyCableBlock.EAST;
                case SOUTH -> EnergyCableBlock.SOUTH;
                case WEST -> EnergyCableBlock.WEST;
                case UP -> EnergyCableBlock.UP;
                case DOWN -> EnergyCableBlock.DOWN;
            };
            case ItemCableBlock ignored -> switch (direction) {
                case NORTH -> ItemCableBlock.NORTH;
                case EAST -> ItemCableBlock.EAST;
                case SOUTH -> ItemCableBlock.SOUTH;
                case WEST -> ItemCableBlock.WEST;
                case UP -> ItemCableBlock.UP;
                case DOWN -> ItemCableBlock.DOWN;
            };
            case FluidCableBlock ignored -> switch (direction) {
                case NORTH -> FluidCableBlock.NORTH;
                case EAST -> FluidCableBlock.EAST;
                case SOUTH -> FluidCableBlock.SOUTH;
                case WEST -> FluidCableBlock.WEST;
                case UP -> FluidCableBlock.UP;
                case DOWN -> FluidCableBlock.DOWN;
            };
            // Any block other than the three cable types has no connection property.
            default -> null;
        };
    }
}
