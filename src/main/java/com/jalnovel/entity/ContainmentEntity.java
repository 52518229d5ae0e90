package com.jalnovel.entity;

import com.jalnovel.amulet.AbilityCooldowns;
import com.jalnovel.amulet.AbilityOrigin;
import com.jalnovel.client.CameraShake;
import com.jalnovel.client.ContainmentClient;
import com.jalnovel.registry.ModEntities;
import com.jalnovel.util.ClientSide;
import com.jalnovel.util.Sounds;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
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
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.entity.IEntityWithComplexSpawn;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

/**
 * A box of walls spreading out from its owner. Once it reaches full size the
 * reach locks and every living entity inside is held within the walls until
 * the hold ends; the entity is removed [FADE_TICKS] after that.
 */
public class ContainmentEntity extends Entity implements IEntityWithComplexSpawn {

	private static final EntityDataAccessor<Float> DATA_MOST =
			SynchedEntityData.defineId(ContainmentEntity.class, EntityDataSerializers.FLOAT);
	/** Locked reach, negative while still spreading. */
	private static final EntityDataAccessor<Float> DATA_SET =
			SynchedEntityData.defineId(ContainmentEntity.class, EntityDataSerializers.FLOAT);
	private static final EntityDataAccessor<Integer> DATA_END =
			SynchedEntityData.defineId(ContainmentEntity.class, EntityDataSerializers.INT);
	/** Where the wall last struck something, relative to the center. */
	private static final EntityDataAccessor<Vector3f> DATA_IMPACT =
			SynchedEntityData.defineId(ContainmentEntity.class, EntityDataSerializers.VECTOR3);
	private static final EntityDataAccessor<Integer> DATA_IMPACT_TICK =
			SynchedEntityData.defineId(ContainmentEntity.class, EntityDataSerializers.INT);

	/** Starting reach from the center [blocks]. */
	public static final float START_REACH = 1.5F;
	/** The curtain's expansion rate [blocks / tick]. */
	public static final float GROW_PER_TICK = 0.5F;
	/** Ticks between the end of the hold and removal. */
	public static final int FADE_TICKS = 20;
	/** Offset of the center above the owner's feet. */
	private static final double CENTER_HEIGHT = 1.0;
	/** Players are only corrected once the overlap on some axis reaches this much. */
	private static final double PLAYER_SLACK = 0.75;

	/** The live barrier of each owner. */
	private static final Map<UUID, ContainmentEntity> ACTIVE = new HashMap<>();

	@Nullable
	private UUID ownerId;
	@Nullable
	private AbilityOrigin ability;
	private int holdTicks;
	private int cooldownTicks;

	private final Set<LivingEntity> held = new LinkedHashSet<>();
	public boolean holdsLocalPlayer;

	/** Client ticks at which the reach locked and the last impact arrived. */
	private int clientSetTick = -1000;
	private int clientImpactTick = -1000;

	public ContainmentEntity(EntityType<? extends ContainmentEntity> type, Level level) {
		super(type, level);
		// The walls move through blocks and aren't pushed out of them.
		this.noPhysics = true;
	}

	public ContainmentEntity(ServerLevel level, ServerPlayer owner, float most,
	                         int holdTicks, @Nullable AbilityOrigin ability, int cooldownTicks) {
		this(ModEntities.CONTAINMENT.get(), level);
		this.ownerId = owner.getUUID();
		this.ability = ability;
		this.holdTicks = holdTicks;
		this.cooldownTicks = cooldownTicks;
		this.moveTo(owner.getX(), owner.getY() + CENTER_HEIGHT, owner.getZ(), 0.0F, 0.0F);
		// Never smaller than the starting reach.
		this.entityData.set(DATA_MOST, Math.max(most, START_REACH));
		// Replaces any earlier barrier of this owner in the map.
		ACTIVE.put(ownerId, this);
	}

	/** The player's live barrier, if any. */
	@Nullable
	public static ContainmentEntity of(ServerPlayer player) {
		ContainmentEntity walls = ACTIVE.get(player.getUUID());
		// A barrier that is registered but already released or removed counts as none.
		return walls != null && !walls.isRemoved() && walls.isHolding() ? walls : null;
	}

	@Override
	protected void defineSynchedData(SynchedEntityData.Builder builder) {
		builder.define(DATA_MOST, 10.0F);
		builder.define(DATA_SET, -1.0F);
		// The end tick stays at Integer.MAX_VALUE while spreading, so the barrier counts as
		// holding, fall(float) stays 0, and removal never triggers until set() runs.
		builder.define(DATA_END, Integer.MAX_VALUE);
		builder.define(DATA_IMPACT, new Vector3f());
		builder.define(DATA_IMPACT_TICK, -1000);
	}

