// Stand-in for Minecraft 1.21.1's net.minecraft.tags.TagKey: plain, for running JalnoVel here.
// Membership comes from the data/*/tags/**.json files TagLoader read at start.
package net.minecraft.tags;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public record TagKey<T>(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
    /**
     * Not interned here, unlike Minecraft; compare with equals, not ==.
     */
    public static <T> TagKey<T> create(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) { return new TagKey<>(registry, location); }

    @Override public String toString() { return "TagKey[" + registry.location() + " / " + location + "]"; }
}
