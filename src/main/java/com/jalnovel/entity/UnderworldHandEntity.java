/*
 * Runs one seizure on a fixed timeline of entity ticks. On the server it freezes a living victim
 * on the first tick, lifts it onto the anchor and clamps it at tick 22 with a small hit and
 * invulnerability. It then sinks the victim along an eased curve and, at tick 50, deals a lethal
 * hit, discarding the victim if it dies and restoring it otherwise. The client reads the synced
 * victim id, size, scale and facing to pin the victim, spawn particles and shake the camera. The
 * static SEIZED set, shared by all hands, records which victim ids are held; the hand discards
 * itself at tick 64.
 */
package com.jalnovel.entity;

import com.jalnovel.client.CameraShake;
import com.jalnovel.registry.ModEntities;
import com.jalnovel.util.ClientSide;
import com.jalnovel.util.Easing;
import com.jalnovel.util.ModDamage;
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
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;

import org.jetbrains.annotations.Nullable;

/**
 * A hand that rises from a fiery crack in the ground, clamps onto the victim, drags it down
 * into the crack and kills it.  The victim is discarded if the lethal hit lands, otherwise it
 * is released.
 */
public class UnderworldHandEntity extends Entity {
    /**
     * Tick marks for the timeline; the server fires events when tickCount equals a mark, and clamp
     * and drag progress map linearly between their START and END, so the victim hangs still from
     * tick 22 to 30.
     */
    public static final int OPEN_TICKS = 8;   // crack splits, fire starts
    public static final int RISE_START = 6;   // hand pushes up
    public static final int RISE_END = 16;
    public static final int CLAMP_START = 16; // fingers clamp
    public static final int CLAMP_END = 22;
    public static final int DRAG_START = 30;  // target sinks
    public static final int DRAG_END = 50;
    public static final int CLOSE_END = 64;   // crack shut

