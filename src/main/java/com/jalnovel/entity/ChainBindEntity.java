package com.jalnovel.entity;

import com.jalnovel.JalnoVel;
import com.jalnovel.client.CameraShake;
import com.jalnovel.client.RootedClient;
import com.jalnovel.registry.ModEntities;
import com.jalnovel.util.ClientSide;
import com.jalnovel.util.Sounds;

import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;

import org.jetbrains.annotations.Nullable;

/**
 * The Chain Bind. An invisible anchor follows the victim while five circles appear around it; each
 * circle then fires a chain at the victim, and the victim is seized: held in place without gravity
 * or movement speed until the bind releases.
 *
 * <p>The victim does not ride this anchor. While held it is gravity-free, motor-stilled, tagged and
 * kept rooted on the client by {@link RootedClient}. All of that is undone when the bind releases,
 * the anchor is removed, or the victim rejoins a level still carrying the tag.</p>
 */
public class ChainBindEntity extends Entity {

    /** Number of circles around the victim. */
    public static final int CIRCLES = 5;
    /** Ticks a circle takes to appear. */
    public static final int APPEAR_TICKS = 10;
    /** Ticks between successive circles starting to appear. */
    public static final int APPEAR_STAGGER = 2;
    /** Tick at which the first circle fires its chain. */
    public static final int FIRE_TICK = 32;
    /** Ticks between successive circles firing. */
    public static final int FIRE_STAGGER = 1;
    /** Ticks one chain takes to reach the victim. */
    public static final int FLIGHT_TICKS = 5;
    /** Ticks the chains take to wrap and tighten onto the victim. */
    public static final int WRAP_TICKS = 8;
    /** Ticks between the chains letting go and the anchor being removed. */
    public static final int RELEASE_TICKS = 14;
    /** Tick at which the victim is seized and pinned. */
    public static final int SEIZE_TICK = 37;
    /** Height of each circle in the victim's body heights. */
    private static final float[] HEIGHTS = {0.12f, 0.95f, 0.50f, 1.15f, 0.30f};

