package com.jalnovel.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;

/**
 * Client-side camera shake. {@link #quake} shakes the local player directly, optionally after a delay;
 * {@link #from} shakes with a strength that falls off linearly with distance from a source.
 *
 * <p>A new shake only replaces the running one if it is at least as strong as what the running one
 * has decayed to.
 */
@EventBusSubscriber(modid = "jalnovel", value = Dist.CLIENT)
public final class CameraShake {

    private record Pending(int delay, float degrees, int duration) {}

    private static final List<Pending> PENDING = new ArrayList<>();
    private static float strength;
    private static int duration;
    private static int remaining;

    private CameraShake() {}

    /** A shake from a point in the world, scaled down linearly to nothing at {@code range}. */
    public static void from(Vec3 origin, float degrees, double range, int ticks) {
        LocalPlayer player = Minecraft.getInstance().player;
        if (player == null) return;
        double distance = player.position().distanceTo(origin);
        if (distance >= range) return;
        // The factor falls linearly from 1 at the player to 0 at range, so a source 5 blocks away
        // with range 20 shakes at 75%. A range of zero or less always returns above, because the
        // distance is never negative.
        start(degrees * (float) (1.0 - distance / range), ticks);
    }

    /** A shake on the local player, started now or queued for {@code delay} ticks. */
    public static void quake(float degrees, int ticks, int delay) {
        if (delay <= 0) {
            start(degrees, ticks);
            return;
        }
        PENDING.add(new Pending(delay, degrees, ticks));
    }

    private static void start(float degrees, int ticks) {
        // Compare against what the running shake has decayed to; weaker newcomers are dropped.
        float falling = remaining > 0 ? strength * remaining / duration : 0f;
        // Rejecting ticks <= 0 keeps duration above zero whenever remaining is positive, which the
        // division above and in onComputeCameraAngles relies on.
        if (degrees < falling || ticks <= 0) return;
        strength = degrees;
        remaining = ticks;
        duration = ticks;
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        // While paused, the running shake and the delays stay frozen.
        if (Minecraft.getInstance().isPaused()) return;
        if (remaining > 0) remaining--;
        if (PENDING.isEmpty()) return;
        List<Pending> landed = new ArrayList<>();
        for (int i = 0; i < PENDING.size(); i++) {
            Pending pending = PENDING.get(i);
            // A delay of 1 lands on the next tick, so quake(d, t, 3) starts on the third tick
            // after the call.
            if (pending.delay() <= 1) {
                landed.add(pending);
            } else {
                PENDING.set(i, new Pending(pending.delay() - 1, pending.degrees(), pending.duration()));
            }
        }
        // Landed entries are collected first because removing inside the indexed loop would skip
        // the following entry. They then start in queue order, so a later one of equal strength
        // replaces an earlier one.
        PENDING.removeAll(landed);
        landed.forEach((shake) -> start(shake.degrees(), shake.duration()));
    }

    /** Yaw, pitch and roll offsets mixed from several sine frequencies so the camera tumbles. */
    @SubscribeEvent
    public static void onComputeCameraAngles(ViewportEvent.ComputeCameraAngles event) {
        if (remaining <= 0 || Minecraft.getInstance().level == null) return;
        float alpha = (float) event.getPartialTick();
        // Subtracting the partial tick smooths the fade between ticks. For example, strength 2,
        // duration 10, remaining 5 and alpha 0 give life 0.5, so amount is 0.5 degrees.
        float life = Math.max(0f, (remaining - alpha) / duration);
        float amount = strength * life * life; // Quadratic fade-out.
        float t = ClientClock.time(alpha);
        event.setYaw(event.getYaw() + amount * (0.7f * Mth.sin(t * 1.9f) + 0.3f * Mth.sin(t * 4.3f)));
        event.setPitch(event.getPitch() + amount * (0.7f * Mth.sin(t * 2.3f + 1.3f) + 0.3f * Mth.sin(t * 5.1f)));
        event.setRoll(event.getRoll() + amount * 0.6f * Mth.sin(t * 3.1f + 0.7f));
    }

    @SubscribeEvent
    public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        // Clearing the queue and the running shake keeps effects from carrying over into the next
        // world.
        PENDING.clear();
        remaining = 0;
    }
}
