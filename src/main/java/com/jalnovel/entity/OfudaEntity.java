/*
 * Runs a one-way phase sequence WRITING, FLYING, STUCK, BURNING in which only the server advances
 * phases, while the client reads synced data to place particles and call OfudaClient. The server
 * keeps live caster and target references along with its own timers: phaseTick, flightTicks and
 * velocity. The synced fields carry only entity ids, the packed kanji, the phase ordinal and the
 * stick spot. The client notices phase changes itself through seenPhase and seenAt. The static
 * helpers writingFrame and stuckFrame are called from both sides, so server positions and client
 * effects are worked out the same way. The entity is never saved, so an unloaded ofuda simply
 * disappears.
 */
package com.jalnovel.entity;

import com.jalnovel.amulet.ability.librarian.Kanji;
import com.jalnovel.client.OfudaClient;
import com.jalnovel.registry.ModEntities;
import com.jalnovel.util.ClientSide;
import com.jalnovel.util.Sounds;

import net.minecraft.core.particles.DustParticleOptions;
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
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

/**
 * The librarian's ofuda: written in front of the caster, then flown to the target, where it
 * sticks and applies the drawn kanji's effect, and finally burns away. The synced state is
 * caster, target, the three kanji, the phase and the stick spot.
 */
public class OfudaEntity extends Entity {

    /**
     * Phases are synced as ordinals and the server only steps forward through them in declared
     * order, so reordering the constants changes what clients read.
     */
    public enum Phase { WRITING, FLYING, STUCK, BURNING }

    // --- timeline, in ticks since spawn ---
    public static final int UNFURL_TICKS = 5;
    public static final int FALL_TICKS = 4;
    public static final int STRIKES = 3;
    /**
     * Holds one entry per stroke, and its length must equal STRIKES, since strikesAt is called
     * with every index from 0 to STRIKES - 1.
     */
    private static final int[] STRIKE_TICKS = {8, 14, 20};
    public static final int SEAL_TICK = 24;
    public static final int FOLD_TICK = 29;
    public static final int FOLD_TICKS = 7;
    /**
     * The fold begins at tick 29 and runs FOLD_TICKS = 7, which ends exactly at tick 36, where
     * write() calls launch().
     */
    public static final int LAUNCH_TICK = 36;
    public static final int BURN_TICKS = 14;
    public static final int TRAIL_LENGTH = 6;

    public static final float WRITING_HEIGHT = 0.95F;

    /**
     * Speed per flight tick is 0.3 + 0.07 × flightTicks, capped at 1.3. Tick 1 gives 0.37, tick 14
     * gives 1.28, and tick 15 would give 1.35, so it is capped.
     */
    private static final double ORB_START_SPEED = 0.3;
    private static final double ORB_ACCELERATION = 0.07;
    private static final double ORB_SPEED = 1.3;
    /** Ticks of flight after which the orb sticks regardless of distance. */
    private static final int MAX_FLIGHT = 100;
    /** Spots around the target's body, in degrees off its body facing. */
    private static final float[] SPOTS = {0, 180, 62, -62};
    /**
     * The world-up axis. Crossing it with a view or out vector gives a horizontal side vector.
     */
    private static final Vec3 UP = new Vec3(0, 1, 0);
    /** Sumi. */
    private static final Vector3f INK = new Vector3f(0.10F, 0.08F, 0.06F);

    // --- synced ---
    private static final EntityDataAccessor<Integer> DATA_CASTER =
            SynchedEntityData.defineId(OfudaEntity.class, EntityDataSerializers.INT);
    /**
     * Holds the entity id of the current aim. fly() rewrites it when homing falls back to the
     * caster, so clients follow the redirect.
     */
    private static final EntityDataAccessor<Integer> DATA_TARGET =
            SynchedEntityData.defineId(OfudaEntity.class, EntityDataSerializers.INT);
    /** 3 packed ids: bits 0-3/4-7/8-11. */
    private static final EntityDataAccessor<Integer> DATA_KANJI =
            SynchedEntityData.defineId(OfudaEntity.class, EntityDataSerializers.INT);
    /**
     * The Phase ordinal. It is written only through setPhase and read through phase().
     */
    private static final EntityDataAccessor<Integer> DATA_PHASE =
            SynchedEntityData.defineId(OfudaEntity.class, EntityDataSerializers.INT);
    /**
     * The stick spot index, from 0 to 3, written once in stick().
     */
    private static final EntityDataAccessor<Integer> DATA_SPOT =
            SynchedEntityData.defineId(OfudaEntity.class, EntityDataSerializers.INT);

