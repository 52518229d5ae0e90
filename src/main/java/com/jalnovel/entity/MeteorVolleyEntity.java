package com.jalnovel.entity;

import com.jalnovel.client.MeteorVolleyClient;
import com.jalnovel.registry.ModEntities;
import com.jalnovel.util.ClientSide;
import com.jalnovel.util.Sounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

/**
 * A meteor volley cast in progress.
 *
 * Five circles of fire open one after another, fanned out around the line from the caster to the target.
 * Each circle then throws a seeking meteor, released off to the side so it can curve onto the target. The
 * target carries a mark that follows the body while the circles gather and follows the meteors afterwards.
 *
 * <p>Every moment is a flat constant, so the client draws the whole thing without any timing having been
 * sent.
 */
public class MeteorVolleyEntity extends Entity {
    /** How many meteors — and so how many circles. */
    public static final int CIRCLES = 5;
    /** Ticks between one circle appearing and the next. */
    public static final int APPEAR_STAGGER = 4;
    /** Ticks each circle takes to open. */
    public static final int APPEAR_TICKS = 8;
    /** Ticks from the start of the cast to the first meteor leaving. */
    public static final int FIRE_TICK = APPEAR_TICKS * CIRCLES + 4;
    /** Ticks between meteor releases. */
    public static final int FIRE_STAGGER = 3;
    /** Ticks from the start of the cast to the last meteor leaving. */
    public static final int LAST_FIRE = FIRE_TICK + FIRE_STAGGER * (CIRCLES - 1);
    /** Ticks each circle takes to collapse again once its meteor is away. */
    public static final int CLOSE_TICKS = 8;
    /** Block radius of a circle at its fullest. */
    public static final float CIRCLE_SIZE = 0.62F;

    /** Each circle sits at most this far ahead of the caster, towards the target... */
    private static final double FORWARD = 2.6;
    /** ...and that far out to the side of it. */
    private static final double SPREAD = 1.6;
    /** Where the circles fan around the line, in degrees measured from the right-hand side towards up. */
    private static final float[] FAN = {195, 142.5F, 90, 37.5F, -15};

    /** Ticks without a lock before the volley gives up. */
    private static final int UNLOCK_TICKS = 10;
    /** The longest a volley can live, in ticks. */
    private static final int MAX_AGE = 316;

    private static final Vec3 UP = new Vec3(0, 1, 0);

