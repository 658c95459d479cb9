// Stand-in for Minecraft's HolderSet (a tag's or a list's entries).
package net.minecraft.core;

import java.util.Iterator;
import java.util.List;
import java.util.stream.Stream;
import net.minecraft.tags.TagKey;

public interface HolderSet<T> extends Iterable<Holder<T>> {
    List<Holder<T>> contents();

    default boolean contains(Holder<T> holder) {
        for (Holder<T> h : contents()) {
            if (h == holder || h.value() == holder.value()) return true;
        }
        return false;
    }

    default int size() { return contents().size(); }

    default Stream<Holder<T>> stream() { return contents().stream(); }

    @Override
    default Iterator<Holder<T>> iterator() { return contents().iterator(); }

    /** A tag's entries, read from the registry each time (tags load after the set is made). */
    class Named<T> implements HolderSet<T> {
        private final MappedRegistry<T> registry;
        private final TagKey<T> key;

        public Named(MappedRegistry<T> registry, TagKey<T> key) {
            this.registry = registry;
            this.key = key;
        }

        public TagKey<T> key() { return key; }

        @Override
        public List<Holder<T>> contents() { return registry.tagContents(key); }

        @Override
        public boolean contains(Holder<T> holder) {
            // Direct holders can still match here by value identity; Minecraft's named set rejects
            // them, as they carry no tags.
            return holder instanceof Holder.Reference<T> ref ? registry.isInTag(key, ref) : HolderSet.super.contains(holder);
        }
    }
}
