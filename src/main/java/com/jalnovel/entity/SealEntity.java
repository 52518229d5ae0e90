package com.jalnovel.entity;

import com.jalnovel.amulet.ability.seal.Openings;
import com.jalnovel.client.CameraShake;
import com.jalnovel.registry.ModEntities;
import com.jalnovel.seal.SealBarrierBlock;
import com.jalnovel.util.ClientSide;
import com.jalnovel.util.Sounds;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.entity.IEntityWithComplexSpawn;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

import org.jetbrains.annotations.Nullable;

/**
 * A seal laid over the cells of an opening's plane.
 *
 * <p>On the server it writes barrier panes outward from the anchor as its front spreads, watches one of them, and
 * dissolves them all when it shatters at its end tick. Its owner can shatter it early by shift left-clicking a pane.
 * On the client it draws the spreading front, the shatter and the camera shakes.</p>
 */
public class SealEntity extends Entity implements IEntityWithComplexSpawn {

	/** How far the front spreads per tick, in plane-distance units. */
	public static final int SPREAD_PER_TICK = 2;
	/** How long the shatter lasts after the end tick before the entity is discarded. */
	public static final int SHATTER_TICKS = 14;
	/** Ticks before the end at which the first warning sounds; two more follow at 40 and 20. */
	public static final int WARN_TICKS = 60;
	/** How far the plane sits inside the anchor cell, so it does not z-fight the pane faces. */
	public static final double INSET = 0.0625;

	private static final int PANE_GRACE_TICKS = 40;
	private static final int MAX_MARKS = 6;

	private static final EntityDataAccessor<Integer> DATA_END = SynchedEntityData.defineId(SealEntity.class, EntityDataSerializers.INT);

	/** One disc on the plane, in the pane's coordinates — radius 1.0 = a full cell. */
	public record Mark(float u, float v, float radius, int depth) {
	}

	/** The marks and the rim of the covered cells. Rim segments are packed as (u0, v0, u1, v1, depth). */
	public record Layout(List<Mark> marks, float[] rim, int deepest) {
	}

	/** The plane that was covered, as cell coordinates on it. */
	private Direction facing = Direction.UP;
	private BlockPos anchor = BlockPos.ZERO;
	private int[] us = {}, vs = {}, depths = {};
	/** Computed once, cached. */
	private @Nullable Layout layout;

	/** The owner — the only one who can shatter it early. Without one, nobody can. */
	private @Nullable UUID ownerId;

	/** Server-side state. Persisted, so a world reload mid-bloom does not re-run the bloom. */
	private int placed;
	/** The pane whose loss shatters the seal. */
	private int watched = -1;
	private boolean broken;

	/** Client-side one-shot: the shatter. */
	private boolean scattered;

	public SealEntity(EntityType<? extends SealEntity> type, Level level) {
		super(type, level);
		this.noPhysics = true;
	}

	public SealEntity(ServerLevel level, ServerPlayer owner, Openings.Opening cut, int until) {
		this(ModEntities.SEAL.get(), level);
		this.ownerId = owner.getUUID();
		this.facing = cut.facing();
		this.anchor = cut.anchor();
		this.us = cut.us();
		this.vs = cut.vs();
		this.depths = cut.depths();
		// End is synced data, so an early shatter reaches the client's animation too.
		this.entityData.set(DATA_END, until);
		// The largest-room mark becomes the entity position. There must be at least one cell, or
		// there is no mark 0.
		Mark heart = layout().marks().get(0);
		Vec3 at = planePoint(heart.u(), heart.v());
		this.moveTo(at.x, at.y, at.z, 0, 0);
	}

	@Override
	protected void defineSynchedData(SynchedEntityData.Builder data) {
		// This is the value before the server's end tick arrives.
		data.define(DATA_END, 600);
	}

	// ── Shared read side ──

	public int endTick() {
		return entityData.get(DATA_END);
	}

	public Direction facing() {
		return facing;
	}

	public int size() {
		return us.length;
	}

	public int u(int i) {
		return us[i];
	}

