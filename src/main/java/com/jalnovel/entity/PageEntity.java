package com.jalnovel.entity;

import com.jalnovel.amulet.ability.Summons;
import com.jalnovel.amulet.ability.librarian.PageAim;
import com.jalnovel.amulet.ability.librarian.PageLoad;
import com.jalnovel.amulet.ability.librarian.PageLook;
import com.jalnovel.amulet.ability.librarian.PageStrike;
import com.jalnovel.client.PaperCutsClient;
import com.jalnovel.network.FxPacket;
import com.jalnovel.registry.ModEntities;
import com.jalnovel.util.ClientSide;
import com.jalnovel.util.Easing;
import com.jalnovel.util.ModDamage;
import com.jalnovel.util.Sounds;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ItemParticleOption;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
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
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.EventHooks;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

/**
 * One paper page, held in a fan in front of the thrower and then flung at
 * whatever they were looking at.
 *
 * <h2>Flight</h2>
 * No gravity and no drag. A page leaves the hand at launch speed and then
 * accelerates up to a cap. While guided, each tick it bends its heading toward
 * a synced aim point that drifts after the target until the page commits.
 */
public class PageEntity extends Projectile implements Summons.Owned {

    /** Default number of pages in a volley. */
    public static final int VOLLEY = 3;

    /** Ticks a page takes to slide into the fan. */
    public static final int APPEAR_TICKS = 3;

    /** Tick at which the client plays the impact frame for the first page. */
    public static final int IMPACT_TICK = 3;

    /** Tick after spawning at which the first page of a volley fires. */
    public static final int FIRE_TICK = 5;

    /** Ticks between launches. */
    public static final int FIRE_STAGGER = 2;

    /** Ghost positions kept behind a flying page. */
    public static final int TRAIL_LENGTH = 5;

    private static final double LAUNCH_SPEED = 1.3;
    private static final double MAX_SPEED = 2.8;
    private static final double ACCELERATION = 0.25;
    /** How far the launch leans away from the thrower's eye line. */
    private static final double BOW = 0.3;
    /** Steering strength toward the tracked point. */
    private static final double GAIN = 2.4;
    /** Share of full steering a fresh launch starts with. */
    private static final double LAUNCH_STEER = 0.2;
    /** Ticks over which a fresh launch eases from its throw arc onto the tracked line. */
    private static final float STEER_RAMP_TICKS = 6;
    /** Furthest the aim point drifts toward the target per tick. */
    private static final double AIM_SPEED = 0.5;
    /** Once the aim point is within this many ticks of travel, lock the final line. */
    private static final double COMMIT_TICKS = 3;
    /** Below this speed the page neither steers nor counts flight ticks. */
    private static final double HELD_SPEED = 0.05;
    /**
     * Caps guided and straight flight alike. Speed climbs 1.55, 1.80 … 2.80 over the first six
     * flying ticks, then holds, so a page covers about 13 + 24 × 2.8 ≈ 80 blocks of path before
     * the check after its 31st counted tick discards it.
     */
    private static final int MAX_FLIGHT = 30;
    /** Ticks a page may be held before it gives up. */
    private static final int MAX_HOLD = 21;
    private static final Vec3 WORLD_UP = new Vec3(0, 1, 0);

    /** Dust colour of a cursed page's wake. */
    private static final Vector3f CURSE_RED = new Vector3f(0.75F, 0.05F, 0.1F);

