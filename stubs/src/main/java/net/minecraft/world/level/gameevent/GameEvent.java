// Stand-in for Minecraft's GameEvent.
package net.minecraft.world.level.gameevent;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;

public record GameEvent(int notificationRadius) {
    public static final Holder.Reference<GameEvent> BLOCK_CHANGE = BuiltInRegistries
            .<GameEvent>registry(ResourceKey.createRegistryKey(Identifier.withDefaultNamespace("game_event")))
            .register(Identifier.withDefaultNamespace("block_change"), new GameEvent(16));

    public record Context(Entity sourceEntity, BlockState affectedState) {
        public static GameEvent.Context of(Entity sourceEntity, BlockState affectedState) {
            return new Context(sourceEntity, affectedState);
        }
    }
}
