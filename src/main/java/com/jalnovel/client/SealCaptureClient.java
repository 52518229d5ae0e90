package com.jalnovel.client;

import com.jalnovel.seal.SealBarrierBlock;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderHighlightEvent;
import net.neoforged.neoforge.client.event.RenderLivingEvent;

/**
 * Client side of the seal capture: renders captured entities shrunk while the server keeps
 * reporting them, and hides the block outline of seal barrier blocks.
 */
@EventBusSubscriber(modid = "jalnovel", value = Dist.CLIENT)
public final class SealCaptureClient {

    /**
     * until is the tick number after which the entry is dropped.
     */
    private record Shrunk(float scale, float lift, int until) {
    }

    /** entity id → its current render scale. */
    private static final Map<Integer, Shrunk> SHRUNK = new HashMap<>();
    /** Ids whose pose was pushed in the pre-render event, so the post event pops only those. */
    private static final Set<Integer> SCALED = new HashSet<>();
    /** Client tick counter, advanced only while not paused. */
    private static int ticks;

    private SealCaptureClient() {
    }

    /**
     * Lift is half the height. With ticks at t, until is t + 2, so the entry is removed on the
     * tick where ticks reaches t + 3.
     */
    public static void shrink(int entityId, float scale, float height) {
        // stays active for two ticks unless refreshed by another update
        SHRUNK.put(entityId, new Shrunk(scale, height * 0.5F, ticks + 2));
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        if (Minecraft.getInstance().isPaused()) {
            return;
        }
        // Ticks stand still while paused, so shrunk entries don't expire then.
        ticks++;
        if (!SHRUNK.isEmpty()) {
            SHRUNK.values().removeIf(r -> r.until() < ticks);
        }
    }

    /**
     * At lowest priority, a pre event cancelled by another listener never gets here, so no pose is
     * pushed without a matching post.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onRenderLivingPre(RenderLivingEvent.Pre<?, ?> event) {
        Shrunk r = SHRUNK.get(event.getEntity().getId());
        if (r == null) {
            return;
        }
        // raise by the lost half height so the shrunk body stays centered where the full one was
        event.getPoseStack().pushPose();
        // For example, lift 0.9 at scale 0.5 raises the body by 0.45.
        event.getPoseStack().translate(0.0F, r.lift() * (1.0F - r.scale()), 0.0F);
        event.getPoseStack().scale(r.scale(), r.scale(), r.scale());
        SCALED.add(event.getEntity().getId());
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onRenderLivingPost(RenderLivingEvent.Post<?, ?> event) {
        // Pop only if this entity's pose was pushed, even if its entry expired between pre and
        // post.
        if (SCALED.remove(event.getEntity().getId())) {
            event.getPoseStack().popPose();
        }
    }

    @SubscribeEvent
    public static void onRenderHighlight(RenderHighlightEvent.Block event) {
        if (Minecraft.getInstance().level == null) {
            return;
        }
        // no selection outline on seal barrier blocks
        BlockState state = Minecraft.getInstance().level.getBlockState(event.getTarget().getBlockPos());
        if (state.is(SealBarrierBlock.block())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        // Clears render state that belongs to the old connection.
        SHRUNK.clear();
        SCALED.clear();
    }
}