    private static final ResourceLocation BOUND_MODIFIER = JalnoVel.id("chain_bound");
    private static final EntityDataAccessor<Integer> DATA_VICTIM =
            SynchedEntityData.defineId(ChainBindEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> DATA_DURATION =
            SynchedEntityData.defineId(ChainBindEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Float> DATA_VICTIM_WIDTH =
            SynchedEntityData.defineId(ChainBindEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> DATA_VICTIM_HEIGHT =
            SynchedEntityData.defineId(ChainBindEntity.class, EntityDataSerializers.FLOAT);
    /**
     * Marks a victim whose gravity this bind turned off. Stored as a tag on the victim, so the
     * suspension can still be reversed if the anchor is gone when the victim is seen again.
     */
    private static final String SUSPENDED_TAG = "jalnovel.chain_suspended";

    /** Server-side only; the client finds its victim by id in the level. */
    @Nullable
    private LivingEntity victim;

    public ChainBindEntity(EntityType<? extends ChainBindEntity> type, Level level) {
        super(type, level);
        // The anchor takes no part in collision, so following the victim is never blocked.
        this.noPhysics = true;
    }

    public ChainBindEntity(ServerLevel level, LivingEntity victim, int holdTicks) {
        this(ModEntities.CHAIN_BIND.get(), level);
        this.victim = victim;
        // The anchor starts at the victim's feet and follows it until the seize.
        moveTo(victim.getX(), victim.getY(), victim.getZ(), 0f, 0f);
        this.entityData.set(DATA_VICTIM, victim.getId());
        // Cast up to the seize, hold for the requested ticks, then the release tail.
        this.entityData.set(DATA_DURATION, SEIZE_TICK + holdTicks + RELEASE_TICKS);
        // Cached because the client may not be able to resolve the victim while everything is far off.
        this.entityData.set(DATA_VICTIM_WIDTH, victim.getBbWidth());
        this.entityData.set(DATA_VICTIM_HEIGHT, victim.getBbHeight());
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(DATA_VICTIM, -1);
        // 1200 ticks applies only until the server's value is synced, or when the cast constructor
        // is not used.
        builder.define(DATA_DURATION, 20 * 60);
        builder.define(DATA_VICTIM_WIDTH, 0.6f);
        builder.define(DATA_VICTIM_HEIGHT, 1.8f);
    }

    public int victimId() {
        return this.entityData.get(DATA_VICTIM);
    }

    public int duration() {
        return this.entityData.get(DATA_DURATION);
    }

    public int releaseAt() {
        return duration() - RELEASE_TICKS;
    }

    public float victimWidth() {
        return this.entityData.get(DATA_VICTIM_WIDTH);
    }

    public float victimHeight() {
        return this.entityData.get(DATA_VICTIM_HEIGHT);
    }

    /** True while some chain bind still holds the entity. */
    public static boolean isBinding(Level level, LivingEntity victim) {
        // The search box is the victim's box grown by 4 blocks. A bind stops counting once it
        // reaches its release tick.
        return !level.getEntitiesOfClass(ChainBindEntity.class, victim.getBoundingBox().inflate(4.0),
                bind -> bind.victimId() == victim.getId() && bind.tickCount < bind.releaseAt()).isEmpty();
    }

    /** Distance of the ring from the victim's column, shared with the grip so chains meet their rings. */
    public static float ringRadius(float width) {
        // For example, width 0.6 gives 0.3 + 1.5 = 1.8. Narrow victims are held at a minimum
        // radius of 1.7.
        return Math.max(1.7f, width * 0.5f + 1.5f);
    }

    /** Circle size, scaled with the victim's size. */
    public static float circleSize(float width, float height) {
        // For example, width 0.6 and height 1.8 give 0.45 + 0.9 × 0.25 = 0.675, clamped to the
        // range 0.5 to 1.4.
        return Mth.clamp(0.45f + Math.max(width, height * 0.5f) * 0.25f, 0.5f, 1.4f);
    }

    /** Offset of circle k from the anchor — the single source of its geometry. */
    public static Vec3 circleCenter(int k, float width, float height, int seed) {
        // floorMod keeps negative seeds non-negative. 0 to 627 hundredths turns the ring by up to
        // about 6.27 rad, nearly a full turn, so each bind's circles sit at their own angles.
        float angle = k * Mth.TWO_PI / CIRCLES + Math.floorMod(seed, 628) * 0.01f;
        float range = ringRadius(width);
        // Circles stay at least 0.30 above the anchor even on very short victims.
        float y = Math.max(height * HEIGHTS[k] + 0.20f, 0.30f);
        return new Vec3(Mth.cos(angle) * range, y, Mth.sin(angle) * range);
    }

    /** The point on the victim's surface facing circle k, where its chain attaches. */
    public static Vec3 grip(int k, float width, float height, int seed) {
        Vec3 c = circleCenter(k, width, height, seed);
        // Guard on the horizontal component so a circle on the column axis cannot produce NaNs.
        double horizontalDist = Math.max(1.0e-4, Math.sqrt(c.x * c.x + c.z * c.z));
        double surface = width * 0.5 + 0.05;
        // Grips stay between 15% and 85% of the body height.
        float y = Mth.clamp((float) c.y, height * 0.15f, height * 0.85f);
        return new Vec3(c.x / horizontalDist * surface, y, c.z / horizontalDist * surface);
    }

    /**
     * A wrapping chain's position at progress t: it winds around the victim from its grip towards
     * mid-height, alternate circles in opposite directions.
     */
    public static Vec3 coil(int k, float t, float width, float height, int seed) {
        Vec3 p = grip(k, width, height, seed);
        double startAngle = Math.atan2(p.z, p.x);
        // Even circles wind one way and odd circles the other, reaching 1.25 turns at t = 1.
        double winds = (k % 2 == 0 ? 1 : -1) * t * 1.25;
        double angle = startAngle + winds * Mth.TWO_PI;
        double radius = (width * 0.5 + 0.06) * (1.0);
        // At t = 1 the chain has moved 60% of the way from its grip height to mid-height.
        double y = p.y + (height * 0.5 - p.y) * 0.6 * t;
        return new Vec3(Math.cos(angle) * radius, y, Math.sin(angle) * radius);
    }

    /** When circle k fires its chain at the victim. */
    public static int firesAt(int k) {
        // Circle 0 fires at 32 and circle 4 at 36. Strikes land 5 ticks later, at 37 to 41, so the
        // first strike coincides with SEIZE_TICK.
        return FIRE_TICK + FIRE_STAGGER * k;
    }

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide) {
            clientTick();
            return;
        }
        ServerLevel server = (ServerLevel) level();
        // letGo() clears the victim, so the following block is skipped once the victim is dead,
        // removed or in another level.
        if (victim != null && (!victim.isAlive() || victim.isRemoved() || victim.level() != server)) {
            letGo();
            // Ending early shortens the duration so that releaseAt() becomes the current tick. The
            // break sounds then play this same tick and the anchor lives RELEASE_TICKS more. For
            // example, a death at tick 50 gives a duration of 64. A bind already past releaseAt
            // keeps its original schedule.
            if (tickCount < releaseAt()) {
                entityData.set(DATA_DURATION, tickCount + RELEASE_TICKS);
            }
        }
        if (victim != null) {
            if (tickCount < SEIZE_TICK) {
                // Follow the victim until it is seized.
                setPos(victim.position());
            } else if (tickCount == SEIZE_TICK) {
                seize(victim);
            }
            if (tickCount >= SEIZE_TICK) {
                if (tickCount < releaseAt()) {
                    pin(victim);
                } else {
                    letGo();
                }
            }
        }
        sounds(server);
        // Discarding triggers onRemovedFromLevel, which releases the victim if it is still held.
        if (tickCount >= duration()) {
            discard();
        }
    }

    /** Plays the cast's sounds at their ticks. */
    private void sounds(ServerLevel server) {
        Vec3 at = position();
        float width = victimWidth();
        float height = victimHeight();
        if (tickCount == 1) {
            Sounds.play(server, at, SoundEvents.ENCHANTMENT_TABLE_USE, 1.2f, 0.6f);
            Sounds.play(server, at, SoundEvents.AMETHYST_BLOCK_RESONATE, 1.0f, 0.5f);
        }
        for (int k = 0; k < CIRCLES; k++) {
            Vec3 c = at.add(circleCenter(k, width, height, getId()));
            // A chime as each circle appears...
            if (tickCount == 1 + k * APPEAR_STAGGER) {
                Sounds.play(server, c, SoundEvents.AMETHYST_BLOCK_CHIME, 1.0f, 0.7f + k * 0.12f);
            }
            // ...a chain fired at the victim...
            if (tickCount == firesAt(k) && tickCount < releaseAt()) {
                Sounds.play(server, c, SoundEvents.CHAIN_PLACE, 1.2f,
                        0.6f + k * 0.05f);
                Sounds.play(server, c, SoundEvents.TRIDENT_THROW.value(), 0.5f, 0.6f);
            }
            // ...and the chain striking the victim.
            if (tickCount == firesAt(k) + FLIGHT_TICKS && tickCount < releaseAt()) {
                Sounds.play(server, at.add(grip(k, width, height, getId())),
                        SoundEvents.CHAIN_HIT, 1.2f, 0.7f);
            }
        }
        if (tickCount == 24) {
            Sounds.play(server, at, SoundEvents.BEACON_POWER_SELECT, 0.8f, 1.6f);
        }
        if (tickCount == SEIZE_TICK && tickCount < releaseAt()) {
            Sounds.play(server, at, SoundEvents.ANVIL_PLACE, 0.35f, 1.5f);
        }
        // The last chain finishes wrapping at 36 + 5 + 8 = 49.
        if (tickCount == firesAt(CIRCLES - 1) + FLIGHT_TICKS + WRAP_TICKS && tickCount < releaseAt()) {
            Sounds.play(server, at, SoundEvents.IRON_DOOR_CLOSE, 0.8f, 0.6f);
            Sounds.play(server, at, SoundEvents.CHAIN_PLACE, 1.0f, 0.5f);
        } else if (tickCount > 77 && tickCount < releaseAt() && tickCount % 50 == 0) {
            Sounds.play(server, at, SoundEvents.CHAIN_STEP, 0.6f, 0.6f + random.nextFloat() * 0.2f);
        }
        if (tickCount == releaseAt()) {
            Sounds.play(server, at, SoundEvents.CHAIN_BREAK, 1.3f, 0.7f);
            Sounds.play(server, at, SoundEvents.AMETHYST_CLUSTER_BREAK, 1.0f, 0.8f);
            Sounds.play(server, at, SoundEvents.GLASS_BREAK, 0.5f, 1.5f);
        }
    }

    /**
     * Takes the victim off its feet for the hold: dismounted, gravity-free (tagged so it can be
     * reversed), stopped, with its movement speed removed and any elytra flight ended.
     */
    private void seize(LivingEntity held) {
        // Dismounting first means no vehicle can carry the victim off the anchor.
        held.stopRiding();
        // Move the anchor onto the victim's current position.
        setPos(held.position());
        // Gravity is only taken, and tagged, if it was on. A second bind on an already suspended
        // victim therefore adds no tag.
        if (!held.isNoGravity()) {
            held.addTag(SUSPENDED_TAG);
            held.setNoGravity(true);
        }
        held.setDeltaMovement(Vec3.ZERO);
        AttributeInstance speed = held.getAttribute(Attributes.MOVEMENT_SPEED);
        // The id check keeps a second seize of the same victim from adding the modifier twice.
        if (speed != null && speed.getModifier(BOUND_MODIFIER) == null) {
            // -1 with ADD_MULTIPLIED_TOTAL multiplies the final speed by zero.
            speed.addTransientModifier(new AttributeModifier(BOUND_MODIFIER, -1.0,
                    AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
        }
        if (held instanceof ServerPlayer player) {
            player.stopFallFlying();
        }
    }

    /**
     * Keeps the victim at the anchor. Players are teleported back only once they drift more than
     * 0.6 blocks; other entities are snapped back and stilled every tick.
     */
    private void pin(LivingEntity held) {
        Vec3 at = position();
        held.fallDistance = 0.0f;
        if (held instanceof ServerPlayer player) {
            // Squared distance, so players drift up to 0.6 blocks (0.6² = 0.36) before being
            // teleported back. Between teleports the client keeps them rooted through
            // RootedClient, and the early return leaves their motion alone.
            if (held.position().distanceToSqr(at) > 0.36) {
                player.connection.teleport(at.x, at.y, at.z, player.getYRot(), player.getXRot());
            }
            return;
        }
        // Other entities are snapped back once they move more than 0.05 blocks (0.05² = 0.0025).
        if (held.position().distanceToSqr(at) > 0.0025) {
            held.teleportTo(at.x, at.y, at.z);
        }
        held.setDeltaMovement(Vec3.ZERO);
        if (held instanceof Mob mob) {
            mob.getNavigation().stop();
            mob.setJumping(false);
        }
    }

    /** Single point of release for every ending path, including plain expiry. */
    private void letGo() {
        LivingEntity held = victim;
        if (held == null) {
            return;
        }
        // The victim is cleared before release, so repeated calls are harmless. After releaseAt
        // this runs every tick, and again on removal.
        victim = null;
        release(held);
    }

    /** Undoes {@link #seize}. Also used by the event handler for tagged entities joining a level. */
    private static void release(Entity held) {
        // Gravity comes back only if this tag was present, so an entity that already had no
        // gravity before the seize keeps it off.
        if (held.removeTag(SUSPENDED_TAG)) {
            held.setNoGravity(false);
        }
        if (held instanceof LivingEntity living) {
            AttributeInstance speed = living.getAttribute(Attributes.MOVEMENT_SPEED);
            if (speed != null) {
                speed.removeModifier(BOUND_MODIFIER);
            }
        }
    }

    @Override
    public void onRemovedFromLevel() {
        super.onRemovedFromLevel();
        // The client never holds a victim reference, so release is server-only.
        if (!level().isClientSide) {
            letGo();
        }
    }

    /** Reverses a suspension still tagged on an entity when it joins a level. */
    @EventBusSubscriber(modid = "jalnovel")
    public static final class Events {

        private Events() {
        }

        @SubscribeEvent
        public static void onEntityJoin(EntityJoinLevelEvent event) {
            // Only server-side joins of entities that still carry the suspension tag are handled.
            if (event.getLevel().isClientSide() || !event.getEntity().getTags().contains(SUSPENDED_TAG)) {
                return;
            }
            ChainBindEntity.release(event.getEntity());
        }
    }

    private void clientTick() {
        // The lookup may return null while the victim is not loaded on the client. Width and
        // height come from synced data, so the circles can still be drawn.
        Entity held = level().getEntity(victimId());
        float width = victimWidth();
        float height = victimHeight();
        if (tickCount < SEIZE_TICK && held != null) {
            setPos(held.position());
        }
        Vec3 at = position();
        for (int k = 0; k < CIRCLES; k++) {
            Vec3 c = at.add(circleCenter(k, width, height, getId()));
            Vec3 middle = at.add(0, height * 0.5, 0);
            // Enchant particles drawn into each circle until it fires.
            if (tickCount > k * APPEAR_STAGGER && tickCount < firesAt(k) && random.nextInt(3) == 0) {
                Vec3 start = c.add(random.nextGaussian() * 0.6, random.nextGaussian() * 0.6, random.nextGaussian() * 0.6);
                Vec3 toward = c.subtract(start);
                level().addParticle(ParticleTypes.ENCHANT, start.x, start.y, start.z, toward.x, toward.y, toward.z);
            }
            // The impact where this chain strikes the victim.
            if (tickCount == firesAt(k) + FLIGHT_TICKS && tickCount < releaseAt()) {
                Vec3 g = at.add(grip(k, width, height, getId()));
                for (int i = 0; i < 8; i++) {
                    level().addParticle(ParticleTypes.ELECTRIC_SPARK, g.x, g.y, g.z,
                            random.nextGaussian() * 0.2, random.nextGaussian() * 0.2, random.nextGaussian() * 0.2);
                }
                level().addParticle(ParticleTypes.FLASH, middle.x, middle.y, middle.z, 0, 0, 0);
            }
            // Chain fragments scatter along each chain as the bind releases.
            if (tickCount == releaseAt() + 1) {
                BlockParticleOption links = new BlockParticleOption(ParticleTypes.BLOCK,
                        Blocks.CHAIN.defaultBlockState());
                for (int i = 0; i < 10; i++) {
                    Vec3 segment = c.lerp(at.add(grip(k, width, height, getId())), random.nextDouble());
                    level().addParticle(links, segment.x, segment.y, segment.z,
                            random.nextGaussian() * 0.15, random.nextDouble() * 0.2, random.nextGaussian() * 0.15);
                    level().addParticle(ParticleTypes.END_ROD, segment.x, segment.y, segment.z,
                            random.nextGaussian() * 0.05, random.nextGaussian() * 0.05, random.nextGaussian() * 0.05);
                }
            }
        }
        if (tickCount == SEIZE_TICK) {
            // A short camera shake when the victim is seized.
            ClientSide.run(() -> () -> CameraShake.from(at, 0.8f, 14.0, 8));
        }
        int who = victimId();
        // The hold is renewed every tick, so rooting lapses on its own once ticks stop reaching
        // here.
        if (tickCount >= SEIZE_TICK && tickCount < releaseAt()) {
            // Keeps the victim rooted on the client; renewed every tick while it is held.
            ClientSide.run(() -> () -> RootedClient.hold(who));
        }
    }

    /** The carrier is invisible; the visible circles and chains span metres around it. */
    @Override
    public AABB getBoundingBoxForCulling() {
        // For example, width 0.6 and height 1.8 give 1.8 + 0.675 + 1 = 3.475 blocks around the
        // anchor.
        double r = ringRadius(victimWidth()) + circleSize(victimWidth(), victimHeight()) + 1.0;
        return new AABB(getX() - r, getY() - 1, getZ() - r, getX() + r, getY() + victimHeight() * 1.3 + 2, getZ() + r);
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
        return false;
    }

    /**
     * The anchor is never written to disk. A victim saved mid-hold keeps its tag and movement
     * state, and Events undoes the suspension when it is loaded.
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
}
