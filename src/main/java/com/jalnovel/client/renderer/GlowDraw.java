package com.jalnovel.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/** Shared vertex / geometry helpers for the effect renderers. */
public final class GlowDraw {

    /**
     * Shared reference axes for disc. They are only ever read (passed to cross on a copy), so
     * changing them would skew every later disc.
     */
    private static final Vector3f X = new Vector3f(1, 0, 0);
    private static final Vector3f Y = new Vector3f(0, 1, 0);

    private GlowDraw() {}

    /** Add one color-only vertex. */
    public static void vertex(VertexConsumer vc, Matrix4f m, float x, float y, float z,
                              float r, float g, float b, float a) {
        vc.addVertex(m, x, y, z).setColor(r, g, b, a);
    }

    /** Add one fully-lit, opaque textured vertex with an up-facing normal; color is clamped to 0..1. */
    public static void texVertex(VertexConsumer vc, Matrix4f m, PoseStack.Pose eye, float x, float y, float z,
                                 float r, float g, float b, float u, float v) {
        // Alpha is always 1, light is full bright, and the normal always points up in the pose's
        // frame, whatever way the surface faces.
        vc.addVertex(m, x, y, z)
                .setColor(Mth.clamp(r, 0f, 1f), Mth.clamp(g, 0f, 1f), Mth.clamp(b, 0f, 1f), 1f)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(LightTexture.FULL_BRIGHT)
                .setNormal(eye, 0f, 1f, 0f);
    }

    /**
     * A UV-mapped quad of half-size {@code radius} at {@code center}, lying in the plane perpendicular
     * to {@code normal} and spun by {@code spin} radians about that axis.
     */
    public static void disc(VertexConsumer vc, Matrix4f m, Vector3f center, Vector3f normal,
                            float radius, float spin, float r, float g, float b) {
        // Reference axis for the in-plane basis. A near-vertical normal would make normal × Y
        // almost zero, so X is used instead. The 0.95 test assumes normal is unit length, and a
        // zero normal gives NaN corners.
        Vector3f arbitrary = Math.abs(normal.y()) > 0.95f ? X : Y;
        Vector3f u = new Vector3f(normal).cross(arbitrary).normalize();
        // u and v are perpendicular to each other and to normal, so the quad is square and lies
        // flat in the plane.
        Vector3f v = new Vector3f(normal).cross(u).normalize();
        // Rotate the in-plane basis by `spin` about the normal so spinning discs visibly turn.
        float cs = Mth.cos(spin), sn = Mth.sin(spin);
        // Basis turned by spin and scaled by radius: spin = π/2 gives ru = v·radius and rv =
        // −u·radius. The quad spans 2·radius per side.
        Vector3f ru = new Vector3f(u).mul(cs).add(new Vector3f(v).mul(sn)).mul(radius);
        Vector3f rv = new Vector3f(v).mul(cs).sub(new Vector3f(u).mul(sn)).mul(radius);
        // corners in (rightSign, upSign, u, v) form
        float[][] corners = {
                {-1, -1, 0, 0}, {1, -1, 1, 0}, {1, 1, 1, 1}, {-1, 1, 0, 1}
        };
        // Only position, UV and color are written, with alpha fixed at 1. No light, overlay or
        // normal is set.
        for (float[] c : corners) {
            float px = center.x() + ru.x() * c[0] + rv.x() * c[1];
            float py = center.y() + ru.y() * c[0] + rv.y() * c[1];
            float pz = center.z() + ru.z() * c[0] + rv.z() * c[1];
            vc.addVertex(m, px, py, pz).setUv(c[2], c[3])
                    .setColor(Mth.clamp(r, 0f, 1f), Mth.clamp(g, 0f, 1f), Mth.clamp(b, 0f, 1f), 1f);
        }
    }

