/*
 * Draws a rift entity as a jagged opening that shows its destination, with glowing effects around
 * it. render builds one outline of border points from the entity's openness, seam length and time,
 * then rotates into the rift's yaw. It fills that outline with a triangle fan: textured parallax
 * layers for the Nether and Overworld, and sky layers or a position-only fan for the End. It then
 * queues glow geometry through GlowBatch, using the same outline for the halo, rim and cracks.
 * Jitter comes from an integer hash seeded by the entity id, so each rift's static jaggedness
 * stays the same from frame to frame.
 */
package com.jalnovel.client.renderer;

import com.jalnovel.JalnoVel;
import com.jalnovel.amulet.ability.rift.RiftKind;
import com.jalnovel.client.ShaderPacks;
import com.jalnovel.entity.RiftEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.Util;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.TheEndPortalRenderer;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/** Draws a rift as a window into its destination, inside a procedural frame. */
public class RiftRenderer extends EntityRenderer<RiftEntity> {

    /**
     * Nether backdrop, drawn as an opaque cutout layer under the glowing embers layer.
     */
    private static final ResourceLocation NETHER_VIEW =
            JalnoVel.id("textures/entity/rift_nether.png");
    private static final ResourceLocation NETHER_EMBERS =
            JalnoVel.id("textures/entity/rift_nether_embers.png");
    /**
     * Overworld backdrop, drawn as an opaque cutout layer under the glowing clouds layer.
     */
    private static final ResourceLocation OVERWORLD_VIEW =
            JalnoVel.id("textures/entity/rift_overworld.png");
    private static final ResourceLocation OVERWORLD_CLOUDS =
            JalnoVel.id("textures/entity/rift_overworld_clouds.png");

    /** The End window's dark base layer, drawn with the vanilla End sky texture. */
    private static final RenderType END_VOID = RenderType.entityCutoutNoCull(
            TheEndPortalRenderer.END_SKY_LOCATION);
    /**
     * Star layers are drawn with the glowing textured type over the End void layer.
     */
    private static final RenderType END_STARS = ModRenderTypes.glowTextured(
            TheEndPortalRenderer.END_PORTAL_LOCATION);

    /** Scale from window position to End texture coordinates. */
    private static final float END_SCREEN = 0.125F;
    /** Colours of the End window's layers; the first one tints the void. */
    private static final float[][] END_COLORS = {
        {0.022087F, 0.098399F, 0.110818F}, {0.011892F, 0.095924F, 0.089485F},
        {0.027636F, 0.101689F, 0.100326F}, {0.046564F, 0.109883F, 0.114838F},
        {0.064901F, 0.117696F, 0.097189F}, {0.063761F, 0.086895F, 0.123646F},
        {0.084817F, 0.111994F, 0.166380F}, {0.097489F, 0.154120F, 0.091064F},
        {0.106152F, 0.131144F, 0.195191F}, {0.097721F, 0.110188F, 0.187229F},
        {0.133516F, 0.138278F, 0.148582F}, {0.070006F, 0.243332F, 0.235792F},
        {0.196766F, 0.142899F, 0.214696F}, {0.047281F, 0.315338F, 0.321970F},
        {0.204675F, 0.390010F, 0.302066F}, {0.080955F, 0.314821F, 0.661491F},
    };

    /** Border sample count along each side. */
    private static final int SIDE_POINTS = 14;
    /**
     * Vertical centre of the rift in local space; window fans, the seam, the flash and the halo
     * scaling all pivot on (0, MID).
     */
    private static final float MID = 1.6F;
    /**
     * Number of cracks drawn per frame once the rift is open past 0.3.
     */
    private static final int CRACKS = 7;
    /**
     * Length of the tear flash; sinceTear values from 0 to 8 map to flash strength 1 down to 0.
     */
    private static final int FLASH_TICKS = 8;