    /**
     * Entity ids are synced rather than references; -1 means none has been set.
     */
    private static final EntityDataAccessor<Integer> DATA_CASTER =
            SynchedEntityData.defineId(MeteorVolleyEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> DATA_TARGET =
            SynchedEntityData.defineId(MeteorVolleyEntity.class, EntityDataSerializers.INT);
    /** Where the meteors are aiming, refreshed to the body each tick while it stands. */
    private static final EntityDataAccessor<Vector3f> DATA_MARK =
            SynchedEntityData.defineId(MeteorVolleyEntity.class, EntityDataSerializers.VECTOR3);
    /** The target's size when marked, for drawing the mark once it is dead or gone. */
    private static final EntityDataAccessor<Float> DATA_TARGET_WIDTH =
            SynchedEntityData.defineId(MeteorVolleyEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> DATA_TARGET_HEIGHT =
            SynchedEntityData.defineId(MeteorVolleyEntity.class, EntityDataSerializers.FLOAT);
    /** Whether something is still going to arrive at the mark — the reticle closes in while it is. */
    private static final EntityDataAccessor<Boolean> DATA_LOCKED =
            SynchedEntityData.defineId(MeteorVolleyEntity.class, EntityDataSerializers.BOOLEAN);
    /** The tick the caster was lost, or -1 while the cast runs uninterrupted. */
    private static final EntityDataAccessor<Integer> DATA_FIZZLE =
            SynchedEntityData.defineId(MeteorVolleyEntity.class, EntityDataSerializers.INT);

    @Nullable
    private LivingEntity caster;
    @Nullable
    private LivingEntity target;
    private float damage;
    private float blastRadius;

    /**
     * The meteors list is filled only on the server, as each meteor is fired.
     */
    private final List<SeekingMeteorEntity> meteors = new ArrayList<>();

    /** The tick the volley was last locked. */
    private int lastLocked;
    /** Smoothed velocity of the marked point, handed to each meteor. */
    private Vec3 targetVelocity = Vec3.ZERO;
    /** Interpolation between mark samples, for the client's marker. */
    @Nullable
    private Vec3 markBefore;
    @Nullable
    private Vec3 markNow;

    /** Client-side only: eases towards 1 while locked and towards 0 otherwise, for the mark's reticle. */
    public float reticleBefore;
    public float reticle;

    public MeteorVolleyEntity(EntityType<? extends MeteorVolleyEntity> type, Level level) {
        super(type, level);
        // noPhysics lets the volley be moved to the caster's eye each tick without colliding.
        this.noPhysics = true;
        // The circles render around the caster and the target, not just where this entity stands.
        this.noCulling = true;
    }

    /**
     * Server only. The caster, target, damage and blast fields exist only here; a client copy
     * holds nothing but the synced data.
     */
    public MeteorVolleyEntity(ServerLevel level, LivingEntity caster, LivingEntity target, float damage, float blastRadius) {
        this(ModEntities.METEOR_VOLLEY.get(), level);
        this.caster = caster;
        this.target = target;
        this.damage = damage;
        this.blastRadius = blastRadius;
        Vec3 eye = caster.getEyePosition();
        moveTo(eye.x, eye.y, eye.z, 0, 0);
        entityData.set(DATA_CASTER, caster.getId());
        entityData.set(DATA_TARGET, target.getId());
        entityData.set(DATA_MARK, middleOf(target).toVector3f());
        entityData.set(DATA_TARGET_WIDTH, target.getBbWidth());
        entityData.set(DATA_TARGET_HEIGHT, target.getBbHeight());
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(DATA_CASTER, -1);
        builder.define(DATA_TARGET, -1);
        builder.define(DATA_MARK, new Vector3f());
        builder.define(DATA_TARGET_WIDTH, 0.6F);
        builder.define(DATA_TARGET_HEIGHT, 1.8F);
        // The volley starts locked, because the circles begin gathering at once.
        builder.define(DATA_LOCKED, true);
        builder.define(DATA_FIZZLE, -1);
    }

    public int casterId() {
        return entityData.get(DATA_CASTER);
    }

    public int targetId() {
        return entityData.get(DATA_TARGET);
    }

    public Vec3 mark() {
        return new Vec3(entityData.get(DATA_MARK));
    }

    public float targetWidth() {
        return entityData.get(DATA_TARGET_WIDTH);
    }

    public float targetHeight() {
        return entityData.get(DATA_TARGET_HEIGHT);
    }

    public boolean isLocked() {
        return entityData.get(DATA_LOCKED);
    }

    /**
     * The tick the caster was lost, or -1 if the cast is still running. A circle that had not fired by then
     * closes at that tick, and no meteor leaves it.
     */
    public int fizzledAt() {
        return entityData.get(DATA_FIZZLE);
    }

    /** The point a body is struck at: its middle. */
    private static Vec3 middleOf(Entity entity) {
        return entity.position().add(0, entity.getBbHeight() * 0.5, 0);
    }

    /** When circle {@code k} begins to open. */
    public static int opensAt(int k) {
        return k * APPEAR_STAGGER;
    }

    /** When meteor {@code k} leaves. */
    public static int firesAt(int k) {
        return FIRE_TICK + k * FIRE_STAGGER;
    }

    /** When circle {@code k} closes. */
    public int closesAt(int k) {
        int fizzled = fizzledAt();
        // A loss before meteor k's turn closes circle k early, at the loss tick. Otherwise it
        // closes when its meteor leaves.
        if (fizzled >= 0 && fizzled < firesAt(k)) {
            return fizzled;
        }
        return firesAt(k);
    }

    /** Whether meteor {@code k} is fired, i.e. the caster was not lost before its turn. */
    public boolean fired(int k) {
        int fizzled = fizzledAt();
        // A loss on the very tick meteor k was due counts as unfired. The server also skips that
        // tick, since the caster is absent then.
        return fizzled < 0 || fizzled > firesAt(k);
    }

    /** Where the caster's eye is right now. */
    public Vec3 eye(float partialTick) {
        Entity who = level().getEntity(casterId());
        // If the caster is unknown to this level, the volley's own position stands in. The server
        // keeps that position on the caster's eye.
        return who != null ? who.getEyePosition(partialTick) : getPosition(partialTick);
    }

    /**
     * Where the meteors are aiming at this moment: the body itself while it stands, then the synced mark, so
     * the chase carries on without a jolt.
     */
    public Vec3 aim(float partialTick) {
        // Once the last meteor has left, the mark follows the meteors rather than the body.
        Entity who = tickCount <= LAST_FIRE ? level().getEntity(targetId()) : null;
        if (who != null && who.isAlive()) {
            return who.getPosition(partialTick).add(0, who.getBbHeight() * 0.5, 0);
        }
        if (markBefore != null && markNow != null) {
            // Between two synced samples, the position is blended by the partial tick so the mark
            // glides instead of stepping.
            return markBefore.lerp(markNow, partialTick);
        }
        return mark();
    }

    /**
     * The frame the circles are set out in: {@code [0]} straight at the mark and {@code [1]}/{@code [2]} at
     * right angles to that, across it and up it.
     */
    private static Vec3[] frame(Vec3 eye, Vec3 aim) {
        Vec3 forward = aim.subtract(eye);
        // When the eye and the aim coincide, an arbitrary +Z heading avoids normalising a zero
        // vector.
        forward = forward.lengthSqr() < 1.0E-6 ? new Vec3(0, 0, 1) : forward.normalize();
        Vec3 right = forward.cross(UP);
        // A near-vertical shot makes the cross product with UP collapse, so +X is used as "right"
        // instead.
        right = right.lengthSqr() < 1.0E-4 ? new Vec3(1, 0, 0) : right.normalize();
        return new Vec3[] {forward, right, right.cross(forward)};
    }

    private static Vec3 outward(int k, Vec3[] frame) {
        // The fan runs in 52.5° steps from 195° to -15°. With cos measured along right and sin
        // along up, that arc goes from low left, over the top, to low right.
        float angle = FAN[k] * Mth.DEG_TO_RAD;
        return frame[1].scale(Mth.cos(angle)).add(frame[2].scale(Mth.sin(angle)));
    }

    /**
     * Where circle {@code k} opens: ahead of the caster towards the target, fanned out around the line.
     */
    public static Vec3 circleCenter(int k, Vec3 eye, Vec3 aim) {
        Vec3[] frame = frame(eye, aim);
        // Circles are pushed half the way to the target, clamped to 1.2–2.6. For example, 10
        // blocks away gives 2.6, 3 gives 1.5 and 1 gives 1.2.
        double forward = Mth.clamp(eye.distanceTo(aim) * 0.5, 1.2, FORWARD);
        return eye.add(frame[0].scale(forward)).add(outward(k, frame).scale(SPREAD));
    }

    /**
     * The heading a meteor is released on: out to the circle's flank, with some forward and upward lift.
     * It does not point straight at the target, so the meteor curves in rather than flying down the line.
     */
    public static Vec3 launchHeading(int k, Vec3 eye, Vec3 aim) {
        Vec3[] frame = frame(eye, aim);
        // For the middle circle (90°), outward is the up axis. Its heading is then 1.5 up against
        // 0.55 forward, so it mostly climbs.
        return outward(k, frame).add(frame[0].scale(0.55)).add(frame[2].scale(0.5)).normalize();
    }

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide) {
            clientTick();
            return;
        }

        ServerLevel level = (ServerLevel) level();
        // Losing the caster covers death, removal, or being in a different level.
        boolean casterHere = caster != null && caster.isAlive() && !caster.isRemoved() && caster.level() == level;
        if (casterHere) {
            // The volley follows the caster's eye.
            setPos(caster.getEyePosition());
        } else if (fizzledAt() < 0 && tickCount <= LAST_FIRE) {
            // Once the last meteor is away, losing the caster no longer stops anything.
            entityData.set(DATA_FIZZLE, tickCount);
        }

        // Once dropped, the target never returns. The mark stays where the body was last seen.
        if (target != null && (!target.isAlive() || target.isRemoved() || target.level() != level)) {
            target = null;
        }
        // Only until the last meteor leaves does the mark track the body.
        if (target != null && tickCount <= LAST_FIRE) {
            Vec3 middle = middleOf(target);
            // The body's movement since last tick is measured against the old mark, so this must
            // run before the mark is overwritten.
            targetVelocity = SeekingMeteorEntity.trackVelocity(targetVelocity, middle.subtract(mark()));
            entityData.set(DATA_MARK, middle.toVector3f());
        }

        for (int k = 0; k < CIRCLES; k++) {
            // Each meteor fires only on the exact tick firesAt(k). A tick without the caster skips
            // it for good, and casterHere guarantees fire() a non-null caster.
            if (tickCount == firesAt(k) && casterHere && fired(k)) {
                fire(level, k);
            }
        }

        sounds(level);
        // The lock update runs after firing so a meteor fired this tick already counts towards the
        // lock.
        followMeteors();

        // Give up once nothing has been locked for a while after the circles close, or when too old.
        if ((tickCount > LAST_FIRE + 8 && !isLocked() && tickCount > lastLocked + UNLOCK_TICKS) || tickCount > MAX_AGE) {
            discard();
        }
    }

