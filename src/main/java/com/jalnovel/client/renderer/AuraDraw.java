/*
 * Builds aura geometry as quads written into a caller's vertex consumer. flames turns a ring of
 * twisting centrelines into camera-facing ribbons, curtains draws spiralling bands whose coloured
 * bottom edge fades to black at the top, and pool lays one flat square. flames and curtains share
 * baseRadius and reach, so both grow with strength, and both take colour from a cyclic palette
 * through palette. The hash random gives each tongue or band a stable per-seed variation, while
 * time drives the motion. Every corner goes through vertex, which clamps colour and alpha to [0,
 * 1].
 */
package com.jalnovel.client.renderer;

import com.jalnovel.JalnoVel;
import com.jalnovel.util.Easing;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Aura geometry: colour palettes, camera-facing flame tongues, curtains of light and a ground
 * pool, all emitted as quads into a caller-supplied vertex consumer.
 */
public final class AuraDraw {

    public static final ResourceLocation FLAME = JalnoVel.id("textures/misc/aura_flame.png");
    public static final ResourceLocation GLOW = JalnoVel.id("textures/misc/soft_glow.png");

    /**
     * Each row is an RGB triple in [0, 1]; palette walks the rows in order and blends the last row
     * back into the first.
     */
    public static final float[][] AURORA = {{0.18f, 1.0f, 0.55f}, {0.1f, 0.9f, 1.0f}, {0.3f, 0.5f, 1.0f}, {0.62f, 0.32f, 1.0f}, {1.0f, 0.35f, 0.85f}};
    public static final float[][] SHADOW = {{0.4f, 0.2f, 0.95f}, {0.55f, 0.25f, 1.0f}, {0.25f, 0.3f, 0.95f}};

    public static final float[][] SMOKE = {{0.03f, 0.0f, 0.06f}, {0.05f, 0.01f, 0.1f}};
    public static final float[][] WHITE = {{1.0f, 1.0f, 1.0f}};

    /** Upper bound on the segments per flame tongue. */
    private static final int MAX_SEGMENTS = 10;

    private AuraDraw() {
    }

    /** Cyclic palette lerp: {@code t} in units of stops, wrapping at the last one. */
    public static void palette(float[][] palette, float t, float[] out) {
        int count = palette.length;
        // The double modulo maps negative t into [0, count). With count 5 and t = -1.25, -1.25 % 5
        // is -1.25, adding 5 gives 3.75, and the final % 5 keeps 3.75, so i = 3 and u = 0.75
        // blends stop 3 toward stop 4.
        float wrapped = (t % count + count) % count;
        int i = (int) wrapped;
        float u = wrapped - i;
        // The palette needs at least one row. With a single row, a and b are the same row and the
        // colour is constant.
        float[] a = palette[i % count];
        float[] b = palette[(i + 1) % count];
        out[0] = Mth.lerp(u, a[0], b[0]);
        out[1] = Mth.lerp(u, a[1], b[1]);
        out[2] = Mth.lerp(u, a[2], b[2]);
    }

    /** Deterministic hash of (seed, index, field) mapped to [0, 1). */
    private static float random(int seed, int i, int field) {
        // Java int arithmetic wraps on overflow, so the three weighted inputs mix freely before
        // the xor-shift and multiply rounds spread the bits.
        int v = seed * -1640531535 + i * -2048144789 + field * -1028477387;
        v ^= v >>> 15;
        v *= 739982445;
        v ^= v >>> 12;
        v *= 695872825;
        v ^= v >>> 15;
        // The top 24 bits divided by 2^24 give a value from 0 up to just below 1.
        return (v >>> 8) / 16777216f;
    }

    /** Radius at which the aura starts around a hitbox. */
    public static float baseRadius(float width, float strength) {
        // For width 0.6 and strength 0.5 this is 0.3 + 0.12 + 0.8 = 1.22.
        return width * 0.5f + 0.12f + strength * 1.6f;
    }

