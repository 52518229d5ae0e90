// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.TraceableEntity: plain, for running JalnoVel here.
package net.minecraft.world.entity;

import org.jetbrains.annotations.Nullable;

public interface TraceableEntity {
    @Nullable Entity getOwner();
}
