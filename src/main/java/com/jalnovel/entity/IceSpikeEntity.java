/*
 * One ice spike rises from a base point, hurts and launches the living entities in its column on
 * its first server tick, and discards itself when its lifetime ends. Height, tilt and lifetime are
 * synced entity data, so clients size the box and time the rise, shatter and particle effects from
 * tickCount. Owner, damage and the hit set exist only on the server. The caller supplies the hit
 * set, so several spikes sharing one set hit each target at most once between them.
 */
package com.jalnovel.entity;

import com.jalnovel.amulet.ability.glacial.Frost;
import com.jalnovel.client.CameraShake;
import com.jalnovel.registry.ModEntities;
import com.jalnovel.util.ClientSide;
import com.jalnovel.util.Easing;
import com.jalnovel.util.Sounds;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.EntityTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * One ice spike erupting from the ground. {@code impale} runs once on the first tick; the rise and
 * shatter progress are computed from the entity's age, and the spike discards itself at the end of
 * its lifetime.
 */
public class IceSpikeEntity extends Entity {

    /** Ticks the spike takes to burst up to full height. */
    public static final int RISE_TICKS = 4;
    /** Ticks the spike takes to shatter at the end of its life. */
    public static final int SHATTER_TICKS = 6;

    /**
     * Width of the entity's dimensions; impale uses the wider HIT_RADIUS box instead, 1.5 blocks
     * across.
     */
    private static final float WIDTH = 0.8f;
    /** Horizontal reach around the shaft for who can be impaled. */
    private static final float HIT_RADIUS = 0.75f;
    /**
     * Ticks of chill passed to Frost.chill, 3 seconds.
     */
    private static final int CHILL_TICKS = 60;

    // Shape and lifetime are synced so clients can size, render and time the spike.
    private static final EntityDataAccessor<Float> DATA_HEIGHT =
            SynchedEntityData.defineId(IceSpikeEntity.class, EntityDataSerializers.FLOAT);
    /**
     * Yaw in degrees; impale turns it into the horizontal push direction.
     */
    private static final EntityDataAccessor<Float> DATA_TILT_YAW =
            SynchedEntityData.defineId(IceSpikeEntity.class, EntityDataSerializers.FLOAT);
    /**
     * Exposed through tilt() for rendering; impale does not read it.
     */
    private static final EntityDataAccessor<Float> DATA_TILT =
            SynchedEntityData.defineId(IceSpikeEntity.class, EntityDataSerializers.FLOAT);
    /**
     * Total ticks before discard; the shatter phase takes its last SHATTER_TICKS.
     */
    private static final EntityDataAccessor<Integer> DATA_LIFETIME =
            SynchedEntityData.defineId(IceSpikeEntity.class, EntityDataSerializers.INT);

    /**
     * Resolved to an online player only when impale runs; null when there is no owner.
     */
    @Nullable private UUID ownerId;
    /**
     * Base damage; entity types in the freeze-hurts-extra tag take double.
     */
    private float damage;
    /**
     * Empty for spikes built from the type alone; the full constructor replaces it with the
     * caller's set.
     */
    private Set<UUID> hits = new HashSet<>();

    public IceSpikeEntity(EntityType<? extends IceSpikeEntity> type, Level level) {
        super(type, level);
        // Without physics the spike is not moved by collisions or gravity.
        this.noPhysics = true;
    }

