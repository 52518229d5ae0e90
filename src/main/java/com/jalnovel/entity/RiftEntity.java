package com.jalnovel.entity;

import com.jalnovel.amulet.ability.rift.RiftDestinations;
import com.jalnovel.amulet.ability.rift.RiftKind;
import com.jalnovel.amulet.ability.rift.RiftTeleporter;
import com.jalnovel.client.CameraShake;
import com.jalnovel.registry.ModEntities;
import com.jalnovel.util.ClientSide;
import com.jalnovel.util.Easing;
import com.jalnovel.util.ServerScheduler;
import com.jalnovel.util.Sounds;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.entity.IEntityWithComplexSpawn;

import org.jetbrains.annotations.Nullable;

/**
 * A tall fissure standing in the world that carries players to another dimension.
 *
 * A rift is either an <em>entrance</em>, torn open by its owner, which pulls in
 * any player stepping through its plane, or an <em>exit</em>, which appears
 * behind the arrival point at the far end and closes again shortly after.
 * Which one it is reads off {@link #isExit()}.
 */
public class RiftEntity extends Entity implements IEntityWithComplexSpawn {

    /** Total fissure height. */
    public static final float HEIGHT = 3.2f;

    /** Half of the plane width at its widest point. */
    public static final float HALF_WIDTH = 0.95f;

    /** Ticks to tear open. */
    public static final int OPEN_TICKS = 14;

    /** Ticks to close and vanish. */
    public static final int CLOSE_TICKS = 16;

    /** Tick at which the seam tears open. */
    private static final int ENTRANCE_TEAR_TICK = 10;
    /**
     * Exits tear almost at once, since they appear after the player has already arrived.
     */
    private static final int EXIT_TEAR_TICK = 2;

    private static final int ENTRANCE_OPEN_DURATION = 200;
    private static final int EXIT_OPEN_DURATION = 24;

    /** How long the entrance stays open once its owner has gone through. */
    private static final int STRAGGLER_TICKS = 60;

