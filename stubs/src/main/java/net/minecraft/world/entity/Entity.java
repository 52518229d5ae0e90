// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.Entity: plain, for running JalnoVel here.
package net.minecraft.world.entity;

import java.util.*;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.*;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SyncedDataHolder;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.portal.DimensionTransition;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import org.jetbrains.annotations.Nullable;

public abstract class Entity implements SyncedDataHolder, net.minecraft.commands.CommandSource {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();
    protected static final EntityDataAccessor<Byte> DATA_SHARED_FLAGS_ID = SynchedEntityData.defineId(Entity.class, EntityDataSerializers.BYTE);
    private static final EntityDataAccessor<Boolean> DATA_NO_GRAVITY = SynchedEntityData.defineId(Entity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Integer> DATA_TICKS_FROZEN = SynchedEntityData.defineId(Entity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Boolean> DATA_SILENT = SynchedEntityData.defineId(Entity.class, EntityDataSerializers.BOOLEAN);

    private final EntityType<?> type;
    private Level level;
    private int id = ENTITY_COUNTER.incrementAndGet();
    protected UUID uuid = UUID.randomUUID();
    protected String stringUUID = uuid.toString();
    private Vec3 position = Vec3.ZERO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private float yRot, xRot;
    public float yRotO, xRotO;
    public double xo, yo, zo, xOld, yOld, zOld;
    private AABB bb;
    private EntityDimensions dimensions;
    private float eyeHeight;
    private Pose pose = Pose.STANDING;
    protected boolean onGround;
    public boolean horizontalCollision, verticalCollision;
    public boolean hurtMarked;
    public boolean hasImpulse;
    public float fallDistance;
    public int tickCount;
    public boolean noPhysics;
    public boolean noCulling;
    public float walkDist;
    protected final RandomSource random = RandomSource.create();
    public int invulnerableTime;
    private int remainingFireTicks = -1;
    private int airSupply = 300;
    protected boolean firstTick = true;
    protected boolean wasTouchingWater;
    protected final SynchedEntityData entityData;
    @Nullable private RemovalReason removalReason;
    private final Set<String> tags = new LinkedHashSet<>();
    @Nullable private CompoundTag persistentData;
    private final List<Entity> passengers = new ArrayList<>();
    @Nullable private Entity vehicle;
    private boolean invulnerable;
    private boolean glowingTag;
    @Nullable private Component customName;
    private boolean customNameVisible;
    private int portalCooldown;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.dimensions = type.getDimensions();
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder(this);
        builder.define(DATA_SHARED_FLAGS_ID, (byte) 0);
        builder.define(DATA_NO_GRAVITY, false);
        builder.define(DATA_TICKS_FROZEN, 0);
        builder.define(DATA_SILENT, false);
        defineSynchedData(builder);
        this.entityData = builder.build();
        this.setPos(0.0, 0.0, 0.0);
        this.eyeHeight = dimensions.eyeHeight();
    }

    protected abstract void defineSynchedData(SynchedEntityData.Builder builder);
    protected abstract void readAdditionalSaveData(CompoundTag tag);
    protected abstract void addAdditionalSaveData(CompoundTag tag);

    @Override public void onSyncedDataUpdated(EntityDataAccessor<?> key) {}
    @Override public void onSyncedDataUpdated(List<SynchedEntityData.DataValue<?>> values) {}

    // ---- identity ----
    public EntityType<?> getType() { return type; }
    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public UUID getUUID() { return uuid; }
    public void setUUID(UUID uuid) { this.uuid = uuid; this.stringUUID = uuid.toString(); }
    public Level level() { return level; }
    public void setLevel(Level level) { this.level = level; }
    public SynchedEntityData getEntityData() { return entityData; }
    public RandomSource getRandom() { return random; }
    @Nullable public MinecraftServer getServer() { return level.getServer(); }
    public DamageSources damageSources() { return level.damageSources(); }
    public net.minecraft.core.RegistryAccess registryAccess() { return level.registryAccess(); }

    public Component getName() { return customName != null ? customName : getTypeName(); }
    protected Component getTypeName() { return type.getDescription(); }
    public Component getDisplayName() { return getName(); }
    public boolean hasCustomName() { return customName != null; }
    public void setCustomName(@Nullable Component name) { this.customName = name; }

    @Override public void sendSystemMessage(Component message) {}
    public int getPermissionLevel() { return 0; }
    public net.minecraft.commands.CommandSourceStack createCommandSourceStack() {
        return new net.minecraft.commands.CommandSourceStack(this, position(), new net.minecraft.world.phys.Vec2(getXRot(), getYRot()),
                level instanceof ServerLevel sl ? sl : null, getPermissionLevel(), getName().getString(), getDisplayName(), getServer(), this);
    }

    /** The block or fluid hit along the look direction within {@code distance} (blocks only, as a clip). */
    public net.minecraft.world.phys.HitResult pick(double distance, float partial, boolean fluids) {
        Vec3 from = getEyePosition(partial), to = from.add(getViewVector(partial).scale(distance));
        return level.clip(new net.minecraft.world.level.ClipContext(from, to, net.minecraft.world.level.ClipContext.Block.OUTLINE,
                fluids ? net.minecraft.world.level.ClipContext.Fluid.ANY : net.minecraft.world.level.ClipContext.Fluid.NONE, this));
    }
    public BlockPos getBlockPosBelowThatAffectsMyMovement() { return BlockPos.containing(getX(), getBoundingBox().minY - 0.5000001, getZ()); }
    public boolean isInWaterRainOrBubble() { return isInWater() || level.isRainingAt(blockPosition()); }

    // ---- tags / persistent data ----
    public Set<String> getTags() { return tags; }
    public boolean addTag(String tag) { return tags.size() < 1024 && tags.add(tag); }
    public boolean removeTag(String tag) { return tags.remove(tag); }
    public CompoundTag getPersistentData() { if (persistentData == null) persistentData = new CompoundTag(); return persistentData; }

    // ---- position ----
    public Vec3 position() { return position; }
    public double getX() { return position.x; }
    public double getY() { return position.y; }
    public double getZ() { return position.z; }
    public double getX(double scale) { return position.x + getBbWidth() * scale; }
    public double getY(double scale) { return position.y + getBbHeight() * scale; }
    public double getZ(double scale) { return position.z + getBbWidth() * scale; }
    public double getRandomX(double scale) { return getX((2.0 * random.nextDouble() - 1.0) * scale); }
    public double getRandomY() { return getY(random.nextDouble()); }
    public double getRandomZ(double scale) { return getZ((2.0 * random.nextDouble() - 1.0) * scale); }
    public BlockPos blockPosition() { return BlockPos.containing(position); }
    public BlockPos getOnPos() { return BlockPos.containing(position.x, position.y - 0.2, position.z); }
    public BlockState getBlockStateOn() { return level.getBlockState(getOnPos()); }
    public double getEyeY() { return position.y + eyeHeight; }
    public float getEyeHeight() { return eyeHeight; }
    public Vec3 getEyePosition() { return new Vec3(getX(), getEyeY(), getZ()); }
    public Vec3 getEyePosition(float partial) {
        return new Vec3(Mth.lerp(partial, xo, getX()), Mth.lerp(partial, yo, getY()) + eyeHeight, Mth.lerp(partial, zo, getZ()));
    }
    public Vec3 getPosition(float partial) { return new Vec3(Mth.lerp(partial, xo, getX()), Mth.lerp(partial, yo, getY()), Mth.lerp(partial, zo, getZ())); }

    public final void setPosRaw(double x, double y, double z) {
        if (position.x != x || position.y != y || position.z != z) position = new Vec3(x, y, z);
    }
    public void setPos(double x, double y, double z) { setPosRaw(x, y, z); setBoundingBox(makeBoundingBox()); }
    public void setPos(Vec3 pos) { setPos(pos.x, pos.y, pos.z); }
    public void setOldPosAndRot() { xo = xOld = getX(); yo = yOld = getY(); zo = zOld = getZ(); yRotO = yRot; xRotO = xRot; }
    public void moveTo(double x, double y, double z, float yRot, float xRot) {
        setPosRaw(x, y, z); xo = xOld = x; yo = yOld = y; zo = zOld = z;
        setYRot(yRot); setXRot(xRot); yRotO = yRot; xRotO = xRot;
        setPos(x, y, z);
    }
    public void moveTo(double x, double y, double z) { moveTo(x, y, z, getYRot(), getXRot()); }

    // ---- rotation ----
    public float getYRot() { return yRot; }
    public float getXRot() { return xRot; }
    public void setYRot(float v) { if (Float.isFinite(v)) yRot = v; }
    public void setXRot(float v) { if (Float.isFinite(v)) xRot = v; }
    public void setYHeadRot(float v) {}
    public void setYBodyRot(float v) {}
    public float getViewYRot(float partial) { return partial == 1.0f ? getYRot() : Mth.lerp(partial, yRotO, getYRot()); }
    public float getViewXRot(float partial) { return partial == 1.0f ? getXRot() : Mth.lerp(partial, xRotO, getXRot()); }
    public Vec3 getLookAngle() { return calculateViewVector(getXRot(), getYRot()); }
    public Vec3 getViewVector(float partial) { return calculateViewVector(getViewXRot(partial), getViewYRot(partial)); }
    protected final Vec3 calculateViewVector(float xRot, float yRot) {
        float f = xRot * ((float) Math.PI / 180f), g = -yRot * ((float) Math.PI / 180f);
        float h = Mth.cos(g), i = Mth.sin(g), j = Mth.cos(f), k = Mth.sin(f);
        return new Vec3(i * j, -k, h * j);
    }
    public net.minecraft.core.Direction getDirection() { return net.minecraft.core.Direction.fromYRot(getYRot()); }

    // ---- motion ----
    public Vec3 getDeltaMovement() { return deltaMovement; }
    public void setDeltaMovement(Vec3 v) { deltaMovement = v; }
    public void setDeltaMovement(double x, double y, double z) { setDeltaMovement(new Vec3(x, y, z)); }
    public void push(double x, double y, double z) { setDeltaMovement(deltaMovement.add(x, y, z)); hasImpulse = true; }
    /** Pushes this and {@code other} apart as vanilla entity collision does. */
    public void push(Entity other) {
        if (isPassengerOfSameVehicle(other) || other.noPhysics || noPhysics) return;
        double dx = other.getX() - getX(), dz = other.getZ() - getZ(), d = Math.max(Math.abs(dx), Math.abs(dz));
        if (d < 0.01) return;
        d = Math.sqrt(d);
        dx /= d; dz /= d;
        double f = Math.min(1.0, 1.0 / d) * 0.05;
        dx *= f; dz *= f;
        if (!isVehicle() && isPushable()) push(-dx, 0.0, -dz);
        if (!other.isVehicle() && other.isPushable()) other.push(dx, 0.0, dz);
    }
    public void moveRelative(float amount, Vec3 input) {
        double len = input.lengthSqr();
        if (len < 1.0E-7) return;
        Vec3 v = (len > 1.0 ? input.normalize() : input).scale(amount);
        float s = Mth.sin(getYRot() * ((float) Math.PI / 180f)), c = Mth.cos(getYRot() * ((float) Math.PI / 180f));
        setDeltaMovement(deltaMovement.add(v.x * c - v.z * s, v.y, v.z * c + v.x * s));
    }
    public boolean onGround() { return onGround; }
    public void setOnGround(boolean b) { onGround = b; }
    public void resetFallDistance() { fallDistance = 0.0f; }
    public double getGravity() { return isNoGravity() ? 0.0 : getDefaultGravity(); }
    protected double getDefaultGravity() { return 0.0; }
    protected void applyGravity() { double g = getGravity(); if (g != 0.0) setDeltaMovement(deltaMovement.add(0.0, -g, 0.0)); }

    /** Moves by {@code delta}, stopping at full blocks that block motion (axis by axis: y, x, z). */
    public void move(MoverType mover, Vec3 delta) {
        // Vanilla move also steps up onto ledges, applies block speed factors, plays step sounds
        // and runs block callbacks; here only collision, ground and fall state, and walkDist
        // change.
        if (noPhysics) { setPos(getX() + delta.x, getY() + delta.y, getZ() + delta.z); horizontalCollision = verticalCollision = false; onGround = false; return; }
        Vec3 moved = collide(delta);
        setPos(getX() + moved.x, getY() + moved.y, getZ() + moved.z);
        boolean xc = !Mth.equal(delta.x, moved.x), zc = !Mth.equal(delta.z, moved.z);
        horizontalCollision = xc || zc;
        verticalCollision = delta.y != moved.y;
        onGround = verticalCollision && delta.y < 0.0;
        checkFallDamage(moved.y, onGround, getBlockStateOn(), getOnPos());
        if (horizontalCollision || verticalCollision) setDeltaMovement(xc ? 0.0 : deltaMovement.x, verticalCollision ? 0.0 : deltaMovement.y, zc ? 0.0 : deltaMovement.z);
        walkDist += (float) Math.sqrt(moved.x * moved.x + moved.z * moved.z) * 0.6f;
    }

    /**
     * Always clips x before z; vanilla clips z first when the z move is the larger, and also
     * collides with entities and the world border, which are ignored here.
     */
    protected Vec3 collide(Vec3 delta) {
        List<AABB> boxes = blockBoxes(getBoundingBox().expandTowards(delta));
        AABB box = getBoundingBox();
        double dy = clipAxis(boxes, box, delta.y, 1);
        box = box.move(0, dy, 0);
        double dx = clipAxis(boxes, box, delta.x, 0);
        box = box.move(dx, 0, 0);
        double dz = clipAxis(boxes, box, delta.z, 2);
        return new Vec3(dx, dy, dz);
    }

    private List<AABB> blockBoxes(AABB area) {
        List<AABB> out = new ArrayList<>();
        int x0 = Mth.floor(area.minX) - 1, x1 = Mth.floor(area.maxX) + 1, y0 = Mth.floor(area.minY) - 1, y1 = Mth.floor(area.maxY) + 1;
        int z0 = Mth.floor(area.minZ) - 1, z1 = Mth.floor(area.maxZ) + 1;
        for (int x = x0; x <= x1; x++) for (int y = y0; y <= y1; y++) for (int z = z0; z <= z1; z++) {
            BlockPos pos = new BlockPos(x, y, z);
            BlockState state = level.getBlockState(pos);
            if (state.isAir()) continue;
            net.minecraft.world.phys.shapes.VoxelShape shape = state.getCollisionShape(level, pos, net.minecraft.world.phys.shapes.CollisionContext.of(this));
            // Each block's collision shape is cut down to its bounds, so a partial shape such as
            // stairs blocks as one full box, while vanilla tests the shape's parts.
            if (!shape.isEmpty()) out.add(shape.bounds().move(pos));
        }
        return out;
    }

    private static double clipAxis(List<AABB> boxes, AABB box, double d, int axis) {
        if (d == 0.0) return 0.0;
        for (AABB b : boxes) {
            if (axis != 0 && (b.maxX <= box.minX + 1e-7 || b.minX >= box.maxX - 1e-7)) continue;
            if (axis != 1 && (b.maxY <= box.minY + 1e-7 || b.minY >= box.maxY - 1e-7)) continue;
            if (axis != 2 && (b.maxZ <= box.minZ + 1e-7 || b.minZ >= box.maxZ - 1e-7)) continue;
            double bmin = axis == 0 ? b.minX : axis == 1 ? b.minY : b.minZ, bmax = axis == 0 ? b.maxX : axis == 1 ? b.maxY : b.maxZ;
            double min = axis == 0 ? box.minX : axis == 1 ? box.minY : box.minZ, max = axis == 0 ? box.maxX : axis == 1 ? box.maxY : box.maxZ;
            if (d > 0 && bmin >= max - 1e-7) d = Math.min(d, bmin - max);
            else if (d < 0 && bmax <= min + 1e-7) d = Math.max(d, bmax - min);
        }
        return d;
    }

    protected void checkFallDamage(double dy, boolean onGround, BlockState state, BlockPos pos) {
        if (onGround) {
            // Calls causeFallDamage directly; vanilla goes through the landed-on block's fallOn,
            // which lets blocks such as hay or slime change or cancel the damage.
            if (fallDistance > 0.0f && !level.isClientSide) causeFallDamage(fallDistance, 1.0f, damageSources().fall());
            resetFallDistance();
        } else if (dy < 0.0) {
            fallDistance -= (float) dy;
        }
    }

    public boolean causeFallDamage(float distance, float multiplier, DamageSource source) {
        // Vanilla first returns false with no effect for types in the fall-damage-immune tag; this
        // stub passes the fall on to passengers for every type.
        for (Entity p : passengers) p.causeFallDamage(distance, multiplier, source);
        return false;
    }

    // ---- box / dimensions ----
    public final AABB getBoundingBox() { return bb; }
    public final void setBoundingBox(AABB box) { bb = box; }
    public AABB getBoundingBoxForCulling() { return getBoundingBox(); }
    protected AABB makeBoundingBox() { return dimensions.makeBoundingBox(position); }
    public EntityDimensions getDimensions(Pose pose) { return type.getDimensions(); }
    public final float getBbWidth() { return dimensions.width(); }
    public final float getBbHeight() { return dimensions.height(); }
    public void refreshDimensions() {
        dimensions = getDimensions(getPose());
        eyeHeight = dimensions.eyeHeight();
        setBoundingBox(makeBoundingBox());
    }
    public Pose getPose() { return pose; }
    public void setPose(Pose pose) { this.pose = pose; refreshDimensions(); }
    public float getPickRadius() { return 0.0f; }
    public boolean shouldRenderAtSqrDistance(double d) {
        double size = getBoundingBox().getSize();
        if (Double.isNaN(size)) size = 1.0;
        size *= 64.0;
        return d < size * size;
    }

    public double distanceTo(Entity e) { return Math.sqrt(distanceToSqr(e)); }
    public double distanceToSqr(Entity e) { return distanceToSqr(e.position()); }
    public double distanceToSqr(Vec3 v) { return position.distanceToSqr(v); }
    public double distanceToSqr(double x, double y, double z) { return position.distanceToSqr(x, y, z); }

    // ---- tick ----
    public void tick() { baseTick(); }

    /**
     * Much less than vanilla's base tick: no fluid pushing, swimming state, lava damage,
     * powder-snow freezing or portal handling happen here.
     */
    public void baseTick() {
        if (vehicle != null && vehicle.isRemoved()) stopRiding();
        xOld = xo = getX(); yOld = yo = getY(); zOld = zo = getZ();
        xRotO = getXRot(); yRotO = getYRot();
        if (portalCooldown > 0) portalCooldown--;
        if (!level.isClientSide && remainingFireTicks > 0) {
            // Burning off 4 per tick can leave the count at -1 to -3 here (1 gives -3); vanilla
            // clears fire to 0 once it drops below zero.
            if (fireImmune()) setRemainingFireTicks(remainingFireTicks - 4);
            else {
                if (remainingFireTicks % 20 == 0) hurt(damageSources().onFire(), 1.0f);
                setRemainingFireTicks(remainingFireTicks - 1);
            }
        }
        if (!level.isClientSide && getY() < level.getMinBuildHeight() - 64) onBelowWorld();
        wasTouchingWater = touchesWater();
        firstTick = false;
    }

    /** Whether water in a block the box overlaps reaches up into the box (vanilla's fluid-height test, water only). */
    private boolean touchesWater() {
        AABB box = getBoundingBox().deflate(0.001);
        for (BlockPos pos : BlockPos.betweenClosed(Mth.floor(box.minX), Mth.floor(box.minY), Mth.floor(box.minZ), Mth.floor(box.maxX), Mth.floor(box.maxY), Mth.floor(box.maxZ))) {
            net.minecraft.world.level.material.FluidState fluid = level.getFluidState(pos);
            if (fluid.getType().isSame(net.minecraft.world.level.material.Fluids.WATER) && pos.getY() + fluid.getOwnHeight() >= box.minY) return true;
        }
        return false;
    }

    protected void onBelowWorld() { discard(); }

    public void rideTick() {
        setDeltaMovement(Vec3.ZERO);
        tick();
        if (vehicle != null) vehicle.positionRider(this);
    }

    protected void positionRider(Entity passenger) {
        // Sets the passenger's feet on the top of this box at the same x and z; vanilla uses the
        // vehicle's passenger attachment points and the rider's own attachment offset.
        if (hasPassenger(passenger)) passenger.setPos(getX(), getY() + getBbHeight(), getZ());
    }

    // ---- removal ----
    public void remove(RemovalReason reason) { setRemoved(reason); }
    public void discard() { remove(RemovalReason.DISCARDED); }
    protected void setRemoved(RemovalReason reason) {
        // Stops riding for every reason, where vanilla does so only for reasons that destroy, and
        // no level callback is told of the removal.
        if (removalReason == null) removalReason = reason;
        ejectPassengers();
        stopRiding();
    }
    public final boolean isRemoved() { return removalReason != null; }
    @Nullable public RemovalReason getRemovalReason() { return removalReason; }
    public void unsetRemoved() { removalReason = null; }
    public boolean isAlive() { return !isRemoved(); }
    public void onAddedToLevel() {}
    public void onRemovedFromLevel() {}
    /**
     * Vanilla also refuses to save a vehicle whose only passenger is a player; here passengers of
     * this entity do not matter.
     */
    public boolean shouldBeSaved() { return (removalReason == null || removalReason.shouldSave()) && !isPassenger(); }
    public void startSeenByPlayer(ServerPlayer player) {}
    public void stopSeenByPlayer(ServerPlayer player) {}

    // ---- damage ----
    public boolean hurt(DamageSource source, float amount) {
        if (isInvulnerableTo(source)) return false;
        markHurt();
        return false;
    }
    protected void markHurt() { hurtMarked = true; }
    public void setInvulnerable(boolean b) { invulnerable = b; }
    public boolean isInvulnerableTo(DamageSource source) {
        // Vanilla also blocks fall damage for types in the fall-damage-immune tag; this stub
        // checks only removal, invulnerability and fire.
        return isRemoved() || invulnerable && !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY) && !source.isCreativePlayer()
                || source.is(DamageTypeTags.IS_FIRE) && fireImmune();
    }
    public boolean isAttackable() { return true; }
    public boolean ignoreExplosion(net.minecraft.world.level.Explosion explosion) { return false; }
    public boolean isPickable() { return false; }
    public boolean isPushable() { return false; }
    public boolean canBeCollidedWith() { return false; }
    public boolean canCollideWith(Entity other) { return other.canBeCollidedWith() && !isPassengerOfSameVehicle(other); }
    public boolean canBeHitByProjectile() { return isAlive() && isPickable(); }
    public boolean isSpectator() { return false; }
    /** Allied means on the same scoreboard team; the stand-in has no teams (the mod makes none), so nothing is. */
    public boolean isAlliedTo(Entity other) { return false; }
    public boolean killedEntity(ServerLevel level, LivingEntity killed) { return true; }

