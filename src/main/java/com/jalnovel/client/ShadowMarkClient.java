/*
 * Keeps one client-side entity id and draws a camera-facing textured square above that entity once
 * per frame, in the after-particles stage. The square bobs up and down and its purple colour
 * pulses, both driven by ClientClock time. `update` sets the id; logging out resets it to -1, and
 * any negative id turns drawing off.
 */
package com.jalnovel.client;

import com.jalnovel.JalnoVel;
import com.jalnovel.client.renderer.ModRenderTypes;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;

/** Renders the Shadow sigil floating over the marked entity. */
@EventBusSubscriber(modid = "jalnovel", value = Dist.CLIENT)
public final class ShadowMarkClient {
    private static final ResourceLocation SIGIL = JalnoVel.id("textures/misc/shadow_sigil.png");
    private static final float SIZE = 0.35F;

    /**
     * -1 means no entity is marked; any negative value skips rendering.
     */
    private static int markId = -1;

    private ShadowMarkClient() {
    }

    /**
     * Replaces any earlier mark, so only one entity carries it at a time; a negative id clears it.
     */
    public static void update(int id) {
        markId = id;
    }

    @SubscribeEvent
    public static void onRenderLevelStage(RenderLevelStageEvent event) {
        ClientLevel level = Minecraft.getInstance().level;
        // The event fires for every render stage, so filtering to AFTER_PARTICLES submits the
        // square exactly once per frame.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES
                || level == null || markId < 0) {
            return;
        }

        Entity entity = level.getEntity(markId);
        // An id that does not resolve, or a dead entity, draws nothing but leaves markId set, so
        // the mark shows again if the id resolves later.
        if (entity == null || !entity.isAlive()) {
            return;
        }

        float partialTick = event.getPartialTick().getGameTimeDeltaPartialTick(false);
        float time = ClientClock.time(partialTick);
        Vec3 camera = event.getCamera().getPosition();
        // For a 1.8-tall entity the centre sits 2.25 above its feet, bobbing between 2.19 and
        // 2.31.
        Vec3 position = entity.getPosition(partialTick).add(0.0, entity.getBbHeight() + 0.45 + Mth.sin(time * 0.1F) * 0.06, 0.0);
        // pulse swings between 0.4 and 1.0 and scales all three colour channels below.
        float pulse = 0.7F + 0.3F * Mth.sin(time * 0.15F);

        PoseStack pose = event.getPoseStack();
        pose.pushPose();
        // The pose stack is camera-relative, so the camera position is subtracted from the world
        // position.
        pose.translate(position.x - camera.x, position.y - camera.y, position.z - camera.z);
        // Applying the camera's rotation turns the flat XY square to face the viewer; the extra
        // half turn about Z flips it within that plane.
        pose.mulPose(event.getCamera().rotation());
        pose.mulPose(Axis.ZP.rotationDegrees(180.0F));

        MultiBufferSource.BufferSource buffers = Minecraft.getInstance().renderBuffers().bufferSource();
        RenderType type = ModRenderTypes.skyGlowXray(SIGIL);
        VertexConsumer consumer = buffers.getBuffer(type);
        Matrix4f matrix = pose.last().pose();
        // At full pulse the colour is (0.65, 0.25, 1.0), and alpha stays at 1.
        float r = 0.65F * pulse;
        float g = 0.25F * pulse;
        float b = 1.0F * pulse;
        // The four corners span a 0.7-block square centred on the anchor, with UVs covering the
        // whole texture once.
        corner(consumer, matrix, -SIZE, -SIZE, 0.0F, 0.0F, r, g, b);
        corner(consumer, matrix, -SIZE, SIZE, 0.0F, 1.0F, r, g, b);
        corner(consumer, matrix, SIZE, SIZE, 1.0F, 1.0F, r, g, b);
        corner(consumer, matrix, SIZE, -SIZE, 1.0F, 0.0F, r, g, b);
        // Ending this batch draws it now instead of waiting for the shared buffer source to flush
        // later.
        buffers.endBatch(type);
        pose.popPose();
    }

    private static void corner(VertexConsumer consumer, Matrix4f matrix,
            float x, float y, float u, float v, float r, float g, float b) {
        consumer.addVertex(matrix, x, y, 0.0F).setUv(u, v).setColor(r, g, b, 1.0F);
    }

    @SubscribeEvent
    public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        markId = -1;
    }
}