    /**
     * A small textured quad at {@code center}, its plane spanned by {@code right} / {@code up},
     * spun by {@code spin} radians within that plane and scaled to {@code size}.
     */
    public static void stamp(VertexConsumer vc, Matrix4f m, PoseStack.Pose eye, Vector3f center,
                             Vector3f right, Vector3f up, float size, float spin,
                             float r, float g, float b) {
        // Sine and cosine are pre-scaled by size, so corners land at ±size along right/up: size
        // 0.5 with spin 0 gives a 1×1 quad. right and up are used as given, so non-unit or
        // non-perpendicular vectors stretch or shear the quad.
        float cs = Mth.cos(spin) * size, sn = Mth.sin(spin) * size;
        // corners are (x∈[-1,1], y∈[-1,1]) rotated by spin; UVs are fixed in quad space.
        float[][] corners = {
                {-1, -1, 0f, 1f}, { 1, -1, 1f, 1f}, { 1,  1, 1f, 0f}, {-1,  1, 0f, 0f}
        };
        // Here v is 1 on the bottom row and 0 on the top, the reverse of disc.
        for (float[] c : corners) {
            float dx = c[0] * cs - c[1] * sn;   // rotated x  (along right)
            float dy = c[0] * sn + c[1] * cs;   // rotated y  (along up)
            texVertex(vc, m, eye,
                    center.x() + right.x() * dx + up.x() * dy,
                    center.y() + right.y() * dx + up.y() * dy,
                    center.z() + right.z() * dx + up.z() * dy,
                    r, g, b, c[2], c[3]);
        }
    }

    /**
     * A long, view-facing ribbon connecting two points. Unlike {@link #beam}, which keeps a constant
     * world-space thickness, this widens with distance from the camera —
     * {@code halfWidth = clamp(distance * spread, min, max)} — so it stays visible at range.
     * It fades to transparent along its edges.
     */
    public static void farBeam(VertexConsumer vc, Matrix4f m, Vector3f from, Vector3f to, Vector3f camera,
                               int segments, float spread, float minHalf, float maxHalf,
                               float r, float g, float b, float alpha) {
        // segments must be at least 1 to draw anything. With 0, t is NaN for the only point and no
        // quad is emitted.
        Vector3f axis = new Vector3f(to).sub(from);
        Vector3f prev = null; Vector3f prevSide = null;
        for (int i = 0; i <= segments; i++) {
            float t = (float) i / segments;
            Vector3f p = new Vector3f(from).lerp(to, t);
            Vector3f view = new Vector3f(camera).sub(p);
            Vector3f side = new Vector3f(axis).cross(view);
            // Fallback for when the camera lies on the beam's line, or from equals to, where the
            // cross product vanishes.
            if (side.lengthSquared() < 1e-8f) side.set(1, 0, 0);
            // Example: distance 40 and spread 0.01 give 0.4, which limits of 0.05..0.3 clamp to
            // 0.3.
            float half = Mth.clamp(view.length() * spread, minHalf, maxHalf);
            side.normalize(half);
            if (prev != null) {
                // Each segment gets two quads, full alpha on the axis and 0 at each outer edge, so
                // 2·segments quads in all.
                for (float s : new float[]{-1f, 1f}) {   // mirrored sheet: one half on each side of the axis
                    vertex(vc, m, prev.x, prev.y, prev.z, r, g, b, alpha);
                    vertex(vc, m, p.x, p.y, p.z, r, g, b, alpha);
                    vertex(vc, m, p.x + side.x * s, p.y + side.y * s, p.z + side.z * s, r, g, b, 0f);
                    vertex(vc, m, prev.x + prevSide.x * s, prev.y + prevSide.y * s, prev.z + prevSide.z * s, r, g, b, 0f);
                }
            }
            // Each point's side vector is reused for the next segment's near edge, so adjacent
            // quads share edges with no gaps.
            prev = p; prevSide = side;
        }
    }

