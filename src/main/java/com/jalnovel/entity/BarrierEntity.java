package com.jalnovel.entity;

import com.jalnovel.amulet.ability.aegis.Deflection;
import com.jalnovel.client.CameraShake;
import com.jalnovel.registry.ModEntities;
import com.jalnovel.util.ClientSide;
import com.jalnovel.util.Easing;
import com.jalnovel.util.Sounds;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

/**
 * A shield standing in the world. Two shapes:
 *
 *   - {@link Mode#DOME} — a sphere planted where its owner stood.
 *   - {@link Mode#WARD} — a smaller shell that follows its owner around.
 *
 * A dome defends its bubble: hostile mobs are shoved away and singed, incoming projectiles are
 * sent back (meteors detonate on the shell), and each hit is marked with sparks at the point of
 * contact, which the client uses to flash the shell. Players inside a dome get regeneration and
 * resistance.
 *
 * The entity is never saved; the client works from {@link #tickCount} and the synced data alone.
 */
public class BarrierEntity extends Entity {

    /**
     * DATA_MODE stores the ordinal, so reordering these constants changes how synced modes decode
     * on the client.
     */
    public enum Mode { DOME, WARD }

    /** Largest dome radius. */
    public static final float MAX_RADIUS = 12f;
    /** A ward hugs its bearer at arm's length. */
    public static final float WARD_RADIUS = 1.4f;
    /** The ward sphere is centred near the bearer's heart, not at their feet. */
    public static final float WARD_CENTER_HEIGHT = 0.95f;
    /** Ticks the shell takes to grow out to full size. */
    public static final int GROW_TICKS = 10;
    public static final int FADE_TICKS = 16;

    private static final float ZAP_DAMAGE = 2f;