	public int v(int i) {
		return vs[i];
	}

	public int depth(int i) {
		return depths[i];
	}

	/** How far the front has spread so far, in plane-distance units. */
	public float spread(float pt) {
		return (tickCount + pt) * SPREAD_PER_TICK;
	}

	/** 0→1 over the {@link #SHATTER_TICKS} after the end tick. */
	public float shatter(float pt) {
		return Mth.clamp((tickCount + pt - endTick()) / (float) SHATTER_TICKS, 0, 1);
	}

	public BlockPos cell(int i) {
		return Openings.cell(anchor, facing.getAxis(), us[i], vs[i]);
	}

	/** A point on this plane, in cell units from the anchor, inset from the facing side. */
	public Vec3 planePoint(double u, double v) {
		Direction.Axis axis = facing.getAxis();
		// The plane lies INSET inside the anchor cell, on the facing side. For example, facing UP
		// puts it at anchor.y + 0.9375.
		double out = facing.getAxisDirection() == Direction.AxisDirection.POSITIVE ? 1.0 - INSET : INSET;
		return Vec3.atLowerCornerOf(anchor)
				.add(unit(axis).scale(out))
				.add(unit(Openings.uAxis(axis)).scale(u))
				.add(unit(Openings.vAxis(axis)).scale(v));
	}

	/** The unit vector along an axis. */
	public static Vec3 unit(Direction.Axis axis) {
		return new Vec3(axis == Direction.Axis.X ? 1 : 0, axis == Direction.Axis.Y ? 1 : 0, axis == Direction.Axis.Z ? 1 : 0);
	}

	// ── The covered set ──

	private static long key(int u, int v) {
		// u fills the high 32 bits and v is masked into the low 32, so a negative v does not
		// sign-extend over u. For example, u = -1, v = 2 gives 0xFFFFFFFF00000002.
		return ((long) u << 32) | (v & 0xFFFFFFFFL);
	}

	private @Nullable Set<Long> covered;

	private Set<Long> covered() {
		if (covered == null) {
			covered = new HashSet<>();
			for (int i = 0; i < us.length; i++)
				covered.add(key(us[i], vs[i]));
		}
		return covered;
	}

	/** Whether this seal was laid over {@code pos}. Exact, not an AABB — the seal is a plane, not a box. */
	public boolean covers(BlockPos pos) {
		Direction.Axis axis = facing.getAxis();
		// The plane coordinate must match first, or a cell on a parallel plane with the same (u,
		// v) would count.
		if (pos.get(axis) != anchor.get(axis)) return false;
		return covered().contains(key(pos.get(Openings.uAxis(axis)) - anchor.get(Openings.uAxis(axis)),
				pos.get(Openings.vAxis(axis)) - anchor.get(Openings.vAxis(axis))));
	}

	// ── The geometry ──

	/** The rim and the marks of the plane, computed once and cached. */
	public Layout layout() {
		if (layout == null) layout = lay();
		return layout;
	}

