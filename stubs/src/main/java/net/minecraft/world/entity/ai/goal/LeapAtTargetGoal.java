// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.ai.goal.LeapAtTargetGoal: plain, for running JalnoVel here.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;
import org.jetbrains.annotations.Nullable;

public class LeapAtTargetGoal extends Goal {
    private final Mob mob;
    @Nullable private LivingEntity target;
    private final float yd;

    public LeapAtTargetGoal(Mob mob, float yd) { this.mob = mob; this.yd = yd; setFlags(EnumSet.of(Flag.JUMP, Flag.MOVE)); }

    @Override public boolean canUse() {
        if (mob.isVehicle()) return false;
        target = mob.getTarget();
        if (target == null) return false;
        double d = mob.distanceToSqr(target);
        return d >= 4.0 && d <= 16.0 && mob.onGround() && mob.getRandom().nextInt(reducedTickDelay(5)) == 0;
    }
    @Override public boolean canContinueToUse() { return !mob.onGround(); }
    @Override public void start() {
        Vec3 v = mob.getDeltaMovement();
        Vec3 d = new Vec3(target.getX() - mob.getX(), 0.0, target.getZ() - mob.getZ());
        if (d.lengthSqr() > 1.0E-7) d = d.normalize().scale(0.4).add(v.scale(0.2));
        mob.setDeltaMovement(d.x, yd, d.z);
    }
}
