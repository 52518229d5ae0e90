package com.jalnovel.amulet.ability.strike;

import com.jalnovel.amulet.ability.aegis.Deflection;
import com.jalnovel.entity.BarrierEntity;
import com.jalnovel.network.GodStrikePacket;
import com.jalnovel.util.ModDamage;
import com.jalnovel.util.Sounds;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

/**
 * Server-side state of every running god strike: the pull before impact, the
 * impact itself and the crater carved afterwards.
 */
@EventBusSubscriber(modid = "jalnovel")
public final class GodStrikes {

    /** How far from the target entities are pulled toward it. */
    private static final double PULL_RADIUS = 32.0;
    /** Pull acceleration per tick at the end of the charge; scaled by the charge ramp. */
    private static final double PULL_STRENGTH = 0.045;

    /** Living entities within this distance of the target are killed outright. */
    private static final double KILL_RADIUS = 45.0;
    /** Blast damage at the target. */
    private static final float MAX_DAMAGE = 100.0f;
    /** Blast damage at the very edge of the blast. */
    private static final float MIN_DAMAGE = 12.0f;

    /** One running strike. */
    private static final class Strike {

        final int id;
        final ResourceKey<Level> dimension;
        final Vec3 target;
        final Vec3 lineOfFire;
        final UUID ownerId;
        final float radius;

        int age;
        @Nullable Crater crater;

        Strike(int id, ResourceKey<Level> dimension, Vec3 target, Vec3 lineOfFire, UUID ownerId, float radius) {
            this.id = id;
            this.dimension = dimension;
            this.target = target;
            this.lineOfFire = lineOfFire;
            this.ownerId = ownerId;
            this.radius = radius;
        }

        GodStrikePacket packet() {
            // Carries the current age, so a client that receives it late can join the timeline
            // part-way through.
            return new GodStrikePacket(id, dimension, target, lineOfFire, radius, age);
        }
    }

    /**
     * Strikes in launch order. A strike leaves only in onServerTick, once it has reached END and
     * its crater, if any, is done.
     */
    private static final List<Strike> ACTIVE = new ArrayList<>();
    /**
     * Only ever grows. Clearing ACTIVE at server stop does not reset it, so ids stay distinct for
     * the life of the process.
     */
    private static int nextId;

    private GodStrikes() {}

    /** Whether {@code player} owns a strike that has not reached impact yet. */
    public static boolean isCharging(ServerPlayer player) {
        for (Strike strike : ACTIVE) {
            // True from launch until impact, including the ticks before the pull starts.
            if (strike.ownerId.equals(player.getUUID()) && strike.age < StrikeTimeline.IMPACT) return true;
        }
        return false;
    }

    /** Start a strike at {@code target}, coming down {@code lineOfFire}. */
    public static void launch(ServerPlayer owner, Vec3 target, Vec3 lineOfFire, float radius) {
        Strike strike = new Strike(nextId++, owner.level().dimension(), target, lineOfFire, owner.getUUID(), radius);
        ACTIVE.add(strike);

        // Only players already in the dimension get this packet. Players who arrive later get it
        // through sendActiveTo.
        PacketDistributor.sendToPlayersInDimension(owner.serverLevel(), strike.packet());
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        if (ACTIVE.isEmpty()) return;

        MinecraftServer server = event.getServer();
        Iterator<Strike> it = ACTIVE.iterator();

        while (it.hasNext()) {
            Strike strike = it.next();
            ServerLevel level = server.getLevel(strike.dimension);

            // The strike's dimension is not available, so the strike is dropped without an impact.
            if (level == null) {
                it.remove();

                continue;
            }

            // Age goes up before the checks, so the first tick sees age 1. Since it goes up by
            // exactly one per tick, impact runs exactly once.
            strike.age++;
            // Null while the owner is offline. The strike still runs.
            ServerPlayer owner = server.getPlayerList().getPlayer(strike.ownerId);

            if (strike.age >= StrikeTimeline.PULL_START && strike.age < StrikeTimeline.IMPACT) pull(level, strike);
            if (strike.age == StrikeTimeline.IMPACT) impact(level, strike, owner);

            // The crater keeps carving after impact until it is done.
            if (strike.crater != null && !strike.crater.isDone()) strike.crater.carve(owner);

            // A strike may outlive END for as long as its crater is still carving.
            if (strike.age >= StrikeTimeline.END && (strike.crater == null || strike.crater.isDone())) it.remove();
        }
    }