    public RiftRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public void render(RiftEntity rift, float yaw, float partialTick,
                       PoseStack pose, MultiBufferSource buffers, int light) {
        float open = rift.openness(partialTick);
        float seam = rift.seamLength(partialTick);
        // Nothing is visible when the rift is both unopened and has no seam, so all drawing is
        // skipped.
        if (open <= 0.001F && seam <= 0.001F) return;

        // Partial-tick time, so every animated term moves smoothly between ticks.
        float time = rift.tickCount + partialTick;
        float sinceTear = time - rift.tearTick();
        // The outline is built once and shared by the window fill and all glow geometry, so both
        // follow the same edge.
        float[] outline = outline(rift.getId(), open, seam, time);

        pose.pushPose();
        // Rotating by the negated yaw makes local X run across the rift and local Z face out of
        // it, which the window's camera maths relies on.
        pose.mulPose(Axis.YP.rotationDegrees(-rift.getYRot()));

        // Below this openness the window is skipped, but the seam and flash can still glow.
        if (open > 0.01F) {
            renderWindow(rift, outline, partialTick, time, pose, buffers);
        }
        queueGlow(rift.kind(), outline, open, seam, time, sinceTear, rift.getId(), pose);

        pose.popPose();
        // Runs after popPose so the base renderer sees the unrotated pose.
        super.render(rift, yaw, partialTick, pose, buffers, light);
    }

    // ---- The frame -----------------------------------------------------

    /** Border points in the rift's local space. {@code outline}[2k],
     *  [2k+1] is the k-th point, starting at the bottom, running up the
     *  right side and back down the left. */
    public static float[] outline(int seed, float open, float seam, float time) {
        // Two floats per point: the right pass gives 15 points (s 0 to 14) and the left pass 13 (s
        // 13 to 1), 28 points and 56 floats in all.
        float[] out = new float[SIDE_POINTS * 2 * 2];
        int i = 0;
        for (int s = 0; s <= SIDE_POINTS; s++) {          // right: bottom → top (+X)
            i = edgePoint(out, i, seed, s, 1.0F, open, seam, time);
        }
        // The left pass leaves out s 0 and s 14, which only the right pass emits.
        for (int s = SIDE_POINTS - 1; s >= 1; s--) {      // left: top → bottom, mirrored
            i = edgePoint(out, i, seed, s, -1.0F, open, seam, time);
        }
        return out;
    }

    private static int edgePoint(float[] out, int i, int seed, int s, float side,
                                 float open, float seam, float time) {
        // t runs from 0 at the bottom to 1 at the top of the side.
        float t = (float) s / SIDE_POINTS;
        // Grows the border vertically out of MID: at seam 0 every point sits at 1.6, while at seam
        // 1 t spans 0 to 3.2; with seam 0.5 and t 1, edge is 1.6 + 1.6 * 0.5 = 2.4.
        float edge = MID + (t * HEIGHT_FULL - MID) * seam;
        float x = RiftEntity.halfWidthAt(t) * open;
        // Adding 7919 on the left gives mirrored points their own jitter instead of a symmetric
        // shape.
        int salt = seed * 131 + s * 17 + (side > 0 ? 0 : 7919);
        // The hash part is a fixed offset in [-0.11, 0.11) per point; the flicker adds up to ±0.09
        // that moves with time.
        float jagged = (hash(salt) - 0.5F) * 0.22F + flicker(time, s, side);
        // The jitter scales with the local width.
        out[i++] = side * (x + jagged * x / 0.95F);
        // The vertical wobble of up to 0.03 is scaled by open, so a barely opened rift keeps its
        // points on the seam.
        out[i++] = edge + 0.03F * Mth.sin(time * 0.8F + s * 3.3F) * open;
        return i;
    }

    /**
     * Full height of the border at seam 1, twice MID, so the rift spans y 0 to 3.2.
     */
    private static final float HEIGHT_FULL = 3.2F;

    /** Slow breathing plus a faster shimmer along the edge. */
    private static float flicker(float time, int s, float side) {
        // The two sines bound the result to ±0.09; the side term shifts the phase so the left and
        // right edges breathe out of step.
        return 0.06F * Mth.sin(time * 0.35F + s * 2.1F + side * 1.3F)
                + 0.03F * Mth.sin(time * 1.1F + s * 4.7F);
    }

    // ---- The window ----------------------------------------------------