    // --- server ---
    @Nullable private ServerPlayer caster;
    /**
     * Both are set only by the server constructor. An ofuda built from the type constructor alone
     * has a null caster, and write() discards it on its first server tick.
     */
    @Nullable private LivingEntity target;
    /**
     * The length of the applied effect, which is also the longest time the ofuda stays STUCK. It
     * is shown to players as whole seconds (÷20).
     */
    private int effectTicks;
    /**
     * The server tickCount at the last setPhase call. hold() and the BURNING timer measure from
     * it.
     */
    private int phaseTick;
    /**
     * Counts fly() calls since launch and drives both the speed ramp and the MAX_FLIGHT cutoff.
     */
    private int flightTicks;
    /**
     * The displacement applied per flying tick. launch() seeds it, and fly() bends it toward the
     * aim.
     */
    private Vec3 velocity = Vec3.ZERO;

    // --- render ---
    @Nullable private Phase seenPhase;
    /**
     * The client's counterpart of phaseTick, taken when clientTick first sees a new phase, so it
     * can trail the server by the sync delay.
     */
    private int seenAt;
    /** Recent positions, newest first. */
    public final Vec3[] trail = new Vec3[TRAIL_LENGTH];

    public OfudaEntity(EntityType<? extends OfudaEntity> type, Level level) {
        super(type, level);
        // Position is driven entirely by moveTo and setPos in every phase, never by collision
        // movement.
        this.noPhysics = true;
    }

    public OfudaEntity(ServerLevel level, ServerPlayer caster, LivingEntity target,
                       Kanji[] kanji, int effectTicks) {
        this(ModEntities.OFUDA.get(), level);
        this.caster = caster;
        this.target = target;
        this.effectTicks = effectTicks;
        this.entityData.set(DATA_CASTER, caster.getId());
        this.entityData.set(DATA_TARGET, target.getId());
        // Packs each ordinal into 4 bits, so each must be 0–15 to unpack cleanly. Ordinals 1, 2
        // and 3 give 1 | 32 | 768 = 801.
        this.entityData.set(DATA_KANJI, kanji[0].ordinal()
                | kanji[1].ordinal() << 4 | kanji[2].ordinal() << 8);
        // Start at the writing position.
        Vec3 at = writingFrame(caster, 1.0F)[0];
        // Places the new entity at the writing center with zero rotation before it enters the
        // level.
        this.moveTo(at.x, at.y, at.z, 0, 0);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // Ids start at -1 until the server constructor sets them. Kanji 0 unpacks to ordinal 0
        // three times, phase 0 is WRITING, and spot 0 is the front.
        builder.define(DATA_CASTER, -1);
        builder.define(DATA_TARGET, -1);
        builder.define(DATA_KANJI, 0);
        builder.define(DATA_PHASE, 0);
        builder.define(DATA_SPOT, 0);
    }

    // --- the shared working ---------------------------------------------------------

    public Phase phase() {
        Phase[] all = Phase.values();
        // Clamping turns an out-of-range synced value into WRITING or BURNING instead of throwing.
        return all[Mth.clamp(this.entityData.get(DATA_PHASE), 0, all.length - 1)];
    }

    private void setPhase(Phase phase) {
        this.entityData.set(DATA_PHASE, phase.ordinal());
        // phaseTick is not synced, so the client measures its phase age from seenAt instead.
        this.phaseTick = this.tickCount;
    }

