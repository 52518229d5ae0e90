/*
 * Builds each chain as a sampled polyline that runs straight from a circle's centre to a grip
 * point and then along a coil. A chain grows by clipping that polyline to a length budget that
 * rises with the time since that chain's fire tick. render draws the clipped chains as opaque
 * textured plates straight away, keeps them in a list, and reuses that list in a deferred glow
 * pass for a violet halo and a moving pale glint. The five circles go to their own sky-glow batch
 * and fade over the 14 ticks after releaseAt, while the chains stop drawing at releaseAt itself.
 * Positions come from ChainBindEntity's static placement helpers, fed with victim width, height
 * and the entity id.
 */
package com.jalnovel.client.renderer;

import com.jalnovel.JalnoVel;
import com.jalnovel.entity.ChainBindEntity;
import com.jalnovel.util.Easing;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.LightTexture;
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
 * Renders {@link ChainBindEntity}: five violet magic circles spring up around
 * the victim, then chains shoot out of them one by one (straight to a grip
 * point, then coiling around the victim), and the circles shrink away once the
 * bind is released.
 */
public class ChainBindRenderer extends EntityRenderer<ChainBindEntity> {

    private static final ResourceLocation CIRCLE =
            JalnoVel.id("textures/misc/binding_circle.png");
    private static final ResourceLocation CHAIN =
            ResourceLocation.fromNamespaceAndPath("minecraft", "textures/block/chain.png");

    // Palette: violet glow and pale highlight.
    private static final float[] VIOLET = {0.62f, 0.36f, 1.00f};
    private static final float[] PALE = {0.90f, 0.82f, 1.00f};

    private static final Vector3f X = new Vector3f(1, 0, 0);
    private static final Vector3f Y = new Vector3f(0, 1, 0);

    /** Coil samples after a chain's grip point. */
    private static final int COIL_POINTS = 14;

