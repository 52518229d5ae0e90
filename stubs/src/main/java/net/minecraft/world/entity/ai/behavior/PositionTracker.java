// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.ai.behavior.PositionTracker: plain, for running JalnoVel here.
package net.minecraft.world.entity.ai.behavior;

import net.minecraft.world.phys.Vec3;

public interface PositionTracker {
    Vec3 currentPosition();
}
