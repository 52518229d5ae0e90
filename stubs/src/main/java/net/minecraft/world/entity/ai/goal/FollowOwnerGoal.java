// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.ai.goal.FollowOwnerGoal: plain, for running JalnoVel here.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import org.jetbrains.annotations.Nullable;

public class FollowOwnerGoal extends Goal {
    private final TamableAnimal tamable;
    @Nullable private LivingEntity owner;
    private final double speedModifier;
    private final PathNavigation navigation;
    private int timeToRecalcPath;
    private final float stopDistance, startDistance;

    public FollowOwnerGoal(TamableAnimal tamable, double speed, float startDistance, float stopDistance) {
        this.tamable = tamable; this.speedModifier = speed; this.navigation = tamable.getNavigation();
        this.startDistance = startDistance; this.stopDistance = stopDistance;
        setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override public boolean canUse() {
        LivingEntity o = tamable.getOwner();
        if (o == null || o.isSpectator() || tamable.unableToMoveToOwner() || tamable.distanceToSqr(o) < startDistance * startDistance) return false;
        owner = o;
        return true;
    }
    @Override public boolean canContinueToUse() {
        return !navigation.isDone() && !tamable.unableToMoveToOwner() && owner != null && tamable.distanceToSqr(owner) > stopDistance * stopDistance;
    }
    /**
     * The water pathfinding malus is left alone, unlike Minecraft, which zeroes it here and
     * restores it in stop.
     */
    @Override public void start() { timeToRecalcPath = 0; }
    @Override public void stop() { owner = null; navigation.stop(); }
    @Override public void tick() {
        if (owner == null) return;
        boolean teleport = tamable.shouldTryTeleportToOwner();
        if (!teleport) tamable.getLookControl().setLookAt(owner, 10.0f, tamable.getMaxHeadXRot());
        if (--timeToRecalcPath <= 0) {
            timeToRecalcPath = adjustedTickDelay(10);
            if (teleport) tamable.tryToTeleportToOwner(); else navigation.moveTo(owner, speedModifier);
        }
    }
}