    /** Fill the window: one quad per fan triangle around the centre. The
     *  outline is arbitrary, so its UVs come from position in the window
     *  instead of from a rectangle. */
    private void renderWindow(RiftEntity rift, float[] outline, float partialTick,
                              float time, PoseStack pose, MultiBufferSource buffers) {
        Matrix4f pm = pose.last().pose();
        PoseStack.Pose leaf = pose.last();
        RiftKind kind = rift.kind();

        // The End window ignores the camera, so it returns before the parallax set-up.
        if (kind == RiftKind.END) {
            endWindow(buffers, pm, leaf, outline);
            return;
        }

        // World vector from the rift's interpolated position to the camera.
        Vec3 toCamera = entityRenderDispatcher.camera.getPosition()
                .subtract(rift.getPosition(partialTick));
        // Undo the renderer's yaw; forward becomes +Z, side +X, up +Y.
        float rad = rift.getYRot() * Mth.DEG_TO_RAD;
        // Rotates that vector into the rift's local frame: side is the offset across the window,
        // forward the distance out of its plane.
        float side = (float) (toCamera.x * Mth.cos(rad) + toCamera.z * Mth.sin(rad));
        float forward = (float) (-toCamera.x * Mth.sin(rad) + toCamera.z * Mth.cos(rad));
        // Camera height measured from the window centre rather than the entity's feet.
        float up = (float) toCamera.y - MID;
        // Clamping keeps the magnification finite when the camera is in the window's plane; at
        // forward 0 a layer 10 behind magnifies by 1 + 10 / 0.4 = 26.
        float distance = Math.max(0.4F, Math.abs(forward));

        if (kind == RiftKind.NETHER) {
            // Deep base view: 10 behind with 1/24 texture scale, static.
            parallaxLayer(buffers.getBuffer(RenderType.entityCutoutNoCull(NETHER_VIEW)),
                    pm, leaf, outline, side, up, distance, 10.0F, 1 / 24.0F, 0, 0, 1.0F);
            // Ember overlay sits nearer (3 behind), so it shifts less with the camera and drifts
            // in v by 0.012 per tick.
            parallaxLayer(buffers.getBuffer(ModRenderTypes.glowTextured(NETHER_EMBERS)),
                    pm, leaf, outline, side, up, distance, 3.0F, 1 / 6.0F, 0, time * 0.012F, 1.0F);
        } else {
            // Overworld base view is the deepest layer, 16 behind.
            parallaxLayer(buffers.getBuffer(RenderType.entityCutoutNoCull(OVERWORLD_VIEW)),
                    pm, leaf, outline, side, up, distance, 16.0F, 1 / 28.0F, 0, 0, 1.0F);
            // Clouds drift in u by 0.0015 per tick and are shaded to 0.75.
            parallaxLayer(buffers.getBuffer(ModRenderTypes.glowTextured(OVERWORLD_CLOUDS)),
                    pm, leaf, outline, side, up, distance, 8.0F, 1 / 14.0F, time * 0.0015F, 0, 0.75F);
        }
    }

    /** Fills the window with the End: a position-only fan when no shader
     *  pack is in use, otherwise hand-built void and star layers. */
    public static void endWindow(MultiBufferSource buffers, Matrix4f pose,
                                 PoseStack.Pose leaf, float[] outline) {
        // Without a shader pack the End look comes from the END_WINDOW render type, so vertices
        // carry only positions.
        if (!ShaderPacks.inUse()) {
            VertexConsumer c = buffers.getBuffer(ModRenderTypes.END_WINDOW);
            int points = outline.length / 2;
            for (int i = 0; i < points; i++) {
                // j wraps to 0 on the last point, so the final triangle closes the loop back to
                // the start.
                int j = (i + 1) % points;
                // The centre is emitted first and last, so each four-vertex quad collapses to a
                // triangle of centre, i and j.
                c.addVertex(pose, 0, MID, 0);
                c.addVertex(pose, outline[2 * i], outline[2 * i + 1], 0);
                c.addVertex(pose, outline[2 * j], outline[2 * j + 1], 0);
                c.addVertex(pose, 0, MID, 0);
            }
            return;
        }
        endStars(buffers, pose, leaf, outline);
    }

    /** Ends the End window batches in a fixed order: window, void, then stars. */
    public static void flushEndWindow(MultiBufferSource.BufferSource buffers) {
        // Ending the window first and the void before the stars makes the glowing stars composite
        // over the dark base.
        buffers.endBatch(ModRenderTypes.END_WINDOW);
        buffers.endBatch(END_VOID);
        buffers.endBatch(END_STARS);
    }