    /** Throws one meteor from circle {@code k}. */
    private void fire(ServerLevel level, int k) {
        Vec3 eye = caster.getEyePosition();
        Vec3 aim = mark();
        Vec3 middle = circleCenter(k, eye, aim);

        // A circle that ends up inside a block fizzles instead of firing.
        BlockPos pos = BlockPos.containing(middle);
        // A blocked circle fires no meteor, and nothing is added to meteors for it.
        if (!level.getBlockState(pos).getCollisionShape(level, pos).isEmpty()) {
            level.sendParticles(ParticleTypes.LARGE_SMOKE, middle.x, middle.y, middle.z, 6, 0.2, 0.2, 0.2, 0.02);
            Sounds.play(level, middle, SoundEvents.FIRE_EXTINGUISH, 0.8F, 0.8F);
            return;
        }

        // The target may already be null here. The meteor then starts from the current mark and
        // smoothed velocity.
        SeekingMeteorEntity meteor = new SeekingMeteorEntity(level, caster, target, aim, targetVelocity,
                middle, launchHeading(k, eye, aim), damage, blastRadius);
        level.addFreshEntity(meteor);
        meteors.add(meteor);

        // Pitch climbs 0.07 per circle, from 0.6 to 0.88.
        Sounds.play(level, middle, SoundEvents.BLAZE_SHOOT, 1.0F, 0.6F + k * 0.07F);
        Sounds.play(level, middle, SoundEvents.FIRECHARGE_USE, 0.9F, 0.7F);
        Sounds.play(level, middle, SoundEvents.GENERIC_EXPLODE.value(), 0.3F, 1.8F);
    }