    /**
     * A textured UV sphere (latitude/longitude strips) over the latitude band {@code [latFrom, latTo]}
     * (radians). Each vertex's color is scaled by the brightness the {@code shader} returns for its
     * unit normal. {@code spin} rotates the sphere, texture included, about the vertical axis;
     * {@code vScroll} offsets the latitude UVs; {@code tileU} / {@code tileV} repeat the texture.
     */
    public static void sphere(VertexConsumer vc, Matrix4f m, PoseStack.Pose eye, float radius,
                              float latFrom, float latTo, int segs, int rings, float tileU, float tileV,
                              float spin, float vScroll, float r, float g, float b, SphereShader shader) {
        // This emits rings × segs quads. The last column ends at lon 2π with u = tileU rather than
        // 0, which duplicates the seam positions so the texture doesn't run backwards across one
        // column.
        for (int i = 0; i < rings; i++) {
            float lat0 = Mth.lerp((float) i / rings, latFrom, latTo);
            float lat1 = Mth.lerp((float) (i + 1) / rings, latFrom, latTo);
            // Example: rings 4 and tileV 2 step v by 0.5 per ring. vScroll shifts every v by the
            // same amount.
            float v0 = (float) i / rings * tileV + vScroll, v1 = (float) (i + 1) / rings * tileV + vScroll;
            for (int j = 0; j < segs; j++) {
                float lon0 = (float) j / segs * Mth.TWO_PI, lon1 = (float) (j + 1) / segs * Mth.TWO_PI;
                float u0 = (float) j / segs * tileU, u1 = (float) (j + 1) / segs * tileU;
                sphereVertex(vc, m, eye, radius, lat0, lon0, spin, r, g, b, u0, v0, shader);
                sphereVertex(vc, m, eye, radius, lat1, lon0, spin, r, g, b, u0, v1, shader);
                sphereVertex(vc, m, eye, radius, lat1, lon1, spin, r, g, b, u1, v1, shader);
                sphereVertex(vc, m, eye, radius, lat0, lon1, spin, r, g, b, u1, v0, shader);
            }
        }
    }

    private static void sphereVertex(VertexConsumer vc, Matrix4f m, PoseStack.Pose eye, float radius,
                                     float lat, float lon, float spin, float r, float g, float b,
                                     float u, float v, SphereShader shader) {
        float cosl = Mth.cos(lat);
        // Latitude ±π/2 gives the poles (ny = ±1). spin is added only to the position angle while
        // u stays tied to j, so the texture turns with the geometry. The result is a unit vector.
        float nx = cosl * Mth.cos(lon + spin), ny = Mth.sin(lat), nz = cosl * Mth.sin(lon + spin);
        // The shader sees the spun normal. Color is scaled here and clamped in texVertex, so r 0.8
        // with fill 1.5 saturates at 1.
        float fill = shader.brightness(nx, ny, nz);   // per-vertex brightness (see SphereShader)
        texVertex(vc, m, eye, nx * radius, ny * radius, nz * radius, r * fill, g * fill, b * fill, u, v);
    }

    /**
     * Per-vertex shading for {@link #sphere} and {@link #glowSphere}: maps the vertex's unit normal
     * to a brightness (for {@link #sphere}) or an alpha (for {@link #glowSphere}).
     */
    @FunctionalInterface
    public interface SphereShader {
        /**
         * glowSphere uses the return value directly as alpha, with no clamping.
         */
        float brightness(float normalX, float normalY, float normalZ);
    }

    /**
     * An 8-wedge starburst around the origin in the z = 0 plane. The wedge edges alternate between
     * radius {@code size} and {@code size * squat}; the center has alpha {@code a} and the outer
     * points fade to transparent.
     */
    public static void starburst(VertexConsumer vc, Matrix4f m, float size, float squat,
                                 float rr, float gg, float bb, float a) {
        // Eight 45° wedges. The rim point at angle k·π/4 has radius size for even k and size·squat
        // for odd k, so neighbouring wedges meet at the same points. This gives four rays of
        // radius size at 0°, 90°, 180° and 270°, and four of radius size·squat between them.
        for (int i = 0; i < 8; i++) {
            float a0 = i * Mth.PI / 4f, a1 = (i + 1) * Mth.PI / 4f;
            float longR = size * (i % 2 == 0 ? 1f : squat), shortR = size * (i % 2 == 0 ? squat : 1f);
            // The center is emitted twice, so each four-vertex quad collapses into a triangle.
            vertex(vc, m, 0f, 0f, 0f, rr, gg, bb, a);
            vertex(vc, m, Mth.cos(a0) * longR, Mth.sin(a0) * longR, 0f, rr, gg, bb, 0f);
            vertex(vc, m, Mth.cos(a1) * shortR, Mth.sin(a1) * shortR, 0f, rr, gg, bb, 0f);
            vertex(vc, m, 0f, 0f, 0f, rr, gg, bb, a);
        }
    }

