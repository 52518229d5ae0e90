package com.jalnovel.entity;

import com.jalnovel.client.CameraShake;
import com.jalnovel.registry.ModEntities;
import com.jalnovel.util.ClientSide;
import com.jalnovel.util.Easing;
import com.jalnovel.util.Sounds;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractHurtingProjectile;
import net.minecraft.world.entity.projectile.FireworkRocketEntity;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.Tags;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;

import org.jetbrains.annotations.Nullable;

/**
 * The Time Stop bubble — an entity that freezes every eligible entity inside its radius for its
 * lifetime:
 *
 * <ul>
 *   <li>Frozen entities are held motionless each tick (position, motion and look locked), with
 *       gravity and mob AI switched off.</li>
 *   <li>Damage to a frozen living target is <b>stored, not applied</b> — the hit is cancelled and
 *       accumulated. On release the stored damage lands at once: burst of particles, impact sounds,
 *       and a shove away from where the hits came from.</li>
 *   <li>Players, other Time Fields and boss-tagged entities are never frozen.</li>
 *   <li>Projectiles are suspended with a negligible velocity along their heading. Fishing hooks and
 *       firework rockets are excluded.</li>
 * </ul>
 */
public class TimeFieldEntity extends Entity {

    /** Ticks the bubble takes to grow to full radius. */
    public static final int EXPAND_TICKS = 8;
    /** Ticks the bubble collapses over at the end of its life. */
    public static final int COLLAPSE_TICKS = 16;

    /** A projectile left alone this long first, so it isn't frozen the instant it's thrown. */
    private static final int PROJECTILE_GRACE_TICKS = 2;
    /** Cap on the aggregated shove of stored hits. */
    private static final double MAX_STORED_PUSH = 1.6;
    /** Persistent-data marker holding a frozen entity's original gravity and AI flags. */
    private static final String FROZEN_TAG = "jalnovel:time_frozen";

    private static final EntityDataAccessor<Float> DATA_RADIUS =
            SynchedEntityData.defineId(TimeFieldEntity.class, EntityDataSerializers.FLOAT);
    /** Ticks the time stop LASTS; the field exists {@link #COLLAPSE_TICKS} longer for the collapse. */
    private static final EntityDataAccessor<Integer> DATA_DURATION =
            SynchedEntityData.defineId(TimeFieldEntity.class, EntityDataSerializers.INT);

    /** Frozen entity → its field, so damage events can look it up quickly. Weak keys. */
    private static final Map<Entity, TimeFieldEntity> HOLDERS = new WeakHashMap<>();

    private final Map<Entity, Frozen> frozen = new LinkedHashMap<>();

    public TimeFieldEntity(EntityType<? extends TimeFieldEntity> type, Level level) {
        super(type, level);
        this.noPhysics = true; // the bubble never collides with, or gets pushed by, anything
    }

    public TimeFieldEntity(ServerLevel level, ServerPlayer caster, float radius, int duration) {
        this(ModEntities.TIME_FIELD.get(), level);
        // Placed at the caster's feet; center() lifts the core 1 block.
        moveTo(caster.getX(), caster.getY(), caster.getZ(), 0f, 0f);
        this.entityData.set(DATA_RADIUS, radius);
        this.entityData.set(DATA_DURATION, duration);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // Defaults only; the caster constructor overwrites both.
        builder.define(DATA_RADIUS, 8f);
        builder.define(DATA_DURATION, 100);
    }

    // ── field state ──────────────────────────────────────────────────────────────────────────────
    public float radius() { return this.entityData.get(DATA_RADIUS); }
    public int duration() { return this.entityData.get(DATA_DURATION); }

    /** The core point — the bubble is summoned around the player, at chest height. */
    public Vec3 center() { return position().add(0, 1.0, 0); }

    /** Time is stopped while this is true; the field lingers {@link #COLLAPSE_TICKS} ticks after. */
    public boolean isStoppingTime() { return this.tickCount < duration(); }

