package com.jalnovel.amulet.ability.sylvan;

import com.jalnovel.amulet.ability.Summons;
import com.jalnovel.entity.PetalEntity;
import com.jalnovel.network.PetalSwarmPacket;
import com.jalnovel.util.Sounds;

import it.unimi.dsi.fastutil.ints.Int2IntOpenHashMap;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

/**
 * Server state for petal swarms. Each flower slot holds the blossom colour it turned when bloomed,
 * its remaining petals and the flower item those petals came from; the swarm keeps its hit
 * parameters and current target. Also tracks how many petals each victim has in flight (so a
 * barrage stops before it overkills).
 */
@EventBusSubscriber(modid = "jalnovel")
public final class PetalSwarms {

    // Grace, in server ticks, before a swarm whose amulet is no longer worn scatters.
    private static final int GRACE_TICKS = 3;

    // Fire rate and retargeting, in server ticks (20 ticks/second).
    private static final int FIRE_INTERVAL = 2;
    private static final int RETARGET_CYCLES = 5; // fire cycles between target re-scans

    private static final class Swarm {
        final int[] colors = new int[5]; // 0 = slot unused
        final int[] petals = new int[5]; // petals left per flower
        final Item[] flowers = new Item[5]; // flower item each slot's petals came from
        double range;
        float damage;
        int lastWorn;
        int fireCooldown;
        int retarget;
        @Nullable LivingEntity target;
        final Int2IntOpenHashMap inFlight = new Int2IntOpenHashMap(); // target entity id -> petals in flight

        int blossoms() {
            int n = 0;
            // A slot counts as a blossom by its petals, not by its colour.
            for (int p : petals) if (p > 0) n++;
            return n;
        }
    }

    private static final Map<UUID, Swarm> SWARMS = new HashMap<>();

    private PetalSwarms() {}

    /** First slot without petals, or -1 if the swarm is full. */
    public static int freeSlot(ServerPlayer owner) {
        Swarm s = SWARMS.get(owner.getUUID());
        // No swarm yet means every slot is free.
        if (s == null) return 0;
        for (int i = 0; i < 5; i++) {
            if (s.petals[i] == 0) return i;
        }
        return -1;
    }

    public static int blossoms(ServerPlayer owner) {
        Swarm s = SWARMS.get(owner.getUUID());
        return s == null ? 0 : s.blossoms();
    }

    /** Turns one flower into a full blossom in {@code slot}. */
    public static void bloom(ServerPlayer owner, int slot, Item flower, double range, float damage) {
        // slot must be 0..4; the -1 that freeSlot returns for a full swarm is not accepted here.
        Swarm s = SWARMS.computeIfAbsent(owner.getUUID(), u -> new Swarm());
        int rgb = FlowerColors.of(flower, owner.level());
        s.colors[slot] = rgb;
        s.petals[slot] = 5;
        s.flowers[slot] = flower;
        // Range and damage belong to the whole swarm, so the latest bloom overrides earlier ones.
        s.range = range;
        s.damage = damage;
        // Without this a newly created swarm would fail the worn check on the next tick and
        // scatter.
        s.lastWorn = owner.server.getTickCount();
        sync(owner, s);
        ServerLevel level = owner.serverLevel();
        Vec3 at = PetalOrbit.blossom(PetalOrbit.center(owner, owner.getX(), owner.getY(), owner.getZ()), slot, level.getGameTime());
        level.sendParticles(new DustParticleOptions(rgb(rgb), 1.2f), at.x, at.y, at.z, 14, 0.25, 0.25, 0.25, 0.0);
        level.sendParticles(ParticleTypes.CHERRY_LEAVES, at.x, at.y, at.z, 4, 0.3, 0.2, 0.3, 0.0);
    }

    /** Keep-alive: marks the swarm's amulet as still worn. */
    public static void worn(ServerPlayer owner) {
        Swarm s = SWARMS.get(owner.getUUID());
        if (s != null) s.lastWorn = owner.server.getTickCount();
    }

