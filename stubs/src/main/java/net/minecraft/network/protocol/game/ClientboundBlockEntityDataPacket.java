// Stand-in for Minecraft's ClientboundBlockEntityDataPacket: names the block entity whose data goes to clients.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.level.block.entity.BlockEntity;

public record ClientboundBlockEntityDataPacket(BlockEntity blockEntity) implements Packet<ClientGamePacketListener> {
    /**
     * Keeps the live block entity; Minecraft snapshots its position, type and update tag here.
     */
    public static ClientboundBlockEntityDataPacket create(BlockEntity blockEntity) {
        return new ClientboundBlockEntityDataPacket(blockEntity);
    }
}
