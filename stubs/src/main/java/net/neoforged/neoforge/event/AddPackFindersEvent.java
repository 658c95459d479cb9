// Stand-in for NeoForge's AddPackFindersEvent: keeps the built-in packs the mods offer.
package net.neoforged.neoforge.event;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.PackSource;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class AddPackFindersEvent extends Event implements IModBusEvent {
    private final PackType packType;
    private final List<Pack> packs = new ArrayList<>();

    public AddPackFindersEvent(PackType packType) {
        this.packType = packType;
    }

    public PackType getPackType() { return packType; }

    /** The pack lives under {@code <namespace>/<path>} of the mod's resources, e.g. resourcepacks/x. */
    public void addPackFinders(Identifier packLocation, PackType type, Component title, PackSource source,
            boolean alwaysActive, Pack.Position position) {
        if (type != packType) return;
        String id = "mod/" + packLocation.getNamespace() + ":" + packLocation.getPath();
        // Just stores a Pack; NeoForge looks up the namespace's mod, throwing if absent, and reads
        // the pack from its files.
        packs.add(new Pack(id, packLocation.getPath(), title, source, alwaysActive, position));
    }

    public List<Pack> packs() { return List.copyOf(packs); }
}