    /** Current rendered/effective radius at the given sub-tick — eased so the bubble visibly blooms. */
    public float currentRadius(float partialTick) {
        // The argument is 0 at spawn and reaches 1 at tick 8.
        return radius() * Easing.outCubic((this.tickCount + partialTick) / (float) EXPAND_TICKS);
    }

    public boolean encloses(Entity entity, double r) {
        // Tests the midpoint of the entity's height against the center, strictly inside r.
        return entity.position().add(0, entity.getBbHeight() * 0.5, 0).distanceToSqr(center()) < r * r;
    }

    public AABB reach(double r) {
        // A cube around the sphere, used as the broad search box before encloses() does the exact
        // test.
        return new AABB(center(), center()).inflate(r);
    }

    // ── eligibility ──────────────────────────────────────────────────────────────────────────────
    /** True for anything the bubble is allowed to stop. */
    public static boolean canFreeze(Entity e) {
        if (e instanceof Player) return false; // never the caster or another player
        if (e instanceof TimeFieldEntity) return false; // two fields never freeze each other
        if (!e.isAlive()) return false;
        if (e.getType().is(Tags.EntityTypes.BOSSES)) return false;
        if (e instanceof LivingEntity) return true;
        if (e instanceof Projectile proj) {
            if (proj instanceof FishingHook || proj instanceof FireworkRocketEntity) return false;
            // Projectiles must be at least 2 ticks old and moving faster than 0.01 blocks per
            // tick. A held projectile (speed 0.001) would fail this, which is one more reason the
            // HOLDERS filter comes first.
            return proj.tickCount >= PROJECTILE_GRACE_TICKS && proj.getDeltaMovement().lengthSqr() > 1.0E-4;
        }
        // Any other non-living entity is left alone.
        return e instanceof PrimedTnt || e instanceof FallingBlockEntity;
    }

