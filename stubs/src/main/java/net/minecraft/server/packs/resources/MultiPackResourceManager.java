// Stand-in for Minecraft's MultiPackResourceManager: packs are folders (or mounted jars) holding data/ or assets/.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.function.Predicate;
import java.util.stream.Stream;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackType;

public class MultiPackResourceManager implements ResourceManager {
    private final PackType type;
    private final List<Path> packRoots;

    /** Each root holds {@code data/<namespace>/...} (or {@code assets/...}); later roots override earlier ones. */
    public MultiPackResourceManager(PackType type, List<Path> packRoots) {
        this.type = type;
        this.packRoots = List.copyOf(packRoots);
    }

    public List<Path> packRoots() { return packRoots; }

    @Override
    public Set<String> getNamespaces() {
        Set<String> namespaces = new TreeSet<>();
        for (Path root : packRoots) {
            Path dir = root.resolve(type.getDirectory());
            if (!Files.isDirectory(dir)) continue;
            try (Stream<Path> children = Files.list(dir)) {
                // Every subfolder counts as a namespace here; the game leaves out folder names
                // that are not valid namespaces and logs a warning.
                children.filter(Files::isDirectory).forEach(p -> namespaces.add(p.getFileName().toString().replace("/", "")));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return namespaces;
    }

    @Override
    public Optional<Resource> getResource(Identifier id) {
        for (int i = packRoots.size() - 1; i >= 0; i--) {
            Path file = packRoots.get(i).resolve(type.getDirectory()).resolve(id.getNamespace()).resolve(id.getPath());
            if (Files.isRegularFile(file)) return Optional.of(new Resource(packRoots.get(i).toString(), file));
        }
        return Optional.empty();
    }

    @Override
    public Map<Identifier, Resource> listResources(String path, Predicate<Identifier> filter) {
        Map<Identifier, Resource> found = new TreeMap<>();
        listResourceStacks(path, filter).forEach((id, stack) -> found.put(id, stack.getLast()));
        return found;
    }

    @Override
    public Map<Identifier, List<Resource>> listResourceStacks(String path, Predicate<Identifier> filter) {
        Map<Identifier, List<Resource>> found = new TreeMap<>();
        for (Path root : packRoots) {
            for (String namespace : getNamespaces()) {
                Path nsDir = root.resolve(type.getDirectory()).resolve(namespace);
                Path dir = nsDir.resolve(path);
                if (!Files.isDirectory(dir)) continue;
                List<Path> files = new ArrayList<>();
                try (Stream<Path> walk = Files.walk(dir)) {
                    walk.filter(Files::isRegularFile).forEach(files::add);
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
                for (Path file : files) {
                    String relative = nsDir.relativize(file).toString().replace('\\', '/');
                    // A file whose path makes no valid identifier is dropped without notice here,
                    // while the game logs it before skipping it.
                    Identifier id = Identifier.tryParse(namespace + ":" + relative);
                    if (id != null && filter.test(id)) found.computeIfAbsent(id, k -> new ArrayList<>()).add(new Resource(root.toString(), file));
                }
            }
        }
        return found;
    }
}