    private static final EntityDataAccessor<Byte> DATA_MODE =
            SynchedEntityData.defineId(BarrierEntity.class, EntityDataSerializers.BYTE);
    private static final EntityDataAccessor<Float> DATA_RADIUS =
            SynchedEntityData.defineId(BarrierEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Integer> DATA_LIFETIME =
            SynchedEntityData.defineId(BarrierEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> DATA_OWNER =
            SynchedEntityData.defineId(BarrierEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Vector3f> DATA_IMPACT =
            SynchedEntityData.defineId(BarrierEntity.class, EntityDataSerializers.VECTOR3);
    /** {@link #tickCount} of the last hit — the client notices its change through the sync stream. */
    private static final EntityDataAccessor<Integer> DATA_IMPACT_TICK =
            SynchedEntityData.defineId(BarrierEntity.class, EntityDataSerializers.INT);

    /** Server-side: the active ward per player. */
    private static final Map<UUID, BarrierEntity> WARDS = new HashMap<>();

    /**
     * This is set only by the server constructor and is never saved. On the client it stays null,
     * which is why the client goes through DATA_OWNER.
     */
    @Nullable private UUID ownerId;
    /** Client-visible tick of the last impact; seeded far in the past so nothing flashes on join. */
    private int clientImpactTick = -1000;

    public BarrierEntity(EntityType<? extends BarrierEntity> type, Level level) {
        super(type, level);
        // Without noPhysics a planted or following shell would collide with blocks.
        noPhysics = true;
    }

    private BarrierEntity(ServerLevel level, ServerPlayer owner, Mode mode, float radius, int lifetime) {
        this(ModEntities.BARRIER.get(), level);
        this.ownerId = owner.getUUID();
        moveTo(owner.getX(), owner.getY(), owner.getZ(), 0f, 0f);
        entityData.set(DATA_MODE, (byte) mode.ordinal());
        entityData.set(DATA_RADIUS, radius);
        entityData.set(DATA_LIFETIME, lifetime);
        entityData.set(DATA_OWNER, owner.getId());
    }

    /** A planted dome at the player's feet. */
    public static BarrierEntity dome(ServerLevel level, ServerPlayer owner, float radius, int lifetime) {
        return new BarrierEntity(level, owner, Mode.DOME, radius, lifetime);
    }

    /** A ward borne around the player. */
    public static BarrierEntity ward(ServerLevel level, ServerPlayer owner, int lifetime) {
        return new BarrierEntity(level, owner, Mode.WARD, WARD_RADIUS, lifetime);
    }

    /** The player's living ward, if they are hiding behind one. */
    @Nullable
    public static BarrierEntity wardOf(Player player) {
        BarrierEntity ward = WARDS.get(player.getUUID());
        // A ward past its lifetime but not yet discarded yields null.
        return ward != null && !ward.isRemoved() && ward.isShielding() ? ward : null;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(DATA_MODE, (byte) 0);
        builder.define(DATA_RADIUS, 1.0f);
        builder.define(DATA_LIFETIME, 0);
        builder.define(DATA_OWNER, -1);
        builder.define(DATA_IMPACT, new Vector3f(0f, 1f, 0f));
        builder.define(DATA_IMPACT_TICK, -1000);
    }

    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> key) {
        super.onSyncedDataUpdated(key);
        if (DATA_IMPACT_TICK.equals(key)) {
            // The client stamps its own tickCount when the marker changes, so the server's tick
            // value only serves as a trigger. Two hits in the same server tick write the same
            // value and flash once.
            clientImpactTick = tickCount;
        }
    }

    /**
     * Only the byte 1 decodes as WARD and any other value falls back to DOME, so this depends on
     * WARD keeping ordinal 1 in the enum.
     */
    public Mode mode() { return entityData.get(DATA_MODE) == 1 ? Mode.WARD : Mode.DOME; }
    public float radius() { return entityData.get(DATA_RADIUS); }
    public int lifetime() { return entityData.get(DATA_LIFETIME); }
    /**
     * This is a network entity id, -1 when unset. It is used only to find the bearer on the
     * client.
     */
    public int ownerEntityId() { return entityData.get(DATA_OWNER); }

    /** Centre of the bubble: at the feet for domes, at the bearer's heart for wards. Works on both sides. */
    public Vec3 center() {
        return mode() == Mode.WARD ? position().add(0, WARD_CENTER_HEIGHT, 0) : position();
    }

    /** Is {@code point} inside the shielding volume? */
    public boolean contains(Vec3 point) {
        double r = radius();
        // The comparison is strict, so a point exactly on the shell counts as outside.
        return point.distanceToSqr(center()) < r * r;
    }

    public boolean isShielding() {
        return tickCount < lifetime();
    }

    /** 0 → 1 growth curve over the first moments of life. */
    public float scale(float partialTick) {
        // This is not clamped, and the argument passes 1 after GROW_TICKS. Callers cap the result
        // with Math.min(1f, …) so the effective radius never exceeds radius().
        return Easing.outBack((tickCount + partialTick) / (float) GROW_TICKS);
    }

    /** 0 → 1 → 0 arc: grows in, stands, winks out at the end. */
    public float fade(float partialTick) {
        float age = tickCount + partialTick;
        // This fades in over 3 ticks and out over FADE_TICKS. For example, with lifetime 200 at
        // age 190 the result is 1 × 10/16 = 0.625.
        return Mth.clamp(age / 3f, 0f, 1f) * Mth.clamp((lifetime() - age) / (float) FADE_TICKS, 0f, 1f);
    }

    /** Last hit point as a unit-length direction from {@link #center()} (straight up when none yet). */
    public Vec3 impactDirection() {
        return new Vec3(entityData.get(DATA_IMPACT));
    }

    /** Client-side ticks since the last hit; large when the shell is still at rest. */
    public float sinceImpact(float partialTick) {
        return tickCount - clientImpactTick + partialTick;
    }

    /** Records a hit so both sides can flash the shell there. */
    public void impact(Vec3 at) {
        Vec3 dir = at.subtract(center());
        // A hit exactly at the centre has no direction and is recorded as straight up.
        entityData.set(DATA_IMPACT, (dir.lengthSqr() < 1.0e-6 ? new Vec3(0, 1, 0) : dir.normalize()).toVector3f());
        entityData.set(DATA_IMPACT_TICK, tickCount);
    }

    @Nullable
    private ServerPlayer owner() {
        if (ownerId == null || getServer() == null) return null;
        return getServer().getPlayerList().getPlayer(ownerId);
    }

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide) {
            clientTick();
            return;
        }

        ServerPlayer owner = owner();
        if (mode() == Mode.WARD) {
            // A ward ends once its bearer logs out, dies, or changes level.
            if (owner == null || !owner.isAlive() || owner.level() != level()) {
                discard();
                return;
            }
            setPos(owner.getX(), owner.getY(), owner.getZ());
            // A ward becomes visible to wardOf only from its first server tick. A newer ward for
            // the same player replaces the older one in WARDS.
            if (tickCount == 1) WARDS.put(owner.getUUID(), this);
        }

        if (tickCount == 1) playCastSounds();

        // With a lifetime of 1 or less, the cast and end sounds play in the same tick.
        if (!isShielding()) {
            playEndSounds();
            discard();
            return;
        }

        if (mode() == Mode.DOME) {
            repelMonsters(owner);
            returnFire(owner);
            // Effects last 50 ticks and are reapplied every 20, so they never lapse while a player
            // stays inside. Amplifier 1 gives Regeneration II.
            if (tickCount % 20 == 0) blessPlayersInside();
        }
    }

