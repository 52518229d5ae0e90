// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.ai.control.FlyingMoveControl: plain, for running JalnoVel here.
package net.minecraft.world.entity.ai.control;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;

/** Flies straight toward the wanted position at the flying speed, without gravity while moving. */
public class FlyingMoveControl extends MoveControl {
    private final boolean hoversInPlace;

    /**
     * maxTurn is ignored, and velocity is set directly, whereas Minecraft caps pitch change with
     * maxTurn and moves the mob through speed and vertical input.
     */
    public FlyingMoveControl(Mob mob, int maxTurn, boolean hoversInPlace) { super(mob); this.hoversInPlace = hoversInPlace; }

    @Override
    public void tick() {
        if (operation == Operation.MOVE_TO) {
            operation = Operation.WAIT;
            mob.setNoGravity(true);
            Vec3 d = new Vec3(wantedX - mob.getX(), wantedY - mob.getY(), wantedZ - mob.getZ());
            if (d.lengthSqr() < 2.5E-7) { mob.setYya(0.0f); mob.setZza(0.0f); return; }
            float yaw = (float) (Mth.atan2(d.z, d.x) * 180.0 / Math.PI) - 90.0f;
            mob.setYRot(rotlerp(mob.getYRot(), yaw, 90.0f));
            double attr = mob.getAttributes().hasAttribute(Attributes.FLYING_SPEED) ? mob.getAttributeValue(Attributes.FLYING_SPEED) : mob.getAttributeValue(Attributes.MOVEMENT_SPEED);
            double speed = speedModifier * attr;
            Vec3 want = d.length() > speed ? d.normalize().scale(speed) : d;
            mob.setDeltaMovement(mob.getDeltaMovement().add(want.subtract(mob.getDeltaMovement()).scale(0.5)));
        } else {
            if (!hoversInPlace) mob.setNoGravity(false);
            mob.setYya(0.0f); mob.setZza(0.0f);
        }
    }
}
