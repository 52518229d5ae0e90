package com.jalnovel.entity;

import com.jalnovel.amulet.AbilityCooldowns;
import com.jalnovel.amulet.AbilityOrigin;
import com.jalnovel.client.CameraShake;
import com.jalnovel.client.RootedClient;
import com.jalnovel.client.SealCaptureClient;
import com.jalnovel.registry.ModEntities;
import com.jalnovel.seal.SealCubeItem;
import com.jalnovel.seal.SealPrison;
import com.jalnovel.util.ClientSide;
import com.jalnovel.util.Easing;
import com.jalnovel.util.ServerScheduler;
import com.jalnovel.util.Sounds;

import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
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
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * The cage that seals a pinned target: the victim is held in place, the cage
 * squeezes down to a cube, and on success the cube goes to the caster.
 *
 * <h3>Outcome (see {@code DATA_OUTCOME})</h3>
 * Capture goes from {@code PENDING} to {@code TAKEN} (the victim is sealed and
 * the cube handed over) or to {@code FAILED} (the cage shatters, the ability
 * cooldown is cleared, and the entity lingers {@link #FAIL_TICKS} ticks so
 * clients can play the shatter).
 *
 * <h3>Timeline while PENDING</h3>
 * 0 appear · 4 pin · 12 squeeze down · 20 capture; discarded at {@link #END_TICK}.
 */
public class SealCaptureEntity extends Entity {

    /**
     * Cage build-up length; the lock sound in sounds() plays on this tick.
     */
    public static final int APPEAR_TICKS = 8;
    /** Until here the cage follows the target; from here on the target is pinned. */
    public static final int HOLD_TICK = 4;
    /** The cage starts squeezing down here. */
    public static final int SQUEEZE_TICK = 12;

    /** Shatter animation length after a failed capture. */
    public static final int FAIL_TICKS = 8;

    /** Capture completes here: failure aborts, success hands over the cube. */
    public static final int CAPTURE_TICK = 20;
    /** Length of the cube's fly-out after the capture tick. */
    public static final int FLY_TICKS = 12;
    /** Visual end: the cage is gone and the cube has docked. */
    public static final int END_TICK = 38;

    /**
     * Start state. The outcome only ever moves from PENDING to TAKEN or FAILED, once, and is never
     * reset.
     */
    public static final byte PENDING = 0;
    /** Success: the seal took them and the cube is in the caster's hand. */
    public static final byte TAKEN = 1;
    /** The seal broke free; the cage shatters and the cooldown is cleared. */
    public static final byte FAILED = 2;

    /** Target cage size on {@link #CAPTURE_TICK}. */
    public static final float CUBE = 0.2f;

    /**
     * Entity network ids of the victim and caster, not UUIDs. -1 means none, and clients resolve
     * them with level().getEntity.
     */
    private static final EntityDataAccessor<Integer> DATA_VICTIM =
            SynchedEntityData.defineId(SealCaptureEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> DATA_CASTER =
            SynchedEntityData.defineId(SealCaptureEntity.class, EntityDataSerializers.INT);
    /**
     * The victim's box size at spawn, kept so the cage and its sounds can still be sized after the
     * victim is gone.
     */
    private static final EntityDataAccessor<Float> DATA_WIDTH =
            SynchedEntityData.defineId(SealCaptureEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> DATA_HEIGHT =
            SynchedEntityData.defineId(SealCaptureEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Byte> DATA_OUTCOME =
            SynchedEntityData.defineId(SealCaptureEntity.class, EntityDataSerializers.BYTE);

    /** SERVER-ONLY live target; cleared once the outcome is known (never client-read). */
    @Nullable
    private LivingEntity victim;

    /**
     * The caster is looked up by UUID on every use, so a caster who logs out makes capture fail
     * and fail() skip the cooldown clear and the message.
     */
    @Nullable
    private UUID casterId;
    /** SERVER-ONLY, for clearing the ability's cooldown on failure. */
    @Nullable
    private AbilityOrigin ability;

    /** SERVER-ONLY: {@link #tickCount} at which the outcome turned to FAILED. */
    private int failedAt;
    /** CLIENT-ONLY: {@link #tickCount} at which this client first saw the failure. */
    private int clientFailTick = -1;

    public SealCaptureEntity(EntityType<? extends SealCaptureEntity> type, Level level) {
        super(type, level);
        // The cage is a pure visual; never let it block the very target it is
        // wrapping, and never block anything else either.
        this.noPhysics = true;
    }

    /**
     * Server-side spawn. The cage starts at the victim's feet; the victim, caster and ability live
     * only in memory because the cage is never saved.
     */
    public SealCaptureEntity(ServerLevel level, ServerPlayer caster, LivingEntity victim,
                             @Nullable AbilityOrigin ability) {
        this(ModEntities.SEAL_CAPTURE.get(), level);
        this.victim = victim;
        this.casterId = caster.getUUID();
        this.ability = ability;
        this.moveTo(victim.getX(), victim.getY(), victim.getZ(), 0f, 0f);

        // Sync the victim's id and size so clients can draw the cage around it.
        entityData.set(DATA_VICTIM, victim.getId());
        entityData.set(DATA_CASTER, caster.getId());
        entityData.set(DATA_WIDTH, victim.getBbWidth());
        entityData.set(DATA_HEIGHT, victim.getBbHeight());
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(DATA_VICTIM, -1);
        builder.define(DATA_CASTER, -1);
        builder.define(DATA_WIDTH, 0.6f);
        builder.define(DATA_HEIGHT, 1.8f);
        builder.define(DATA_OUTCOME, PENDING);
    }

    /**
     * The outcome only becomes FAILED once, so clientFailTick is set once per client. A client
     * that starts tracking late begins the shatter from its own first sighting.
     */
    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> key) {
        super.onSyncedDataUpdated(key);
        // The break isn't tied to the server's discard tick: start it the tick any
        // client first sees the failure.
        if (DATA_OUTCOME.equals(key) && outcome() == FAILED) {
            clientFailTick = tickCount;
        }
    }

    // ---- Accessors ------------------------------------------------------------

    public int victimId() {
        return entityData.get(DATA_VICTIM);
    }

    public int casterId() {
        return entityData.get(DATA_CASTER);
    }

    public float victimWidth() {
        return entityData.get(DATA_WIDTH);
    }

    public float victimHeight() {
        return entityData.get(DATA_HEIGHT);
    }

    public byte outcome() {
        return entityData.get(DATA_OUTCOME);
    }

    /**
     * {@code 0→1} progress of the failure shatter, for the client render.
     */
    public float failing(float partialTick) {
        // No failure seen yet means no shatter. Example: 4 ticks after the failure with
        // partialTick 0 gives 4/8 = 0.5.
        if (clientFailTick < 0) return 0f;
        return Mth.clamp((tickCount - clientFailTick + partialTick) / (float) FAIL_TICKS, 0f, 1f);
    }

    /** Whether {@code victim} is currently mid-capture. */
    public static boolean isTaking(Level level, LivingEntity victim) {
        // Only PENDING cages count. The search box is the victim's box grown by 4 blocks, so a
        // cage farther from the victim than that is not found.
        return !level.getEntitiesOfClass(SealCaptureEntity.class, victim.getBoundingBox().inflate(4.0),
                        s -> s.victimId() == victim.getId() && s.outcome() == PENDING)
                .isEmpty();
    }

    // ---- Shared geometry (both sides read these, driven by tickCount + pt) ------

    /**
     * Eased {@code 0→1} progress of the squeeze, from {@link #SQUEEZE_TICK} to
     * {@link #CAPTURE_TICK}.
     */
    public static float squeeze(float age) {
        // With the current constants the span HOLD_TICK + 4 is 8 ticks, so t reaches 1 exactly at
        // CAPTURE_TICK (20). Changing HOLD_TICK moves that end point. Example: age 16 gives t =
        // 0.5 and a result of 0.25.
        float t = Mth.clamp((age - SQUEEZE_TICK) / (HOLD_TICK + 4f), 0f, 1f);
        return t * t;
    }

    /** Current cage width at {@code age}, from the target's width down to {@link #CUBE}. */
    public static float cageWidth(float targetWidth, float age) {
        // Start width has a floor of 0.55. Width 0.6 gives 0.6; width 0.3 gives 0.45, which is
        // raised to 0.55.
        return Mth.lerp(squeeze(age), Math.max(0.55f, targetWidth * 0.5f + 0.3f), CUBE);
    }

    /** Current cage height at {@code age}, from the target's height down to {@link #CUBE}. */
    public static float cageHeight(float targetHeight, float age) {
        // No floor on the start height. Example: height 1.8 starts the cage at 1.2 and ends it at
        // CUBE (0.2).
        return Mth.lerp(squeeze(age), targetHeight * 0.5f + 0.3f, CUBE);
    }

    /** Chest height above the target's feet — where the cage builds and the cube exits. */
    public static Vec3 heart(float targetHeight) {
        return new Vec3(0, targetHeight * 0.5, 0);
    }

    /** Smoothstep {@code 0→1} for the fly-out ({@code age} measured from the capture tick). */
    public static float flight(float age) {
        // Age is counted from spawn, so the fly-out begins at tick 20 and spans FLY_TICKS (12).
        // Ages before 20 give a negative input.
        return Easing.smoothstep(0f, 1f, (age - CAPTURE_TICK) / FLY_TICKS);
    }

    @Override
    public void tick() {
        super.tick();

        if (level().isClientSide) {
            clientTick();
            return;
        }

        ServerLevel level = (ServerLevel) level();

        if (outcome() == PENDING) {
            LivingEntity v = victim;
            // A victim that dies, is removed or changes dimension counts as lost, and the capture
            // fails.
            if (v == null || !v.isAlive() || v.isRemoved() || v.level() != level) {
                fail(level, "message.jalnovel.capture_lost");
            } else if (tickCount < HOLD_TICK) {
                setPos(v.position());                  // follow the target until the pin starts
            } else if (tickCount < CAPTURE_TICK) {
                pin(v);
            } else {
                // Runs on the first tick at or after CAPTURE_TICK. capture() always sets TAKEN or
                // FAILED, so it runs only once.
                capture(level, v);
            }
        }

        // Must run after the outcome step. On tick 20 the outcome is already TAKEN here, which the
        // capture sounds depend on.
        sounds(level);

        // Failure can only happen up to tick 20, so the shatter window (failedAt + 8) always
        // closes before END_TICK.
        if (tickCount >= END_TICK || (outcome() == FAILED && tickCount >= failedAt + FAIL_TICKS)) {
            discard();
        }
    }

    /** Pin the target in place (anti-"walk out of the cage") and stop any self-propulsion. */
    private void pin(LivingEntity v) {
        Vec3 p = position();
        // Reset on every pinned tick, so a fall built up before or during the pin does no damage
        // on release.
        v.fallDistance = 0f;
        if (v instanceof ServerPlayer sp) {
            // Players are corrected only when more than 0.6 blocks off (0.36 = 0.6²). They return
            // early, so their motion is not zeroed here; clientTick holds them through
            // RootedClient.hold.
            if (v.position().distanceToSqr(p) > 0.36) {
                sp.connection.teleport(p.x, p.y, p.z, sp.getYRot(), sp.getXRot());
            }
            return;
        }
        // Mobs are snapped back when more than 0.05 blocks off (0.0025 = 0.05²).
        if (v.position().distanceToSqr(p) > 0.0025) {
            v.teleportTo(p.x, p.y, p.z);
        }
        v.setDeltaMovement(Vec3.ZERO);
        if (v instanceof Mob mob) {
            mob.getNavigation().stop();
            mob.setJumping(false);
        }
    }

    /**
     * The moment of truth: imprison a player or stow a mob into a cube.
     * Anything that can't be sealed fails.
     */
    private void capture(ServerLevel level, LivingEntity v) {
        ServerPlayer caster = casterId == null ? null : level.getServer().getPlayerList().getPlayer(casterId);
        // No caster online means there is no one to give the cube to. The failure then carries no
        // message.
        if (caster == null) {
            fail(level, null);
            return;
        }

        Component name = v.getDisplayName();
        ItemStack cube = null;

        // Only players and Mob instances can be sealed. Any other living entity leaves cube null
        // and fails as too much.
        if (v instanceof ServerPlayer target) {
            UUID sealUuid = SealPrison.imprison(caster, target);
            if (sealUuid == null) {
                fail(level, "message.jalnovel.capture_no_realm");
                return;
            }
            cube = SealCubeItem.ofPlayer(sealUuid, target, caster);
        } else if (v instanceof Mob mob) {
            // Disentangle first: dismount, drop passengers and the leash before
            // the mob is stored.
            mob.stopRiding();
            mob.ejectPassengers();
            mob.dropLeash(true, true);
            cube = SealCubeItem.ofCreature(mob, caster);
            if (cube != null) {
                // Sealed: remove the original from the world.
                mob.discard();
            }
        }

        if (cube == null) {
            fail(level, "message.jalnovel.capture_too_much");
            return;
        }

        // Set TAKEN before anything else can fail, so sounds() plays the capture on this same
        // tick.
        entityData.set(DATA_OUTCOME, TAKEN);
        victim = null;

        // A full inventory drops the cube at the caster's feet rather than voiding it.
        if (!caster.getInventory().add(cube)) {
            caster.drop(cube, false);
        }

        caster.displayClientMessage(Component.translatable("message.jalnovel.capture_sealed", name)
                .withStyle(ChatFormatting.LIGHT_PURPLE), true);
        // Land the "sealed" confirmation when the cube docks, not at the bind.
        ServerScheduler.schedule(FLY_TICKS, () -> {
            // The caster may have left during the 12-tick delay.
            if (caster.isRemoved()) return;
            Sounds.play(caster.level(), caster.position(), SoundEvents.ITEM_PICKUP, 0.7f, 0.8f);
            Sounds.play(caster.level(), caster.position(), SoundEvents.AMETHYST_BLOCK_CHIME, 1.0f, 1.6f);
        });
    }

    /**
     * The seal broke free mid-bind. The cage shatters (clients read FAILED),
     * the ability's cooldown is cleared and the caster is told why.
     */
    private void fail(ServerLevel level, @Nullable String messageKey) {
        // Clears victim so the pending branch in tick() never runs again. failedAt starts the
        // server's FAIL_TICKS discard countdown.
        entityData.set(DATA_OUTCOME, FAILED);
        failedAt = tickCount;
        victim = null;

        Sounds.play(level, position(), SoundEvents.GLASS_BREAK, 0.6f, 1.5f);
        Sounds.play(level, position(), SoundEvents.BEACON_DEACTIVATE, 0.6f, 1.8f);

        // The sounds above play even when the caster is offline. Only the cooldown clear and the
        // message need the caster.
        ServerPlayer caster = casterId == null ? null : level.getServer().getPlayerList().getPlayer(casterId);
        if (caster == null) return;

        if (ability != null) {
            AbilityCooldowns.clear(caster, ability);    // the press failed: free the slot
        }
        if (messageKey != null) {
            caster.displayClientMessage(Component.translatable(messageKey)
                    .withStyle(ChatFormatting.RED), true);
        }
    }

    private void sounds(ServerLevel level) {
        // Uses the synced height, which stays valid after victim is cleared.
        Vec3 heart = position().add(heart(victimHeight()));
        // Casting chant + seal hiss on manifest.
        if (tickCount == 1) {
            Sounds.play(level, heart, SoundEvents.ENCHANTMENT_TABLE_USE, 1.0f, 1.2f);
            Sounds.play(level, heart, SoundEvents.AMETHYST_BLOCK_RESONATE, 1.0f, 0.8f);
            Sounds.play(level, heart, SoundEvents.BEACON_POWER_SELECT, 0.7f, 1.6f);
        }
        // The opening chant still plays on a failure. Every later cue stops.
        if (outcome() == FAILED) return;
        // The lock clicking once the cage has fully appeared.
        if (tickCount == APPEAR_TICKS) {
            Sounds.play(level, heart, SoundEvents.IRON_TRAPDOOR_CLOSE, 1.0f, 0.7f);
            Sounds.play(level, heart, SoundEvents.CHAIN_PLACE, 1.0f, 1.4f);
        }
        // The crush, then the relief as the cage blinks to a cube.
        if (tickCount == SQUEEZE_TICK) {
            Sounds.play(level, heart, SoundEvents.PISTON_CONTRACT, 0.8f, 0.6f);
            Sounds.play(level, heart, SoundEvents.RESPAWN_ANCHOR_CHARGE, 0.8f, 1.4f);
        }
        // Only a successful capture gets the capture chord. A failure on this tick is covered by
        // fail()'s own sounds.
        if (tickCount == CAPTURE_TICK && outcome() == TAKEN) {
            Sounds.play(level, heart, SoundEvents.SHULKER_BOX_CLOSE, 1.2f, 0.6f);
            Sounds.play(level, heart, SoundEvents.ENDER_CHEST_CLOSE, 1.0f, 1.3f);
            Sounds.play(level, heart, SoundEvents.LIGHTNING_BOLT_IMPACT, 0.4f, 1.8f);
            Sounds.play(level, heart, SoundEvents.AMETHYST_CLUSTER_BREAK, 0.8f, 1.6f);
        }
    }

    private void clientTick() {
        Entity ent = level().getEntity(victimId());
        float w = victimWidth();
        float h = victimHeight();

        // Until the pin starts, keep our origin glued to the target.
        if (tickCount < HOLD_TICK && ent != null) {
            // Mirrors the server's follow phase. Before the victim id syncs, getEntity(-1) finds
            // nothing and the cage stays put.
            setPos(ent.position());
        }
        Vec3 c = position();             // feet
        Vec3 heart = c.add(heart(h));

        if (outcome() == FAILED) return;
        int victimId = victimId();

        // The bind: hold the victim, shrink it from the squeeze tick on, and draw
        // enchant particles toward the heart. Runs until the capture tick.
        if (tickCount < CAPTURE_TICK) {
            if (tickCount >= HOLD_TICK) {
                ClientSide.run(() -> () -> RootedClient.hold(victimId));
            }
            // Reads one tick ahead, so the last bind tick (19) is fully squeezed. Tick 12 gives
            // about 0.987 and tick 19 gives 1 - 0.85 = 0.15.
            float sq = 1f - 0.85f * squeeze(tickCount + 1f);
            if (tickCount >= SQUEEZE_TICK) {
                ClientSide.run(() -> () -> SealCaptureClient.shrink(victimId, sq, h));
            }
            // Gather particles closing in on the chest.
            int n = 2;
            for (int i = 0; i < n; i++) {
                Vec3 p = heart.add(random.nextGaussian() * (w + 1.0), random.nextGaussian() * (h * 0.5 + 0.6),
                        random.nextGaussian() * (w + 1.0));
                Vec3 v = heart.subtract(p);
                level().addParticle(ParticleTypes.ENCHANT, p.x, p.y, p.z, v.x, v.y, v.z);
            }
        }

        // The snap: a burst, a flash and a camera shake.
        if (tickCount == CAPTURE_TICK) {
            for (int i = 0; i < 24; i++) {
                level().addParticle(ParticleTypes.END_ROD, heart.x, heart.y, heart.z,
                        random.nextGaussian() * 0.12, random.nextGaussian() * 0.12, random.nextGaussian() * 0.12);
            }
            level().addParticle(ParticleTypes.FLASH, heart.x, heart.y, heart.z, 0, 0, 0);
            ClientSide.run(() -> () -> CameraShake.from(heart, 1.0f, 16.0, 8));
        }
    }

    @Override
    public AABB getBoundingBoxForCulling() {
        // The cage drawing reaches beyond this entity's own box, so culling uses a 24-block cube
        // around its origin.
        return new AABB(position(), position()).inflate(24.0);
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
        return false;    // the cage is ended by its outcome, not by damage
    }

    @Override
    public boolean shouldBeSaved() {
        // The victim, caster and ability exist only in memory, so a cage is never written to disk
        // and the save hooks below stay empty.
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
}
