// Stand-in for Minecraft 1.21.1's net.minecraft.server.packs.resources.ResourceManager: plain, for running JalnoVel here.
package net.minecraft.server.packs.resources;

import java.net.URL;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.ClasspathResources;

/**
 * Has only these two lookups; Minecraft's ResourceManager also lists namespaces, packs and
 * resource stacks, which this stub lacks.
 */
public interface ResourceManager {
    Optional<Resource> getResource(ResourceLocation location);
    Map<ResourceLocation, Resource> listResources(String path, Predicate<ResourceLocation> filter);

    /** A manager over the classpath's {@code top} folder ("assets" or "data"), as the stand-in's only pack. */
    static ResourceManager ofClasspath(ClassLoader loader, String top) {
        return new ResourceManager() {
            @Override public Optional<Resource> getResource(ResourceLocation id) {
                URL url = loader.getResource(top + "/" + id.getNamespace() + "/" + id.getPath());
                return url == null ? Optional.empty() : Optional.of(new Resource(url::openStream));
            }
            @Override public Map<ResourceLocation, Resource> listResources(String path, Predicate<ResourceLocation> filter) {
                Map<ResourceLocation, Resource> found = new java.util.LinkedHashMap<>();
                ClasspathResources.forEach(loader, top, (rel, in) -> {
                    int slash = rel.indexOf('/');
                    if (slash < 0 || !rel.startsWith(path + "/", slash + 1)) return;
                    ResourceLocation id = ResourceLocation.fromNamespaceAndPath(rel.substring(0, slash), rel.substring(slash + 1));
                    if (filter.test(id)) getResource(id).ifPresent(r -> found.put(id, r));
                });
                return found;
            }
        };
    }
}