    // ---- fire / freeze / air ----
    public boolean fireImmune() { return type.fireImmune(); }
    public void setRemainingFireTicks(int t) { remainingFireTicks = t; setSharedFlag(0, t > 0); }
    public void igniteForSeconds(float seconds) { igniteForTicks(Mth.floor(seconds * 20.0f)); }
    public void igniteForTicks(int ticks) { if (remainingFireTicks < ticks) setRemainingFireTicks(ticks); }
    public void clearFire() { setRemainingFireTicks(0); }
    public boolean isOnFire() { return !fireImmune() && (level.isClientSide ? getSharedFlag(0) : remainingFireTicks > 0); }
    public boolean displayFireAnimation() { return isOnFire() && !isSpectator(); }
    public int getTicksFrozen() { return entityData.get(DATA_TICKS_FROZEN); }
    public void setTicksFrozen(int t) { entityData.set(DATA_TICKS_FROZEN, t); }
    public int getTicksRequiredToFreeze() { return 140; }
    public boolean isFullyFrozen() { return getTicksFrozen() >= getTicksRequiredToFreeze(); }
    public void setAirSupply(int a) { airSupply = a; }
    public int getMaxAirSupply() { return 300; }
    public boolean isInWater() { return wasTouchingWater; }
    public boolean isInWaterOrBubble() { return isInWater(); }
    /**
     * Always false here; vanilla reports whether lava reaches into the entity's box.
     */
    public boolean isInLava() { return false; }

