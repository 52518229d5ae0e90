// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.ai.memory.WalkTarget: plain, for running JalnoVel here.
package net.minecraft.world.entity.ai.memory;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.behavior.EntityTracker;
import net.minecraft.world.entity.ai.behavior.PositionTracker;

public class WalkTarget {
    private final PositionTracker target;
    private final float speedModifier;
    private final int closeEnoughDist;

    public WalkTarget(Entity e, float speed, int closeEnough) { this(new EntityTracker(e, false), speed, closeEnough); }
    public WalkTarget(PositionTracker target, float speed, int closeEnough) { this.target = target; this.speedModifier = speed; this.closeEnoughDist = closeEnough; }
    public PositionTracker getTarget() { return target; }
    public float getSpeedModifier() { return speedModifier; }
    public int getCloseEnoughDist() { return closeEnoughDist; }
}
