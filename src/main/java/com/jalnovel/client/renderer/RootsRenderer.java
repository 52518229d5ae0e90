package com.jalnovel.client.renderer;

import com.jalnovel.JalnoVel;
import com.jalnovel.entity.RootsEntity;
import com.jalnovel.util.Easing;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * The lashing roots: a ring of bark tubes spiralling up from below the ground around the victim,
 * with leaf tufts along them and a glowing ring at the base.
 *
 * Each root is swept as a faceted tube along a computed centreline, so the reveal animates
 * smoothly without model frames.
 */
public class RootsRenderer extends EntityRenderer<RootsEntity> {

    private static final ResourceLocation BARK =
            JalnoVel.id("textures/entity/roots_bark.png");
    /** A vanilla foliage texture for the leaf tufts. */
    private static final ResourceLocation LEAVES = ResourceLocation.fromNamespaceAndPath(
            "minecraft", "textures/block/flowering_azalea_leaves.png");

    /**
     * 7 roots, each swept through 14 segments (15 nodes) with a 5-sided cross-section.
     */
    private static final int TENDRILS = 7;
    private static final int SEGMENTS = 14;
    private static final int SIDES = 5;
    /** Leaf tuft half-size, in blocks. */
    private static final float LEAF_SIZE = 0.20f;

