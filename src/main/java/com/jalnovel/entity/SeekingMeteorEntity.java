package com.jalnovel.entity;

import com.jalnovel.amulet.ability.Summons;
import com.jalnovel.amulet.ability.meteor.MeteorBlast;
import com.jalnovel.client.MeteorWhooshSound;
import com.jalnovel.registry.ModEntities;
import com.jalnovel.util.ClientSide;
import com.jalnovel.util.Easing;

import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

/**
 * Homing meteor. Guidance runs on the server; the client steers with the synced aim, guided flag
 * and ramp so that both sides curve the same way.
 */
public class SeekingMeteorEntity extends MeteorEntity {
    /** Number of past positions kept for the trail. */
    public static final int TRAIL_LENGTH = 8;
    /** Initial speed, blocks/tick. */
    public static final double LAUNCH_SPEED = 0.6;
    /**
     * Speed cap in blocks per tick. From LAUNCH_SPEED it takes (3.0 - 0.6) / 0.12 = 20 ticks to
     * reach it.
     */
    public static final double MAX_SPEED = 3.0;
    private static final double ACCELERATION = 0.12;
    /** Share of each tick's observed target movement blended into the velocity estimate. */
    public static final double VELOCITY_SMOOTHING = 0.15;
    /**
     * Furthest the aim may move per tick, in blocks. 80% of it (2.4) is also the slowest speed
     * used for lead prediction.
     */
    private static final double AIM_SPEED = 3.0;
    private static final double MAX_LEAD_TICKS = 60.0;
    private static final double GAIN = 2.2;
    private static final double LAUNCH_STEER = 0.04;
    /**
     * Commits once the aim is within this many ticks of travel at the current speed. At 3.0 blocks
     * per tick that is 21 blocks.
     */
    private static final double COMMIT_TICKS = 7.0;
    /**
     * Below this speed the meteor counts as held: no steering or acceleration.
     */
    private static final double HELD_SPEED = 0.05;
    private static final int LIFETIME = 200;