	@Override
	public void onSyncedDataUpdated(EntityDataAccessor<?> key) {
		super.onSyncedDataUpdated(key);
		// Only a non-negative value marks the lock, since the spreading state is stored as a
		// negative reach.
		if (DATA_SET.equals(key) && entityData.get(DATA_SET) >= 0.0F) {
			clientSetTick = tickCount;
		}
		if (DATA_IMPACT_TICK.equals(key)) {
			clientImpactTick = tickCount;
		}
	}

	// -- synced state ----------------------------------------------------------------

	public float most() {
		return entityData.get(DATA_MOST);
	}

	public boolean isSpreading() {
		return entityData.get(DATA_SET) < 0.0F;
	}

	public int endTick() {
		return entityData.get(DATA_END);
	}

	public boolean isHolding() {
		return this.tickCount < endTick();
	}

	/**
	 * The radius: growing linearly from the start reach up to the most
	 * until locked, then the locked reach.
	 */
	public float reach(float partialTick) {
		float set = entityData.get(DATA_SET);
		// With the defaults (start 1.5, 0.5 per tick) and a most of 10, the reach hits 10 at
		// tickCount 17 and is clamped there.
		return set >= 0.0F ? set : Math.min(most(), START_REACH + GROW_PER_TICK * (tickCount + partialTick));
	}

	/** The walled volume: a box of the current reach around the center. */
	public AABB walls(float partialTick) {
		return new AABB(position(), position()).inflate(reach(partialTick));
	}

	/** Release progress: 0 until the hold ends, rising to 1 over [FADE_TICKS]. */
	public float fall(float partialTick) {
		return Mth.clamp((tickCount + partialTick - endTick()) / (float) FADE_TICKS, 0.0F, 1.0F);
	}

	/** Client ticks since the reach locked. */
	public float sinceSet(float partialTick) {
		return tickCount - clientSetTick + partialTick;
	}

	/** Client ticks since the last impact. */
	public float sinceImpact(float partialTick) {
		return tickCount - clientImpactTick + partialTick;
	}

	/** The last impact point relative to the center. */
	public Vector3f impactPoint() {
		return entityData.get(DATA_IMPACT);
	}

	/** Ticks left in the hold; 0 while still spreading. */
	public int ticksLeft() {
		return isSpreading() ? 0 : Math.max(0, endTick() - tickCount);
	}

	// -- containment math ------------------------------------------------------------

	/**
	 * The smallest shift per axis that moves a box back inside the walls. An
	 * axis on which the box is at least as large as the walls is left alone.
	 */
	public static Vec3 correction(AABB body, AABB walls) {
		return new Vec3(
				correction(body.minX, body.maxX, walls.minX, walls.maxX),
				correction(body.minY, body.maxY, walls.minY, walls.maxY),
				correction(body.minZ, body.maxZ, walls.minZ, walls.maxZ));
	}

	private static double correction(double min, double max, double lo, double hi) {
		// A box at least as wide as the walls cannot fit, so it isn't moved. For example, a body
		// spanning 0 to 2 inside walls spanning 1 to 10 gets +1, and one spanning 9.5 to 10.5 gets
		// -0.5.
		if (max - min >= hi - lo) return 0.0;
		if (min < lo) return lo - min;
		if (max > hi) return hi - max;
		return 0.0;
	}

	// -- state changes ---------------------------------------------------------------

	/**
	 * At full size: lock the reach, start the hold, and ring out the arrival.
	 */
	public void set() {
		if (!isSpreading()) return;
		entityData.set(DATA_SET, reach(0.0F));
		// With holdTicks of 0 the hold ends on this same tick, and tick() lets go right away.
		entityData.set(DATA_END, tickCount + holdTicks);
		Vec3 at = position();
		Sounds.play(level(), at, SoundEvents.IRON_DOOR_CLOSE, 4.0F, 0.5F);
		Sounds.play(level(), at, SoundEvents.BELL_RESONATE, 4.0F, 0.7F);
		Sounds.play(level(), at, SoundEvents.BEACON_POWER_SELECT, 4.0F, 0.6F);
		Sounds.play(level(), at, SoundEvents.ANVIL_LAND, 1.2F, 0.5F);
	}