    /**
     * Updates the lock state and, once all meteors are away, moves the mark to where the guided meteors are
     * aiming.
     */
    private void followMeteors() {
        // "Locked" means something is still going to arrive: the circles are still gathering, or a meteor is
        // still guided.
        boolean locked = tickCount <= LAST_FIRE && fizzledAt() < 0;
        // Until the first meteor leaves, there is nothing to average.
        if (tickCount > FIRE_TICK) {
            Vec3 sum = Vec3.ZERO;
            int homing = 0;
            for (SeekingMeteorEntity meteor : meteors) {
                if (!meteor.isRemoved() && meteor.isGuided()) {
                    sum = sum.add(meteor.aim());
                    homing++;
                }
            }
            // The mark follows the average aim of the meteors still guided.
            if (homing > 0) {
                locked = true;
                // Before the last release, the body tracking in tick() owns the mark, so the
                // meteors' aim may not overwrite it.
                if (tickCount > LAST_FIRE) {
                    entityData.set(DATA_MARK, sum.scale(1.0 / homing).toVector3f());
                }
            }
        }
        if (locked) {
            lastLocked = tickCount;
        }
        // The flag is written only when it changes.
        if (locked != isLocked()) {
            entityData.set(DATA_LOCKED, locked);
        }
    }

    /** Sound cues for the circles opening and the charge-up before the first meteor, while the cast runs. */
    private void sounds(ServerLevel level) {
        // The caster field is set only by the server constructor, so a volley built any other way
        // stays silent.
        if (caster == null || fizzledAt() >= 0) {
            return;
        }
        Vec3 eye = position();
        Vec3 aim = mark();
        for (int k = 0; k < CIRCLES; k++) {
            // Opening sounds play one tick after each circle starts: ticks 1, 5, 9, 13 and 17.
            if (tickCount == opensAt(k) + 1) {
                Vec3 circle = circleCenter(k, eye, aim);
                Sounds.play(level, circle, SoundEvents.AMETHYST_BLOCK_RESONATE, 1.0F, 0.8F + k * 0.1F);
                Sounds.play(level, circle, SoundEvents.FIRECHARGE_USE, 0.45F, 1.2F + k * 0.12F);
            }
        }
        // The charge-up plays by the caster, between the last circle opening and the first meteor leaving.
        if (tickCount == 26) {
            Sounds.play(level, eye, SoundEvents.WARDEN_SONIC_CHARGE, 0.55F, 1.7F);
        }
        if (tickCount == 38) {
            Sounds.play(level, eye, SoundEvents.RESPAWN_ANCHOR_CHARGE, 1.0F, 0.6F);
        }
    }

