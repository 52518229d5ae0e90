// Stand-in for Minecraft 1.21.1's net.minecraft.core.MappedRegistry: plain, for running JalnoVel here.
// Values by id in registration order, each with its Holder.Reference; an optional default answers unknown ids.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.tags.TagLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final ResourceLocation defaultId;
    private final Map<ResourceLocation, Holder.Reference<T>> byLocation = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();
    private final List<T> byId = new ArrayList<>();
    private final Map<ResourceLocation, ResourceLocation> aliases = new LinkedHashMap<>();

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) { this(key, null); }
    /** A registry whose get(unknown id) gives the value registered under {@code defaultId} (as the game's item and block registries do). */
    public MappedRegistry(ResourceKey<? extends Registry<T>> key, ResourceLocation defaultId) { this.key = key; this.defaultId = defaultId; }

    /**
     * This stub accepts registrations at any time, while the game throws once the registry has
     * been frozen.
     */
    public Holder.Reference<T> register(ResourceKey<T> id, T value) {
        if (byLocation.containsKey(id.location())) throw new IllegalStateException("Adding duplicate key '" + id + "' to registry");
        Holder.Reference<T> holder = new Holder.Reference<>(id, value);
        byLocation.put(id.location(), holder);
        byValue.put(value, holder);
        byId.add(value);
        return holder;
    }

    @Override public ResourceKey<? extends Registry<T>> key() { return key; }
    @Override public ResourceLocation getKey(T value) {
        Holder.Reference<T> h = byValue.get(value);
        return h != null ? h.key().location() : defaultId;
    }
    @Override public void addAlias(ResourceLocation from, ResourceLocation to) { if (!from.equals(to)) aliases.put(from, to); }
    private ResourceLocation resolve(ResourceLocation id) { return byLocation.containsKey(id) ? id : aliases.getOrDefault(id, id); }

    @Override public T get(ResourceLocation id) {
        Holder.Reference<T> h = id == null ? null : byLocation.get(resolve(id));
        if (h == null && defaultId != null) h = byLocation.get(defaultId);
        return h != null ? h.value() : null;
    }
    @Override public boolean containsKey(ResourceLocation id) { return byLocation.containsKey(resolve(id)); }
    @Override public Optional<Holder.Reference<T>> getHolder(ResourceKey<T> id) { return Optional.ofNullable(byLocation.get(resolve(id.location()))); }
    public Stream<Holder.Reference<T>> holders() { return new ArrayList<>(byLocation.values()).stream(); }
    @Override public Holder<T> wrapAsHolder(T value) { Holder.Reference<T> h = byValue.get(value); return h != null ? h : Holder.direct(value); }
    @Override public Iterable<Holder<T>> getTagOrEmpty(TagKey<T> tag) {
        return holders().filter(h -> TagLoader.contains(tag, h.key().location())).collect(Collectors.toList());
    }
    @Override public Set<ResourceLocation> keySet() { return Collections.unmodifiableSet(byLocation.keySet()); }
    @Override public Iterator<T> iterator() { return new ArrayList<>(byId).iterator(); }
    @Override public String toString() { return "Registry[" + key.location() + " (" + byLocation.size() + ")]"; }
}
