package com.jalnovel.client;

import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/**
 * A client tick counter that only advances while a level is loaded, the game is not paused and the
 * tick rate runs normally. Used to time client-side effects in ticks rather than frames.
 */
@EventBusSubscriber(modid = "jalnovel", value = Dist.CLIENT)
public final class ClientClock {

    private static final long WRAP = 24000;
    private static long ticks;

    private ClientClock() {}

    public static long ticks() {
        return ticks;
    }

    /** Ticks elapsed since {@code start}, including the partial tick. */
    public static float since(long start, float partialTick) {
        // Uses the unwrapped count, so start should come from ticks(), not from time().
        return ticks - start + partialTick;
    }

    /** The tick count wrapped to 0–24000 plus the partial tick, for periodic effects. */
    public static float time(float partialTick) {
        // Wrapping keeps the float small enough to hold the fractional partial tick. For example,
        // 24005 ticks become 5 plus the partial tick.
        return ticks % WRAP + partialTick;
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Pre event) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null || minecraft.isPaused()) return;
        // A frozen or stepped tick rate stops the clock, so effects timed by it hold as well.
        if (!minecraft.level.tickRateManager().runsNormally()) return;
        ticks++;
    }
}
