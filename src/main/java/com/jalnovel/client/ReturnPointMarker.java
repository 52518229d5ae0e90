/*
 * Draws a marker for one stored return point: update replaces the point and can fire a one-shot
 * ring of particles, the client tick emits orbiting particles near it, and the
 * after-translucent-blocks stage draws a spinning, pulsing textured quad on the floor. Every path
 * first goes through visibleIn, which yields the client level only when a point exists and lies in
 * that level's dimension, so floorCenter is only reached with a non-null point. Logging out drops
 * the point.
 */
package com.jalnovel.client;

import com.jalnovel.JalnoVel;
import com.jalnovel.amulet.ability.recall.ReturnPoint;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;

/**
 * Marks the client's return point with a rotating magic circle on the floor and rising
 * particles. Only shown in the dimension the point was set in.
 */
@EventBusSubscriber(modid = "jalnovel", value = Dist.CLIENT)
public final class ReturnPointMarker {

    /** Squared distance beyond which the rising particles stop being emitted. */
    private static final double PARTICLE_RANGE_SQR = 64.0 * 64.0;

    private static final ResourceLocation CIRCLE_TEXTURE =
            JalnoVel.id("textures/misc/magic_circle.png");

    /**
     * Side length of the circle quad in blocks; centered on the marker block, 1.0 exactly covers
     * that block's top.
     */
    private static final float CIRCLE_SIZE = 1.0F;

    /**
     * Shared by all handlers; null means no circle and no particles.
     */
    @Nullable
    private static ReturnPoint point;

    private ReturnPointMarker() {}

    /**
     * @param justSet true when the point was freshly set, which plays a one-shot particle burst
     */
    public static void update(@Nullable ReturnPoint newPoint, boolean justSet) {
        // Assigned before the burst so the burst uses the new point; a point set in another
        // dimension plays no burst.
        point = newPoint;
        if (justSet) burst();
    }

    /** The current level, only if the return point is in that dimension. */
    private static @Nullable ClientLevel visibleIn() {
        ClientLevel level = Minecraft.getInstance().level;
        return point != null && level != null && level.dimension() == point.dimension()
                ? level : null;
    }

    /** Center of the marker block, just above the point's height. */
    private static Vec3 floorCenter() {
        BlockPos block = point.markerPos();
        return new Vec3(block.getX() + 0.5, point.position().y + 0.05, block.getZ() + 0.5);
    }

    /** A ring of End Rod particles spreading outward from the point. */
    private static void burst() {
        ClientLevel level = visibleIn();
        if (level == null) return;
        Vec3 center = floorCenter();
        for (int i = 0; i < 32; i++) {
            // 32 directions 2π/32 apart, each with horizontal speed 0.12 and a slight rise of
            // 0.02.
            double angle = Math.PI * 2 * i / 32.0;
            level.addParticle(ParticleTypes.END_ROD,
                    center.x, center.y, center.z,
                    Math.cos(angle) * 0.12, 0.02, Math.sin(angle) * 0.12);
        }
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        ClientLevel level = visibleIn();
        if (level == null || minecraft.player == null || minecraft.isPaused()) return;
        Vec3 center = floorCenter();
        long gameTime = level.getGameTime();

        // Two rising wisps circling the point every other tick, only when the player is near.
        if (gameTime % 2 == 0
                && minecraft.player.distanceToSqr(center) <= PARTICLE_RANGE_SQR) {
            for (int i = 0; i < 2; i++) {
                // The pair sits π apart on a 0.45-block radius and advances 0.25 rad per game
                // tick, so it circles about once every 2π / 0.25 ≈ 25 ticks.
                double angle = gameTime * 0.25 + Math.PI * i;
                level.addParticle(ParticleTypes.END_ROD,
                        center.x + Math.cos(angle) * 0.45, center.y, center.z + Math.sin(angle) * 0.45,
                        0.0, 0.03, 0.0);
            }
        }

    }

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        ClientLevel level = visibleIn();
        // visibleIn runs before the stage check; failing either skips this event.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS
                || level == null) return;

        Vec3 center = floorCenter();
        Vec3 camera = event.getCamera().getPosition();
        float time = ClientClock.time(
                event.getPartialTick().getGameTimeDeltaPartialTick(false));

        // Slow rotation and a gentle alpha pulse.
        int alpha = (int) (255 * (0.8F + 0.2F * Mth.sin(time * 0.1F)));

        // The alpha above swings between 255 × 0.6 = 153 and 255 as the sine runs from -1 to 1.
        PoseStack pose = event.getPoseStack();
        pose.pushPose();
        // x and z come from the block center, but height uses the point's y plus 0.02 rather than
        // floorCenter's +0.05; all offsets are camera-relative.
        pose.translate(center.x - camera.x, point.position().y + 0.02 - camera.y, center.z - camera.z);
        // Rotation about the vertical axis grows by 0.6 degrees per unit of the clock value.
        pose.mulPose(Axis.YP.rotationDegrees(time * 0.6F));

        MultiBufferSource.BufferSource buffers = Minecraft.getInstance().renderBuffers().bufferSource();
        RenderType type = RenderType.entityTranslucentEmissive(CIRCLE_TEXTURE);
        VertexConsumer buffer = buffers.getBuffer(type);
        Matrix4f matrix = pose.last().pose();
        PoseStack.Pose entry = pose.last();
        // The quad lies flat in local x-z at y = 0 with corners at ±half, and its UV corners span
        // the whole texture.
        float half = CIRCLE_SIZE / 2.0F;
        circleVertex(buffer, matrix, entry, -half, -half, 0.0F, 0.0F, alpha);
        circleVertex(buffer, matrix, entry, -half, half, 0.0F, 1.0F, alpha);
        circleVertex(buffer, matrix, entry, half, half, 1.0F, 1.0F, alpha);
        circleVertex(buffer, matrix, entry, half, -half, 1.0F, 0.0F, alpha);
        pose.popPose();
        // Flushes the emissive translucent buffer immediately so the circle is drawn within this
        // stage.
        buffers.endBatch(type);
    }

    private static void circleVertex(VertexConsumer buffer, Matrix4f matrix, PoseStack.Pose entry,
                                     float x, float z, float u, float v, int alpha) {
        // White vertex color with the pulsing alpha, full-bright light and an upward normal.
        buffer.addVertex(matrix, x, 0, z)
                .setColor(255, 255, 255, alpha)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(0xF000F0)
                .setNormal(entry, 0.0F, 1.0F, 0.0F);
    }

    @SubscribeEvent
    public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        // Clearing the point stops rendering and particles until the next update.
        point = null;
    }
}
