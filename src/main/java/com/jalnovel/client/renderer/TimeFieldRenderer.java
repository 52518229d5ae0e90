package com.jalnovel.client.renderer;

import com.jalnovel.JalnoVel;
import com.jalnovel.entity.TimeFieldEntity;
import com.jalnovel.util.Easing;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/** The time field: a glowing shell, three orbiting sweep bands, and a clock face whose hands wind down,
 *  then speed up again while the field fades out after its duration. */
public class TimeFieldRenderer extends EntityRenderer<TimeFieldEntity> {
    private static final ResourceLocation SHELL = JalnoVel.id("textures/entity/chrono_field.png");
    private static final ResourceLocation CLOCK = JalnoVel.id("textures/entity/chrono_clock.png");

    private static final float RED = 1.0f;
    private static final float GREEN = 0.84f;
    private static final float BLUE = 0.55f;

    public TimeFieldRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public void render(TimeFieldEntity entity, float yaw, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        float age = entity.tickCount + partialTick;
        float life = entity.duration();

        float fadeIn = Mth.clamp(age / 3.0f, 0.0f, 1.0f);
        // Linear fade over the 16 ticks after the duration; for example, 8 ticks past it gives
        // 0.5.
        float fadeOut = age > life ? Math.max(0.0f, 1.0f - (age - life) / 16.0f) : 1.0f;
        float fade = fadeIn * fadeOut;
        // Skips drawing once the fade is nearly zero, which happens just before 16 ticks past the
        // duration.
        if (fade <= 0.01f) return;

        // The hands and the shell slow to a halt; after the duration they begin to move again, ever faster.
        float stop = Easing.outCubic(age / 8.0f);
        // Ticks past the duration, and zero before it; every later motion term grows with its
        // square.
        float overtime = Math.max(0.0f, age - life);
        // Acts as a shared clock for the shell scroll, the band sweep and the face spin. For
        // example, 10 ticks of overtime add 2 to it.
        float freeze = stop + overtime * overtime * 0.02f;
        // Swells the shell by up to 15% by the end of the 16-tick fade.
        float radius = entity.currentRadius(partialTick) * (1.0f + (overtime / 16.0f) * 0.15f);

        // Vector from the field's centre, one block up, to the camera. Only a translation is
        // applied before the shell, so it shares axes with the sphere normals.
        Vec3 toCamera = this.entityRenderDispatcher.camera.getPosition()
                .subtract(entity.getPosition(partialTick)).subtract(0, 1.0, 0);
        float centerX = (float) toCamera.x;
        float centerY = (float) toCamera.y;
        float centerZ = (float) toCamera.z;
        // Starts at 3 and falls linearly to 1 by tick 12.
        float bright = 1.0f + 2.0f * Math.max(0.0f, 1.0f - age / 12.0f);

        poseStack.pushPose();
        poseStack.translate(0.0f, 1.0f, 0.0f);

        // Brighter towards the silhouette edge, as seen from the camera.
        GlowDraw.SphereShader shell = (nx, ny, nz) -> {
            // Vector from this surface point to the camera.
            float dx = centerX - nx * radius;
            float dy = centerY - ny * radius;
            float dz = centerZ - nz * radius;
            float distance = Mth.sqrt(dx * dx + dy * dy + dz * dz);
            // Absolute cosine between the normal and the view direction: 1 seen head-on, 0 at the
            // silhouette. The distance guard avoids dividing by zero when the camera sits on the
            // surface.
            float facing = distance < 1.0e-4f ? 1.0f
                    : Math.abs(nx * dx + ny * dy + nz * dz) / distance;
            float rim = 1.0f - facing;
            // Ranges from 0.06 face-on to 0.61 at the edge, before brightness and fade.
            return (0.06f + 0.55f * rim * rim) * bright * fade;
        };
        GlowBatch.add(ModRenderTypes.glowTextured(SHELL), poseStack, (buf, pose, normal) ->
                GlowDraw.sphere(buf, pose, normal, radius, -Mth.HALF_PI, Mth.HALF_PI, 48, 24,
                        12.0f, 6.0f, freeze * 1.5f, 0.0f, RED, GREEN, BLUE, shell));

        // Three sweep bands spinning through the shell.
        for (int i = 0; i < 3; i++) {
            float armRadius = 1.5f + i * 0.35f;
            // Band 0 sweeps 720°, band 1 540° in reverse and band 2 360° per unit of freeze.
            float sweep = freeze * (720.0f - i * 180.0f) * (i % 2 == 0 ? 1.0f : -1.0f);
            poseStack.pushPose();
            poseStack.mulPose(Axis.XP.rotationDegrees(25.0f + i * 60.0f));
            poseStack.mulPose(Axis.ZP.rotationDegrees(i * 40.0f));
            // The spin comes last, so each band turns within its own tilted plane.
            poseStack.mulPose(Axis.YP.rotationDegrees(sweep));
            GlowBatch.add(ModRenderTypes.GLOW, poseStack, (buf, pose, normal) ->
                    GlowDraw.band(buf, pose, armRadius, 0.07f, 48, RED, GREEN, BLUE, 0.8f * fade));
            poseStack.popPose();
        }
        // Returns to the entity origin, so the clock sits at ground level rather than one block
        // up.
        poseStack.popPose();

        // The clock: a glowing face slowly turning, and two hands on top of it.
        float faceRadius = Math.min(entity.radius() * 0.55f, 6.0f)
                * Easing.outBack(age / 12.0f);
        float faceSpin = -freeze * 30.0f;
        float smoothHand = -stop * 1080.0f + overtime * overtime * 4.0f;   // twelve times faster than the minute
        // Starts at 120° and settles at 30° once the stop ease reaches 1.
        float minuteHand = 120.0f - stop * 90.0f + overtime * overtime * 0.4f;
        poseStack.pushPose();
        // The face and the hands are lifted by different amounts to keep them from z-fighting. The
        // hands are pushed separately, so they don't inherit the face spin.
        poseStack.translate(0.0f, 0.04f, 0.0f);
        poseStack.mulPose(Axis.YP.rotationDegrees(faceSpin));
        GlowBatch.add(ModRenderTypes.glowTextured(CLOCK), poseStack, (buf, pose, normal) ->
                clockFace(buf, pose, normal, faceRadius, 0.9f * fade));
        poseStack.popPose();

        poseStack.pushPose();
        poseStack.translate(0.0f, 0.06f, 0.0f);
        GlowBatch.add(ModRenderTypes.GLOW, poseStack, (buf, pose, normal) -> {
            hand(buf, pose, smoothHand, faceRadius * 0.82f, faceRadius * 0.035f, fade);
            hand(buf, pose, minuteHand, faceRadius * 0.52f, faceRadius * 0.05f, fade);
        });
        poseStack.popPose();

        super.render(entity, yaw, partialTick, poseStack, buffer, packedLight);
    }

