// Stand-in for NeoForge's FMLClientSetupEvent.
package net.neoforged.fml.event.lifecycle;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.event.IModBusEvent;

/**
 * Has no enqueueWork, unlike NeoForge's setup event.
 */
public class FMLClientSetupEvent extends Event implements IModBusEvent {
    private final ModContainer container;

    public FMLClientSetupEvent(ModContainer container) {
        this.container = container;
    }

    public ModContainer getContainer() { return container; }
}