    /**
     * Vertical band of {@code radius} around the y axis in {@code sides} facets, opaque at y = 0 and
     * fading to transparent at {@code ±halfHeight}.
     */
    public static void band(VertexConsumer vc, Matrix4f m, float radius, float halfHeight, int sides,
                            float r, float g, float b, float alpha) {
        // This emits 2·sides quads. Each facet gets one half from y = 0 down to −halfHeight, then
        // one up to +halfHeight, and the two share the opaque middle edge.
        for (int i = 0; i < sides; i++) {
            float a0 = (float) i / sides * Mth.TWO_PI, a1 = (float) (i + 1) / sides * Mth.TWO_PI;
            float x0 = Mth.cos(a0) * radius, z0 = Mth.sin(a0) * radius;
            float x1 = Mth.cos(a1) * radius, z1 = Mth.sin(a1) * radius;
            for (float y : new float[]{-halfHeight, halfHeight}) {
                vertex(vc, m, x0, 0, z0, r, g, b, alpha);
                vertex(vc, m, x1, 0, z1, r, g, b, alpha);
                vertex(vc, m, x1, y, z1, r, g, b, 0f);
                vertex(vc, m, x0, y, z0, r, g, b, 0f);
            }
        }
    }

    /** Flat ring (annulus) on the y-plane from {@code rInner} to {@code rOuter}. Radial alpha gradient. */
    public static void ring(VertexConsumer vc, Matrix4f m, float y, float rInner, float rOuter, int segs,
                            float r, float g, float b, float aInner, float aOuter) {
        // Emits segs quads around the y axis at height y. Alpha runs from aInner at rInner to
        // aOuter at rOuter.
        for (int i = 0; i < segs; i++) {
            float a0 = (float) i / segs * Mth.TWO_PI, a1 = (float) (i + 1) / segs * Mth.TWO_PI;
            float c0 = Mth.cos(a0), s0 = Mth.sin(a0), c1 = Mth.cos(a1), s1 = Mth.sin(a1);
            vertex(vc, m, c0 * rInner, y, s0 * rInner, r, g, b, aInner);
            vertex(vc, m, c0 * rOuter, y, s0 * rOuter, r, g, b, aOuter);
            vertex(vc, m, c1 * rOuter, y, s1 * rOuter, r, g, b, aOuter);
            vertex(vc, m, c1 * rInner, y, s1 * rInner, r, g, b, aInner);
        }
    }

    /**
     * A camera-facing ribbon along a polyline {@code pts} at constant world-space half-width.
     * Each segment's quad twists to face {@code camera}.
     */
    public static void ribbon(VertexConsumer vc, Matrix4f m, Vector3f[] pts, Vector3f camera,
                              float halfWidth, float r, float g, float b, float alpha) {
        // Fewer than two points draws nothing. A single point only reaches the fallback below.
        int n = pts.length;
        Vector3f[] side = new Vector3f[n];
        for (int i = 0; i < n; i++) {
            // Interior points use a central difference and the ends are one-sided: i = 0 uses
            // pts[1] − pts[0].
            Vector3f tangent = new Vector3f(pts[Math.min(i + 1, n - 1)]).sub(pts[Math.max(i - 1, 0)]);
            Vector3f toCam = new Vector3f(camera).sub(pts[i]);
            // cross writes into tangent, which is a fresh copy, so pts is left unchanged.
            Vector3f s = tangent.cross(toCam);
            // Fallback when the tangent is parallel to the view direction or neighbouring points
            // coincide.
            if (s.lengthSquared() < 1e-8f) s.set(1, 0, 0);
            side[i] = s.normalize(halfWidth);
        }
        // As in farBeam, each segment gets two quads with alpha 0 on the outer edges, so 2·(n − 1)
        // quads in all.
        for (int i = 0; i + 1 < n; i++) {
            Vector3f p0 = pts[i], p1 = pts[i + 1], s0 = side[i], s1 = side[i + 1];
            // fading to transparent toward the edges (alpha 0 at the outer border)
            for (float side01 : new float[]{-1f, 1f}) {
                vertex(vc, m, p0.x, p0.y, p0.z, r, g, b, alpha);
                vertex(vc, m, p1.x, p1.y, p1.z, r, g, b, alpha);
                vertex(vc, m, p1.x + s1.x * side01, p1.y + s1.y * side01, p1.z + s1.z * side01, r, g, b, 0f);
                vertex(vc, m, p0.x + s0.x * side01, p0.y + s0.y * side01, p0.z + s0.z * side01, r, g, b, 0f);
            }
        }
    }