    /** Flame reach for a hitbox height. */
    public static float reach(float height, float strength) {
        // For height 1.8 and strength 0.5 this is 1.8 * 1.225 + 1.0 + 1.75 = 4.955. The squared
        // term makes reach climb steeply near full strength.
        return height * (1.05f + 0.35f * strength) + strength * 2.0f + strength * strength * 7.0f;
    }

    /**
     * A ring of camera-facing flame tongues rising around a hitbox. {@code eye} is the camera
     * position in the same space as {@code pose}.
     *
     * <p>With {@code additive} the fade is multiplied into the colour; otherwise it goes into the
     * alpha.</p>
     */
    public static void flames(VertexConsumer consumer, Matrix4f pose, Vector3f eye,
            float width, float height, float strength, float time, int seed, int count,
            int segments, float budget, float[][] stops, float stopSpan, boolean additive) {
        // Segments are clamped to 10 here. Segments must also be at least 1, because each t below
        // divides by it.
        segments = Math.min(segments, MAX_SEGMENTS);
        float baseRadius = baseRadius(width, strength);
        float reach = reach(height, strength);
        float taper = -0.3f + 1.5f * strength; // narrowing at low strength, widening as strength grows
        float tongueWidth = 0.12f + 0.26f * strength + 0.06f * width;
        float drift = 0.035f + 0.02f * strength;
        float[] xs = new float[segments + 1];
        float[] ys = new float[segments + 1];
        float[] zs = new float[segments + 1];
        float[] rgb = new float[3];
        Vector3f dir = new Vector3f();
        Vector3f toCam = new Vector3f();
        Vector3f side = new Vector3f();
        for (int tongue = 0; tongue < count; tongue++) {
            // Tongues sit in even slots around the circle. Each is pushed up to 0.7 of a slot
            // forward and drifts slowly, with a direction set by its hash.
            float angle = (tongue + random(seed, tongue, 1) * 0.7f) / count * Mth.TWO_PI
                    + time * 0.004f * (random(seed, tongue, 2) - 0.5f);
            float lick = 0.78f + 0.22f * Mth.sin(time * (0.11f + 0.06f * random(seed, tongue, 2))
                    + random(seed, tongue, 1) * 20.0f); // length flicker
            // Each tongue runs between half and all of reach, and lick then shortens it by up to
            // 44 percent.
            float length = reach * (0.5f + 0.5f * random(seed, tongue, 3)) * lick;
            float originRadius = baseRadius * (0.85f + 0.25f * random(seed, tongue, 4));
            // Total twist of the tongue from base to tip.
            float turn = (random(seed, tongue, 2) - 0.5f) * 0.9f + strength * 0.5f;
            // Across the ring the tongues spread five palette stops, and the colours drift slowly
            // with time.
            float colorOffset = tongue * 5.0f / count + time * 0.01f;
            float flow = time * drift * (0.8f + 0.4f * random(seed, tongue, 2)) + random(seed, tongue, 1) * 5.0f;

            // Centreline of the tongue.
            for (int si = 0; si <= segments; si++) {
                float t = (float) si / segments;
                // At the tip t = 1, so r = 1 + taper. Strength 0 gives 0.7 of the origin radius,
                // and strength 1 gives 2.2.
                float r = Math.max(0.3f, 1.0f + taper * (float) Math.pow(t, 1.4));
                float ang = angle + turn * t + 0.3f * t * Mth.sin(time * 0.07f + t * 4.0f + random(seed, tongue, 1) * 12.0f);
                xs[si] = Mth.cos(ang) * originRadius * r;
                ys[si] = t * length;
                zs[si] = Mth.sin(ang) * originRadius * r;
            }

            // These hold the previous row's two edge points, colour and v. Each quad joins the
            // previous row to the current one, so the first row only fills them.
            float pLx = 0, pLy = 0, pLz = 0, pRx = 0, pRy = 0, pRz = 0;
            float pR = 0, pG = 0, pB = 0, pA = 0, pV = 0;
            for (int si = 0; si <= segments; si++) {
                float t = (float) si / segments;
                // The tangent is a central difference in the middle of the line and a one-sided
                // difference at either end.
                int fore = Math.min(si + 1, segments);
                int aft = Math.max(si - 1, 0);
                dir.set(xs[fore] - xs[aft], ys[fore] - ys[aft], zs[fore] - zs[aft]);
                toCam.set(eye.x() - xs[si], eye.y() - ys[si], eye.z() - zs[si]);
                // The cross product of the tangent and the view line is perpendicular to both, so
                // offsetting along it makes the ribbon face the camera.
                dir.cross(toCam, side);
                // Width swells early and narrows to a point at the tip.
                float w = tongueWidth * (0.3f + 0.7f * Mth.sin(Mth.PI * Math.min(1.0f, 0.15f + t * 1.1f)))
                        * Mth.sqrt(1.0f - t);
                if (side.lengthSquared() < 1.0e-8f) { // sampling along the camera line → fixed fallback plane
                    side.set(w, 0.0f, 0.0f);
                } else {
                    side.normalize(w);
                }
                // Alpha rises from 0.3 to full over the first tenth, fades out from t = 0.45, and
                // reaches zero at the tip.
                float alpha = (0.3f + 0.7f * Easing.smoothstep(0.0f, 0.1f, t))
                        * (1.0f - Easing.smoothstep(0.45f, 1.0f, t))
                        * budget;
                palette(stops, colorOffset + t * stopSpan, rgb);
                float r = rgb[0], g = rgb[1], b = rgb[2];
                float a = 1.0f;
                if (additive) {
                    r *= alpha;
                    g *= alpha;
                    b *= alpha;
                } else {
                    a = alpha;
                }
                // Subtracting flow, which grows with time, scrolls the texture along the tongue.
                // The per-tongue offset keeps the tongues out of step.
                float v = ys[si] * 0.45f - flow;
                float lx = xs[si] - side.x, ly = ys[si] - side.y, lz = zs[si] - side.z;
                float rx = xs[si] + side.x, ry = ys[si] + side.y, rz = zs[si] + side.z;
                // Corners go in the order previous left, previous right, current right, current
                // left, with u = 0 on the left edge and u = 1 on the right.
                if (si > 0) {
                    vertex(consumer, pose, pLx, pLy, pLz, pR, pG, pB, pA, 0, pV);
                    vertex(consumer, pose, pRx, pRy, pRz, pR, pG, pB, pA, 1, pV);
                    vertex(consumer, pose, rx, ry, rz, r, g, b, a, 1, v);
                    vertex(consumer, pose, lx, ly, lz, r, g, b, a, 0, v);
                }
                pLx = lx;
                pLy = ly;
                pLz = lz;
                pRx = rx;
                pRy = ry;
                pRz = rz;
                pR = r;
                pG = g;
                pB = b;
                pA = a;
                pV = v;
            }
        }
    }