    public Kanji kanji(int i) {
        // Shifts by 4·i bits and masks the low nibble. With 801 and i = 1: (801 >> 4) & 15 = 50 &
        // 15 = 2.
        return Kanji.byId(this.entityData.get(DATA_KANJI) >> (4 * i) & 0xF);
    }

    /** The kanji whose effect this ofuda applies. */
    public Kanji drawn() {
        // Index 2 is the kanji of the last stroke. stick() applies its effect, hold() checks for
        // it, and its colour tints the messages and particles.
        return kanji(2);
    }

    public int casterId() {
        return this.entityData.get(DATA_CASTER);
    }

    @Nullable
    public Entity caster() {
        // Resolved from the synced id, so it also works on the client, where the caster field is
        // always null.
        return this.level().getEntity(casterId());
    }

    @Nullable
    public LivingEntity target() {
        // Yields null when the id is unknown or names an entity that is not living.
        return this.level().getEntity(this.entityData.get(DATA_TARGET)) instanceof LivingEntity living
                ? living : null;
    }

    public int spot() {
        return this.entityData.get(DATA_SPOT);
    }

    /** Client: ticks since the current phase began (fractional within the tick). */
    public float phaseAge(float delta) {
        // Example: seenAt 40, tickCount 45 and delta 0.5 give 5.5 ticks.
        return this.tickCount - this.seenAt + delta;
    }

    // --- reference frames ----------------------------------------------------------

    /** Tick at which stroke {@code i} lands. */
    public static int strikesAt(int i) {
        // i must lie in 0..STRIKES-1, or the array lookup throws.
        return STRIKE_TICKS[i];
    }

    /** {center, side, up, forward} in front of the caster's eyes, pulled in short of any wall. */
    public static Vec3[] writingFrame(Entity caster, float delta) {
        Vec3 eye = caster.getEyePosition(delta);
        Vec3 look = caster.getViewVector(delta);
        // The cross product shrinks toward zero as the view approaches straight up or down, so the
        // side vector falls back to one built from the yaw.
        Vec3 right = UP.cross(look);
        if (right.lengthSqr() < 1.0E-4) { // staring (near-)vertically
            float yaw = caster.getViewYRot(delta) * (float) (Math.PI / 180);
            right = new Vec3(Mth.cos(yaw), 0, Mth.sin(yaw));
        }
        right = right.normalize();
        // For a level look along +Z, right comes out as +X and up as +Y.
        Vec3 up = look.cross(right);
        // 1.15 ahead of the eye, slightly lowered; with a wall in the way, 0.25 in front of
        // it but at least 0.3 from the eye.
        Vec3 open = eye.add(look.scale(1.15)).subtract(up.scale(0.12));
        // Ray from the eye to the open point, against block colliders and ignoring fluids.
        BlockHitResult wall = caster.level().clip(new ClipContext(
                eye, open, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, caster));
        // A wall hit 0.5 from the eye gives max(0.3, 0.25) = 0.3 along the ray. A hit at 1.0 gives
        // 0.75.
        Vec3 center = wall.getType() == HitResult.Type.MISS ? open
                : eye.add(open.subtract(eye).normalize()
                        .scale(Math.max(0.3, wall.getLocation().distanceTo(eye) - 0.25)));
        // Callers use index 0 for the center. The order must stay center, side, up, forward.
        return new Vec3[] {center, right, up, look};
    }

