// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.ai.goal.RangedBowAttackGoal: plain, for running JalnoVel here.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.RangedAttackMob;
import net.minecraft.world.item.BowItem;

/** Keeps in range of the target and looses an arrow after a full draw (20 ticks), then waits the attack interval. */
public class RangedBowAttackGoal<T extends Monster & RangedAttackMob> extends Goal {
    private final T mob;
    private final double speedModifier;
    private int attackIntervalMin;
    private final float attackRadiusSqr;
    private int attackTime = -1, seeTime, drawTime;

    public RangedBowAttackGoal(T mob, double speed, int attackIntervalMin, float attackRadius) {
        this.mob = mob; this.speedModifier = speed; this.attackIntervalMin = attackIntervalMin; this.attackRadiusSqr = attackRadius * attackRadius;
        setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }
    protected boolean isHoldingBow() { return mob.getMainHandItem().getItem() instanceof BowItem || mob.getOffhandItem().getItem() instanceof BowItem; }
    @Override public boolean canUse() { return mob.getTarget() != null && isHoldingBow(); }
    @Override public boolean canContinueToUse() { return (canUse() || !mob.getNavigation().isDone()) && isHoldingBow(); }
    @Override public void start() { mob.setAggressive(true); }
    @Override public void stop() { mob.setAggressive(false); seeTime = 0; attackTime = -1; drawTime = 0; }
    @Override public void tick() {
        LivingEntity t = mob.getTarget();
        if (t == null) return;
        double d = mob.distanceToSqr(t);
        boolean sees = mob.hasLineOfSight(t);
        seeTime = sees ? Math.max(seeTime, 0) + 1 : Math.min(seeTime, 0) - 1;
        // No strafing here; Minecraft's goal circles and backs away from the target while in
        // range.
        if (d <= attackRadiusSqr && seeTime >= 20) mob.getNavigation().stop(); else mob.getNavigation().moveTo(t, speedModifier);
        mob.getLookControl().setLookAt(t, 30.0f, 30.0f);
        // drawTime counts the draw without the mob ever using its bow item, unlike Minecraft,
        // where the draw is the bow's use time.
        if (drawTime > 0) {
            if (!sees && seeTime < -60) drawTime = 0;
            else if (sees && ++drawTime >= 20) { drawTime = 0; mob.performRangedAttack(t, BowItem.getPowerForTime(20)); attackTime = attackIntervalMin; }
        } else if (--attackTime <= 0 && seeTime >= -60) drawTime = 1;
    }
}