    /**
     * Move one inbound "flight" from {@code from} to {@code to} (-1 = none), so the owner's swarm
     * knows when a barrage already covers a target.
     */
    public static void track(@Nullable UUID owner, int from, int to) {
        Swarm s = owner == null ? null : SWARMS.get(owner);
        if (s == null) return;
        // addTo returns the count before the change, so a result of 1 or less means the count
        // reached zero or below. The key is then removed, even when it was absent, so inFlight
        // never keeps zero or negative entries and isEmpty() means no petals are in flight.
        if (from >= 0 && s.inFlight.addTo(from, -1) <= 1) s.inFlight.remove(from);
        if (to >= 0) s.inFlight.addTo(to, 1);
    }

    /** 24-bit sRGB colour as the float RGB dust particle options expect. */
    public static Vector3f rgb(int color) {
        // For example, 0x336699 gives (0.2, 0.4, 0.6).
        return new Vector3f(((color >> 16) & 0xFF) / 255f, ((color >> 8) & 0xFF) / 255f,
                (color & 0xFF) / 255f);
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        // With no swarms, the player lookup work is skipped each tick.
        if (SWARMS.isEmpty()) return;
        MinecraftServer server = event.getServer();
        Iterator<Map.Entry<UUID, Swarm>> it = SWARMS.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, Swarm> entry = it.next();
            Swarm s = entry.getValue();
            ServerPlayer player = server.getPlayerList().getPlayer(entry.getKey());
            // An offline owner's swarm is dropped without scattering particles.
            if (player == null) { // offline: drop the entry
                it.remove();
                continue;
            }
            // lastWorn is refreshed by worn() and bloom(). With lastWorn at 100 the swarm is still
            // held at tick 103 and scatters at tick 104.
            boolean held = player.isAlive() && server.getTickCount() - s.lastWorn <= GRACE_TICKS;
            if (!held) {
                scatter(player, s);
                it.remove();
                continue;
            }
            if (s.blossoms() == 0) {
                // A swarm with no blossoms stays while petals are still flying so track() can
                // still settle their counts. It is dropped once none remain.
                if (s.inFlight.isEmpty()) it.remove();
                continue;
            }
            fire(player, s);
        }
    }

    private static void fire(ServerPlayer player, Swarm s) {
        // A fresh swarm starts at 0, drops to -1 and fires on its first tick. After that,
        // FIRE_INTERVAL 2 means one shot every second tick.
        if (--s.fireCooldown > 0) return;
        s.fireCooldown = FIRE_INTERVAL;

        // Keep the target while it still stands in range; everything else resets the lock so we retarget.
        LivingEntity t = s.target;
        if (t != null && (!t.isAlive() || t.level() != player.level()
                || !Summons.isFoe(player, t) || t.distanceToSqr(player) > s.range * s.range)) {
            t = null;
            s.target = null;
            s.retarget = 0;
        }
        // Clearing the lock above sets this to 0, which forces a scan on the same cycle. Otherwise
        // a scan runs every 5 fire cycles, which is 10 ticks.
        if (--s.retarget <= 0) {
            s.retarget = RETARGET_CYCLES;
            s.target = t = Summons.findTarget(player, player.getEyePosition(), s.range, player);
        }
        if (t == null) return; // no foe: hold fire
        // Stop feeding a barrage that already covers the target's remaining pool.
        if (s.inFlight.get(t.getId()) * s.damage >= t.getHealth() + t.getAbsorptionAmount()) return;

        // Fire from the flower with the fewest petals, so every blossom keeps pace.
        int slot = -1;
        // The caller only gets here with at least one blossom, so a slot is always found. The
        // strict < breaks ties toward the lower index: petals {5,2,0,3,5} fires from slot 1.
        for (int i = 0; i < 5; i++) {
            if (s.petals[i] > 0 && (slot < 0 || s.petals[i] < s.petals[slot])) slot = i;
        }
        // The remaining count doubles as the fired petal's orbit index, so a full flower yields
        // indices 4 down to 0.
        int petal = --s.petals[slot];
        ServerLevel level = player.serverLevel();
        double time = level.getGameTime();
        Vec3 center = PetalOrbit.center(player, player.getX(), player.getY(), player.getZ());
        Vec3 from = PetalOrbit.petal(center, slot, petal, time);
        Vec3 launch = PetalOrbit.petalDirection(slot, petal, time).scale(0.3)
                .add(PetalOrbit.outward(slot, time).scale(0.3)).add(0, 0.25, 0);
        level.addFreshEntity(new PetalEntity(level, player, t, from, launch, s.colors[slot], s.flowers[slot], s.damage));
        // Counting the petal right away lets the overkill check on the next cycle see it.
        track(player.getUUID(), -1, t.getId());
        // A colour of 0 marks the slot unused for the client.
        if (s.petals[slot] == 0) {
            // Slot empty: free it for reuse.
            s.colors[slot] = 0;
            s.flowers[slot] = null;
        }
        sync(player, s);
        Sounds.play(level, from, SoundEvents.PLAYER_ATTACK_SWEEP, 0.2f, 1.8f + level.random.nextFloat() * 0.3f);
        Sounds.play(level, from, SoundEvents.PINK_PETALS_PLACE, 0.5f, 1.4f + level.random.nextFloat() * 0.3f);
    }

    /** Everything remaining scatters as particles of that blossom's colour. */
    private static void scatter(ServerPlayer player, Swarm s) {
        if (s.blossoms() == 0) return;
        ServerLevel level = player.serverLevel();
        Vec3 center = PetalOrbit.center(player, player.getX(), player.getY(), player.getZ());
        for (int slot = 0; slot < 5; slot++) {
            if (s.petals[slot] == 0) continue;
            Vec3 at = PetalOrbit.blossom(center, slot, level.getGameTime());
            level.sendParticles(new DustParticleOptions(rgb(s.colors[slot]), 1f), at.x, at.y, at.z, 8, 0.3, 0.3, 0.3, 0.0);
            level.sendParticles(ParticleTypes.CHERRY_LEAVES, at.x, at.y, at.z, s.petals[slot], 0.3, 0.2, 0.3, 0.0);
            s.petals[slot] = 0;
            s.colors[slot] = 0;
        }
        Sounds.play(level, center, SoundEvents.PINK_PETALS_BREAK, 0.8f, 0.9f);
        sync(player, s);
    }

    private static void sync(ServerPlayer player, Swarm s) {
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(player, packet(player, s));
    }

    private static PetalSwarmPacket packet(ServerPlayer player, Swarm s) {
        // The arrays are cloned so the packet does not share the swarm's arrays, which keep
        // changing on later ticks.
        return new PetalSwarmPacket(player.getId(), s.colors.clone(), s.petals.clone());
    }

    /** Newcomers must see blossom slots already turned before they started tracking. */
    @SubscribeEvent
    public static void onStartTracking(PlayerEvent.StartTracking event) {
        if (!(event.getTarget() instanceof ServerPlayer owner) || !(event.getEntity() instanceof ServerPlayer viewer)) return;
        Swarm s = SWARMS.get(owner.getUUID());
        if (s != null && s.blossoms() > 0) PacketDistributor.sendToPlayer(viewer, packet(owner, s));
    }

    /** Re-push the swarm to its owner after a dimension change. */
    @SubscribeEvent
    public static void onChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        Swarm s = SWARMS.get(player.getUUID());
        if (s != null) PacketDistributor.sendToPlayer(player, packet(player, s));
    }

    /**
     * Swarms hold raw {@link LivingEntity} references, so they must not carry across server
     * instances.
     */
    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        SWARMS.clear();
    }
}
