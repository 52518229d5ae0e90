package com.jalnovel.client.renderer;

import com.jalnovel.JalnoVel;
import com.jalnovel.entity.PageBindEntity;
import com.jalnovel.util.Easing;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/**
 * Paper rings wrapped around the victim, drawn from the victim's feet.
 *
 * The rings close in from a wide radius, spin into place and keep turning slowly; when the bind tears they widen
 * and thin out until they vanish.
 */
public class PageBindRenderer extends EntityRenderer<PageBindEntity> {
    private static final ResourceLocation BAND = JalnoVel.id("textures/entity/paper_band.png");

    private static final int SEGMENTS = 24;
    /** Fraction of the victim's height each ring sits at. */
    private static final float[] HEIGHTS = {0.22f, 0.50f, 0.78f};
    /** How far each ring leans off horizontal, as a fraction of its radius. */
    private static final float[] TILTS = {0.12f, -0.09f, 0.14f};
    /** Turning direction of each ring. */
    private static final float[] TURNS = {1.00f, -1.00f, 1.00f};
    /** Texture repeat length along the band, in band thicknesses. */
    private static final float TILE = 4.0f;

    public PageBindRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
    }

    @Override
    public void render(PageBindEntity bound, float yaw, float pt, PoseStack poseStack, MultiBufferSource bufs, int light) {
        float age = bound.tickCount + pt;
        float v = bound.victimWidth();
        float vh = bound.victimHeight();

        // The rings close in over 7 ticks.
        float unwrap = Mth.clamp(age / 7f, 0f, 1f);
        float grow = Easing.outCubic(unwrap);
        float snug = v * 0.5f + 0.07f;
        // dwell stays 0 until tearsAt() and reaches 1 eight ticks later.
        float dwell = Mth.clamp((age - bound.tearsAt()) / 8f, 0f, 1f);
        // A victim 0.6 wide gives snug 0.37. The rings start at 1.67, close to 0.37, and widen to
        // 1.07 as they tear.
        float radius = Mth.lerp(grow, snug + 1.3f, snug) + Easing.outCubic(dwell) * 0.7f;
        // The half thickness is 6.5% of height, kept within 0.08 to 0.20 (0.117 for a victim 1.8
        // high). It starts at 60% and reaches zero once torn.
        float half = Mth.clamp(vh * 0.065f, 0.08f, 0.20f) * (1f - dwell) * Mth.lerp(grow, 0.6f, 1f);

        // Once the bands have thinned away, nothing is drawn, not even super.render.
        if (half <= 0.005f) return;

        // The pose origin is the entity, so this moves it to the victim's feet.
        Vec3 foot = bound.feet(pt).subtract(bound.getPosition(pt));
        poseStack.pushPose();
        poseStack.translate(foot.x, foot.y, foot.z);

        VertexConsumer strip = bufs.getBuffer(RenderType.entityCutoutNoCull(BAND));
        Matrix4f m = poseStack.last().pose();
        PoseStack.Pose nrm = poseStack.last();
        // Eases through one full turn, then keeps drifting slowly.
        float turn = Easing.outCubic(Mth.clamp(age / 11f, 0f, 1f)) * (float) Math.PI * 2f + age * 0.03f;
        // tiles is a whole number so the texture ends where it began and the ring shows no seam.
        // Radius 0.37 with half 0.117 gives about 2.48, rounded to 2.
        int tiles = Math.max(1, Math.round((float) Math.PI * 2f * radius / (half * 2f * TILE)));

        // HEIGHTS, TILTS and TURNS are indexed together and must stay the same length.
        for (int i = 0; i < HEIGHTS.length; i++) {
            // Tilt scales with radius, so the lean keeps its shape as the rings widen. The 2.1 rad
            // offset keeps the rings from starting at the same angle.
            band(strip, m, nrm, vh * HEIGHTS[i], radius, half, radius * TILTS[i], turn * TURNS[i] + i * 2.1f, tiles, light);
        }
        poseStack.popPose();

        // A faint red glow around each ring, fading as the band tears.
        float seal = 0.35f * grow * (1f - dwell);
        if (seal > 0.01f) {
            poseStack.pushPose();
            poseStack.translate(foot.x, foot.y, foot.z);
            GlowBatch.add(ModRenderTypes.GLOW, poseStack, (b, gm, gn) -> {
                for (float h : HEIGHTS) {
                    // Lifted to the ring's height.
                    Matrix4f band = new Matrix4f(gm).translate(0f, vh * h, 0f);
                    GlowDraw.band(b, band, radius + 0.03f, half * 1.8f, SEGMENTS, 0.95f, 0.15f, 0.20f, seal);
                }
            });
            poseStack.popPose();
        }
        super.render(bound, yaw, pt, poseStack, bufs, light);
    }

    /**
     * One ring of paper about the vertical axis at height {@code y}, tilted by {@code tilt*sin(angle)} and rotated
     * by {@code turn}.
     */
    private static void band(VertexConsumer vc, Matrix4f m, PoseStack.Pose nrm,
            float y, float radius, float half, float tilt, float turn, int tiles, int light) {
        for (int i = 0; i < SEGMENTS; i++) {
            float a0 = turn + (i * Mth.TWO_PI / SEGMENTS);
            float a1 = turn + ((i + 1) * Mth.TWO_PI / SEGMENTS);
            float c0 = Mth.cos(a0), s0 = Mth.sin(a0);
            float c1 = Mth.cos(a1), s1 = Mth.sin(a1);
            float ay0 = y + tilt * s0, ay1 = y + tilt * s1;
            float u0 = i / (float) SEGMENTS * tiles, u1 = (i + 1) / (float) SEGMENTS * tiles;

            // Normals point outward from the ring's axis. u runs from 0 to tiles around the full
            // circle.
            vertex(vc, m, nrm, c0 * radius, ay0 - half, s0 * radius, u0, 1f, c0, s0, light);
            vertex(vc, m, nrm, c1 * radius, ay1 - half, s1 * radius, u1, 1f, c1, s1, light);
            vertex(vc, m, nrm, c1 * radius, ay1 + half, s1 * radius, u1, 0f, c1, s1, light);
            vertex(vc, m, nrm, c0 * radius, ay0 + half, s0 * radius, u0, 0f, c0, s0, light);
        }
    }

    private static void vertex(VertexConsumer vc, Matrix4f m, PoseStack.Pose nrm,
            float x, float y, float z, float u, float v, float nx, float nz, int light) {
        vc.addVertex(m, x, y, z)
                .setColor(1f, 1f, 1f, 1f)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(light)
                .setNormal(nrm, nx, 0f, nz);
    }

    @Override
    public ResourceLocation getTextureLocation(PageBindEntity bound) {
        return BAND;
    }
}
