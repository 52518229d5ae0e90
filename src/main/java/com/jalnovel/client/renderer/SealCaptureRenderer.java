package com.jalnovel.client.renderer;

import com.jalnovel.entity.SealCaptureEntity;
import com.jalnovel.util.Easing;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Renders the capture: the rune circle opening under the target, the glowing
 * cage that closes around it, the in-flight cube with its trail, and the
 * landing ring at the caster.
 * <p>
 * Every glow colour comes from {@link SealRenderer#GLOW} or
 * {@link SealRenderer#PALE}, and all draws go through {@link GlowBatch}.
 */
public class SealCaptureRenderer extends EntityRenderer<SealCaptureEntity> {

    /** The twelve edges of a cube, as pairs of corner indices. */
    private static final int[][] BARS =
            {{0, 1}, {1, 3}, {3, 2}, {2, 0}, {4, 5}, {5, 7}, {7, 6}, {6, 4},
                    {0, 4}, {1, 5}, {2, 6}, {3, 7}};

    public SealCaptureRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
    }

    @Override
    public void render(SealCaptureEntity seal, float yaw, float pt, PoseStack pose,
                       MultiBufferSource buffers, int packedLight) {
        // Partial ticks are added so the animation moves smoothly between game ticks; every timing
        // below is in these fractional ticks.
        float age = seal.tickCount + pt;
        float width = seal.victimWidth();
        float height = seal.victimHeight();
        float fail = seal.failing(pt);
        float b = 1f - fail; // every bright thing here fades if the capture fails

        Vec3 origin = seal.getPosition(pt);
        // camera relative to the entity origin (entity space starts at the target's feet)
        Vector3f camera = entityRenderDispatcher.camera.getPosition().subtract(origin).toVector3f();
        // The cage, the bloom and the start of the flight are all centred on this point, in entity
        // space.
        Vector3f mid = SealCaptureEntity.heart(height).toVector3f();

        float[] g = SealRenderer.GLOW;
        float[] p = SealRenderer.PALE;

        // the cage stands until tick 20, and stays for good with outcome 2
        boolean cage = age < 20f
                || seal.outcome() == 2;

        // --- the decal: snaps open, fades out between ticks 20 and 28, and with a failing capture ---
        float decal = b * (1f - Easing.smoothstep(20f,
                28f, age));
        // Below this the decal is invisible, so it isn't queued at all.
        if (decal > 0.01f) {
            // age / 7 reaches 1 at tick 7 and is not clamped, so later ticks pass values above 1.
            float open = Easing.outBack(age / 7f);
            // The radius is never under 1 block: a width of 0.6 gives 0.3 + 0.9 = 1.2, and a width
            // of 0.1 gives 0.95, raised to 1.
            float radius = Math.max(1f, width * 0.5f + 0.9f) * open;
            // counter-rotating rings, the inner one turning faster
            float spin = age * age * 0.006f;
            float bright = (0.7f + 0.5f * SealCaptureEntity.squeeze(age)) * decal;
            GlowBatch.add(ModRenderTypes.glowTextured(SealRenderer.CIRCLE), pose, (vc, m, nm) -> {
                // The stamp sits 0.05 above the target's feet, just off the ground plane.
                Vector3f n = new Vector3f(0f, 0.05f, 0f);
                Vector3f right = new Vector3f(1f, 0f, 0f);
                Vector3f forward = new Vector3f(0f, 0f, -1f);
                GlowDraw.stamp(vc, m, nm, n, right, forward, radius, spin,
                        g[0] * bright, g[1] * bright, g[2] * bright);
                // The inner ring turns the other way, 1.7 times as fast, at 62% of the outer
                // radius.
                GlowDraw.stamp(vc, m, nm, n, right, forward, radius * 0.62f, -spin * 1.7f,
                        g[0] * bright, g[1] * bright, g[2] * bright);
            });
        }

        if (cage) {
            // --- the cage: closes around the target, brightens as it squeezes ---
            float hw = SealCaptureEntity.cageWidth(width, age) * (1f + 0.4f * fail);
            float hh = SealCaptureEntity.cageHeight(height, age) * (1f + 0.4f * fail);
            // Goes from 0 to 1 over the first 8 ticks and drives how far the bars have grown.
            float snap = Mth.clamp(age / 8f, 0f, 1f);
            float hum = SealCaptureEntity.squeeze(age);

            // Corner bits: bit 0 picks x, bit 1 picks z and bit 2 picks y. BARS depends on this
            // layout: pairs differing in bit 2 are the four uprights.
            Vector3f[] corners = new Vector3f[8];
            for (int i = 0; i < 8; i++) {
                corners[i] = new Vector3f(mid).add(
                        (i & 1) == 0 ? -hw : hw,
                        (i & 4) == 0 ? -hh : hh,
                        (i & 2) == 0 ? -hw : hw);
            }
            // the bars grow in one after another, slightly staggered
            float barLight = (0.7f + 0.6f * hum) * b;
            GlowBatch.add(ModRenderTypes.GLOW, pose, (vc, m, nm) -> {
                for (int i = 0; i < BARS.length; i++) {
                    // Bar i starts once snap * 1.6 passes i * 0.05. Bar 0 is full at snap 0.625
                    // (tick 5). Bar 11 starts at snap 0.34 and is full at snap 0.97 (about tick
                    // 7.75).
                    float t = Easing.outCubic(Mth.clamp(snap * 1.6f - i * 0.05f, 0f, 1f));
                    // Bars that have not started yet would have zero length.
                    if (t <= 0f) continue;
                    Vector3f a = corners[BARS[i][0]];
                    // Each bar grows from its first corner towards its second.
                    Vector3f c = new Vector3f(a).lerp(corners[BARS[i][1]], t);
                    GlowDraw.beam(vc, m, a, c, camera, 0.09f, 4,
                            g[0], g[1], g[2], 0.6f * barLight);        // the wide saturated sleeve…
                    GlowDraw.beam(vc, m, a, c, camera, 0.03f, 4,
                            p[0], p[1], p[2], barLight);               // …and the hot core over it
                }
                // a faint fill, so the cage isn't only outlines
                box(vc, m, mid, hw, hh, hw, g, (0.05f + 0.3f * hum) * snap * b);
            });
        } else {
            // The flight runs only once the cage is gone, which never happens with outcome 2.
            flight(seal, age, origin, mid, camera, pose);
        }

        // --- the close: a bloom at the heart, then the rays dying ---
        float err = age - 20f;
        // The bloom is shown only for outcome 1, during ticks 20 to 27. d falls from 1 to 0, the
        // sphere grows from 0.3 to 1.6, and its alpha fades as 0.7·d².
        if (seal.outcome() == 1 && err >= 0f && err < 7f) {
            float d = 1f - err / 7f;
            pose.pushPose();
            pose.translate(mid.x(), mid.y(), mid.z());
            GlowBatch.add(ModRenderTypes.GLOW, pose, (vc, m, nm) ->
                    GlowDraw.glowSphere(vc, m, 0.3f + 1.3f * (1f - d),
                            -Mth.HALF_PI, Mth.HALF_PI, 14, 7, p[0], p[1], p[2],
                            (ux, uy, uz) -> 0.7f * d * d));
            // Turns the starbursts to face the viewer; the extra 22.5° keeps their rays off the
            // screen axes.
            pose.mulPose(entityRenderDispatcher.cameraOrientation());
            pose.mulPose(Axis.ZP.rotationDegrees(22.5f));
            GlowBatch.add(ModRenderTypes.GLOW, pose, (vc, m, nm) -> {
                GlowDraw.starburst(vc, m, 1.6f + 1.4f * (1f - d), 0.3f,
                        g[0], g[1], g[2], d);
                GlowDraw.starburst(vc, m, 0.8f, 0.4f, p[0], p[1], p[2], d);
            });
            pose.popPose();
        }

        super.render(seal, yaw, pt, pose, buffers, packedLight);
    }

    /**
     * A hot cube flies from the target to the caster (an arc, tumbling,
     * trailing a ribbon), then a ring of light pulses out where it lands.
     */
    private void flight(SealCaptureEntity seal, float age, Vec3 origin, Vector3f mid,
                        Vector3f camera, PoseStack pose) {
        // If the caster can't be found, neither the cube nor the landing ring is drawn.
        Entity caster = seal.level().getEntity(seal.casterId());
        if (caster == null) return;
        // Recovers the partial tick from age, so the caster is interpolated with the same
        // fraction.
        float pt = age - seal.tickCount;
        // Aimed at 62% of the caster's height.
        Vec3 cPos = caster.getPosition(pt).add(0, caster.getBbHeight() * 0.62, 0);
        Vector3f cEnd = cPos.subtract(origin).toVector3f(); // caster, in entity space
        // arc: control point lifted above the midpoint, higher for longer flights
        Vector3f control = new Vector3f(mid).lerp(cEnd, 0.5f).add(0f, 1.2f + mid.distance(cEnd) * 0.2f, 0f);
        // Flight progress: below 1 the cube is in the air, and from 1 on the ring is drawn
        // instead.
        float k = SealCaptureEntity.flight(age);
        float[] g = SealRenderer.GLOW;
        float[] p = SealRenderer.PALE;

        if (k < 1f) {
            Vector3f[] trail = new Vector3f[12];
            for (int s = 0; s < trail.length; s++) {
                // Sample 0 is the head at k, and the tail reaches back to k − 0.35, clamped at 0
                // so it never extends behind the start. Example: at k = 0.5 the 12 samples span
                // 0.5 down to 0.15.
                float u = Mth.lerp(s / (float) (trail.length - 1), k, Math.max(0f, k - 0.35f));
                trail[s] = bezier(mid, control, cEnd, u);
            }
            // the cube rides at the head of the trail
            Vector3f cube = trail[0];
            GlowBatch.add(ModRenderTypes.GLOW, pose, (vc, m, nm) -> {
                GlowDraw.taperedRibbon(vc, m, trail, camera, 0.2f, g[0], g[1], g[2], 0.7f);
                GlowDraw.taperedRibbon(vc, m, trail, camera, 0.07f, p[0], p[1], p[2], 0.9f);
            });
            pose.pushPose();
            pose.translate(cube.x(), cube.y(), cube.z());
            GlowBatch.add(ModRenderTypes.GLOW, pose, (vc, m, nm) ->
                    GlowDraw.glowSphere(vc, m, 0.55f, -Mth.HALF_PI, Mth.HALF_PI, 12, 6,
                            g[0], g[1], g[2], (ux, uy, uz) -> 0.3f));
            // The two tumble rates differ, so the cube's rotation doesn't fall into a short
            // repeating cycle.
            pose.mulPose(Axis.YP.rotationDegrees(age * 31f));
            pose.mulPose(Axis.XP.rotationDegrees(age * 23f));
            GlowBatch.add(ModRenderTypes.GLOW, pose, (vc, m, nm) -> {
                box(vc, m, new Vector3f(), 0.2f, 0.2f, 0.2f, g, 0.55f);
                box(vc, m, new Vector3f(), 0.1f, 0.1f, 0.1f, p, 0.9f);
            });
            pose.popPose();
        } else {
            // the ring: at the caster's chest, pulsing out as it fades
            float t = Mth.clamp((age - 20f - 12) / 6f, 0f, 1f);
            pose.pushPose();
            pose.translate(cEnd.x(), cEnd.y(), cEnd.z());
            GlowBatch.add(ModRenderTypes.GLOW, pose, (vc, m, nm) -> {
                // The outer edge grows from 0.2 to 1.1 while the alpha drops from 0.8 to 0.
                float out = 0.2f + 0.9f * Easing.outCubic(t);
                float a = 0.8f * (1f - t);
                GlowDraw.ring(vc, m, 0f, Math.max(0f, out - 0.35f), out, 28,
                        g[0], g[1], g[2], 0f, a);
                GlowDraw.ring(vc, m, 0f, out, out + 0.12f, 28,
                        p[0], p[1], p[2], a, 0f);
            });
            pose.popPose();
        }
    }

    /**
     * Quadratic Bézier: t = 0 gives a and t = 1 gives b, while c bends the curve without lying on
     * it.
     */
    private static Vector3f bezier(Vector3f a, Vector3f c, Vector3f b, float t) {
        float u = 1f - t;
        return new Vector3f(a).mul(u * u)
                .add(new Vector3f(c).mul(2f * u * t))
                .add(new Vector3f(b).mul(t * t));
    }

    /**
     * An additive box of flat-lit quads at centre {@code c}, with half-extents
     * {@code hx}, {@code hy}, {@code hz}.
     */
    static void box(VertexConsumer vc, Matrix4f pose, Vector3f c, float hx, float hy, float hz,
                    float[] rgb, float a) {
        float[] half = {hx, hy, hz};
        float[] p = new float[3];
        // Six faces of four vertices each, 24 vertices in all.
        for (int axis = 0; axis < 3; axis++) {
            // The float step is exact, so this runs for −1 and 1 only.
            for (float side = -1f; side <= 1f; side += 2f) {
                // one quad on the face plane axis=side
                for (int vi = 0; vi < 4; vi++) {
                    p[axis] = side * half[axis];
                    // The other two coordinates walk the quad's corners in a loop: (−,−), (+,−),
                    // (+,+), (−,+).
                    p[(axis + 1) % 3] = (vi == 1 || vi == 2) ? half[(axis + 1) % 3] : -half[(axis + 1) % 3];
                    p[(axis + 2) % 3] = (vi >= 2) ? half[(axis + 2) % 3] : -half[(axis + 2) % 3];
                    GlowDraw.vertex(vc, pose, c.x() + p[0], c.y() + p[1], c.z() + p[2],
                            rgb[0], rgb[1], rgb[2], a);
                }
            }
        }
    }

    @Override
    public ResourceLocation getTextureLocation(SealCaptureEntity seal) {
        return SealRenderer.CIRCLE;
    }
}
