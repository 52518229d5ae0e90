/*
 * Draws the orb as two full-bright, camera-facing textured quads whose size comes from the
 * entity's phase and its age within that phase, and skips drawing when that size is near zero.
 * render turns the pose to face the camera, then draws a larger, dimmer disc rotating slowly one
 * way and a smaller, brighter core rotating faster the other way. Each disc sits in its own
 * push/pop so its rotation and scale don't carry over to the other. The quad and vertex helpers
 * emit a unit square centred on the origin, so the pose scale alone sets each disc's width in
 * blocks.
 */
package com.jalnovel.client.renderer;

import com.jalnovel.JalnoVel;
import com.jalnovel.entity.BlockHoleEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import org.joml.Matrix4f;

public class BlockHoleRenderer extends EntityRenderer<BlockHoleEntity> {

    private static final ResourceLocation TEXTURE =
            JalnoVel.id("textures/entity/block_hole_orb.png");

    public BlockHoleRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public void render(BlockHoleEntity orb, float entityYaw, float partialTick,
                       PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        float size = size(orb, partialTick);
        // COLLAPSE reaches zero 15 phase ticks in, so this check also stops drawing an orb that
        // has finished collapsing.
        if (size <= 0.01f) {
            return;
        }

        // Two camera-facing billboards, drawn full bright with the emissive
        // eyes render type.
        float t = orb.tickCount + partialTick;
        VertexConsumer c = buffer.getBuffer(RenderType.eyes(TEXTURE));
        poseStack.pushPose();
        poseStack.mulPose(this.entityRenderDispatcher.cameraOrientation());

        // Outer disc: larger and dimmer, turning slowly.
        poseStack.pushPose();
        poseStack.mulPose(Axis.ZP.rotationDegrees(t * 2f));
        poseStack.scale(size * 2.4f, size * 2.4f, size * 2.4f);
        // The brightness is written as the vertex colour, so 170 dims the outer disc against the
        // core's 255 while both stay full bright.
        quad(poseStack, c, 170);
        poseStack.popPose();

        // Core: spinning faster the other way.
        poseStack.pushPose();
        poseStack.mulPose(Axis.ZP.rotationDegrees(-t * 5f));
        poseStack.scale(size, size, size);
        quad(poseStack, c, 255);
        poseStack.popPose();

        poseStack.popPose();
        super.render(orb, entityYaw, partialTick, poseStack, buffer, packedLight);
    }

    /** Grows through CHARGE and ABSORB, shrinks away in COLLAPSE. */
    private static float size(BlockHoleEntity orb, float partialTick) {
        float phaseAge = orb.clientPhaseAge(partialTick);
        float pulse = 0.08f * Mth.sin((orb.tickCount + partialTick) * 0.5f);
        // Worked values: CHARGE at phase age 50 gives 0.5 + 0.7 * 0.5 = 0.85; COLLAPSE at age 7.5
        // gives 0.75. Only ABSORB adds the ±0.08 pulse.
        return switch (orb.phase()) {
            case TRAVEL -> 0.5f;
            case CHARGE -> 0.5f + 0.7f * Math.min(1f, phaseAge / 100f);
            case ABSORB -> 1.2f + 0.3f * Math.min(1f, phaseAge / 300f) + pulse;
            case COLLAPSE -> 1.5f * Math.max(0f, 1f - phaseAge / 15f);
        };
    }

    private static void quad(PoseStack pose, VertexConsumer c, int bright) {
        Matrix4f m = pose.last().pose();
        PoseStack.Pose e = pose.last();
        // Corners run counter-clockwise from the bottom-left, with v flipped so the top of the
        // texture lands at y = +0.5.
        vertex(c, m, e, -0.5f, -0.5f, 0f, 1f, bright);
        vertex(c, m, e, 0.5f, -0.5f, 1f, 1f, bright);
        vertex(c, m, e, 0.5f, 0.5f, 1f, 0f, bright);
        vertex(c, m, e, -0.5f, 0.5f, 0f, 0f, bright);
    }

    private static void vertex(VertexConsumer c, Matrix4f m, PoseStack.Pose e,
                               float x, float y, float u, float v, int bright) {
        c.addVertex(m, x, y, 0f).setColor(bright, bright, bright, 255).setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY).setLight(LightTexture.FULL_BRIGHT)
                .setNormal(e, 0f, 1f, 0f);
    }

    @Override
    public ResourceLocation getTextureLocation(BlockHoleEntity orb) {
        return TEXTURE;
    }
}