    /**
     * Curtains of light spiralling up around a hitbox: ribbons whose coloured bottom edge fades
     * to black at the top. Only drawn once strength is high enough.
     */
    public static void curtains(VertexConsumer consumer, Matrix4f pose, float width, float height,
            float strength, float time, int seed, float budget, float[][] stops) {
        // Presence is zero up to strength 0.3 and full from 0.85, scaled by budget. Nearly
        // invisible curtains emit nothing.
        float presence = Easing.smoothstep(0.3f, 0.85f, strength) * budget;
        if (presence <= 0.005f) {
            return;
        }
        float baffle = baseRadius(width, strength);
        float reach = reach(height, strength);
        // A third band appears once strength is above 0.7. The bands start evenly spaced around
        // the circle.
        int bands = strength > 0.7f ? 3 : 2;
        int segments = 24;
        float[] rgb = new float[3];
        for (int band = 0; band < bands; band++) {
            float startAngle = band * Mth.TWO_PI / bands + random(seed, band, 9) * 2.0f + time * 0.006f;
            float pBx = 0, pBy = 0, pBz = 0, pTx = 0, pTy = 0, pTz = 0;
            float pR = 0, pG = 0, pB = 0, pV = 0;
            for (int si = 0; si <= segments; si++) {
                float t = (float) si / segments;
                float angle = startAngle + t * 4.4f; // ~250° per band
                // The ribbon moves outward as it climbs, from 1.15 to 2.95 times the base radius,
                // with a slight wobble.
                float wing = baffle * (1.15f + 1.8f * t)
                        * (1.0f + 0.08f * Mth.sin(time * 0.05f + t * 7.0f + band));
                float yBot = 0.2f + t * reach * 0.8f + 0.25f * Mth.sin(time * 0.04f + t * 5.0f + band * 2.0f);
                float length = (0.9f + 2.6f * strength) * (0.55f + 0.45f * Mth.sin(Mth.PI * t));
                float cos = Mth.cos(angle);
                float sin = Mth.sin(angle);
                float xBot = cos * wing;
                float zBot = sin * wing;
                float xTop = xBot * 1.08f; // slightly wider top edge
                float zTop = zBot * 1.08f;
                // Alpha is folded into the colour here, while vertex alpha stays 1.
                float alpha = Easing.smoothstep(0.0f, 0.12f, t) * (1.0f - Easing.smoothstep(0.8f, 1.0f, t))
                        * presence * 0.9f;
                palette(stops, band * 1.3f + t * 2.5f + time * 0.01f, rgb);
                float r = rgb[0] * alpha, g = rgb[1] * alpha, b = rgb[2] * alpha;
                float v = t * 5.0f + time * 0.004f;
                if (si > 0) {
                    // On curtains, u runs along the band and v across it, with 0.9 on the bottom
                    // edge and 0.1 on the top. The top corners are black, so colour fades upward.
                    vertex(consumer, pose, pBx, pBy, pBz, pR, pG, pB, 1, pV, 0.9f);
                    vertex(consumer, pose, xBot, yBot, zBot, r, g, b, 1, v, 0.9f);
                    vertex(consumer, pose, xTop, yBot + length, zTop, 0, 0, 0, 1, v, 0.1f);
                    vertex(consumer, pose, pTx, pTy, pTz, 0, 0, 0, 1, pV, 0.1f);
                }
                pBx = xBot;
                pBy = yBot;
                pBz = zBot;
                pTx = xTop;
                pTy = yBot + length;
                pTz = zTop;
                pR = r;
                pG = g;
                pB = b;
                pV = v;
            }
        }
    }