    // ---- flags ----
    protected boolean getSharedFlag(int bit) { return (entityData.get(DATA_SHARED_FLAGS_ID) & 1 << bit) != 0; }
    protected void setSharedFlag(int bit, boolean on) {
        byte b = entityData.get(DATA_SHARED_FLAGS_ID);
        entityData.set(DATA_SHARED_FLAGS_ID, (byte) (on ? b | 1 << bit : b & ~(1 << bit)));
    }
    public boolean isShiftKeyDown() { return getSharedFlag(1); }
    public void setShiftKeyDown(boolean b) { setSharedFlag(1, b); }
    public boolean isInvisible() { return getSharedFlag(5); }
    public void setInvisible(boolean b) { setSharedFlag(5, b); }
    public boolean isInvisibleTo(net.minecraft.world.entity.player.Player player) { return isInvisible() && !player.isSpectator(); }
    public boolean hasGlowingTag() { return glowingTag; }
    public void setGlowingTag(boolean b) { glowingTag = b; setSharedFlag(6, b); }
    public boolean isNoGravity() { return entityData.get(DATA_NO_GRAVITY); }
    public void setNoGravity(boolean b) { entityData.set(DATA_NO_GRAVITY, b); }
    public boolean isSilent() { return entityData.get(DATA_SILENT); }
    public void setSilent(boolean b) { entityData.set(DATA_SILENT, b); }