    /**
     * Victim entity id, synced so the client can find the victim to pin it; the default -1 stands
     * for no victim.
     */
    private static final EntityDataAccessor<Integer> DATA_VICTIM =
            SynchedEntityData.defineId(UnderworldHandEntity.class, EntityDataSerializers.INT);
    /**
     * Hand size set once in the spawning constructor from the victim's box; it sizes the pit, the
     * camera shake and the culling box.
     */
    private static final EntityDataAccessor<Float> DATA_SCALE =
            SynchedEntityData.defineId(UnderworldHandEntity.class, EntityDataSerializers.FLOAT);
    /** Yaw the crack faces — toward the owner, or along the victim's look when there is none. */
    private static final EntityDataAccessor<Float> DATA_FACING =
            SynchedEntityData.defineId(UnderworldHandEntity.class, EntityDataSerializers.FLOAT);
    /**
     * Victim width and height are copied at spawn so the client can size the pit and the sink
     * without the victim's own data; the defaults are player-sized.
     */
    private static final EntityDataAccessor<Float> DATA_VICTIM_WIDTH =
            SynchedEntityData.defineId(UnderworldHandEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> DATA_VICTIM_HEIGHT =
            SynchedEntityData.defineId(UnderworldHandEntity.class, EntityDataSerializers.FLOAT);

    // Entity ids of the victims currently held by a hand.
    private static final Set<Integer> SEIZED = new HashSet<>();

    /**
     * Held only on the server and null for client instances; it is set to null by finish or letGo,
     * which makes later ticks skip all victim handling.
     */
    @Nullable private LivingEntity victim;
    /**
     * Owner is looked up again by this id for each hit; if the player is not online the lookup
     * gives null and the hit has no attacker.
     */
    @Nullable private UUID ownerId;
    /**
     * Where the victim stood when seized, used as the start of the lift toward the anchor.
     */
    @Nullable private Vec3 seizedAt;
    /**
     * The victim's gravity and AI flags from before the seize, put back by letGo.
     */
    private boolean wasNoAi;
    private boolean wasNoGravity;

    public UnderworldHandEntity(EntityType<? extends UnderworldHandEntity> type, Level level) {
        super(type, level);
        this.noPhysics = true;
    }

    /**
     * Server-side spawn constructor that records the victim and derives the synced values from it.
     */
    public UnderworldHandEntity(ServerLevel level, LivingEntity victim, Vec3 anchor, @Nullable ServerPlayer owner) {
        this(ModEntities.UNDERWORLD_HAND.get(), level);
        this.victim = victim;
        this.ownerId = owner == null ? null : owner.getUUID();
        moveTo(anchor.x, anchor.y, anchor.z, 0f, 0f);
        // Face the owner if there is one, otherwise the direction the victim looks.
        Vec3 toward = owner == null
                ? victim.getLookAngle()
                : owner.position().subtract(anchor);
        // Converts the direction to a yaw in degrees; for example a direction of (1, 0, 0) gives
        // atan2(1, 0) = 90.
        entityData.set(DATA_FACING, (float) (Mth.atan2(toward.x, toward.z) * Mth.RAD_TO_DEG));
        entityData.set(DATA_VICTIM, victim.getId());
        entityData.set(DATA_VICTIM_WIDTH, victim.getBbWidth());
        entityData.set(DATA_VICTIM_HEIGHT, victim.getBbHeight());
        // Scale fits the larger of height and width against a 1.9 by 0.9 reference, then grows it
        // by a quarter; a 0.6 by 1.8 player gives max(0.947, 0.667) * 1.25 = 1.18, and a 12-high
        // victim gives 7.9, clamped to 5.
        entityData.set(DATA_SCALE, Mth.clamp(
                Math.max(victim.getBbHeight() / 1.9f, victim.getBbWidth() / 0.9f) * 1.25f, 0.9f, 5f));
        // The victim counts as seized from construction, before the hand's first tick.
        SEIZED.add(victim.getId());
    }

    /**
     * Checks by entity id, so it holds across the whole hold until finish, letGo or server stop
     * removes the id.
     */
    public static boolean isSeized(LivingEntity entity) {
        return SEIZED.contains(entity.getId());
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // These defaults apply until the values set in the spawning constructor reach the client.
        builder.define(DATA_VICTIM, -1);
        builder.define(DATA_SCALE, 1f);
        builder.define(DATA_FACING, 0f);
        builder.define(DATA_VICTIM_WIDTH, 0.6f);
        builder.define(DATA_VICTIM_HEIGHT, 1.8f);
    }

    public float scale() {
        return entityData.get(DATA_SCALE);
    }

    public float facing() {
        return entityData.get(DATA_FACING);
    }

    public float victimWidth() {
        return entityData.get(DATA_VICTIM_WIDTH);
    }

    public float victimHeight() {
        return entityData.get(DATA_VICTIM_HEIGHT);
    }

    /** 0→1 across the clamp. */
    public static float clamp(float age) {
        // Normalises the age before easing: ages up to 16 give 0, age 19 gives 0.5 and ages from
        // 22 on give 1.
        return Easing.outCubic(Mth.clamp((age - CLAMP_START) / (float) (CLAMP_END - CLAMP_START), 0, 1));
    }

    /** 0→1 across the drag, eased in so the target starts sinking slowly. */
    public static float drag(float age) {
        // Cubic ease-in: age 40 gives t = 0.5 and a result of 0.125, so most of the sinking
        // happens late.
        float t = Mth.clamp((age - DRAG_START) / (float) (DRAG_END - DRAG_START), 0, 1);
        return t * t * t;
    }

    /** How far the target has been dragged down, so the clamp can shut over its head. */
    public float victimSink(float age) {
        // Sinks by height plus one, so at full drag the victim's top sits one block below the
        // anchor; a 1.8-high player at age 40 has sunk 0.125 * 2.8 = 0.35.
        return drag(age) * (victimHeight() + 1f);
    }

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide) {
            clientTick();
            return;
        }

        ServerLevel level = (ServerLevel) level();
        Vec3 at = position();

        // A dead, removed or relocated victim means there is nothing left to drag.
        if (victim != null && (!victim.isAlive() || victim.isRemoved() || victim.level() != level)) {
            letGo();
        }

