// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.ai.control.LookControl: plain, for running JalnoVel here.
package net.minecraft.world.entity.ai.control;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

/** Turns the head (and pitch) toward the wanted point. */
public class LookControl {
    protected final Mob mob;
    protected double wantedX, wantedY, wantedZ;
    protected int lookAtCooldown;

    public LookControl(Mob mob) { this.mob = mob; }

    public void setLookAt(Entity e) { setLookAt(e.getX(), e.getEyeY(), e.getZ()); }
    /**
     * yMax and xMax are ignored, so the head snaps at once, whereas Minecraft turns it by at most
     * these degrees per tick.
     */
    public void setLookAt(Entity e, float yMax, float xMax) { setLookAt(e); }
    public void setLookAt(double x, double y, double z) { wantedX = x; wantedY = y; wantedZ = z; lookAtCooldown = 2; }

    public void tick() {
        if (lookAtCooldown > 0) {
            lookAtCooldown--;
            double dx = wantedX - mob.getX(), dy = wantedY - mob.getEyeY(), dz = wantedZ - mob.getZ();
            double h = Math.sqrt(dx * dx + dz * dz);
            if (Math.abs(dy) > 1.0E-5 || Math.abs(h) > 1.0E-5) {
                mob.setYHeadRot((float) (Mth.atan2(dz, dx) * 180.0 / Math.PI) - 90.0f);
                mob.setXRot((float) -(Mth.atan2(dy, h) * 180.0 / Math.PI));
            }
        } else {
            mob.setYHeadRot(mob.getYRot());
        }
    }
}
