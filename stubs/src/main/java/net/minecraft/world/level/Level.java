// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.Level: plain, for running JalnoVel here.
// Blocks live in a map (air elsewhere), entities in maps by id and UUID; sounds are recorded.
package net.minecraft.world.level;

import it.unimi.dsi.fastutil.ints.Int2ObjectLinkedOpenHashMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.UUID;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.EventHooks;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;
import org.jetbrains.annotations.Nullable;

public abstract class Level implements LevelAccessor, AutoCloseable {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("overworld"));
    public static final ResourceKey<Level> NETHER = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("the_nether"));
    public static final ResourceKey<Level> END = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("the_end"));
    public static final int TICKS_PER_DAY = 24000;

    /** A sound a level was asked to play: which, and where (x, z). */
    public record PlayedSound(double x, double z, SoundEvent sound) {}

    public final boolean isClientSide;
    public final RandomSource random = RandomSource.create();
    public final List<PlayedSound> sounds = new ArrayList<>();
    private final ResourceKey<Level> dimension;
    private final Holder<DimensionType> dimensionTypeRegistration;
    private final RegistryAccess registryAccess;
    private DamageSources damageSources;
    protected final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<Long, TreeSet<Integer>> columns = new HashMap<>();
    private final Map<BlockPos, Integer> lights = new HashMap<>();
    protected final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
    protected final Int2ObjectMap<Entity> entitiesById = new Int2ObjectLinkedOpenHashMap<>();
    protected final Map<UUID, Entity> entitiesByUuid = new HashMap<>();
    private final WorldBorder worldBorder = new WorldBorder();
    private Holder<Biome> biome = Biome.PLAINS;
    protected long gameTime, dayTime;
    protected boolean raining, thundering;
    /**
     * Difficulty stays NORMAL here, with no setter. The game reads it from the level's data.
     */
    private Difficulty difficulty = Difficulty.NORMAL;
    private final net.minecraft.world.TickRateManager tickRateManager = new net.minecraft.world.TickRateManager();

    protected Level(ResourceKey<Level> dimension, RegistryAccess registryAccess, Holder<DimensionType> dimensionType, boolean isClientSide) {
        this.dimension = dimension;
        this.registryAccess = registryAccess;
        this.dimensionTypeRegistration = dimensionType;
        this.isClientSide = isClientSide;
    }

    // ---- identity ----
    public ResourceKey<Level> dimension() { return dimension; }
    public DimensionType dimensionType() { return dimensionTypeRegistration.value(); }
    public Holder<DimensionType> dimensionTypeRegistration() { return dimensionTypeRegistration; }
    public boolean isClientSide() { return isClientSide; }
    public RegistryAccess registryAccess() { return registryAccess; }
    public DamageSources damageSources() {
        if (damageSources == null) damageSources = new DamageSources(registryAccess);
        return damageSources;
    }
    @Nullable public MinecraftServer getServer() { return null; }
    public abstract RecipeManager getRecipeManager();
    public RandomSource getRandom() { return random; }
    public WorldBorder getWorldBorder() { return worldBorder; }
    public net.minecraft.world.TickRateManager tickRateManager() { return tickRateManager; }
    public Difficulty getDifficulty() { return difficulty; }
    @Override public void close() {}

    // ---- time and weather ----
    public long getGameTime() { return gameTime; }
    public long getDayTime() { return dayTime; }
    public void setDayTime(long time) { dayTime = time; }
    public void setGameTime(long time) { gameTime = time; }
    /** Day from dawn (23850) to dusk (12300), in dimensions with a day cycle. */
    public boolean isDay() {
        long t = Math.floorMod(dayTime, TICKS_PER_DAY);
        return !dimensionType().hasFixedTime() && (t < 12300 || t >= 23850);
    }
    public boolean isRaining() { return raining; }
    public boolean isThundering() { return thundering; }
    public void setRaining(boolean raining) { this.raining = raining; }
    public boolean isRainingAt(BlockPos pos) {
        // Any biome with precipitation counts here, snowy ones too. The game reports rain only
        // where the biome's precipitation at that spot is rain.
        return raining && canSeeSky(pos) && getHeight(Heightmap.Types.MOTION_BLOCKING, pos.getX(), pos.getZ()) <= pos.getY()
                && getBiome(pos).value().hasPrecipitation();
    }

    // ---- height ----
    @Override public int getMinBuildHeight() { return dimensionType().minY(); }
    @Override public int getHeight() { return dimensionType().height(); }
    public int getLogicalHeight() { return dimensionType().logicalHeight(); }
    public boolean isInWorldBounds(BlockPos pos) { return !isOutsideBuildHeight(pos) && worldBorder.isWithinBounds(pos); }
    /**
     * A new LevelChunk wraps this level on each call, so two calls never return the same object.
     * The game hands back its loaded chunk.
     */
    public LevelChunk getChunk(int x, int z) { return new LevelChunk(this, new ChunkPos(x, z)); }
    public boolean isLoaded(BlockPos pos) { return !isOutsideBuildHeight(pos); }

    /** The y of the first free block above the column's top block of the heightmap's kind (min build height when empty). */
    public int getHeight(Heightmap.Types type, int x, int z) {
        TreeSet<Integer> ys = columns.get(ChunkPos.asLong(x, z));
        if (ys != null) {
            for (int y : ys.descendingSet()) {
                BlockPos pos = new BlockPos(x, y, z);
                if (type.isOpaque().test(getBlockState(pos))) return y + 1;
            }
        }
        return getMinBuildHeight();
    }

    // ---- blocks ----
    @Override public BlockState getBlockState(BlockPos pos) {
        BlockState state = blocks.get(pos);
        return state != null ? state : Blocks.AIR.defaultBlockState();
    }
    @Override public FluidState getFluidState(BlockPos pos) { return getBlockState(pos).getFluidState(); }
    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) { return setBlock(pos, state, Block.UPDATE_ALL); }
    public boolean setBlock(BlockPos pos, BlockState state, int flags, int recursionLeft) { return setBlock(pos, state, flags); }
    @Override public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (isOutsideBuildHeight(pos)) return false;
        pos = pos.immutable();
        BlockState old = getBlockState(pos);
        if (old == state) return false;
        long column = ChunkPos.asLong(pos.getX(), pos.getZ());
        if (state.isAir()) {
            blocks.remove(pos);
            TreeSet<Integer> ys = columns.get(column);
            if (ys != null) ys.remove(pos.getY());
        } else {
            blocks.put(pos, state);
            columns.computeIfAbsent(column, k -> new TreeSet<>()).add(pos.getY());
        }
        if (state.getLightEmission() > 0) lights.put(pos, state.getLightEmission()); else lights.remove(pos);
        boolean moved = (flags & Block.UPDATE_MOVE_BY_PISTON) != 0;
        if (!isClientSide) old.onRemove(this, pos, state, moved);
        else if (old.getBlock() != state.getBlock() && old.hasBlockEntity()) removeBlockEntity(pos);
        if (state.hasBlockEntity()) {
            BlockEntity be = blockEntities.get(pos);
            if (be == null || !be.getType().isValid(state)) {
                BlockEntity made = ((EntityBlock) state.getBlock()).newBlockEntity(pos, state);
                if (made != null) setBlockEntity(made);
            } else {
                be.setBlockState(state);
            }
        }
        if (!isClientSide && (flags & Block.UPDATE_KNOWN_SHAPE) == 0) state.onPlace(this, pos, old, moved);
        if ((flags & Block.UPDATE_CLIENTS) != 0) sendBlockUpdated(pos, old, state, flags);
        // Only neighborChanged reaches the six neighbours, and recursionLeft goes unused. The game
        // also runs neighbour shape updates unless UPDATE_KNOWN_SHAPE is set, so fences or stairs
        // never reconnect here.
        if ((flags & Block.UPDATE_NEIGHBORS) != 0 && !isClientSide) {
            for (Direction d : Direction.values()) {
                BlockPos n = pos.relative(d);
                BlockState ns = getBlockState(n);
                if (!ns.isAir()) ns.handleNeighborChanged(this, n, state.getBlock(), pos, false);
            }
        }
        return true;
    }
    /** Sends a block change to the clients (the server level sends its block entity's update packet); nothing here. */
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {}
    public boolean removeBlock(BlockPos pos, boolean isMoving) {
        return setBlock(pos, legacyBlock(getFluidState(pos)), Block.UPDATE_ALL | (isMoving ? Block.UPDATE_MOVE_BY_PISTON : 0));
    }
    /**
     * No break particles, sound or game event are sent here. The game sends the break effect
     * (except for fire) and a block-destroy game event.
     */
    @Override public boolean destroyBlock(BlockPos pos, boolean drop, @Nullable Entity breaker, int recursionLeft) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) return false;
        if (drop) Block.dropResources(state, this, pos, state.hasBlockEntity() ? getBlockEntity(pos) : null, breaker, ItemStack.EMPTY);
        return setBlock(pos, legacyBlock(getFluidState(pos)), Block.UPDATE_ALL, recursionLeft);
    }
    /**
     * Only a source of water or lava is kept, and flowing fluid becomes air. The game's legacy
     * block keeps flowing fluid with its level.
     */
    private static BlockState legacyBlock(FluidState fluid) {
        if (fluid.isSourceOfType(Fluids.WATER)) return Blocks.WATER.defaultBlockState();
        if (fluid.isSourceOfType(Fluids.LAVA)) return Blocks.LAVA.defaultBlockState();
        return Blocks.AIR.defaultBlockState();
    }

    // ---- block entities ----
    @Nullable public BlockEntity getBlockEntity(BlockPos pos) { return blockEntities.get(pos); }
    /** Every block entity of this level (the client copies the server's, renderers draw the client's). */
    public java.util.Collection<BlockEntity> blockEntities() { return java.util.Collections.unmodifiableCollection(blockEntities.values()); }
    public void setBlockEntity(BlockEntity be) {
        BlockPos pos = be.getBlockPos();
        if (!getBlockState(pos).hasBlockEntity()) return;
        be.setLevel(this);
        be.clearRemoved();
        BlockEntity old = blockEntities.put(pos, be);
        if (old != null && old != be) old.setRemoved();
        be.onLoad();
    }
    public void removeBlockEntity(BlockPos pos) {
        BlockEntity be = blockEntities.remove(pos);
        if (be != null) be.setRemoved();
    }
    /** Runs each block entity's ticker once, as the chunk does every tick. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    protected void tickBlockEntities() {
        for (BlockEntity be : List.copyOf(blockEntities.values())) {
            if (be.isRemoved() || blockEntities.get(be.getBlockPos()) != be) continue;
            BlockState state = getBlockState(be.getBlockPos());
            if (!(state.getBlock() instanceof EntityBlock eb)) continue;
            BlockEntityTicker ticker = eb.getTicker(this, state, be.getType());
            if (ticker != null) ticker.tick(this, be.getBlockPos(), state, be);
        }
    }

    // ---- light and sky ----
    public boolean canSeeSky(BlockPos pos) {
        if (!dimensionType().hasSkyLight()) return false;
        TreeSet<Integer> ys = columns.get(ChunkPos.asLong(pos.getX(), pos.getZ()));
        if (ys == null) return true;
        for (int y : ys.tailSet(pos.getY(), false)) {
            BlockPos at = new BlockPos(pos.getX(), y, pos.getZ());
            if (!getBlockState(at).propagatesSkylightDown(this, at)) return false;
        }
        return true;
    }
    /**
     * Block light is the strongest emitter's level less its taxicab distance, with walls ignored,
     * so a torch (14) three blocks off gives 11. Sky light is only 15 or 0. The game spreads both
     * through the world, so opaque blocks stop block light and sky light fades under cover.
     */
    public int getBrightness(LightLayer layer, BlockPos pos) {
        if (layer == LightLayer.SKY) return canSeeSky(pos) ? 15 : 0;
        int best = 0;
        for (Map.Entry<BlockPos, Integer> light : lights.entrySet()) {
            BlockPos at = light.getKey();
            int dist = Math.abs(at.getX() - pos.getX()) + Math.abs(at.getY() - pos.getY()) + Math.abs(at.getZ() - pos.getZ());
            best = Math.max(best, light.getValue() - dist);
        }
        return best;
    }

    // ---- biome ----
    public Holder<Biome> getBiome(BlockPos pos) { return biome; }
    public void setBiome(Holder<Biome> biome) { this.biome = biome; }

    // ---- entities ----
    public boolean addFreshEntity(Entity entity) {
        Entity old = entitiesByUuid.get(entity.getUUID());
        if (old != null && old.isRemoved()) forgetEntity(old); // a removed entity no longer holds its UUID
        if (entity.isRemoved() || entitiesByUuid.containsKey(entity.getUUID())) return false;
        if (NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this)).isCanceled()) return false;
        entitiesById.put(entity.getId(), entity);
        entitiesByUuid.put(entity.getUUID(), entity);
        entity.onAddedToLevel();
        return true;
    }
    /** Takes a removed entity out of this level's maps (posting EntityLeaveLevelEvent). */
    protected void forgetEntity(Entity entity) {
        if (entitiesById.get(entity.getId()) != entity) return;
        entitiesById.remove(entity.getId());
        entitiesByUuid.remove(entity.getUUID());
        NeoForge.EVENT_BUS.post(new EntityLeaveLevelEvent(entity, this));
        entity.onRemovedFromLevel();
    }
    @Nullable public Entity getEntity(int id) {
        Entity e = entitiesById.get(id);
        return e == null || e.isRemoved() ? null : e;
    }
    public Iterable<Entity> entities() { return List.copyOf(entitiesById.values()); }
    public List<? extends Player> players() {
        List<Player> list = new ArrayList<>();
        for (Entity e : entitiesById.values()) if (e instanceof Player p && !p.isRemoved()) list.add(p);
        return list;
    }
    @Nullable public Player getPlayerByUUID(UUID uuid) {
        for (Player p : players()) if (p.getUUID().equals(uuid)) return p;
        return null;
    }
    /**
     * Here true keeps every player, and false drops spectators and creative players. In the game,
     * true drops both and false drops only spectators, so getNearestPlayer(entity, range) skips
     * creative players here but not in the game.
     */
    @Nullable public Player getNearestPlayer(double x, double y, double z, double range, boolean creativeOrSpectatorToo) {
        return getNearestPlayer(x, y, z, range, creativeOrSpectatorToo ? p -> true : p -> !p.isSpectator() && !((Player) p).isCreative());
    }
    @Nullable public Player getNearestPlayer(double x, double y, double z, double range, @Nullable Predicate<Entity> filter) {
        Player best = null;
        double bestDist = -1;
        for (Player p : players()) {
            if (filter != null && !filter.test(p)) continue;
            double d = p.distanceToSqr(x, y, z);
            if ((range < 0 || d < range * range) && (bestDist < 0 || d < bestDist)) { best = p; bestDist = d; }
        }
        return best;
    }
    @Nullable public Player getNearestPlayer(Entity entity, double range) { return getNearestPlayer(entity.getX(), entity.getY(), entity.getZ(), range, false); }
    public List<Entity> getEntities(@Nullable Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> list = new ArrayList<>();
        for (Entity e : entitiesById.values()) {
            if (e != except && !e.isRemoved() && e.getBoundingBox().intersects(box) && filter.test(e)) list.add(e);
        }
        return list;
    }
    public List<Entity> getEntities(@Nullable Entity except, AABB box) { return getEntities(except, box, e -> !e.isSpectator()); }
    public <T extends Entity> List<T> getEntities(EntityTypeTest<Entity, T> test, AABB box, Predicate<? super T> filter) {
        List<T> list = new ArrayList<>();
        for (Entity e : entitiesById.values()) {
            if (e.isRemoved() || !e.getBoundingBox().intersects(box)) continue;
            T t = test.tryCast(e);
            if (t != null && filter.test(t)) list.add(t);
        }
        return list;
    }
    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        return getEntities(EntityTypeTest.forClass(type), box, filter);
    }
    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) { return getEntitiesOfClass(type, box, e -> !e.isSpectator()); }
    public boolean noCollision(AABB box) { return noCollision(null, box); }
    /**
     * Each collision shape is tested as its bounding box, so a partial shape such as stairs blocks
     * its whole box. The game tests the exact shape.
     */
    public boolean noCollision(@Nullable Entity entity, AABB box) {
        CollisionContext ctx = entity == null ? CollisionContext.empty() : CollisionContext.of(entity);
        for (BlockPos pos : BlockPos.betweenClosed(Mth.floor(box.minX), Mth.floor(box.minY), Mth.floor(box.minZ),
                Mth.floor(box.maxX), Mth.floor(box.maxY), Mth.floor(box.maxZ))) {
            BlockState state = getBlockState(pos);
            if (state.isAir()) continue;
            VoxelShape shape = state.getCollisionShape(this, pos, ctx);
            if (!shape.isEmpty() && shape.bounds().move(pos).intersects(box)) return false;
        }
        if (entity != null) {
            for (Entity other : getEntities(entity, box.inflate(1.0E-7))) if (other.canBeCollidedWith() && entity.canCollideWith(other)) return false;
        }
        return true;
    }

    // ---- ray tracing ----
    public BlockHitResult clip(ClipContext ctx) {
        Vec3 from = ctx.getFrom(), to = ctx.getTo();
        if (from.equals(to)) return BlockHitResult.miss(to, Direction.UP, BlockPos.containing(to));
        int x = Mth.floor(from.x), y = Mth.floor(from.y), z = Mth.floor(from.z);
        double dx = to.x - from.x, dy = to.y - from.y, dz = to.z - from.z;
        int sx = (int) Math.signum(dx), sy = (int) Math.signum(dy), sz = (int) Math.signum(dz);
        double tdx = sx == 0 ? Double.MAX_VALUE : sx / dx, tdy = sy == 0 ? Double.MAX_VALUE : sy / dy, tdz = sz == 0 ? Double.MAX_VALUE : sz / dz;
        double tx = sx == 0 ? Double.MAX_VALUE : tdx * (sx > 0 ? 1 - Mth.frac(from.x) : Mth.frac(from.x));
        double ty = sy == 0 ? Double.MAX_VALUE : tdy * (sy > 0 ? 1 - Mth.frac(from.y) : Mth.frac(from.y));
        double tz = sz == 0 ? Double.MAX_VALUE : tdz * (sz > 0 ? 1 - Mth.frac(from.z) : Mth.frac(from.z));
        while (true) {
            BlockHitResult hit = clipBlock(ctx, new BlockPos(x, y, z), from, to);
            if (hit != null) return hit;
            if (tx > 1 && ty > 1 && tz > 1) break;
            if (tx < ty && tx < tz) { x += sx; tx += tdx; }
            else if (ty < tz) { y += sy; ty += tdy; }
            else { z += sz; tz += tdz; }
        }
        Vec3 d = from.subtract(to);
        return BlockHitResult.miss(to, Direction.getNearest(d.x, d.y, d.z), BlockPos.containing(to));
    }
    @Nullable private BlockHitResult clipBlock(ClipContext ctx, BlockPos pos, Vec3 from, Vec3 to) {
        BlockState state = getBlockState(pos);
        BlockHitResult best = null;
        double bestDist = Double.MAX_VALUE;
        for (VoxelShape shape : List.of(ctx.getBlockShape(state, this, pos), ctx.getFluidShape(state.getFluidState(), this, pos))) {
            if (shape.isEmpty()) continue;
            // Shapes are clipped as their bounding boxes, so a ray hits a fence or stair anywhere
            // in its box, unlike the game's exact shape clip.
            AABB box = shape.bounds().move(pos);
            if (box.contains(from)) return new BlockHitResult(from, Direction.getNearest(from.x - to.x, from.y - to.y, from.z - to.z), pos, true);
            var at = box.clip(from, to);
            if (at.isPresent() && at.get().distanceToSqr(from) < bestDist) {
                bestDist = at.get().distanceToSqr(from);
                best = new BlockHitResult(at.get(), faceOf(box, at.get()), pos, false);
            }
        }
        return best;
    }
    private static Direction faceOf(AABB box, Vec3 p) {
        double e = 1.0E-6;
        if (Math.abs(p.x - box.minX) < e) return Direction.WEST;
        if (Math.abs(p.x - box.maxX) < e) return Direction.EAST;
        if (Math.abs(p.y - box.minY) < e) return Direction.DOWN;
        if (Math.abs(p.y - box.maxY) < e) return Direction.UP;
        if (Math.abs(p.z - box.minZ) < e) return Direction.NORTH;
        return Direction.SOUTH;
    }

    // ---- explosions ----
    public enum ExplosionInteraction { NONE, BLOCK, MOB, TNT, TRIGGER }
    public Explosion explode(@Nullable Entity source, double x, double y, double z, float radius, ExplosionInteraction interaction) {
        return explode(source, null, null, x, y, z, radius, false, interaction);
    }
    public Explosion explode(@Nullable Entity source, @Nullable DamageSource damage, @Nullable ExplosionDamageCalculator calc, double x, double y, double z, float radius, boolean fire, ExplosionInteraction interaction) {
        return explode(source, damage, calc, x, y, z, radius, fire, interaction, true, ParticleTypes.EXPLOSION, ParticleTypes.EXPLOSION_EMITTER, SoundEvents.GENERIC_EXPLODE);
    }
    public Explosion explode(@Nullable Entity source, @Nullable DamageSource damage, @Nullable ExplosionDamageCalculator calc, double x, double y, double z, float radius, boolean fire,
                             ExplosionInteraction interaction, boolean spawnParticles, ParticleOptions small, ParticleOptions large, Holder<SoundEvent> sound) {
        Explosion.BlockInteraction blocks = switch (interaction) {
            case NONE -> Explosion.BlockInteraction.KEEP;
            case TRIGGER -> Explosion.BlockInteraction.TRIGGER_BLOCK;
            case MOB -> EventHooks.canEntityGrief(this, source) ? Explosion.BlockInteraction.DESTROY_WITH_DECAY : Explosion.BlockInteraction.KEEP;
            // BLOCK and TNT blasts, and MOB ones allowed to grief, always decay here. The game
            // picks DESTROY or DESTROY_WITH_DECAY from the matching drop-decay game rule.
            default -> Explosion.BlockInteraction.DESTROY_WITH_DECAY;
        };
        Explosion explosion = new Explosion(this, source, damage, calc, x, y, z, radius, fire, blocks, small, large, sound);
        if (EventHooks.onExplosionStart(this, explosion)) return explosion;
        explosion.explode();
        explosion.finalizeExplosion(spawnParticles);
        return explosion;
    }

    // ---- sounds (recorded) and particles ----
    public void playSound(@Nullable Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        playSound(except, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, sound, source, volume, pitch);
    }
    /**
     * Only x, z and the sound are kept. The excluded player, y, source, volume and pitch are
     * dropped, and nothing is played or sent to players as the game does.
     */
    public void playSound(@Nullable Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        sounds.add(new PlayedSound(x, z, sound));
    }
    public void playSound(@Nullable Player except, double x, double y, double z, Holder<SoundEvent> sound, SoundSource source, float volume, float pitch) {
        playSound(except, x, y, z, sound.value(), source, volume, pitch);
    }
    /**
     * Recorded on either side here, while the game's server level ignores local sounds.
     */
    public void playLocalSound(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch, boolean distanceDelay) {
        playSound(null, x, y, z, sound, source, volume, pitch);
    }
    /**
     * Particles are discarded here, while the game's client level shows them.
     */
    public void addParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {}
    public void addParticle(ParticleOptions particle, boolean force, double x, double y, double z, double dx, double dy, double dz) { addParticle(particle, x, y, z, dx, dy, dz); }
    public void addAlwaysVisibleParticle(ParticleOptions particle, boolean force, double x, double y, double z, double dx, double dy, double dz) { addParticle(particle, x, y, z, dx, dy, dz); }
    /**
     * Only the world border is checked here. The game's server level also refuses spots under
     * spawn protection.
     */
    public boolean mayInteract(Player player, BlockPos pos) { return getWorldBorder().isWithinBounds(pos); }
}