    public RootsRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public void render(RootsEntity roots, float yaw, float pt, PoseStack poseStack,
            MultiBufferSource buffers, int light) {
        float growth = roots.growth(pt);
        // Nothing is drawn, not even the ring, before growth starts.
        if (growth <= 0f) return;

        float age = roots.tickCount + pt;
        float wither = roots.witherProgress(pt);
        float width = roots.victimWidth();
        float height = roots.victimHeight();

        // Deterministic per-root variety off the entity id, so the spray doesn't reshuffle every
        // frame the way fresh randomness would.
        RandomSource random = RandomSource.create(roots.getId() * 341873128712L);

        List<Vector3f> leafAnchors = new ArrayList<>();

        poseStack.pushPose();
        // The roots sink as they wither.
        poseStack.translate(0f, -0.35f * wither, 0f);

        // ---- Roots: oriented tubes swept through cross-section rings ----
        VertexConsumer bark = buffers.getBuffer(RenderType.entityCutoutNoCull(BARK));
        // Both are taken after the wither translate, so tubes and leaf tufts sink together.
        Matrix4f matrix = poseStack.last().pose();
        PoseStack.Pose pose = poseStack.last();

        for (int i = 0; i < TENDRILS; i++) {
            // Evenly spaced roots, each jittered by up to 0.5 radians.
            float baseAngle = i * Mth.TWO_PI / TENDRILS + random.nextFloat() * 0.5f;
            // Random direction, and between 0.7 and 1.3 full turns over the whole root.
            float curl = (random.nextBoolean() ? 1f : -1f)
                    * (0.7f + random.nextFloat() * 0.6f) * (float) (2 * Math.PI);
            // Each root tops out between 45% and 95% of the victim's height.
            float apex = height * (0.45f + random.nextFloat() * 0.5f);
            float reach = width * 0.5f + 0.8f + random.nextFloat() * 0.6f; // beyond the body
            // Roots close in to just outside the victim's half-width.
            float regather = width * 0.5f + 0.1f;
            // Width is capped at 1.5, so thickness stays at most about 0.07 + 0.105 + 0.03 =
            // 0.205.
            float rootRadius = 0.07f + 0.07f * Math.min(width, 1.5f) + random.nextFloat() * 0.03f;
            // Each root lags the others a little, so they don't all rise as one curtain.
            float staggerTicks = random.nextFloat() * 4f;
            float phase = random.nextFloat() * (float) (2 * Math.PI);
            // Every random draw for a root happens before the skip below, so a skipped root never
            // shifts the values of later roots. Adding or reordering draws reshuffles every root.
            float[] leafRolls = { random.nextFloat(), random.nextFloat(), random.nextFloat() };

            // Rises over 12 ticks after the root's own stagger.
            float windUpProgress = Mth.clamp((age - staggerTicks) / 12f, 0f, 1f);
            float length = Easing.outCubic(windUpProgress) * (1f - wither);
            // Fully withered or not-yet-started roots are not drawn.
            if (length <= 0.01f) continue;

            // Centreline: starting wide and buried, spiralling in and up around the victim.
            Vector3f[] path = new Vector3f[SEGMENTS + 1];
            float[] radii = new float[SEGMENTS + 1];
            for (int s = 0; s <= SEGMENTS; s++) {
                // Travel goes from 0 to the current length, so a growing root stops short of its
                // apex; e.g. length 0.5, apex 1.5 puts the tip near y = -0.3 + 1.8 × 0.5 = 0.6.
                float travel = length * s / SEGMENTS;
                // The root moves in from reach to regather over the first 0.4 of travel, then hugs
                // the body.
                float reachIn = Easing.smoothstep(0f, 1f, Math.min(1f, travel / 0.4f));
                float radial = Mth.lerp(reachIn, reach, regather);
                // The exponent above 1 tightens the winding higher up.
                float winding = baseAngle + curl * (float) Math.pow(travel, 1.3);
                float y = -0.30f + (apex + 0.30f) * travel // start buried 0.3 under the surface
                        + Mth.sin(travel * 9f + phase) * 0.05f;
                path[s] = new Vector3f(Mth.cos(winding) * radial, y, Mth.sin(winding) * radial);
                // Tapers to 25% thickness at full travel; the tip node shrinks to 15% for a
                // pointed end.
                radii[s] = rootRadius * (1f - 0.75f * travel) * (s == SEGMENTS ? 0.15f : 1f);
            }
            tube(bark, matrix, pose, path, radii, light);

            // Leaves at a few points along the grown part of the root.
            int leaf = 0;
            for (float frac : new float[] { 0.45f, 0.7f, 0.9f }) {
                // About a 70% chance per slot, and only where the root has grown at least 0.05
                // past it.
                if (leafRolls[leaf++] < 0.7f && frac < length - 0.05f) {
                    // frac < length keeps this index within 0..SEGMENTS; e.g. frac 0.45, length
                    // 0.9 gives node 7.
                    int seg = Math.round(frac / length * SEGMENTS);
                    Vector3f anchor = path[seg];
                    // Push leaves slightly outward from the root.
                    leafAnchors.add(new Vector3f(anchor).mul(1.08f, 1f, 1.08f));
                }
            }
        }

        // ---- Leaf tufts ----
        VertexConsumer leaves = buffers.getBuffer(RenderType.entityCutoutNoCull(LEAVES));
        for (Vector3f anchor : leafAnchors) {
            leafTuft(leaves, matrix, pose, anchor, LEAF_SIZE * growth, light);
        }
        // Popped before the ring, so the ring does not sink as the roots wither.
        poseStack.popPose();

        // ---- Glowing ring at the base, so the targeting reads at range ----
        float border = 0.30f * growth;
        // The outer band reaches 1.7 beyond the victim's half-width.
        float outer = width * 0.5f + 1.7f;
        float ringRadius = width * 0.5f;
        GlowBatch.add(ModRenderTypes.GLOW, poseStack, (glow, glowPose, glowNormal) -> {
            GlowDraw.ring(glow, glowPose, 0.04f, ringRadius, ringRadius + 0.9f, 32,
                    0.35f, 1f, 0.4f, 0f, border);
            GlowDraw.ring(glow, glowPose, 0.04f, ringRadius + 0.9f, outer, 32,
                    0.35f, 1f, 0.4f, border, 0f);
        });

        super.render(roots, yaw, pt, poseStack, buffers, light);
    }

