package com.jalnovel.amulet.ability.stealth;

import com.jalnovel.network.FxPacket;
import com.jalnovel.util.Sounds;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Mob;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Players in stealth: invisible, and no mob keeps or takes them as a target, until their time runs out and
 * they are revealed. Ends early, without a reveal, on logout and death; cleared when the server stops.
 */
@EventBusSubscriber(modid = "jalnovel")
public final class Stealth {
    /** How far around the player mobs already hunting them lose the trail. */
    private static final double SHAKE_OFF_RANGE = 64.0;

    /** Player → server tick at which the stealth ends. */
    private static final Map<UUID, Integer> HIDDEN = new HashMap<>();

    private Stealth() {}

    /** Hides {@code player} for {@code durationTicks}, restarting any stealth already running. */
    public static void start(ServerPlayer player, int durationTicks) {
        HIDDEN.put(player.getUUID(), player.server.getTickCount() + durationTicks);
        player.addEffect(new MobEffectInstance(MobEffects.INVISIBILITY, durationTicks, 0, false, false, true));
        player.setInvisible(true);
        ServerLevel level = player.serverLevel();
        for (Mob mob : level.getEntitiesOfClass(Mob.class, player.getBoundingBox().inflate(SHAKE_OFF_RANGE),
                mob -> mob.getTarget() == player)) {
            mob.setTarget(null);
        }
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(player,
                new FxPacket(FxPacket.Kind.SHADOW_VANISH, player.position(), player.getBbHeight()));
        level.sendParticles(ParticleTypes.LARGE_SMOKE, player.getX(), player.getY() + 1.0, player.getZ(),
                20, 0.3, 0.6, 0.3, 0.02);
        Sounds.play(level, player.position(), SoundEvents.ILLUSIONER_CAST_SPELL, 0.8F, 1.2F);
    }

    private static boolean hidden(ServerPlayer player) {
        return HIDDEN.containsKey(player.getUUID());
    }

    /** Takes off the invisibility the stealth gave, keeping a longer one from elsewhere (a potion). */
    private static void unhide(ServerPlayer player, int ticksLeft) {
        MobEffectInstance invisible = player.getEffect(MobEffects.INVISIBILITY);
        if (invisible != null && !invisible.isInfiniteDuration() && invisible.getDuration() <= ticksLeft + 1) {
            player.removeEffect(MobEffects.INVISIBILITY);
        }
        player.setInvisible(player.hasEffect(MobEffects.INVISIBILITY));
    }

    private static void reveal(ServerPlayer player) {
        unhide(player, 0);
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(player,
                new FxPacket(FxPacket.Kind.SHADOW_REVEAL, player.position(), player.getBbHeight()));
        Sounds.play(player.level(), player.position(), SoundEvents.ILLUSIONER_MIRROR_MOVE, 0.8F, 0.9F);
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        if (HIDDEN.isEmpty()) return;
        MinecraftServer server = event.getServer();
        Iterator<Map.Entry<UUID, Integer>> it = HIDDEN.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, Integer> entry = it.next();
            ServerPlayer player = server.getPlayerList().getPlayer(entry.getKey());
            if (player == null) {
                it.remove();
            } else if (server.getTickCount() >= entry.getValue()) {
                it.remove();
                reveal(player);
            } else {
                player.setInvisible(true); // an effect change elsewhere may have reset it
            }
        }
    }

    /** Mobs can't take a player in stealth as their target. */
    @SubscribeEvent
    public static void onChangeTarget(LivingChangeTargetEvent event) {
        if (event.getNewAboutToBeSetTarget() instanceof ServerPlayer player && hidden(player)) event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) HIDDEN.remove(player.getUUID());
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        Integer end = HIDDEN.remove(player.getUUID());
        if (end != null) unhide(player, end - player.server.getTickCount());
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        HIDDEN.clear();
    }
}