    // ── server tick ──────────────────────────────────────────────────────────────────────────────
    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide) {
            clientTick();
            return;
        }

        if (this.tickCount == 1) playStopSounds();

        if (isStoppingTime()) {
            double r = currentRadius(0f);
            // Entities already in HOLDERS are skipped so a held entity is never captured twice, by
            // this field or an overlapping one. Re-capturing would record the frozen pose (zero
            // motion, no gravity, no AI) as its "original" state.
            for (Entity entity : level().getEntities(this, reach(r), e -> !HOLDERS.containsKey(e) && canFreeze(e) && encloses(e, r))) {
                freeze(entity);
            }
            holdAll();

            // A soft clock tick every half second while time is stopped.
            if (this.tickCount % 10 == 0) {
                Sounds.play(level(), center(),
                        this.tickCount % 20 == 0 ? SoundEvents.WOODEN_BUTTON_CLICK_ON : SoundEvents.WOODEN_BUTTON_CLICK_OFF,
                        0.9f, this.tickCount % 20 == 0 ? 1.8f : 1.3f);
            }
        } else if (this.tickCount == duration()) {
            releaseAll(true);
            playResumeSounds();
        }

        // When discard() fires onRemovedFromLevel, frozen is already empty.
        if (this.tickCount >= duration() + COLLAPSE_TICKS) discard();
    }

    private void freeze(Entity entity) {
        Frozen state = new Frozen(entity);
        this.frozen.put(entity, state);
        HOLDERS.put(entity, this);

        // Persist the ORIGINAL flags so they can be restored if the entity rejoins without its field.
        CompoundTag marker = new CompoundTag();
        marker.putBoolean("NoGravity", state.hadNoGravity);
        marker.putBoolean("NoAI", state.hadNoAi);
        entity.getPersistentData().put(FROZEN_TAG, marker);

        entity.setNoGravity(true);
        if (entity instanceof Mob mob) {
            mob.setNoAi(true);
            mob.getNavigation().stop(); // a navigating mob bleeds path-following motion even with no-AI
        }
        if (entity instanceof Creeper creeper) creeper.setSwellDir(-1); // stop the hiss

        // Pinning immediately stops the entity from moving on the tick it was caught; hasImpulse
        // pushes the new motion to clients.
        hold(entity, state);
        entity.hasImpulse = true;

        ((ServerLevel) level()).sendParticles(ParticleTypes.ENCHANT,
                entity.getX(), entity.getY() + entity.getBbHeight() * 0.5, entity.getZ(), 8, 0.3, 0.3, 0.3, 0.5);
    }

    private static void hold(Entity entity, Frozen state) {
        entity.setPos(state.position.x, state.position.y, state.position.z);
        entity.setDeltaMovement(state.heldMotion(entity));
        entity.setYRot(state.yRot);
        entity.setXRot(state.xRot);
        // Without this, fall distance would build up while the entity hangs in the air and count
        // on release.
        entity.fallDistance = 0f;
        if (entity instanceof LivingEntity living) {
            living.yHeadRot = state.headRot;
            living.yBodyRot = state.bodyRot;
        }
        // Time doesn't pass: the TNT doesn't count down, the fireball doesn't accelerate.
        if (entity instanceof PrimedTnt tnt) tnt.setFuse(state.fuse);
        if (entity instanceof AbstractHurtingProjectile shot) {
            // Restored from Frozen.power on release.
            shot.accelerationPower = 0;
        }
    }

    private void holdAll() {
        for (Iterator<Map.Entry<Entity, Frozen>> it = this.frozen.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<Entity, Frozen> e = it.next();
            // An unloaded entity also counts as removed. Its persistent marker is left in place,
            // so onEntityJoin restores its flags when it loads again.
            if (e.getKey().isRemoved()) {
                HOLDERS.remove(e.getKey());
                it.remove();
                continue;
            }
            hold(e.getKey(), e.getValue());
        }
    }

    private void releaseAll(boolean landStoredHits) {
        if (this.frozen.isEmpty()) return;
        // Living entities first, then everything else.
        List<Map.Entry<Entity, Frozen>> victims = new ArrayList<>(this.frozen.entrySet());
        // The map is emptied before anything is released. The later releaseAll from
        // onRemovedFromLevel is then a no-op, and storeHit finds no state for a target
        // mid-release.
        this.frozen.clear();
        // The sort is stable, so freeze order from the LinkedHashMap is kept within each group.
        // Stored hits on living targets land before projectiles, TNT and falling blocks resume in
        // the same tick.
        victims.sort(Comparator.comparingInt(e -> e.getKey() instanceof LivingEntity ? 0 : 1));
        for (Map.Entry<Entity, Frozen> e : victims) release(e.getKey(), e.getValue(), landStoredHits);
    }

    private void release(Entity entity, Frozen state, boolean landStoredHits) {
        // HOLDERS is cleared before the stored hit lands. Otherwise the hurt call below would be
        // cancelled and stored again by onLivingAttack.
        HOLDERS.remove(entity);
        // Dropping the marker here keeps onEntityJoin from resetting flags on an entity that was
        // already released normally.
        entity.getPersistentData().remove(FROZEN_TAG);
        // A removed entity has nothing left to restore or land.
        if (entity.isRemoved()) return;

        entity.setNoGravity(state.hadNoGravity);
        if (entity instanceof Mob mob) mob.setNoAi(state.hadNoAi);
        // Puts back whatever swell direction the creeper had when caught.
        if (entity instanceof Creeper creeper) creeper.setSwellDir(state.swellDir);
        if (entity instanceof AbstractHurtingProjectile shot) {
            shot.accelerationPower = state.power;
        }
        entity.setDeltaMovement(state.motion);
        entity.hasImpulse = true;
        // Forces the restored velocity to be sent to clients.
        entity.hurtMarked = true;

        // Dead or non-living entities get no stored hit; a missing source means nothing is landed.
        if (landStoredHits && state.storedDamage > 0 && state.storedSource != null && entity instanceof LivingEntity living && living.isAlive()) {
            landStoredHits(living, state);
        }
    }

    /**
     * Time resumes and every stored hit catches up at once, using the last source that hurt them.
     * Their pre-bubble motion survives underneath the stored shove.
     */
    private void landStoredHits(LivingEntity living, Frozen state) {
        // Clear the hurt cooldown so the stored hit isn't ignored.
        living.invulnerableTime = 0;
        living.hurt(state.storedSource, state.storedDamage);
        // The shove is added on top of the restored pre-bubble motion and whatever the hurt call
        // applied.
        living.setDeltaMovement(living.getDeltaMovement().add(state.storedPush));
        living.hurtMarked = true;

        ServerLevel level = (ServerLevel) level();
        Vec3 at = living.position().add(0, living.getBbHeight() * 0.5, 0);
        // Example: 1 hit gives 10 particles, 5 hits give 26, and 9 or more hit the cap of 40.
        int burst = Math.min(40, 6 + state.hits * 4);
        level.sendParticles(ParticleTypes.ENCHANTED_HIT, at.x, at.y, at.z, burst, 0.3, 0.4, 0.3, 0.4);
        level.sendParticles(ParticleTypes.CRIT, at.x, at.y, at.z, burst, 0.3, 0.4, 0.3, 0.5);
        Sounds.play(level, at, SoundEvents.PLAYER_ATTACK_CRIT, 1.0f, 0.8f);
        Sounds.play(level, at, SoundEvents.PLAYER_ATTACK_STRONG, 1.0f, 0.7f);
        if (state.hits >= 3) {
            level.sendParticles(ParticleTypes.EXPLOSION, at.x, at.y, at.z, 1, 0, 0, 0, 0);
            Sounds.play(level, at, SoundEvents.GENERIC_EXPLODE.value(), 0.5f, 1.5f);
        }
    }

    private void storeHit(LivingEntity target, DamageSource source, float amount) {
        Frozen state = this.frozen.get(target);
        // Only reached through HOLDERS; a target not in this field's map stores nothing, although
        // its event is already cancelled.
        if (state == null) return;
        state.storedDamage += amount;
        // Damage from every source is summed, but it lands under the last source only.
        state.storedSource = source;
        state.hits++;

        Entity attacker = source.getEntity();
        if (attacker != null) {
            // The push is horizontal only. An attacker at the same X/Z (within 0.01 blocks) adds
            // no push.
            Vec3 push = target.position().subtract(attacker.position()).multiply(1, 0, 1);
            if (push.lengthSqr() > 1.0E-4) {
                // Each hit adds 0.25 away from the attacker plus 0.06 up. Six hits from one side
                // give (1.5 horizontal, 0.36 up), length about 1.54. A seventh gives length about
                // 1.80 and is scaled back to 1.6 in the same direction.
                state.storedPush = state.storedPush.add(push.normalize().scale(0.25)).add(0, 0.06, 0);
                if (state.storedPush.length() > MAX_STORED_PUSH) {
                    state.storedPush = state.storedPush.normalize().scale(MAX_STORED_PUSH);
                }
            }
        }

        ServerLevel level = (ServerLevel) level();
        Vec3 at = target.position().add(0, target.getBbHeight() * 0.6, 0);
        level.sendParticles(ParticleTypes.CRIT, at.x, at.y, at.z, 5, 0.25, 0.25, 0.25, 0);
        Sounds.play(level, at, SoundEvents.AMETHYST_BLOCK_HIT, 0.7f, 1.4f + level.random.nextFloat() * 0.5f);
    }

    // ── audio ────────────────────────────────────────────────────────────────────────────────────
    /** The world goes silent: stacked low arrest tones. */
    private void playStopSounds() {
        Vec3 at = center();
        Sounds.play(level(), at, SoundEvents.BELL_BLOCK, 2.0f, 0.5f);
        Sounds.play(level(), at, SoundEvents.BEACON_DEACTIVATE, 1.0f, 0.5f);
        Sounds.play(level(), at, SoundEvents.RESPAWN_ANCHOR_DEPLETE.value(), 1.0f, 0.6f);
        Sounds.play(level(), at, SoundEvents.ILLUSIONER_PREPARE_MIRROR, 0.8f, 0.6f);
    }

    private void playResumeSounds() {
        Vec3 at = center();
        Sounds.play(level(), at, SoundEvents.BELL_BLOCK, 2.0f, 0.8f);
        Sounds.play(level(), at, SoundEvents.BEACON_ACTIVATE, 1.0f, 1.6f);
        Sounds.play(level(), at, SoundEvents.RESPAWN_ANCHOR_CHARGE, 1.0f, 1.5f);
    }

    // ── client tick ──────────────────────────────────────────────────────────────────────────────
    private void clientTick() {
        RandomSource rng = this.random;
        Vec3 center = center();
        float r = radius();

        // A ring of particles fanned out from the center when time stops and again when it resumes.
        if (this.tickCount == 1 || this.tickCount == duration()) {
            for (int i = 0; i < 64; i++) {
                // 2π in float, split into 64 even steps.
                double angle = i * 6.2831855F / 64.0;
                level().addParticle(ParticleTypes.END_ROD, center.x, center.y, center.z,
                        Math.cos(angle) * 0.6, (rng.nextDouble() - 0.5) * 0.1, Math.sin(angle) * 0.6);
            }
            // Stop shakes harder than resume; reach is radius plus 8 blocks for 14 ticks.
            float strength = this.tickCount == 1 ? 1.4f : 0.9f;
            ClientSide.run(() -> () -> CameraShake.from(center, strength, r + 8.0, 14));
        }

        if (isStoppingTime()) {
            // A few sparkles at random points inside the current radius.
            double cr = currentRadius(0f);
            for (int i = 0; i < 3; i++) {
                // A normalized Gaussian vector gives a uniform direction; the cube root of a
                // uniform draw spreads points evenly through the volume.
                Vec3 p = new Vec3(rng.nextGaussian(), rng.nextGaussian(), rng.nextGaussian());
                // Skips a near-zero vector that normalize() cannot handle.
                if (p.lengthSqr() < 1.0E-6) continue;
                p = center.add(p.normalize().scale(cr * Math.cbrt(rng.nextDouble())));
                level().addParticle(ParticleTypes.END_ROD, p.x, p.y, p.z, 0, 0, 0);
            }
        }
    }

    @Override
    public void onRemovedFromLevel() {
        super.onRemovedFromLevel();
        // Removed while entities may still be frozen: thaw everyone, dropping stored hits.
        if (!level().isClientSide) releaseAll(false);
    }

    // ── framework ────────────────────────────────────────────────────────────────────────────────
    @Override
    public AABB getBoundingBoxForCulling() {
        // Covers the whole bubble plus 1 block, so it is not culled when its origin is off screen.
        return reach(radius() + 1.0);
    }

    @Override
    public boolean shouldRenderAtSqrDistance(double distanceSqr) {
        // Rendered within 160 blocks.
        return distanceSqr < 160.0 * 160.0;
    }

    @Override
    public boolean shouldBeSaved() {
        // The field is never written to disk. The marker written in freeze() is the only record of
        // what a saved frozen entity needs restored.
        return false;
    }

    @Override protected void readAdditionalSaveData(CompoundTag tag) {}
    @Override protected void addAdditionalSaveData(CompoundTag tag) {}

    @Override
    public boolean isAttackable() {
        return false;
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        return false;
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
    public boolean canBeCollidedWith() {
        return false;
    }

    @Override
    protected boolean canRide(Entity vehicle) {
        return false;
    }

    /**
     * What the bubble remembers about one frozen entity — the original state to put back on release,
     * the pose the hold pins, and the hits stored during the freeze.
     */
    private static final class Frozen {
        final Vec3 position;
        final Vec3 motion;
        final float yRot;
        final float xRot;
        final float headRot;
        final float bodyRot;
        final boolean hadNoGravity;
        final boolean hadNoAi;
        /**
         * fuse, swellDir and power stay 0 for other entity types and are only read for the
         * matching type.
         */
        final int fuse;
        final int swellDir;
        final double power;

        float storedDamage;
        @Nullable DamageSource storedSource;
        Vec3 storedPush = Vec3.ZERO;
        int hits;

        Frozen(Entity entity) {
            this.position = entity.position();
            this.motion = entity.getDeltaMovement();
            this.yRot = entity.getYRot();
            this.xRot = entity.getXRot();
            this.headRot = entity instanceof LivingEntity l ? l.yHeadRot : 0;
            this.bodyRot = entity instanceof LivingEntity l ? l.yBodyRot : 0;
            this.hadNoGravity = entity.isNoGravity();
            this.hadNoAi = entity instanceof Mob m && m.isNoAi();
            this.fuse = entity instanceof PrimedTnt tnt ? tnt.getFuse() : 0;
            this.swellDir = entity instanceof Creeper c ? c.getSwellDir() : 0;
            this.power = entity instanceof AbstractHurtingProjectile s ? s.accelerationPower : 0;
        }

        /**
         * Moving projectiles keep a tiny velocity along their original heading; everything else is
         * held at zero.
         */
        Vec3 heldMotion(Entity entity) {
            // The 1.0E-8 check keeps normalize() off a zero vector. Example: motion (3, 0, 4) is
            // held as (0.0006, 0, 0.0008).
            return entity instanceof Projectile && motion.lengthSqr() > 1.0E-8
                    ? motion.normalize().scale(0.001) : Vec3.ZERO;
        }
    }

    /** Global event hooks for frozen entities. */
    @EventBusSubscriber(modid = "jalnovel")
    public static final class Events {
        private Events() {}

        /**
         * HIGH priority cancels the hit before normal-priority listeners act on it.
         */
        @SubscribeEvent(priority = EventPriority.HIGH)
        public static void onLivingAttack(LivingIncomingDamageEvent e) {
            LivingEntity target = e.getEntity();
            if (target.level().isClientSide) return;
            TimeFieldEntity field = HOLDERS.get(target);
            if (field == null) return;
            e.setCanceled(true); // never hurt now: the hit is stored for the release
            field.storeHit(target, e.getSource(), e.getAmount());
        }

        /**
         * An entity joining with the frozen marker but without a live field was left frozen; restore
         * its original gravity and AI flags.
         */
        @SubscribeEvent
        public static void onEntityJoin(EntityJoinLevelEvent e) {
            Entity entity = e.getEntity();
            // An entity still held by a live field keeps its marker and frozen flags.
            if (entity.level().isClientSide || HOLDERS.containsKey(entity)) return;
            if (!entity.getPersistentData().contains(FROZEN_TAG)) return;
            CompoundTag marker = entity.getPersistentData().getCompound(FROZEN_TAG);
            entity.getPersistentData().remove(FROZEN_TAG);
            entity.setNoGravity(marker.getBoolean("NoGravity"));
            if (entity instanceof Mob mob) mob.setNoAi(marker.getBoolean("NoAI"));
        }

        /** Clears the registry when the server stops. */
        @SubscribeEvent
        public static void onServerStopped(ServerStoppedEvent e) {
            // This map is static and outlives a single server. Without clearing, entries from one
            // world would remain when another is opened in the same process.
            HOLDERS.clear();
        }
    }
}
