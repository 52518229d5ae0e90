package com.jalnovel.client.renderer;

import com.jalnovel.entity.SealCoreEntity;
import com.jalnovel.util.Easing;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Renders the seal core: a hot core suspended inside a straining double cage,
 * the ground circle it hangs over, and, when it dies, an expanding
 * detonation with a flash.
 * <p>
 * Every glow colour comes from {@link SealRenderer#GLOW} or
 * {@link SealRenderer#PALE} (or a blend of the two), drawn through
 * {@link GlowBatch}.
 */
public class SealCoreRenderer extends EntityRenderer<SealCoreEntity> {

    /** Ground circle height relative to the entity origin. */
    private static final float FLOOR = -0.53f;
    /**
     * Half-extents of the two cage cubes before swell scales them.
     */
    private static final float OUTER = 0.4f;
    private static final float INNER = 0.24f;

    /**
     * Stands a cube on one of its corners: a rotation by acos(1/sqrt(3))
     * about a horizontal diagonal axis.
     */
    private static final Quaternionf ON_CORNER = new Quaternionf()
            .setAngleAxis((float) Math.acos(1.0 / Math.sqrt(3.0)), Mth.sin(Mth.PI / 4f),
                    0f, -Mth.sin(Mth.PI / 4f));

    public SealCoreRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
    }

    @Override
    public void render(SealCoreEntity core, float yaw, float pt, PoseStack pose,
                       MultiBufferSource buffers, int packedLight) {
        float age = core.tickCount + pt;
        float s = core.strain();
        // Rises from 0 to 1 over the 18 ticks after death and stays at 0 while the core is alive.
        float death = core.isAlive() ? 0f
                : Mth.clamp((core.deathTime + pt) / 18f, 0f, 1f);
        // Falls from 1 to 0 as hurtTime counts down from 10; pt is subtracted because hurtTime
        // drops every tick.
        float hurt = core.hurtTime > 0 ? Math.max(0f, (core.hurtTime - pt) / 10f) : 0f;

        float y = core.getBbHeight() * 0.5f;
        // the renderer's origin is the feet; camera direction relative to the core centre
        Vector3f camera = entityRenderDispatcher.camera.getPosition()
                .subtract(core.getPosition(pt)).subtract(0, y, 0).toVector3f();

        float[] g = SealRenderer.GLOW;
        float[] p = SealRenderer.PALE;
        // Example: strain 0.5 with no hurt gives 0.35. Once death reaches 1, heat is always 1,
        // which is fully PALE.
        float heat = Mth.clamp(s * 0.7f + hurt * 0.5f + death, 0f, 1f);
        float[] hot = {Mth.lerp(heat, g[0], p[0]), Mth.lerp(heat, g[1], p[1]), Mth.lerp(heat, g[2], p[2])};
        float fade = 1f - death;

        // When death is complete the cage is 3.2 times its size, with a slow ±4% breathing on top.
        float swell = (1f + 0.15f * hurt + 2.2f * Easing.outCubic(death)) * (1f + 0.04f * Mth.sin(age * 0.25f));
        float spin = age * (2f + 7f * s) + death * 300f; // smooth, always faster with strain

        // The seed changes every half tick, so the shake jitters at a fixed rate whatever the
        // frame rate. Mixing in the id keeps separate cores from shaking in step.
        RandomSource rnd = RandomSource.create(core.getId() * 31L + (long) (age * 2));
        // The shake grows with the square of strain: at s = 1 each axis moves by up to ±0.025.
        float shake = 0.05f * s * s;
        pose.pushPose();
        pose.translate((rnd.nextFloat() - 0.5f) * shake,
                y + 0.06f * Mth.sin(age * 0.08f) + (rnd.nextFloat() - 0.5f) * shake,
                (rnd.nextFloat() - 0.5f) * shake);

        // the double cage, counter-rotating
        pose.pushPose();
        // The spin is applied after ON_CORNER in vertex order, so the cube first stands on its
        // corner and then turns about the vertical.
        pose.mulPose(Axis.YP.rotationDegrees(spin));
        pose.mulPose(ON_CORNER);
        float outer = OUTER * swell;
        GlowBatch.add(ModRenderTypes.GLOW, pose, (vc, m, nm) -> {
            SealCaptureRenderer.box(vc, m, new Vector3f(), outer, outer, outer, hot, 0.14f * fade);
            frame(vc, m, outer, hot, 0.85f * fade);
        });
        pose.popPose();

        pose.pushPose();
        // The inner cube turns the other way, 1.7 times as fast.
        pose.mulPose(Axis.YP.rotationDegrees(-spin * 1.7f));
        pose.mulPose(ON_CORNER);
        float inner = INNER * swell;
        GlowBatch.add(ModRenderTypes.GLOW, pose, (vc, m, nm) -> {
            SealCaptureRenderer.box(vc, m, new Vector3f(), inner, inner, inner, hot, 0.3f * fade);
            frame(vc, m, inner, p, 0.9f * fade);
        });
        pose.popPose();

        // the core: a pulsing white point inside a coloured glow
        GlowBatch.add(ModRenderTypes.GLOW, pose, (vc, m, nm) -> {
            float beat = 1f + 0.2f * Mth.sin(age * (0.3f + s));
            GlowDraw.glowSphere(vc, m, 0.13f * beat * swell, -Mth.HALF_PI, Mth.HALF_PI, 10, 5,
                    p[0], p[1], p[2], (ux, uy, uz) -> 0.95f * fade);
            GlowDraw.glowSphere(vc, m, 0.75f * swell, -Mth.HALF_PI, Mth.HALF_PI, 14, 7,
                    hot[0], hot[1], hot[2], (ux, uy, uz) -> (0.12f + 0.14f * s + 0.3f * hurt) * fade);
            // arcs out from the core, more of them as it strains
            if (s > 0.3f && death <= 0f) {
                // The seed changes every two ticks, so each bolt keeps its shape for two ticks.
                RandomSource arc = RandomSource.create(core.getId() * 17L + (long) (age / 2));
                // Example: s = 0.5 gives 2 tries and s = 1 gives 4. Each try is skipped with
                // chance 1 − s.
                int n = 1 + (int) (s * 3);
                for (int i = 0; i < n; i++) {
                    if (arc.nextFloat() > s) continue;
                    Vector3f tip = new Vector3f(arc.nextFloat() - 0.5f, arc.nextFloat() - 0.5f, arc.nextFloat() - 0.5f)
                            .normalize(0.5f + arc.nextFloat() * 0.5f);
                    Vector3f[] bolt = new Vector3f[6];
                    for (int b = 0; b < bolt.length; b++) {
                        float t = b / (float) (bolt.length - 1);
                        // The wiggle is about zero at both ends and 0.18 at the middle, so each
                        // bolt leaves from the centre and reaches its tip.
                        float wig = Mth.sin(t * Mth.PI) * 0.18f;
                        bolt[b] = new Vector3f(tip).mul(t)
                                .add((arc.nextFloat() - 0.5f) * wig, (arc.nextFloat() - 0.5f) * wig, (arc.nextFloat() - 0.5f) * wig);
                    }
                    GlowDraw.ribbon(vc, m, bolt, camera, 0.07f, g[0], g[1], g[2], 0.6f);
                    GlowDraw.ribbon(vc, m, bolt, camera, 0.025f, p[0], p[1], p[2], 0.95f);
                }
            }
            // the detonation: a sphere expanding outward
            if (death > 0f) {
                // Grows from 0.4 to 7.4 over the death.
                GlowDraw.glowSphere(vc, m, 0.4f + 7f * Easing.outCubic(death), -Mth.HALF_PI, Mth.HALF_PI, 20, 10,
                        p[0], p[1], p[2], (ux, uy, uz) -> 0.9f * fade);
            }
        });

        // the flash itself: bursts to the camera for the first half of the collapse
        if (death > 0f && death < 0.5f) {
            float flash = 1f - death * 2f;
            pose.pushPose();
            pose.mulPose(entityRenderDispatcher.cameraOrientation());
            pose.mulPose(Axis.ZP.rotationDegrees(22.5f));
            GlowBatch.add(ModRenderTypes.GLOW, pose, (vc, m, nm) -> {
                GlowDraw.starburst(vc, m, 2f + 4f * death, 0.3f,
                        hot[0], hot[1], hot[2], flash);
                GlowDraw.starburst(vc, m, 1.2f, 0.4f, p[0], p[1], p[2], flash);
            });
            pose.popPose();
        }
        pose.popPose(); // back to entity origin (feet), for the ground decals

        // the ground circle: a big one, and a smaller counter-rotating one inside it
        float drift = 0.75f + 0.25f * Mth.sin(age * 0.15f) + hurt;
        float ringB = drift * fade;
        GlowBatch.add(ModRenderTypes.glowTextured(SealRenderer.CIRCLE), pose, (vc, m, nm) -> {
            Vector3f at = new Vector3f(0, FLOOR, 0);
            Vector3f right = new Vector3f(1, 0, 0);
            Vector3f forward = new Vector3f(0, 0, -1);
            GlowDraw.stamp(vc, m, nm, at, right, forward, 1.5f, age * 0.02f,
                    g[0] * ringB, g[1] * ringB, g[2] * ringB);
            GlowDraw.stamp(vc, m, nm, at, right, forward, 0.95f, -age * (0.04f + 0.1f * s),
                    hot[0] * ringB, hot[1] * ringB, hot[2] * ringB);
        });
        // and a band of light between the floor and the core
        pose.pushPose();
        // Centred halfway between the floor and the core, with a half-height of (y − FLOOR) / 2,
        // so the band spans exactly from FLOOR to y.
        pose.translate(0f, (FLOOR + y) * 0.5f, 0f);
        GlowBatch.add(ModRenderTypes.GLOW, pose, (vc, m, nm) ->
                GlowDraw.band(vc, m, 0.45f, (y - FLOOR) * 0.5f, 24,
                        g[0], g[1], g[2], 0.22f * fade));
        pose.popPose();

        super.render(core, yaw, pt, pose, buffers, packedLight);
    }

    /**
     * Light rim along the cube's edges: on each face, a strip of quads along
     * each of its four edges, bright at the edge and transparent towards the
     * face centre.
     */
    private static void frame(VertexConsumer vc, Matrix4f pose,
                              float h, float[] rgb, float edge) {
        // The rim is 18% of the half-extent wide.
        float run = h * 0.82f; // inner border of the rim, inset from the edge
        float[] c = new float[3];
        // for each face (axis, side), walk its four edges
        for (int axis = 0; axis < 3; axis++) {
            for (float side = -1f; side <= 1f; side += 2f) {
                for (int corner = 0; corner < 4; corner++) {
                    // Corners 0 and 1 run a strip along b2 at the ±h edges of b1, and corners 2
                    // and 3 swap the two axes. Each strip spans the full edge, so strips overlap
                    // at the cube's corners.
                    int b1 = (axis + (corner < 2 ? 1 : 2)) % 3;
                    int b2 = (axis + (corner < 2 ? 2 : 1)) % 3;
                    float s1 = (corner % 2 == 0) ? -1f : 1f;
                    for (int vi = 0; vi < 4; vi++) {
                        // Vertices 0 and 1 sit on the edge at full alpha, and 2 and 3 sit at the
                        // inset with alpha 0. This makes 96 vertices per frame.
                        boolean tip = vi >= 2;
                        c[axis] = side * h;
                        c[b1] = s1 * (tip ? run : h);
                        c[b2] = (vi == 0 || vi == 3) ? -h : h;
                        GlowDraw.vertex(vc, pose, c[0], c[1], c[2],
                                rgb[0], rgb[1], rgb[2], tip ? 0f : edge);
                    }
                }
            }
        }
    }

    @Override
    public ResourceLocation getTextureLocation(SealCoreEntity core) {
        return SealRenderer.CIRCLE;
    }
}
