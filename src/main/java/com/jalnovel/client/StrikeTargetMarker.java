/*
 * Holds the current StrikeTarget and, while the client is in the target's dimension, draws two
 * things at its position each frame: a flat textured reticle turning about the vertical axis and a
 * 40-block vertical beam of two ribbons. Each client tick it may also spawn END_ROD particles
 * around the reticle's rim, on every third game tick and only while the player is within 96
 * blocks. visiblePosition is the shared gate for both the tick and render handlers. `update`
 * replaces the target, and logout clears it.
 */
package com.jalnovel.client;

import com.jalnovel.JalnoVel;
import com.jalnovel.amulet.ability.strike.StrikeTarget;
import com.jalnovel.client.renderer.GlowDraw;
import com.jalnovel.client.renderer.ModRenderTypes;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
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
import org.joml.Vector3f;

/** Shows the active Strike target as a slowly turning reticle and a pillar, visible through terrain. */
@EventBusSubscriber(modid = "jalnovel", value = Dist.CLIENT)
public final class StrikeTargetMarker {
    private static final ResourceLocation RETICLE = JalnoVel.id("textures/misc/strike_reticle.png");
    private static final float RETICLE_RADIUS = 2.6F;
    private static final float PILLAR_HEIGHT = 40.0F;

    /**
     * Null means nothing is shown.
     */
    private static @Nullable StrikeTarget target;

    private StrikeTargetMarker() {
    }

    public static void update(@Nullable StrikeTarget newTarget) {
        target = newTarget;
    }

    private static @Nullable Vec3 visiblePosition() {
        ClientLevel level = Minecraft.getInstance().level;
        // A target in another dimension yields null and is therefore hidden.
        return target == null || level == null || level.dimension() != target.dimension()
                ? null
                : target.position();
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        Vec3 position = visiblePosition();
        if (position == null || minecraft.level == null || minecraft.player == null || minecraft.isPaused()
                || minecraft.player.position().distanceToSqr(position) > 96.0 * 96.0) {
            return;
        }

        // One particle every third game tick, about 6.7 per second at 20 ticks per second.
        if (minecraft.level.getGameTime() % 3L == 0L) {
            // A random angle places the particle on a circle of radius 0.8 × 2.6 = 2.08, inside
            // the reticle edge; it drifts upward at 0.06 per tick.
            double angle = minecraft.level.random.nextDouble() * (float) (Math.PI * 2.0);
            minecraft.level.addParticle(ParticleTypes.END_ROD, true,
                    position.x + Math.cos(angle) * RETICLE_RADIUS * 0.8,
                    position.y + 0.1,
                    position.z + Math.sin(angle) * RETICLE_RADIUS * 0.8,
                    0.0, 0.06, 0.0);
        }
    }

    @SubscribeEvent
    public static void onRenderLevelStage(RenderLevelStageEvent event) {
        Vec3 position = visiblePosition();
        ClientLevel level = Minecraft.getInstance().level;
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES || position == null || level == null) {
            return;
        }

        Vec3 camera = event.getCamera().getPosition();
        float time = ClientClock.time(event.getPartialTick().getGameTimeDeltaPartialTick(false));
        // pulse swings between 0.5 and 1.0.
        float pulse = 0.75F + 0.25F * Mth.sin(time * 0.15F);

        MultiBufferSource.BufferSource buffers = Minecraft.getInstance().renderBuffers().bufferSource();
        PoseStack reticle = event.getPoseStack();
        // The outer push holds the move to the target, shared by reticle and pillar; the inner
        // push adds the lift and spin for the reticle only.
        reticle.pushPose();
        reticle.translate(position.x - camera.x, position.y - camera.y, position.z - camera.z);
        reticle.pushPose();
        reticle.translate(0.0F, 0.06F, 0.0F);
        // Turns 1.5 degrees per ClientClock time unit.
        reticle.mulPose(Axis.YP.rotationDegrees(time * 1.5F));
        RenderType visible = ModRenderTypes.skyGlowXray(RETICLE);
        VertexConsumer sprite = buffers.getBuffer(visible);
        Matrix4f matrix = reticle.last().pose();
        float red = 1.0F * pulse;
        float green = 0.30F * pulse;
        float blue = 0.60F * pulse;
        // Corners span a 5.2-block square in the XZ plane, centred on the target.
        corner(sprite, matrix, -RETICLE_RADIUS, -RETICLE_RADIUS, 0.0F, 0.0F, red, green, blue);
        corner(sprite, matrix, -RETICLE_RADIUS, RETICLE_RADIUS, 0.0F, 1.0F, red, green, blue);
        corner(sprite, matrix, RETICLE_RADIUS, RETICLE_RADIUS, 1.0F, 1.0F, red, green, blue);
        corner(sprite, matrix, RETICLE_RADIUS, -RETICLE_RADIUS, 1.0F, 0.0F, red, green, blue);
        // The reticle batch is flushed here, before the beam draws from a different render type.
        buffers.endBatch(visible);
        reticle.popPose();

        // Camera position relative to the target, in the same local frame as the pillar points.
        Vector3f fromCamera = new Vector3f((float) (camera.x - position.x), (float) (camera.y - position.y),
                (float) (camera.z - position.z));
        VertexConsumer beam = buffers.getBuffer(ModRenderTypes.GLOW_XRAY);
        // Taken after the inner pop, so the pillar has no lift and no spin.
        Matrix4f pillar = reticle.last().pose();
        Vector3f[] centre = new Vector3f[9];
        for (int i = 0; i < centre.length; i++) {
            // Nine points from 0 to 40 in steps of 5 blocks.
            centre[i] = new Vector3f(0.0F, PILLAR_HEIGHT * i / (centre.length - 1), 0.0F);
        }
        // Two ribbons along the same points, differing in their fifth argument (0.12 vs 0.50),
        // their colour values and their last factor (0.55 vs 0.2 of pulse).
        GlowDraw.ribbon(beam, pillar, centre, fromCamera, 0.12F, 1.0F, 0.55F, 0.8F, 0.55F * pulse);
        GlowDraw.ribbon(beam, pillar, centre, fromCamera, 0.50F, 1.0F, 0.30F, 0.6F, 0.2F * pulse);
        buffers.endBatch(ModRenderTypes.GLOW_XRAY);
        reticle.popPose();
    }

    private static void corner(VertexConsumer consumer, Matrix4f matrix, float x, float z,
            float u, float v, float red, float green, float blue) {
        // y is fixed at 0, so the reticle lies flat in the XZ plane.
        consumer.addVertex(matrix, x, 0.0F, z).setUv(u, v).setColor(red, green, blue, 1.0F);
    }

    @SubscribeEvent
    public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        target = null;
    }
}
