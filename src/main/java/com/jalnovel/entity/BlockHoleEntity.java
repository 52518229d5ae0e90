package com.jalnovel.entity;

import com.jalnovel.registry.ModEntities;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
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
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.BlockEvent;

import org.jetbrains.annotations.Nullable;

/**
 * The Block Hole item fires one of these. In order, the entity
 *
 * <ol>
 *   <li>TRAVEL — moves from its start position toward its target position
 *       (0.75s);</li>
 *   <li>CHARGE — gathers power for 5s while enchant particles swirl
 *       inward;</li>
 *   <li>ABSORB — for 15s, target blocks are replaced with air and launched
 *       as {@link AbsorbedBlockEntity} flying blocks that stream into the
 *       hole, at a rate that rises with progress;</li>
 *   <li>COLLAPSE — flash and sound as the hole shuts.</li>
 * </ol>
 *
 * After {@code CHARGE_TICKS} the {@link #targets} list is frozen, and each
 * ABSORB tick converts a growing slice of it. Everything happens in this
 * entity's own phase clock so that a second hole fired seconds later runs
 * independently.
 */
public class BlockHoleEntity extends Entity {
    public enum Phase { TRAVEL, CHARGE, ABSORB, COLLAPSE }

    public static final int TRAVEL_TICKS = 15;
    public static final int CHARGE_TICKS = 100;
    public static final int ABSORB_TICKS = 300;
    public static final int COLLAPSE_TICKS = 15;

    /** Cap on AbsorbedBlockEntity spawns per tick — beyond this the
     * remaining blocks are just removed as particles, keeping the server
     * responsive for large radii. */
    private static final int MAX_FLYING_BLOCKS_PER_TICK = 12;

    private static final EntityDataAccessor<Integer> DATA_PHASE =
        SynchedEntityData.defineId(BlockHoleEntity.class, EntityDataSerializers.INT);

    private Vec3 from = Vec3.ZERO;
    private Vec3 to = Vec3.ZERO;
    private Block block = Blocks.AIR;
    private int radius;
    @Nullable private UUID ownerId;

    /** Ticks spent in the current phase. Kept server-side only; the client
     *  derives its own render age from the synced phase. */
    private int phaseTicks;
    private List<BlockPos> targets = List.of();
    private int processed;

    /** The tick count at which the client saw the current phase begin;
     *  used as the base of the render-age clock. */
    private int clientPhaseStart;

    public BlockHoleEntity(EntityType<? extends BlockHoleEntity> type, Level level) {
        super(type, level);
        this.noPhysics = true;
    }

    public BlockHoleEntity(ServerLevel level, ServerPlayer owner, Vec3 from, Vec3 to,
                           Block block, int radius) {
        this(ModEntities.BLOCK_HOLE.get(), level);
        this.ownerId = owner.getUUID();
        this.from = from;
        this.to = to;
        this.block = block;
        this.radius = radius;
        setPos(from);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(DATA_PHASE, Phase.TRAVEL.ordinal());
    }

    public Phase phase() {
        // Indexes by ordinal, so reordering Phase changes what a synced value means; floorMod
        // keeps an out-of-range value from throwing.
        return Phase.values()[Math.floorMod(entityData.get(DATA_PHASE), Phase.values().length)];
    }

