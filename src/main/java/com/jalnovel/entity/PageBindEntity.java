/*
 * Spawns a short-lived, unsaved entity on a living target that holds it in place for tearsAt()
 * ticks and then lingers TEAR_TICKS more before removing itself. Each server tick it follows the
 * victim, pulls it back to the spot it stood on at the first tick, and cancels its movement speed
 * with a transient attribute modifier. The victim's id, the tear tick and the victim's size are
 * synced, so the client can hold the victim and draw the wrap and tear effects without a server
 * reference. Entry is bind(); release() undoes the modifier when the victim is lost, when the hold
 * ends, and when this entity leaves the level.
 */
package com.jalnovel.entity;

import com.jalnovel.JalnoVel;
import com.jalnovel.client.CameraShake;
import com.jalnovel.client.RootedClient;
import com.jalnovel.registry.ModEntities;
import com.jalnovel.util.ClientSide;
import com.jalnovel.util.Sounds;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.Tags;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

/**
 * The Paper Bind: pins a living victim in place for a set number of ticks,
 * wrapping it in pages and tearing free at the end. Bosses are never bound,
 * binds do not stack, and the bind itself cannot be hurt.
 */
public class PageBindEntity extends Entity {

    /** The wrap: pages lift and fold in about the victim. */
    public static final int WRAP_TICKS = 7;
    /** The tear at the end. */
    public static final int TEAR_TICKS = 8;

    /**
     * Id of the speed modifier: seize() checks it so the modifier is added only once, and
     * release() removes it by this id.
     */
    private static final ResourceLocation BOUND_MODIFIER = JalnoVel.id("paper_bound");
    /**
     * RGB components, each in the 0 to 1 range, for the dust drawn at the wrap.
     */
    private static final Vector3f CURSE_RED = new Vector3f(0.80f, 0.08f, 0.12f);

    /**
     * Entity id of the victim. It stays at the default -1 until the server sets it, and the client
     * resolves it through level().getEntity.
     */
    private static final EntityDataAccessor<Integer> DATA_VICTIM =
            SynchedEntityData.defineId(PageBindEntity.class, EntityDataSerializers.INT);
    /**
     * Tick at which the hold ends. The server lowers it when the victim is lost early.
     */
    private static final EntityDataAccessor<Integer> DATA_TEARS_AT =
            SynchedEntityData.defineId(PageBindEntity.class, EntityDataSerializers.INT);
    /**
     * The victim's box size is recorded once at bind time, so client particles and the culling box
     * can scale without the victim entity.
     */
    private static final EntityDataAccessor<Float> DATA_VICTIM_WIDTH =
            SynchedEntityData.defineId(PageBindEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> DATA_VICTIM_HEIGHT =
            SynchedEntityData.defineId(PageBindEntity.class, EntityDataSerializers.FLOAT);

    /** Server-only convenience — null on the client. */
    @Nullable
    private LivingEntity victim;
    /**
     * Anchor set by seize() on tick 1. It is not saved, which matches shouldBeSaved() returning
     * false.
     */
    private double anchorX;
    private double anchorZ;

    public PageBindEntity(EntityType<? extends PageBindEntity> type, Level level) {
        super(type, level);
        // The entity moves only by setPos onto its victim, so collision is turned off.
        this.noPhysics = true;
    }

    /**
     * Used only by bind(). It fills the synced fields before the entity is added to the level.
     */
    private PageBindEntity(ServerLevel level, LivingEntity target, int durationTicks) {
        this(ModEntities.PAGE_BIND.get(), level);
        this.victim = target;
        moveTo(target.getX(), target.getY(), target.getZ(), 0f, 0f);
        entityData.set(DATA_VICTIM, target.getId());
        entityData.set(DATA_TEARS_AT, durationTicks);
        entityData.set(DATA_VICTIM_WIDTH, target.getBbWidth());
        entityData.set(DATA_VICTIM_HEIGHT, target.getBbHeight());
    }

    /** Bind {@code target} for {@code durationTicks}. */
    public static void bind(ServerLevel level, LivingEntity target, int durationTicks) {
        // Refuses dead targets, boss-tagged types, and targets that already carry a holding bind.
        if (!target.isAlive()) return;
        if (target.getType().is(Tags.EntityTypes.BOSSES)) return;
        if (isBinding(level, target)) return;
        level.addFreshEntity(new PageBindEntity(level, target, durationTicks));
    }

    /** True if a live (not yet torn) bind is already wrapped on this entity — no stacking. */
    public static boolean isBinding(Level level, LivingEntity target) {
        // A bind follows its victim's position, so searching 3 blocks around the target finds it.
        // Binds already in their tear phase do not count: with tearsAt 100, a bind at tick 102 no
        // longer blocks a new one.
        return !level.getEntitiesOfClass(PageBindEntity.class, target.getBoundingBox().inflate(3.0),
                be -> be.victimId() == target.getId() && be.tickCount < be.tearsAt()).isEmpty();
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // Defaults are what a client-side instance reads until synced values arrive.
        builder.define(DATA_VICTIM, -1);
        builder.define(DATA_TEARS_AT, 100);
        builder.define(DATA_VICTIM_WIDTH, 0.6f);
        builder.define(DATA_VICTIM_HEIGHT, 1.8f);
    }

    public int victimId() {
        return entityData.get(DATA_VICTIM);
    }

    /** Tick at which the pages tear and the bind ends. */
    public int tearsAt() {
        return entityData.get(DATA_TEARS_AT);
    }

    /** Total life: the full hold, then the tear. */
    public int duration() {
        // Example: tearsAt 60 gives a discard at tick 68.
        return tearsAt() + TEAR_TICKS;
    }

    public float victimWidth() {
        return entityData.get(DATA_VICTIM_WIDTH);
    }

    public float victimHeight() {
        return entityData.get(DATA_VICTIM_HEIGHT);
    }

    /** Interpolated feet position of the held victim (falls back to this entity). */
    public Vec3 feet(float partial) {
        // getEntity yields null for -1 or an unknown id, so the bind's own position is used
        // instead.
        Entity e = level().getEntity(victimId());
        return e != null ? e.getPosition(partial) : getPosition(partial);
    }

    // ---- server ----

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide) {
            clientTick();
            return;
        }