    /** Hostile mobs touching the (current) shell are shoved outward and now and then singed. */
    private void repelMonsters(@Nullable ServerPlayer owner) {
        // Uses the currently grown radius, so a dome still growing pushes only the mobs its
        // visible shell reaches.
        double r = radius() * Math.min(1f, scale(0f));
        Vec3 c = center();
        for (Mob mob : level().getEntitiesOfClass(Mob.class,
                new AABB(c, c).inflate(r + 2),
                e -> e instanceof Enemy && e.isAlive())) {
            Vec3 off = mob.position().add(0, mob.getBbHeight() * 0.5, 0).subtract(c);
            // Allows half the mob's width plus 0.3 of slack so the mob's side, not its centre,
            // counts as touching.
            if (off.length() > r + mob.getBbWidth() * 0.5 + 0.3) continue; // not touching the shell

            Vec3 away = new Vec3(off.x, 0, off.z);
            // A mob straight above or below the centre has no horizontal offset and is shoved
            // along +x.
            away = away.lengthSqr() < 1.0e-4 ? new Vec3(1, 0, 0) : away.normalize();
            // Mobs more than one block inside the shell are thrown out at 0.9 instead of 0.55.
            double inward = off.length() < r - 1.0 ? 0.9 : 0.55; // harder when snuck inside
            // Lifts the mob by at least 0.25 upward speed while keeping any larger upward speed it
            // already has.
            mob.setDeltaMovement(away.x * inward, Math.max(mob.getDeltaMovement().y, 0.25), away.z * inward);
            // Without this flag the new velocity is not sent to clients and the shove looks like a
            // rubber-band.
            mob.hurtMarked = true;

            // Offsetting by entity id staggers the zaps so that each touching mob is hit once
            // every 10 ticks, but not all mobs in the same tick.
            if ((tickCount + mob.getId()) % 10 == 0) {
                Vec3 contact = c.add(off.normalize().scale(r));
                mob.hurt(damageSources().indirectMagic(this, owner), ZAP_DAMAGE);
                impact(contact);
                Deflection.sparks((ServerLevel) level(), contact);
            }
        }
    }

