package com.jalnovel.entity;

import com.jalnovel.network.FxPacket;
import com.jalnovel.registry.ModEntities;
import com.jalnovel.util.ModDamage;
import com.jalnovel.util.Sounds;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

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
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

/**
 * A storm cloud that hangs above its owner and strikes its targets with bolts in turn, a fixed
 * number of times each, then fades away.
 *
 * Density is computed from the entity's age and the synced fade start, so both sides derive it
 * without syncing it every tick.
 */
public class StormCloudEntity extends Entity {
    /** Ticks for the cloud to gather, and ticks for it to fade once fading starts. */
    public static final int GATHER_TICKS = 20;
    public static final int FADE_TICKS = 30;

    /** Height of the cloud above its owner. */
    public static final double HEIGHT = 6.5;
    /** Ticks between bolts. */
    private static final int STRIKE_INTERVAL = 3;
    private static final double MAX_REACH = 40.0;

    /**
     * An entity id rather than a UUID, so clients can resolve the owner with level().getEntity. -1
     * means no owner.
     */
    private static final EntityDataAccessor<Integer> DATA_OWNER =
        SynchedEntityData.defineId(StormCloudEntity.class, EntityDataSerializers.INT);
    /** -1 while the cloud holds; otherwise the tick it began to break apart. */
    private static final EntityDataAccessor<Integer> DATA_FADE_START =
        SynchedEntityData.defineId(StormCloudEntity.class, EntityDataSerializers.INT);
    /**
     * Starts at -100 so that a fresh cloud counts as long past its last strike.
     */
    private static final EntityDataAccessor<Integer> DATA_LAST_STRIKE =
        SynchedEntityData.defineId(StormCloudEntity.class, EntityDataSerializers.INT);

    @Nullable
    private UUID ownerId;
    /** targets[i] has strikesLeft[i] bolts to go. Server-only. */
    private final List<LivingEntity> targets = new ArrayList<>();
    private int[] strikesLeft = new int[0];
    /**
     * Index of the next target to try.
     */
    private int cursor;
    private float damage;
    /**
     * Counts strikes so that thunder plays on every fourth one.
     */
    private int strikesMade;

    /** Constructor used by the entity type; tracked clients build the cloud through this one. */
    public StormCloudEntity(EntityType<? extends StormCloudEntity> type, Level level) {
        super(type, level);
        this.noPhysics = true;
    }

    public StormCloudEntity(ServerLevel level, ServerPlayer owner, List<LivingEntity> targets, int strikes, float damage) {
        this(ModEntities.STORM_CLOUD.get(), level);
        this.ownerId = owner.getUUID();
        this.targets.addAll(targets);
        this.strikesLeft = new int[targets.size()];
        // Every target starts with the same number of strikes. A value of 0 or less means the
        // first strike attempt finds nothing and the cloud fades.
        Arrays.fill(this.strikesLeft, strikes);
        this.damage = damage;
        // Synced so that clients can centre the rain on the owner.
        this.entityData.set(DATA_OWNER, owner.getId());
        setPos(owner.position().add(0.0, HEIGHT, 0.0));
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(DATA_OWNER, -1);
        builder.define(DATA_FADE_START, -1);
        builder.define(DATA_LAST_STRIKE, -100);
    }

    @Nullable
    public Entity owner() {
        return level().getEntity(entityData.get(DATA_OWNER));
    }

    public int fadeStart() {
        return entityData.get(DATA_FADE_START);
    }

    public int lastStrike() {
        return entityData.get(DATA_LAST_STRIKE);
    }