        // The victim may have died / despawned / changed level while we look at them.
        if (victim != null && (!victim.isAlive() || victim.isRemoved() || victim.level() != level())) {
            // Ending the hold at the current tick makes the tear sound play this tick and the
            // client burst play next tick. If the victim dies at tick 30 with tearsAt 100, tearsAt
            // becomes 30 and the discard happens at 38.
            release();
            if (tickCount < tearsAt()) entityData.set(DATA_TEARS_AT, tickCount);
        }

        if (victim != null) {
            // The anchor is taken once, on the first tick, and pin() compares against it every
            // later tick.
            if (tickCount == 1) seize(victim);
            if (tickCount < tearsAt()) {
                pin(victim);
            } else {
                release();
            }
            // Checked again because release() may have just cleared victim.
            if (victim != null) setPos(victim.position());
        }

        // Sounds come from the midpoint of the victim's recorded height.
        Vec3 heart = position().add(0, victimHeight() * 0.5, 0);
        if (tickCount == 1) {
            Sounds.play(level(), heart, SoundEvents.BOOK_PAGE_TURN, 1.2f, 0.7f);
            Sounds.play(level(), heart, SoundEvents.ILLUSIONER_CAST_SPELL, 0.6f, 1.4f);
        } else if (tickCount == WRAP_TICKS && tickCount < tearsAt()) {
            Sounds.play(level(), heart, SoundEvents.BOOK_PUT, 1.3f, 0.7f);
            Sounds.play(level(), heart, SoundEvents.LEASH_KNOT_PLACE, 1.0f, 0.8f);
        } else if (tickCount == tearsAt()) {
            Sounds.play(level(), heart, SoundEvents.SHEEP_SHEAR, 1.0f, 1.3f);
            Sounds.play(level(), heart, SoundEvents.BOOK_PAGE_TURN, 1.2f, 1.4f);
        }