    /** Projectiles crossing the shell are sent back; meteors detonate on it. */
    private void returnFire(@Nullable ServerPlayer owner) {
        double r = radius() * Math.min(1f, scale(0f));
        Vec3 c = center();
        for (Projectile projectile : level().getEntitiesOfClass(Projectile.class,
                new AABB(c, c).inflate(r + 4),
                e -> e.isAlive() && !isFriendlyFire(e.getOwner()))) {
            Vec3 vel = projectile.getDeltaMovement();
            Vec3 off = projectile.position().subtract(c);
            // Only shots heading inward count. Tangential or outgoing ones, and near-stationary
            // ones, are ignored.
            if (vel.lengthSqr() < 1.0e-3 || off.dot(vel) >= 0) continue; // zero-speed or already flying away
            // Catches a shot that is at the shell now or will reach it within one tick of its
            // current velocity.
            if (off.length() > r + 0.5 && projectile.position().add(vel).distanceTo(c) > r + 0.5) continue;

            Vec3 outward = off.normalize();
            Vec3 contact = c.add(outward.scale(r));
            // The detonation point sits half a block outside the shell.
            if (projectile instanceof MeteorEntity meteor) {
                // Meteors don't bounce — they detonate on the shell.
                meteor.detonate(c.add(outward.scale(r + 0.5)));
            } else {
                // Reflect the mirrored velocity (v - 2(v.n)n): glancing shots carom, head-on ones fly back.
                Vec3 deflected = vel.subtract(outward.scale(2 * vel.dot(outward)));
                Deflection.returnToSender(projectile, owner, deflected);
            }
            impact(contact);
            Deflection.sparks((ServerLevel) level(), contact);
        }
    }

    /** Shots fired by the owner, or by players inside the bubble, pass through untouched. */
    private boolean isFriendlyFire(@Nullable Entity shooter) {
        if (shooter == null) return false;
        if (shooter.getUUID().equals(ownerId)) return true;
        // Uses the full radius, not the grown one, so a shooter just inside a growing dome is
        // already friendly.
        return shooter instanceof Player p && contains(p.position());
    }