	/** Early release: end the hold now and let go of everything held. */
	public void drop() {
		if (!isHolding()) return;
		entityData.set(DATA_END, tickCount);
		fall(position());
	}

	@Override
	public void tick() {
		super.tick();
		if (level().isClientSide) {
			clientTick();
			return;
		}

		Vec3 at = position();
		if (this.tickCount == 1) {
			Sounds.play(level(), at, SoundEvents.RESPAWN_ANCHOR_CHARGE, 1.5F, 0.6F);
			Sounds.play(level(), at, SoundEvents.BEACON_ACTIVATE, 1.5F, 0.7F);
			Sounds.play(level(), at, SoundEvents.ILLUSIONER_PREPARE_MIRROR, 1.2F, 0.6F);
		}

		if (isSpreading()) {
			float reach = reach(0.0F);
			if (reach >= most()) {
				set();
			} else if (this.tickCount % 6 == 0) {
				// Pitch rises as it grows.
				Sounds.play(level(), at, SoundEvents.AMETHYST_BLOCK_CHIME, 2.5F, 0.5F + reach / most());
			}
		}

		if (isHolding()) {
			// Gather more often while still spreading.
			if (this.tickCount % (isSpreading() ? 4 : 10) == 0) gather();
			// Runs every tick, while gathering only happens every 4th tick while spreading or
			// every 10th once locked.
			hold();
		} else if (!held.isEmpty() || ACTIVE.get(ownerId) == this) {
			// The hold is over: let go.
			fall(at);
		}

		// For example, a hold ending at tick 37 is removed at tick 57.
		if (this.tickCount - FADE_TICKS >= endTick()) {
			discard();
		}
	}

	/**
	 * Latch every living entity, other than armor stands, whose center is
	 * currently between the walls.
	 */
	private void gather() {
		AABB walls = walls(0.0F);
		// Only entities whose center is inside are latched. Once latched, an entity stays held
		// even if it later ends up outside, and hold() pushes it back in.
		held.addAll(level().getEntitiesOfClass(LivingEntity.class, walls,
				e -> e.isAlive() && !e.isSpectator() && !(e instanceof ArmorStand)
						&& walls.contains(e.getBoundingBox().getCenter())));
	}

	/**
	 * Push every held entity back inside the walls and strike where it meets
	 * them; entities that are gone, dead, spectating or elsewhere are dropped.
	 */
	private void hold() {
		AABB walls = walls(0.0F);
		Iterator<LivingEntity> it = held.iterator();
		while (it.hasNext()) {
			LivingEntity e = it.next();
			if (e.isRemoved() || !e.isAlive() || e.isSpectator() || e.level() != level()) {
				it.remove();
				continue;
			}
			Vec3 out = correction(e.getBoundingBox(), walls);
			// Skips shifts shorter than about 1.0E-4 blocks.
			if (out.lengthSqr() < 1.0E-8) continue;

			if (e instanceof ServerPlayer player) {
				// Small overlaps are left alone for players.
				if (Math.max(Math.abs(out.x), Math.max(Math.abs(out.y), Math.abs(out.z))) < PLAYER_SLACK) continue;
				player.stopRiding();
				// A server player's position follows the client's movement, so the move is sent as
				// a teleport rather than a plain setPos.
				player.connection.teleport(player.getX() + out.x, player.getY() + out.y,
						player.getZ() + out.z, player.getYRot(), player.getXRot());
				player.setDeltaMovement(Vec3.ZERO);
			} else {
				Entity root = e.getRootVehicle();
				// Moving a mount that a player steers would fight that player's client. Otherwise
				// the whole stack is moved together through its root.
				if (root != e && root.getControllingPassenger() instanceof ServerPlayer) {
					// A player controls the mount: dismount and move only
					// this entity.
					e.stopRiding();
					root = e;
				}
				root.setPos(root.getX() + out.x, root.getY() + out.y, root.getZ() + out.z);
				// Inelastic contact: the into-wall component dies per axis.
				Vec3 dm = root.getDeltaMovement();
				root.setDeltaMovement(out.x != 0.0 ? 0.0 : dm.x,
						out.y != 0.0 ? 0.0 : dm.y, out.z != 0.0 ? 0.0 : dm.z);
				if (e instanceof Mob mob) {
					mob.getNavigation().stop(); // stop walking into it
				}
			}
			// The impact point is the entity's center after the shift.
			strike(e.getBoundingBox().getCenter().add(out));
		}
	}