        // discard() leads to onRemovedFromLevel, which releases any victim still held.
        if (tickCount >= duration()) discard();
    }

    /** Anchor the victim where it stands and take away its movement speed. */
    private void seize(LivingEntity target) {
        // Dismounts the target so its own position can be anchored.
        target.stopRiding();
        anchorX = target.getX();
        anchorZ = target.getZ();

        AttributeInstance movement = target.getAttribute(Attributes.MOVEMENT_SPEED);
        if (movement != null && movement.getModifier(BOUND_MODIFIER) == null) {
            // ADD_MULTIPLIED_TOTAL with -1.0 multiplies the final speed by (1 - 1), which is 0. A
            // transient modifier is not stored with the victim.
            movement.addTransientModifier(new AttributeModifier(BOUND_MODIFIER, -1.0,
                    AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
        }
        if (target instanceof ServerPlayer player) {
            player.stopFallFlying();
        }
    }

    /** Hold the victim onto their anchor for this tick. */
    private void pin(LivingEntity target) {
        Vec3 pos = target.position();
        double dx = anchorX - pos.x;
        double dz = anchorZ - pos.z;
        // Players are corrected through their connection, and only after drifting more than 0.6
        // blocks (0.36 = 0.6 squared). Y and rotation are kept, so they can still fall and look
        // around.
        if (target instanceof ServerPlayer player) {
            if (dx * dx + dz * dz > 0.36) {
                player.connection.teleport(anchorX, pos.y, anchorZ,
                        player.getYRot(), player.getXRot());
            }
        } else {
            // Mobs are snapped back after any drift over 0.05 blocks. Horizontal velocity and
            // upward velocity are cleared, while falling speed is kept.
            if (dx * dx + dz * dz > 0.05 * 0.05) target.teleportTo(anchorX, pos.y, anchorZ);
            target.setDeltaMovement(0, Math.min(0, target.getDeltaMovement().y), 0);
            if (target instanceof Mob mob) {
                // Stops pathing and jumping so the AI does not fight the pin each tick.
                mob.getNavigation().stop();
                mob.setJumping(false);
            }
        }
    }

    private void release() {
        // Several exit paths call this method. Clearing victim makes later calls do nothing.
        if (victim == null) return;
        AttributeInstance movement = victim.getAttribute(Attributes.MOVEMENT_SPEED);
        if (movement != null) movement.removeModifier(BOUND_MODIFIER);
        victim = null;
    }

    @Override
    public void onRemovedFromLevel() {
        super.onRemovedFromLevel();
        // victim exists only on the server, so release runs only there.
        if (!level().isClientSide) release();
    }

    // ---- client ----

    private void clientTick() {
        int victimId = victimId();

        // Keep the victim held on the client for the whole hold.
        if (tickCount < tearsAt()) {
            ClientSide.run(() -> () -> RootedClient.hold(victimId));
        }

        Vec3 feet = feet(1.0F);
        float width = victimWidth();
        float height = victimHeight();

        if (tickCount == WRAP_TICKS && tickCount < tearsAt()) {
            // The wrap: a ring of crimson dust around the victim.
            for (int i = 0; i < 12; i++) {
                // The angle is random in 0 to 2π, and the radius sits 0.15 outside the victim's
                // half-width. The default 0.6 width gives 0.45, and the default 1.8 height spreads
                // particles from 0.36 to 1.53 above the feet.
                double angle = random.nextDouble() * (float) (Math.PI * 2);
                double radius = width * 0.5 + 0.15;
                level().addParticle(new DustParticleOptions(CURSE_RED, 1.0F),
                        feet.x + Math.cos(angle) * radius,
                        feet.y + height * (0.2 + random.nextDouble() * 0.65),
                        feet.z + Math.sin(angle) * radius, 0, 0, 0);
            }
            ClientSide.run(() -> () -> CameraShake.from(feet, 0.4F, 8.0, 4));
        } else if (tickCount == tearsAt() + 1) {
            // The tear: scraps burst outward and up as the bind ends.
            for (int i = 0; i < 18; i++) {
                // The burst comes one tick after the server's tear sound. Scraps fly outward at
                // 0.12 along their angle and rise at 0.05 to 0.15.
                double angle = random.nextDouble() * (float) (Math.PI * 2);
                double radius = width * 0.5 + 0.1;
                level().addParticle(PageEntity.scraps(),
                        feet.x + Math.cos(angle) * radius,
                        feet.y + height * (0.15 + random.nextDouble() * 0.75),
                        feet.z + Math.sin(angle) * radius,
                        Math.cos(angle) * 0.12, 0.05 + random.nextDouble() * 0.10, Math.sin(angle) * 0.12);
            }
        }
    }

    // ---- entity plumbing ----

    @Override
    public AABB getBoundingBoxForCulling() {
        // With the default width 0.6 the box reaches 2.3 blocks out and spans from 1 below the
        // feet to 1 above the victim's height.
        double radius = victimWidth() * 0.5 + 2.0;
        return new AABB(getX() - radius, getY() - 1, getZ() - radius,
                getX() + radius, getY() + victimHeight() + 1, getZ() + radius);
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
        // Every damage source is rejected.
        return false; // invulnerable
    }

    @Override
    protected boolean canRide(Entity vehicle) {
        return false;
    }

    @Override
    public boolean shouldBeSaved() {
        // Binds are never written with the chunk, so the save hooks below are left empty.
        return false;
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
    }
}