    private static void endStars(MultiBufferSource buffers, Matrix4f pose,
                                 PoseStack.Pose leaf, float[] outline) {
        // Milliseconds wrapped to a day, in ticks; drives the star drift.
        float time = Util.getMillis() % 86400000L / 50.0F;

        // Base layer first and not glowing.
        float[] base = END_COLORS[0];
        // Layer 0 keeps untransformed UVs and takes its tint from END_COLORS[0].
        endLayer(buffers.getBuffer(END_VOID), pose, leaf, outline,
                0, time, base[0], base[1], base[2]);

        // The star layers glow.
        VertexConsumer glow = buffers.getBuffer(END_STARS);
        // Layers 1 to 15 all go into one glow consumer, each with its own UV transform.
        for (int i = 1; i <= END_COLORS.length - 1; i++) {
            float[] c = END_COLORS[i - 1];
            endLayer(glow, pose, leaf, outline, i, time, c[0], c[1], c[2]);
        }
    }

    private static void endLayer(VertexConsumer c, Matrix4f pose, PoseStack.Pose leaf,
                                 float[] outline, int layer, float time,
                                 float r, float g, float b) {
        // Same centre-doubled fan as the position-only path, with full vertex data per corner.
        int points = outline.length / 2;
        for (int i = 0; i < points; i++) {
            int j = (i + 1) % points;
            endVertex(c, pose, leaf, 0, MID, layer, time, r, g, b);
            endVertex(c, pose, leaf, outline[2 * i], outline[2 * i + 1], layer, time, r, g, b);
            endVertex(c, pose, leaf, outline[2 * j], outline[2 * j + 1], layer, time, r, g, b);
            endVertex(c, pose, leaf, 0, MID, layer, time, r, g, b);
        }
    }

    /** One vertex of an End layer. Star layers get their UVs offset,
     *  drifted over time, rotated and scaled per layer. */
    private static void endVertex(VertexConsumer c, Matrix4f pose, PoseStack.Pose leaf,
                                  float x, float y, int layer, float time,
                                  float r, float g, float b) {
        // Base UVs are plain window position times 0.125, so x 0.8 maps to u 0.1.
        float u = x * END_SCREEN;
        float v = y * END_SCREEN;
        if (layer > 0) {
            // The per-layer offset shrinks with depth: layer 1 gets 17 and layer 17 would get 1.
            float cu = 17.0F / layer;
            // Vertical drift speeds up with the layer and advances over time; dividing by 24000
            // makes it slow.
            float cyc = (2.0F + layer / 1.5F) * 1.5F * (time / 24000.0F);
            // Scale falls with layer: 8.5 at layer 1, 1.5 at layer 15, so higher layers tile less
            // densely.
            float scale = (4.5F - layer / 4.0F) * 2.0F;
            // A fixed rotation angle per layer, so the star layers don't line up.
            double a = Math.toRadians(((double) layer * layer * 4321.0 + layer * 9.0) * 2.0);
            float ca = (float) Math.cos(a);
            float sa = (float) Math.sin(a);
            float tx = cu + x * END_SCREEN;
            float ty = cyc + y * END_SCREEN;
            // Rotates the offset coordinates by that angle, then scales them.
            u = (tx * ca - ty * sa) * scale;
            v = (tx * sa + ty * ca) * scale;
        }
        GlowDraw.texVertex(c, pose, leaf, x, y, 0, r, g, b, u, v);
    }

    /** One backdrop layer, magnified about the camera for parallax. */
    private static void parallaxLayer(VertexConsumer c, Matrix4f pose, PoseStack.Pose leaf,
                                      float[] outline, float side, float up, float distance,
                                      float behind, float scale, float uJitter, float vJitter,
                                      float shade) {
        // With behind 10 and distance 2, magnify is 6; larger behind values magnify more, so the
        // layer reads as farther back.
        float magnify = 1.0F + behind / distance;
        int points = outline.length / 2;
        for (int i = 0; i < points; i++) {
            int j = (i + 1) % points;
            windowVertex(c, pose, leaf, 0, MID, side, up, magnify, scale, uJitter, vJitter, shade);
            windowVertex(c, pose, leaf, outline[2 * i], outline[2 * i + 1], side, up, magnify, scale, uJitter, vJitter, shade);
            windowVertex(c, pose, leaf, outline[2 * j], outline[2 * j + 1], side, up, magnify, scale, uJitter, vJitter, shade);
            windowVertex(c, pose, leaf, 0, MID, side, up, magnify, scale, uJitter, vJitter, shade);
        }
    }

