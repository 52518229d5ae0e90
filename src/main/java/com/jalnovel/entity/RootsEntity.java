package com.jalnovel.entity;

import com.jalnovel.JalnoVel;
import com.jalnovel.client.CameraShake;
import com.jalnovel.registry.ModEntities;
import com.jalnovel.util.Easing;
import com.jalnovel.util.Sounds;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Root claw that seizes one creature and pins it to the entity's anchor.
 *
 * Lifecycle: seize on the first tick → hold for the duration → a
 * {@link #WITHER_TICKS}-tick withering crumble → discard. The victim is
 * released as soon as the wither starts.
 *
 * The victim id, duration and victim size are synced so the client can draw
 * the roots and apply the held-creature feedback.
 */
public class RootsEntity extends Entity {
    /** First few ticks the roots drag the caught creature from where she was
     *  seized onto their anchor. */
    private static final int YANK_TICKS = 8;

    /** Fraction of movement speed removed while rooted (all of it). */
    private static final double ROOTED_SPEED_DROP = 1.0D;

    private static final EntityDataAccessor<Integer> DATA_VICTIM =
            SynchedEntityData.defineId(RootsEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> DATA_DURATION =
            SynchedEntityData.defineId(RootsEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Float> DATA_VICTIM_WIDTH =
            SynchedEntityData.defineId(RootsEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> DATA_VICTIM_HEIGHT =
            SynchedEntityData.defineId(RootsEntity.class, EntityDataSerializers.FLOAT);

    /** Live reference to the held creature, kept server side only so it can be
     *  pinned and released without a per-tick level lookup. */
    @Nullable
    private LivingEntity victim;
    /** Where the creature stood when seized; the yank eases from here to the
     *  anchor. */
    @Nullable
    private Vec3 seizedAt;

    public RootsEntity(EntityType<? extends RootsEntity> type, Level level) {
        super(type, level);
        // With noPhysics set, the roots neither collide with nor get moved by blocks.
        this.noPhysics = true;
    }

    public RootsEntity(ServerLevel level, LivingEntity victim, Vec3 at, int duration) {
        this(ModEntities.ROOTS.get(), level);
        this.victim = victim;
        this.moveTo(at.x, at.y, at.z, 0.0F, 0.0F);
        this.entityData.set(DATA_VICTIM, victim.getId());
        this.entityData.set(DATA_DURATION, duration);
        this.entityData.set(DATA_VICTIM_WIDTH, victim.getBbWidth());
        this.entityData.set(DATA_VICTIM_HEIGHT, victim.getBbHeight());
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(DATA_VICTIM, -1);
        // These defaults apply until the server constructor sets real values. Entities built
        // through the type-only constructor keep them.
        builder.define(DATA_DURATION, 600);
        builder.define(DATA_VICTIM_WIDTH, 0.6F);
        builder.define(DATA_VICTIM_HEIGHT, 1.8F);
    }

    @Override
    public boolean isPushable() {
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

    @Override
    public void tick() {
        super.tick();

        // The client only draws. All seize, pin and release logic stays on the server.
        if (level().isClientSide) {
            clientTick();
            return;
        }

        // The roots hold until the withering outro begins.
        boolean holding = tickCount < duration() - WITHER_TICKS;

        // Release as soon as the creature is gone (killed / removed /
        // dimension-hopped).
        if (victim != null
                && (!victim.isAlive() || victim.isRemoved() || victim.level() != level())) {
            // After this, victim is null, so seize and pin never run for a creature that is
            // already gone. A creature lost before tick 1 is never seized at all.
            release();
            if (holding) {
                // Collapse straight into the withering crumble rather than vanish:
                // pull the clock forward so the WITHER_TICKS wind-down plays out.
                entityData.set(DATA_DURATION, tickCount + WITHER_TICKS);
                // Pulling the duration forward means the wither-start check further down matches
                // on this same tick. For example, a victim lost at tick 100 gives a duration of
                // 116: the crack sounds play now and the entity is discarded at 116. The client
                // receives the new duration, so the growth and wither visuals follow it too.
                holding = false;
            }
        }

        if (victim != null) {
            // Seize on the first tick, pin while holding, let go once the wither
            // starts.
            if (tickCount == 1) seize(victim);
            // Once holding ends, release() clears the victim, so later ticks skip this block. A
            // second call does nothing because release() returns early on null.
            if (holding) pin(victim); else release();
        }

        // The roots crack and break as the wither starts.
        if (tickCount == duration() - WITHER_TICKS) {
            Sounds.play(level(), position(), SoundEvents.ROOTED_DIRT_BREAK, 1.0F, 0.7F);
            Sounds.play(level(), position(), SoundEvents.AZALEA_LEAVES_BREAK, 0.8F, 0.8F);
        } else if (holding && tickCount % 45 == 20 + 0) {
            // An occasional dull root-creak while she's held.
            Sounds.play(level(), position(), SoundEvents.MANGROVE_ROOTS_STEP, 0.6F, 0.6F + random.nextFloat() * 0.2F);
        }

        if (tickCount >= duration()) {
            discard();
        }
    }

    /** The instant of seize: remember where the creature stood, dismount her,
     *  take away her speed, stop elytra flight and play the seize sounds. */
    private void seize(LivingEntity held) {
        seizedAt = held.position();
        // Whatever she was riding, she's rooted in place now.
        held.stopRiding();
        // Take away her movement speed via a transient attribute modifier.
        // Removed in {@link #release}.
        var speed = held.getAttribute(net.minecraft.world.entity.ai.attributes.Attributes.MOVEMENT_SPEED);
        // A modifier with the same id can't be added twice, hence the check. ADD_MULTIPLIED_TOTAL
        // with -1.0 scales the final speed by (1 - 1), which is zero.
        if (speed != null && speed.getModifier(ROOTED_MODIFIER) == null) {
            speed.addTransientModifier(new net.minecraft.world.entity.ai.attributes.AttributeModifier(
                    ROOTED_MODIFIER, -ROOTED_SPEED_DROP,
                    net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
        }
        // Stop elytra flight so she can't glide away.
        if (held instanceof net.minecraft.server.level.ServerPlayer sp) {
            sp.stopFallFlying();
        }
        Vec3 at = position();
        Sounds.play(level(), at, SoundEvents.ROOTED_DIRT_BREAK, 1.2F, 0.6F);
        Sounds.play(level(), at, SoundEvents.MANGROVE_ROOTS_BREAK, 1.2F, 0.7F);
        Sounds.play(level(), at, SoundEvents.WOOD_BREAK, 1.0F, 0.5F);
        Sounds.play(level(), at, SoundEvents.EVOKER_FANGS_ATTACK, 0.8F, 0.7F);
    }

    /** Holds the caught creature. For the first {@link #YANK_TICKS} ticks she is
     *  eased from the seized spot onto the anchor; after that she is clamped to
     *  the anchor. */
    private void pin(LivingEntity held) {
        Vec3 anchor = position();
        Vec3 pos = held.position();
        // Ease off the seized spot during the yank; settle to the anchor and
        // stay there.
        Vec3 target = anchor;
        if (tickCount <= YANK_TICKS && seizedAt != null) {
            // The fraction runs from 1/8 at tick 1 to 8/8 at tick 8, so the last yank tick lands
            // exactly on the anchor.
            target = seizedAt.lerp(anchor, Easing.outCubic(tickCount / (float) YANK_TICKS));
        }

        held.fallDistance = 0.0F;

        // Players are moved through their connection, and only once they drift
        // past a tolerance (tighter during the yank).
        if (held instanceof net.minecraft.server.level.ServerPlayer sp) {
            // These are squared distances. The limit is 0.2 blocks during the yank and 0.6 blocks
            // afterwards, so a player isn't re-teleported every tick for small drift.
            if (pos.distanceToSqr(target) > (tickCount <= YANK_TICKS ? 0.04 : 0.36)) {
                sp.connection.teleport(target.x, target.y, target.z, sp.getYRot(), sp.getXRot());
            }
            return;
        }

        // This is 0.05 blocks, squared.
        if (pos.distanceToSqr(target) > 0.0025) {
            held.teleportTo(target.x, target.y, target.z);
        }
        // Only downward vertical velocity is kept. The creature can still fall or settle but
        // cannot rise or slide sideways.
        held.setDeltaMovement(0.0, Math.min(0.0, held.getDeltaMovement().y), 0.0);
        if (held instanceof net.minecraft.world.entity.Mob mob) {
            // Overwrite the AI's steering so she can't wander, leap, or stroll
            // off.
            mob.getNavigation().stop();
            mob.setJumping(false);
        }
    }

    /** One constant-named modifier for the whole locomotion lock (speed drop).
     *  @see #seize(LivingEntity)  @see #release() */
    private static final ResourceLocation ROOTED_MODIFIER =
            JalnoVel.id("rooted");

    /** Clears the locomotion lock on the caught creature. Called whenever the
     *  grab is torn down — lifetime expiry, the creature dying / unloading /
     *  changing dimension, or the root entity being removed from the level. */
    private void release() {
        if (victim == null) return;
        var speed = victim.getAttribute(net.minecraft.world.entity.ai.attributes.Attributes.MOVEMENT_SPEED);
        if (speed != null) speed.removeModifier(ROOTED_MODIFIER);
        victim = null;
    }

    @Override
    public void onRemovedFromLevel() {
        super.onRemovedFromLevel();
        // The victim and the attribute modifier only exist on the server. This call covers removal
        // paths that bypass the tick, as well as discard() at the end of the lifetime.
        if (!level().isClientSide) release();
    }

    /** Debris burst on seize, a bark crumble as the wither starts, and drifting
     *  spores while rooted. */
    private void clientTick() {
        Vec3 at = position();
        float width = victimWidth();
        if (tickCount == 1) {
            // Derive the debris from the block beneath the roots; falls back to
            // rooted dirt when that block is air or invisible.
            BlockState underfoot = level().getBlockState(BlockPos.containing(at.x, at.y - 0.2, at.z));
            BlockParticleOption dirt = new BlockParticleOption(
                    ParticleTypes.BLOCK,
                    underfoot.isAir() || underfoot.getRenderShape() == net.minecraft.world.level.block.RenderShape.INVISIBLE
                            ? Blocks.ROOTED_DIRT.defaultBlockState() : underfoot);
            for (int i = 0; i < 30; i++) {
                double ang = random.nextDouble() * (float) (Math.PI * 2);
                // With a width of 0.6, the ring radius is 0.3 + 0.4 + [0, 1.2), which spans 0.7 to
                // 1.9 blocks from the anchor.
                double r = width * 0.5 + 0.4 + random.nextDouble() * 1.2;
                level().addParticle(dirt,
                        at.x + Math.cos(ang) * r, at.y + 0.1, at.z + Math.sin(ang) * r,
                        Math.cos(ang) * 0.1, 0.2 + random.nextDouble() * 0.25, Math.sin(ang) * 0.1);
            }
            // Heavy thud on the seize. ClientSide.run defers the client-only
            // CameraShake out of clientTick().
            com.jalnovel.util.ClientSide.run(() -> () -> CameraShake.from(at, 0.8F, 12.0, 8));
        } else if (tickCount == duration() - WITHER_TICKS + 2) {
            // Withering crumble — mangrove root block particles around the body.
            BlockParticleOption bark = new BlockParticleOption(ParticleTypes.BLOCK, Blocks.MANGROVE_ROOTS.defaultBlockState());
            // This runs two ticks after the wither starts, once per entity.
            for (int i = 0; i < 24; i++) {
                level().addParticle(bark,
                        at.x + random.nextGaussian() * width * 0.5,
                        at.y + random.nextDouble() * victimHeight(),
                        at.z + random.nextGaussian() * width * 0.5,
                        0.0, 0.0, 0.0);
            }
        } else if (tickCount < duration() - WITHER_TICKS && random.nextInt(6) == 0) {
            // Sparse drifting spores around the rooted creature.
            level().addParticle(ParticleTypes.SPORE_BLOSSOM_AIR,
                    at.x + random.nextGaussian() * 0.6,
                    at.y + random.nextDouble() * victimHeight(),
                    at.z + random.nextGaussian() * 0.6,
                    0.0, 0.01, 0.0);
        }
        // Apply the held-creature feedback through RootedClient while the roots
        // still hold.
        int victimId = entityData.get(DATA_VICTIM);
        // This is called every client tick while holding, with the id read from synced data. The
        // victim field is only set on the server.
        if (tickCount < duration() - WITHER_TICKS) {
            com.jalnovel.util.ClientSide.run(() -> () -> com.jalnovel.client.RootedClient.hold(victimId));
        }
    }

    // ── Synced state the renderer reads ─────────────────────────

    public int duration() {
        return entityData.get(DATA_DURATION);
    }

    public float victimWidth() {
        return entityData.get(DATA_VICTIM_WIDTH);
    }

    public float victimHeight() {
        return entityData.get(DATA_VICTIM_HEIGHT);
    }

    /** Is {@code e} currently held by a live {@link RootsEntity}? Scans for roots
     *  near the entity whose synced victim is {@code e} and that haven't started
     *  withering yet. */
    public static boolean isHolding(Level level, LivingEntity e) {
        // This matches on the synced id rather than the server-only victim field, so it works on
        // both sides. The 3-block inflation covers roots whose anchor sits near the victim. Roots
        // that are already withering don't count.
        return !level.getEntitiesOfClass(RootsEntity.class,
                e.getBoundingBox().inflate(3.0),
                r -> r.entityData.get(DATA_VICTIM) == e.getId()
                        && r.tickCount < r.duration() - WITHER_TICKS).isEmpty();
    }

    /** Length of the closing wither, in ticks. */
    public static final int WITHER_TICKS = 16;

    /** Growth amount at a partial tick: rises to full over {@link #GROW_TICKS},
     *  then falls back to nothing across the wither. */
    public float growth(float partialTick) {
        float t = tickCount + partialTick;
        // Growth is the product of the bloom and wilt ramps. With a duration of 600, t=6 gives 0.5
        // and t=592 gives 1 - 0.5 = 0.5. If the duration is under 28, both ramps overlap and the
        // peak never reaches 1.
        float bloom = Mth.clamp(t / (float) GROW_TICKS, 0.0F, 1.0F);
        float wilt = Mth.clamp((t - (duration() - WITHER_TICKS)) / (float) WITHER_TICKS, 0.0F, 1.0F);
        return bloom * (1.0F - wilt);
    }

    /** 0 while the roots are alive, rising to 1 across their final
     *  {@link #WITHER_TICKS}. */
    public float witherProgress(float partialTick) {
        float t = tickCount + partialTick;
        return Mth.clamp((t - (duration() - WITHER_TICKS)) / (float) WITHER_TICKS, 0.0F, 1.0F);
    }

    public static final int GROW_TICKS = 12;

    // ── Culling ────

    /** Culling box around the roots, sized from the synced victim dimensions. */
    public net.minecraft.world.phys.AABB getBoundingBoxForCulling() {
        // With a width of 0.6, the reach is 2.3 blocks around the anchor.
        double reach = victimWidth() * 0.5 + 2.0;
        return new net.minecraft.world.phys.AABB(
                getX() - reach, getY() - 1.0, getZ() - reach,
                getX() + reach, getY() + victimHeight() + 1.0, getZ() + reach);
    }


    /** The roots take no hits. */
    @Override public boolean hurt(net.minecraft.world.damagesource.DamageSource source, float amount) { return false; }

    /** Transient field effect — never written to disk. */
    @Override public boolean shouldBeSaved() { return false; }
    /** Not player-interactable. */
    @Override public boolean isPickable() { return false; }
}