    /** {center, side, up, out} on the target's body at the given spot, rising slightly with
     *  the spot index. */
    public static Vec3[] stuckFrame(LivingEntity target, int spot, float delta) {
        // Interpolating the body yaw smooths the result between ticks. floorMod keeps negative
        // spot values inside SPOTS.
        float facing = (Mth.rotLerp(delta, target.yBodyRotO, target.yBodyRot)
                + SPOTS[Math.floorMod(spot, SPOTS.length)]) * (float) (Math.PI / 180);
        // A yaw of 0 gives out = (0, 0, 1), and a yaw of 90° gives (-1, 0, 0).
        Vec3 out = new Vec3(-Mth.sin(facing), 0, Mth.cos(facing));
        // Out from the body's centre, more for wider bodies.
        double protrude = Math.max(0.17, target.getBbWidth() * 0.32);
        // Protrusion is 0.192 for a body 0.6 wide, with a minimum of 0.17 for narrower bodies.
        // Spot 3 sits at 0.72 of the height and spot 0 at 0.6.
        Vec3 pos = target.getPosition(delta)
                .add(out.scale(protrude))
                .add(0, target.getBbHeight() * (0.6 + 0.04 * spot), 0);
        // Side is horizontal and perpendicular to out. Up is fixed, so the stuck paper stays
        // upright.
        return new Vec3[] {pos, UP.cross(out), UP, out};
    }

    /** Size of the stuck ofuda, scaled with the target's height. */
    public static float stuckHeight(LivingEntity target) {
        // A 1.8-tall body gives 0.5. A 4.0-tall body is clamped to 2.0, giving 1.0. A 0.5-tall
        // body is clamped to 0.55, giving 0.275.
        return 0.5F * Mth.clamp(target.getBbHeight() / 1.8F, 0.55F, 2.0F);
    }

    /** Point at 60% of the body's height. */
    private static Vec3 chest(LivingEntity living) {
        // Uses the un-interpolated position, since it serves only server homing and effect
        // placement.
        return living.position().add(0, living.getBbHeight() * 0.6, 0);
    }

    // --- tick: authority -----------------------------------------------------------

    @Override
    public void tick() {
        super.tick();
        // The client returns here, so everything below runs only on the server.
        if (this.level().isClientSide) {
            clientTick();
            return;
        }
        switch (phase()) {
            case WRITING -> write();
            case FLYING -> fly();
            case STUCK -> hold();
            case BURNING -> {
                // Follow the target while burning.
                if (this.target != null && this.target.isAlive() && this.target.level() == this.level()) {
                    // Tracks the target's feet. The client places the flame using stuckFrame.
                    this.setPos(this.target.position());
                }
                // Disposal comes BURN_TICKS after burn() set phaseTick.
                if (this.tickCount - this.phaseTick >= BURN_TICKS) discard();
            }
        }
    }

    private void write() {
        // Any loss of the caster ends the writing, because the frame is built from the caster.
        if (this.caster == null || !this.caster.isAlive() || this.caster.isRemoved()
                || this.caster.level() != this.level()) {
            // Caster gone: crumble into scraps.
            ((ServerLevel) this.level()).sendParticles(PageEntity.scraps(), this.getX(), this.getY(), this.getZ(),
                    10, 0.15, 0.25, 0.15, 0.05);
            this.discard();
            return;
        }
        // The ofuda is repositioned every tick, so it stays in front of the caster as they move or
        // turn.
        Vec3 at = writingFrame(this.caster, 1.0F)[0];
        this.setPos(at.x, at.y, at.z);
        if (this.tickCount == 1) {
            Sounds.play(this.level(), at, SoundEvents.BOOK_PAGE_TURN, 1, 0.8F);
            Sounds.play(this.level(), at, SoundEvents.ENCHANTMENT_TABLE_USE, 0.8F, 1.5F);
        }
        for (int i = 0; i < STRIKES; i++) {
            // The pitches rise with each stroke: 0.7, 0.82 and 0.94 for the first sound.
            if (this.tickCount == strikesAt(i)) {
                boolean last = i == STRIKES - 1;
                Sounds.play(this.level(), at, SoundEvents.BOOK_PUT, 1.3F, 0.7F + 0.12F * i);
                Sounds.play(this.level(), at, SoundEvents.NOTE_BLOCK_BASEDRUM.value(), 1, 0.6F + 0.1F * i);
                Sounds.play(this.level(), at, SoundEvents.PLAYER_ATTACK_STRONG, 0.6F, 1.4F + 0.1F * i);
                if (last) {
                    Sounds.play(this.level(), at, SoundEvents.BELL_BLOCK, 0.7F, 1.5F);
                    Sounds.play(this.level(), at, SoundEvents.AMETHYST_BLOCK_RESONATE, 1, 1.2F);
                }
            }
        }
        if (this.tickCount == SEAL_TICK) {
            Sounds.play(this.level(), at, SoundEvents.BOOK_PUT, 1, 0.45F);
        }
        if (this.tickCount == FOLD_TICK) {
            Sounds.play(this.level(), at, SoundEvents.BOOK_PAGE_TURN, 1, 1.6F);
            Sounds.play(this.level(), at, SoundEvents.BEACON_POWER_SELECT, 0.6F, 1.8F);
        }
        // Once launch() sets FLYING, write() is no longer called, so this runs a single time.
        if (this.tickCount >= LAUNCH_TICK) launch(at);
    }