    public ChainBindRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public void render(ChainBindEntity bind, float entityYaw, float partialTick,
                       PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        float t = bind.tickCount + partialTick;
        float w = bind.victimWidth();
        float h = bind.victimHeight();
        int salt = bind.getId();
        int tightenAt = bind.releaseAt();
        // tighten climbs from 0 to 1 over the 14 ticks after releaseAt; 7 ticks past gives 0.5. It
        // drives the circles' fade and their final spin.
        float tighten = Mth.clamp((t - tightenAt) / 14f, 0f, 1f);
        // Camera offset in the entity's local frame, which the glow ribbons use to turn toward the
        // viewer.
        Vector3f camF = this.entityRenderDispatcher.camera.getPosition()
                .subtract(bind.getPosition(partialTick)).toVector3f();
        Vector3f center = new Vector3f(0f, h * 0.5f, 0f);
        // Chain thickness follows victim width: w = 0.6 gives 0.8 + 0.21 = 1.01, so braidR =
        // 0.101. The clamp keeps braidR between 0.09 and 0.18.
        float braidR = 0.10f * Mth.clamp(0.8f + w * 0.35f, 0.9f, 1.8f);

        List<Vector3f[]> placed = new ArrayList<>();

        // Opaque chain links, only until the bind is released.
        if (t < tightenAt) {
            VertexConsumer solid = buffer.getBuffer(RenderType.entityCutoutNoCull(CHAIN));
            Matrix4f m = poseStack.last().pose();
            PoseStack.Pose e = poseStack.last();
            for (int i = 0; i < 5; i++) {
                int fire = ChainBindEntity.firesAt(i);
                float shoot = Mth.clamp((t - fire) / 5f, 0f, 1f);
                // A chain whose fire tick falls at or after release never appears. shoot reaches 1
                // five ticks after firing.
                if (fire >= tightenAt || shoot <= 0f) continue;
                // The coil only starts winding once the straight run is done, and it takes 8 more
                // ticks to finish.
                float coilR = Mth.clamp((t - fire - 5f) / 8f, 0f, 1f);
                Vector3f[] full = path(i, w, h, salt);
                // This is the grip point's index: path puts straight+1 points on the straight run,
                // then COIL_POINTS coil samples.
                int coilStart = full.length - 1 - COIL_POINTS;
                // The straight part is eased and the coil part grows linearly. Example: straight
                // length 2, coil length 3, shoot 1, coilR 0.5 gives a budget of 3.5.
                float budget = length(full, 0, coilStart) * Easing.outCubic(shoot)
                        + length(full, coilStart, full.length - 1) * coilR;
                Vector3f[] trimmed = clip(full, budget);
                chain(solid, m, e, trimmed, braidR);
                // The glow pass below reads this list, so it only covers chains drawn in this
                // loop.
                placed.add(trimmed);
            }
        }

        // Magic circles on their own sky-glow layer.
        GlowBatch.add(ModRenderTypes.skyGlow(CIRCLE), poseStack, (c, m, e) -> {
            for (int i = 0; i < 5; i++) {
                circle(c, m, bind, i, t, w, h, salt, tighten, center);
            }
        });

        if (!placed.isEmpty()) {
            GlowBatch.add(ModRenderTypes.GLOW, poseStack, (c, m, e) -> {
                for (int c2 = 0; c2 < placed.size(); c2++) {
                    Vector3f[] seg = placed.get(c2);
                    GlowDraw.ribbon(c, m, seg, camF, braidR * 2.4f,
                            VIOLET[0], VIOLET[1], VIOLET[2], 0.28f);
                    // The glint sweeps the chain about every 28.6 ticks (1 / 0.035). Each chain is
                    // offset by 0.21 so the glints don't move in step.
                    float head = (t * 0.035f + c2 * 0.21f) % 1f;
                    Vector3f[] glint = section(seg, head - 0.08f, head + 0.08f);
                    // A window that clips down to fewer than two points can't form a ribbon, so it
                    // is skipped.
                    if (glint.length > 1) {
                        GlowDraw.ribbon(c, m, glint, camF, braidR * 2.0f,
                                PALE[0], PALE[1], PALE[2], 0.55f);
                    }
                }
            });
        }
        super.render(bind, entityYaw, partialTick, poseStack, buffer, packedLight);
    }

    // ═══════════════════════════════════════════════════════════════════════
    //                              CIRCLES
    // ═══════════════════════════════════════════════════════════════════════

    private static void circle(VertexConsumer c, Matrix4f m, ChainBindEntity bind, int i,
                               float t, float w, float h, int salt, float tighten,
                               Vector3f center) {
        // Circle i starts growing 2i ticks in and takes 10 ticks to grow. Negative values are
        // clamped below, so a circle that hasn't started stays hidden.
        float grow = Easing.outBack((t - i * 2f) / 10f);    // staggered spring-in
        float vanish = 1f - Easing.smoothstep(0f, 1f, tighten);
        float alpha = Math.max(0f, grow) * vanish;
        if (alpha <= 0.01f) return;

        int fire = ChainBindEntity.firesAt(i);
        // The flash peaks at this circle's fire tick and falls off linearly over 4 ticks on each
        // side. It only applies to chains that actually fire before release.
        float flash = fire < bind.releaseAt() ? Math.max(0f, 1f - Math.abs(t - fire) / 4f) : 0f;
        // The circles spin up as the bind charges.
        float charge = Easing.smoothstep(0f, 32f, t);
        float sign = i % 2 == 0 ? 1f : -1f;
        // The turn rate rises from 3 to 9 degrees per tick as charge goes from 0 to 1 over the
        // first 32 ticks. Release adds up to 200 more degrees. Alternate circles turn in opposite
        // directions.
        float spin = t * (3f + charge * 6f) * sign + tighten * 200f * sign;
        spin *= Mth.DEG_TO_RAD;
        // A flash enlarges the circle by up to 25%.
        float size = ChainBindEntity.circleSize(w, h) * alpha * (1f + flash * 0.25f);

        float bright = (0.75f + 0.20f * Mth.sin(t * 0.3f + i * 1.7f)) * (0.6f + 0.4f * charge) * vanish;
        Vec3 posV = ChainBindEntity.circleCenter(i, w, h, salt);
        Vector3f pos = posV.toVector3f();
        // Every circle faces the middle of the victim.
        Vector3f toward = new Vector3f(center).sub(pos).normalize();
        // The flash pulls the colour toward a pale white and also raises the brightness.
        float fr = Mth.lerp(flash, VIOLET[0], 1f) * (bright + flash);
        float fg = Mth.lerp(flash, VIOLET[1], 0.9f) * (bright + flash);
        float fb = Mth.lerp(flash, VIOLET[2], 1f) * (bright + flash);
        GlowDraw.disc(c, m, pos, toward, size, spin, fr, fg, fb);
        // A smaller, dimmer inner disc turning the other way, slightly faster.
        GlowDraw.disc(c, m, new Vector3f(toward).mul(0.02f).add(pos),
                toward, size * 0.55f, -spin * 1.6f, fr * 0.8f, fg * 0.8f, fb * 0.8f);
    }

