/*
 * Draws one petal entity: a glow ribbon through its stored past positions, then a double-sided
 * tinted quad turned by the entity's interpolated yaw and pitch and spun about its own axis. The
 * RGB tint decoded from color() colours both the ribbon and the quad.
 */
package com.jalnovel.client.renderer;

import com.jalnovel.client.PetalOrbitClient;
import com.jalnovel.entity.PetalEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * A petal: a double-sided cutout quad of the shared {@link PetalOrbitClient#PETAL} texture,
 * spinning end over end on its flight, trailing a camera-facing ribbon in its own colour.
 */
public class PetalRenderer extends EntityRenderer<PetalEntity> {

    private static final float HALF_LENGTH = 0.16f;
    private static final float HALF_WIDTH = 0.09f;

    public PetalRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
    }

    @Override
    public void render(PetalEntity petal, float entityYaw, float partialTick, PoseStack pose,
                       MultiBufferSource buffers, int packedLight) {
        // color() is unpacked as 0xRRGGBB into channels from 0 to 1, ignoring any higher bits;
        // 0xFF8000 gives red 1, green about 0.502 and blue 0.
        int colour = petal.color();
        float red = (colour >> 16 & 255) / 255f;
        float green = (colour >> 8 & 255) / 255f;
        float blue = (colour & 255) / 255f;

        Vec3 here = petal.getPosition(partialTick);

        // The trail: the current position followed by up to six stored past positions.
        int count = 1;
        // count starts at 1 for the current position and grows with each non-null stored position,
        // up to six, stopping at the first null.
        while (count <= 6 && petal.trail[count - 1] != null) {
            count++;
        }
        // A ribbon needs at least two stored positions, that is three points.
        if (count > 2) {
            Vector3f[] trail = new Vector3f[count];
            // Points are relative to the petal because the pose origin sits at its interpolated
            // position; the eye vector uses the same frame.
            trail[0] = new Vector3f();
            for (int i = 1; i < count; i++) {
                trail[i] = petal.trail[i - 1].subtract(here).toVector3f();
            }
            Vec3 camera = entityRenderDispatcher.camera.getPosition();
            Vector3f eye = camera.subtract(here).toVector3f();
            GlowBatch.add(ModRenderTypes.GLOW, pose,
                    (consumer, last, normal) -> GlowDraw.ribbon(consumer, last, trail, eye,
                            0.07f, red, green, blue, 0.55f));
        }

        // The petal: face the motion, spin on the motion axis (end over end).
        pose.pushPose();
        // Yaw and then negated pitch turn the quad to the flight direction; the Z spin adds 38
        // degrees per tick.
        pose.mulPose(Axis.YP.rotationDegrees(Mth.rotLerp(partialTick, petal.yRotO, petal.getYRot())));
        pose.mulPose(Axis.XP.rotationDegrees(-Mth.lerp(partialTick, petal.xRotO, petal.getXRot())));
        pose.mulPose(Axis.ZP.rotationDegrees((petal.tickCount + partialTick) * 38f));

        VertexConsumer consumer = buffers.getBuffer(RenderType.entityCutoutNoCull(getTextureLocation(petal)));
        Matrix4f matrix = pose.last().pose();
        // Normals come from the fully rotated pose, so they turn with the petal.
        PoseStack.Pose flat = pose.last();
        vertex(consumer, matrix, flat, -HALF_WIDTH, -HALF_LENGTH, 0f, 1f, red, green, blue);
        vertex(consumer, matrix, flat, HALF_WIDTH, -HALF_LENGTH, 1f, 1f, red, green, blue);
        vertex(consumer, matrix, flat, HALF_WIDTH, HALF_LENGTH, 1f, 0f, red, green, blue);
        vertex(consumer, matrix, flat, -HALF_WIDTH, HALF_LENGTH, 0f, 0f, red, green, blue);
        pose.popPose();

        super.render(petal, entityYaw, partialTick, pose, buffers, packedLight);
    }

    /**
     * The quad lies in the local XZ plane at y 0, with the tint as vertex colour and a fixed
     * packed light in place of packedLight.
     */
    private static void vertex(VertexConsumer consumer, Matrix4f matrix, PoseStack.Pose normal,
                               float x, float z, float u, float v, float red, float green, float blue) {
        consumer.addVertex(matrix, x, 0, z).setColor(red, green, blue, 1f).setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY).setLight(15728880)
                .setNormal(normal, 0, 1, 0);
    }

    @Override
    public ResourceLocation getTextureLocation(PetalEntity entity) {
        return PetalOrbitClient.PETAL;
    }
}