    /**
     * How formed the cloud is, 0..1: it gathers over GATHER_TICKS and thins over FADE_TICKS once
     * fading has started.
     */
    public float density(float partialTick) {
        float age = tickCount + partialTick;
        // At tick 10 with partial tick 0.5, gather is 0.525. With a fade start of 40, age 55 thins
        // the cloud by half.
        float gather = Mth.clamp(age / GATHER_TICKS, 0f, 1f);
        int fade = fadeStart();
        float thin = fade < 0 ? 0f : Mth.clamp((age - fade) / FADE_TICKS, 0f, 1f);
        return gather * (1f - thin);
    }

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide) {
            clientTick();
            return;
        }
        ServerLevel level = (ServerLevel) level();
        // The owner is looked up by UUID each tick, so the owner's current ServerPlayer instance
        // is the one followed.
        ServerPlayer owner = ownerId == null ? null : level.getServer().getPlayerList().getPlayer(ownerId);
        if (owner == null || owner.level() != level) {
            // Owner gone or in another level: the cloud fades out.
            startFading();
        } else {
            setPos(owner.position().add(0.0, HEIGHT, 0.0));
        }
        int fade = fadeStart();
        if (fade >= 0) {
            // Returning here means no bolts fall while the cloud fades.
            if (tickCount - fade >= FADE_TICKS) discard();
            return;
        }
        if (tickCount == 1) {
            // Opening thunder as the cloud gathers.
            Sounds.play(level, position(), SoundEvents.LIGHTNING_BOLT_THUNDER, 0.5f, 0.6f);
        }
        // The first bolt falls at tick 21, the first multiple of 3 from 20. Two targets with 3
        // strikes each get bolts at ticks 21 to 36.
        if (tickCount >= GATHER_TICKS && tickCount % STRIKE_INTERVAL == 0) {
            if (!strikeNext(level, owner)) {
                // No target left to strike.
                startFading();
            }
        }
    }

    private void startFading() {
        // Only the first call records a tick, so repeated calls never push the fade back.
        if (fadeStart() < 0) entityData.set(DATA_FADE_START, tickCount);
    }

    /**
     * Round-robin over the targets, so strikes are interleaved between them. Returns false once no
     * target can be struck.
     */
    private boolean strikeNext(ServerLevel level, @Nullable ServerPlayer owner) {
        // At most one pass over the targets. With no targets the loop never runs, so the modulo
        // below never divides by zero.
        for (int tried = 0; tried < targets.size(); tried++) {
            int index = cursor;
            // The cursor advances even past skipped targets.
            cursor = (cursor + 1) % targets.size();
            LivingEntity target = targets.get(index);
            // A target out of reach or in another level keeps its strikes and can be hit if it
            // returns.
            if (strikesLeft[index] <= 0 || !target.isAlive() || target.level() != level ||
                target.distanceToSqr(this) > MAX_REACH * MAX_REACH) continue;
            strikesLeft[index]--;
            strike(level, owner, target);
            return true;
        }
        return false;
    }

    private void strike(ServerLevel level, @Nullable ServerPlayer owner, LivingEntity target) {
        // Bolts start from a random point within 2.2 blocks of the cloud's centre, 0.4 below it.
        double angle = random.nextDouble() * Mth.TWO_PI;
        double spread = random.nextDouble() * 2.2;
        Vec3 from = position().add(Math.cos(angle) * spread, -0.4, Math.sin(angle) * spread);
        Vec3 to = target.position().add(0.0, target.getBbHeight() * 0.6, 0.0);
        // Set before hurt, so a kill is credited to the owner.
        if (owner != null) target.setLastHurtByPlayer(owner);
        target.hurt(ModDamage.source(level, ModDamage.STORM, this, owner), damage);
        entityData.set(DATA_LAST_STRIKE, tickCount);
        PacketDistributor.sendToPlayersTrackingEntity(this,
            new FxPacket(FxPacket.Kind.BOLT, from, to, 1.0f));
        level.sendParticles(ParticleTypes.ELECTRIC_SPARK, to.x, to.y, to.z, 14, 0.25, 0.40, 0.25, 0.35);
        Sounds.play(level, to, SoundEvents.LIGHTNING_BOLT_IMPACT, 1.0f, 1.1f + random.nextFloat() * 0.5f);
        // Thunder from the cloud on every fourth strike.
        if (strikesMade++ % 4 == 0) {
            Sounds.play(level, position(), SoundEvents.LIGHTNING_BOLT_THUNDER, 0.45f, 1.1f + random.nextFloat() * 0.4f);
        }
    }

    /** Rain and occasional sparks under the cloud, scaled by its density. */
    private void clientTick() {
        float density = density(0f);
        if (density <= 0.10f) return;
        Vec3 center = position();
        Entity owner = owner();
        // The owner's own position is used, so the rain tracks the owner directly.
        if (owner != null) center = owner.position().add(0.0, HEIGHT, 0.0);

        // Rain spread over a disc that grows with density.
        for (int i = 0; i < 3; i++) {
            double angle = random.nextDouble() * Mth.TWO_PI;
            // The square root spreads drops evenly over the disc, whose radius reaches 3 at full
            // density.
            double radius = Math.sqrt(random.nextDouble()) * 3.0 * density;
            level().addParticle(ParticleTypes.FALLING_WATER,
                center.x + Math.cos(angle) * radius, center.y - 0.5, center.z + Math.sin(angle) * radius,
                0.0, 0.0, 0.0);
        }
        // An occasional spark flickering in the cloud.
        if (random.nextInt(6) == 0) {
            level().addParticle(ParticleTypes.ELECTRIC_SPARK,
                center.x + random.nextGaussian() * 1.5, center.y + random.nextGaussian() * 0.3,
                center.z + random.nextGaussian() * 1.5, 0.0, 0.0, 0.0);
        }
    }

    @Override
    public AABB getBoundingBoxForCulling() {
        // Keeps the cloud rendering while its small box is off screen but its effects are in view.
        return getBoundingBox().inflate(6.0);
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
        // Targets and owner are never saved, so the cloud could not resume after a reload.
        return false; // the cloud does not survive a restart
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {}

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {}

    @Override
    protected boolean canRide(Entity vehicle) {
        return false;
    }
}
