package com.jalnovel.entity;

import com.jalnovel.registry.ModEntities;
import com.jalnovel.util.Sounds;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.jetbrains.annotations.Nullable;

/**
 * A stone shell built from nearby blocks that hangs around its owner and absorbs incoming damage.
 *
 * <p>While a shell exists for a living entity, a {@link LivingIncomingDamageEvent} handler at
 * {@link EventPriority#HIGH} routes incoming damage into it. When a hit is only partly absorbed, the absorbed
 * amount is parked in {@link #PENDING} and subtracted by a {@link EventPriority#LOWEST} listener.
 *
 * <p>The shell is visual-only ({@code noPhysics}, never saved). The {@link #DATA_OWNER} id is synced so the
 * client can find the shell belonging to each owner.
 */
public class RockShellEntity extends Entity {

    public static final float FLIGHT_TICKS = 14.0F; // ticks a piece takes to fly from its source to the shell
    public static final float LAUNCH_SPACING = 0.55F; // ticks between consecutive piece launches

    public record Piece(Part part, float x, float y, float z, float size, float tiltX, float tiltY, float tiltZ) {}

    public enum Part { HEAD, BODY, RIGHT_ARM, LEFT_ARM, RIGHT_LEG, LEFT_LEG }

    /** The shell's pieces, in model pixels relative to their body part's pivot. */
    public static final List<Piece> LAYOUT = layout();
    /**
     * BREAK_RANK is built from PIECES, so both must stay declared after LAYOUT.
     */
    public static final int PIECES = LAYOUT.size();

    /** Order in which pieces drop off as integrity falls: piece {@code i} stays while more than its rank survive. */
    private static final int[] BREAK_RANK = breakRanks();

    // Pivot of each body part in model pixels; the pieces are placed relative to these.
    private static final Map<Part, Vec3> PIVOTS = Map.of(
            Part.HEAD, Vec3.ZERO, Part.BODY, Vec3.ZERO,
            Part.RIGHT_ARM, new Vec3(-5, 2, 0), Part.LEFT_ARM, new Vec3(5, 2, 0),
            Part.RIGHT_LEG, new Vec3(-1.9, 12, 0), Part.LEFT_LEG, new Vec3(1.9, 12, 0));

    /** Ticks after a hit during which a further hit only costs its excess over the previous one. */
    private static final int HIT_COOLDOWN = 10;