    private static final EntityDataAccessor<org.joml.Vector3f> DATA_AIM =
            SynchedEntityData.defineId(SeekingMeteorEntity.class, EntityDataSerializers.VECTOR3);
    private static final EntityDataAccessor<Boolean> DATA_GUIDED =
            SynchedEntityData.defineId(SeekingMeteorEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Float> DATA_RAMP =
            SynchedEntityData.defineId(SeekingMeteorEntity.class, EntityDataSerializers.FLOAT);

    /** Null when there is no lock; the aim then stays where it was set. */
    private @Nullable LivingEntity target;
    private @Nullable UUID launcher;
    private float damage;
    private float blastRadius;
    /**
     * Server-only, and never cleared once set, so the aim stops tracking for the rest of the
     * flight.
     */
    private boolean committed;
    /**
     * Recorded before super.onHit so that a detonation during the hit sees it.
     */
    private @Nullable Entity struck;

    /** Smoothed target velocity, blocks/tick. */
    private Vec3 targetVelocity = Vec3.ZERO;
    /**
     * Starts at the launch aim, so the first sample is the target's movement from that point.
     */
    private @Nullable Vec3 lastTargetMiddle;

    public final Vec3[] trail = new Vec3[TRAIL_LENGTH];
    private boolean whooshing;

    public SeekingMeteorEntity(EntityType<? extends SeekingMeteorEntity> type, Level level) {
        super(type, level);
    }

    public SeekingMeteorEntity(ServerLevel level, LivingEntity launcher, @Nullable LivingEntity target,
                               Vec3 aim, Vec3 targetVelocity, Vec3 middle, Vec3 aimDir,
                               float damage, float blastRadius) {
        this(ModEntities.SEEKING_METEOR.get(), level);
        setOwner(launcher);
        this.launcher = launcher.getUUID();
        this.target = target;
        this.targetVelocity = targetVelocity;
        this.lastTargetMiddle = aim;
        this.damage = damage;
        this.blastRadius = blastRadius;
        // Offset by half the height so that middle() equals the given middle.
        moveTo(middle.x, middle.y - getBbHeight() * 0.5, middle.z, 0f, 0f);
        setDeltaMovement(aimDir.normalize().scale(LAUNCH_SPEED));

        entityData.set(DATA_AIM, aim.toVector3f());
        // ticks over which steering ramps to full; longer for farther aims
        entityData.set(DATA_RAMP, (float) Mth.clamp(aim.distanceTo(middle) * 0.22, 4.0, 13.0));
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // Defaults hold on the client until the first sync arrives.
        builder.define(DATA_AIM, new org.joml.Vector3f());
        builder.define(DATA_GUIDED, true);
        builder.define(DATA_RAMP, 8.0f);
    }

    /** The point the meteor is steering toward. */
    public Vec3 aim() {
        return new Vec3(entityData.get(DATA_AIM));
    }

    public boolean isGuided() {
        return entityData.get(DATA_GUIDED);
    }

    public Vec3 middle() {
        return position().add(0, getBbHeight() * 0.5, 0);
    }

    @Override
    public void tick() {
        // Captured before super.tick moves the meteor, so trail[0] is last tick's middle.
        Vec3 prevMiddle = middle();
        super.tick();
        if (level().isClientSide && !isRemoved()) {
            // Shifts the trail one slot older and drops the oldest. Slots stay null for the first
            // ticks.
            System.arraycopy(trail, 0, trail, 1, TRAIL_LENGTH - 1);
            trail[0] = prevMiddle;
            // Starts the sound once per client entity.
            if (!whooshing) {
                whooshing = true;
                ClientSide.run(() -> () -> MeteorWhooshSound.follow(this));
            }
        }
    }

    @Override
    protected void steer() {
        // Only the server decides. The client reads the synced flag, which is never set back to
        // true.
        if (!level().isClientSide && isGuided() && !stillGuided()) {
            // guidance is dropped for good
            entityData.set(DATA_GUIDED, false);
        }
        if (!isGuided()) return; // unguided: keeps its current heading
        Vec3 dv = getDeltaMovement();
        double speed = dv.length();
        if (speed < HELD_SPEED) return; // held nearly stationary
        Vec3 toAim = aim().subtract(middle());
        double dist = toAim.length();
        // Guards the division by dist below.
        if (dist < 0.001) return;

        // builds to cruise speed, then steers hard and fast
        speed = Math.min(MAX_SPEED, speed + ACCELERATION);
        // weak steering at launch, ramping to full over DATA_RAMP ticks
        double turn = LAUNCH_STEER + (1 - LAUNCH_STEER) * Easing.smoothstep(0f, entityData.get(DATA_RAMP), tickCount);
        // turn proportional to speed over distance, capped per tick
        double gain = Math.min(1.0, turn * GAIN * speed / Math.max(dist, 0.1));

        Vec3 dir = dv.scale(1 / dv.length());
        // Blends the unit heading toward the unit aim direction. A gain of 1 points straight at
        // the aim.
        dir = dir.add(toAim.scale(1 / dist).subtract(dir).scale(gain));
        // A heading opposite the aim with a gain of 0.5 blends to near zero, so normalize would
        // fail.
        if (dir.lengthSqr() < 1e-6) dir = toAim;
        setDeltaMovement(dir.normalize().scale(speed));
    }

    /** Guidance ends when the launcher is gone or replaced as owner, or once committed and
     *  the aim is behind the meteor or reached. */
    private boolean stillGuided() {
        var caster = getOwner();
        // Ends guidance when the owner is gone or is no longer the entity that launched it.
        if (caster == null || !caster.getUUID().equals(launcher)) return false;
        Vec3 dv = getDeltaMovement();
        double speed = dv.length();
        if (speed < HELD_SPEED) return true; // held in place; no lock to break
        Vec3 aim = aim();

        // The aim only tracks before commit, while the target is alive and in the same level.
        if (!committed && target != null && target.isAlive()
                && target.level() == level()) {
            Vec3 targetMiddle = target.position().add(0, target.getBbHeight() * 0.5, 0);
            if (lastTargetMiddle != null) {
                targetVelocity = trackVelocity(targetVelocity, targetMiddle.subtract(lastTargetMiddle));
            }
            lastTargetMiddle = targetMiddle;
            // lead the target by the meteor's estimated flight time from where it is now
            Vec3 meteorPos = middle();
            // The speed floor keeps a slow, still-accelerating meteor from predicting an oversized
            // lead.
            double flight = interceptTicks(meteorPos, Math.max(speed, AIM_SPEED * 0.8),
                    targetMiddle, targetVelocity);
            Vec3 predicted = targetMiddle.add(targetVelocity.scale(flight));
            // move the aim toward the prediction by at most AIM_SPEED blocks per tick
            Vec3 toPredicted = predicted.subtract(aim);
            double predictedDist = toPredicted.length();
            if (predictedDist > 0.001) {
                // E.g. a prediction 10 blocks away moves the aim 3 blocks this tick. Within 3
                // blocks it jumps onto the prediction.
                aim = aim.add(toPredicted.scale(Math.min(1.0, AIM_SPEED / predictedDist)));
                entityData.set(DATA_AIM, aim.toVector3f());
            }
        }
        Vec3 toAim = aim.subtract(middle());
        if (toAim.length() < COMMIT_TICKS * speed) committed = true;
        // once committed the aim no longer moves; guidance ends when the aim falls
        // behind the meteor or is reached
        return !committed || toAim.dot(dv) > 0 && toAim.length() > 0.4;
    }

    /** Exponential smoothing of the target's per-tick movement; each sample moves the
     *  estimate 15% of the way toward it. */
    public static Vec3 trackVelocity(Vec3 estimate, Vec3 sample) {
        // E.g. an estimate of 0 and a sample of (1,0,0) gives (0.15,0,0). A steady sample is
        // approached over repeated ticks.
        return estimate.add(sample.subtract(estimate).scale(VELOCITY_SMOOTHING));
    }

    /** Lead time (ticks) at which a shot at `speed` meets the target — the smallest
     *  positive root of |toTarget + vT * t|² = speed² t². Without a positive root, falls
     *  back to the straight-line travel time to where the target stands. Clamped to
     *  MAX_LEAD_TICKS. */
    private static double interceptTicks(Vec3 meteorPos, double speed, Vec3 target, Vec3 targetVel) {
        Vec3 toTarget = target.subtract(meteorPos);
        // Coefficients of (|v|² − s²)t² + 2(v·d)t + |d|² = 0.
        double a = targetVel.lengthSqr() - speed * speed;
        double b = 2 * targetVel.dot(toTarget);
        double c = toTarget.lengthSqr();
        double t;
        if (Math.abs(a) < 1e-6) {
            // target speed ≈ meteor speed: the quadratic degenerates to linear
            t = b < 0 ? -c / b : -1;
        } else {
            double disc = b * b - 4 * a * c;
            if (disc < 0) {
                t = -1;
            } else {
                double sq = Math.sqrt(disc);
                double lo = (-b - sq) / (2 * a);
                double hi = (-b + sq) / (2 * a);
                // Takes the smallest positive root. If both roots are non-positive, t stays
                // non-positive and falls back below.
                t = Math.min(lo, hi) > 0 ? Math.min(lo, hi) : Math.max(lo, hi);
            }
        }
        // speed is at least 2.4 here, so the division is defined.
        if (t <= 0) t = toTarget.length() / speed;
        return Math.min(t, MAX_LEAD_TICKS);
    }

    @Override
    protected int lifetime() {
        return LIFETIME;
    }

    @Override
    protected void burnOut() {
        detonate(middle());
    }

    @Override
    protected void spawnTrail(Vec3 dv) {
        double cy = getBbHeight() * 0.5;
        // flame count scales with speed
        int flames = 2 + (int) (dv.length() * 1.5);
        for (int i = 0; i < flames; i++) {
            // Spaces the flames back along this tick's path.
            double t = i / (double) flames;
            level().addAlwaysVisibleParticle(ParticleTypes.FLAME, true,
                    getX() - dv.x * t + random.nextGaussian() * 0.12,
                    getY() + cy - dv.y * t + random.nextGaussian() * 0.12,
                    getZ() - dv.z * t + random.nextGaussian() * 0.12,
                    -dv.x * 0.04, -dv.y * 0.04, -dv.z * 0.04);
        }
        level().addAlwaysVisibleParticle(ParticleTypes.SMALL_FLAME, true,
                getX(), getY() + cy, getZ(),
                random.nextGaussian() * 0.06, random.nextGaussian() * 0.06, random.nextGaussian() * 0.06);
        if (tickCount % 2 == 0) {
            level().addAlwaysVisibleParticle(ParticleTypes.LARGE_SMOKE, true,
                    getX(), getY() + cy, getZ(), 0, 0.03, 0);
        }
        if (random.nextInt(5) == 0) {
            level().addAlwaysVisibleParticle(ParticleTypes.LAVA, true,
                    getX(), getY() + cy, getZ(), 0, 0, 0);
        }
    }

    @Override
    protected boolean canHitEntity(Entity other) {
        if (!super.canHitEntity(other)) return false;
        var caster = getOwner();
        // never hits the owner's allies or summons
        return caster == null || (!other.isAlliedTo(caster) && !caster.isAlliedTo(other)
                && !(caster instanceof LivingEntity living && Summons.isSummonedBy(other, living)));
    }

    @Override
    protected void onHit(HitResult result) {
        if (result instanceof EntityHitResult hit) struck = hit.getEntity();
        super.onHit(result);
    }

    @Override
    public void detonate(Vec3 pos) {
        // on an entity hit the blast centres on the meteor's middle; otherwise it goes
        // off just short of the impact point
        Vec3 dv = getDeltaMovement();
        // Pulled back 0.25 blocks along the motion. A near-stationary meteor blasts at pos itself.
        Vec3 blastPos = struck != null ? middle()
                : dv.lengthSqr() > 1e-6 ? pos.subtract(dv.normalize().scale(0.25)) : pos;
        // Assumes the server side.
        MeteorBlast.explode((ServerLevel) level(), this, getOwner(), blastPos, struck, damage, blastRadius);
        discard();
    }
}