    private void launch(Vec3 at) {
        setPhase(Phase.FLYING);
        // Launch along the caster's view with a little lift.
        this.velocity = this.caster.getViewVector(1).scale(0.3).add(0, 0.12, 0);
        Sounds.play(this.level(), at, SoundEvents.ALLAY_THROW, 1, 0.8F);
        Sounds.play(this.level(), at, SoundEvents.ILLUSIONER_CAST_SPELL, 0.7F, 1.6F);
        Kanji seal = drawn();
        Component name = Component.translatable(seal.translationKey());
        // Integer division gives whole seconds, so 190 ticks shows as 9.
        Component text = this.target == this.caster || this.target == null
                ? Component.translatable("message.jalnovel.ofuda_self", name, this.effectTicks / 20)
                : Component.translatable("message.jalnovel.ofuda", name,
                        this.target.getDisplayName(), this.effectTicks / 20);
        // Passing true sends the text to the action bar rather than the chat.
        this.caster.displayClientMessage(
                text.copy().withStyle(s -> s.withColor(seal.rgb())), true);
    }

    private void fly() {
        // Home on the target, falling back to the caster; stick on arrival or after MAX_FLIGHT ticks.
        LivingEntity aim = this.target != null && this.target.isAlive() && !this.target.isRemoved()
                && this.target.level() == this.level() ? this.target
                : (this.caster != null && this.caster.isAlive() && !this.caster.isRemoved()
                        && this.caster.level() == this.level() ? this.caster : null);
        if (aim == null) {
            ((ServerLevel) this.level()).sendParticles(ParticleTypes.END_ROD,
                    this.getX(), this.getY(), this.getZ(), 10, 0.1, 0.1, 0.1, 0.08);
            discard();
            return;
        }
        // The retarget is stored and synced, so later phases and clients follow the new aim.
        if (aim != this.target) {
            this.target = aim;
            this.entityData.set(DATA_TARGET, aim.getId());
        }
        this.flightTicks++;
        Vec3 chest = chest(aim);
        Vec3 toward = chest.subtract(this.position());
        double dist = toward.length();
        double speed = Math.min(ORB_SPEED, ORB_START_SPEED + this.flightTicks * ORB_ACCELERATION);
        // With a body 0.6 wide and full speed 1.3, the ofuda sticks once within 1.6 of the chest.
        // MAX_FLIGHT forces sticking after 100 ticks.
        if (dist <= speed + aim.getBbWidth() * 0.5 || this.flightTicks >= MAX_FLIGHT) {
            stick(aim);
            return;
        }
        // Ease the velocity toward the aim line.
        this.velocity = this.velocity.lerp(toward.scale(speed / dist), 0.3);
        this.setPos(this.getX() + this.velocity.x, this.getY() + this.velocity.y, this.getZ() + this.velocity.z);
    }