    /** Flat ground quad of the given half-width, just above y = 0. */
    public static void pool(VertexConsumer consumer, Matrix4f pose, float poolRadius, float r, float g, float b) {
        // The square spans ±poolRadius in x and z and maps the full 0 to 1 texture range. It is
        // lifted 0.03 above y = 0.
        vertex(consumer, pose, -poolRadius, 0.03f, -poolRadius, r, g, b, 1, 0, 0);
        vertex(consumer, pose, -poolRadius, 0.03f, poolRadius, r, g, b, 1, 0, 1);
        vertex(consumer, pose, poolRadius, 0.03f, poolRadius, r, g, b, 1, 1, 1);
        vertex(consumer, pose, poolRadius, 0.03f, -poolRadius, r, g, b, 1, 1, 0);
    }

    private static void vertex(VertexConsumer consumer, Matrix4f pose, float x, float y, float z,
            float r, float g, float b, float a, float u, float v) {
        // Additive colour and summed terms can leave the [0, 1] range, so every channel is clamped
        // before it is written.
        consumer.addVertex(pose, x, y, z).setUv(u, v).setColor(Mth.clamp(r, 0f, 1f), Mth.clamp(g, 0f, 1f), Mth.clamp(b, 0f, 1f), Mth.clamp(a, 0f, 1f));
    }
}
