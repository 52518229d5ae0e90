/*
 * Runs an expanding shockwave. On the server, each tick until the front reaches full radius, it
 * sweeps a thin band around the centre and strikes each foe of the caster once, tracked by UUID in
 * `hit`, then idles until it is discarded. On the client it shakes the camera once and throws
 * block particles from cached ground columns near the front. `front` and `lift` give the ring's
 * radius and ground height for any age, so drawing code can follow the same timing.
 */
package com.jalnovel.entity;

import com.jalnovel.amulet.ability.Summons;
import com.jalnovel.client.CameraShake;
import com.jalnovel.registry.ModEntities;
import com.jalnovel.util.ClientSide;
import com.jalnovel.util.ModDamage;
import com.jalnovel.util.Sounds;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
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
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * A ring that spreads out from the caster over SPREAD_TICKS ticks, striking each foe
 * once as the front passes, then settles over SETTLE_TICKS ticks. The ground columns
 * under the ring are collected so the ground can be drawn rising near the front.
 */
public class SeismicWaveEntity extends Entity {
    /**
     * With radius 12 the front moves 12 / 18 ≈ 0.67 blocks per tick.
     */
    public static final int SPREAD_TICKS = 18;
    public static final int SETTLE_TICKS = 12;
    /**
     * Vertical half-height of the search box, so foes more than 3.5 blocks above or below the
     * centre are never struck.
     */
    private static final double REACH_UP = 3.5;
    /**
     * Serves both as the bump's peak height at the centre and as its width scale.
     */
    private static final float LIFT = 0.9f;

    /**
     * Synced so the client's `front`, `lift` and `columns` use the same radius as the server; 12
     * is only the default before the server constructor sets it.
     */
    private static final EntityDataAccessor<Float> DATA_RADIUS =
            SynchedEntityData.defineId(SeismicWaveEntity.class, EntityDataSerializers.FLOAT);

    /**
     * Resolved through the online player list each tick; if the player is offline, the wave
     * strikes nothing.
     */
    private @Nullable UUID ownerId;
    private float damage;
    /**
     * Kept in memory only, so a foe is struck at most once per wave.
     */
    private final Set<UUID> hit = new HashSet<>();

    /** A ground block under the wave, `distance` from the center, with its state and packed light. */
    public record Column(BlockPos pos, BlockState state, float distance, int light) {}
    /**
     * Stays null until the first `columns()` call, then holds the blocks as they were at that
     * moment and is never refreshed.
     */
    private @Nullable List<Column> columns;

    public SeismicWaveEntity(EntityType<? extends SeismicWaveEntity> type, Level level) {
        super(type, level);
        this.noPhysics = true;
    }

    public SeismicWaveEntity(ServerLevel level, ServerPlayer caster, Vec3 center,
                             float radius, float damage) {
        this(ModEntities.SEISMIC_WAVE.get(), level);
        this.ownerId = caster.getUUID();
        this.damage = damage;
        this.entityData.set(DATA_RADIUS, radius);
        setPos(center);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(DATA_RADIUS, 12.0f);
    }

    public float radius() { return this.entityData.get(DATA_RADIUS); }

    /** Radius of the travelling front `age` ticks in. */
    public float front(float age) {
        // With radius 12: age 9 gives 6, age 18 or more gives 12, and a negative age gives 0.
        return radius() * Mth.clamp(age / SPREAD_TICKS, 0f, 1f);
    }

