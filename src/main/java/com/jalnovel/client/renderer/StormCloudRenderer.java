package com.jalnovel.client.renderer;

import com.jalnovel.JalnoVel;
import com.jalnovel.entity.StormCloudEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.Arrays;
import java.util.Comparator;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

/**
 * The storm cloud. A globby ball of flat, spinning puffs rather than a perfect sphere: each puff is
 * a camera-facing quad laid out on a golden-angle spiral and drawn back to front. For a beat on
 * every strike it brightens from within and throws a small starburst flash.
 */
public class StormCloudRenderer extends EntityRenderer<StormCloudEntity> {

    private static final ResourceLocation PUFF = JalnoVel.id("textures/entity/storm_cloud.png");
    private static final int PUFFS = 22;
    /**
     * The golden angle in radians, about 137.5°.
     */
    private static final float GOLDEN_ANGLE = 2.3999631f;

    public StormCloudRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
    }

    @Override
    public void render(StormCloudEntity entity, float entityYaw, float partialTick,
                       PoseStack poseStack, MultiBufferSource buffers, int packedLight) {
        float density = entity.density(partialTick);
        // A nearly empty cloud draws nothing, not even the flash.
        if (density <= 0.01f) return;

        poseStack.pushPose();
        // Draw above the owner rather than at the entity's own position.
        Entity owner = entity.owner();
        if (owner != null) {
            // Drawn 6.5 above the owner. The offset is taken from the entity's own position, since
            // the pose starts there.
            Vec3 ownerPos = owner.getPosition(partialTick).add(0.0, 6.5, 0.0);
            Vec3 current = entity.getPosition(partialTick);
            poseStack.translate(ownerPos.x - current.x, ownerPos.y - current.y, ownerPos.z - current.z);
        }
        float t = entity.tickCount + partialTick;

        // Brightness flash from within for a few ticks after a strike.
        float flash = Mth.clamp(1.0f - (t - entity.lastStrike()) / 5.0f, 0.0f, 1.0f);

        Quaternionf camera = entityRenderDispatcher.cameraOrientation();
        // Camera offset from the cloud's interpolated position, used to order the puffs.
        Vec3 camPos = entityRenderDispatcher.camera.getPosition();
        Vec3 cloudPos = entity.getPosition(partialTick);
        // Measured from the entity's position, not the owner-shifted draw position.
        Vec3 camOffset = camPos.subtract(cloudPos);

        float spin = t * 0.4f * Mth.DEG_TO_RAD;
        // Pre-compute each puff's placement so they can be sorted before drawing.
        float[][] puffs = new float[PUFFS][];
        for (int i = 0; i < PUFFS; i++) {
            // The square root spreads the puffs evenly over the disc. At full density, puff 11
            // sits at √0.5 × 3.4 ≈ 2.4.
            float r = Mth.sqrt(i / (float) PUFFS) * 3.4f * (0.6f + 0.4f * density);
            float angle = i * GOLDEN_ANGLE + spin;
            float lx = Mth.cos(angle) * r;
            float lz = Mth.sin(angle) * r;
            // Puffs bob by ±0.3, and outer ones sit lower, giving a domed shape.
            float ly = Mth.sin(i * 1.7f + t * 0.05f) * 0.3f - r * 0.08f;
            // Outer puffs are smaller, every third index a little larger, and all shrink with
            // density.
            float size = (2.0f - r * 0.3f + (i % 3) * 0.2f) * (0.4f + 0.6f * density);
            // The index rides along in slot 4 so colour and roll stay tied to the puff after
            // sorting.
            puffs[i] = new float[]{lx, ly, lz, size, i};
        }
        // Sort far-to-near (eye relative to cloud center).
        Arrays.sort(puffs, Comparator.comparingDouble(a ->
                -((a[0] - camOffset.x) * (a[0] - camOffset.x) + (a[1] - camOffset.y) * (a[1] - camOffset.y)
                        + (a[2] - camOffset.z) * (a[2] - camOffset.z))));

        VertexConsumer buf = buffers.getBuffer(RenderType.entityTranslucent(PUFF));
        for (float[] p : puffs) {
            int idx = (int) p[4];
            float base = 0.20f + (idx % 4) * 0.035f;            // gray cells
            float spark = flash * (0.6f + 0.4f * Mth.sin(idx * 2.1f + t));
            // Slight blue in shadow, near-white on spark.
            float sr = base + 0.45f * spark;
            float sg = base + 0.50f * spark;
            float sb = base + 0.08f + 0.65f * spark;

            poseStack.pushPose();
            poseStack.translate(p[0], p[1], p[2]);
            poseStack.mulPose(camera); // billboard
            // A fixed roll per puff, with even and odd puffs turning opposite ways.
            poseStack.mulPose(Axis.ZP.rotationDegrees(idx * 57.0f + t * (idx % 2 == 0 ? 0.3f : -0.3f)));
            Matrix4f pose = poseStack.last().pose();
            PoseStack.Pose normal = poseStack.last();
            float s = p[3] * 0.5f;
            // The full texture on each quad, with v = 1 at the bottom edge.
            vertex(buf, pose, normal, -s, -s, 0, 1, sr, sg, sb, density);
            vertex(buf, pose, normal, s, -s, 1, 1, sr, sg, sb, density);
            vertex(buf, pose, normal, s, s, 1, 0, sr, sg, sb, density);
            vertex(buf, pose, normal, -s, s, 0, 0, sr, sg, sb, density);
            poseStack.popPose();
        }

        // flash: billboarded starburst through the deferred pass (additive)
        if (flash > 0) {
            poseStack.pushPose();
            // Turns the starburst to face the viewer.
            poseStack.mulPose(camera); // camera-facing
            GlowBatch.add(ModRenderTypes.GLOW, poseStack, (glow, last, normal) ->
                    GlowDraw.starburst(glow, last, 3.5f, 0.50f, 0.55f, 0.70f, 1.0f, 0.5f * flash));
            poseStack.popPose();
        }

        poseStack.popPose();
        super.render(entity, entityYaw, partialTick, poseStack, buffers, packedLight);
    }

    private static void vertex(VertexConsumer c, Matrix4f pose, PoseStack.Pose normal, float x, float y,
                               float u, float v, float r, float g, float b, float a) {
        // Full block and sky light, so the cloud ignores world lighting.
        c.addVertex(pose, x, y, 0).setColor(r, g, b, a).setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY).setLight(0x00F000F0)
                .setNormal(normal, 0, 0, 1);
    }

    @Override
    public boolean shouldRender(StormCloudEntity e, Frustum f, double x, double y, double z) {
        // Always drawn, because it appears above the owner, away from the entity's own box.
        return true;
    }

    @Override
    public ResourceLocation getTextureLocation(StormCloudEntity e) {
        return PUFF;
    }
}
