// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.FlyingMob: plain, for running JalnoVel here.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class FlyingMob extends Mob {
    protected FlyingMob(EntityType<? extends FlyingMob> type, Level level) { super(type, level); }
    @Override public boolean causeFallDamage(float d, float m, net.minecraft.world.damagesource.DamageSource s) { return false; }
    /**
     * Always applies air movement; the game also handles water, lava and ground friction.
     */
    @Override public void travel(Vec3 input) {
        moveRelative(0.02f, input);
        move(MoverType.SELF, getDeltaMovement());
        setDeltaMovement(getDeltaMovement().scale(0.91));
    }
}
