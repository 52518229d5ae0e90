package com.jalnovel.client.renderer;

import com.jalnovel.amulet.ability.librarian.Kanji;
import com.jalnovel.client.OfudaClient;
import com.jalnovel.entity.OfudaEntity;
import com.jalnovel.util.Easing;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Draws an ofuda in each of its phases.
 *
 * <ul>
 *   <li><b>Writing:</b> the slip held by the caster while its three kanji are inked onto it one after another,
 *       then folded away.</li>
 *   <li><b>Flying:</b> a glowing orb in the drawn kanji's colour, the kanji facing the camera, and a ribbon
 *       along its trail.</li>
 *   <li><b>Stuck / Burning:</b> the slip pressed onto its target; burning eats it away from the bottom up behind
 *       an ember line.</li>
 * </ul>
 *
 * Emissive parts go through {@link GlowBatch}.
 */
public class OfudaRenderer extends EntityRenderer<OfudaEntity> {
    /** Warm sumi for the talisman ink. */
    private static final float INK_R = 0.10f, INK_G = 0.08f, INK_B = 0.06f;

    public OfudaRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
    }

    @Override
    public void render(OfudaEntity ofuda, float yaw, float pt, PoseStack pose, MultiBufferSource bufs, int light) {
        Vec3 here = ofuda.getPosition(pt);
        switch (ofuda.phase()) {
            case WRITING -> writing(ofuda, pt, pose, bufs, here);
            case FLYING -> orb(ofuda, pt, pose, here);
            case STUCK, BURNING -> stuck(ofuda, pt, pose, bufs, here, light);
        }
        super.render(ofuda, yaw, pt, pose, bufs, light);
    }

    // --- Writing ------------------------------------------------------------------------------------------------

    /** The slip held by the caster while the kanji are written onto it. */
    private void writing(OfudaEntity ofuda, float pt, PoseStack poseStack, MultiBufferSource bufs, Vec3 here) {
        Entity hand = ofuda.caster();
        // Not drawn without a caster, nor for the local player's own slip.
        if (hand == null || hand == Minecraft.getInstance().player) return;

        // Age in ticks including the partial tick, so every ramp below moves smoothly between
        // frames.
        float age = ofuda.tickCount + pt;
        float unfurl = Mth.clamp(age / 5f, 0f, 1f);
        // Folding starts at tick 29 and completes at tick 36. shut = 1 - fold² takes the height to
        // zero: at age 32.5, fold is 0.5 and the slip is at 75% height.
        float fold = Mth.clamp((age - 29f) / 7f, 0f, 1f);
        float shut = 1f - fold * fold;

        Vec3[] frame = OfudaEntity.writingFrame(hand, pt);
        Kanji fated = ofuda.drawn();
        // Ticks since the third kanji's strike; this is negative before it.
        float castAge = age - OfudaEntity.strikesAt(2);

        poseStack.pushPose();
        place(poseStack, frame, here);
        poseStack.mulPose(Axis.ZP.rotationDegrees(fold * 35f));
        // Height follows shut, so the slip and every kanji sized from it shrink together while
        // folding. The y scale below is floored at 0.01 so the pose never collapses.
        float h = 0.95f * shut;
        // Unfurls over the first ticks, then tilts and shrinks as it folds.
        poseStack.scale(Mth.lerp(unfurl, 0.8f, 1f), Math.max(0.01f, Easing.outBack(unfurl)), 1f);
        // The seal appears from tick 24. 0xF000F0 is full block and sky light, so the held slip
        // looks the same in any surroundings.
        slip(poseStack, bufs, h, 0f, age >= 24f, 0xF000F0);

        // The three kanji are inked in turn; the last one is the drawn kanji.
        float cell = h / 104f;
        // cell is one unit of a slip 104 units tall. With h = 0.95 it is about 0.0091, so a kanji
        // half-size of 16 cells is about 0.146, centred 8 cells above the middle.
        for (int i = 0; i < 3; i++) {
            // Each kanji starts landing 4 ticks before its strike tick.
            float strike = OfudaEntity.strikesAt(i) - 4;
            if (age < strike) continue;

            boolean drawn = i == 2;
            // Drops in oversized and settles onto the slip.
            float land = Mth.clamp((age - strike) / 4f, 0f, 1f);
            // pulse eases from 4.5 when landing starts to 1 four ticks later, following the cube
            // of land.
            float pulse = 1f + 3.5f * (1f - land * land * land);
            float ink = 0.2f + 0.8f * land;
            if (!drawn) {
                // Earlier kanji fade out as the next one lands.
                float ghost = Mth.clamp((age - (OfudaEntity.strikesAt(i + 1) - 4)) / 3f, 0f, 1f);
                // The fade starts when the next kanji begins landing and ends 3 ticks later; a
                // fully faded kanji is skipped.
                if (ghost >= 1f) continue;
                ink *= 1f - ghost;
                pulse *= 1f + 0.3f * ghost;
            }

            Kanji mark = ofuda.kanji(i);
            // Raised off the slip while still oversized.
            float lift = (pulse - 1f) * 0.12f;
            // lift peaks at 0.42 while pulse is 4.5 and is 0 once the kanji has landed.
            ink(poseStack, bufs, mark, 16f * cell * pulse, 8f * cell, lift, ink);
            // Flashes on its strike; the drawn kanji keeps burning afterwards.
            float hot = age - OfudaEntity.strikesAt(i);
            // flare falls linearly from 1 to 0 over the 6 ticks after the strike.
            float flare = hot >= 0 && hot < 6 ? 1f - hot / 6f : 0f;
            // hold ramps in over 2 ticks, then pulses between 0.4 and 0.9.
            float hold = drawn && hot >= 0 ? Mth.clamp(hot / 2f, 0f, 1f) * (0.65f + 0.25f * Mth.sin(age * 0.7f)) : 0f;
            // The glow is 4% larger than the ink and sits at z 0.007 + lift, against the ink's
            // 0.002 + lift, so the two never z-fight. Multiplying by shut dims it while folding.
            kanjiGlow(poseStack, mark, 16f * cell * pulse * 1.04f, 8f * cell, lift + 0.004f, Math.max(hold, flare * 0.8f) * shut);
            if (flare > 0f) {
                star(poseStack, 0f, 8f * cell, 0.05f, (drawn ? 1.1f : 0.7f) * flare, mark, flare);
            }
        }

        // The drawn kanji's halo grows in after its strike.
        if (castAge >= 0) {
            // The halo reaches full strength 3 ticks after the strike.
            float bloom = Mth.clamp(castAge / 3f, 0f, 1f);
            halo(poseStack, 0.7125f * shut, fated, 0.35f * bloom);
        }
        poseStack.popPose();

        // While folding, a glow in the drawn kanji's colour swells at the slip's anchor.
        if (fold > 0f) {
            // frame[0] is the point place() moved the slip to. This glow is drawn after the pop,
            // so it lands at the same anchor without the slip's tilt or scale.
            Vec3 pinch = frame[0].subtract(here);
            // flash rises mid-fold and settles at 0.5: fold 0.5 gives 0.75, and fold 1 gives 0.5.
            float flash = Mth.sin(fold * (float) Math.PI) * 0.5f + fold * 0.5f;
            poseStack.pushPose();
            poseStack.translate(pinch.x, pinch.y, pinch.z);
            orbGlow(poseStack, fated, 0.05f + 0.25f * flash, fold);
            poseStack.popPose();
        }
    }

    // --- Flying -------------------------------------------------------------------------------------------------

    /** The flying orb: a glow in the drawn kanji's colour, the kanji facing the camera, and a trail ribbon. */
    private void orb(OfudaEntity ofuda, float pt, PoseStack poseStack, Vec3 here) {
        Kanji fated = ofuda.drawn();
        float age = ofuda.tickCount + pt;
        // The core radius breathes between 0.19 and 0.25.
        float pulse = 0.22f + 0.03f * Mth.sin(age * 0.8f);

        orbGlow(poseStack, fated, pulse, 1f);

        // The kanji itself, turned to face the camera.
        poseStack.pushPose();
        poseStack.mulPose(entityRenderDispatcher.cameraOrientation());
        kanjiGlow(poseStack, fated, 0.08f * 2f, 0f, 0f, 1f);
        poseStack.popPose();

        // Ribbon from the orb back through the recorded trail positions.
        int points = 1;
        while (points <= 6 && ofuda.trail[points - 1] != null) points++;
        // points counts the orb plus the unbroken run of non-null trail entries, reading at most
        // trail[0..5]. A ribbon needs the orb and at least two trail positions.
        if (points > 2) {
            Vector3f[] guide = new Vector3f[points];
            guide[0] = new Vector3f();
            // Trail points are made relative to here because the pose origin is the entity's
            // interpolated position.
            for (int i = 1; i < points; i++) guide[i] = ofuda.trail[i - 1].subtract(here).toVector3f();
            // The camera is given in the same entity-relative space as the guide points.
            Vector3f cam = entityRenderDispatcher.camera.getPosition().subtract(here).toVector3f();
            GlowBatch.add(ModRenderTypes.GLOW, poseStack, (b, m, nrm) -> {
                GlowDraw.taperedRibbon(b, m, guide, cam, 0.18f, fated.r(), fated.g(), fated.b(), 0.55f);
                GlowDraw.taperedRibbon(b, m, guide, cam, 0.06f, 1f, 1f, 1f, 0.6f);
            });
        }
    }

    // --- Stuck / Burning ----------------------------------------------------------------------------------------

    /**
     * The slip stuck onto its target. It pops in oversized and settles, sways slightly, and while burning is eaten
     * away from the bottom up behind an ember line.
     */
    private void stuck(OfudaEntity ofuda, float pt, PoseStack poseStack, MultiBufferSource bufs, Vec3 here, int light) {
        LivingEntity target = ofuda.target();
        // Hidden when there is no target or the target is invisible to the local player.
        Player rider = Minecraft.getInstance().player;
        if (target == null || (rider != null && target.isInvisibleTo(rider))) return;

        Kanji fated = ofuda.drawn();
        float age = ofuda.tickCount + pt;
        boolean burning = ofuda.phase() == OfudaEntity.Phase.BURNING;
        // Burning eats the slip over the first 14 ticks of the burning phase.
        float burn = burning ? Mth.clamp(ofuda.phaseAge(pt) / 14f, 0f, 1f) : 0f;
        // Settling takes 4 ticks of the stuck phase. While burning, the slip counts as fully
        // settled.
        float fit = ofuda.phase() == OfudaEntity.Phase.STUCK
                ? Mth.clamp(ofuda.phaseAge(pt) / 4f, 0f, 1f) : 1f;
        float grow = Easing.outBack(fit);
        float inflate = Mth.lerp(grow, 1.6f, 1f);
        // inflate goes from 1.6 to 1, so the slip pops in 60% larger than its resting size.
        float h = OfudaEntity.stuckHeight(target) * inflate;
        float cell = h / 104f;

        poseStack.pushPose();
        place(poseStack, OfudaEntity.stuckFrame(target, ofuda.spot(), pt), here);
        // Sway about the slip's middle.
        poseStack.translate(0, h * 0.5f, 0);
        // Tilts between -8 and 0 degrees. The entity id offsets the phase so that several slips
        // don't sway in step.
        poseStack.mulPose(Axis.XP.rotationDegrees(-4f - 4f * Mth.sin(age * 0.13f + ofuda.getId())));
        poseStack.translate(0, -h * 0.5f, 0);

        slip(poseStack, bufs, h, burn, true, light);

        // Ink fades as the slip burns.
        float keep = (1f - burn) * (1f - burn);
        // keep = (1 - burn)², so a half-burnt slip keeps a quarter of its ink.
        ink(poseStack, bufs, fated, 16f * cell, 8f * cell, 0f, keep);
        // Bright while settling, then a slow pulse.
        float alive = fit < 1f ? 1f - fit * 0.6f : 0.35f + 0.15f * Mth.sin(age * 0.15f);
        kanjiGlow(poseStack, fated, 16f * cell * 1.04f, 8f * cell, 0.004f, alive * keep);

        // No ember line before the burn starts or once nothing is left.
        if (burn > 0f && burn < 1f) {
            // Ember line along the burning edge.
            float line = -h * 0.5f + h * burn;
            // line is the same bottom edge slip() cuts to, and span is its half-width, so the
            // embers sit on the edge of the remaining paper.
            float span = h * 20f / 104f;
            GlowBatch.add(ModRenderTypes.GLOW, poseStack, (b, m, nrm) -> {
                final float face = 0.006f;
                // Two quads, bright along the line: one rises from 0.03 below it and one fades out
                // 0.05 above it. Their last value goes from 0.9 on the line to 0 at the outer
                // edges. z 0.006 puts them in front of the ink and kanji glow.
                GlowDraw.vertex(b, m, -span, line - 0.03f, face, 1f, 0.45f, 0.10f, 0f);
                GlowDraw.vertex(b, m, span, line - 0.03f, face, 1f, 0.45f, 0.10f, 0f);
                GlowDraw.vertex(b, m, span, line, face, 1f, 0.60f, 0.20f, 0.9f);
                GlowDraw.vertex(b, m, -span, line, face, 1f, 0.60f, 0.20f, 0.9f);
                GlowDraw.vertex(b, m, -span, line, face, 1f, 0.60f, 0.20f, 0.9f);
                GlowDraw.vertex(b, m, span, line, face, 1f, 0.60f, 0.20f, 0.9f);
                GlowDraw.vertex(b, m, span, line + 0.05f, face, 1f, 0.30f, 0.05f, 0f);
                GlowDraw.vertex(b, m, -span, line + 0.05f, face, 1f, 0.30f, 0.05f, 0f);
            });
        }
        // Halo fades out while the slip settles.
        if (fit < 1f) halo(poseStack, h * 0.8f, fated, (1f - fit) * 0.8f);
        poseStack.popPose();
    }

    // --- Placement ----------------------------------------------------------------------------------------------

    /** Moves to {@code rig[0]} and rotates into the basis given by {@code rig[1..3]}. */
    private static void place(PoseStack poseStack, Vec3[] rig, Vec3 here) {
        // rig[1..3] become the local X, Y and Z axes. setFromNormalized expects an orthonormal
        // rotation, so a skewed or unnormalised basis gives a wrong orientation.
        Vec3 o = rig[0].subtract(here);
        poseStack.translate(o.x, o.y, o.z);
        Matrix3f m = new Matrix3f()
                .setColumn(0, rig[1].toVector3f())
                .setColumn(1, rig[2].toVector3f())
                .setColumn(2, rig[3].toVector3f());
        poseStack.mulPose(new Quaternionf().setFromNormalized(m));
    }

    /**
     * The paper slip, centred on the origin, with its bottom cut away by {@code burn} (UVs cut to match), and
     * optionally a seal quad below the middle. Nothing is drawn once fully burnt.
     */
    private static void slip(PoseStack poseStack, MultiBufferSource bufs, float h, float burn, boolean sealed, int light) {
        // Slips too small to see are skipped.
        if (h <= 0.001f || burn >= 1f) return;
        // The slip is 40 by 104 units, so its half-width is 20/104 of its height.
        float hw = h * 20f / 104f;
        float top = h * 0.5f;
        float bottom = -h * 0.5f + h * burn;

        VertexConsumer vc = bufs.getBuffer(RenderType.entityCutoutNoCull(OfudaClient.SLIP));
        Matrix4f m = poseStack.last().pose();
        PoseStack.Pose nrm = poseStack.last();

        // v1 shrinks with burn, so the burnt part of the texture is cut off instead of the whole
        // image being squeezed. At burn 0.5, only the top half of the 0.8125 range is used.
        float v1 = 0.8125f * (1f - burn);
        quad(vc, m, nrm, -hw, bottom, hw, top, 0f, 0f, 0f, 0.625f, v1, light, 1f, 1f, 1f, 1f);

        float px = h / 104f;
        // The seal spans -46 to -34 units and 6 units either side, 0.002 in front of the paper.
        // Once the burn line passes its bottom it vanishes whole rather than being cut.
        float seamBottom = -46f * px;
        if (sealed && seamBottom > bottom) {
            float left = -6f * px;
            float right = 6f * px;
            quad(vc, m, nrm, left, seamBottom, right, -34f * px,
                    0.002f, 0.6875f, 0f, 0.875f, 0.09375f, light, 1f, 1f, 1f, 1f);
        }
    }

    /** A kanji quad in ink colour, centred at {@code y} and raised by {@code lift}. Opacity rides the alpha. */
    private static void ink(PoseStack poseStack, MultiBufferSource bufs, Kanji kanji, float half, float y, float lift, float keep) {
        if (keep <= 0.01f) return;
        VertexConsumer vc = bufs.getBuffer(RenderType.entityTranslucent(OfudaClient.KANJI));
        // The kanji texture holds four glyphs side by side, each 0.25 wide. An ordinal of 4 or
        // more would sample past u = 1.
        float u = kanji.ordinal() / 4f;
        // Drawn at full light so the ink reads the same in the dark.
        quad(vc, poseStack.last().pose(), poseStack.last(), -half, y - half, half, y + half,
                0.002f + lift, u, 0f, u + 0.25f, 1f, 0xF000F0, INK_R, INK_G, INK_B, keep);
    }

    /** Additive glow of the kanji's glyph in its colour, centred at {@code y} and raised by {@code lift}. */
    private static void kanjiGlow(PoseStack poseStack, Kanji kanji, float half, float y, float lift, float fade) {
        if (fade <= 0.01f) return;
        float u = kanji.ordinal() / 4f;
        // Colour is scaled by fade because glowVertex always writes alpha 1, so only the darker
        // colour makes the additive glow fainter.
        float r = kanji.r() * fade, g = kanji.g() * fade, b = kanji.b() * fade;
        GlowBatch.add(ModRenderTypes.skyGlow(OfudaClient.KANJI), poseStack, (buf, m, nrm) -> {
            float z = 0.003f + lift;
            glowVertex(buf, m, -half, y - half, z, u, 1f, r, g, b);
            glowVertex(buf, m, half, y - half, z, u + 0.25f, 1f, r, g, b);
            glowVertex(buf, m, half, y + half, z, u + 0.25f, 0f, r, g, b);
            glowVertex(buf, m, -half, y + half, z, u, 0f, r, g, b);
        });
    }

    /** A starburst in the kanji's colour with a smaller white one at its centre. */
    private static void star(PoseStack poseStack, float x, float y, float z, float size, Kanji kanji, float strength) {
        poseStack.pushPose();
        poseStack.translate(x, y, z);
        GlowBatch.add(ModRenderTypes.GLOW, poseStack, (b, m, nrm) -> {
            GlowDraw.starburst(b, m, size, 0.30f, kanji.r(), kanji.g(), kanji.b(), strength);
            GlowDraw.starburst(b, m, size * 0.45f, 0.45f, 1f, 1f, 1f, strength);
        });
        poseStack.popPose();
    }

    /** A sphere glowing in the kanji's colour, strongest where its surface faces along Z. */
    private static void halo(PoseStack poseStack, float radius, Kanji kanji, float strength) {
        if (strength <= 0.01f) return;
        // Strength peaks at 0.6 × strength where the surface faces along Z and falls to zero at
        // the rim.
        GlowBatch.add(ModRenderTypes.GLOW, poseStack, (b, m, nrm) ->
                GlowDraw.glowSphere(b, m, radius, -(float) Math.PI / 2f, (float) Math.PI / 2f, 12, 6,
                        kanji.r(), kanji.g(), kanji.b(), (x, y, z) -> strength * Math.abs(z) * 0.6f));
    }

    /** The orb glow: a coloured shell, a white core and a camera-facing starburst. */
    private void orbGlow(PoseStack poseStack, Kanji kanji, float core, float fade) {
        // With the flying pulse of 0.22, the shell radius is about 0.35, the core about 0.12, and
        // the starburst 0.66.
        GlowBatch.add(ModRenderTypes.GLOW, poseStack, (bat, mat, nrm) -> {
            // Coloured shell, then a white core.
            GlowDraw.glowSphere(bat, mat, core * 1.6f, -(float) Math.PI / 2f, (float) Math.PI / 2f, 12, 6,
                    kanji.r(), kanji.g(), kanji.b(), (x, y, z) -> 0.35f * fade);
            GlowDraw.glowSphere(bat, mat, core * 0.55f, -(float) Math.PI / 2f, (float) Math.PI / 2f, 10, 5,
                    1f, 1f, 1f, (x, y, z) -> 0.85f * fade);
        });
        // Camera-facing starburst.
        poseStack.pushPose();
        poseStack.mulPose(entityRenderDispatcher.cameraOrientation());
        GlowBatch.add(ModRenderTypes.GLOW, poseStack, (b, m, nrm) ->
                GlowDraw.starburst(b, m, core * 3f, 0.25f, kanji.r(), kanji.g(), kanji.b(), 0.7f * fade));
        poseStack.popPose();
    }

    // --- Quad primitives ----------------------------------------------------------------------------------------

    private static void quad(VertexConsumer vc, Matrix4f m, PoseStack.Pose nrm,
            float x0, float y0, float x1, float y1, float z,
            float u0, float v0, float u1, float v1,
            int light, float r, float g, float b, float a) {
        // The bottom edge takes v1 and the top edge takes v0, so texture rows run top to bottom.
        // Every face has a +Z normal.
        vertex(vc, m, nrm, x0, y0, z, u0, v1, light, r, g, b, a);
        vertex(vc, m, nrm, x1, y0, z, u1, v1, light, r, g, b, a);
        vertex(vc, m, nrm, x1, y1, z, u1, v0, light, r, g, b, a);
        vertex(vc, m, nrm, x0, y1, z, u0, v0, light, r, g, b, a);
    }

    private static void vertex(VertexConsumer vc, Matrix4f m, PoseStack.Pose nrm,
            float x, float y, float z, float u, float v, int light, float r, float g, float b, float a) {
        vc.addVertex(m, x, y, z)
                .setColor(r, g, b, a)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(light)
                .setNormal(nrm, 0f, 0f, 1f);
    }

    /** Glow vertex with clamped colour and full alpha. */
    private static void glowVertex(com.mojang.blaze3d.vertex.VertexConsumer vc, Matrix4f m,
            float x, float y, float z, float u, float v, float r, float g, float b) {
        vc.addVertex(m, x, y, z).setUv(u, v)
                .setColor(Mth.clamp(r, 0f, 1f), Mth.clamp(g, 0f, 1f), Mth.clamp(b, 0f, 1f), 1f);
    }

    @Override
    public ResourceLocation getTextureLocation(OfudaEntity ofuda) {
        return OfudaClient.SLIP;
    }
}
