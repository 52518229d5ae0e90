package com.jalnovel.amulet.ability.aegis;

import com.jalnovel.util.Sounds;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.AbstractHurtingProjectile;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ThrowableProjectile;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/** Projectile deflection physics for the Aegis: a blocked shot is turned to fly back toward its shooter. */
public final class Deflection {
    /**
     * Beyond this distance (64 blocks) the shot flies along the fallback instead of being aimed.
     */
    private static final double MAX_AIM_DISTANCE = 64.0;

    private Deflection() {}

    /** Projectiles deflected recently, with the game time of their deflection. */
    private static final Map<Projectile, Long> RECENT
            = new WeakHashMap<>();

    public static boolean recentlyDeflected(Projectile projectile) {
        Long t = RECENT.get(projectile);
        // The mark counts for 20 ticks. The map's weak keys let unloaded projectiles drop out
        // without explicit removal.
        return t != null && projectile.level().getGameTime() - t < 20;
    }

    /**
     * Turn {@code projectile} around and send it back at its original speed (at least 1). If the shooter is alive,
     * in the same level, within {@link #MAX_AIM_DISTANCE} and not {@code newOwner}, the shot is aimed at the
     * shooter's upper body; otherwise it flies along {@code fallback}. {@code newOwner}, when non-null, becomes the
     * projectile's owner.
     */
    public static void returnToSender(Projectile projectile, @Nullable Entity newOwner, Vec3 fallback) {
        Vec3 motion = projectile.getDeltaMovement();
        // Slow shots are sped up, so a speed of 0.4 returns at 1.
        double speed = Math.max(motion.length(), 1.0);
        Entity shooter = projectile.getOwner();
        Vec3 out = fallback;
        if (shooter != null && shooter.isAlive() && shooter != newOwner
                && shooter.level() == projectile.level() && shooter.distanceToSqr(projectile) < MAX_AIM_DISTANCE * MAX_AIM_DISTANCE) {
            // Aim with the drop curve folded in: gravity bends the path by ½g t² over the flight, so the aim is
            // raised by that drop to make the shot arc into the target.
            Vec3 toShooter = shooter.position().add(0, shooter.getBbHeight() * 0.6, 0).subtract(projectile.position());
            out = toShooter;
            if (!projectile.isNoGravity()) {
                // Gravity per tick: arrows 0.05, throwables 0.03, anything else 0.
                double g = projectile instanceof AbstractArrow ? 0.05
                        : projectile instanceof ThrowableProjectile ? 0.03 : 0.0;
                // Flight time is estimated at straight-line speed. For an arrow 20 blocks away at
                // speed 2, that is 10 ticks, so the aim is raised by 0.5 × 0.05 × 100 = 2.5
                // blocks.
                double ticks = toShooter.length() / speed;
                out = toShooter.add(0, 0.5 * g * ticks * ticks, 0);
            }
        }
        // A near-zero vector cannot be normalized, so it is replaced by the reversed motion, or by
        // straight up if the projectile was still.
        if (out.lengthSqr() < 1.0E-6) {
            out = motion.lengthSqr() < 1.0E-6 ? new Vec3(0, 1, 0) : motion.reverse();
        }
        redirect(projectile, out.normalize().scale(speed), newOwner);
    }

    /**
     * Send {@code projectile} flying along {@code velocity}, facing that way, and mark it as recently deflected.
     * Hurting projectiles additionally get their acceleration power set to 0.1.
     */
    public static void redirect(Projectile projectile, Vec3 velocity, @Nullable Entity newOwner) {
        projectile.setDeltaMovement(velocity);
        // Hurting projectiles keep flying on their acceleration power, which is set here whatever
        // its earlier value.
        if (projectile instanceof AbstractHurtingProjectile fire) fire.accelerationPower = 0.1;
        if (newOwner != null) projectile.setOwner(newOwner);

        float yRot = (float) (Mth.atan2(velocity.x, velocity.z) * Mth.RAD_TO_DEG);
        float xRot = (float) (Mth.atan2(velocity.y, velocity.horizontalDistance()) * Mth.RAD_TO_DEG);
        projectile.setYRot(yRot);
        projectile.setXRot(xRot);
        // Setting the previous-tick rotations too keeps clients from interpolating a swing from
        // the old facing.
        projectile.yRotO = yRot;
        projectile.xRotO = xRot;
        // Flags the new velocity to be synced to clients.
        projectile.hasImpulse = true;
        RECENT.put(projectile, projectile.level().getGameTime());
    }

    /** The impact particles and sounds of a deflected shot. */
    public static void sparks(ServerLevel level, Vec3 at) {
        level.sendParticles(ParticleTypes.ELECTRIC_SPARK, at.x, at.y, at.z, 12, 0.15, 0.15, 0.15, 0.3);
        level.sendParticles(ParticleTypes.END_ROD, at.x, at.y, at.z, 4, 0.1, 0.1, 0.1, 0.08);
        Sounds.play(level, at, SoundEvents.SHIELD_BLOCK, 0.8f, 1.3f + level.random.nextFloat() * 0.2f);
        Sounds.play(level, at, SoundEvents.AMETHYST_BLOCK_HIT, 1.0f, 1.6f);
    }
}