    // ---- drops (NeoForge's captureDrops) ----
    @Nullable private Collection<net.minecraft.world.entity.item.ItemEntity> captureDrops;
    @Nullable public Collection<net.minecraft.world.entity.item.ItemEntity> captureDrops(@Nullable Collection<net.minecraft.world.entity.item.ItemEntity> value) {
        Collection<net.minecraft.world.entity.item.ItemEntity> old = captureDrops; captureDrops = value; return old;
    }
    @Nullable public net.minecraft.world.entity.item.ItemEntity spawnAtLocation(net.minecraft.world.level.ItemLike item) { return spawnAtLocation(new net.minecraft.world.item.ItemStack(item), 0.0f); }
    @Nullable public net.minecraft.world.entity.item.ItemEntity spawnAtLocation(net.minecraft.world.item.ItemStack stack) { return spawnAtLocation(stack, 0.0f); }
    @Nullable public net.minecraft.world.entity.item.ItemEntity spawnAtLocation(net.minecraft.world.item.ItemStack stack, float yOffset) {
        if (stack.isEmpty() || level.isClientSide) return null;
        net.minecraft.world.entity.item.ItemEntity item = new net.minecraft.world.entity.item.ItemEntity(level, getX(), getY() + yOffset, getZ(), stack);
        item.setDefaultPickUpDelay();
        if (captureDrops != null) captureDrops.add(item); else level.addFreshEntity(item);
        return item;
    }

