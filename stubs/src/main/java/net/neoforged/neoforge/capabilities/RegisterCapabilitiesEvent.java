// Stand-in for NeoForge's RegisterCapabilitiesEvent: hands the providers to the capabilities that keep them.
package net.neoforged.neoforge.capabilities;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.transfer.item.VanillaContainerWrapper;

public class RegisterCapabilitiesEvent extends Event implements IModBusEvent {
    private static int blockRegistrations;
    private static int itemRegistrations;

    /** NeoForge's own providers for vanilla blocks: a chest is an item handler over its container. */
    public RegisterCapabilitiesEvent() {
        Capabilities.Item.BLOCK.register(ChestBlockEntity.TYPE, (chest, side) -> VanillaContainerWrapper.of(chest));
    }

    public <T, C, BE extends BlockEntity> void registerBlockEntity(BlockCapability<T, C> capability,
            BlockEntityType<BE> type, ICapabilityProvider<? super BE, C, T> provider) {
        capability.register(type, provider);
        blockRegistrations++;
    }

    public <T, C> void registerItem(ItemCapability<T, C> capability, ICapabilityProvider<ItemStack, C, T> provider,
            ItemLike... items) {
        for (ItemLike item : items) {
            capability.register(provider, item.asItem());
            itemRegistrations++;
        }
    }

    /** Block entity provider registrations made so far. */
    public static int blockRegistrations() { return blockRegistrations; }

    /** Item provider registrations made so far (one per item). */
    public static int itemRegistrations() { return itemRegistrations; }
}
