/*
 * Defines a homing petal projectile that the server spawns with an owner, a target, a launch
 * velocity, a tint and a damage value. Each tick it looks up its target from a synced entity id
 * and bends its velocity toward it, with speed and steering that grow with age. On the server it
 * strikes once its path meets the target's enlarged hitbox. Without a target it drifts, tries one
 * retarget, then wilts. Target changes and removal are reported to PetalSwarms.track as old and
 * new ids, while the client only records a trail and spawns dust.
 */
package com.jalnovel.entity;

import com.jalnovel.amulet.ability.Summons;
import com.jalnovel.amulet.ability.sylvan.PetalSwarms;
import com.jalnovel.registry.ModEntities;
import com.jalnovel.util.ModDamage;
import com.jalnovel.util.Sounds;

import java.util.UUID;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

/**
 * A single petal in a {@linkplain PetalSwarms swarm}: a homing projectile that
 * flies toward its target, looks for a new one once if the target is lost, and
 * deals {@link ModDamage#PETAL} on contact. {@code color} is an RGB tint synced
 * to the client; a wither rose {@code flower} also withers what it hits.
 */
public class PetalEntity extends Projectile implements Summons.Owned {
    /**
     * Previous positions kept on the client for the trail.
     */
    public static final int TRAIL_LENGTH = 6;
    /**
     * Ticks flown before the petal wilts if it never lands.
     */
    private static final int MAX_AGE = 80;
    /**
     * Ticks a target-less petal wafts before giving up.
     */
    private static final int FLUTTER_TICKS = 14;

    /**
     * Synced tint that color() reads on both sides, defaulting to white (0xFFFFFF).
     */
    private static final EntityDataAccessor<Integer> DATA_COLOR =
            SynchedEntityData.defineId(PetalEntity.class, EntityDataSerializers.INT);
    /**
     * Entity id of the current target, or -1 for none; synced so the client runs the same homing
     * math and its motion matches the server.
     */
    private static final EntityDataAccessor<Integer> DATA_TARGET =
            SynchedEntityData.defineId(PetalEntity.class, EntityDataSerializers.INT);

    /**
     * Damage dealt when the petal hits its target.
     */
    private float damage;
    /**
     * Flower this petal carries — null for the plain petal (no flower).
     */
    @Nullable
    private Item flower;
    /**
     * Whether this petal has already made its one retarget attempt.
     */
    private boolean retargeted;
    /**
     * Consecutive ticks without a target, reset whenever one is found; once it passes
     * FLUTTER_TICKS (on the 15th target-less tick) the server wilts the petal.
     */
    private int lostTicks;

    // Client-only render state.
    public final Vec3[] trail = new Vec3[TRAIL_LENGTH];

    public PetalEntity(EntityType<? extends PetalEntity> type, Level level) {
        super(type, level);
        // Movement is applied by setPos in tick, so the petal passes through blocks.
        this.noPhysics = true;
    }

    @SuppressWarnings("this-escape")
    public PetalEntity(ServerLevel level, ServerPlayer owner, LivingEntity target, Vec3 origin, Vec3 launchVelocity,
                       int color, @Nullable Item flower, float damage) {
        this(ModEntities.PETAL.get(), level);
        setOwner(owner);
        moveTo(origin.x, origin.y, origin.z, 0.0f, 0.0f);
        setDeltaMovement(launchVelocity);
        this.entityData.set(DATA_COLOR, color);
        this.entityData.set(DATA_TARGET, target.getId());
        this.flower = flower;
        this.damage = damage;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(DATA_COLOR, 0xFFFFFF);
        builder.define(DATA_TARGET, -1);
    }

    @Override
    @Nullable
    public UUID summonerId() {
        var owner = getOwner();
        return owner == null ? null : owner.getUUID();
    }

    public int color() {
        return this.entityData.get(DATA_COLOR);
    }

    @Nullable
    private LivingEntity target() {
        // Returns null for -1, for an id not loaded in this level, for a non-living entity or for
        // a dead one, so a killed target sends the petal into the retarget path.
        return level().getEntity(this.entityData.get(DATA_TARGET)) instanceof LivingEntity living && living.isAlive()
                ? living : null;
    }