    // ---- sound / events ----
    public SoundSource getSoundSource() { return SoundSource.NEUTRAL; }
    public void playSound(SoundEvent sound, float volume, float pitch) {
        if (!isSilent()) level.playSound(null, getX(), getY(), getZ(), sound, getSoundSource(), volume, pitch);
    }

    // ---- passengers ----
    public boolean startRiding(Entity vehicle, boolean force) {
        if (vehicle == this.vehicle || vehicle == this) return false;
        for (Entity v = vehicle; v != null; v = v.vehicle) if (v == this) return false;
        if (!force && (!canRide(vehicle) || !vehicle.canAddPassenger(this))) return false;
        if (isPassenger()) stopRiding();
        setPose(Pose.STANDING);
        this.vehicle = vehicle;
        vehicle.addPassenger(this);
        vehicle.positionRider(this);
        return true;
    }
    /**
     * Vanilla also requires the boarding cooldown to have run out; this stub has no such cooldown.
     */
    protected boolean canRide(Entity vehicle) { return !isShiftKeyDown(); }
    protected boolean canAddPassenger(Entity passenger) { return passengers.isEmpty(); }
    protected void addPassenger(Entity passenger) { passengers.add(passenger); }
    protected void removePassenger(Entity passenger) { passengers.remove(passenger); }
    public void removeVehicle() {
        if (vehicle != null) { Entity v = vehicle; vehicle = null; v.removePassenger(this); }
    }
    public void stopRiding() { removeVehicle(); }
    public void ejectPassengers() { for (Entity p : new ArrayList<>(passengers)) p.stopRiding(); }
    public List<Entity> getPassengers() { return Collections.unmodifiableList(passengers); }
    public boolean hasPassenger(Entity e) { return passengers.contains(e); }
    public boolean isVehicle() { return !passengers.isEmpty(); }
    public boolean isPassenger() { return vehicle != null; }
    @Nullable public Entity getVehicle() { return vehicle; }
    public Entity getRootVehicle() { Entity e = this; while (e.vehicle != null) e = e.vehicle; return e; }
    @Nullable public LivingEntity getControllingPassenger() { return null; }
    public boolean isPassengerOfSameVehicle(Entity e) { return getRootVehicle() == e.getRootVehicle(); }
    public java.util.stream.Stream<Entity> getIndirectPassengersStream() { return passengers.stream().flatMap(p -> java.util.stream.Stream.concat(java.util.stream.Stream.of(p), p.getIndirectPassengersStream())); }
    public java.util.stream.Stream<Entity> getSelfAndPassengers() { return java.util.stream.Stream.concat(java.util.stream.Stream.of(this), getIndirectPassengersStream()); }