	private void strike(Vec3 at) {
		// At most one impact every 5 ticks. The -1000 default lets the first strike through.
		if (this.tickCount - entityData.get(DATA_IMPACT_TICK) < 5) return;
		entityData.set(DATA_IMPACT, at.subtract(position()).toVector3f());
		entityData.set(DATA_IMPACT_TICK, tickCount);
		Sounds.play(level(), at, SoundEvents.AMETHYST_BLOCK_HIT, 1.0F, 0.6F);
		Sounds.play(level(), at, SoundEvents.RESPAWN_ANCHOR_DEPLETE.value(), 0.4F, 1.6F);
	}

	/** Let go of everything and end the hold. */
	private void fall(Vec3 at) {
		held.clear();
		// A newer barrier for the same owner may have replaced this one in ACTIVE; only the
		// current entry is removed, so an older barrier never unregisters a newer one.
		if (ownerId != null && ACTIVE.get(ownerId) == this) {
			ACTIVE.remove(ownerId);
		}
		Sounds.play(level(), at, SoundEvents.BEACON_DEACTIVATE, 4.0F, 0.7F);
		Sounds.play(level(), at, SoundEvents.GLASS_BREAK, 4.0F, 0.6F);
		Sounds.play(level(), at, SoundEvents.AMETHYST_CLUSTER_BREAK, 4.0F, 0.6F);

		// The cooldown starts at release, not at removal.
		net.minecraft.server.MinecraftServer server = getServer();
		ServerPlayer owner = ownerId != null && server != null
				? server.getPlayerList().getPlayer(ownerId) : null;
		if (owner != null && ability != null && cooldownTicks > 0) {
			AbilityCooldowns.start(owner, ability, cooldownTicks);
		}
	}

	@Override
	public void onRemovedFromLevel() {
		super.onRemovedFromLevel();
		// Removed while still active: let go.
		if (!level().isClientSide && ownerId != null && ACTIVE.get(ownerId) == this) {
			fall(position());
		}
	}

	// -- client -----------------------------------------------------------------------

	private void clientTick() {
		ClientSide.run(() -> () -> ContainmentClient.tick(this));

		Vec3 at = position();
		if (this.tickCount == 1) {
			// A ring of sparks just above the owner's feet.
			for (int i = 0; i < 64; i++) {
				double a = i * Mth.TWO_PI / 64.0;
				level().addParticle(ParticleTypes.END_ROD, at.x, at.y - CENTER_HEIGHT + 0.2,
						at.z, Math.cos(a) * 0.45, 0.02, Math.sin(a) * 0.45);
			}
			ClientSide.run(() -> () -> CameraShake.from(at, 1.0F, 20.0, 12));
		}
		// Shake when the reach locks and when the hold ends, farther for a larger reach.
		if (this.tickCount == clientSetTick + 1 || this.tickCount == endTick()) {
			// For example, a reach of 10 shakes cameras within 34 blocks.
			double range = reach(0.0F) * 1.8 + 16.0;
			ClientSide.run(() -> () ->
					CameraShake.from(at, 1.6F, range, 14));
		}
	}

	// -- network / save --------------------------------------------------------------

	@Override
	public void writeSpawnData(RegistryFriendlyByteBuf buffer) {
		buffer.writeVarInt(this.tickCount);
	}

	@Override
	public void readSpawnData(RegistryFriendlyByteBuf buffer) {
		// Resumes the server's tick count so a client that starts tracking late computes the same
		// spreading reach and timings.
		this.tickCount = buffer.readVarInt();
	}

	@Override
	public AABB getBoundingBoxForCulling() {
		return walls(1.0F).inflate(2.0);
	}

	@Override
	public boolean shouldRenderAtSqrDistance(double distanceSqr) {
		// Render up to 256 blocks away.
		return distanceSqr < 256.0 * 256.0;
	}

	@Override protected void readAdditionalSaveData(CompoundTag tag) {}
	@Override protected void addAdditionalSaveData(CompoundTag tag) {}
	/**
	 * The ACTIVE map lives only in memory, so neither it nor the barrier is restored after a
	 * restart.
	 */
	@Override public boolean shouldBeSaved() { return false; } // never survives a restart
	@Override public boolean isAttackable() { return false; }
	@Override public boolean hurt(DamageSource source, float amount) {
		return false;
	}
	@Override public boolean isPickable() { return false; }
	@Override public boolean isPushable() { return false; }
	@Override public boolean canBeCollidedWith() { return false; }
	@Override protected boolean canRide(Entity vehicle) { return false; }
}