    private static final EntityDataAccessor<Integer> DATA_OWNER = SynchedEntityData.defineId(RockShellEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Float> DATA_INTEGRITY = SynchedEntityData.defineId(RockShellEntity.class, EntityDataSerializers.FLOAT);
    /** The blocks the shell was built from — origin + packed per-block offsets + block-state ids. */
    private static final EntityDataAccessor<CompoundTag> DATA_SOURCES = SynchedEntityData.defineId(RockShellEntity.class, EntityDataSerializers.COMPOUND_TAG);

    /** Server registry: the live shell per owner UUID. */
    private static final Map<UUID, RockShellEntity> ACTIVE = new HashMap<>();
    /** Client registry: the shell each owner is wearing, keyed by owner entity id. */
    private static final Map<Integer, RockShellEntity> CLIENT_SHELLS = new HashMap<>();
    /** Damage the shell absorbed from a hit it did not fully stop, keyed by owner UUID. */
    private static final Map<UUID, Float> PENDING = new HashMap<>();

    @Nullable private UUID ownerId;
    private float capacity;
    private float remaining;
    private int lifetime;
    /**
     * Starting one cooldown back means a first hit at tickCount 0 gives 0 - (-10) = 10, which is
     * not below HIT_COOLDOWN, so that hit is treated as fresh.
     */
    private int lastHitTick = -HIT_COOLDOWN;
    private float lastHit;

    @Nullable private List<Source> sources;
    @Nullable private List<BlockState> shellStates;
    /** Client: piece count from the previous tick, to detect pieces that just broke off. */
    private int shownPieces = -1;

    public record Source(BlockPos pos, BlockState state) {}

    public RockShellEntity(EntityType<? extends RockShellEntity> type, Level level) {
        super(type, level);
        noPhysics = true;
    }

    /** Server constructor — packs the source blocks relative to the owner's block position. */
    public RockShellEntity(ServerLevel level, ServerPlayer owner, List<Source> sources, float integrity, int lifetimeTicks) {
        this(ModEntities.ROCK_SHELL.get(), level);
        this.ownerId = owner.getUUID();
        this.remaining = integrity;
        this.capacity = integrity;
        this.lifetime = lifetimeTicks;
        setPos(owner.position());
        entityData.set(DATA_OWNER, owner.getId());
        int[] packed = new int[sources.size()];
        int[] stateIds = new int[sources.size()];
        BlockPos origin = owner.blockPosition();
        for (int i = 0; i < sources.size(); i++) {
            BlockPos d = sources.get(i).pos().subtract(origin);
            // Each axis offset is stored as an unsigned byte (offset + 128), so every source block
            // must lie within -128..127 blocks of the owner's block on each axis; a larger offset
            // spills into the next axis. For example, an offset of (-3, 1, 2) packs to (125 << 16)
            // | (129 << 8) | 130.
            packed[i] = ((d.getX() + 128) << 16) | ((d.getY() + 128) << 8) | (d.getZ() + 128); // 8 bits per axis
            stateIds[i] = Block.getId(sources.get(i).state());
        }
        CompoundTag tag = new CompoundTag();
        tag.putLong("origin", origin.asLong());
        tag.putIntArray("offsets", packed);
        tag.putIntArray("states", stateIds);
        entityData.set(DATA_SOURCES, tag);
    }

    /** The owner's live shell on the server, or null. */
    @Nullable
    public static RockShellEntity of(LivingEntity entity) {
        RockShellEntity shell = ACTIVE.get(entity.getUUID());
        return shell == null || shell.isRemoved() ? null : shell;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(DATA_OWNER, -1);
        builder.define(DATA_INTEGRITY, 1F);
        builder.define(DATA_SOURCES, new CompoundTag());
    }

    @Nullable
    public Entity owner() {
        return level().getEntity(entityData.get(DATA_OWNER));
    }

    public float integrity() {
        return entityData.get(DATA_INTEGRITY);
    }

    /** Pieces still attached at the current integrity. */
    public int piecesLeft() {
        // Rounding up keeps at least one piece on while any integrity remains. With the 29 pieces
        // of the layout, an integrity of 0.5 gives ceil(14.5) = 15 pieces, and 0 gives none.
        return Mth.ceil(integrity() * PIECES);
    }

    /** Whether piece {@code i} is still on the shell when {@code piecesLeft} pieces remain. */
    public static boolean attached(int i, int piecesLeft) {
        // Pieces with the lowest ranks stay longest, and a count of PIECES keeps every piece
        // attached.
        return BREAK_RANK[i] < piecesLeft;
    }

    /** The shell hugging {@code living} on the client, if one is registered for them. */
    @Nullable
    public static RockShellEntity clientShell(Entity living) {
        RockShellEntity shell = CLIENT_SHELLS.get(living.getId());
        return shell == null || shell.isRemoved() || shell.level() != living.level() ? null : shell;
    }

    /** The blocks the shell was built from, unpacked from the synced tag. */
    public List<Source> sources() {
        if (sources == null) {
            CompoundTag tag = entityData.get(DATA_SOURCES);
            BlockPos origin = BlockPos.of(tag.getLong("origin"));
            int[] packed = tag.getIntArray("offsets");
            int[] stateIds = tag.getIntArray("states");
            List<Source> out = new ArrayList<>();
            // Using the shorter array tolerates arrays of unequal length. The default empty tag
            // yields no sources.
            for (int i = 0; i < Math.min(packed.length, stateIds.length); i++) {
                out.add(new Source(
                        origin.offset(((packed[i] >> 16) & 0xFF) - 128, ((packed[i] >> 8) & 0xFF) - 128, (packed[i] & 0xFF) - 128),
                        Block.stateById(stateIds[i])));
            }
            sources = out;
        }
        return sources;
    }

    /** The shell's material as distinct default block states, used for its particles. */
    public List<BlockState> shellStates() {
        if (shellStates == null) {
            Set<BlockState> out = new LinkedHashSet<>();
            for (Source source : sources()) out.add(source.state().getBlock().defaultBlockState());
            // The fallback keeps this list non-empty, which the modulo and get(0) lookups
            // elsewhere rely on.
            if (out.isEmpty()) { // no sources: fall back to plain stone
                out.add(Blocks.STONE.defaultBlockState());
                out.add(Blocks.COBBLESTONE.defaultBlockState());
                out.add(Blocks.ANDESITE.defaultBlockState());
            }
            shellStates = new ArrayList<>(out);
        }
        return shellStates;
    }

    /** Builds the fixed piece layout covering legs, torso, arms and head. */
    private static List<Piece> layout() {
        List<Piece> out = new ArrayList<>();
        // Legs: three bands per leg, top to bottom.
        for (float y : new float[] {10.2F, 6.5F, 2.5F}) {
            for (Part part : new Part[] {Part.RIGHT_LEG, Part.LEFT_LEG}) {
                // Only the top band, at y 10.2, is pushed slightly back and made larger.
                out.add(piece(out.size(), part, 0, y, y > 10 ? -0.4F : 0F, y > 10 ? 5.6F : 5.3F));
            }
        }
        // Torso.
        for (float y : new float[] {10.0F, 6.2F}) {
            for (float x : new float[] {-2, 2}) out.add(piece(out.size(), Part.BODY, x, y, 0, 5.9F));
        }
        out.add(piece(out.size(), Part.BODY, 0, 4.5F, -2.4F, 4.3F));
        out.add(piece(out.size(), Part.BODY, 0, 5.0F, 2.5F, 4.7F));
        for (float x : new float[] {-2, 2}) out.add(piece(out.size(), Part.BODY, x, 2.2F, 0, 6.2F));
        // Arms: three bands per side.
        for (float y : new float[] {8.2F, 4.0F, -0.5F}) {
            for (Part part : new Part[] {Part.RIGHT_ARM, Part.LEFT_ARM}) {
                out.add(piece(out.size(), part, part == Part.RIGHT_ARM ? -1 : 1, y, 0, y < 0 ? 5.8F : 5.3F));
            }
        }
        // Shoulder tops.
        for (Part part : new Part[] {Part.RIGHT_ARM, Part.LEFT_ARM}) {
            out.add(piece(out.size(), part, part == Part.RIGHT_ARM ? -1.6F : 1.6F, -2.3F, 0, 4.4F));
        }
        // Head: front, sides and top.
        out.add(piece(out.size(), Part.HEAD, 0, -4.0F, 3.2F, 5.6F));
        for (float x : new float[] {-3.6F, 3.6F}) out.add(piece(out.size(), Part.HEAD, x, -4.2F, 0.6F, 4.4F));
        for (float z : new float[] {1.2F, -2.2F}) {
            for (float x : new float[] {-2.2F, 2.2F}) out.add(piece(out.size(), Part.HEAD, x, z > 0 ? -7.3F : -7.6F, z, z > 0 ? 5.0F : 4.2F));
        }
        return List.copyOf(out);
    }

    private static Piece piece(int salt, Part part, float x, float y, float z, float size) {
        // Deterministic per-piece size/tilt scatter so the pieces don't look uniform.
        float grow = 0.95F + (salt * 37 % 7) * 0.02F;
        return new Piece(part, x, y, z, size * grow,
                (salt * 53 % 31) - 15, (salt * 97 % 41) - 20, (salt * 71 % 29) - 14);
    }

    /** One fixed erosion order (golden-ratio scatter): which pieces each integrity step drops. */
    private static int[] breakRanks() {
        List<Integer> order = new ArrayList<>();
        for (int i = 0; i < PIECES; i++) order.add(i);
        // The index times the golden-ratio constant wraps in 32 bits. Sorting by the bit-reversed
        // product spreads neighbouring indices far apart in the order, so pieces drop from
        // scattered places rather than one region.
        order.sort(Comparator.comparingInt(a -> Integer.reverse(a * -1640531527)));
        int[] ranks = new int[PIECES];
        // This inverts the sorted order, so ranks[i] is the position of piece i within it.
        for (int rank = 0; rank < PIECES; rank++) ranks[order.get(rank)] = rank;
        return ranks;
    }

    /** Tick at which a piece starts flying toward the owner. */
    public static float launchAt(int shardIndex) {
        return shardIndex * LAUNCH_SPACING;
    }

    /** Tick at which a piece arrives on the shell. */
    public static float formsAt(int shardIndex) {
        return launchAt(shardIndex) + FLIGHT_TICKS;
    }

    /** A piece's world position around the owner's feet, turned by the body yaw. */
    public static Vec3 pieceInWorld(int index, Vec3 base, float bodyYaw) {
        Piece piece = LAYOUT.get(index);
        Vec3 pivot = PIVOTS.get(piece.part());
        double px = -(pivot.x + piece.x()) / 16 * PLAYER_SCALE;
        // Model pixels grow downward, so y is flipped around a height of about 1.5 blocks. For
        // example, a head piece at y -4 sits (1.501 + 0.25) * 0.9375 ≈ 1.64 above the feet. A top
        // leg band at 12 + 10.2 sits (1.501 - 1.3875) * 0.9375 ≈ 0.11 above them.
        double py = -((pivot.y + piece.y()) / 16 - 1.501) * PLAYER_SCALE;
        double pz = (pivot.z + piece.z()) / 16 * PLAYER_SCALE;
        // Offsets are rotated by 180 minus the body yaw, so the layout turns with the owner's body
        // rather than the head.
        double a = (180 - bodyYaw) * Mth.DEG_TO_RAD;
        double ca = Math.cos(a), sa = Math.sin(a);
        return base.add(px * ca + pz * sa, py, -px * sa + pz * ca);
    }

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide) {
            clientTick();
            return;
        }
        Entity owner = owner();
        // Comparing UUIDs stops the shell from following a different entity that now holds the
        // synced id. A shell with no ownerId fails this check and is discarded on its first tick.
        if (owner instanceof LivingEntity living && living.isAlive() && owner.getUUID().equals(ownerId)) {
            setPos(owner.position());
            // The lifetime counts down once per server tick while the owner is alive.
            if (--lifetime <= 0) shatter(false); // expired shells crumble quietly
            return;
        }
        discard(); // owner gone or dead
    }

    /**
     * Returns the handled amount (= {@code amount} if the shell ate the whole hit; less if it ran dry).
     * Invoked only from {@link Events#onLivingAttack}.
     */
    private float absorb(DamageSource source, float amount, LivingEntity owner) {
        float stopped = amount;
        // The window counts from the first hit, because lastHitTick is not moved by hits inside
        // it. For example, with a hit of 6 at tick 100 and a hit of 8 at tick 105, only 2 is
        // charged to the shell, and lastHit becomes 8.
        if (tickCount - lastHitTick < HIT_COOLDOWN) {
            stopped = Math.max(0, amount - lastHit); // within the cooldown only the excess over the last hit counts
            lastHit = Math.max(lastHit, amount);
        } else {
            lastHitTick = tickCount;
            lastHit = amount;
        }
        float absorbed = Math.min(stopped, remaining);
        // With 1 integrity left and that second hit of 8, absorbed is 1 and handled is 1 + 6 = 7.
        // The handler then parks 7, so 1 damage reaches the owner.
        float handled = absorbed + (amount - stopped); // the part skipped by the cooldown counts as handled too
        // Nothing is charged when the shell is empty or the hit is no larger than the last. This
        // also keeps the division below from running with zero capacity, since remaining is then 0
        // as well.
        if (absorbed <= 0) return handled;

        remaining -= absorbed;
        entityData.set(DATA_INTEGRITY, Math.max(0, remaining / capacity));

        ServerLevel level = (ServerLevel) level();
        Vec3 at = owner.position().add(0, owner.getBbHeight() * 0.5, 0);
        if (source.getSourcePosition() != null) {
            at = at.add(source.getSourcePosition().subtract(at).normalize().scale(owner.getBbWidth() * 0.5 + 0.4));
        }
        level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, shellStates().get(0)), at.x, at.y, at.z, 10, 0.2, 0.2, 0.2, 0.1);
        Sounds.play(level, at, SoundEvents.DEEPSLATE_HIT, 1.0F, 0.7F + random.nextFloat() * 0.3F);
        if (remaining <= 0) shatter(true);
        return handled;
    }

    /** Breaks the shell: block particles, breaking sounds, a message to the owner, then removal. */
    private void shatter(boolean broken) {
        ServerLevel level = (ServerLevel) level();
        Entity owner = owner();
        // If the owner can no longer be found, the effects play at the shell's own position.
        Vec3 at = owner != null ? owner.position().add(0, owner.getBbHeight() * 0.5, 0) : position();
        for (BlockState state : shellStates()) {
            level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, state), at.x, at.y, at.z, 40, 0.5, 0.6, 0.5, 0.15);
        }
        Sounds.play(level, at, SoundEvents.DEEPSLATE_BREAK, 1.3F, broken ? 0.6F : 0.8F);
        Sounds.play(level, at, SoundEvents.STONE_BREAK, 1.3F, broken ? 0.5F : 0.7F);
        if (broken) Sounds.play(level, at, SoundEvents.GENERIC_EXPLODE.value(), 0.35F, 1.6F);
        if (owner instanceof ServerPlayer player) {
            player.displayClientMessage(Component.translatable(broken
                    ? "message.jalnovel.rock_shield_broken" : "message.jalnovel.rock_shield_crumbled")
                    .withStyle(ChatFormatting.GRAY), true);
        }
        discard();
    }

    @Override
    public void onAddedToLevel() {
        super.onAddedToLevel();
        if (!level().isClientSide && ownerId != null) {
            // The entry is put before the old shell is discarded, so the removal hook of the old
            // shell finds a different value and leaves the new mapping alone.
            RockShellEntity old = ACTIVE.put(ownerId, this);
            if (old != null && old != this) old.discard(); // one shell per owner
        }
    }

    @Override
    public void onRemovedFromLevel() {
        super.onRemovedFromLevel();
        // This removes the entry only while it still maps to this shell, so discarding a replaced
        // shell never unregisters its successor.
        if (!level().isClientSide && ownerId != null) ACTIVE.remove(ownerId, this);
        if (level().isClientSide) CLIENT_SHELLS.values().remove(this);
    }

    private void clientTick() {
        Entity owner = owner();
        if (owner == null) return;
        // The entry is refreshed every tick because the owner is resolved from the synced id,
        // which may only become resolvable after the shell arrives.
        CLIENT_SHELLS.put(owner.getId(), this);
        Vec3 base = owner.position();
        float yaw = owner instanceof LivingEntity living ? living.yBodyRot : owner.getYRot();

        // Forming: a stone-place sound for every third piece as it lands.
        for (int i = 0; i < PIECES; i += 3) {
            // Exact equality with the rounded-up landing tick makes each sound fire once, on the
            // tick its piece lands.
            if (tickCount == Mth.ceil(formsAt(i))) {
                Vec3 at = pieceInWorld(i, base, yaw);
                level().playLocalSound(at.x, at.y, at.z, SoundEvents.STONE_PLACE, SoundSource.PLAYERS,
                        0.6F, 0.55F + random.nextFloat() * 0.3F, false);
            }
        }
        // Flights: particles along the paths of pieces still in the air.
        List<Source> sourceList = sources();
        if (!sourceList.isEmpty()) {
            for (int i = 0; i < PIECES; i++) {
                float progress = (tickCount - launchAt(i)) / FLIGHT_TICKS;
                if (progress > 0 && progress < 1 && random.nextInt(4) == 0) {
                    // Sources are reused in turn when there are fewer source blocks than pieces.
                    Source source = sourceList.get(i % sourceList.size());
                    Vec3 at = flightPosition(source, i, tickCount, base, yaw);
                    level().addParticle(new BlockParticleOption(ParticleTypes.BLOCK, source.state()), at.x, at.y, at.z, 0, 0, 0);
                }
            }
        }
        // Cracking: debris for the pieces that just fell off, with one sound.
        int left = piecesLeft();
        // shownPieces starts at -1, so the first client tick only records the count and spawns no
        // debris.
        if (shownPieces > left) {
            boolean played = false;
            for (int i = 0; i < PIECES; i++) {
                // Only pieces attached at the previous count but not at the current one are
                // chipped off.
                if (!attached(i, shownPieces) || attached(i, left)) continue;
                Vec3 at = pieceInWorld(i, base, yaw);
                BlockParticleOption chips = new BlockParticleOption(ParticleTypes.BLOCK, shellStates().get(i % shellStates().size()));
                for (int p = 0; p < 10; p++) {
                    level().addParticle(chips, at.x, at.y, at.z, random.nextGaussian() * 0.1, random.nextDouble() * 0.18, random.nextGaussian() * 0.1);
                }
                if (!played) {
                    level().playLocalSound(at.x, at.y, at.z, SoundEvents.STONE_BREAK, SoundSource.PLAYERS,
                            0.9F, 0.8F, false);
                    played = true;
                }
            }
        }
        shownPieces = left;
    }

    private static final double PLAYER_SCALE = 0.9375;

    /**
     * Where a launched piece is mid-flight: eased from its source block toward its place on the shell, with a
     * small upward arc.
     */
    public static Vec3 flightPosition(Source source, int index, float tickCount, Vec3 base, float bodyYaw) {
        float t = Mth.clamp((tickCount - launchAt(index)) / FLIGHT_TICKS, 0, 1);
        Vec3 from = Vec3.atCenterOf(source.pos());
        Vec3 to = pieceInWorld(index, base, bodyYaw);
        // Squaring t makes a piece start slowly and speed up. The sine adds an arc that peaks 1.2
        // blocks high at mid-flight and returns to 0 on landing.
        return from.lerp(to, t * t).add(0, Math.sin(t * Math.PI) * 1.2, 0);
    }

    @Override
    public AABB getBoundingBoxForCulling() {
        // The pieces are drawn around the owner and along flights from the source blocks, well
        // outside the entity's own box, so culling uses a box 12 blocks larger on each side.
        return getBoundingBox().inflate(12);
    }

    // The shell is purely visual: it can't be picked or pushed.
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
        return false; // the shell never takes damage directly — it absorbs it for its owner
    }

    /**
     * Shells are never written to the world, so a reload starts with no shells and an empty ACTIVE
     * map.
     */
    @Override
    public boolean shouldBeSaved() {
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

    @EventBusSubscriber(modid = "jalnovel")
    public static final class Events {
        private Events() {
        }

        /** Absorbs incoming damage. HIGH keeps the shell ahead of other damage handlers. */
        @SubscribeEvent(priority = EventPriority.HIGH)
        public static void onLivingAttack(LivingIncomingDamageEvent event) {
            LivingEntity target = event.getEntity();
            DamageSource source = event.getSource();
            if (target.level().isClientSide || event.getAmount() <= 0) return;
            if (source.is(DamageTypeTags.BYPASSES_ARMOR) || source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)
                    || target.isInvulnerableTo(source) || target instanceof Player player && player.getAbilities().invulnerable) {
                return; // bypassing damage and invulnerable targets skip the shell
            }
            RockShellEntity shell = of(target);
            if (shell == null) return;
            float amount = event.getAmount();
            // The handled amount already includes the part the cooldown skipped, so only a hit the
            // shell ran dry on falls below the full amount.
            float handled = shell.absorb(source, amount, target);
            // Cancelling the event means the owner takes no damage from a hit the shell fully
            // handled.
            if (handled >= amount) {
                event.setCanceled(true);
            } else {
                // Partly absorbed: the absorbed part is subtracted by the LOWEST-priority handler.
                PENDING.put(target.getUUID(), handled);
            }
        }

        /** Subtracts what the shell already absorbed, after other handlers have run. */
        @SubscribeEvent(priority = EventPriority.LOWEST)
        public static void onLivingHurt(LivingIncomingDamageEvent event) {
            // The entry is removed rather than read, so a later hit on the same owner is never
            // reduced twice.
            Float carried = PENDING.remove(event.getEntity().getUUID());
            if (carried != null) event.setAmount(Math.max(0, event.getAmount() - carried));
        }

        @SubscribeEvent
        public static void onServerTick(ServerTickEvent.Post event) {
            // This drops entries left by damage that never reached the LOWEST handler, for example
            // when a handler in between cancelled the event.
            PENDING.clear(); // drop leftovers from damage that never reached the LOWEST handler
        }

        @SubscribeEvent
        public static void onServerStopped(ServerStoppedEvent event) {
            ACTIVE.clear();
            PENDING.clear();
        }
    }
}