    // ---- teleport / dimension ----
    public void teleportTo(double x, double y, double z) {
        if (level instanceof ServerLevel) { moveTo(x, y, z, getYRot(), getXRot()); for (Entity p : passengers) positionRider(p); }
    }
    public boolean teleportTo(ServerLevel to, double x, double y, double z, Set<RelativeMovement> relative, float yRot, float xRot) {
        // Pitch is not clamped and passengers stay behind; vanilla clamps xRot to -90..90 and
        // moves passengers along within the same level.
        if (to == level) { moveTo(x, y, z, yRot, xRot); setYHeadRot(yRot); return true; }
        return changeDimension(new DimensionTransition(to, new Vec3(x, y, z), getDeltaMovement(), yRot, xRot, DimensionTransition.DO_NOTHING)) != null;
    }
    @Nullable
    public Entity changeDimension(DimensionTransition t) {
        if (!(level instanceof ServerLevel) || isRemoved()) return null;
        ServerLevel to = t.newLevel();
        if (to == level) { moveTo(t.pos().x, t.pos().y, t.pos().z, t.yRot(), t.xRot()); setDeltaMovement(t.speed()); t.postDimensionTransition().onTransition(this); return this; }
        List<Entity> riders = new ArrayList<>(passengers);
        ejectPassengers();
        Entity copy = type.create(to);
        if (copy == null) return null;
        copy.restoreFrom(this);
        copy.moveTo(t.pos().x, t.pos().y, t.pos().z, t.yRot(), t.xRot());
        copy.setDeltaMovement(t.speed());
        removeAfterChangingDimensions();
        to.addDuplicateEntity(copy);
        for (Entity r : riders) { Entity moved = r.changeDimension(new DimensionTransition(to, t.pos(), Vec3.ZERO, r.getYRot(), r.getXRot(), DimensionTransition.DO_NOTHING)); if (moved != null) moved.startRiding(copy, true); }
        t.postDimensionTransition().onTransition(copy);
        return copy;
    }
    protected void removeAfterChangingDimensions() { setRemoved(RemovalReason.CHANGED_DIMENSION); }
    public void restoreFrom(Entity other) {
        CompoundTag tag = other.saveWithoutId(new CompoundTag());
        tag.remove("Dimension");
        load(tag);
        portalCooldown = other.portalCooldown;
    }