        if (tickCount == 1) {
            if (victim != null) seize(victim);
            Sounds.play(level, at, SoundEvents.RESPAWN_ANCHOR_CHARGE, 1f, 0.5f);
            Sounds.play(level, at, SoundEvents.BASALT_BREAK, 1f, 0.6f);
        }
        if (tickCount == RISE_START) {
            Sounds.play(level, at, SoundEvents.ZOMBIE_BREAK_WOODEN_DOOR, 0.9f, 0.5f);
            Sounds.play(level, at, SoundEvents.LAVA_POP, 1f, 0.6f);
        }
        // The 1-point hit is dealt before invulnerability is set so the flag cannot block it.
        if (tickCount == CLAMP_END) {
            // The clamp shuts: a light hit, then the victim is kept invulnerable until the drag ends.
            Sounds.play(level, at, SoundEvents.ANVIL_LAND, 0.6f, 0.5f);
            Sounds.play(level, at, SoundEvents.ZOMBIE_ATTACK_IRON_DOOR, 0.8f, 0.6f);
            if (victim != null) {
                victim.hurt(damageSource(level), 1.0f);
                victim.setInvulnerable(true);
            }
        }
        if (tickCount == DRAG_START) {
            Sounds.play(level, at, SoundEvents.SOUL_ESCAPE.value(), 1.4f, 0.6f);
            Sounds.play(level, at, SoundEvents.GHAST_HURT, 0.7f, 0.5f);
            Sounds.play(level, at, SoundEvents.GRAVEL_BREAK, 1f, 0.5f);
        }
        if (victim != null) {
            // Runs once: finish clears victim in both outcomes, so the tick after DRAG_END holds
            // nothing.
            if (tickCount >= DRAG_END) finish(level, victim);
            else hold(victim);
        }
        // These effects play whether or not a victim is still held.
        if (tickCount == DRAG_END) {
            Sounds.play(level, at, SoundEvents.FIRECHARGE_USE, 1f, 0.5f);
            Sounds.play(level, at, SoundEvents.RESPAWN_ANCHOR_DEPLETE.value(), 1f, 0.8f);
            level.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, at.x, at.y + 0.2, at.z,
                    30, 0.4, 0.2, 0.4, 0.12);
            level.sendParticles(ParticleTypes.LARGE_SMOKE, at.x, at.y + 0.3, at.z,
                    16, 0.5, 0.3, 0.5, 0.06);
            level.sendParticles(ParticleTypes.LAVA, at.x, at.y + 0.2, at.z, 6, 0.3, 0.1, 0.3, 0.0);
        }
        // Discarding leads to onRemovedFromLevel, which calls letGo; that does nothing if finish
        // has already cleared the victim.
        if (tickCount >= CLOSE_END) discard();
    }

    private DamageSource damageSource(ServerLevel level) {
        ServerPlayer owner = ownerId == null ? null : level.getServer().getPlayerList().getPlayer(ownerId);
        return ModDamage.source(level, ModDamage.UNDERWORLD, owner, owner);
    }

    private void seize(LivingEntity held) {
        seizedAt = held.position();
        // Dismounting and ejecting riders keeps the later teleports from dragging other entities
        // along.
        held.stopRiding();
        held.ejectPassengers();
        wasNoGravity = held.isNoGravity();
        held.setNoGravity(true);
        if (held instanceof Mob mob) {
            wasNoAi = mob.isNoAi();
            mob.setNoAi(true);
        }
    }

    /**
     * Position and motion are written every tick so the victim cannot move away while held.
     */
    private void hold(LivingEntity held) {
        // Before tick 30 victimSink is 0, so the victim rests at the anchor height until the drag
        // starts.
        Vec3 anchor = position();
        Vec3 goal;
        if (tickCount < CLAMP_START && seizedAt != null) {
            // Lifted out of where they stood rather than teleported, so the crack reads as
            // having taken them.
            goal = seizedAt.lerp(anchor, Easing.smoothstep(0, 1, tickCount / (float) CLAMP_START));
        } else {
            goal = anchor;
        }
        goal = goal.subtract(0, victimSink(tickCount), 0);
        held.teleportTo(goal.x, goal.y, goal.z);
        held.setDeltaMovement(Vec3.ZERO);
        held.fallDistance = 0f;
    }

    private void finish(ServerLevel level, LivingEntity held) {
        Vec3 anchor = position();
        // Invulnerability has to be lifted before the lethal hit in this same tick.
        held.setInvulnerable(false);
        // Lifts the victim from its sunk position to just above the anchor, where the lethal hit
        // lands.
        held.teleportTo(anchor.x, anchor.y + 0.2, anchor.z);
        // Hidden while the lethal hit lands; shown again if it survives.
        held.setInvisible(true);
        held.hurt(damageSource(level), Float.MAX_VALUE);
        if (held.isDeadOrDying()) {
            // The victim is removed from SEIZED and cleared before discard, so no later letGo runs
            // for it; its gravity and AI flags are not restored because the entity is gone.
            SEIZED.remove(held.getId());
            victim = null;
            held.discard();
        } else {
            held.setInvisible(false);
            letGo();
        }
    }

    private void letGo() {
        LivingEntity held = victim;
        if (held == null) return;
        // Clearing the field first makes repeated calls do nothing.
        victim = null;
        SEIZED.remove(held.getId());
        // SEIZED is cleared even for a dead victim, but flags are put back only on a living one.
        if (!held.isAlive()) return;
        held.setInvulnerable(false);
        held.setNoGravity(wasNoGravity);
        if (held instanceof Mob mob) mob.setNoAi(wasNoAi);
    }

    @Override
    public void onRemovedFromLevel() {
        super.onRemovedFromLevel();
        if (!level().isClientSide) letGo();
    }

    private void clientTick() {
        Vec3 at = position();
        float age = tickCount;
        float scale = scale();
        float radius = pitRadius();

        // Pin the target here while it is being drawn in — vanilla tracking updates are coarse.
        if (age >= DRAG_START && age <= DRAG_END) {
            Entity e = level().getEntity(entityData.get(DATA_VICTIM));
            if (e instanceof LivingEntity held) {
                held.setPos(at.x, at.y - victimSink(age), at.z);
                held.setDeltaMovement(Vec3.ZERO);
            }
        }

        // Heat rising out of the crack while the hand comes up.
        if (age < CLAMP_START && random.nextInt(2) == 0) {
            double a = random.nextDouble() * Math.PI * 2, r = radius * random.nextDouble();
            level().addParticle(random.nextInt(4) == 0 ? ParticleTypes.LAVA : ParticleTypes.FLAME,
                    at.x + Math.cos(a) * r, at.y + 0.1, at.z + Math.sin(a) * r,
                    0, 0.05, 0);
        }

        // Fires one tick after RISE_START; debris copies the block just under the anchor.
        if (age == RISE_START + 1) {
            // The ground splits.  Show debris shaped like the ground that was actually struck.
            BlockState ground =
                    level().getBlockState(BlockPos.containing(at.x, at.y - 0.2, at.z));
            // Air and invisible blocks are skipped, since block particles need a drawn shape.
            if (!ground.isAir() && ground.getRenderShape() != RenderShape.INVISIBLE) {
                var debris = new BlockParticleOption(ParticleTypes.BLOCK, ground);
                for (int i = 0; i < 40; i++) {
                    level().addParticle(debris,
                            at.x + random.nextGaussian() * radius * 0.5, at.y + 0.2,
                            at.z + random.nextGaussian() * radius * 0.5,
                            random.nextGaussian() * 0.15, 0.3 + random.nextDouble() * 0.3,
                            random.nextGaussian() * 0.15);
                }
            }
            ClientSide.run(() -> () ->
                    CameraShake.from(at, 1.2f, 16.0, 8));
        }
        // The clamp shake grows with the hand's scale.
        if (age == CLAMP_END) {
            ClientSide.run(() -> () ->
                    CameraShake.from(at, 1.8f + scale * 0.3f, 20.0, 10));
        }

        if (age >= DRAG_START && age < DRAG_END) {
            // Two soul flames per tick, spawned in the outer half of the pit radius.
            for (int i = 0; i < 2; i++) {
                double a = random.nextDouble() * Math.PI * 2, r = radius * (0.5 + random.nextDouble() * 0.5);
                level().addParticle(ParticleTypes.SOUL_FIRE_FLAME, at.x + Math.cos(a) * r, at.y + 0.1,
                        at.z + Math.sin(a) * r, 0, 0.08 + random.nextDouble() * 0.08, 0);
            }
        }
    }

    /**
     * Radius of the fiery pit, sized by the victim's width and the hand's scale.
     */
    public float pitRadius() {
        // A player-sized victim gives max(0.3 + 0.9, 1.18 * 0.75) = 1.2; at scale 5 the scale term
        // wins at 3.75.
        return Math.max(victimWidth() * 0.5f + 0.9f, scale() * 0.75f);
    }

    @Override
    public AABB getBoundingBoxForCulling() {
        // A player-sized hand gets a reach of about 3.96; the box goes 1.5 times as high above the
        // anchor as it goes below.
        double reach = scale() * 2.5 + 1.0;
        return new AABB(getX() - reach, getY() - reach, getZ() - reach,
                getX() + reach, getY() + reach * 1.5, getZ() + reach);
    }

    /**
     * The hand takes no damage, cannot be picked, pushed or ride, and keeps no save data;
     * shouldBeSaved returning false keeps it from being written with the chunk at all.
     */
    @Override public boolean hurt(DamageSource source, float amount) { return false; }
    @Override public boolean isPickable() { return false; }
    @Override public boolean isPushable() { return false; }
    @Override protected boolean canRide(Entity vehicle) { return false; }
    @Override protected void readAdditionalSaveData(CompoundTag tag) { }
    @Override protected void addAdditionalSaveData(CompoundTag tag) { }
    @Override public boolean shouldBeSaved() { return false; }

    /**
     * Clears the seized victims when the server stops.
     */
    @EventBusSubscriber(modid = "jalnovel")
    public static final class Events {
        /**
         * SEIZED is static and outlives a world, and entity ids are reused, so clearing it on
         * server stop keeps old ids from marking new entities as seized.
         */
        private Events() { }

        @SubscribeEvent
        public static void onServerStopped(ServerStoppedEvent e) {
            SEIZED.clear();
        }
    }
}