    private void stick(LivingEntity on) {
        this.target = on;
        setPhase(Phase.STUCK);
        // Take the spot after those of the ofuda already stuck on this target.
        int standing = this.level().getEntitiesOfClass(OfudaEntity.class, on.getBoundingBox().inflate(2.0),
                other -> other != this && other.target() == on && other.phase() == Phase.STUCK).size();
        // A fifth ofuda counts 4 standing and so shares spot 0 with the first.
        this.entityData.set(DATA_SPOT, standing % SPOTS.length);
        this.setPos(on.position());
        Kanji seal = drawn();
        // Amplifier 1 is effect level II. The caster is passed as the source.
        on.addEffect(new MobEffectInstance(seal.effect(), this.effectTicks, 1), this.caster);
        ServerLevel level = (ServerLevel) this.level();
        Vec3 chest = chest(on);
        level.sendParticles(new DustParticleOptions(new Vector3f(seal.r(), seal.g(), seal.b()), 1.4F),
                chest.x, chest.y, chest.z, 24, on.getBbWidth() * 0.5, on.getBbHeight() * 0.3, on.getBbWidth() * 0.5, 0);
        level.sendParticles(ParticleTypes.END_ROD, chest.x, chest.y, chest.z, 10, 0.1, 0.1, 0.1, 0.12);
        Sounds.play(level, chest, SoundEvents.BOOK_PUT, 1, 1.3F);
        Sounds.play(level, chest, SoundEvents.BEACON_ACTIVATE, 0.6F, 1.9F);
        // The chime pitch rises with the kanji's ordinal, so ordinal 2 gives 1.2.
        Sounds.play(level, chest, SoundEvents.AMETHYST_BLOCK_CHIME, 1.2F, 0.9F + 0.15F * seal.ordinal());
        // Only a player target who is not the caster is told who sealed them.
        if (on instanceof ServerPlayer recipient && on != this.caster && this.caster != null) {
            recipient.displayClientMessage(Component.translatable("message.jalnovel.ofuda_received",
                    this.caster.getDisplayName(), Component.translatable(seal.translationKey()),
                    this.effectTicks / 20).withStyle(s -> s.withColor(seal.rgb())), true);
        }
    }

    private void hold() {
        // Burn once the target is gone, the time is up, or the effect has ended.
        if (this.target == null || !this.target.isAlive() || this.target.isRemoved()
                || this.target.level() != this.level()) {
            burn();
            return;
        }
        this.setPos(this.target.position());
        // Ends when the full effect time has passed or the effect is no longer on the target,
        // whichever comes first.
        if (this.tickCount - this.phaseTick >= this.effectTicks
                || this.target.getEffect(drawn().effect()) == null) {
            burn();
        }
    }

    /**
     * Position is left unchanged here. The BURNING branch of tick() keeps following the target.
     */
    private void burn() {
        setPhase(Phase.BURNING);
        Sounds.play(this.level(), this.position().add(0, 1.0, 0), SoundEvents.FIRE_EXTINGUISH, 0.35F, 1.7F);
        Sounds.play(this.level(), this.position().add(0, 1.0, 0), SoundEvents.BOOK_PAGE_TURN, 0.6F, 1.4F);
    }

    // --- tick: client-side effects -------------------------------------------------

