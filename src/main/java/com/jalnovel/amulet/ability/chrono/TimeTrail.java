package com.jalnovel.amulet.ability.chrono;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;

import org.jetbrains.annotations.Nullable;

/**
 * {@code RewindAbility}'s memory: a rolling record of where each player has
 * been over the last {@link #MAX_TICKS} (10 s).
 *
 * <p>Trails are keyed by {@link UUID} and store {@link ResourceKey dimension
 * keys} rather than level or player references. A trail is dropped on
 * respawn, logout and server stop.
 */
@EventBusSubscriber(modid = "jalnovel")
public final class TimeTrail {

    /** 10 seconds of history — the ceiling on rewind length. */
    public static final int MAX_TICKS = 200;

    /** One remembered tick: everything a rewind needs to put the player back. */
    public record Snapshot(long time, Vec3 position, float yRot, float xRot, float health, boolean burning) {}

    /**
     * Per-player history; only touched through the static methods below.
     */
    private static final class Trail {
        /** The level the trail was walked in; a change means the trail is stale. */
        @Nullable ResourceKey<Level> dimension;
        /** Oldest first; timestamps strictly increasing. */
        final ArrayDeque<Snapshot> snapshots = new ArrayDeque<>();
    }

    private static final Map<UUID, Trail> TRAILS = new HashMap<>();

    private TimeTrail() {}

    /**
     * Records the player's state for the current game tick. A second call in
     * the same tick is ignored.
     */
    public static void record(ServerPlayer player) {
        // Overworld game time gives one clock for every dimension, so timestamps stay comparable
        // across levels.
        long now = player.server.overworld().getGameTime();
        Trail trail = TRAILS.computeIfAbsent(player.getUUID(), uuid -> new Trail());
        Snapshot last = trail.snapshots.peekLast();
        if (last != null && last.time() == now) return;

        // A null dimension on a new trail also takes this branch. One skipped tick is tolerated: a
        // last time of 100 accepts 102 but restarts at 103.
        if (trail.dimension != player.level().dimension()
                || (last != null && now - last.time() > 2)) {
            // A dimension change or a gap in recording breaks the trail; start over.
            trail.snapshots.clear();
            trail.dimension = player.level().dimension();
        }
        trail.snapshots.addLast(new Snapshot(now, player.position(),
                player.getYRot(), player.getXRot(), player.getHealth(), player.isOnFire()));
        // Drops the oldest entries so the trail never holds more than 10 s.
        while (trail.snapshots.size() > MAX_TICKS) {
            trail.snapshots.removeFirst();
        }
    }

    /**
     * Up to {@code ticks} of the player's most recent path, oldest first.
     *
     * @param ticks how far back to reach (clamped by the trail's own length)
     * @return the path; empty when there is no trail in the player's current dimension
     */
    public static List<Snapshot> path(ServerPlayer player, int ticks) {
        Trail trail = TRAILS.get(player.getUUID());
        // An empty path makes RewindAbility refuse activation, since it is under the minimum
        // length.
        if (trail == null || trail.dimension != player.level().dimension()) return List.of();
        List<Snapshot> path = new ArrayList<>(Math.min(ticks, trail.snapshots.size()));
        // Walks back from the newest entry and stops at ticks, then reverses. Example: 200 stored
        // and ticks = 60 returns the latest 60, oldest first.
        Iterator<Snapshot> it = trail.snapshots.descendingIterator();
        while (it.hasNext() && path.size() < ticks) {
            path.add(it.next());
        }
        Collections.reverse(path);
        return path;
    }

    /** Forgets the player's trail. A rewind wipes its own, so consecutive
     *  rewinds never compound. */
    public static void clear(ServerPlayer player) {
        // The next record call starts a fresh Trail.
        TRAILS.remove(player.getUUID());
    }

    @SubscribeEvent
    public static void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        // Dropping the trail on respawn keeps a rewind from reaching back to before death.
        TRAILS.remove(event.getEntity().getUUID());
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        TRAILS.remove(event.getEntity().getUUID());
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        TRAILS.clear();
    }
}