    /**
     * A {@link #ribbon} variant whose alpha and half-width both taper linearly to zero at the last point,
     * so it trails off instead of ending in a hard edge.
     */
    public static void taperedRibbon(VertexConsumer vc, Matrix4f m, Vector3f[] pts, Vector3f camera,
                              float halfWidth, float r, float g, float b, float alpha) {
        int n = pts.length;
        Vector3f[] side = new Vector3f[n];
        for (int i = 0; i < n; i++) {
            Vector3f tangent = new Vector3f(pts[Math.min(i + 1, n - 1)]).sub(pts[Math.max(i - 1, 0)]);
            Vector3f toCam = new Vector3f(camera).sub(pts[i]);
            Vector3f s = tangent.cross(toCam);
            if (s.lengthSquared() < 1e-8f) s.set(1, 0, 0);
            // Taper falls from 1 at the first point to 0 at the last: n = 5 gives 1, 0.75, 0.5,
            // 0.25, 0. With n = 1 this is 0/0, but no segment is drawn then.
            float taper = 1f - (float) i / (n - 1f);
            side[i] = s.normalize(halfWidth * taper);
        }
        for (int i = 0; i + 1 < n; i++) {
            Vector3f p0 = pts[i], p1 = pts[i + 1], s0 = side[i], s1 = side[i + 1];
            float a0 = alpha * (1f - (float) i / (n - 1f)), a1 = alpha * (1f - (float) (i + 1) / (n - 1f));
            for (float side01 : new float[]{-1f, 1f}) {
                vertex(vc, m, p0.x, p0.y, p0.z, r, g, b, a0);
                vertex(vc, m, p1.x, p1.y, p1.z, r, g, b, a1);
                vertex(vc, m, p1.x + s1.x * side01, p1.y + s1.y * side01, p1.z + s1.z * side01, r, g, b, 0f);
                vertex(vc, m, p0.x + s0.x * side01, p0.y + s0.y * side01, p0.z + s0.z * side01, r, g, b, 0f);
            }
        }
    }

    /** A camera-facing beam from {@code a} to {@code b} at constant width — a series of ribbon segments. */
    public static void beam(VertexConsumer vc, Matrix4f m, Vector3f a, Vector3f b, Vector3f camera,
                            float halfWidth, int segments, float r, float g, float bb, float alpha) {
        // Builds segments + 1 evenly spaced points. segments must be at least 1, since 0 yields a
        // single NaN point and draws nothing. b is the endpoint and bb the blue channel.
        Vector3f[] pts = new Vector3f[segments + 1];
        for (int i = 0; i <= segments; i++) pts[i] = new Vector3f(a).lerp(b, (float) i / segments);
        ribbon(vc, m, pts, camera, halfWidth, r, g, bb, alpha);
    }

    /**
     * A color-only UV sphere restricted to a latitude band {@code [latFrom, latTo]} (radians), whose
     * per-vertex alpha comes from {@code shader}.
     */
    public static void glowSphere(VertexConsumer vc, Matrix4f m, float radius, float latFrom, float latTo,
                                  int segs, int rings, float r, float g, float b, SphereShader shader) {
        // Same grid as sphere but with no spin or UVs. r, g, b stay unscaled and only alpha
        // varies.
        for (int i = 0; i < rings; i++) {
            float lat0 = Mth.lerp((float) i / rings, latFrom, latTo);
            float lat1 = Mth.lerp((float) (i + 1) / rings, latFrom, latTo);
            for (int j = 0; j < segs; j++) {
                float lon0 = (float) j / segs * Mth.TWO_PI, lon1 = (float) (j + 1) / segs * Mth.TWO_PI;
                glowSphereVertex(vc, m, radius, lat0, lon0, r, g, b, shader);
                glowSphereVertex(vc, m, radius, lat1, lon0, r, g, b, shader);
                glowSphereVertex(vc, m, radius, lat1, lon1, r, g, b, shader);
                glowSphereVertex(vc, m, radius, lat0, lon1, r, g, b, shader);
            }
        }
    }

    private static void glowSphereVertex(VertexConsumer vc, Matrix4f m, float radius, float lat, float lon,
                                         float r, float g, float b, SphereShader shader) {
        float cosl = Mth.cos(lat), nx = cosl * Mth.cos(lon), ny = Mth.sin(lat), nz = cosl * Mth.sin(lon);
        float f = shader.brightness(nx, ny, nz);
        vertex(vc, m, nx * radius, ny * radius, nz * radius, r, g, b, f);
    }
}