    public IceSpikeEntity(ServerLevel level, Vec3 base, float height, float tiltYaw, float tilt,
                          int lifetime, @Nullable ServerPlayer owner, float damage, Set<UUID> hits) {
        this(ModEntities.ICE_SPIKE.get(), level);
        // Synced values are set before refreshDimensions, so the box is sized to the real height
        // before moveTo places it.
        this.entityData.set(DATA_HEIGHT, height);
        this.entityData.set(DATA_TILT_YAW, tiltYaw);
        this.entityData.set(DATA_TILT, tilt);
        this.entityData.set(DATA_LIFETIME, lifetime);
        this.refreshDimensions();
        this.moveTo(base.x, base.y, base.z, 0, 0);
        this.ownerId = owner == null ? null : owner.getUUID();
        this.damage = damage;
        this.hits = hits;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder b) {
        // Defaults apply until synced values arrive: height 2 and a lifetime of 40 ticks.
        b.define(DATA_HEIGHT, 2f);
        b.define(DATA_TILT_YAW, 0f);
        b.define(DATA_TILT, 0f);
        b.define(DATA_LIFETIME, 40);
    }

    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> key) {
        super.onSyncedDataUpdated(key);
        // Keep the bounding box in step with the synced height.
        if (DATA_HEIGHT.equals(key)) this.refreshDimensions();
    }

    @Override
    public EntityDimensions getDimensions(Pose pose) {
        // Rebuilt from the synced height each time dimensions are refreshed.
        return EntityDimensions.scalable(WIDTH, spikeHeight());
    }

    public float spikeHeight() { return entityData.get(DATA_HEIGHT); }
    public float tiltYaw() { return entityData.get(DATA_TILT_YAW); }
    public float tilt() { return entityData.get(DATA_TILT); }
    public int lifetime() { return entityData.get(DATA_LIFETIME); }

    /** Rise progress, eased from 0 towards 1 over {@link #RISE_TICKS} from the entity's age. */
    public float rise(float partialTick) {
        // The input runs from 0 at age 0 to 1 at age RISE_TICKS and is not clamped here. Age 2
        // plus a partial tick of 0.5 gives 2.5 / 4 = 0.625 before easing.
        return Easing.outBack((tickCount + partialTick) / (float) RISE_TICKS);
    }

    /** 0 while intact, ramping to 1 as it shatters away at the end of its life. */
    public float shatter(float partialTick) {
        float age = tickCount + partialTick;
        // With a lifetime of 40, shattering starts at age 34; age 37 gives (37 − 34) / 6 = 0.5,
        // clamped to 0 before 34 and to 1 from 40.
        return Mth.clamp((age - (lifetime() - SHATTER_TICKS)) / (float) SHATTER_TICKS, 0f, 1f);
    }

    @Override
    public void tick() {
        super.tick();
        // The client only draws effects; damage, sound and discard happen on the server.
        if (level().isClientSide) { clientTick(); return; }

        // On the server, the first tick() sees tickCount 1, so impale runs exactly once.
        if (tickCount == 1) impale();

        // About half of the spikes play a breaking sound as they start to shatter.
        if (tickCount == lifetime() - SHATTER_TICKS && random.nextBoolean()) {
            Sounds.play(level(), position().add(0, spikeHeight() * 0.5, 0),
                    SoundEvents.GLASS_BREAK, 0.35f, 1.1f + random.nextFloat() * 0.4f);
        }
        // Using >= means the spike is still discarded if the exact tick has passed.
        if (tickCount >= lifetime()) discard();
    }

    /**
     * Hurts every harmable living entity the shaft runs through, throws it upwards along the tilt
     * and chills it.
     */
    private void impale() {
        // The cast holds because tick has already returned on the client.
        ServerLevel level = (ServerLevel) level();
        // Null when there is no owner or the owner is not online; the damage source then has no
        // causing player.
        ServerPlayer owner = ownerId == null ? null
                : level.getServer().getPlayerList().getPlayer(ownerId);
        // An upright box from the base to the spike's height, 1.5 blocks square, that ignores the
        // tilt.
        AABB slab = new AABB(getX() - HIT_RADIUS, getY(), getZ() - HIT_RADIUS,
                getX() + HIT_RADIUS, getY() + spikeHeight(), getZ() + HIT_RADIUS);
        // With zero pitch this is a horizontal unit vector for the tilt yaw.
        Vec3 dir = Vec3.directionFromRotation(0f, tiltYaw());

        for (var target : level.getEntitiesOfClass(LivingEntity.class, slab,
                e -> Frost.canHarm(e, owner))) {
            if (!hits.add(target.getUUID())) continue; // the shared hit set lets each target take only one spike
            // For example, a damage of 6 becomes 12 against freeze-sensitive types.
            float dmg = target.getType().is(EntityTypeTags.FREEZE_HURTS_EXTRA_TYPES)
                    ? damage * 2f : damage;
            // When hurt refuses the damage, the launch and chill are skipped as well.
            if (!target.hurt(damageSources().indirectMagic(this, owner), dmg)) continue;
            Vec3 v = target.getDeltaMovement();
            // Adds a quarter of the tilt direction to the horizontal velocity and replaces the
            // vertical velocity with a fixed 0.75 upward.
            target.setDeltaMovement(v.x + dir.x * 0.25, 0.75, v.z + dir.z * 0.25);
            // Marks the changed velocity to be sent to the client.
            target.hurtMarked = true;
            Frost.chill(target, CHILL_TICKS);
        }
    }

    // ------------------------------------------------------------------ client only

    private void clientTick() {
        RandomSource r = random;
        float h = spikeHeight();

        // The first client tick plays the eruption effects once.
        if (tickCount == 1) {
            // One debris burst from the block just under the base.
            BlockState ground = level().getBlockState(BlockPos.containing(getX(), getY() - 0.2, getZ()));
            // Air and invisible blocks have no texture for chip particles, so they get none.
            if (!ground.isAir() && ground.getRenderShape() != RenderShape.INVISIBLE) {
                BlockParticleOption chips = new BlockParticleOption(ParticleTypes.BLOCK, ground);
                for (int i = 0; i < 14; i++) {
                    level().addParticle(chips, getX(), getY() + 0.1, getZ(),
                            r.nextGaussian() * 0.2, 0.25 + r.nextDouble() * 0.2, r.nextGaussian() * 0.2);
                }
            }
            for (int i = 0; i < 10; i++) {
                level().addParticle(ParticleTypes.SNOWFLAKE,
                        getX(), getY() + r.nextDouble() * h, getZ(),
                        r.nextGaussian() * 0.12, r.nextDouble() * 0.1, r.nextGaussian() * 0.12);
            }
            level().addParticle(ParticleTypes.POOF, getX(), getY() + 0.2, getZ(), 0, 0.05, 0);

            // Shake cameras near the eruption.
            Vec3 at = position();
            ClientSide.run(() -> () -> CameraShake.from(at, 0.5f, 10.0, 6));
        } else if (tickCount < lifetime() - SHATTER_TICKS && r.nextInt(5) == 0) {
            // The cold fizz still shed as it stands.
            level().addParticle(ParticleTypes.SNOWFLAKE,
                    getX() + r.nextGaussian() * 0.3, getY() + r.nextDouble() * h,
                    getZ() + r.nextGaussian() * 0.3, 0, -0.02, 0);
        }

        // The shatter burst plays on the tick the shatter starts, matching the server's break
        // sound.
        if (tickCount == lifetime() - SHATTER_TICKS) {
            BlockParticleOption ice = new BlockParticleOption(ParticleTypes.BLOCK,
                    Blocks.ICE.defaultBlockState());
            for (int i = 0; i < 24; i++) {
                level().addParticle(ice,
                        getX() + r.nextGaussian() * 0.25, getY() + r.nextDouble() * h,
                        getZ() + r.nextGaussian() * 0.25,
                        r.nextGaussian() * 0.15, r.nextDouble() * 0.15, r.nextGaussian() * 0.15);
            }
            for (int i = 0; i < 6; i++) {
                level().addParticle(ParticleTypes.SNOWFLAKE,
                        getX(), getY() + r.nextDouble() * h, getZ(),
                        r.nextGaussian() * 0.08, 0.02, r.nextGaussian() * 0.08);
            }
        }
    }

    // ------------------------------------------------------------------ plumbing

    @Override
    public AABB getBoundingBoxForCulling() {
        // Widens the culling box to cover a tilted shaft; a height of 3 gives a reach of 3 × 0.7 +
        // 1 = 3.1.
        double reach = spikeHeight() * 0.7 + 1.0;
        return new AABB(getX() - reach, getY() - 0.5, getZ() - reach,
                getX() + reach, getY() + spikeHeight() + 0.5, getZ() + reach);
    }

    @Override public boolean isPickable() { return false; }
    @Override public boolean isPushable() { return false; }
    @Override public boolean isAttackable() { return false; }
    /**
     * Solid only until shattering begins, at age lifetime − SHATTER_TICKS.
     */
    @Override public boolean canBeCollidedWith() { return shatter(0f) <= 0f; }

    /**
     * Every damage source is ignored.
     */
    @Override public boolean hurt(DamageSource source, float amount) { return false; }
    /**
     * Never saved, so no state needs writing; the two save hooks below are left empty.
     */
    @Override public boolean shouldBeSaved() { return false; }
    @Override protected boolean canRide(Entity vehicle) { return false; }
    @Override protected void readAdditionalSaveData(CompoundTag tag) { }
    @Override protected void addAdditionalSaveData(CompoundTag tag) { }
}