    /** The clock face: a flat textured square, tinted gold and scaled by the given brightness. */
    private static void clockFace(VertexConsumer buf, Matrix4f pose, PoseStack.Pose normal,
                                  float radius, float bright) {
        float red = RED * bright;
        float green = GREEN * bright;
        float blue = BLUE * bright;
        GlowDraw.texVertex(buf, pose, normal, -radius, 0.0f, -radius, red, green, blue, 0.0f, 0.0f);
        GlowDraw.texVertex(buf, pose, normal, -radius, 0.0f, radius, red, green, blue, 0.0f, 1.0f);
        GlowDraw.texVertex(buf, pose, normal, radius, 0.0f, radius, red, green, blue, 1.0f, 1.0f);
        GlowDraw.texVertex(buf, pose, normal, radius, 0.0f, -radius, red, green, blue, 1.0f, 0.0f);
    }

    /** One clock hand as a flat needle from a short tail behind the center out to the given length. */
    private static void hand(VertexConsumer buf, Matrix4f pose, float angleDegrees, float length, float width, float alpha) {
        float angle = angleDegrees * Mth.DEG_TO_RAD;
        // Angle 0 points to -Z, and 90° points to +X.
        float tipX = Mth.sin(angle);
        float tipZ = -Mth.cos(angle);
        // Unit vector perpendicular to the hand, used to widen it at the midpoint.
        float sideX = -tipZ;
        float sideZ = tipX;
        float tail = length * 0.15f;

        // Each half of the hand is a quad with a repeated tip vertex: tail, widened midpoint, white tip.
        float midX = tipX * length * 0.3f;
        float midZ = tipZ * length * 0.3f;
        // Side -1 and +1 draw mirrored halves.
        for (float side : new float[] {-1.0f, 1.0f}) {
            GlowDraw.vertex(buf, pose, -tipX * tail, 0.0f, -tipZ * tail, RED, GREEN, BLUE, alpha);
            GlowDraw.vertex(buf, pose, midX + sideX * width * side, 0.0f, midZ + sideZ * width * side,
                    RED, GREEN, BLUE, 0.3f * alpha);
            GlowDraw.vertex(buf, pose, tipX * length, 0.0f, tipZ * length, 1.0f, 1.0f, 1.0f, alpha);
            GlowDraw.vertex(buf, pose, tipX * length, 0.0f, tipZ * length, 1.0f, 1.0f, 1.0f, alpha);
        }
    }

    @Override
    public ResourceLocation getTextureLocation(TimeFieldEntity entity) {
        return CLOCK;
    }
}