    private void clientTick() {
        Phase phase = phase();
        // Phase changes are detected locally, because the server's phaseTick is not synced.
        if (phase != this.seenPhase) {
            this.seenPhase = phase;
            this.seenAt = this.tickCount;
        }
        // The caster may be unknown on the client. Writing particles are then skipped, but
        // OfudaClient.writing still runs.
        Entity actor = caster();
        int actorId = casterId();
        // Client-only calls go through ClientSide so the server never loads OfudaClient.
        switch (phase) {
            case WRITING -> {
                ClientSide.run(() -> () -> OfudaClient.writing(this));
                if (actor == null) return;
                Vec3 at = writingFrame(actor, 1.0F)[0];
                // Sparkles appear on about half the ticks and stop once folding begins.
                if (this.tickCount < FOLD_TICK && this.random.nextBoolean())
                    this.level().addParticle(ParticleTypes.ENCHANT, at.x, at.y, at.z,
                            this.random.nextGaussian() * 0.8, this.random.nextGaussian() * 0.8,
                            this.random.nextGaussian() * 0.8);
                for (int i = 0; i < STRIKES; i++) {
                    if (this.tickCount != strikesAt(i)) continue;
                    // The index is copied to an effectively final local so the lambda can capture
                    // it.
                    int strike = i;
                    ClientSide.run(() -> () -> OfudaClient.strike(actorId, strike));
                    for (int j = 0; j < 6; j++)
                        this.level().addParticle(new DustParticleOptions(INK, 1),
                                at.x + this.random.nextGaussian() * 0.15, at.y + this.random.nextGaussian() * 0.2,
                                at.z + this.random.nextGaussian() * 0.15, 0, 0, 0);
                }
            }
            case FLYING -> {
                // Shift the trail once per tick.
                System.arraycopy(this.trail, 0, this.trail, 1, TRAIL_LENGTH - 1);
                this.trail[0] = this.position();
                Kanji seal = drawn();
                this.level().addParticle(new DustParticleOptions(new Vector3f(seal.r(), seal.g(), seal.b()), 1),
                        this.getX() + this.random.nextGaussian() * 0.08,
                        this.getY() + this.random.nextGaussian() * 0.08,
                        this.getZ() + this.random.nextGaussian() * 0.08, 0, 0, 0);
                // An END_ROD spark appears on about one tick in three.
                if (this.random.nextInt(3) == 0)
                    this.level().addParticle(ParticleTypes.END_ROD, this.getX(), this.getY(), this.getZ(),
                            this.random.nextGaussian() * 0.02, this.random.nextGaussian() * 0.02, this.random.nextGaussian() * 0.02);
            }
            case STUCK -> {
                LivingEntity on = target();
                // Emits every 9 ticks, and not at all while the target is invisible.
                if (on != null && this.tickCount % 9 == 0 && !on.isInvisible()) {
                    Vec3 landmark = stuckFrame(on, spot(), 1.0F)[0];
                    this.level().addParticle(ParticleTypes.ENCHANT,
                            landmark.x, landmark.y + 0.3, landmark.z,
                            this.random.nextGaussian() * 0.3, -0.3, this.random.nextGaussian() * 0.3);
                }
            }
            case BURNING -> {
                LivingEntity on = target();
                // Falls back to the entity's own position when the target is unknown on the
                // client.
                Vec3 mark = on != null ? stuckFrame(on, spot(), 1.0F)[0] : this.position();
                // The flame rises over the burn.
                double rise = mark.y - 0.25 + (this.tickCount - this.seenAt) / (double) BURN_TICKS * 0.5;
                this.level().addParticle(ParticleTypes.SMALL_FLAME,
                        mark.x + this.random.nextGaussian() * 0.04, rise,
                        mark.z + this.random.nextGaussian() * 0.04, 0, 0.01, 0);
                if (this.random.nextBoolean())
                    this.level().addParticle(ParticleTypes.WHITE_ASH,
                            mark.x, rise, mark.z,
                            this.random.nextGaussian() * 0.02, 0.03, this.random.nextGaussian() * 0.02);
                // A single smoke puff on the first client tick after burning is seen.
                if (this.tickCount - this.seenAt == 1)
                    this.level().addParticle(ParticleTypes.SMOKE, mark.x, mark.y, mark.z, 0, 0.03, 0);
            }
        }
    }

    // --- entity plumbing -----------------------------------------------------------

    @Override
    public AABB getBoundingBoxForCulling() {
        // When STUCK or BURNING, the entity stands at the target's feet while the paper sits up to
        // 0.72 of the body height and out from it, so a wider box keeps it from being culled.
        return getBoundingBox().inflate(phase() == Phase.STUCK || phase() == Phase.BURNING ? 2 : 1);
    }

    @Override
    public boolean shouldRenderAtSqrDistance(double distance) {
        // 4096 is 64 squared, so the ofuda renders up to 64 blocks away.
        return distance < 4096;
    }

    @Override
    public boolean isPickable() {
        // Not targetable by player clicks.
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
        // Never written to disk, so both save methods are empty. The caster and target references
        // could not be restored anyway.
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
        // Cannot ride anything, so the position stays under this class's own control.
        return false;
    }
}