    @Override
    public void tick() {
        super.tick();
        Vec3 pos = position();
        Vec3 velocity = getDeltaMovement();

        LivingEntity target = target();
        // The retarget runs only on the server, only once per petal, and only with a living owner;
        // if the search within 10 blocks finds nothing, setTarget stores -1 and the petal goes on
        // to flutter.
        if (target == null && !level().isClientSide && !this.retargeted
                && getOwner() instanceof LivingEntity owner) {
            this.retargeted = true;
            target = Summons.findTarget(owner, pos, 10.0, null);
            setTarget(target);
        }
        if (target != null) {
            this.lostTicks = 0;
            // Aims at 55% of the target's height rather than its feet.
            Vec3 aim = target.position().add(0, target.getBbHeight() * 0.55, 0).subtract(pos);
            // Both ramp with tickCount. At tick 0 speed is 0.45 and steer 0.1; at tick 10 they are
            // 1.35 and 0.55; steer caps at 0.6 from tick 12 and speed caps at 1.6 from tick 13.
            double speed = Math.min(1.6, 0.45 + this.tickCount * 0.09);
            double steer = Math.min(0.6, 0.1 + this.tickCount * 0.045);
            velocity = velocity.lerp(aim.normalize().scale(speed), steer);
            if (!level().isClientSide) {
                AABB box = target.getBoundingBox().inflate(0.35);
                // Besides the current position, this tests the segment the petal is about to
                // travel, so a fast petal cannot skip past the box between ticks.
                if (box.contains(pos) || box.clip(pos, pos.add(velocity)).isPresent()) {
                    strike(target);
                    // strike discards the petal, so the movement below is skipped.
                    return;
                }
            }
        } else {
            // Without a target, velocity decays by 0.82 per tick, picks up a small sine/cosine
            // wobble and sinks by 0.025.
            velocity = velocity.scale(0.82).add(Math.sin(this.tickCount * 0.5) * 0.02,
                    -0.025, Math.cos(this.tickCount * 0.4) * 0.02);
            if (!level().isClientSide && ++this.lostTicks > FLUTTER_TICKS) {
                wilt();
                return;
            }
        }
        setDeltaMovement(velocity);
        setPos(pos.add(velocity));
        // Rotation is only updated with non-negligible motion, keeping the last heading while the
        // petal is almost still.
        if (velocity.lengthSqr() > 1.0e-6) {
            setYRot((float) (Mth.atan2(velocity.x, velocity.z) * Mth.RAD_TO_DEG));
            setXRot((float) (Mth.atan2(velocity.y, velocity.horizontalDistance()) * Mth.RAD_TO_DEG));
        }

        if (level().isClientSide) {
            // Passes the pre-move position, which becomes the newest trail entry.
            clientTick(pos);
        } else if (this.tickCount > MAX_AGE) {
            wilt();
        }
    }

    private void setTarget(@Nullable LivingEntity target) {
        // The old id is read before it is overwritten so PetalSwarms.track receives the change as
        // old to new.
        int old = this.entityData.get(DATA_TARGET);
        int id = target == null ? -1 : target.getId();
        this.entityData.set(DATA_TARGET, id);
        PetalSwarms.track(summonerId(), old, id);
    }

    private void clientTick(Vec3 prevPos) {
        // Shifts entries one slot toward the end and drops the oldest, so index 0 is always the
        // newest; slots stay null until six ticks have been recorded.
        System.arraycopy(this.trail, 0, this.trail, 1, TRAIL_LENGTH - 1);
        this.trail[0] = prevPos;
        // Dust appears on about one client tick in three.
        if (this.random.nextInt(3) == 0) {
            Vector3f rgb = PetalSwarms.rgb(color());
            level().addParticle(new DustParticleOptions(rgb, 0.6f), getX(), getY(), getZ(), 0, 0, 0);
        }
    }

    private void strike(LivingEntity target) {
        ServerLevel level = (ServerLevel) level();
        Entity owner = getOwner();
        if (owner instanceof ServerPlayer player) {
            // Credit kills to the owning player.
            target.setLastHurtByPlayer(player);
        }
        DamageSource source = ModDamage.source(level, ModDamage.PETAL, this, owner);
        // The wither effect (40 ticks, amplifier 0) is added only when hurt reports that damage
        // was taken.
        if (target.hurt(source, this.damage) && this.flower == Items.WITHER_ROSE) {
            // Wither rose petals also wither what they hit.
            target.addEffect(new MobEffectInstance(MobEffects.WITHER, 40, 0), owner);
        }
        Vec3 at = position();
        level.sendParticles(new DustParticleOptions(PetalSwarms.rgb(color()), 1.1f),
                at.x, at.y, at.z, 6, 0.15, 0.15, 0.15, 0.0);
        level.sendParticles(ParticleTypes.CHERRY_LEAVES, at.x, at.y, at.z, 1, 0.1, 0.1, 0.1, 0.0);
        Sounds.play(level, at, SoundEvents.PINK_PETALS_BREAK, 0.6f, 1.3f + this.random.nextFloat() * 0.4f);
        Sounds.play(level, at, SoundEvents.AMETHYST_BLOCK_HIT, 0.35f, 1.6f + this.random.nextFloat() * 0.3f);
        // Discarding triggers onRemovedFromLevel, which clears this petal's target with the swarm
        // tracker.
        discard();
    }

    private void wilt() {
        ServerLevel level = (ServerLevel) level();
        level.sendParticles(ParticleTypes.CHERRY_LEAVES, getX(), getY(), getZ(),
                1, 0.05, 0.05, 0.05, 0.0);
        discard();
    }

    @Override
    public void onRemovedFromLevel() {
        super.onRemovedFromLevel();
        if (!level().isClientSide) {
            // Runs on every server-side removal (strike, wilt or otherwise) and reports the last
            // target id going to -1.
            PetalSwarms.track(summonerId(), this.entityData.get(DATA_TARGET), -1);
        }
    }

    @Override
    public boolean isPickable() {
        // Cannot be selected or hit by players.
        return false;
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Ignores every damage source.
        return false;
    }

    @Override
    public boolean shouldBeSaved() {
        // Petals are never written to disk, which is why both save methods below are empty.
        return false;
    }

    @Override
    public boolean shouldRenderAtSqrDistance(double distance) {
        // Rendered only within 64 blocks; the argument is the squared distance.
        return distance < 64.0 * 64.0;
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag compound) {
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag compound) {
    }
}
