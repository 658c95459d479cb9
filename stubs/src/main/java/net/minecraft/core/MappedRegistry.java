// Stand-in for Minecraft's MappedRegistry: entries by id in registration order, plus tags.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import org.jspecify.annotations.Nullable;

public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final @Nullable Identifier defaultId;
    private final Map<Identifier, Holder.Reference<T>> byId = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();
    private final Map<Identifier, Set<Holder.Reference<T>>> tags = new HashMap<>();

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) {
        this(key, null);
    }

    public MappedRegistry(ResourceKey<? extends Registry<T>> key, @Nullable Identifier defaultId) {
        this.key = key;
        this.defaultId = defaultId;
    }

    /**
     * This stub never freezes, so registration is accepted at any time; the game's registry throws
     * once it is frozen.
     */
    public synchronized Holder.Reference<T> register(Identifier id, T value) {
        if (byId.containsKey(id)) {
            throw new IllegalStateException("Duplicate registration " + id + " in " + key.identifier());
        }
        if (byValue.containsKey(value)) {
            throw new IllegalStateException("Value registered twice in " + key.identifier() + ": " + id + " and " + byValue.get(value).key().identifier());
        }
        Holder.Reference<T> ref = new Holder.Reference<>(this, ResourceKey.create(key, id), value);
        byId.put(id, ref);
        byValue.put(value, ref);
        return ref;
    }

    @Override
    public ResourceKey<? extends Registry<T>> key() { return key; }

    @Override
    public @Nullable Identifier getKey(T value) {
        Holder.Reference<T> ref = byValue.get(value);
        return ref != null ? ref.key().identifier() : defaultId;
    }

    @Override
    public Optional<T> getOptional(Identifier id) {
        Holder.Reference<T> ref = byId.get(id);
        return ref == null ? Optional.empty() : Optional.of(ref.value());
    }

    @Override
    public @Nullable T getValue(Identifier id) {
        Holder.Reference<T> ref = byId.get(id);
        if (ref == null && defaultId != null) ref = byId.get(defaultId);
        return ref == null ? null : ref.value();
    }

    @Override
    public boolean containsKey(Identifier id) { return byId.containsKey(id); }

    @Override
    public Set<Identifier> keySet() { return Collections.unmodifiableSet(byId.keySet()); }

    @Override
    public int size() { return byId.size(); }

    @Override
    public Optional<Holder.Reference<T>> get(Identifier id) { return Optional.ofNullable(byId.get(id)); }

    @Override
    public Holder<T> wrapAsHolder(T value) {
        Holder.Reference<T> ref = byValue.get(value);
        return ref != null ? ref : Holder.direct(value);
    }

    public List<Identifier> namespaceKeys(String namespace) {
        List<Identifier> ids = new ArrayList<>();
        for (Identifier id : byId.keySet()) if (id.getNamespace().equals(namespace)) ids.add(id);
        return ids;
    }

    @Override
    public Iterator<T> iterator() {
        List<T> values = new ArrayList<>(byId.size());
        for (Holder.Reference<T> ref : byId.values()) values.add(ref.value());
        return values.iterator();
    }

    // Tags

    public synchronized void bindTags(Map<Identifier, ? extends Iterable<Identifier>> tagEntries) {
        tags.clear();
        tagEntries.forEach((tagId, ids) -> {
            Set<Holder.Reference<T>> members = new LinkedHashSet<>();
            for (Identifier id : ids) {
                Holder.Reference<T> ref = byId.get(id);
                if (ref != null) members.add(ref);
            }
            tags.put(tagId, members);
        });
    }

    public Set<Identifier> tagIds() { return Collections.unmodifiableSet(tags.keySet()); }

    public boolean isInTag(TagKey<T> tag, Holder.Reference<T> ref) {
        Set<Holder.Reference<T>> members = tags.get(tag.location());
        return members != null && members.contains(ref);
    }

    public boolean isInTag(TagKey<T> tag, T value) {
        Holder.Reference<T> ref = byValue.get(value);
        return ref != null && isInTag(tag, ref);
    }

    public List<Holder<T>> tagContents(TagKey<T> tag) {
        Set<Holder.Reference<T>> members = tags.get(tag.location());
        return members == null ? List.of() : List.copyOf(members);
    }

    @Override
    public Iterable<Holder<T>> getTagOrEmpty(TagKey<T> tag) { return tagContents(tag); }

    @Override
    public HolderSet.Named<T> getOrThrow(TagKey<T> tag) { return new HolderSet.Named<>(this, tag); }

    @Override
    public String toString() { return "Registry[" + key.identifier() + "]"; }
}