    private static final EntityDataAccessor<Integer> DATA_THROWER = SynchedEntityData.defineId(PageEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> DATA_SLOT = SynchedEntityData.defineId(PageEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> DATA_VOLLEY = SynchedEntityData.defineId(PageEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> DATA_LOOK = SynchedEntityData.defineId(PageEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Boolean> DATA_FLYING = SynchedEntityData.defineId(PageEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> DATA_GUIDED = SynchedEntityData.defineId(PageEntity.class, EntityDataSerializers.BOOLEAN);
    /** The point guided flight steers toward. */
    private static final EntityDataAccessor<Vector3f> DATA_AIM = SynchedEntityData.defineId(PageEntity.class, EntityDataSerializers.VECTOR3);

    /**
     * Only the server constructor sets load, damage and range, and none of them is synced. A
     * client copy always holds the empty-stack load.
     */
    private PageLoad load = PageLoad.of(ItemStack.EMPTY);
    private float damage;
    private double range;
    @Nullable
    private UUID launcher;
    @Nullable
    private LivingEntity target;
    /** The page came close enough to the aim point that the aim stops following the target. */
    private boolean committed;

    private int flightTicks;

    /** Where this page has been, newest first. */
    public final Vec3[] trail = new Vec3[TRAIL_LENGTH];

    /** Client {@link #tickCount} at which this page became a projectile, or -1 while it
     *  is still being held. */
    private int flungAt = -1;
    /** Hold position minus launch position, captured at launch; the fling closes it over {@link #APPEAR_TICKS}. */
    private Vec3 flingGap = Vec3.ZERO;

    public PageEntity(EntityType<? extends PageEntity> type, Level level) {
        super(type, level);
        noPhysics = true;
    }

    public PageEntity(ServerLevel level, ServerPlayer thrower, int slot, int volley,
                      PageLoad load, float damage, double range) {
        this(ModEntities.PAGE.get(), level);
        setOwner(thrower);
        this.launcher = thrower.getUUID();
        this.load = load;
        this.damage = damage;
        this.range = range;
        this.entityData.set(DATA_THROWER, thrower.getId());
        this.entityData.set(DATA_SLOT, slot);
        this.entityData.set(DATA_VOLLEY, volley);
        this.entityData.set(DATA_LOOK, load.look().ordinal());
        Vec3 hold = holdPosition(thrower, slot, volley, 1);
        moveTo(hold.x, hold.y, hold.z, 0, 0);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // −1 matches no entity, so thrower() returns null until the server constructor sets it.
        builder.define(DATA_THROWER, -1);
        builder.define(DATA_SLOT, 0);
        builder.define(DATA_VOLLEY, VOLLEY);
        builder.define(DATA_LOOK, 0);
        builder.define(DATA_FLYING, false);
        builder.define(DATA_GUIDED, true);
        builder.define(DATA_AIM, new Vector3f());
    }

    // ------------------------------------------------------------------
    // Identity
    // ------------------------------------------------------------------

    @Override
    public @Nullable UUID summonerId() {
        Entity owner = getOwner();
        return owner == null ? null : owner.getUUID();
    }

    @Nullable
    public Entity thrower() {
        return level().getEntity(this.entityData.get(DATA_THROWER));
    }

    public int slot() {
        return this.entityData.get(DATA_SLOT);
    }

    public int volley() {
        return this.entityData.get(DATA_VOLLEY);
    }

    public PageLoad load() {
        return load;
    }

    /** What this page shows, synced so the client can read it. */
    public PageLook look() {
        return PageLook.byId(this.entityData.get(DATA_LOOK));
    }

    public boolean isFlying() {
        return this.entityData.get(DATA_FLYING);
    }

    public boolean isGuided() {
        return this.entityData.get(DATA_GUIDED);
    }

    /** Where the page is steering <em>for</em>. */
    public Vec3 aim() {
        return new Vec3(this.entityData.get(DATA_AIM));
    }

    /** The client tick the page left the hand, or -1 while it is still held. */
    public int flungAt() {
        return flungAt;
    }

    /** Offset from the launch position back toward the hold position, easing to zero over {@link #APPEAR_TICKS}. */
    public Vec3 flingOffset(float partialTick) {
        if (flungAt < 0) return Vec3.ZERO;
        // age runs 0 to 1 over APPEAR_TICKS from the client launch tick. At 1.5 ticks after launch
        // it is 0.5. Server-side flungAt stays −1, so this is always zero there.
        float age = Mth.clamp((tickCount + partialTick - flungAt) / APPEAR_TICKS, 0, 1);
        return flingGap.scale(1 - Easing.outCubic(age));
    }

    // ------------------------------------------------------------------
    // Timing
    // ------------------------------------------------------------------

    /** When the {@code slot}'th page of a volley gets thrown, in ticks since it spawned. */
    public static int firesAt(int slot, int volley) {
        // Spread the volley across a short window: fast enough to read as one flurry.
        return FIRE_TICK + (slot * FIRE_STAGGER * VOLLEY) / Math.max(1, volley);
    }

    /** When the {@code slot}'th page slides into the fan. */
    public static float appearsAt(int slot, int volley) {
        // Volleys up to VOLLEY appear one tick apart. Larger ones compress to keep the same span,
        // so volley 6 uses half-tick steps.
        return slot * (float) VOLLEY / Math.max(VOLLEY, volley);
    }

    /** Paper scraps particle used for page bursts. */
    public static ParticleOptions scraps() {
        return new ItemParticleOption(ParticleTypes.ITEM, new ItemStack(Items.PAPER));
    }

    /**
     * Where the {@code slot}'th of {@code volley} pages hovers: an arc in front
     * of the thrower's eyes that widens for larger volleys, pulled in short of
     * any wall between the eye and the spot.
     */
    public static Vec3 holdPosition(Entity thrower, int slot, int volley, float partialTick) {
        Vec3 eye = thrower.getEyePosition(partialTick);
        Vec3 look = thrower.getViewVector(partialTick);
        Vec3 side = look.cross(WORLD_UP);
        // A cross product this short means the look is within about half a degree of straight up
        // or down.
        if (side.lengthSqr() < 1.0e-4) {
            // Staring straight up or down there is no horizontal to offer; swing
            // out with the body's own heading rather than along a fixed axis.
            float yaw = thrower.getViewYRot(partialTick) * Mth.DEG_TO_RAD;
            side = new Vec3(-Mth.cos(yaw), 0, -Mth.sin(yaw));
        }
        side = side.normalize();
        // The fan's own up axis, perpendicular to both the look and the side.
        Vec3 face = side.cross(look);

        // A single page sits at the top of the arc; larger volleys spread across it.
        double arc = volley <= 1 ? Mth.HALF_PI : Math.PI * (1 - (double) slot / (volley - 1));
        // Volleys larger than the default widen the arc.
        double spread = Math.max(0, volley - VOLLEY);
        double half = 0.85 + 0.1 * spread;
        double rise = 0.6 + 0.08 * spread;
        Vec3 offset = look.scale(1.15 + 0.15 * Math.sin(arc))
                .add(side.scale(half * Math.cos(arc)))
                .add(face.scale(rise * Math.sin(arc) - 0.1));
        Vec3 wanted = eye.add(offset);

        // Pull in short of a wall between the eye and the spot.
        HitResult clear = thrower.level().clip(new ClipContext(eye, wanted,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, thrower));
        if (clear.getType() != HitResult.Type.MISS) {
            // Pulls back 0.2 short of the wall along the same ray, floored at zero so the page
            // never lands behind the eye.
            return eye.add(offset.normalize()
                    .scale(Math.max(0, clear.getLocation().distanceTo(eye) - 0.2)));
        }
        return wanted;
    }

    // ------------------------------------------------------------------
    // Ticking
    // ------------------------------------------------------------------

    @Override
    public void tick() {
        super.tick();
        if (isFlying()) {
            fly();
        } else {
            hold();
        }
    }

    private void hold() {
        Entity thrower = thrower();
        if (level().isClientSide) {
            if (thrower == null) return;
            // Only slot 0 triggers it, so a volley plays one impact frame.
            if (slot() == 0 && tickCount == IMPACT_TICK) {
                int throwerId = thrower.getId();
                ClientSide.run(() -> () -> PaperCutsClient.impactFrame(throwerId));
            }
            // Enchant particles around the held page.
            Vec3 at = holdPosition(thrower, slot(), volley(), 1);
            level().addParticle(ParticleTypes.ENCHANT, at.x, at.y, at.z,
                    random.nextGaussian() * 0.6, random.nextGaussian() * 0.6, random.nextGaussian() * 0.6);
            return;
        }

        // The client branch never discards; removal of held pages comes from the server.
        if (!(thrower instanceof ServerPlayer player) || !player.isAlive()
                || player.level() != level() || tickCount > MAX_HOLD) {
            burst(position(), 4, 0.03);
            discard();
            return;
        }
        Vec3 at = holdPosition(player, slot(), volley(), 1);
        setPos(at.x, at.y, at.z);
        // Holding zeroes velocity so clients do not extrapolate a held page between position
        // updates.
        setDeltaMovement(Vec3.ZERO);
        if (tickCount >= firesAt(slot(), volley())) {
            fling(player);
        }
    }

    /** Launches the page toward wherever the thrower is aiming. */
    private void fling(ServerPlayer thrower) {
        PageAim aim = PageAim.of(thrower, range);

        target = aim.target();
        Vec3 launch = aim.point().subtract(position());
        // The thrower's look stands in when the aim point sits on the page and has no direction.
        Vec3 heading = launch.lengthSqr() < 1.0e-4 ? thrower.getViewVector(1) : launch.normalize();
        // Lean the throw out toward the side the page was held on, away from
        // the thrower's eye line.
        Vec3 drawn = position().subtract(thrower.getEyePosition());
        // Only the part of the hold offset perpendicular to the throw is kept, so the lean bends
        // the line sideways without changing its speed. BOW 0.3 leans it by about 17 degrees.
        drawn = drawn.subtract(heading.scale(drawn.dot(heading)));
        if (drawn.lengthSqr() >= 1.0e-4) {
            heading = heading.add(drawn.normalize().scale(BOW)).normalize();
        }
        setDeltaMovement(heading.scale(LAUNCH_SPEED));
        this.entityData.set(DATA_AIM, aim.point().toVector3f());
        this.entityData.set(DATA_FLYING, true);
        // Marks the new velocity to be sent to clients, which fly the page themselves from it.
        this.hasImpulse = true;

        ServerLevel level = (ServerLevel) level();
        // Pages further along the fan sound higher.
        float voice = (float) slot() / Math.max(1, volley() - 1);
        Sounds.play(level, position(), SoundEvents.PLAYER_ATTACK_SWEEP, 0.7f, 1.5f + 0.3f * voice);
        Sounds.play(level, position(), SoundEvents.BOOK_PAGE_TURN, 0.9f, 1.6f + 0.2f * voice);
    }

    private void fly() {
        Vec3 velocity = getDeltaMovement();
        double speed = velocity.length();
        // A page slower than HELD_SPEED neither steers nor advances flightTicks, so the MAX_FLIGHT
        // timeout does not count for it.
        if (speed >= HELD_SPEED) {
            flightTicks++;

            if (!level().isClientSide) {
                // Runs before steer so this tick's bend uses the freshly drifted aim. target is
                // never synced; clients steer toward the synced aim with the same steer.
                followTarget(speed);
            }

            // Accelerate along the current heading, then bend it toward the aim.
            velocity = steer(velocity, speed);
            setDeltaMovement(velocity);
        }

        Vec3 from = position();
        if (!level().isClientSide) {
            // Hits are tested against this tick's move before the page moves. A hit returns before
            // setPos, so a discarded page is never moved.
            HitResult hit = findHit(from);
            if (hit.getType() != HitResult.Type.MISS && !EventHooks.onProjectileImpact(this, hit)) {
                onHit(hit);
                return;
            }
            if (flightTicks > MAX_FLIGHT) {
                burst(from, 6, 0.02);
                discard();
                return;
            }
            velocity = getDeltaMovement();
        } else {
            clientFlightTick(from);
        }
        setPos(from.x + velocity.x, from.y + velocity.y, from.z + velocity.z);
    }

    /** Speeds up along the heading, then bends the heading toward the line. */
    private Vec3 steer(Vec3 velocity, double speed) {
        double accelerated = Math.min(MAX_SPEED, speed + ACCELERATION);
        Vec3 heading = velocity.scale(1 / speed);
        if (isGuided()) {
            Vec3 toTarget = aim().subtract(position());
            double distance = toTarget.length();
            if (distance > 1.0e-3) {
                // Ramp the steering in over the first few ticks of flight so a
                // fresh launch bends onto the line instead of snapping to it.
                double ramp = LAUNCH_STEER + 0.8 * Easing.smoothstep(0, STEER_RAMP_TICKS, flightTicks);
                // This is the share of the old heading replaced by the direction to the aim,
                // capped at 1. At full ramp and speed 2.8, an aim 20 blocks off gives 2.4 × 2.8 /
                // 20 ≈ 0.34. Inside about 6.7 blocks the turn reaches 1 and the heading snaps onto
                // the line. The 0.1 floor keeps it finite right at the aim.
                double turn = Math.min(1, ramp * GAIN * accelerated / Math.max(distance, 0.1));
                heading = heading.add(toTarget.scale(1 / distance).subtract(heading).scale(turn));
                // With the aim straight behind and a turn near 0.5, the blend cancels to zero
                // length. The raw direction to the aim replaces it so normalize has something to
                // work on.
                if (heading.lengthSqr() < 1.0e-6) {
                    heading = toTarget;
                }
            }
        }
        return heading.normalize().scale(accelerated);
    }

    /**
     * Server side: drifts the aim point after the live target until the page
     * commits, and drops guidance once a committed page has reached or passed
     * its aim point, or the owner is no longer the launcher.
     */
    private void followTarget(double speed) {
        if (!isGuided()) return;
        Entity owner = getOwner();
        // launcher is fixed at construction, so any later change of owner drops guidance as well
        // as a missing owner does.
        if (owner == null || !owner.getUUID().equals(launcher)) {
            // The owner is gone; keep flying the current line.
            this.entityData.set(DATA_GUIDED, false);
            return;
        }
        Vec3 aim = aim();
        if (!committed && target != null && target.isAlive() && !target.isRemoved()
                && target.level() == level()) {
            // The aim drifts toward the target's mid-height and moves at most AIM_SPEED each tick.
            // A target that moves faster than 0.5 per tick outruns it.
            Vec3 live = target.position().add(0, target.getBbHeight() * 0.5, 0).subtract(aim);
            double gap = live.length();
            if (gap > 1.0e-3) {
                // Drift toward the target's chest by at most AIM_SPEED per tick.
                aim = aim.add(live.scale(Math.min(1, AIM_SPEED / gap)));
                this.entityData.set(DATA_AIM, aim.toVector3f());
            }
        }
        Vec3 toAim = aim.subtract(position());
        double remaining = toAim.length();
        // The page commits within three ticks of travel. Below launch speed the window is still at
        // least 3 × 1.3 = 3.9 blocks; at full speed it is 8.4. Nothing here clears committed, so
        // the aim stops chasing for good.
        if (remaining < COMMIT_TICKS * Math.max(speed, LAUNCH_SPEED)) {
            committed = true;
        }
        // Guidance only ever goes from on to off. After this the page keeps the straight line
        // steer leaves it on and only accelerates.
        if (committed && (toAim.dot(getDeltaMovement()) <= 0 || remaining < 0.3)) {
            // The aim point is behind the page or reached: stop steering.
            this.entityData.set(DATA_GUIDED, false);
        }
    }

    /**
     * An entity whose slightly inflated box contains the page counts first;
     * otherwise the usual move-vector hit test.
     */
    private HitResult findHit(Vec3 from) {
        for (Entity entity : level().getEntities(this, getBoundingBox().inflate(0.3), this::canHitEntity)) {
            // This catches an entity whose box already holds the page. The move-vector test can
            // miss one the ray starts inside. When several match, the first one the query returns
            // wins.
            if (entity.getBoundingBox().inflate(0.3).contains(from)) {
                return new EntityHitResult(entity, from);
            }
        }
        return ProjectileUtil.getHitResultOnMoveVector(this, this::canHitEntity);
    }

    /** Whether a page may cut this entity. */
    public boolean canStrike(Entity entity) {
        if (entity instanceof PageEntity || !entity.isAlive() || entity.isSpectator()) {
            return false;
        }
        Entity owner = getOwner();
        return owner == null
                || (entity != owner
                        && !entity.isAlliedTo(owner)
                        && !owner.isAlliedTo(entity)
                        // Nor the owner's own summons.
                        && !(owner instanceof LivingEntity living
                                && Summons.isSummonedBy(entity, living)));
    }

    @Override
    protected boolean canHitEntity(Entity entity) {
        return super.canHitEntity(entity) && canStrike(entity);
    }

    @Override
    protected void onHitEntity(EntityHitResult result) {
        super.onHitEntity(result);
        ServerLevel level = (ServerLevel) level();
        Entity hit = result.getEntity();
        LivingEntity thrower = getOwner() instanceof LivingEntity living ? living : null;
        if (hit instanceof LivingEntity living) {
            strike(level, living, thrower);
        } else {
            // Non-living entities just take the plain damage.
            hit.hurt(source(level, thrower), damage);
        }
        Vec3 at = result.getLocation();
        PacketDistributor.sendToPlayersTrackingEntity(this,
                new FxPacket(FxPacket.Kind.PAGE_CUT, at, at.add(getDeltaMovement().normalize()), look().ordinal()));
        burst(at, 8, 0.12);
        discard();
    }

    private void strike(ServerLevel level, LivingEntity target, @Nullable LivingEntity thrower) {
        DamageSource source = source(level, thrower);
        // Load damage is computed first and then passed through breach. The result is both the
        // amount dealt and what the crit check compares against the base.
        float amount = load.breach(target, source,
                load.damage(damage, target));
        boolean landed = target.hurt(source, amount);
        PageStrike strike = new PageStrike(level, this, thrower, target, source, amount, getDeltaMovement().normalize());
        if (landed) {
            load.wound(strike);
        }
        // Touch effects run whether or not the hit landed.
        load.touch(strike);
        Vec3 at = target.position().add(0, target.getBbHeight() * 0.6, 0);
        if (!landed) {
            return;
        }
        Sounds.play(level, at, SoundEvents.PLAYER_ATTACK_STRONG, 0.6f, 1.6f + random.nextFloat() * 0.2f);
        Sounds.play(level, at, SoundEvents.PLAYER_ATTACK_SWEEP, 0.5f, 1.8f + random.nextFloat() * 0.2f);
        // A hit that at least doubled the base damage reads as a crit.
        if (amount >= damage * 2) {
            level.sendParticles(ParticleTypes.CRIT, at.x, at.y, at.z, 10, 0.3, 0.4, 0.3, 0.4);
            Sounds.play(level, at, SoundEvents.PLAYER_ATTACK_CRIT, 0.8f, 1.3f);
        }
    }

    /** Page damage, armour-piercing if the load says so. */
    private DamageSource source(ServerLevel level, @Nullable Entity thrower) {
        return ModDamage.source(level,
                load.piercesArmor() ? ModDamage.PIERCING_PAGE : ModDamage.PAGE,
                this, thrower);
    }

    @Override
    protected void onHitBlock(BlockHitResult result) {
        super.onHitBlock(result);
        ServerLevel level = (ServerLevel) level();
        boolean cut = cut(level, result.getBlockPos());
        burst(result.getLocation(), cut ? 4 : 8, 0.1);
        discard();
    }

    /**
     * Breaks a block no harder than the load's cutting power as if the owning
     * player had mined it with the load's cutting tool, respecting build
     * restrictions and break events.
     */
    private boolean cut(ServerLevel level, BlockPos pos) {
        float limit = load.cuttingPower();
        if (limit <= 0 || !(getOwner() instanceof ServerPlayer player)) {
            return false;
        }
        BlockState state = level.getBlockState(pos);
        float hardness = state.getDestroySpeed(level, pos);
        // A negative hardness marks an unbreakable block.
        if (state.isAir() || hardness < 0 || hardness > limit) {
            return false;
        }
        // The break event is posted last, so listeners only hear about breaks that passed every
        // other check.
        if (player.blockActionRestricted(level, pos, player.gameMode.getGameModeForPlayer())
                || !level.mayInteract(player, pos)
                || NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, state, player)).isCanceled()) {
            return false;
        }
        // The block entity is fetched before destroyBlock removes it, so the drops can read it.
        BlockEntity blockEntity = state.hasBlockEntity() ? level.getBlockEntity(pos) : null;
        // Dropping with the load's cutting tool lets that tool shape the drops.
        Block.dropResources(state, level, pos, blockEntity, player, load.cuttingTool());
        // Drops were already made above.
        level.destroyBlock(pos, false, player);
        return true;
    }

    private void burst(Vec3 at, int scraps, double speed) {
        ServerLevel level = (ServerLevel) level();
        level.sendParticles(scraps(), at.x, at.y, at.z, scraps, 0.08, 0.08, 0.08, speed);
        if (look().glints()) {
            level.sendParticles(ParticleTypes.ENCHANTED_HIT, at.x, at.y, at.z, 4, 0.1, 0.1, 0.1, 0.2);
        }
        Sounds.play(level, at, SoundEvents.BOOK_PAGE_TURN, 0.8f, 1.6f + random.nextFloat() * 0.3f);
    }

    /**
     * Client flight: records the launch on the first flying tick, shifts the
     * trail and leaves a wake particle that depends on the page's look.
     */
    private void clientFlightTick(Vec3 from) {
        if (flungAt < 0) {
            flungAt = tickCount;
            Entity thrower = thrower();
            if (thrower != null) {
                flingGap = holdPosition(thrower, slot(), volley(), 1).subtract(from);
                int throwerId = thrower.getId();
                ClientSide.run(() -> () -> PaperCutsClient.flung(throwerId));
            }
        }
        // Newest first; entries remain null until the page has flown TRAIL_LENGTH client ticks.
        System.arraycopy(trail, 0, trail, 1, TRAIL_LENGTH - 1);
        trail[0] = from;

        Vec3 velocity = getDeltaMovement();
        double x = from.x + velocity.x * 0.5;
        double y = from.y + velocity.y * 0.5;
        double z = from.z + velocity.z * 0.5;
        switch (look()) {
            case ENCHANTED -> level().addParticle(ParticleTypes.ENCHANT, x, y, z,
                    random.nextGaussian() * 0.3, random.nextGaussian() * 0.3, random.nextGaussian() * 0.3);
            case FIERY -> level().addParticle(ParticleTypes.SMALL_FLAME, x, y, z, 0, 0.01, 0);
            case FROSTY -> level().addParticle(ParticleTypes.SNOWFLAKE, x, y, z, 0, 0, 0);
            case WINDY -> level().addParticle(ParticleTypes.SMALL_GUST, x, y, z, 0, 0, 0);
            case STORMY -> level().addParticle(ParticleTypes.ELECTRIC_SPARK, x, y, z,
                    random.nextGaussian() * 0.1, random.nextGaussian() * 0.1, random.nextGaussian() * 0.1);
            case CURSED -> level().addParticle(new DustParticleOptions(CURSE_RED, 0.9f), x, y, z, 0, 0, 0);
            default -> {
            }
        }
    }

    // ------------------------------------------------------------------
    // Entity plumbing
    // ------------------------------------------------------------------

    @Override
    public boolean isPickable() {
        return false;
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        return false;
    }

    @Override
    public boolean shouldBeSaved() {
        // Not saved, so load, damage and range never need to survive a reload; the save hooks
        // below stay empty.
        return false;
    }

    @Override
    public boolean shouldRenderAtSqrDistance(double distanceSqr) {
        // Render within 96 blocks.
        return distanceSqr < 96 * 96;
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
    }

    @EventBusSubscriber(modid = "jalnovel")
    public static final class Events {
        private static int lootingKill;

        private Events() {
        }

        /** Looting of the page that made the kill currently being processed, or 0. */
        public static int lootingKill() {
            return lootingKill;
        }

        /**
         * Lowest priority runs after every other death handler, and cancelled deaths never reach
         * it. Until onDrops or the end of the server tick clears it, the value stands for this one
         * kill only.
         */
        @SubscribeEvent(priority = EventPriority.LOWEST)
        public static void onDeath(LivingDeathEvent event) {
            lootingKill = event.getSource().getDirectEntity() instanceof PageEntity page
                    ? page.load.looting() : 0;
        }

        @SubscribeEvent
        public static void onDrops(LivingDropsEvent event) {
            lootingKill = 0;
        }

        @SubscribeEvent
        public static void onServerTick(ServerTickEvent.Post event) {
            // Clear a value left over by a death that produced no drops.
            lootingKill = 0;
        }
    }
}