    /**
     * Texture offset is measured from the point straight in front of the camera and magnified
     * about it, so it shifts as the viewer moves.
     */
    private static void windowVertex(VertexConsumer c, Matrix4f pose, PoseStack.Pose leaf,
                                     float x, float y, float side, float up,
                                     float magnify, float scale, float uJitter, float vJitter,
                                     float shade) {
        // The texel at x = side never moves; with side 0, magnify 6 and x 0.5, du is 3, and at
        // scale 1/24 u becomes 0.625.
        float du = side + (x - side) * magnify;
        // v is subtracted below because texture v grows downward while local y grows upward.
        float dv = up + (y - MID - up) * magnify;
        // Full brightness and no overlay keep the backdrop independent of world light and damage
        // tint; the normal is fixed at +Y.
        c.addVertex(pose, x, y, 0)
                .setColor(shade, shade, shade, 1.0F)
                .setUv(0.5F + du * scale + uJitter, 0.5F - dv * scale + vJitter)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(LightTexture.FULL_BRIGHT)
                .setNormal(leaf, 0, 1, 0);
    }

    // ---- Glow (the frame, the seam, the tear) --------------------------

    private static void queueGlow(RiftKind kind, float[] outline, float open, float seam,
                                  float time, float sinceTear, int seed, PoseStack pose) {
        // The callback ignores the leaf pose and emits every glow vertex through the supplied
        // matrix.
        GlowBatch.add(ModRenderTypes.GLOW, pose,
                (c, pm, leaf) -> light(c, pm, kind, outline, open, seam, time, sinceTear, seed));
    }

    /** Emits all glow geometry in the rift's local space. */
    public static void light(VertexConsumer c, Matrix4f pm, RiftKind kind, float[] outline,
                             float open, float seam, float time, float sinceTear, int seed) {
        // Kind colours are packed integers, unpacked to 0..1 floats.
        float[] glow = rgb(kind.glow());
        float[] core = rgb(kind.core());

        if (open > 0.01F) {
            // Halo strength pulses between 0.7 and 1.0 times open.
            halo(c, pm, outline, glow, open * (0.85F + 0.15F * Mth.sin(time * 0.25F)));
            // Rim reaches full alpha at open 2/3.
            rim(c, pm, outline, glow, core, Math.min(1.0F, open * 1.5F));
        }

        // The seam fades as the rift opens: at open 0.3 it keeps 52% of seam, and from open 0.625
        // it is gone.
        float seamLight = seam * (1.0F - Math.min(1.0F, open * 1.6F));
        if (seamLight > 0.01F) {
            seam(c, pm, seam, time, glow, core, seamLight);
        }

        // Only during the first 8 ticks after the tear; at sinceTear 2, flash strength is 0.75.
        if (sinceTear > 0 && sinceTear < FLASH_TICKS) {
            flash(c, pm, glow, core, 1.0F - sinceTear / FLASH_TICKS);
        }

        if (open > 0.3F) {
            // Crack alpha ramps from 0 at open 0.3 to 1 at open 0.8.
            cracks(c, pm, outline, time, seed, glow, core, Math.min(1.0F, (open - 0.3F) * 2.0F));
        }
    }

    /** A soft ring just outside the border: light leaking past the edge. */
    private static void halo(VertexConsumer c, Matrix4f pose, float[] outline, float[] glow,
                             float strength) {
        // Inner edge carries alpha 0.6 times strength and outer corners 0, so each quad fades
        // outward.
        float fade = 0.6F * strength;
        int points = outline.length / 2;
        for (int i = 0; i < points; i++) {
            int j = (i + 1) % points;
            float ax = outline[2 * i];
            float ay = outline[2 * i + 1];
            float bx = outline[2 * j];
            float by = outline[2 * j + 1];
            GlowDraw.vertex(c, pose, ax, ay, 0, glow[0], glow[1], glow[2], fade);
            GlowDraw.vertex(c, pose, bx, by, 0, glow[0], glow[1], glow[2], fade);
            GlowDraw.vertex(c, pose, haloX(bx), haloY(by), 0, glow[0], glow[1], glow[2], 0);
            GlowDraw.vertex(c, pose, haloX(ax), haloY(ay), 0, glow[0], glow[1], glow[2], 0);
        }
    }

