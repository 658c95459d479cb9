// Stand-in for Minecraft's EntityTypes.
package net.minecraft.world.entity;

import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;

public final class EntityTypes {
    public static final EntityType<ItemEntity> ITEM = new EntityType<>("minecraft:item");
    public static final EntityType<Player> PLAYER = new EntityType<>("minecraft:player");

    private EntityTypes() {
    }
}