    /** Drag living entities and items toward the target, harder the longer the charge runs. */
    private static void pull(ServerLevel level, Strike strike) {
        // Goes from 0 at PULL_START to (303 - 240) / 64 ≈ 0.98 on the last pull tick. At age 272
        // it is 0.5.
        float ramp = (strike.age - StrikeTimeline.PULL_START) / (float) (StrikeTimeline.IMPACT - StrikeTimeline.PULL_START);

        List<BarrierEntity> domes = domesAround(level, strike.target, PULL_RADIUS);

        for (Entity entity : level.getEntities(
            (Entity) null,
            new AABB(strike.target, strike.target).inflate(PULL_RADIUS),
            entity ->
                entity.isAlive() &&
                !entity.isSpectator() &&
                !entity.getUUID().equals(strike.ownerId) &&
                (entity instanceof LivingEntity || entity instanceof ItemEntity) &&
                !sheltered(entity, domes)
        )) {
            Vec3 toward = strike.target.subtract(entity.position());
            double distance = toward.length();

            // The box is a cube, so its corners are cut here. Skipping entities closer than 1
            // block stops the division below from blowing up near the target.
            if (distance > PULL_RADIUS || distance < 1.0) continue;

            // Normalised direction, so the pull has the same strength at any distance.
            entity.setDeltaMovement(entity.getDeltaMovement().add(toward.scale(PULL_STRENGTH * ramp / distance)));
            // Makes the server send the new velocity to clients. Players would not move without
            // it.
            entity.hurtMarked = true;
        }
    }

    /**
     * The beam lands. Everything in reach is hurt and thrown outward; everything
     * within {@link #KILL_RADIUS} of the target is killed.
     */
    private static void impact(ServerLevel level, Strike strike, @Nullable ServerPlayer owner) {
        Vec3 target = strike.target;
        // For example, radius 20 gives a reach of 28.
        double reach = strike.radius * 1.4;

        DamageSource blast = level.damageSources().explosion(owner, owner);
        // Without an online owner, the kill uses the plain blast source.
        DamageSource obliteration =
            owner == null ? blast : ModDamage.source(level, ModDamage.GOD_STRIKE, owner, owner);

        // This list is also handed to the crater, so it must cover the crater's extent as well as
        // the blast reach.
        List<BarrierEntity> domes = domesAround(level, target, Math.max(reach, Crater.extent(strike.radius)));

        // The box is reach wide but only radius tall. The distance check below then trims it to a
        // sphere of radius reach.
        for (Entity entity : level.getEntities(
            (Entity) null,
            new AABB(target, target).inflate(reach, strike.radius, reach),
            entity -> entity.isAlive() && !entity.getUUID().equals(strike.ownerId) && !sheltered(entity, domes)
        )) {
            double distance = entity.position().distanceTo(target);
            if (distance > reach) continue;

            // 1 at the target and 0 at reach. With reach 28 and distance 14, closeness is 0.5,
            // which gives blast damage 12 + 88 × 0.25 = 34 and 8 seconds of fire.
            double closeness = 1.0 - distance / reach;

            if (entity instanceof ItemEntity || entity instanceof ExperienceOrb) {
                // Items and orbs inside the strike radius are destroyed.
                if (distance < strike.radius) entity.discard();

                continue;
            }

            if (entity instanceof LivingEntity living) {
                // Within the kill radius it is fatal; beyond it damage falls off
                // with distance: 100 at the target, 12 at the rim.
                if (distance <= KILL_RADIUS) {
                    // Clears the damage cooldown, so a recent hit cannot swallow the killing blow.
                    living.invulnerableTime = 0;
                    living.hurt(obliteration, Float.MAX_VALUE);
                } else {
                    living.hurt(blast, (float) (MIN_DAMAGE + (MAX_DAMAGE - MIN_DAMAGE) * closeness * closeness));
                }

                // Burns from 3 seconds at the rim up to 13 at the target.
                living.igniteForSeconds(3 + (int) (10 * closeness));
            }

            // Thrown clear of the footprint, and up.
            Vec3 away = entity.position().subtract(target).multiply(1.0, 0.0, 1.0);
            // An entity straight above the target has no horizontal direction. It is pushed along
            // +x instead of normalising a zero vector.
            away = away.lengthSqr() < 0.0001 ? new Vec3(1.0, 0.0, 0.0) : away.normalize();

            // This replaces the current velocity rather than adding to it. At closeness 0.5 the
            // entity moves 1.7 outward and 1.15 up.
            entity.setDeltaMovement(
                away.scale(0.6 + 2.2 * closeness).add(0.0, 0.5 + 1.3 * closeness, 0.0)
            );
            entity.hurtMarked = true;
            entity.hasImpulse = true;
        }

        // Runs after the entity loop and before the crater is built. The crater gets the same dome
        // list.
        for (BarrierEntity dome : domes) brace(level, dome, strike);

        strike.crater = new Crater(level, target, strike.radius, domes);
    }

