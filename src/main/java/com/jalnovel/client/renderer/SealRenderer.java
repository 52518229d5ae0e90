package com.jalnovel.client.renderer;

import com.jalnovel.JalnoVel;
import com.jalnovel.amulet.ability.seal.Openings;
import com.jalnovel.entity.SealEntity;
import com.jalnovel.util.Easing;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Draws a seal. Runes burn in as the wavefront spreads, every rune on the wavefront flaring
 * pale for a moment. The whole sheet then shrinks and drifts apart as {@code shatter} rises.
 *
 * <p>Each rune is a textured, additive quad covering its cell.
 */
public class SealRenderer extends EntityRenderer<SealEntity> {

    public static final ResourceLocation SCRIPT = JalnoVel.id("textures/misc/seal_script.png");
    public static final ResourceLocation CIRCLE = JalnoVel.id("textures/misc/seal_circle.png");
    public static final ResourceLocation MARK = JalnoVel.id("textures/misc/seal_mark.png");

    /** Dull crimson of quiescent runes. */
    public static final float[] GLOW = {1.0f, 0.22f, 0.42f};
    /** Pale, near-white of a freshly written stroke. */
    public static final float[] PALE = {1.0f, 0.84f, 0.90f};

    /** Texture span of one cell in the script sprite. */
    private static final float SCRIPT_SCALE = 0.5f;
    /** Half-width of the rim band on either side of its line. */
    private static final float RIM_WIDTH = 0.09f;