    // ═══════════════════════════════════════════════════════════════════════
    //                               CHAINS
    // ═══════════════════════════════════════════════════════════════════════

    /**
     * The sampled path of circle {@code i}'s chain: a straight run from the
     * circle's center to its grip point, then {@link #COIL_POINTS} samples of
     * the coil.
     */
    private static Vector3f[] path(int i, float w, float h, int salt) {
        Vec3 start = ChainBindEntity.circleCenter(i, w, h, salt);
        Vec3 grip = ChainBindEntity.grip(i, w, h, salt);
        // The straight run is sampled about every 0.4 blocks, with at least 2 segments. A distance
        // of 1.0 gives ceil(2.5) = 3 segments, so 4 points.
        int straight = Math.max(2, Mth.ceil(start.distanceTo(grip) / 0.4));
        Vector3f[] pts = new Vector3f[straight + COIL_POINTS + 1];
        for (int j = 0; j <= straight; j++) {
            pts[j] = start.lerp(grip, (double) j / straight).toVector3f();
        }
        // Coil samples start at fraction 1/COIL_POINTS and go right after the grip sample.
        for (int j = 1; j <= COIL_POINTS; j++) {
            pts[straight + j] = ChainBindEntity.coil(i, j / (float) COIL_POINTS, w, h, salt).toVector3f();
        }
        return pts;
    }

    private static float length(Vector3f[] pts, int a, int b) {
        float len = 0;
        for (int j = a; j < b; j++) len += pts[j].distance(pts[j + 1]);
        return len;
    }

    /** Clips a polyline at a given path length — how chains grow along their path. */
    private static Vector3f[] clip(Vector3f[] pts, float budget) {
        List<Vector3f> out = new ArrayList<>();
        out.add(pts[0]);
        float used = 0;
        // The first point is always kept. A budget beyond the total length returns every point.
        // Example: segments of length 1 and 1 with a budget of 1.5 give pts[0], pts[1] and the
        // midpoint of the second segment.
        for (int j = 0; j + 1 < pts.length; j++) {
            float seg = pts[j].distance(pts[j + 1]);
            // With a budget of 0 this triggers on the first segment and adds a copy of pts[0], so
            // the result still has two points.
            if (used + seg >= budget) {
                if (seg > 1e-4f) {
                    out.add(new Vector3f(pts[j]).lerp(pts[j + 1], (budget - used) / seg));
                }
                break;
            }
            used += seg;
            out.add(pts[j + 1]);
        }
        return out.toArray(new Vector3f[0]);
    }