    /** Every shielding dome barrier near a point. */
    private static List<BarrierEntity> domesAround(ServerLevel level, Vec3 target, double range) {
        // The search box is 12 blocks wider than the range, so domes centred a little outside the
        // range are still found.
        return level.getEntitiesOfClass(
            BarrierEntity.class,
            new AABB(target, target).inflate(range + 12.0),
            dome -> dome.mode() == BarrierEntity.Mode.DOME && dome.isShielding()
        );
    }

    /** Whether the entity stands inside one of the given domes. */
    private static boolean sheltered(Entity entity, List<BarrierEntity> domes) {
        for (BarrierEntity dome : domes) {
            if (dome.contains(entity.position())) return true;
        }

        return false;
    }

    /** The hit lands on the side of the dome facing the target, or along the line of fire if the target is inside. */
    private static void brace(ServerLevel level, BarrierEntity dome, Strike strike) {
        Vec3 center = dome.center();
        Vec3 across = strike.target.subtract(center).multiply(1.0, 0.0, 1.0);
        // The direction falls back to the line of fire when it cannot be taken from the target:
        // the target is inside the dome, or directly above or below the centre. Otherwise it is
        // the horizontal direction tilted upward by 0.6 and normalised again.
        Vec3 toward = dome.contains(strike.target) || across.lengthSqr() < 0.0001
            ? strike.lineOfFire
            : across.normalize().add(0.0, 0.6, 0.0).normalize();

        dome.impact(center.add(toward));

        for (int i = 0; i < 3; i++) {
            // Three sparks are scattered around the hit direction and placed on the dome's shell
            // at its radius.
            Vec3 spread = toward.add(level.random.nextGaussian() * 0.3, level.random.nextGaussian() * 0.3, level.random.nextGaussian() * 0.3);
            Deflection.sparks(level, center.add(spread.normalize().scale(dome.radius())));
        }

        Sounds.play(level, center, SoundEvents.BEACON_POWER_SELECT, 2.0f, 0.6f);
    }

    /** Send running strikes to a player who logged in or changed dimension. */
    private static void sendActiveTo(ServerPlayer player) {
        for (Strike strike : ACTIVE) {
            // Only strikes before END are sent. A strike that is only finishing its crater is not
            // sent to new arrivals.
            if (strike.dimension == player.level().dimension() && strike.age < StrikeTimeline.END) {
                PacketDistributor.sendToPlayer(player, strike.packet());
            }
        }
    }

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) sendActiveTo(player);
    }

    @SubscribeEvent
    public static void onChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) sendActiveTo(player);
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        // ACTIVE is static. Without this, strikes would carry over into the next server started in
        // the same process.
        ACTIVE.clear();
    }
}