    /** The halo grows outward from the window, never down into it. */
    private static float haloX(float x) {
        // Scales x by 2.2 and adds 0.3 away from the axis: x 0.5 becomes 1.4, while x 0 stays 0
        // because signum is 0.
        return x * 2.2F + Math.signum(x) * 0.3F;
    }

    private static float haloY(float y) {
        // Vertical distance from MID grows by 22%, so y 3.2 maps to 3.552.
        return MID + (y - MID) * 1.22F;
    }

    /** A bright core line along the border, fading off to either side. */
    private static void rim(VertexConsumer c, Matrix4f pose, float[] outline, float[] glow,
                            float[] core, float a) {
        int points = outline.length / 2;
        for (int i = 0; i < points; i++) {
            int j = (i + 1) % points;
            float ax = outline[2 * i];
            float ay = outline[2 * i + 1];
            float bx = outline[2 * j];
            float by = outline[2 * j + 1];
            float[] na = outward(ax, ay);
            float[] nb = outward(bx, by);
            // Falloff toward the window.
            GlowDraw.vertex(c, pose, ax - na[0] * 0.07F, ay - na[1] * 0.07F, 0, glow[0], glow[1], glow[2], 0);
            GlowDraw.vertex(c, pose, bx - nb[0] * 0.07F, by - nb[1] * 0.07F, 0, glow[0], glow[1], glow[2], 0);
            GlowDraw.vertex(c, pose, bx, by, 0, core[0], core[1], core[2], a);
            GlowDraw.vertex(c, pose, ax, ay, 0, core[0], core[1], core[2], a);
            // Falloff away from the window.
            GlowDraw.vertex(c, pose, ax, ay, 0, core[0], core[1], core[2], a);
            GlowDraw.vertex(c, pose, bx, by, 0, core[0], core[1], core[2], a);
            GlowDraw.vertex(c, pose, bx + nb[0] * 0.11F, by + nb[1] * 0.11F, 0, glow[0], glow[1], glow[2], 0);
            GlowDraw.vertex(c, pose, ax + na[0] * 0.11F, ay + na[1] * 0.11F, 0, glow[0], glow[1], glow[2], 0);
        }
    }

    /** The border's outward normal, for pushing lines away from the window. */
    private static float[] outward(float x, float y) {
        float nx = x;
        // Shrinking the vertical part makes normals lean sideways; for (0.5, 3.2), ny is 0.4 and
        // the normal is about (0.78, 0.62).
        float ny = (y - MID) * 0.25F;                 // elongate top/bottom, like the border
        float len = Mth.sqrt(nx * nx + ny * ny);
        // Points on the axis near MID fall back to a straight up or down normal, avoiding division
        // by a near-zero length.
        return len < 1.0e-4F
                ? new float[] { 0, Math.signum(y - MID) }
                : new float[] { nx / len, ny / len };
    }

    /**
     * The jagged vertical line of light down the middle, shown while the
     * rift is still mostly closed.
     */
    private static void seam(VertexConsumer c, Matrix4f pose, float seam, float time,
                             float[] glow, float[] core, float a) {
        final int n = 12;
        // The seam spans MID ± MID*seam, so at seam 1 it runs from 0 to 3.2.
        float half = MID * seam;
        // Flicker gate stays between 0.5 and 1.0.
        float gate = 0.75F + 0.25F * Mth.sin(time * 2.7F);   // overall flicker
        for (int k = 0; k < n; k++) {
            // Splits that span into 12 equal segments; k and k+1 share boundaries, so the bands
            // join end to end.
            float y0 = MID - half + (2 * half) * k / n;
            float y1 = MID - half + (2 * half) * (k + 1) / n;
            float x0 = seamX(k, time);
            float x1 = seamX(k + 1, time);
            float w0 = seamWidth(k, n);
            float w1 = seamWidth(k + 1, n);
            // Hot core, soft glow around it. (Vertical bands, so widening is
            // horizontal.)
            seamBand(c, pose, x0, y0, x1, y1, 0.040F * w0, 0.040F * w1, core, a * gate);
            // Glow band is 8.75 times the core's width at 45% alpha.
            seamBand(c, pose, x0, y0, x1, y1, 0.350F * w0, 0.350F * w1, glow, a * 0.45F * gate);
        }
    }