    public SealRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
    }

    @Override
    public void render(SealEntity seal, float yaw, float partialTick, PoseStack pose,
                       MultiBufferSource buffers, int light) {
        int size = seal.size();
        float shatter = seal.shatter(partialTick);
        // Nothing to draw without cells, and at full shatter the alpha below would be zero anyway.
        if (size == 0 || shatter >= 1.0f) return;

        float age = seal.tickCount + partialTick;
        float spread = seal.spread(partialTick);

        // Final guttering before the circle is taken.
        float remaining = seal.endTick() - age;
        // Only in the last 60 ticks before endTick. The sine's rate climbs from 0.5 to 2.0 rad per
        // tick as remaining falls to 0, and brightness swings between 0.1 and 1.0.
        float flicker = (remaining > 0 && remaining < 60)
                ? 0.55f + 0.45f * Mth.sin(age * (0.5f + 1.5f * (1f - remaining / 60f))) : 1f;
        // A single breath of heat as it comes apart, then it is gone.
        float flare = shatter > 0f ? 2.0f * Math.max(0f, 1f - shatter * 4f) : 0f;
        // Flare jumps to 2 as soon as shatter leaves 0 and is gone by shatter 0.25. At shatter
        // 0.1, alpha is 0.9 × 2.2 = 1.98 before flicker, so it can exceed 1.
        float alpha = flicker * (1f - shatter) * (1f + flare);

        Direction facing = seal.facing();
        Direction.Axis axis = facing.getAxis();
        // Entity-local origin of the sheet, and the two in-plane axes stamped per unit.
        Vector3f origin = seal.planePoint(0, 0).subtract(seal.getPosition(partialTick)).toVector3f();
        Vector3f uAxis = SealEntity.unit(Openings.uAxis(axis)).toVector3f();
        Vector3f vAxis = SealEntity.unit(Openings.vAxis(axis)).toVector3f();
        // Out along the wall's normal, used to lift runes off the surface as they drift.
        Vector3f outward = new Vector3f(facing.getStepX(), facing.getStepY(), facing.getStepZ());

        // ---- glyphs: one sprite per rune, burned in as the wavefront reaches them ----
        GlowBatch.add(ModRenderTypes.glowTextured(SCRIPT), pose, (glow, last, normal) -> {
            for (int i = 0; i < size; i++) {
                // Ramps from 0 to 1 over 3 units of spread past the rune's depth. With depth 4 and
                // spread 5.5, burned is 0.5.
                float burned = Mth.clamp((spread - seal.depth(i)) / 3f, 0, 1);
                if (burned <= 0) continue;
                int u = seal.u(i);
                int v = seal.v(i);
                // The strokes seared at the wavefront itself read paler, then relax to the base glow.
                float head = Math.max(0f, 1f - Math.abs(spread - seal.depth(i) - 1.5f) / 3f);
                float bright = (0.5f + 0.12f * Mth.sin(age * 0.12f + (u + v) * 0.7f))
                        * burned * alpha;
                // Colour is scaled by bright plus head and is not clamped. Additive blending lets
                // the wavefront rune exceed 1.
                float r = Mth.lerp(head, GLOW[0], PALE[0]) * (bright + head);
                float g = Mth.lerp(head, GLOW[1], PALE[1]) * (bright + head);
                float b = Mth.lerp(head, GLOW[2], PALE[2]) * (bright + head);

                // As the circle comes apart every rune shrinks within its cell and drifts
                // off the wall by a per-rune amount.
                float lift = shatter * 0.5f;
                // (i * 37) % 11 - 5 gives a fixed integer in -5..5 for each non-negative index, so
                // drift is at most ±0.6 at full shatter. For i = 1: 4 - 5 = -1, giving -0.12 ×
                // shatter².
                float drift = shatter * shatter * ((i * 37) % 11 - 5) * 0.12f;
                // Each quad is inset by lift on every side, so it shrinks toward its cell centre
                // and would collapse to a point at shatter 1.
                float u0 = u + lift, u1 = u + 1f - lift;
                float v0 = v + lift, v1 = v + 1f - lift;
                // Each cell spans half the sprite, and v is negated. Cell (1, 2) samples u
                // 0.5..1.0 and v -1.0..-1.5.
                float tu0 = u * 0.5f, tu1 = (u + 1) * 0.5f;
                float tv0 = -v * 0.5f, tv1 = -(v + 1) * 0.5f;

                // Corners go round the quad in order. Reordering them would twist it.
                corner(glow, last, normal, origin, uAxis, vAxis, outward, u0, v0, drift, r, g, b, tu0, tv0);
                corner(glow, last, normal, origin, uAxis, vAxis, outward, u1, v0, drift, r, g, b, tu1, tv0);
                corner(glow, last, normal, origin, uAxis, vAxis, outward, u1, v1, drift, r, g, b, tu1, tv1);
                corner(glow, last, normal, origin, uAxis, vAxis, outward, u0, v1, drift, r, g, b, tu0, tv1);
            }
        });

        // ---- the contour band: a chain of short quads read as one line ----
        SealEntity.Layout layout = seal.layout();
        float[] rim = layout.rim();
        float rimBright = (0.75f + 0.25f * Mth.sin(age * 0.18f)) * alpha;
        GlowBatch.add(ModRenderTypes.GLOW, pose, (glow, last, normal) -> {
            // The rim packs five floats per segment: u0, v0, u1, v1, depth. A trailing incomplete
            // group is skipped.
            for (int s = 0; s + 4 < rim.length; s += 5) {
                // Each stretch traces in as the wavefront reaches its depth.
                float traced = Mth.clamp((spread - rim[s + 4]) / 3f, 0, 1);
                if (traced <= 0) continue;
                float bright = rimBright * traced;
                // Feather the segment out to both sides of its line.
                boolean vertical = rim[s + 1] == rim[s + 3];
                // One quad on each side of the line, bright on the line and fading to zero at the
                // outer edge.
                for (float side : new float[]{-RIM_WIDTH, RIM_WIDTH}) {
                    float du = vertical ? 0 : side;
                    float dv = vertical ? side : 0;
                    glow(glow, last, origin, uAxis, vAxis, rim[s], rim[s + 1], bright);
                    glow(glow, last, origin, uAxis, vAxis, rim[s + 2], rim[s + 3], bright);
                    // Outer edge fades to nothing.
                    glow(glow, last, origin, uAxis, vAxis, rim[s + 2] + du, rim[s + 3] + dv, 0f);
                    glow(glow, last, origin, uAxis, vAxis, rim[s] + du, rim[s + 1] + dv, 0f);
                }
            }
        });

        // Sprite axes in the seal plane, flipped per facing so the art reads the right way round.
        Vector3f billboardRight = new Vector3f(uAxis)
                .mul(facing == Direction.NORTH || facing == Direction.EAST ? -1f : 1f);
        Vector3f billboardUp = new Vector3f(vAxis).mul(facing == Direction.UP ? -1f : 1f);

        List<SealEntity.Mark> marks = layout.marks();

        // ---- circle sprites: an outer and an inner ring per mark ----
        GlowBatch.add(ModRenderTypes.glowTextured(CIRCLE), pose, (glow, last, normal) -> {
            for (int i = 0; i < marks.size(); i++) {
                SealEntity.Mark m = marks.get(i);
                float rungBright = stamped(m, spread);
                if (rungBright <= 0) continue;
                Vector3f center = point(origin, uAxis, vAxis, m.u(), m.v());
                // The circle grows by up to half again as the seal shatters.
                float ringSize = m.radius() * rungBright * (1.0f + 0.5f * shatter);
                // Neighbouring circles turn in opposite directions.
                float crawl = (i % 2 == 0 ? 1.0f : -1.0f) * age * 0.012f;
                float red = 0.85f * alpha;
                GlowDraw.stamp(glow, last, normal, center, billboardRight, billboardUp,
                        ringSize, crawl, GLOW[0] * red, GLOW[1] * red, GLOW[2] * red);
                // The inner ring turns faster, against the outer one.
                GlowDraw.stamp(glow, last, normal, center, billboardRight, billboardUp,
                        ringSize * 0.66f, -crawl * 2.2f, GLOW[0] * red * 0.8f,
                        GLOW[1] * red * 0.8f, GLOW[2] * red * 0.8f);
            }
        });
        // Bright core marks on top of the circles.
        GlowBatch.add(ModRenderTypes.glowTextured(MARK), pose, (glow, last, normal) -> {
            for (SealEntity.Mark m : marks) {
                float rungBright = stamped(m, spread);
                if (rungBright <= 0) continue;
                // Not clamped above. It starts at 1 two units past the mark's depth and reaches 0
                // at depth + 26.
                float rungHead = Math.max(0f, 1f - (spread - m.depth() - 2f) / 24f);
                float flame = (0.8f + 0.2f * Mth.sin(age * 0.1f) + rungHead) * alpha;
                Vector3f center = point(origin, uAxis, vAxis, m.u(), m.v());
                GlowDraw.stamp(glow, last, normal, center, billboardRight, billboardUp,
                        m.radius() * 0.36f * rungBright * (1f + 0.5f * shatter),
                        0f, PALE[0] * flame, PALE[1] * flame, PALE[2] * flame);
            }
        });

        // Lets the base renderer add its own extras, such as the name tag.
        super.render(seal, yaw, partialTick, pose, buffers, light);
    }

    /** A mark's stamp-in scale: nothing until the wavefront passes it, then a quick eased pop. */
    private static float stamped(SealEntity.Mark m, float spread) {
        // The argument runs from 0 to 1 as spread goes from depth + 2 to depth + 12.
        return Easing.outBack((spread - m.depth() - 2f) / 10f);
    }

    /** The entity-local point at a plane offset. */
    private static Vector3f point(Vector3f origin, Vector3f uAxis, Vector3f vAxis, float u, float v) {
        return new Vector3f(origin)
                .add(uAxis.x() * u + vAxis.x() * v,
                     uAxis.y() * u + vAxis.y() * v,
                     uAxis.z() * u + vAxis.z() * v);
    }

    /** One textured, additive rune vertex at a plane offset, lifted {@code drift} off the wall. */
    private static void corner(VertexConsumer buf, Matrix4f last, PoseStack.Pose normal,
                               Vector3f origin, Vector3f uAxis, Vector3f vAxis, Vector3f outward,
                               float u, float v, float drift, float r, float g, float b,
                               float texU, float texV) {
        GlowDraw.texVertex(buf, last, normal,
                origin.x() + uAxis.x() * u + vAxis.x() * v + outward.x() * drift,
                origin.y() + uAxis.y() * u + vAxis.y() * v + outward.y() * drift,
                origin.z() + uAxis.z() * u + vAxis.z() * v + outward.z() * drift,
                r, g, b, texU, texV);
    }

    /** One additive vertex of the rim chain at a plane offset, in the pale rim colour. */
    private static void glow(VertexConsumer buf, Matrix4f last, Vector3f origin,
                             Vector3f uAxis, Vector3f vAxis, float u, float v, float alpha) {
        GlowDraw.vertex(buf, last,
                origin.x() + uAxis.x() * u + vAxis.x() * v,
                origin.y() + uAxis.y() * u + vAxis.y() * v,
                origin.z() + uAxis.z() * u + vAxis.z() * v,
                PALE[0], PALE[1] * 0.7f, PALE[2] * 0.8f, alpha);
    }

    @Override
    public ResourceLocation getTextureLocation(SealEntity entity) {
        // Only reported to the base class. The passes above bind their own textures.
        return CIRCLE;
    }
}
