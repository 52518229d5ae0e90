// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.ai.navigation.PathNavigation: plain, for running JalnoVel here.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import org.jetbrains.annotations.Nullable;

/** Plain straight-line navigation: each tick the move control is pointed at the goal (or the followed entity). */
public class PathNavigation {
    protected final Mob mob;
    @Nullable private Vec3 goal;
    @Nullable private Entity following;
    private double speedModifier;
    private double reach = 0.5;

    public PathNavigation(Mob mob, Level level) { this.mob = mob; }

    /**
     * Always reports success; Minecraft returns false when no path is found.
     */
    public boolean moveTo(double x, double y, double z, double speed) { goal = new Vec3(x, y, z); following = null; speedModifier = speed; reach = 0.5; return true; }
    public boolean moveTo(Entity e, double speed) { following = e; goal = e.position(); speedModifier = speed; reach = mob.getBbWidth() / 2.0 + e.getBbWidth() / 2.0 + 0.5; return true; }
    public void stop() { goal = null; following = null; }
    public boolean isDone() { return goal == null; }

    public void tick() {
        if (goal == null) return;
        if (following != null) {
            if (!following.isAlive() || following.level() != mob.level()) { stop(); return; }
            goal = following.position();
        }
        double dx = goal.x - mob.getX(), dz = goal.z - mob.getZ();
        if (dx * dx + dz * dz <= reach * reach && Math.abs(goal.y - mob.getY()) < 1.0) { mob.getMoveControl().setWantedPosition(mob.getX(), mob.getY(), mob.getZ(), 0.0); stop(); return; }
        // Heads straight at the goal and ignores blocks in the way, unlike Minecraft's path
        // search.
        mob.getMoveControl().setWantedPosition(goal.x, goal.y, goal.z, speedModifier);
    }
}