    /** Horizontal wobble of the seam at boundary {@code k}. */
    private static float seamX(int k, float time) {
        // Wobble stays within ±0.08 of the axis.
        return 0.050F * Mth.sin(k * 2.3F + time * 1.9F)
                + 0.030F * Mth.sin(k * 5.1F - time * 3.3F);
    }

    /** Width envelope: widest in the middle, narrowing toward both ends. */
    private static float seamWidth(int k, int n) {
        // 0.2 at k 0 and 12, 1.0 at k 6.
        return Mth.sin(Mth.PI * k / n) * 0.8F + 0.2F;
    }

    private static void seamBand(VertexConsumer c, Matrix4f pose, float x0, float y0,
                                 float x1, float y1, float w0, float w1, float[] rgb, float a) {
        // Each band is two quads sharing the centre line, full alpha there and 0 at the outer
        // edge.
        for (float side : new float[] { -1, +1 }) {       // left half, right half
            GlowDraw.vertex(c, pose, x0, y0, 0, rgb[0], rgb[1], rgb[2], a);
            GlowDraw.vertex(c, pose, x1, y1, 0, rgb[0], rgb[1], rgb[2], a);
            GlowDraw.vertex(c, pose, x1 + side * w1, y1, 0, rgb[0], rgb[1], rgb[2], 0);
            GlowDraw.vertex(c, pose, x0 + side * w0, y0, 0, rgb[0], rgb[1], rgb[2], 0);
        }
    }

    /** The tear igniting: a growing flash in the core colour, with a
     *  fainter glow-coloured burst around it. */
    private static void flash(VertexConsumer c, Matrix4f pose, float[] glow, float[] core,
                              float t) {
        // t falls from 1 to 0 over the flash, so life rises and the bursts grow while fading.
        float life = 1.0F - t;          // 0 → 1
        // Core burst grows from radius 1.2 to 4.2 with thin 0.08 gaps; the glow burst grows from
        // 2.2 to 4.2, wider at 0.9, at half alpha.
        starburst(c, pose, 1.2F + life * 3.0F, 0.08F, core, t);
        starburst(c, pose, 2.2F + life * 2.0F, 0.9F, glow, t * 0.5F);
    }

    /** An eight-pointed star. {@code squat} sets the radius of alternate
     *  points relative to the long ones. */
    private static void starburst(VertexConsumer c, Matrix4f pose, float radius, float squat,
                                  float[] rgb, float a) {
        int points = 8;
        for (int i = 0; i < points; i++) {
            float a0 = i * Mth.PI / 4.0F;
            float a1 = (i + 1) * Mth.PI / 4.0F;
            // Even wedges run long-to-squat and odd wedges squat-to-long, so long spikes sit at
            // 0°, 90°, 180° and 270° and squat points between them.
            float r0 = radius * (i % 2 == 0 ? 1.0F : squat);   // alternate long spike / squat gap
            float r1 = radius * (i % 2 == 0 ? squat : 1.0F);
            // Centre doubled as in the window fans, opaque at the middle and transparent at the
            // tips.
            GlowDraw.vertex(c, pose, 0, MID, 0, rgb[0], rgb[1], rgb[2], a);
            GlowDraw.vertex(c, pose, Mth.cos(a0) * r0, MID + Mth.sin(a0) * r0, 0, rgb[0], rgb[1], rgb[2], 0);
            GlowDraw.vertex(c, pose, Mth.cos(a1) * r1, MID + Mth.sin(a1) * r1, 0, rgb[0], rgb[1], rgb[2], 0);
            GlowDraw.vertex(c, pose, 0, MID, 0, rgb[0], rgb[1], rgb[2], a);
        }
    }

