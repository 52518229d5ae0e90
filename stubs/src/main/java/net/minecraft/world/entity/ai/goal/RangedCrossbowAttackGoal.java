// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.ai.goal.RangedCrossbowAttackGoal: plain, for running JalnoVel here.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.CrossbowAttackMob;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.RangedAttackMob;
import net.minecraft.world.item.CrossbowItem;

/** Keeps in range of the target, charges the crossbow (25 ticks), waits a moment and shoots. */
public class RangedCrossbowAttackGoal<T extends Monster & RangedAttackMob & CrossbowAttackMob> extends Goal {
    private final T mob;
    private final double speedModifier;
    private final float attackRadiusSqr;
    private int seeTime, charge, attackDelay;

    public RangedCrossbowAttackGoal(T mob, double speed, float attackRadius) {
        this.mob = mob; this.speedModifier = speed; this.attackRadiusSqr = attackRadius * attackRadius;
        setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }
    private boolean isHoldingCrossbow() { return mob.getMainHandItem().getItem() instanceof CrossbowItem || mob.getOffhandItem().getItem() instanceof CrossbowItem; }
    @Override public boolean canUse() { LivingEntity t = mob.getTarget(); return t != null && t.isAlive() && isHoldingCrossbow(); }
    @Override public boolean canContinueToUse() { return canUse() || !mob.getNavigation().isDone(); }
    @Override public void start() { mob.setAggressive(true); }
    @Override public void stop() { mob.setAggressive(false); mob.setTarget(null); seeTime = 0; charge = 0; mob.setChargingCrossbow(false); }
    @Override public void tick() {
        LivingEntity t = mob.getTarget();
        if (t == null) return;
        boolean sees = mob.hasLineOfSight(t);
        seeTime = sees ? Math.max(seeTime, 0) + 1 : Math.min(seeTime, 0) - 1;
        double d = mob.distanceToSqr(t);
        // Re-paths every tick; Minecraft waits a random delay between path updates.
        if ((d > attackRadiusSqr || seeTime < 5) && attackDelay <= 0) mob.getNavigation().moveTo(t, speedModifier); else mob.getNavigation().stop();
        mob.getLookControl().setLookAt(t, 30.0f, 30.0f);
        // Charge time is fixed at 25 ticks with no item use; Minecraft takes it from the crossbow,
        // so Quick Charge shortens it.
        if (charge < 25) { if (charge++ == 0) mob.setChargingCrossbow(true); if (charge == 25) { mob.setChargingCrossbow(false); attackDelay = 20 + mob.getRandom().nextInt(20); } }
        else if (--attackDelay <= 0 && sees) { mob.performRangedAttack(t, 1.0f); charge = 0; }
    }
}
