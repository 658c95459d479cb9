// Stand-in for Minecraft's ResourceManager.
package net.minecraft.server.packs.resources;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;
import net.minecraft.resources.Identifier;

public interface ResourceManager {
    Set<String> getNamespaces();

    Optional<Resource> getResource(Identifier id);

    /** Every file under {@code <namespace>/<path>/} whose id passes the filter; later packs win. */
    Map<Identifier, Resource> listResources(String path, Predicate<Identifier> filter);

    /** The same files with every pack's copy of each, in pack order (tags merge them). */
    Map<Identifier, List<Resource>> listResourceStacks(String path, Predicate<Identifier> filter);
}