    /** The [a, b] fraction sub-range of a polyline. */
    private static Vector3f[] section(Vector3f[] pts, float a, float b) {
        float total = length(pts, 0, pts.length - 1);
        // The polyline is first cut at b of its length, then the walk drops everything before a.
        // For a = 0.3 and b = 0.5 on a length of 10, it keeps the stretch from 3 to 5, with an
        // interpolated starting point.
        Vector3f[] head = clip(pts, Math.max(0f, b) * total);
        List<Vector3f> out = new ArrayList<>();
        float from = Math.max(0f, a) * total;
        float used = 0;
        for (int j = 0; j + 1 < head.length; j++) {
            float seg = head[j].distance(head[j + 1]);
            if (used + seg > from) {
                if (out.isEmpty()) {
                    out.add(seg > 1e-4f
                            ? new Vector3f(head[j]).lerp(head[j + 1], Math.max(0f, from - used) / seg)
                            : head[j]);
                }
                out.add(head[j + 1]);
            }
            used += seg;
        }
        return out.toArray(new Vector3f[0]);
    }

    /** An opaque iron chain along a polyline: two crossed plates of oriented links. */
    private static void chain(VertexConsumer c, Matrix4f m, PoseStack.Pose e,
                              Vector3f[] pts, float half) {
        // half = 0.1 gives a repeat of about 1.07 blocks. Since dist carries across segments, the
        // texture runs on continuously along the bends.
        float linkLen = half * 2f * 16f / 3f;   // texture repeat length along the chain
        float dist = 0f;
        for (int j = 0; j + 1 < pts.length; j++) {
            Vector3f a = pts[j], b = pts[j + 1];
            Vector3f dir = new Vector3f(b).sub(a);
            float segLen = dir.length();
            if (segLen < 1e-4f) continue;
            dir.div(segLen);
            // Near-vertical segments switch reference axis so the cross product can't collapse to
            // zero.
            Vector3f ref = Math.abs(dir.y()) > 0.9f ? X : Y;
            // u and v are perpendicular to the segment and to each other, both of length half,
            // giving the two crossed plates.
            Vector3f u = new Vector3f(dir).cross(ref).normalize(half);
            Vector3f v = new Vector3f(dir).cross(u).normalize(half);
            float v0 = dist / linkLen;
            dist += segLen;
            float v1 = dist / linkLen;
            // Each plate samples its own horizontal slice of the chain texture.
            strip(c, m, e, a, b, u, v, 0f, 0.1875f, v0, v1);     // along-plate
            strip(c, m, e, a, b, v, u, 0.1875f, 0.375f, v0, v1); // across-plate
        }
    }

    private static void strip(VertexConsumer c, Matrix4f m, PoseStack.Pose e,
                              Vector3f a, Vector3f b, Vector3f u, Vector3f n,
                              float u0, float u1, float v0, float v1) {
        // The quad's corners are a−u, a+u, b+u and b−u, and the other plate axis serves as its
        // face normal.
        linkVertex(c, m, e, a.x() - u.x(), a.y() - u.y(), a.z() - u.z(), n, u0, v0);
        linkVertex(c, m, e, a.x() + u.x(), a.y() + u.y(), a.z() + u.z(), n, u1, v0);
        linkVertex(c, m, e, b.x() + u.x(), b.y() + u.y(), b.z() + u.z(), n, u1, v1);
        linkVertex(c, m, e, b.x() - u.x(), b.y() - u.y(), b.z() - u.z(), n, u0, v1);
    }

    private static void linkVertex(VertexConsumer c, Matrix4f m, PoseStack.Pose e,
                                   float x, float y, float z, Vector3f face,
                                   float u, float v) {
        // The face vector has length half, so it is normalised here before it is used as the
        // normal.
        Vector3f norm = new Vector3f(face).normalize();
        // Chain iron tinted slightly violet, drawn full bright.
        c.addVertex(m, x, y, z).setColor(0.86f, 0.80f, 1.00f, 1f).setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY).setLight(LightTexture.FULL_BRIGHT)
                .setNormal(e, norm.x(), norm.y(), norm.z());
    }

    @Override
    public ResourceLocation getTextureLocation(ChainBindEntity bind) {
        return CHAIN;
    }
}