    /**
     * Kind, role and close time are synched because the client's shape, particles and sounds are
     * all derived from them.
     */
    private static final EntityDataAccessor<Byte> DATA_KIND =
            SynchedEntityData.defineId(RiftEntity.class, EntityDataSerializers.BYTE);
    private static final EntityDataAccessor<Boolean> DATA_EXIT =
            SynchedEntityData.defineId(RiftEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Integer> DATA_CLOSE_AT =
            SynchedEntityData.defineId(RiftEntity.class, EntityDataSerializers.INT);

    /** The player who tore the entrance; null for exits. */
    @Nullable
    private UUID ownerId;

    /** Players who have already stepped through — they don't get pulled again. */
    private final Set<UUID> travellers = new HashSet<>();

    public RiftEntity(EntityType<? extends RiftEntity> type, Level level) {
        super(type, level);
        // The rift is never moved by collisions or gravity.
        this.noPhysics = true;
    }

    private RiftEntity(ServerLevel level, Vec3 pos, float yaw, RiftKind kind, boolean exit) {
        this(ModEntities.RIFT.get(), level);
        this.moveTo(pos.x, pos.y, pos.z, yaw, 0.0f);
        // The kind travels as its ordinal in a byte, which kind() reads back through
        // RiftKind.byId.
        this.entityData.set(DATA_KIND, (byte) kind.ordinal());
        this.entityData.set(DATA_EXIT, exit);
        // Close time counts from spawn: tear, then OPEN_TICKS, then the open duration. An entrance
        // starts closing at 10 + 14 + 200 = 224 and an exit at 2 + 14 + 24 = 40.
        this.entityData.set(DATA_CLOSE_AT,
                tearTick() + OPEN_TICKS + (exit ? EXIT_OPEN_DURATION : ENTRANCE_OPEN_DURATION));
    }

    /** The gate torn open by its owner. Pulls in anyone who walks through. */
    public static RiftEntity entrance(ServerLevel level, Vec3 pos, float yaw, RiftKind kind,
                                      ServerPlayer owner) {
        RiftEntity rift = new RiftEntity(level, pos, yaw, kind, false);
        rift.ownerId = owner.getUUID();
        return rift;
    }

    /**
     * The gate at the far end of the crossing. Opens only briefly and cannot
     * be stepped through.
     */
    public static RiftEntity exit(ServerLevel level, Vec3 pos, float yaw, RiftKind kind) {
        return new RiftEntity(level, pos, yaw, kind, true);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // Placeholders until the server's values arrive; the spawning constructor overwrites all
        // three.
        builder.define(DATA_KIND, (byte) 0);
        builder.define(DATA_EXIT, false);
        builder.define(DATA_CLOSE_AT, 0);
    }

    public RiftKind kind() {
        return RiftKind.byId(this.entityData.get(DATA_KIND));
    }

    public boolean isExit() {
        return this.entityData.get(DATA_EXIT);
    }

    /** Tick at which the seam tears and the form starts to open. */
    public int tearTick() {
        return isExit() ? EXIT_TEAR_TICK : ENTRANCE_TEAR_TICK;
    }

    /** Tick at which the form begins to seal. */
    public int closeAt() {
        return this.entityData.get(DATA_CLOSE_AT);
    }

    // ------------------------------------------------------------------ shape

    /**
     * Half-width of the form at {@code v} (0 at the ground, 1 at the crown);
     * zero at both ends, widest in the middle.
     */
    public static float halfWidthAt(float v) {
        // Besides pinning the ends to zero, this keeps Math.pow off a negative sine for v past 1,
        // where it would return NaN.
        if (v <= 0.0f || v >= 1.0f) {
            return 0.0f;
        }
        // The 0.7 power fattens the lens. At v = 0.25, sin is about 0.71 and the half-width is
        // about 0.745 rather than 0.67. At v = 0.5 it is the full 0.95.
        return HALF_WIDTH * (float) Math.pow(Mth.sin(v * Mth.PI), 0.7);
    }

    /**
     * How far the fissure is open, 0..1. Opens with an overshoot after the
     * tear and shrinks back to nothing while closing.
     */
    public float openness(float partialTick) {
        float t = this.tickCount + partialTick;

        // For an entrance at t = 17 this gives (17 - 10) / 14 = 0.5. At t = 10 or earlier it is
        // zero.
        float opening = (t - tearTick()) / (float) OPEN_TICKS;
        if (opening <= 0.0f) {
            return 0.0f;
        }
        // From 1 onward the ease is held at exactly 1, so the shape rests at full size once
        // opened.
        float open = opening >= 1.0f ? 1.0f : Easing.outBack(opening);

        float closing = (t - closeAt()) / (float) CLOSE_TICKS;
        if (closing <= 0.0f) {
            return open;
        }
        // Width fades over the first 0.65 of CLOSE_TICKS, about 10 of 16 ticks, so it has
        // collapsed before the seam shrinks.
        return open * (1.0f - Easing.smoothstep(0.0f, 0.65f, closing));
    }

    /**
     * The length of the seam, 0..1. It grows until the tear and only shrinks
     * again late in the closing, reaching zero when the rift is gone.
     */
    public float seamLength(float partialTick) {
        float t = this.tickCount + partialTick;

        float closing = (t - closeAt()) / (float) CLOSE_TICKS;
        if (closing > 0.0f) {
            // Stays at full length until late, then shrinks in a final rush.
            return 1.0f - Easing.smoothstep(0.55f, 1.0f, closing);
        }
        // This grows from spawn to the tear: over 10 ticks for an entrance and 2 for an exit.
        // tearTick is never zero here.
        return Easing.smoothstep(0.0f, 1.0f, t / (float) tearTick());
    }

    /** Only an entrance that is half open and not yet closing pulls players through. */
    public boolean isPassable() {
        // The 7 is half of OPEN_TICKS, so an entrance starts pulling at tick 17, halfway through
        // opening, and stops at closeAt.
        return !isExit() && this.tickCount >= tearTick() + 7 && this.tickCount < closeAt();
    }

    /** Horizontal unit vector the rift faces, normal to its plane. */
    public Vec3 forward() {
        return Vec3.directionFromRotation(0.0f, getYRot());
    }

    /**
     * A point {@code side} blocks along the plane and {@code height} up off the
     * ground.
     */
    public Vec3 pointOnPlane(double side, double height) {
        float yaw = getYRot() * Mth.DEG_TO_RAD;
        return new Vec3(getX() + Mth.cos(yaw) * side,
                getY() + height,
                getZ() + Mth.sin(yaw) * side);
    }

    /** Midpoint of the fissure. */
    public Vec3 center() {
        return pointOnPlane(0.0, HEIGHT * 0.5);
    }

    // ------------------------------------------------------------------ tick

    @Override
    public void tick() {
        super.tick();

        // The client only draws; sounds for everyone and travel are handled on the server.
        if (level().isClientSide) {
            clientTick();
            return;
        }

        // super.tick() has already advanced tickCount, so the first tick after spawning sees 1.
        // Exits open silently until their tear.
        if (tickCount == 1 && !isExit()) {
            playOpeningSounds();
        }

        // Exact-tick checks fire once. A close time moved by carry is still in the future, so the
        // closing sounds still play.
        if (tickCount == tearTick()) {
            playTearSounds();
        }

        if (tickCount == closeAt()) {
            playClosingSounds();
        }

        // Entrances are discarded at tick 240 and exits at 56, once the closing animation has run
        // out.
        if (tickCount >= closeAt() + CLOSE_TICKS) {
            discard();
            return;
        }

        if (isPassable()) {
            pullInTravellers();
        }
    }

    /**
     * Marks every player crossing the plane as a traveller and carries them
     * over on the next tick.
     */
    private void pullInTravellers() {
        // The box reaches 2 blocks out so it covers the plane at any yaw; isStepping makes the
        // exact test.
        AABB within = new AABB(getX() - 2.0, getY() - 1.0, getZ() - 2.0,
                getX() + 2.0, getY() + HEIGHT + 1.0, getZ() + 2.0);
        for (ServerPlayer player : level().getEntitiesOfClass(
                ServerPlayer.class, within, this::isStepping)) {
            // The player is recorded before the carry is scheduled, so scans on later ticks skip
            // them while the carry is pending. Nothing ever removes an entry, so a player whose
            // carry returned early is not pulled again by this rift.
            travellers.add(player.getUUID());
            // The carry runs a tick later, so the player may have died, been removed or changed
            // level by then; carry checks all three first.
            ServerScheduler.schedule(1, () -> carry(player));
        }
    }

    private boolean isStepping(ServerPlayer player) {
        if (!player.isAlive() || player.isSpectator() || travellers.contains(player.getUUID())) {
            return false;
        }
        Vec3 fwd = forward();
        // Measured from the rift's base to the middle of the player's box, not to their feet.
        Vec3 rel = player.position().add(0.0, player.getBbHeight() * 0.5, 0.0).subtract(position());
        // Distance through the plane and offset along it.
        double depth = rel.x * fwd.x + rel.z * fwd.z;
        // Side is measured along (cos yaw, sin yaw), the same axis pointOnPlane uses, so it
        // matches the drawn width.
        double side = rel.x * fwd.z - rel.z * fwd.x;
        // Only a one-block-thick slab around the plane counts, and the player's mid-height must
        // lie between the rift's base and its crown.
        if (Math.abs(depth) > 0.5 || rel.y < 0.0 || rel.y > HEIGHT) {
            return false;
        }
        // The 0.35 floor still catches a player at the thin ends or while the form is barely open.
        // Above that, the allowed offset follows the visible width at that height.
        return Math.abs(side) < Math.max(0.35f, halfWidthAt((float) (rel.y / HEIGHT)) * openness(0.0f));
    }

    private void carry(ServerPlayer player) {
        if (!player.isAlive() || player.isRemoved() || player.level() != level()) {
            return;
        }

        ServerLevel source = (ServerLevel) level();
        ServerLevel target = RiftDestinations.targetLevel(player.server, kind());
        // The player stays where they are and remains in travellers.
        if (target == null || target == source) {
            return; // no other dimension to go to
        }

        // Position and facing are read before the teleport moves the player.
        Vec3 from = player.position();
        float yaw = player.getYRot();
        Vec3 landing = RiftDestinations.arrival(player, target);

        // A mounted player is dismounted before changing dimension.
        player.stopRiding();
        if (player.changeDimension(RiftTeleporter.to(target, landing, yaw, player)) == null) {
            // On failure nothing else happens: there are no effects, no exit rift, and the owner's
            // close time stays unchanged.
            return; // teleport failed — stay behind
        }

        // A burst of particles where they left.
        source.sendParticles(ParticleTypes.REVERSE_PORTAL,
                from.x, from.y + 1.0, from.z, 40, 0.3, 0.7, 0.3, 0.08);
        Sounds.play(source, from, SoundEvents.ILLUSIONER_MIRROR_MOVE, 1.0f, 0.7f);

        // ...and an exit rift behind them at the far end.
        Vec3 behind = landing.subtract(
                net.minecraft.world.phys.Vec3.directionFromRotation(0.0f, yaw).scale(1.2));
        // The exit is themed after the dimension the player came from.
        target.addFreshEntity(RiftEntity.exit(target, behind, yaw, RiftKind.of(source.dimension())));
        Sounds.play(target, landing, SoundEvents.ILLUSIONER_MIRROR_MOVE, 1.0f, 0.9f);

        // Once the owner is through, the entrance closes after a short grace period.
        if (player.getUUID().equals(ownerId) && !isRemoved() && closeAt() > tickCount + STRAGGLER_TICKS) {
            this.entityData.set(DATA_CLOSE_AT, tickCount + STRAGGLER_TICKS);
        }
    }

    private void playOpeningSounds() {
        Vec3 at = center();
        Sounds.play(level(), at, SoundEvents.WARDEN_SONIC_CHARGE, 0.8f, 1.4f);
        Sounds.play(level(), at, SoundEvents.PORTAL_TRIGGER, 0.5f, 1.7f);
    }

    /** The tearing moment itself: glass, thunder, and the far side answering. */
    private void playTearSounds() {
        Vec3 at = center();
        float volume = isExit() ? 0.55f : 1.0f;
        Sounds.play(level(), at, SoundEvents.GLASS_BREAK, volume, 0.5f);
        Sounds.play(level(), at, SoundEvents.LIGHTNING_BOLT_IMPACT, 0.7f * volume, 0.6f);

        switch (kind()) {
            case NETHER -> {
                Sounds.play(level(), at, SoundEvents.RESPAWN_ANCHOR_SET_SPAWN, volume, 0.6f);
                Sounds.play(level(), at, SoundEvents.BLAZE_SHOOT, 0.8f * volume, 0.5f);
                Sounds.play(level(), at, SoundEvents.FIRECHARGE_USE, 0.8f * volume, 0.6f);
            }
            case END -> {
                Sounds.play(level(), at, SoundEvents.END_PORTAL_SPAWN, 0.45f * volume, 1.3f);
                Sounds.play(level(), at, SoundEvents.ENDER_EYE_DEATH, volume, 0.6f);
                Sounds.play(level(), at, SoundEvents.ENDER_DRAGON_GROWL, 0.25f * volume, 1.6f);
            }
            case OVERWORLD -> {
                Sounds.play(level(), at, SoundEvents.BEACON_ACTIVATE, volume, 1.3f);
                Sounds.play(level(), at, SoundEvents.AMETHYST_BLOCK_RESONATE, volume, 0.7f);
                Sounds.play(level(), at, SoundEvents.BELL_RESONATE, 0.6f * volume, 1.5f);
            }
        }
    }

    /**
     * Played as the rift starts to close; quieter for exits.
     */
    private void playClosingSounds() {
        Vec3 at = center();
        float volume = isExit() ? 0.5f : 1.0f;
        Sounds.play(level(), at, SoundEvents.BEACON_DEACTIVATE, 0.8f * volume, 1.4f);
        switch (kind()) {
            case NETHER -> Sounds.play(level(), at, SoundEvents.FIRE_EXTINGUISH, 0.7f * volume, 0.6f);
            case END -> Sounds.play(level(), at, SoundEvents.CHORUS_FRUIT_TELEPORT, 0.9f * volume, 0.5f);
            case OVERWORLD -> Sounds.play(level(), at, SoundEvents.AMETHYST_BLOCK_CHIME, 1.2f * volume, 0.6f);
        }
    }

    // ---------------------------------------------------------------- client

    private void clientTick() {
        RandomSource random = this.random;
        RiftKind kind = kind();
        float open = openness(0.0f);

        // Sparks run along the seam before it tears.
        if (tickCount < tearTick()) {
            seamSparks(random);
        }

        if (tickCount == tearTick()) {
            burst(kind, random);
            // Exits shake the camera far less than entrances.
            float strength = isExit() ? 0.6f : 2.2f;
            Vec3 center = center();
            ClientSide.run(() -> () -> CameraShake.from(center, strength, 24.0, 18));
        }

        if (open > 0.05f) {
            ambientParticles(kind, open, random);
        }

        // Every 40 ticks, two seconds at the normal tick rate.
        if (open > 0.5f && tickCount % 40 == 0) {
            ambientSound(kind, random);
        }

        // Ten ticks into closing, roughly when the width has faded.
        if (tickCount == closeAt() + 10) {
            implode(kind, random);
        }
    }

    // ------------------------------------------------------------- particles

    /** A random point on the rim of the form. */
    private Vec3 randomEdgePoint(RandomSource r, float open) {
        // Kept off the pointed ends, between 5% and 95% of the height.
        float v = 0.05f + r.nextFloat() * 0.9f;
        float side = halfWidthAt(v) * open * (r.nextBoolean() ? 1.0f : -1.0f);
        return pointOnPlane(side, v * HEIGHT);
    }

    /** A random point inside the form. */
    private Vec3 randomInsidePoint(RandomSource r, float open) {
        // Kept between 15% and 85% of the height and within 80% of the width, so the point stays
        // inside the rim.
        float v = 0.15f + r.nextFloat() * 0.7f;
        float side = halfWidthAt(v) * open * 0.8f * (r.nextFloat() * 2.0f - 1.0f);
        return pointOnPlane(side, v * HEIGHT);
    }

    /** A still mote somewhere in the box around the rift's center. */
    private void ambientMote(RandomSource r, ParticleOptions particle, double radius) {
        Vec3 c = center();
        level().addParticle(particle,
                c.x + (r.nextDouble() * 2.0 - 1.0) * radius,
                c.y + (r.nextDouble() * 2.0 - 1.0) * radius * 0.8,
                c.z + (r.nextDouble() * 2.0 - 1.0) * radius,
                0.0, 0.0, 0.0);
    }

    /** Small bright sparks scattered along the current length of the seam. */
    private void seamSparks(RandomSource r) {
        float seam = seamLength(0.0f);
        for (int i = 0; i < 2; i++) {
            // Only the middle fraction of the height given by the current seam length is used.
            Vec3 p = pointOnPlane(0.0, HEIGHT * (0.5 + (r.nextDouble() - 0.5) * seam));
            level().addParticle(ParticleTypes.ELECTRIC_SPARK, p.x, p.y, p.z,
                    r.nextGaussian() * 0.08, r.nextGaussian() * 0.08, r.nextGaussian() * 0.08);
        }
        if (r.nextBoolean()) {
            Vec3 p = pointOnPlane(0.0, HEIGHT * (0.5 + (r.nextDouble() - 0.5) * seam));
            level().addParticle(ParticleTypes.END_ROD, p.x, p.y, p.z,
                    r.nextGaussian() * 0.02, r.nextGaussian() * 0.02, r.nextGaussian() * 0.02);
        }
    }

    /** The tearing moment: a flash, a rush of the far side, and debris from the ground. */
    private void burst(RiftKind kind, RandomSource r) {
        Vec3 c = center();
        level().addParticle(ParticleTypes.FLASH, c.x, c.y, c.z, 0.0, 0.0, 0.0);

        int count = isExit() ? 20 : 48;
        for (int i = 0; i < count; i++) {
            Vec3 p = pointOnPlane(0.0, r.nextDouble() * HEIGHT);
            ParticleOptions particle = switch (kind) {
                case NETHER -> switch (i % 3) {
                    case 0 -> ParticleTypes.LAVA;
                    case 1 -> ParticleTypes.FLAME;
                    default -> ParticleTypes.LARGE_SMOKE;
                };
                case END -> (i % 2 == 0) ? ParticleTypes.END_ROD : ParticleTypes.REVERSE_PORTAL;
                case OVERWORLD -> switch (i % 3) {
                    case 0 -> ParticleTypes.END_ROD;
                    case 1 -> ParticleTypes.CHERRY_LEAVES;
                    default -> ParticleTypes.HAPPY_VILLAGER;
                };
            };
            level().addParticle(particle, p.x, p.y, p.z,
                    r.nextGaussian() * 0.18, r.nextGaussian() * 0.1, r.nextGaussian() * 0.18);
        }

        // A ring of debris from the block the rift stands on.
        BlockState under = level().getBlockState(BlockPos.containing(getX(), getY() - 0.5, getZ()));
        // Air and blocks without a model give no debris.
        if (!under.isAir() && under.getRenderShape() != RenderShape.INVISIBLE) {
            ParticleOptions debris = new BlockParticleOption(ParticleTypes.BLOCK, under);
            for (int i = 0; i < 28; i++) {
                // 28 evenly spaced directions form a flat ring.
                double angle = i * Mth.TWO_PI / 28.0;
                level().addParticle(debris, getX(), getY() + 0.1, getZ(),
                        Math.cos(angle) * 0.4, 0.18, Math.sin(angle) * 0.4);
            }
        }
    }

    /**
     * Steady particles while the rift is open, themed by the dimension it
     * leads to.
     */
    private void ambientParticles(RiftKind kind, float open, RandomSource r) {
        Vec3 forward = forward();
        // Random direction through the plane for the drifting particles.
        double through = r.nextBoolean() ? 1.0 : -1.0;

        switch (kind) {
            case OVERWORLD -> {
                if (r.nextBoolean()) {
                    ParticleOptions leaves = ParticleTypes.CHERRY_LEAVES;
                    Vec3 p = randomInsidePoint(r, open);
                    level().addParticle(leaves, p.x, p.y, p.z, 0.0, 0.0, 0.0);
                }
                if (r.nextBoolean()) {
                    Vec3 p = randomEdgePoint(r, open);
                    level().addParticle(ParticleTypes.HAPPY_VILLAGER, p.x, p.y, p.z, 0.0, 0.0, 0.0);
                }
                if (r.nextInt(3) == 0) {
                    Vec3 p = randomEdgePoint(r, open);
                    level().addParticle(ParticleTypes.END_ROD, p.x, p.y, p.z,
                            r.nextGaussian() * 0.015, 0.02, r.nextGaussian() * 0.015);
                }
                ambientMote(r, ParticleTypes.SPORE_BLOSSOM_AIR, 3.0);
                if (r.nextInt(6) == 0) {
                    level().addParticle(ParticleTypes.CLOUD, pointOnPlane(0.0, 0.1).x,
                            pointOnPlane(0.0, 0.1).y, pointOnPlane(0.0, 0.1).z,
                            r.nextGaussian() * 0.03, 0.01, r.nextGaussian() * 0.03);
                }
            }
            case NETHER -> {
                for (int i = 0; i < 2; i++) {
                    Vec3 p = randomEdgePoint(r, open);
                    level().addParticle(ParticleTypes.FLAME, p.x, p.y, p.z,
                            r.nextGaussian() * 0.015, 0.025, r.nextGaussian() * 0.015);
                }
                Vec3 hot = randomInsidePoint(r, open);
                level().addParticle(ParticleTypes.SMALL_FLAME, hot.x, hot.y, hot.z,
                        forward.x * 0.07 * through, 0.01, forward.z * 0.07 * through);
                if (r.nextInt(8) == 0) {
                    Vec3 ember = randomEdgePoint(r, open);
                    level().addParticle(ParticleTypes.LAVA, ember.x, ember.y, ember.z, 0.0, 0.0, 0.0);
                }
                if (r.nextInt(3) == 0) {
                    Vec3 top = pointOnPlane(0.0, HEIGHT * 0.92);
                    level().addParticle(ParticleTypes.LARGE_SMOKE, top.x, top.y, top.z, 0.0, 0.05, 0.0);
                }
                ambientMote(r, ParticleTypes.ASH, 3.0);
                ambientMote(r, ParticleTypes.ASH, 3.0);
                ambientMote(r, ParticleTypes.CRIMSON_SPORE, 3.0);
            }
            case END -> {
                for (int i = 0; i < 3; i++) {
                    Vec3 p = randomInsidePoint(r, open);
                    level().addParticle(ParticleTypes.PORTAL, p.x, p.y, p.z,
                            r.nextGaussian() * 1.2, r.nextGaussian() * 0.8, r.nextGaussian() * 1.2);
                }
                if (r.nextBoolean()) {
                    Vec3 p = randomEdgePoint(r, open);
                    level().addParticle(ParticleTypes.END_ROD, p.x, p.y, p.z,
                            r.nextGaussian() * 0.02, r.nextGaussian() * 0.02, r.nextGaussian() * 0.02);
                }
                if (r.nextInt(3) == 0) {
                    Vec3 rev = randomInsidePoint(r, open);
                    level().addParticle(ParticleTypes.REVERSE_PORTAL, rev.x, rev.y, rev.z,
                            forward.x * 0.05 * through, 0.0, forward.z * 0.05 * through);
                }
                if (r.nextInt(4) == 0) {
                    ambientMote(r, ParticleTypes.DRAGON_BREATH, 2.5);
                }
            }
        }
    }

    /**
     * Every two seconds while the rift is well open, the far side sounds near
     * its center.
     */
    private void ambientSound(RiftKind kind, RandomSource r) {
        Vec3 c = center();
        switch (kind) {
            case OVERWORLD -> {
                localSound(c, SoundEvents.BEACON_AMBIENT, 0.8f, 1.4f);
                localSound(c, SoundEvents.AMETHYST_BLOCK_CHIME, 0.6f, 0.8f + r.nextFloat() * 0.3f);
            }
            case NETHER -> {
                localSound(c, SoundEvents.PORTAL_AMBIENT, 0.4f, 0.5f + r.nextFloat() * 0.1f);
                localSound(c, SoundEvents.FIRE_AMBIENT, 1.0f, 0.7f);
            }
            case END -> {
                localSound(c, SoundEvents.PORTAL_AMBIENT, 0.35f, 1.2f + r.nextFloat() * 0.1f);
                localSound(c, SoundEvents.BEACON_AMBIENT, 0.6f, 0.8f);
            }
        }
    }

    /** Plays a sound for the local client only. */
    private void localSound(Vec3 at, SoundEvent sound, float volume, float pitch) {
        level().playLocalSound(at.x, at.y, at.z, sound, SoundSource.PLAYERS, volume, pitch, false);
    }

    /** Particles drawn inward to the center as the rift closes. */
    private void implode(RiftKind kind, RandomSource r) {
        Vec3 c = center();
        for (int i = 0; i < 30; i++) {
            Vec3 dir = new Vec3(r.nextGaussian(), r.nextGaussian(), r.nextGaussian()).normalize()
                    .scale(1.2 + r.nextDouble() * 0.8);
            level().addParticle(ParticleTypes.END_ROD,
                    c.x + dir.x, c.y + dir.y * 1.4, c.z + dir.z,
                    -dir.x * 0.05, -dir.y * 0.07, -dir.z * 0.05);
        }
        if (kind == RiftKind.NETHER) {
            for (int i = 0; i < 6; i++) {
                level().addParticle(ParticleTypes.LARGE_SMOKE, c.x, c.y, c.z,
                        r.nextGaussian() * 0.04, 0.03, r.nextGaussian() * 0.04);
            }
        }
    }

    // --------------------------------------------------------------- plumbing

    @Override
    public AABB getBoundingBoxForCulling() {
        return new AABB(getX() - 2.5, getY() - 1.0, getZ() - 2.5,
                getX() + 2.5, getY() + HEIGHT + 1.0, getZ() + 2.5);
    }

    @Override
    public boolean shouldRenderAtSqrDistance(double distanceSqr) {
        // Visible up to 128 blocks away.
        return distanceSqr < 128.0 * 128.0;
    }

    /** A late watcher's rift starts at the server's age, not torn open anew. */
    @Override
    public void writeSpawnData(RegistryFriendlyByteBuf buffer) {
        // Client animation is keyed to tickCount, so a player who starts tracking late sees the
        // rift at the server's stage. Their client skips the tear burst if that tick has passed.
        buffer.writeVarInt(this.tickCount);
    }

    @Override
    public void readSpawnData(RegistryFriendlyByteBuf buffer) {
        this.tickCount = buffer.readVarInt();
    }

    @Override
    public boolean shouldBeSaved() {
        // Rifts are never written to disk, so ownerId and travellers need no saving and the save
        // hooks below stay empty.
        return false;
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {}

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {}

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
}
