// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.ai.behavior.EntityTracker: plain, for running JalnoVel here.
package net.minecraft.world.entity.ai.behavior;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class EntityTracker implements PositionTracker {
    private final Entity entity;
    private final boolean trackEyeHeight;

    public EntityTracker(Entity entity, boolean trackEyeHeight) { this.entity = entity; this.trackEyeHeight = trackEyeHeight; }
    @Override public Vec3 currentPosition() { return trackEyeHeight ? entity.position().add(0, entity.getEyeHeight(), 0) : entity.position(); }
}