    private void setPhase(Phase phase) {
        entityData.set(DATA_PHASE, phase.ordinal());
        // Every phase starts its own count from zero, which is why each case compares phaseTicks
        // against its own duration.
        phaseTicks = 0;
    }

    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> key) {
        super.onSyncedDataUpdated(key);
        if (DATA_PHASE.equals(key)) {
            // Runs on the client whenever the phase changes, so render age restarts at each phase
            // boundary.
            clientPhaseStart = tickCount;
        }
    }

    /** Render-age of the current phase, interpolated for partial ticks. */
    public float clientPhaseAge(float partialTick) {
        return (tickCount - clientPhaseStart) + partialTick;
    }

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide) {
            spawnClientParticles();
            return;
        }
        ServerPlayer owner = ownerId == null ? null :
            getServer().getPlayerList().getPlayer(ownerId);
        if (owner == null) {
            // If the owner is offline or gone, the hole vanishes at once, even mid-absorb, leaving
            // the area partly eaten.
            discard();
            return;
        }

        // Incremented before the switch, so the first tick of a phase sees 1 and TRAVEL reaches t
        // = 1 on its 15th tick.
        phaseTicks++;
        switch (phase()) {
            case TRAVEL -> {
                float t = Math.min(1f, phaseTicks / (float) TRAVEL_TICKS);
                // Ease-out: at t = 0.5 the hole is already 75% of the way to its target.
                setPos(from.lerp(to, 1f - (1f - t) * (1f - t)));
                if (phaseTicks >= TRAVEL_TICKS) {
                    setPhase(Phase.CHARGE);
                    playSound(SoundEvents.BEACON_ACTIVATE, 1.5f);
                }
            }
            case CHARGE -> {
                if (phaseTicks >= CHARGE_TICKS) {
                    // Targets are frozen here; blocks of the material placed later are not
                    // absorbed.
                    collectTargets();
                    setPhase(Phase.ABSORB);
                    playSound(SoundEvents.BEACON_POWER_SELECT, 0.8f);
                }
            }
            case ABSORB -> {
                // Runs before the duration check, so on the final tick progress is 1 and every
                // remaining target falls due.
                absorbDueBlocks(owner);
                if (phaseTicks >= ABSORB_TICKS) {
                    setPhase(Phase.COLLAPSE);
                }
            }
            case COLLAPSE -> {
                if (phaseTicks >= COLLAPSE_TICKS) {
                    ((ServerLevel) level()).sendParticles(ParticleTypes.FLASH,
                        getX(), getY(), getZ(), 1, 0, 0, 0, 0);
                    playSound(SoundEvents.BEACON_DEACTIVATE, 1.2f);
                    discard();
                }
            }
        }
    }

    /** Scans the cube once and keeps every block of the material inside the
     *  sphere, sorted nearest-first so the hole eats the world from the
     *  center outward. */
    private void collectTargets() {
        BlockPos center = blockPosition();
        // The half-block margin rounds the sphere out. With radius 3 the limit is 12.25: offset
        // (2,2,2) = 12 is inside, (3,2,0) = 13 is outside.
        double maxDistSqr = (radius + 0.5) * (radius + 0.5);
        List<BlockPos> found = new ArrayList<>();
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dy = -radius; dy <= radius; dy++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    if (dx * dx + dy * dy + dz * dz > maxDistSqr) continue;
                    pos.setWithOffset(center, dx, dy, dz);
                    if (level().isInWorldBounds(pos) && level().getBlockState(pos).is(block)) {
                        found.add(pos.immutable());
                    }
                }
            }
        }
        // List.sort is stable, so equally distant blocks keep their scan order.
        found.sort(Comparator.comparingDouble(p -> p.distSqr(center)));
        this.targets = found;
        this.processed = 0;
    }

    /** Converts the due slice of {@link #targets} into absorbed blocks.
     *  The due count is quadratic in progress: a gentle start ramps up into
     *  a real stream, and past the cap of
     *  {@link #MAX_FLYING_BLOCKS_PER_TICK} flying blocks per tick the rest
     *  only leave particles. */
    private void absorbDueBlocks(ServerPlayer owner) {
        if (targets.isEmpty()) return;
        ServerLevel level = (ServerLevel) level();
        float progress = Math.min(1f, phaseTicks / (float) ABSORB_TICKS);
        int due = Math.min(targets.size(),
            (int) Math.ceil(targets.size() * progress * progress));
        int flying = 0;
        while (processed < due) {
            // The index advances even for skipped entries, so each target is tried exactly once.
            BlockPos pos = targets.get(processed++);
            // Re-read because the world may have changed since the scan.
            BlockState state = level.getBlockState(pos);
            if (!state.is(block) || state.hasBlockEntity()) continue;
            if (state.getDestroySpeed(level, pos) < 0) continue; // unbreakable
            // Go through the break event so protection mods get a say.
            if (NeoForge.EVENT_BUS.post(
                new BlockEvent.BreakEvent(
                    level, pos, state, owner)).isCanceled()) {
                continue;
            }
            level.removeBlock(pos, false);
            // Post-increment: the first 12 removals this tick fly, the rest only leave particles.
            // flying counts every removal, not just spawned entities.
            if (flying++ < MAX_FLYING_BLOCKS_PER_TICK) {
                level.addFreshEntity(new AbsorbedBlockEntity(
                    level, pos, state, position()));
            } else {
                level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, state),
                    pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5,
                    4, 0.25, 0.25, 0.25, 0.05);
            }
        }
        // Sound fires at most every 4th tick, with pitch rising from 0.6 to 1.6.
        if (flying > 0 && phaseTicks % 4 == 0) {
            // The pitch climbs with progress, like a device spooling up.
            playSound(SoundEvents.CHORUS_FRUIT_TELEPORT, 0.6f + progress);
        }
    }

    private void playSound(SoundEvent sound, float pitch) {
        // A null player means every nearby player hears it, the owner included.
        level().playSound(null, getX(), getY(), getZ(), sound, SoundSource.PLAYERS, 1f, pitch);
    }

    // ---- client ----

    private void spawnClientParticles() {
        Phase phase = phase();
        if (phase != Phase.CHARGE && phase != Phase.ABSORB) return;
        RandomSource random = this.random;
        int count = phase == Phase.CHARGE ? 2 : 4;
        double reach = phase == Phase.CHARGE ? 2.5 : 5.0;
        for (int i = 0; i < count; i++) {
            // Normalized Gaussian components give a uniformly random direction, scaled to 50–100%
            // of reach.
            Vec3 offset = new Vec3(random.nextGaussian(), random.nextGaussian(), random.nextGaussian())
                .normalize()
                .scale(reach * (0.5 + random.nextDouble() * 0.5));
            level().addParticle(
                phase == Phase.CHARGE ? ParticleTypes.ENCHANT : ParticleTypes.PORTAL,
                getX(), getY(), getZ(),
                offset.x, offset.y, offset.z);
        }
        if (phase == Phase.ABSORB && random.nextInt(2) == 0) {
            level().addParticle(ParticleTypes.END_ROD,
                getX() + random.nextGaussian() * 0.3,
                getY() + random.nextGaussian() * 0.3,
                getZ() + random.nextGaussian() * 0.3, 0, 0, 0);
        }
    }

    // ---- plumbing ----

    @Override
    public boolean shouldBeSaved() {
        // Holes are never written to disk; on unload or restart one disappears mid-phase, so no
        // save data is read or written.
        return false;
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
    }

    @Override
    public boolean shouldRenderAtSqrDistance(double distanceSqr) {
        // Visible up to 128 blocks away.
        return distanceSqr < 128.0 * 128.0;
    }

    @Override public boolean isAttackable() { return false; }
    @Override public boolean hurt(DamageSource source, float amount) { return false; }
    @Override public boolean isPushable() { return false; }
    @Override public boolean canBeCollidedWith() { return false; }
    @Override public boolean isPickable() { return false; }
    @Override protected boolean canRide(Entity vehicle) { return false; }
}