    // ---- NBT ----
    public boolean saveAsPassenger(CompoundTag tag) {
        String id = getEncodeId();
        if (id == null || removalReason != null && !removalReason.shouldSave()) return false;
        tag.putString("id", id);
        saveWithoutId(tag);
        return true;
    }
    @Nullable protected final String getEncodeId() { net.minecraft.resources.ResourceLocation k = EntityType.getKey(type); return type.canSerialize() && k != null ? k.toString() : null; }

    public CompoundTag saveWithoutId(CompoundTag tag) {
        tag.put("Pos", doubles(getX(), getY(), getZ()));
        tag.put("Motion", doubles(deltaMovement.x, deltaMovement.y, deltaMovement.z));
        ListTag rot = new ListTag(); rot.add(FloatTag.valueOf(yRot)); rot.add(FloatTag.valueOf(xRot));
        tag.put("Rotation", rot);
        tag.putFloat("FallDistance", fallDistance);
        tag.putShort("Fire", (short) remainingFireTicks);
        tag.putShort("Air", (short) airSupply);
        tag.putBoolean("OnGround", onGround);
        tag.putBoolean("Invulnerable", invulnerable);
        tag.putInt("PortalCooldown", portalCooldown);
        tag.putUUID("UUID", uuid);
        // The name is written as plain text, so colours and other styling are lost; vanilla stores
        // the whole component as JSON.
        if (customName != null) tag.putString("CustomName", customName.getString());
        if (customNameVisible) tag.putBoolean("CustomNameVisible", true);
        if (isSilent()) tag.putBoolean("Silent", true);
        if (isNoGravity()) tag.putBoolean("NoGravity", true);
        if (glowingTag) tag.putBoolean("Glowing", true);
        if (getTicksFrozen() > 0) tag.putInt("TicksFrozen", getTicksFrozen());
        if (!tags.isEmpty()) { ListTag l = new ListTag(); for (String s : tags) l.add(StringTag.valueOf(s)); tag.put("Tags", l); }
        if (persistentData != null) tag.put("NeoForgeData", persistentData.copy());
        addAdditionalSaveData(tag);
        if (isVehicle()) {
            ListTag l = new ListTag();
            for (Entity p : passengers) { CompoundTag pt = new CompoundTag(); if (p.saveAsPassenger(pt)) l.add(pt); }
            if (!l.isEmpty()) tag.put("Passengers", l);
        }
        return tag;
    }