    /** Short forked cracks rooted at the border and branching outward,
     *  re-rolled every four ticks. Each segment has a thin bright core and
     *  a wider, fainter glow strip. */
    private static void cracks(VertexConsumer c, Matrix4f pose, float[] outline, float time,
                               int seed, float[] glow, float[] core, float alpha) {
        int points = outline.length / 2;
        // Phase steps once every four ticks, changing every salt and so re-rolling all cracks
        // together.
        int phase = (int) (time / 4.0F);
        for (int crack = 0; crack < CRACKS; crack++) {
            int salt = seed * 977 + crack * 131 + phase * 7907;
            // hash is below 1, so root is always a valid point index from 0 to points-1.
            int root = (int) (hash(salt) * points);
            float sx = outline[2 * root];
            float sy = outline[2 * root + 1];
            float[] out = outward(sx, sy);
            float angle = (float) Math.atan2(out[1], out[0])
                    + (hash(salt + 1) - 0.5F) * 1.4F;          // roughly outward
            float x = sx, y = sy;
            float width = 0.03F;
            float strength = alpha * (0.5F + 0.5F * hash(salt + 2));
            for (int seg = 0; seg < 3; seg++) {
                // Each segment is 0.15 to 0.4 long and bends up to ±0.6 radians from the last.
                float len = 0.15F + 0.25F * hash(salt + 10 + seg);
                angle += (hash(salt + 20 + seg) - 0.5F) * 1.2F;
                float nx = x + Mth.cos(angle) * len;
                float ny = y + Mth.sin(angle) * len;
                // Unit perpendicular to the segment direction, used to widen it.
                float px = -Mth.sin(angle);
                float py = Mth.cos(angle);
                float tapered = width * 0.55F;
                float fade = strength * 0.6F;
                crackSegment(c, pose, x, y, nx, ny, px, py, width, tapered, core, strength, fade);
                // Glow strip is four times wider at 35% of the core's alpha.
                crackSegment(c, pose, x, y, nx, ny, px, py, width * 4.0F, tapered * 4.0F,
                        glow, strength * 0.35F, fade * 0.35F);
                x = nx;
                y = ny;
                // Width shrinks by 0.55 and alpha by 0.6 per segment: 0.03, 0.0165, 0.009075 wide.
                width = tapered;
                strength = fade;
            }
        }
    }

    private static void crackSegment(VertexConsumer c, Matrix4f pose,
                                     float x0, float y0, float x1, float y1,
                                     float px, float py, float w0, float w1,
                                     float[] rgb, float a0, float a1) {
        // A trapezoid from width w0 at the start to w1 at the end, alpha a0 to a1.
        GlowDraw.vertex(c, pose, x0 - px * w0, y0 - py * w0, 0, rgb[0], rgb[1], rgb[2], a0);
        GlowDraw.vertex(c, pose, x1 - px * w1, y1 - py * w1, 0, rgb[0], rgb[1], rgb[2], a1);
        GlowDraw.vertex(c, pose, x1 + px * w1, y1 + py * w1, 0, rgb[0], rgb[1], rgb[2], a1);
        GlowDraw.vertex(c, pose, x0 + px * w0, y0 + py * w0, 0, rgb[0], rgb[1], rgb[2], a0);
    }

    private static float[] rgb(int c) {
        // Unpacks 0xRRGGBB: 0xFF8000 gives 1.0, about 0.502, and 0.
        return new float[] { ((c >> 16) & 0xFF) / 255.0F, ((c >> 8) & 0xFF) / 255.0F, (c & 0xFF) / 255.0F };
    }

    private static float hash(int x) {
        // Mixes the bits with shifts, xors and multiplies; overflow wraps, which the mixing relies
        // on.
        x ^= 0x3D ^ (x >>> 16);
        x *= 9;
        x ^= x >>> 4;
        x *= 0x27D4EB2D;
        x ^= x >>> 15;
        // Keeps the low 16 bits, so the result lies in [0, 1) and never exceeds 65535/65536.
        return (x & 0xFFFF) / 65536.0F;
    }

    @Override
    public ResourceLocation getTextureLocation(RiftEntity rift) {
        // Returns the Nether backdrop for every kind; the window layers name their textures
        // directly.
        return NETHER_VIEW;
    }
}