    /** Every player inside a dome gets regeneration and resistance. */
    private void blessPlayersInside() {
        Vec3 c = center();
        for (Player player : level().getEntitiesOfClass(Player.class,
                new AABB(c, c).inflate(radius()),
                e -> e.isAlive() && contains(e.position()))) {
            player.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 50, 1, true, true));
            player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 50, 0, true, true));
        }
    }

    private void playCastSounds() {
        Vec3 c = center();
        if (mode() == Mode.DOME) {
            Sounds.play(level(), c, SoundEvents.BEACON_ACTIVATE, 1f, 1.4f);
            Sounds.play(level(), c, SoundEvents.AMETHYST_BLOCK_RESONATE, 1f, 0.6f);
            Sounds.play(level(), c, SoundEvents.ILLUSIONER_PREPARE_MIRROR, 0.8f, 1.3f);
            Sounds.play(level(), c, SoundEvents.BELL_RESONATE, 0.5f, 1.8f);
        } else {
            Sounds.play(level(), c, SoundEvents.ILLUSIONER_MIRROR_MOVE, 1f, 1.3f);
            Sounds.play(level(), c, SoundEvents.AMETHYST_BLOCK_CHIME, 1.2f, 1.4f);
            Sounds.play(level(), c, SoundEvents.BEACON_POWER_SELECT, 0.6f, 1.8f);
        }
    }

    private void playEndSounds() {
        Vec3 c = center();
        if (mode() == Mode.DOME) {
            Sounds.play(level(), c, SoundEvents.BEACON_DEACTIVATE, 1f, 1.3f);
            Sounds.play(level(), c, SoundEvents.GLASS_BREAK, 1f, 0.8f);
            Sounds.play(level(), c, SoundEvents.AMETHYST_CLUSTER_BREAK, 1f, 0.8f);
        } else {
            Sounds.play(level(), c, SoundEvents.BEACON_DEACTIVATE, 0.6f, 1.9f);
            Sounds.play(level(), c, SoundEvents.AMETHYST_BLOCK_BREAK, 0.8f, 1.4f);
        }
    }

    private void clientTick() {
        RandomSource random = this.random;
        // A ward is centred on the bearer's client-side position so the shell does not trail
        // behind the synced entity position.
        Vec3 c = mode() == Mode.WARD ? wardCenterOnClient() : center();
        float r = radius() * Math.min(1f, scale(0f));

        if (mode() == Mode.DOME) {
            if (tickCount == 1) {
                // Rim corona and a kick of camera when the dome goes up.
                for (int i = 0; i < 48; i++) {
                    double a = Mth.TWO_PI * i / 48.0;
                    level().addParticle(ParticleTypes.END_ROD, c.x, c.y + 0.2, c.z,
                            Math.cos(a) * 0.35, 0.02, Math.sin(a) * 0.35);
                }
                ClientSide.run(() -> () -> {
                    CameraShake.from(c, 0.8f, 16.0, 10);
                });
            }
            // Suppresses ambient particles during the first ramp-in and the last part of the fade.
            if (fade(0f) > 0.2f) {
                // A mote drifting on the shell and an enchant glyph around the rim.
                Vec3 onShell = randomUpperDirection(random).scale(r).add(c);
                level().addParticle(ParticleTypes.END_ROD, onShell.x, onShell.y, onShell.z,
                        0, -0.01, 0);
                double a = random.nextDouble() * Mth.TWO_PI;
                level().addParticle(ParticleTypes.ENCHANT,
                        c.x + Math.cos(a) * r, c.y + 1.4, c.z + Math.sin(a) * r,
                        0, -1.4, 0);
            }
            // The ambient hum plays every 60 ticks, offset by 30 so it does not overlap the cast
            // sounds.
            if (tickCount % 60 == 30) {
                level().playLocalSound(c.x, c.y, c.z, SoundEvents.BEACON_AMBIENT, SoundSource.PLAYERS,
                        0.6f, 1.5f, false);
            }
        } else {
            // Ward: an electric spark on the shell every few ticks.
            if (tickCount % 3 == 0) {
                Vec3 onShell = randomUpperDirection(random).scale(r).add(c);
                level().addParticle(ParticleTypes.ELECTRIC_SPARK, onShell.x, onShell.y, onShell.z, 0, 0, 0);
            }
        }
    }

    /** On the client, follow the bearer's own position when it is known. */
    private Vec3 wardCenterOnClient() {
        Entity owner = level().getEntity(ownerEntityId());
        Vec3 base = owner != null ? owner.position() : position();
        return base.add(0, WARD_CENTER_HEIGHT, 0);
    }

    /** A random direction in the upper hemisphere, for shaping particle clouds into shells. */
    private static Vec3 randomUpperDirection(RandomSource random) {
        // A normalised Gaussian vector is uniform on the sphere. Taking the absolute value of y
        // folds it into the upper hemisphere.
        Vec3 d = new Vec3(random.nextGaussian(), Math.abs(random.nextGaussian()), random.nextGaussian());
        return d.lengthSqr() < 1.0e-6 ? new Vec3(0, 1, 0) : d.normalize();
    }

    @Override
    public void onRemovedFromLevel() {
        super.onRemovedFromLevel();
        // The identity check keeps an older ward that is removed late from evicting a newer ward
        // registered under the same player.
        if (ownerId != null && WARDS.get(ownerId) == this) WARDS.remove(ownerId);
    }

    /**
     * The culling box is centred on the bubble, which for a ward is not the entity position.
     */
    @Override public AABB getBoundingBoxForCulling() { return new AABB(center(), center()).inflate((double) radius() + 1); }
    @Override public boolean shouldRenderAtSqrDistance(double distSqr) { return distSqr < 128 * 128; }
    /**
     * Never saved, so the save hooks below are intentionally empty.
     */
    @Override public boolean shouldBeSaved() { return false; }
    @Override protected void readAdditionalSaveData(CompoundTag tag) {}
    @Override protected void addAdditionalSaveData(CompoundTag tag) {}

    @Override public boolean isAttackable() { return false; }
    @Override public boolean hurt(DamageSource source, float amount) { return false; }
    @Override public boolean isPickable() { return false; }
    @Override public boolean isPushable() { return false; }
    @Override public boolean canBeCollidedWith() { return false; }
    @Override protected boolean canRide(Entity vehicle) { return false; }
}
