package com.jalnovel.amulet.ability.chrono;

import com.jalnovel.network.RewindEffectPacket;
import com.jalnovel.util.Easing;
import com.jalnovel.util.Sounds;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Drives in-progress {@link RewindAbility rewinds} and keeps the rewinding
 * player safe until they arrive.
 *
 * <p>Each server tick moves a {@code step} cursor one notch forward through
 * the reversed trail; a smoothstep {@link Easing easing curve} picks which
 * snapshot the player is teleported to, so the passage ramps in and glides
 * out. The client is sent a {@link RewindEffectPacket} when the rewind starts.
 *
 * <p>While a player is in {@link #ACTIVE}, {@link #onLivingAttack} cancels
 * incoming damage that does not bypass invulnerability. On arrival the player
 * keeps the highest of their current health, the destination snapshot's
 * health and the given floor, and is extinguished unless the destination
 * snapshot was burning. Logout, death and dimension change drop the entry
 * without arriving.
 */
@EventBusSubscriber(modid = "jalnovel")
public final class Rewinds {

    /** About 0.8 s from snap to arrival. */
    public static final int DURATION_TICKS = 16;

    /** One in-flight rewind. */
    private static final class Rewind {
        /** The rewound path, newest first: index 0 is where the player was when they fired. */
        final List<TimeTrail.Snapshot> newestFirst;
        /** Health floor applied on arrival. */
        final float minHealth;
        /** Passage cursor: number of ticks the rewind has advanced. */
        int step;

        Rewind(List<TimeTrail.Snapshot> newestFirst, float minHealth) {
            this.newestFirst = newestFirst;
            this.minHealth = minHealth;
        }
    }

    /**
     * One entry per player UUID; a second start for the same player replaces the first. The map is
     * static, so it outlives any one server unless cleared.
     */
    private static final Map<UUID, Rewind> ACTIVE = new HashMap<>();

    private Rewinds() {}

    /** Whether {@code player} is mid-rewind. */
    public static boolean isRewinding(Player player) {
        return ACTIVE.containsKey(player.getUUID());
    }

    /**
     * Starts the rewind: clears the player's trail, announces it with sound,
     * and tells the client to play the rewind effect.
     */
    public static void start(ServerPlayer player, List<TimeTrail.Snapshot> path, float minHealth) {
        // Copy before reversing so the caller's oldest-first list is left as it was.
        List<TimeTrail.Snapshot> newestFirst = new ArrayList<>(path);
        Collections.reverse(newestFirst);
        ACTIVE.put(player.getUUID(), new Rewind(newestFirst, minHealth));
        // Dismount before the passage starts.
        player.stopRiding();
        // Clearing after the entry goes in means the player is already marked as rewinding, so the
        // wearer-tick hook records nothing new until arrival.
        TimeTrail.clear(player);

        ServerLevel level = player.serverLevel();
        Vec3 at = player.position();
        Sounds.play(level, at, SoundEvents.ILLUSIONER_MIRROR_MOVE, 1.0F, 0.6F);
        Sounds.play(level, at, SoundEvents.BELL_RESONATE, 0.8F, 1.6F);
        Sounds.play(level, at, SoundEvents.BEACON_POWER_SELECT, 0.8F, 0.6F);

        PacketDistributor.sendToPlayer(player, new RewindEffectPacket(20));
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        if (ACTIVE.isEmpty()) return;
        MinecraftServer server = event.getServer();
        // An explicit iterator lets finished or orphaned rewinds be removed mid-loop.
        Iterator<Map.Entry<UUID, Rewind>> it = ACTIVE.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, Rewind> entry = it.next();
            ServerPlayer player = server.getPlayerList().getPlayer(entry.getKey());
            if (player == null || !player.isAlive()) {
                // Gone or dead: drop the rewind without arriving.
                it.remove();
                continue;
            }
            Rewind rewind = entry.getValue();
            List<TimeTrail.Snapshot> path = rewind.newestFirst;
            // Step is bumped before t is taken, so the first tick is t = 1/16 and tick 16 is t =
            // 1. Index 0 itself is never shown.
            rewind.step++;
            // Clamping t keeps the eased index from running past the oldest snapshot. Example:
            // step 8 gives t = 0.5, and on a 200-entry path that is round(0.5 * 199) = index 100.
            float t = Math.min(1.0F, rewind.step / (float) DURATION_TICKS);
            // Eased index into the newest-first path.
            TimeTrail.Snapshot shown =
                    path.get(Math.round(Easing.smoothstep(0.0F, 1.0F, t) * (path.size() - 1)));

            ServerLevel level = player.serverLevel();
            Vec3 from = player.position();
            Vec3 to = shown.position();
            player.connection.teleport(to.x, to.y, to.z, shown.yRot(), shown.xRot());
            // Zeroing motion and fall distance every tick stops the passage from building momentum
            // or fall damage.
            player.setDeltaMovement(Vec3.ZERO);
            player.resetFallDistance();
            wake(level, from, to);
            // Chimes on steps 4, 8, 12 and 16, with pitch climbing from 0.9 to 1.8.
            if (rewind.step % 4 == 0) {
                // A rising chime tracks the progress of the rewind.
                Sounds.play(level, to, SoundEvents.AMETHYST_BLOCK_CHIME, 0.8F, 0.6F + t * 1.2F);
            }

            if (rewind.step >= DURATION_TICKS) {
                // Removed before arriving, so damage protection ends as the player lands.
                it.remove();
                // The destination is always the oldest snapshot, whatever the eased index rounded
                // to on the last tick.
                arrive(player, path.get(path.size() - 1), rewind.minHealth);
            }
        }
    }

    /** Particle trail from {@code from} to {@code to} (the step just taken). */
    private static void wake(ServerLevel level, Vec3 from, Vec3 to) {
        double distance = from.distanceTo(to);
        // At least one interval, so a zero-length step divides safely and still emits at the start
        // point. Example: a 3-block step gives 6 intervals and 7 sample points.
        int points = Math.max(1, (int) (distance / 0.5));
        for (int i = 0; i <= points; i++) {
            Vec3 at = from.lerp(to, i / (double) points);
            level.sendParticles(ParticleTypes.REVERSE_PORTAL, at.x, at.y + 1.0, at.z, 2, 0.15, 0.4, 0.15, 0.0);
            level.sendParticles(ParticleTypes.END_ROD, at.x, at.y + 1.0, at.z, 1, 0.1, 0.3, 0.1, 0.0);
        }
    }

    /** Settles the player at their destination and shows the arrival message. */
    private static void arrive(ServerPlayer player, TimeTrail.Snapshot origin, float minHealth) {
        // Keep whichever is highest: current health, the destination's, or the floor.
        player.setHealth(Math.max(player.getHealth(), Math.max(origin.health(), minHealth)));
        // Fire is kept only if the player was burning at the destination.
        if (!origin.burning()) {
            player.clearFire();
        }
        player.resetFallDistance();
        player.setDeltaMovement(Vec3.ZERO);
        // Flags the zeroed motion to be sent to the client.
        player.hurtMarked = true;

        ServerLevel level = player.serverLevel();
        Vec3 at = player.position();
        level.sendParticles(ParticleTypes.REVERSE_PORTAL, at.x, at.y + 1.0, at.z, 50, 0.4, 0.8, 0.4, 0.1);
        level.sendParticles(ParticleTypes.END_ROD, at.x, at.y + 1.0, at.z, 20, 0.3, 0.6, 0.3, 0.08);
        Sounds.play(level, at, SoundEvents.BELL_BLOCK, 1.0F, 1.5F);
        Sounds.play(level, at, SoundEvents.ENDERMAN_TELEPORT, 0.8F, 0.5F);
        player.displayClientMessage(Component.translatable("message.jalnovel.rewound").withStyle(ChatFormatting.AQUA), true);
    }

    /** Mid-rewind, damage is cancelled unless it bypasses invulnerability. */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onLivingAttack(LivingIncomingDamageEvent event) {
        if (event.getEntity() instanceof ServerPlayer player && isRewinding(player)
                && !event.getSource().is(DamageTypeTags.BYPASSES_INVULNERABILITY)) {
            event.setCanceled(true);
        }
    }

    /** Forgets any rewind in progress on dimension change. */
    @SubscribeEvent
    public static void onChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        // No arrival here. The trail is also unusable now, since TimeTrail keys it to the old
        // dimension.
        ACTIVE.remove(event.getEntity().getUUID());
    }

    /** Forgets any rewind in flight when a player disconnects. */
    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        ACTIVE.remove(event.getEntity().getUUID());
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        // The map is static, so entries would otherwise carry into the next server started in the
        // same JVM.
        ACTIVE.clear();
    }
}