    private static ListTag doubles(double... ds) { ListTag l = new ListTag(); for (double d : ds) l.add(DoubleTag.valueOf(d)); return l; }

    public void load(CompoundTag tag) {
        ListTag pos = tag.getList("Pos", 6), motion = tag.getList("Motion", 6), rot = tag.getList("Rotation", 5);
        // Stored motion is used as is; vanilla zeroes any component larger than 10 in size and
        // throws on a non-finite position or rotation.
        if (motion.size() == 3) setDeltaMovement(motion.getDouble(0), motion.getDouble(1), motion.getDouble(2));
        if (pos.size() == 3) { setPosRaw(pos.getDouble(0), pos.getDouble(1), pos.getDouble(2)); xo = xOld = getX(); yo = yOld = getY(); zo = zOld = getZ(); }
        if (rot.size() == 2) { setYRot(rot.getFloat(0)); setXRot(rot.getFloat(1)); yRotO = getYRot(); xRotO = getXRot(); setYHeadRot(getYRot()); setYBodyRot(getYRot()); }
        fallDistance = tag.getFloat("FallDistance");
        remainingFireTicks = tag.getShort("Fire");
        if (tag.contains("Air")) airSupply = tag.getShort("Air");
        onGround = tag.getBoolean("OnGround");
        invulnerable = tag.getBoolean("Invulnerable");
        portalCooldown = tag.getInt("PortalCooldown");
        if (tag.hasUUID("UUID")) setUUID(tag.getUUID("UUID"));
        // Vanilla parses a JSON component here; this stub makes a literal component from the
        // stored string.
        if (tag.contains("CustomName", 8)) customName = Component.literal(tag.getString("CustomName"));
        customNameVisible = tag.getBoolean("CustomNameVisible");
        setSilent(tag.getBoolean("Silent"));
        setNoGravity(tag.getBoolean("NoGravity"));
        setGlowingTag(tag.getBoolean("Glowing"));
        setTicksFrozen(tag.getInt("TicksFrozen"));
        tags.clear();
        ListTag tl = tag.getList("Tags", 8);
        for (int i = 0; i < tl.size(); i++) tags.add(tl.getString(i));
        if (tag.contains("NeoForgeData", 10)) persistentData = tag.getCompound("NeoForgeData").copy();
        setPos(getX(), getY(), getZ());
        readAdditionalSaveData(tag);
    }

    public enum RemovalReason {
        KILLED(true, false), DISCARDED(true, false), UNLOADED_TO_CHUNK(false, true), UNLOADED_WITH_PLAYER(false, false), CHANGED_DIMENSION(false, false);
        private final boolean destroy, save;
        RemovalReason(boolean destroy, boolean save) { this.destroy = destroy; this.save = save; }
        public boolean shouldDestroy() { return destroy; }
        public boolean shouldSave() { return save; }
    }

    @Override public String toString() { return getClass().getSimpleName() + "['" + getName().getString() + "'/" + id + ", x=" + getX() + ", y=" + getY() + ", z=" + getZ() + "]"; }
}
