package com.jalnovel.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;

/**
 * Deferred glow rendering. Renderers queue their geometry into
 * {@link RenderType} batches during {@code render}; the whole queue is drawn
 * after particles, one batch per type, and dropped at the start of each frame.
 */
@EventBusSubscriber(modid = "jalnovel", value = Dist.CLIENT)
public final class GlowBatch {
    /** Emits the vertices of one queued entry; receives the poses captured at queue time. */
    @FunctionalInterface
    public interface Painter {
        void paint(VertexConsumer vc, Matrix4f pose, PoseStack.Pose normal);
    }

    /**
     * Holds copies of the pose so later pushes or pops on the caller's stack can't move queued
     * geometry.
     */
    private record Entry(Matrix4f pose, PoseStack.Pose normal, Painter painter) {
    }

    /** Render-thread only — queued from renderers, flushed/cleared on the stage event. */
    private static final Map<RenderType, List<Entry>> QUEUE = new LinkedHashMap<>();

    private GlowBatch() {
    }

    /**
     * Queue geometry for the batch under {@code type}. The pose is captured now
     * (copied), so the caller must have applied its transforms to
     * {@code poseStack} before calling.
     */
    public static void add(RenderType type, PoseStack poseStack, Painter painter) {
        PoseStack.Pose last = poseStack.last();
        // Copied because the stack's top entry changes as soon as the caller transforms or pops
        // it.
        QUEUE.computeIfAbsent(type, t -> new ArrayList<>())
                .add(new Entry(new Matrix4f(last.pose()), last.copy(), painter));
    }

    @SubscribeEvent
    public static void onRenderLevelStage(RenderLevelStageEvent event) {
        // Clearing here stops entries from a frame that never reached the particle stage from
        // piling up.
        if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_SKY) {
            // Start of a frame: drop anything left unflushed.
            QUEUE.clear();
        } else if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_PARTICLES && !QUEUE.isEmpty()) {
            MultiBufferSource.BufferSource buffers = Minecraft.getInstance().renderBuffers().bufferSource();
            for (Map.Entry<RenderType, List<Entry>> batch : QUEUE.entrySet()) {
                VertexConsumer vc = buffers.getBuffer(batch.getKey());
                for (Entry entry : batch.getValue()) {
                    entry.painter().paint(vc, entry.pose(), entry.normal());
                }
                // Each type is ended before the next is fetched, so batches draw in queue order.
                buffers.endBatch(batch.getKey());
            }
            // Clearing after drawing means each entry is drawn exactly once.
            QUEUE.clear();
        }
    }
}
