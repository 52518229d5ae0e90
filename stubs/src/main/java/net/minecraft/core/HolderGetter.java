// Stand-in for Minecraft 1.21.1's net.minecraft.core.HolderGetter: plain, for running JalnoVel here.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;

import java.util.Optional;

public interface HolderGetter<T> {
    Optional<Holder.Reference<T>> get(ResourceKey<T> key);
}