    /**
     * Height the ground is raised at `distance` from the center, `age` ticks in: a
     * Gaussian bump centred on the front, lower as the front spreads, fading out over
     * the settle.
     */
    public float lift(float distance, float age) {
        float front = front(age);
        // At distance front ± 0.9 the bump is exp(-1) ≈ 37% of its peak.
        float x = (distance - front) / LIFT;
        // peak height shrinks as the front spreads, down to 55% at the rim
        float depth = LIFT * (1f - 0.45f * front / radius());
        // Stays 1 through tick 18, then falls linearly to 0 at tick 30; age 24 gives 0.5.
        float settle = 1f - Mth.clamp((age - SPREAD_TICKS) / SETTLE_TICKS, 0f, 1f);
        // Worked example with radius 12 at age 9: front 6, depth 0.9 × (1 − 0.225) ≈ 0.70, settle
        // 1, so at distance 6 the lift is about 0.70.
        return depth * settle * (float) Math.exp(-x * x);
    }

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide) {
            clientTick();
            return;
        }
        // Ticks 19 to 30 do nothing on the server but keep the entity alive while clients settle
        // the ground.
        if (tickCount > SPREAD_TICKS + 12) {
            discard();
            return;
        }
        if (tickCount > SPREAD_TICKS) return; // settling, harmless

        ServerLevel level = (ServerLevel) level();
        var caster = ownerId == null ? null
                : level.getServer().getPlayerList().getPlayer(ownerId);
        // band swept by the front this tick
        float inner = front(tickCount - 1) - 0.75f;
        float outer = front(tickCount) + 0.75f;
        Vec3 c = position();
        if (caster != null) {
            for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                    new AABB(c, c).inflate(outer, REACH_UP, outer),
                    t -> !hit.contains(t.getUUID()) && Summons.isFoe(caster, t))) {
                // Measured at the entity's own Y, so only horizontal distance decides whether the
                // front has reached it.
                double horizontal = Math.sqrt(e.distanceToSqr(c.x, e.getY(), c.z));
                if (horizontal < inner || horizontal > outer) continue; // behind or ahead of the front
                // Recorded before striking, so a foe whose `hurt` call fails is still never tried
                // again.
                hit.add(e.getUUID());
                strike(level, caster, e, c);
            }
        }
        // Every fourth tick, three break sounds play at random points on the front; the first one
        // is deepslate.
        if (tickCount % 4 == 0) {
            float front = front(tickCount);
            for (int i = 0; i < 3; i++) {
                double a = random.nextDouble() * (float) (Math.PI * 2);
                Vec3 at = c.add(Math.cos(a) * front, 0, Math.sin(a) * front);
                Sounds.play(level, at, i == 0 ? SoundEvents.DEEPSLATE_BREAK : SoundEvents.GRAVEL_BREAK,
                        0.8f, 0.5f + random.nextFloat() * 0.2f);
            }
        }
    }

    private void strike(ServerLevel level, ServerPlayer caster, LivingEntity e, Vec3 c) {
        // If the hit is refused, there is no knockback, slowness or particle.
        if (!e.hurt(ModDamage.source(level, ModDamage.SEISMIC, caster, caster), damage)) return;
        Vec3 away = e.position().subtract(c).multiply(1, 0, 1);
        // A foe standing exactly at the centre has no outward direction, so it is launched
        // straight up.
        away = away.lengthSqr() < 1e-4 ? Vec3.ZERO : away.normalize();
        e.setDeltaMovement(away.x * 0.35, 0.85, away.z * 0.35);
        // Flags the new velocity so it is sent to clients.
        e.hurtMarked = true;
        // Amplifier 1 is Slowness II, lasting 60 ticks.
        e.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 60, 1), caster);
        level.sendParticles(ParticleTypes.EXPLOSION, e.getX(), e.getY() + 0.2, e.getZ(), 1, 0, 0, 0, 0);
    }

    private void clientTick() {
        // Called every client tick, but the ground is scanned only on the first call.
        List<Column> columns = columns();
        if (tickCount == 1) {
            Vec3 at = position();
            ClientSide.run(() -> () ->
                    CameraShake.from(at, 2.2f, radius() + 10.0, 22));
        }
        if (tickCount > SPREAD_TICKS || columns.isEmpty()) return;
        float front = front(tickCount);
        // Of 14 random picks per tick, only columns within 1.2 blocks of the front emit particles,
        // so the count varies.
        for (int i = 0; i < 14; i++) {
            Column column = columns.get(random.nextInt(columns.size()));
            if (Math.abs(column.distance() - front) > 1.2f) continue;
            BlockPos p = column.pos();
            level().addParticle(new BlockParticleOption(ParticleTypes.BLOCK, column.state()),
                    p.getX() + random.nextDouble(), p.getY() + 1.1,
                    p.getZ() + random.nextDouble(),
                    0, 0.25 + random.nextDouble() * 0.25, 0);
            // occasional dust puff above the block
            if (random.nextInt(4) == 0) {
                level().addParticle(ParticleTypes.POOF,
                        p.getX() + 0.5, p.getY() + 1.1, p.getZ() + 0.5, 0, 0.05, 0);
            }
        }
    }

    /** The ground under the ring, found once and cached. */
    public List<Column> columns() {
        if (columns != null) return columns;
        List<Column> found = new ArrayList<>();
        // Scans a square of ±reach blocks, keeping cells whose centres lie within reach + 0.5 of
        // the entity position.
        int reach = Mth.ceil(radius());
        // Starts at the block just below the entity's feet.
        BlockPos center = BlockPos.containing(getX(), getY() - 0.5, getZ());
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int x = -reach; x <= reach; x++) for (int z = -reach; z <= reach; z++) {
            double ddx = center.getX() + x + 0.5 - getX();
            double ddz = center.getZ() + z + 0.5 - getZ();
            float dist = (float) Math.sqrt(ddx * ddx + ddz * ddz);
            if (dist > reach + 0.5f) continue;
            // Takes the highest block, from 3 above to 5 below, that renders as a model, has
            // collision and has a non-colliding block above. Cells with no such block are left
            // out.
            for (int dy = 3; dy >= -5; dy--) {
                pos.set(center.getX() + x, center.getY() + dy, center.getZ() + z);
                BlockState state = level().getBlockState(pos);
                if (state.getRenderShape() != RenderShape.MODEL) continue;
                if (state.getCollisionShape(level(), pos).isEmpty()) continue;
                if (!level().getBlockState(pos.above()).getCollisionShape(level(), pos.above()).isEmpty()) continue;
                BlockPos top = pos.above();
                // Packs sky light at bit 20 and block light at bit 4, the layout used by
                // Minecraft's packed light values.
                int light = (level().getBrightness(LightLayer.SKY, top) << 20)
                        | (level().getBrightness(LightLayer.BLOCK, top) << 4);
                found.add(new Column(pos.immutable(), state, dist, light));
                break;
            }
        }
        this.columns = found;
        return found;
    }

    @Override
    public AABB getBoundingBoxForCulling() {
        // Spans the full ring plus 2, and from 6 below to 4 above, which covers the depths scanned
        // for columns.
        double r = radius() + 2;
        return new AABB(getX() - r, getY() - 6, getZ() - r, getX() + r, getY() + 4, getZ() + r);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {}

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {}

    @Override
    public boolean isPickable() { return false; }

    @Override
    public boolean isPushable() { return false; }

    /**
     * The wave is never written to disk, so nothing needs loading or saving.
     */
    @Override
    public boolean shouldBeSaved() { return false; }

    @Override
    protected boolean canRide(Entity vehicle) { return false; }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // The wave cannot be damaged by anything.
        return false;
    }
}
