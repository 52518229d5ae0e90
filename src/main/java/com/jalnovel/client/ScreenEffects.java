package com.jalnovel.client;

import com.jalnovel.JalnoVel;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.PostChain;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;

import org.jetbrains.annotations.Nullable;

/**
 * Drives the full-screen post effects on the game renderer's single {@link PostChain}.
 *
 * <p><b>Priority:</b> rewind wins over time stop. An effect is only loaded when no other
 * effect currently occupies the chain.</p>
 */
@EventBusSubscriber(modid = "jalnovel", value = Dist.CLIENT)
public final class ScreenEffects {

    private static final ResourceLocation TIME_STOP = JalnoVel.id("shaders/post/time_stop.json");
    private static final ResourceLocation REWIND = JalnoVel.id("shaders/post/rewind.json");

    /** The effect we loaded, matched against the current chain by name. */
    private static @Nullable ResourceLocation loaded;

    /** Resources that failed once are not worth re-reading every tick. */
    private static final Set<ResourceLocation> BROKEN = new HashSet<>();

    /** Remaining rewind ticks; counts down in {@link #onClientTick} while not paused. */
    private static int rewindTicks;

    private ScreenEffects() {
    }

    /** Starts or extends the rewind effect; a shorter duration never shortens it. */
    public static void startRewind(int durationTicks) {
        // For example, 40 ticks remaining followed by startRewind(20) keeps 40.
        rewindTicks = Math.max(rewindTicks, durationTicks);
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        // The count drops before the check, so a duration of n shows the rewind for n−1 ticks.
        if (rewindTicks > 0 && !mc.isPaused()) {
            rewindTicks--;
        }

        ResourceLocation wanted = null;
        // Without a level nothing is wanted, so any effect loaded here gets shut down.
        if (mc.level != null) {
            if (rewindTicks > 0) {
                wanted = REWIND;
            } else if (ChronoClient.isCameraInStoppedTime()) {
                wanted = TIME_STOP;
            }
        }
        apply(mc.gameRenderer, wanted);
    }

    private static void apply(GameRenderer gr, @Nullable ResourceLocation wanted) {
        PostChain current = gr.currentEffect();
        // our effect was removed or replaced by someone else
        if (loaded != null && (current == null || !current.getName().equals(loaded.toString()))) {
            loaded = null;
        }
        if (Objects.equals(loaded, wanted)) {
            return;
        }

        // Only shut down a chain this class loaded itself.
        if (loaded != null) {
            gr.shutdownEffect();
            loaded = null;
        }
        // Never displace another chain. Resources marked broken stay skipped for the rest of the
        // session, since BROKEN is never cleared.
        if (wanted == null || gr.currentEffect() != null || BROKEN.contains(wanted)) {
            return;
        }

        gr.loadEffect(wanted);
        PostChain now = gr.currentEffect();
        // Success is judged by the chain's name, not by loadEffect.
        if (now != null && now.getName().equals(wanted.toString())) {
            loaded = wanted;
        } else {
            BROKEN.add(wanted);
        }
    }

    @SubscribeEvent
    public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        rewindTicks = 0;
        // Shuts down the loaded effect, if it is still ours.
        apply(Minecraft.getInstance().gameRenderer, null);
    }
}