    private void clientTick() {
        // On the first client tick both samples are the current mark, so the blend never starts
        // from null.
        markBefore = markNow == null ? mark() : markNow;
        markNow = mark();
        reticleBefore = reticle;
        // The reticle closes 20% of the remaining gap per tick. From 0 it goes 0.2, 0.36, 0.488,
        // and so on.
        reticle += ((isLocked() ? 1.0F : 0.0F) - reticle) * 0.2F;

        Vec3 eye = eye(1.0F);
        Vec3 aim = aim(1.0F);
        int fizzled = fizzledAt();

        for (int k = 0; k < CIRCLES; k++) {
            Vec3 circle = circleCenter(k, eye, aim);
            Vec3 facing = aim.subtract(circle).normalize();
            int closes = closesAt(k);

            // Fire pulled inward while the circle holds: a ring of flame converging on the centre. Stopped
            // early by whatever ends it, so a broken cast visibly sputters out short.
            if (tickCount > opensAt(k) + 2 && tickCount < closes && random.nextInt(3) != 0) {
                // Sparks start 0.8–1.3 out from the centre and move 12% of that offset per tick
                // towards it.
                Vec3 from = circle.add(onDisc(facing, 0.8 + random.nextDouble() * 0.5));
                Vec3 pull = circle.subtract(from).scale(0.12);
                level().addParticle(random.nextBoolean() ? ParticleTypes.SMALL_FLAME
                        : new DustParticleOptions(new Vector3f(1.0F, 0.25F, 0.08F), 0.9F), from.x, from.y, from.z, pull.x, pull.y, pull.z);
            }
            if (tickCount == firesAt(k) && fired(k)) {
                // The ring of flame is blasted outward along the launch line as the meteor is released.
                for (int i = 0; i < 14; i++) {
                    Vec3 out = onDisc(facing, 1.0);
                    Vec3 at = circle.add(out.scale(0.5));
                    level().addParticle(ParticleTypes.FLAME, at.x, at.y, at.z,
                            out.x * 0.18 + facing.x * 0.1, out.y * 0.18 + facing.y * 0.1, out.z * 0.18 + facing.z * 0.1);
                }
                for (int i = 0; i < 4; i++) {
                    level().addParticle(ParticleTypes.LAVA, circle.x, circle.y, circle.z, 0, 0, 0);
                }
                level().addParticle(ParticleTypes.FLASH, circle.x, circle.y, circle.z, 0, 0, 0);
            }
            // Smoke marks a circle two ticks after it closes early from a fizzle.
            if (tickCount == closes + 2 && fizzled >= 0 && fizzled < firesAt(k)) {
                for (int i = 0; i < 6; i++) {
                    level().addParticle(ParticleTypes.SMOKE, circle.x + random.nextGaussian() * 0.2,
                            circle.y + random.nextGaussian() * 0.2, circle.z + random.nextGaussian() * 0.2, 0, 0.02, 0);
                }
            }
        }

        ClientSide.run(() -> () -> MeteorVolleyClient.tick(this));
    }

    /** A random point on the circle of the given radius perpendicular to {@code normal}. */
    private Vec3 onDisc(Vec3 normal, double radius) {
        // When the normal is near vertical, UP is swapped for +X so the cross product does not
        // collapse.
        Vec3 side = normal.cross(Math.abs(normal.y) > 0.95 ? new Vec3(1, 0, 0) : UP).normalize();
        Vec3 other = normal.cross(side);
        double angle = random.nextDouble() * Mth.TWO_PI;
        return side.scale(Math.cos(angle) * radius).add(other.scale(Math.sin(angle) * radius));
    }

    @Override
    public boolean shouldRenderAtSqrDistance(double distanceSqr) {
        return distanceSqr < 160 * 160;
    }

    @Override
    public boolean isPickable() {
        return false;
    }

    @Override
    public boolean isPushable() {
        return false;
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        return false;
    }

    @Override
    public boolean shouldBeSaved() {
        // A volley is never saved, which is why both save methods write and read nothing.
        return false;
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
    }

    @Override
    protected boolean canRide(Entity vehicle) {
        return false;
    }
}