	/** Builds the rim from the cell edges that face uncovered cells, and fits up to {@link #MAX_MARKS} non-overlapping marks into the covered cells. */
	private Layout lay() {
		Set<Long> in = covered();
		int[][] around = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}};

		List<int[]> walls = new ArrayList<>();
		Set<Long> seenWall = new HashSet<>();
		// This allows at most four edges of five floats per cell. It is trimmed to the used length
		// below.
		float[] rim = new float[us.length * 4 * 5];
		int rim0 = 0, deepest = 0;
		for (int i = 0; i < us.length; i++) {
			int u = us[i], v = vs[i];
			deepest = Math.max(deepest, depths[i]);
			for (int r = -1; r <= 1; r++)
				for (int q = -1; q <= 1; q++)
					if (!in.contains(key(u + r, v + q)) && seenWall.add(key(u + r, v + q))) walls.add(new int[]{u + r, v + q});
			for (int[] a : around) {
				if (in.contains(key(u + a[0], v + a[1]))) continue;
				int at = rim0++ * 5;
				// For a = (1, 0) this gives the edge (u+1, v)–(u+1, v+1), and for a = (0, -1) it
				// gives (u, v)–(u+1, v).
				rim[at] = u + (a[0] > 0 ? 1 : 0);
				rim[at + 1] = v + (a[1] > 0 ? 1 : 0);
				rim[at + 2] = a[0] != 0 ? rim[at] : u + 1;
				rim[at + 3] = a[1] != 0 ? rim[at + 1] : v + 1;
				rim[at + 4] = depths[i];
			}
		}

		// ── The marks ──

		List<Mark> candidates = new ArrayList<>();
		for (int i = 0; i < us.length; i++) {
			candidates.add(new Mark(us[i] + 0.5f, vs[i] + 0.5f, room(walls, us[i] + 0.5f, vs[i] + 0.5f), depths[i]));
			// The shared corner of a fully covered 2x2 block is a candidate too.
			if (in.contains(key(us[i] + 1, vs[i])) && in.contains(key(us[i], vs[i] + 1)) && in.contains(key(us[i] + 1, vs[i] + 1))) {
				candidates.add(new Mark(us[i] + 1f, vs[i] + 1f, room(walls, us[i] + 1f, vs[i] + 1f), depths[i]));
			}
		}
		candidates.sort((a, b) -> Float.compare(b.radius(), a.radius()));

		List<Mark> marks = new ArrayList<>();
		for (Mark c : candidates) {
			// Candidates are sorted by descending room, so the first one with room under 1 ends
			// the search. The very first mark is always taken, whatever its room.
			if (marks.size() >= MAX_MARKS || (!marks.isEmpty() && c.radius() < 1f)) break;
			boolean ok = true;
			for (Mark m : marks)
				ok &= Mth.sqrt(Mth.square(m.u() - c.u()) + Mth.square(m.v() - c.v())) >= m.radius() + c.radius();
			if (ok) marks.add(c);
		}
		// Each mark is drawn a fixed margin larger than the room it was fitted to.
		marks.replaceAll(m -> new Mark(m.u(), m.v(), m.radius() + 0.4f, m.depth()));
		float[] trimmed = new float[rim0 * 5];
		System.arraycopy(rim, 0, trimmed, 0, trimmed.length);
		return new Layout(List.copyOf(marks), trimmed, deepest);
	}

	/** The distance from a point of the plane to the nearest uncovered cell. */
	private static float room(List<int[]> walls, float u, float v) {
		float d2 = Float.MAX_VALUE;
		for (int[] w : walls) {
			// This is the distance from the point to the wall cell's square, and it is 0 inside
			// it. For example, point (0.5, 0.5) and wall (1, 0) give du = 0.5 and dv = 0, so the
			// room is 0.5.
			float du = Math.max(Math.abs(u - (w[0] + 0.5f)) - 0.5f, 0);
			float dv = Math.max(Math.abs(v - (w[1] + 0.5f)) - 0.5f, 0);
			d2 = Math.min(d2, du * du + dv * dv);
		}
		return Mth.sqrt(d2);
	}

	/** The seal whose plane contains this block, owned by anyone. */
	public static @Nullable SealEntity at(Level level, BlockPos pos) {
		// A seal is found only when its box lies within 66 blocks of pos.
		for (SealEntity seal : level.getEntitiesOfClass(SealEntity.class, new AABB(pos).inflate(66))) {
			if (seal.covers(pos)) return seal;
		}
		return null;
	}

	public boolean isOwnedBy(Player player) {
		// A seal without an owner compares against null and is never owned.
		return player.getUUID().equals(ownerId);
	}

	/** Moves the end tick to now, so the seal shatters on its next tick. */
	public void shatterNow() {
		// This only moves the end earlier, never later. Once the end has passed it does nothing.
		if (tickCount < endTick()) entityData.set(DATA_END, tickCount);
	}

	// ── Server ──

	@Override
	public void tick() {
		super.tick();
		if (level().isClientSide) {
			clientTick();
			return;
		}

		ServerLevel level = (ServerLevel) level();
		Vec3 at = position();
		if (tickCount < endTick()) {
			if (tickCount == 1) {
				Sounds.play(level, at, SoundEvents.ENCHANTMENT_TABLE_USE, 1.2f, 0.7f);
				Sounds.play(level, at, SoundEvents.BEACON_POWER_SELECT, 0.8f, 1.4f);
				Sounds.play(level, at, SoundEvents.BOOK_PAGE_TURN, 1.2f, 0.6f);
			}
			if (placed < us.length) writeWave(level, at);
			// Once the bloom is done, check the watched pane every second; if it is gone, the seal shatters.
			else if (tickCount % 20 == 0 && (watched < 0 || !level.getBlockState(cell(watched)).is(SealBarrierBlock.block()))) shatterNow();
			// A warning at 60/40/20 ticks left.
			int left = endTick() - tickCount;
			// The pitch rises as the end nears: 1.0 at 60, about 1.33 at 40, about 1.67 at 20.
			if (left == WARN_TICKS || left == WARN_TICKS - 20 || left == WARN_TICKS - 40) Sounds.play(level, at, SoundEvents.AMETHYST_BLOCK_RESONATE, 1.0f, 2.0f - left / (float) WARN_TICKS);
		} else if (!broken) {
			shatter(level, at);
		}

		if (tickCount >= endTick() + SHATTER_TICKS) discard();
	}

	/** Places the panes the front has reached this tick. */
	private void writeWave(ServerLevel level, Vec3 at) {
		int reach = tickCount * SPREAD_PER_TICK;
		// Panes outlive the seal's end by the grace period.
		int grace = endTick() - tickCount + PANE_GRACE_TICKS;
		// Cells are placed in array order and the loop stops at the first one deeper than the
		// reach. The arrays must therefore be sorted by depth for the front to spread outward.
		while (placed < us.length && depths[placed] <= reach) {
			// The first pane that is actually placed becomes the watched one.
			if (SealBarrierBlock.seal(level, cell(placed), facing, grace) && watched < 0) watched = placed;
			placed++;
		}
		// The pitch goes from 0.7 toward 1.6 as the share of placed panes grows.
		if (tickCount % 2 == 0) Sounds.play(level, at, SoundEvents.AMETHYST_BLOCK_CHIME, 0.6f, 0.7f + 0.9f * placed / us.length);
		// This runs only on the tick the last pane lands; later ticks take the watch branch.
		if (placed == us.length) {
			Sounds.play(level, at, SoundEvents.IRON_DOOR_CLOSE, 1.0f, 0.6f);
			Sounds.play(level, at, SoundEvents.RESPAWN_ANCHOR_SET_SPAWN, 0.8f, 1.3f);
			Sounds.play(level, at, SoundEvents.BELL_RESONATE, 0.5f, 1.6f);
			Sounds.play(level, at, SoundEvents.ANVIL_LAND, 0.25f, 0.6f);
		}
	}

	private void shatter(ServerLevel level, Vec3 at) {
		// This is set before clearing, so the later discard's remove() does not dissolve the panes
		// again.
		broken = true;
		clearPanes(level);
		Sounds.play(level, at, SoundEvents.GLASS_BREAK, 1.2f, 0.7f);
		Sounds.play(level, at, SoundEvents.AMETHYST_CLUSTER_BREAK, 1.0f, 0.7f);
		Sounds.play(level, at, SoundEvents.BEACON_DEACTIVATE, 0.8f, 1.4f);
	}

	private void clearPanes(ServerLevel level) {
		for (int i = 0; i < placed; i++)
			SealBarrierBlock.dissolve(level, cell(i));
		// Reset so that a second clear has nothing left to dissolve.
		placed = 0;
	}

	@Override
	public void remove(RemovalReason reason) {
		// A seal destroyed before it shattered still takes its panes with it.
		if (!level().isClientSide && reason.shouldDestroy() && !broken) {
			broken = true;
			clearPanes((ServerLevel) level());
		}
		super.remove(reason);
	}

	// ── Client ──

	private void clientTick() {
		int loaded = us.length;
		// An empty seal, such as one loaded from mismatched arrays, draws nothing.
		if (loaded == 0) return;
		Layout baked = layout();
		Direction.Axis axis = facing.getAxis();
		Vec3 out = Vec3.atLowerCornerOf(facing.getNormal());
		int ending = endTick();

		if (tickCount < ending) {
			// Sparks along the spreading front.
			float front = spread(0);
			// Sparks stop once the front is past the deepest cell.
			if (front <= baked.deepest() + 2) {
				for (int i = 0; i < loaded; i++) {
					// Sparks appear only on the band the front crossed in the last tick, which is
					// SPREAD_PER_TICK wide.
					if (depths[i] > front || depths[i] <= front - 2) continue;
					if (random.nextInt(3) != 0) continue;
					Vec3 spot = planePoint(us[i] + random.nextDouble(), vs[i] + random.nextDouble());
					level().addParticle(ParticleTypes.ELECTRIC_SPARK, spot.x, spot.y, spot.z, out.x * 0.1, out.y * 0.1, out.z * 0.1);
				}
			}

			// A few drifting motes over the cells the front has reached.
			for (int n = 0; n < 1 + loaded / 96; n++) {
				int i = random.nextInt(loaded);
				if (depths[i] > front) continue;
				Vec3 spot = planePoint(us[i] + random.nextDouble(), vs[i] + random.nextDouble());
				double d = random.nextBoolean() ? 0.02 : -0.02;
				level().addParticle(ParticleTypes.END_ROD, spot.x, spot.y, spot.z, out.x * d, out.y * d, out.z * d);
			}

			if (tickCount % 70 == 20) {
				level().playLocalSound(getX(), getY(), getZ(), SoundEvents.BEACON_AMBIENT, SoundSource.PLAYERS, 0.7f, 0.6f, false);
			}
		} else if (!scattered) {
			// This is client-only and not saved, so the shatter is drawn once per client instance.
			scattered = true;
			// The shatter: glass shards and motes from the cells, and a flash at the heart.
			BlockParticleOption shards = new BlockParticleOption(ParticleTypes.BLOCK, Blocks.MAGENTA_STAINED_GLASS.defaultBlockState());
			// Large seals scatter from at most about 160 cells.
			int step = Math.max(1, loaded / 160);
			for (int i = random.nextInt(step); i < loaded; i += step) {
				Vec3 spot = planePoint(us[i] + 0.5, vs[i] + 0.5);
				level().addParticle(shards, spot.x, spot.y, spot.z, random.nextGaussian() * 0.12, random.nextGaussian() * 0.12, random.nextGaussian() * 0.12);
				level().addParticle(ParticleTypes.END_ROD, spot.x, spot.y, spot.z, random.nextGaussian() * 0.06, random.nextGaussian() * 0.06, random.nextGaussian() * 0.06);
			}
			Vec3 heart = position();
			level().addParticle(ParticleTypes.FLASH, heart.x, heart.y, heart.z, 0, 0, 0);

			ClientSide.run(() -> () -> CameraShake.from(heart, 0.9f, 20.0, 10));
		}

		// One shake when the front has crossed the deepest cell.
		int crosses = Mth.ceil(baked.deepest() / (float) SPREAD_PER_TICK) + 1;
		if (tickCount == crosses && tickCount < ending) {
			Vec3 heart = position();
			ClientSide.run(() -> () -> CameraShake.from(heart, 0.7f, 18.0, 8));
		}
	}

	// ── Sync ──

	@Override
	public void writeSpawnData(RegistryFriendlyByteBuf buf) {
		// The age is sent along, so a client that starts tracking mid-bloom draws the front and
		// shatter at the server's progress.
		buf.writeVarInt(tickCount);
		buf.writeEnum(facing);
		buf.writeBlockPos(anchor);
		buf.writeVarInt(us.length);
		for (int i = 0; i < us.length; i++) {
			// Offsets go out as single bytes, and readByte sign-extends them. Only offsets from
			// -128 to 127 reach the client unchanged.
			buf.writeByte(us[i]);
			buf.writeByte(vs[i]);
			buf.writeVarInt(depths[i]);
		}
	}

	@Override
	public void readSpawnData(RegistryFriendlyByteBuf buf) {
		this.tickCount = buf.readVarInt();
		this.facing = buf.readEnum(Direction.class);
		this.anchor = buf.readBlockPos();
		int n = Math.min(buf.readVarInt(), 1024);
		us = new int[n];
		vs = new int[n];
		depths = new int[n];
		for (int i = 0; i < n; i++) {
			us[i] = buf.readByte();
			vs[i] = buf.readByte();
			depths[i] = buf.readVarInt();
		}
		// These caches derive from the cell arrays and must be rebuilt after the sync.
		layout = null;
		covered = null;
	}

	// ── NBT ──

	@Override
	protected void addAdditionalSaveData(CompoundTag tag) {
		tag.putInt("Age", tickCount);
		tag.putInt("End", endTick());
		tag.putInt("Placed", placed);
		tag.putInt("Watched", watched);
		tag.putBoolean("Broken", broken);
		tag.putInt("Facing", facing.get3DDataValue());
		tag.put("Anchor", NbtUtils.writeBlockPos(anchor));
		tag.putIntArray("U", us);
		tag.putIntArray("V", vs);
		tag.putIntArray("Depth", depths);
		if (ownerId != null) tag.putUUID("Owner", ownerId);
	}

	@Override
	protected void readAdditionalSaveData(CompoundTag tag) {
		tickCount = tag.getInt("Age");
		entityData.set(DATA_END, tag.getInt("End"));
		broken = tag.getBoolean("Broken");
		facing = Direction.from3DDataValue(tag.getInt("Facing"));
		anchor = NbtUtils.readBlockPos(tag, "Anchor").orElse(blockPosition());
		us = tag.getIntArray("U");
		vs = tag.getIntArray("V");
		depths = tag.getIntArray("Depth");
		// Mismatched arrays are dropped whole. The seal is then empty, watched clamps to -1, and
		// the seal shatters at the next check.
		if (vs.length != us.length || depths.length != us.length) {
			us = vs = depths = new int[0];
		}
		placed = Mth.clamp(tag.getInt("Placed"), 0, us.length);
		watched = Mth.clamp(tag.getInt("Watched"), -1, us.length - 1);
		ownerId = tag.hasUUID("Owner") ? tag.getUUID("Owner") : null;
		// These caches derive from the cell arrays and must be rebuilt after a load.
		layout = null;
		covered = null;
	}

	// ── Culling — the plane reaches far beyond the entity's own bounding box ──

	@Override
	public AABB getBoundingBoxForCulling() {
		// Culling centres on the first cell's middle, not on the entity box. The pad covers the
		// spread plane.
		double pad = 34.0;
		Vec3 heart = planePoint(0.5, 0.5);
		return new AABB(heart, heart).inflate(pad);
	}

	@Override
	public boolean shouldRenderAtSqrDistance(double distance) {
		return distance < 160 * 160;
	}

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
	protected boolean canRide(Entity entity) {
		return false;
	}

	// ── Breaking early: the owner shift left-clicks a pane ──

	@EventBusSubscriber(modid = "jalnovel")
	public static final class Events {
		private Events() {}

		@SubscribeEvent
		public static void onLeftClickBlock(PlayerInteractEvent.LeftClickBlock event) {
			Player player = event.getEntity();
			Level level = event.getLevel();
			// Only server-side shift-clicks on a pane are handled.
			if (level.isClientSide || !player.isShiftKeyDown() || !level.getBlockState(event.getPos()).is(SealBarrierBlock.block())) return;
			SealEntity seal = SealEntity.at(level, event.getPos());
			// Owned → shatter it; anyone else → the event is left alone, so the click goes on as usual.
			if (seal != null && seal.isOwnedBy(player)) seal.shatterNow();
		}
	}
}