    /**
     * Sweep a ring of {@link #SIDES} sides along a centreline, with each node's frame built from
     * its tangent and world up. Short fixed sides give a faceted look.
     */
    private static void tube(VertexConsumer consumer, Matrix4f matrix, PoseStack.Pose pose,
            Vector3f[] path, float[] radii, int light) {
        int n = path.length;
        // Each ring has SIDES + 1 entries; the last sits at a full turn over the first, so u can
        // reach 1 without wrapping.
        Vector3f[][] rings = new Vector3f[n][SIDES + 1];
        Vector3f[][] normals = new Vector3f[n][SIDES + 1];
        float[] vs = new float[n];

        // Orthonormal frame per node: tangent, plus two perpendiculars derived from world up.
        Vector3f up = new Vector3f(0, 1, 0);
        for (int i = 0; i < n; i++) {
            // The tangent uses the neighbouring nodes, and the nodes themselves at the two ends.
            Vector3f tangent = new Vector3f(path[Math.min(i + 1, n - 1)]).sub(path[Math.max(i - 1, 0)]).normalize();
            Vector3f side = new Vector3f(tangent).cross(up);
            if (side.lengthSquared() < 1e-6f) side.set(1, 0, 0); // path momentarily vertical
            side.normalize();
            // Second perpendicular; with the side axis, this gives the cross-section plane.
            Vector3f other = new Vector3f(tangent).cross(side).normalize();

            for (int s = 0; s <= SIDES; s++) {
                float angle = s * Mth.TWO_PI / SIDES;
                Vector3f n2 = new Vector3f(side).mul(Mth.cos(angle))
                        .add(new Vector3f(other).mul(Mth.sin(angle)));
                normals[i][s] = n2;
                rings[i][s] = new Vector3f(n2).mul(radii[i]).add(path[i]);
            }
            // Texture v follows arc length, two texture repeats per block.
            vs[i] = i == 0 ? 0f : vs[i - 1] + path[i].distance(path[i - 1]) * 2f;
        }

        // One quad per side between each pair of adjacent rings: 14 × 5 = 70 quads per root.
        for (int i = 0; i + 1 < n; i++) {
            for (int s = 0; s < SIDES; s++) {
                float u0 = s / (float) SIDES;
                float u1 = (s + 1) / (float) SIDES;
                vertex(consumer, matrix, pose, rings[i][s], normals[i][s], u0, vs[i], light);
                vertex(consumer, matrix, pose, rings[i + 1][s], normals[i + 1][s], u0, vs[i + 1], light);
                vertex(consumer, matrix, pose, rings[i + 1][s + 1], normals[i + 1][s + 1], u1, vs[i + 1], light);
                vertex(consumer, matrix, pose, rings[i][s + 1], normals[i][s + 1], u1, vs[i], light);
            }
        }
    }

    /** A crossed pair of planes — the classic two-plane foliage cutout. */
    private static void leafTuft(VertexConsumer consumer, Matrix4f matrix, PoseStack.Pose pose,
            Vector3f anchor, float half, int light) {
        // One plane along x with a z normal and one along z with an x normal; the no-cull render
        // type shows both faces.
        for (int plane = 0; plane < 2; plane++) {
            float dx = plane == 0 ? half : 0f;
            float dz = plane == 0 ? 0f : half;
            Vector3f n = new Vector3f(plane == 0 ? 0 : 1, 0, plane == 0 ? 1 : 0);
            vertex(consumer, matrix, pose, new Vector3f(anchor.x - dx, anchor.y - half, anchor.z - dz), n, 0, 1, light);
            vertex(consumer, matrix, pose, new Vector3f(anchor.x + dx, anchor.y - half, anchor.z + dz), n, 1, 1, light);
            vertex(consumer, matrix, pose, new Vector3f(anchor.x + dx, anchor.y + half, anchor.z + dz), n, 1, 0, light);
            vertex(consumer, matrix, pose, new Vector3f(anchor.x - dx, anchor.y + half, anchor.z - dz), n, 0, 0, light);
        }
    }

    /**
     * White colour and no overlay, so the texture and light alone set the look.
     */
    private static void vertex(VertexConsumer consumer, Matrix4f matrix, PoseStack.Pose pose,
            Vector3f at, Vector3f normal, float u, float v, int light) {
        consumer.addVertex(matrix, at.x, at.y, at.z)
                .setColor(1f, 1f, 1f, 1f)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(light)
                .setNormal(pose, normal.x, normal.y, normal.z);
    }

    @Override
    public ResourceLocation getTextureLocation(RootsEntity roots) {
        // Only the reported texture; the leaves and glow use their own explicitly chosen buffers.
        return BARK;
    }
}
