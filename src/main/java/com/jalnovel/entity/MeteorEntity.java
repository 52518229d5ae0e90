package com.jalnovel.entity;

import com.jalnovel.registry.ModEntities;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.EventHooks;
import net.neoforged.neoforge.event.level.ExplosionEvent;

/**
 * A fiery projectile.
 *
 * <p>No gravity and no drag: once launched, the meteor flies dead straight along its velocity and explodes
 * against the first block or entity it reaches. Subclasses can change the flight through the {@link #steer()}
 * hook.
 */
public class MeteorEntity extends Projectile {
    /** Power of the meteor's explosion. */
    public static final float EXPLOSION_POWER = 2f;
    /** Ticks of flight before an unspent meteor burns out. */
    private static final int MAX_LIFETIME = 200;

    public MeteorEntity(EntityType<? extends MeteorEntity> type, Level level) {
        super(type, level);
    }

    /** Server-side construction. */
    public MeteorEntity(Level level, LivingEntity caster, Vec3 start, Vec3 velocity) {
        this(ModEntities.METEOR.get(), level);
        setOwner(caster);
        setPos(start);
        setDeltaMovement(velocity);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // No state the client has to see ahead of time beyond what the tracker carries.
    }

    @Override
    public void tick() {
        // The parent tick runs first, then steer(), and only then is the velocity read, so both
        // the trail and the move below use the steered heading.
        super.tick();
        steer();
        Vec3 motion = getDeltaMovement();

        if (!level().isClientSide) {
            // A bare Projectile does not check its own collisions, so without this the meteor would fly
            // clean through everything and just time out.
            HitResult hit = ProjectileUtil.getHitResultOnMoveVector(this, this::canHitEntity);
            // A cancelled impact event means no detonation: the meteor ignores that hit and keeps
            // flying.
            if (hit.getType() != HitResult.Type.MISS && !EventHooks.onProjectileImpact(this, hit)) {
                onHit(hit);
                // onHit has already discarded the meteor, so it must not be moved again.
                return;
            }
            // Burn-out comes on the first tick past lifetime(), so tick 201 with the default 200.
            // Only the server counts this; the client copy goes away when the server removes it.
            if (tickCount > lifetime()) {
                burnOut();
                return;
            }
        } else {
            // Client side there is nothing to detonate; drift the particle trail instead.
            spawnTrail(motion);
        }

        // Fly dead straight: the velocity only changes if steer() is made to do so.
        setPos(getX() + motion.x, getY() + motion.y, getZ() + motion.z);
    }

    /** Nudges the velocity towards a target; a plain straight shot keeps the current heading. */
    protected void steer() {
    }

    /** Ticks before an unspent projectile simply fizzles out instead of lingering forever. */
    protected int lifetime() {
        return MAX_LIFETIME;
    }

    /** An unspent projectile is simply removed, without exploding. */
    protected void burnOut() {
        discard();
    }

    /** Particle trail behind the meteor, client side only. */
    protected void spawnTrail(Vec3 motion) {
        RandomSource random = this.random;
        // The trail is centred half the body height up and scattered over 0.7 of the body width.
        double middle = getBbHeight() * 0.5;
        double spread = getBbWidth() * 0.7;
        // A few trail puffs back along the flight path rather than one at the centre each tick.
        for (int i = 0; i < 3; i++) {
            // Puffs sit 0, 1/3 and 2/3 of one tick's motion behind the meteor, which fills the gap
            // between ticks.
            double back = i / 3.0;
            double x = getX() - motion.x * back;
            double y = getY() + middle - motion.y * back;
            double z = getZ() - motion.z * back;
            level().addAlwaysVisibleParticle(ParticleTypes.FLAME, true,
                    x + (random.nextDouble() - 0.5) * spread, y + (random.nextDouble() - 0.5) * spread, z + (random.nextDouble() - 0.5) * spread, 0, 0, 0);
            level().addAlwaysVisibleParticle(ParticleTypes.LARGE_SMOKE, true, x, y, z, 0, 0.02, 0);
        }
        // A lava spark appears on about one tick in three.
        if (random.nextInt(3) == 0) {
            level().addAlwaysVisibleParticle(ParticleTypes.LAVA, true, getX(), getY() + middle, getZ(), 0, 0, 0);
        }
    }

    @Override
    protected boolean canHitEntity(Entity target) {
        // Never detonate on the caster or on another meteor; everything else is fair game.
        return super.canHitEntity(target) && target != getOwner() && !(target instanceof MeteorEntity);
    }

    @Override
    protected void onHit(HitResult result) {
        // The parent call routes the hit to the block or entity handlers before the meteor
        // detonates.
        super.onHit(result);
        if (level().isClientSide) {
            return;
        }
        detonate(result.getLocation());
    }

    /** Explodes at the given point, server side, and removes the meteor. */
    public void detonate(Vec3 at) {
        // No block damage: the blast throws things around without breaking the world.
        level().explode(this, damageSources().explosion(this, getOwner()), null, at.x, at.y, at.z, EXPLOSION_POWER, false,
                Level.ExplosionInteraction.NONE);
        // The explosion alone reads as a dud; the lava is what makes it look like a meteor.
        ((ServerLevel) level()).sendParticles(ParticleTypes.LAVA, at.x, at.y + 0.3, at.z, 12, 0.5, 0.2, 0.5, 0);
        // This must run server side only, because the particle call above casts the level to
        // ServerLevel.
        discard();
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Can't be shot down.
        return false;
    }

    @Override
    public boolean isPickable() {
        return false;
    }

    @Override
    public boolean displayFireAnimation() {
        return true;
    }

    @Override
    public boolean shouldBeSaved() {
        // The meteor is never written to the save, so one still in flight is gone after an unload.
        return false;
    }

    @Override
    public boolean shouldRenderAtSqrDistance(double distanceSqr) {
        // Streak across the sky, so it needs rendering from well down range.
        return distanceSqr < 160 * 160;
    }

    /** Keeps meteor explosions from affecting the caster or other meteors. */
    @EventBusSubscriber(modid = "jalnovel")
    public static final class Events {
        private Events() {
        }

        @SubscribeEvent
        public static void onDetonate(ExplosionEvent.Detonate event) {
            // Only blasts whose direct source is a meteor are filtered; every other explosion
            // passes through untouched.
            if (!(event.getExplosion().getDirectSourceEntity() instanceof MeteorEntity meteor)) {
                return;
            }
            // The owner can be null. Then nothing equals it, and only other meteors are taken out
            // of the blast.
            Entity owner = meteor.getOwner();
            // The caster and every other meteor are left out of the blast.
            event.getAffectedEntities().removeIf(entity -> entity == owner || entity instanceof MeteorEntity);
        }
    }
}
