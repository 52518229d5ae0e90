/*
 * Draws the storm entity each frame, moving the pose origin from the entity's position onto the
 * storm centre so every later piece works in centre-relative coordinates. render works out the
 * shared inputs once: tick time with the partial tick, the charge, the fade and the purple-to-gold
 * colour. It hands them to circles, books, pages and, until the storm collapses, climax. Books and
 * page quads go straight into the given buffers, while trails, discs, rings and flashes are queued
 * through GlowBatch.add as callbacks that draw with GlowDraw. Each helper that pushes the pose
 * pops it before returning, so the stack is balanced when super.render runs.
 */
package com.jalnovel.client.renderer;

import com.jalnovel.JalnoVel;
import com.jalnovel.entity.PageStormEntity;
import com.jalnovel.util.Easing;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.client.model.BookModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.EnchantTableRenderer;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * The page storm: spell circles, paging books with trails, flying pages and the climax glow.
 * The loose pages are cutout quads of the {@link #PAGE} texture; books are the enchanting table
 * book model. Everything else — circles, ribbons, starbursts and the climax — rides the glow batch.
 */
public class PageStormRenderer extends EntityRenderer<PageStormEntity> {

    private static final ResourceLocation PAGE = JalnoVel.id("textures/entity/page.png");
    private static final ResourceLocation CIRCLE = JalnoVel.id("textures/misc/library_circle.png");

    /**
     * Half extents of a page quad before pageScale is applied; the quad spans U0 to U1
     * horizontally, so only the middle three quarters of the page texture's width is sampled.
     */
    private static final float PAGE_HALF_WIDTH = 0.13f;
    private static final float PAGE_HALF_HEIGHT = 0.17f;
    private static final float U0 = 0.125f, U1 = 0.875f;

    /** The page plane's tilt from its heading towards world-up, in radians. */
    private static final float LEAN = 0.6981317f;

    /**
     * Colour triples in 0..1 for red, green and blue; PURPLE and GOLD are blended by charge in
     * render, and PAPER_LIGHT tints the page ribbons.
     */
    private static final float[] PURPLE = {0.62f, 0.38f, 1.0f};
    private static final float[] GOLD = {1.0f, 0.82f, 0.4f};
    private static final float[] PAPER_LIGHT = {1.0f, 0.9f, 0.68f};

    private static final Vector3f UP = new Vector3f(0, 1, 0);
    private static final Vector3f FORWARD = new Vector3f(0, 0, 1);

    /**
     * Number of past ticks sampled behind each page for its ribbon and heading; the tail array has
     * one extra slot for the current position.
     */
    private static final int TRAIL = 3;

    /**
     * Book model baked once in the constructor and reposed with setupAnim before each book is
     * drawn.
     */
    private final BookModel book;

    public PageStormRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        book = new BookModel(ctx.bakeLayer(ModelLayers.BOOK));
    }

    @Override
    public void render(PageStormEntity storm, float entityYaw, float partialTick, PoseStack pose,
                       MultiBufferSource buffers, int packedLight) {
        // Fractional tick time shared by every helper, so all pieces move in step between ticks.
        float time = storm.tickCount + partialTick;
        Vec3 here = storm.getPosition(partialTick);
        Vec3 c = storm.center(partialTick);
        float charge = PageStormEntity.charge(time);
        int collapsedAt = storm.collapsedAt();
        // Fade runs from 0 to 1 over 15 ticks after a collapse, or otherwise over 20 ticks from
        // time 240; collapsedAt 100 at time 107.5 gives 0.5, and an uncollapsed storm at time 250
        // also gives 0.5.
        float fade = collapsedAt >= 0 ? Mth.clamp((time - collapsedAt) / 15f, 0, 1)
                : Mth.clamp((time - 240f) / 20f, 0, 1);

        // Squaring the charge keeps the colour purple for longer: charge 0.5 gives t 0.25, so red
        // is 0.62 + 0.25 * 0.38 = 0.715.
        float[] color = mix(PURPLE, GOLD, charge * charge);

        // Camera position relative to the storm centre.
        Vector3f camera = entityRenderDispatcher.camera.getPosition().subtract(c).toVector3f();

        pose.pushPose();
        // The pose arrives at the entity's interpolated position; shifting by centre minus
        // position puts the origin on the storm centre, which the helpers' centre-relative
        // coordinates assume.
        Vec3 offset = c.subtract(here);
        pose.translate(offset.x, offset.y, offset.z);

        circles(pose, time, charge, fade, color);
        books(storm, pose, buffers, time, c, color, camera);
        pages(storm, pose, buffers, time, c, partialTick, charge, camera);
        // Once the storm has collapsed the whole climax is skipped, including its release ring and
        // flash.
        if (collapsedAt < 0) {
            climax(pose, time, charge, fade, color);
        }

        pose.popPose();
        super.render(storm, entityYaw, partialTick, pose, buffers, packedLight);
    }

    /** Ground circles and the sky ring, spinning. */
    private static void circles(PoseStack pose, float time, float charge, float fade, float[] color) {
        // The circle grows over the first 20 ticks, then the fade widens it by up to 35% while
        // dimming it.
        float grow = Easing.outCubic(Mth.clamp(time / 20f, 0, 1));
        float radius = 7f * grow * (1f + fade * 0.35f);
        // Intensity ranges from 0.35 at zero charge to 1 at full charge and is scaled down by
        // fade; nearly invisible circles return before anything is queued.
        float intensity = (0.35f + 0.65f * charge) * (1f - fade);
        if (intensity <= 0.01f || radius <= 0.01f) {
            return;
        }
        float spin = PageStormEntity.spin(time) * 0.12f;
        // The sky ring appears only once charge passes 0.7 and reaches full strength at 1; charge
        // 0.85 gives 0.5.
        float sky = Mth.clamp((charge - 0.7f) / 0.3f, 0, 1) * (1f - fade);
        GlowBatch.add(ModRenderTypes.skyGlow(CIRCLE), pose, (consumer, last, normal) -> {
            Vector3f up = new Vector3f(0, 1, 0);
            GlowDraw.disc(consumer, last, new Vector3f(0, 0.06f, 0), up, radius, spin,
                    color[0] * intensity, color[1] * intensity, color[2] * intensity);
            // The inner disc is 42% of the radius and turns the other way 2.5 times as fast, in a
            // near-white tint instead of the charge colour.
            GlowDraw.disc(consumer, last, new Vector3f(0, 0.08f, 0), up, radius * 0.42f, -spin * 2.5f,
                    intensity, intensity * 0.95f, intensity * 0.8f);
            if (sky > 0) {
                GlowDraw.disc(consumer, last, new Vector3f(0, 4.8f, 0), up, 3.2f * Easing.outBack(sky),
                        spin * 3f, GOLD[0] * sky, GOLD[1] * sky, GOLD[2] * sky);
            }
        });
    }

    /**
     * Draws each book at its current position, collecting trails and arrival bursts into lists
     * that are queued after the loop as glow callbacks.
     */
    private void books(PageStormEntity storm, PoseStack pose, MultiBufferSource buffers, float time,
                       Vec3 c, float[] color, Vector3f camera) {
        PageStormEntity.Book[] books = storm.books();
        List<Vector3f[]> trails = new ArrayList<>();
        List<Vector3f> bursts = new ArrayList<>();
        List<Float> burstStrength = new ArrayList<>();
        for (int i = 0; i < books.length; i++) {
            float since = time - books[i].arrival();
            // A burst shows for five ticks after a book's arrival, its strength falling linearly
            // from 1 to 0, and never after a collapse.
            if (since >= 0 && since < 5 && storm.collapsedAt() < 0) {
                bursts.add(storm.burstPoint(i).toVector3f());
                burstStrength.add(1f - since / 5f);
            }

            Vec3 at = storm.bookPosition(i, time, c);
            // A null position means the book is not drawn this frame and adds no trail.
            if (at == null) {
                continue;
            }
            Vec3 back = storm.bookPosition(i, time - 0.5f, c);
            // The heading is the motion over the last half tick; with no earlier position it
            // defaults to +X.
            Vec3 heading = back == null ? new Vec3(1, 0, 0) : at.subtract(back);
            Vec3 local = at.subtract(c);

            // Books take the world light at their block, unlike the fixed-light page quads.
            int light = LevelRenderer.getLightColor(storm.level(), BlockPos.containing(at));
            pose.pushPose();
            pose.translate(local.x, local.y, local.z);
            // Yawing by -atan2(z, x) turns the model's local +X onto the horizontal heading.
            pose.mulPose(Axis.YP.rotation((float) -Mth.atan2(heading.z, heading.x)));
            pose.mulPose(Axis.ZP.rotationDegrees(80f)); // stand the model book upright
            pose.scale(1.2f, 1.2f, 1.2f);
            // Every book pages in its own rhythm.
            float flip = time * 0.06f + i * 0.37f;
            // Each flip value is the fractional cycle stretched by 1.6 and clamped, so it rests at
            // 0 or 1 near the cycle ends: frac 0.1 gives 0, 0.5 gives 0.5 and 0.9 gives 1. The
            // last argument ranges from 0.1 to 1.0.
            book.setupAnim(time,
                    Mth.clamp(Mth.frac(flip + 0.25f) * 1.6f - 0.3f, 0, 1),
                    Mth.clamp(Mth.frac(flip + 0.75f) * 1.6f - 0.3f, 0, 1),
                    0.55f + 0.45f * Mth.sin(time * 0.9f + i));
            // This local VertexConsumer shadows the model field, so the model is reached through
            // this.book on the next line.
            VertexConsumer book = EnchantTableRenderer.BOOK_LOCATION.buffer(buffers, RenderType::entitySolid);
            this.book.renderToBuffer(pose, book, light, OverlayTexture.NO_OVERLAY);
            pose.popPose();

            // A trail holds the current point plus up to four past points 1.5 ticks apart,
            // stopping at the first null; only trails with at least three points are kept.
            Vector3f[] trail = new Vector3f[5];
            int n = 0;
            trail[n++] = local.toVector3f();
            for (int s = 1; s <= 4; s++) {
                Vec3 past = storm.bookPosition(i, time - s * 1.5f, c);
                if (past == null) {
                    break;
                }
                trail[n++] = past.subtract(c).toVector3f();
            }
            if (n > 2) {
                trails.add(Arrays.copyOf(trail, n));
            }
        }
        if (!trails.isEmpty()) {
            // One callback draws every book trail, using the camera vector and colour computed in
            // render.
            GlowBatch.add(ModRenderTypes.GLOW, pose, (consumer, last, normal) -> {
                for (Vector3f[] trail : trails) {
                    GlowDraw.taperedRibbon(consumer, last, trail, camera, 0.25f,
                            color[0], color[1], color[2], 0.45f);
                }
            });
        }

        // Page-bursts: a purple flash dying to a hot white core.
        for (int i = 0; i < bursts.size(); i++) {
            Vector3f at = bursts.get(i);
            float strength = burstStrength.get(i);
            pose.pushPose();
            pose.translate(at.x(), at.y(), at.z());
            // Camera orientation turns each starburst towards the viewer; the add call is made
            // while this translated pose is on top.
            pose.mulPose(entityRenderDispatcher.cameraOrientation());
            GlowBatch.add(ModRenderTypes.GLOW, pose, (consumer, last, normal) -> {
                // The purple burst grows as it fades: radius 1.4 * (1.6 - strength) is 0.84 at
                // strength 1 and 2.24 at 0, while the white core keeps radius 0.6.
                GlowDraw.starburst(consumer, last, 1.4f * (1.6f - strength), 0.3f,
                        PURPLE[0], PURPLE[1], PURPLE[2], strength);
                GlowDraw.starburst(consumer, last, 0.6f, 0.45f, 1f, 1f, 1f, strength);
            });
            pose.popPose();
        }
    }

    /**
     * Draws each live page as a textured quad leaning along its flight direction, then queues one
     * callback for all the page ribbons.
     */
    private static void pages(PageStormEntity storm, PoseStack pose, MultiBufferSource buffers, float time,
                              Vec3 c, float partialTick, float charge, Vector3f camera) {
        int count = storm.pages();
        if (count == 0) {
            return;
        }
        // One cutout, no-cull buffer serves every page, so the quads show from both sides.
        VertexConsumer sheets = buffers.getBuffer(RenderType.entityCutoutNoCull(PAGE));
        // Copied before any per-page transform, so every page normal uses the centre pose and
        // ignores the per-page rotation and scale.
        PoseStack.Pose flat = pose.last().copy();
        // From time 240 on, the ribbons switch to a fixed brighter and wider style.
        boolean strafing = time >= 240f;

        List<Vector3f[]> trails = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            Vec3 at = storm.pagePosition(i, time, c, partialTick);
            // A null position gives scale 0 and is skipped along with near-zero scales, so at is
            // non-null past this check.
            float scale = at == null ? 0 : storm.pageScale(i, time);
            if (scale <= 0.01f) {
                continue;
            }
            Vector3f local = at.subtract(c).toVector3f();

            // The flight path: tail and heading for the ribbon and the page's orientation.
            Vector3f[] tail = new Vector3f[1 + TRAIL];
            int n = 0;
            tail[n++] = local;
            // Past positions one tick apart, stopping at the first null.
            for (int s = 1; s <= TRAIL; s++) {
                Vec3 past = storm.pagePosition(i, time - s, c, partialTick);
                if (past == null) {
                    break;
                }
                tail[n++] = past.subtract(c).toVector3f();
            }
            Vector3f heading;
            // The heading is the last tick's displacement; with no history, (-z, 0, x) is the
            // horizontal tangent around the centre, so local (1, 0, 0) heads along (0, 0, 1).
            if (n > 1) {
                heading = new Vector3f(local).sub(tail[1]);
            } else {
                heading = new Vector3f(-local.z(), 0, local.x()); // just spawned: ride the orbit
            }
            // A zero displacement cannot be normalised, so the heading falls back to +X.
            if (heading.lengthSquared() < 1e-6f) {
                heading.set(1, 0, 0);
            }
            heading.normalize();
            // Ribbons need at least three points; a page with a shorter history still draws its
            // quad.
            if (n > 2) {
                trails.add(Arrays.copyOf(tail, n));
            }

            // The plane faces along the heading, tilted towards world-up by LEAN, renormalised.
            Vector3f lift = new Vector3f(UP).sub(new Vector3f(heading).mul(heading.dot(UP)));
            // lift is the part of world-up perpendicular to the heading, which vanishes when the
            // heading is vertical.
            if (lift.lengthSquared() < 1e-4f) {
                lift.set(1, 0, 0); // heading purely vertical: any side axis will do
            }
            lift.normalize();
            // face is the heading turned LEAN radians towards lift, kept at unit length.
            Vector3f face = new Vector3f(heading).mul(Mth.cos(LEAN)).add(lift.mul(Mth.sin(LEAN))).normalize();
            // Flutter turns at 12 degrees per tick at zero charge and up to 52 at full charge,
            // offset 37 degrees per page index so the pages do not spin together.
            float flutter = (time * (12f + charge * 40f) + i * 37f) * Mth.DEG_TO_RAD;

            pose.pushPose();
            pose.translate(local.x(), local.y(), local.z());
            // Maps the quad's forward axis +Z onto face, then spins the quad about that axis.
            pose.mulPose(new Quaternionf().rotationTo(FORWARD, face).rotateZ(flutter));
            pose.scale(scale, scale, scale);
            Matrix4f matrix = pose.last().pose();
            // The four corners go in order around the quad, with the top edge at v 0.
            pageVertex(sheets, matrix, flat, -PAGE_HALF_WIDTH, -PAGE_HALF_HEIGHT, U0, 1);
            pageVertex(sheets, matrix, flat, PAGE_HALF_WIDTH, -PAGE_HALF_HEIGHT, U1, 1);
            pageVertex(sheets, matrix, flat, PAGE_HALF_WIDTH, PAGE_HALF_HEIGHT, U1, 0);
            pageVertex(sheets, matrix, flat, -PAGE_HALF_WIDTH, PAGE_HALF_HEIGHT, U0, 0);
            pose.popPose();
        }

        if (trails.isEmpty()) {
            return;
        }
        // Before time 240 the ribbons brighten and widen with charge: charge 0.5 gives alpha 0.3
        // and width 0.09.
        float ribbonAlpha = strafing ? 0.55f : 0.10f + charge * 0.4f;
        float width = strafing ? 0.12f : 0.06f + charge * 0.06f;
        GlowBatch.add(ModRenderTypes.GLOW, pose, (consumer, last, normal) -> {
            for (Vector3f[] trail : trails) {
                GlowDraw.taperedRibbon(consumer, last, trail, camera, width,
                        PAPER_LIGHT[0], PAPER_LIGHT[1], PAPER_LIGHT[2], ribbonAlpha);
            }
        });
    }

    /** The bloom outside the collapse: charging rings, release shock ring and flash. */
    private void climax(PoseStack pose, float time, float charge, float fade, float[] color) {
        // gather climbs from 0 at charge 0.6 to 1 at full charge and is reduced by fade.
        float gather = Mth.clamp((charge - 0.6f) / 0.4f, 0, 1) * (1f - fade);
        if (gather > 0) {
            GlowBatch.add(ModRenderTypes.GLOW, pose, (consumer, last, normal) -> {
                // Three bands sit at heights 0.9, 2.2 and 3.5 with spreads 5.2, 4.6 and 4.0,
                // pulled in by up to a quarter as gather rises, each pulsing out of phase with the
                // others.
                for (int ring = 0; ring < 3; ring++) {
                    float y = 0.9f + ring * 1.3f;
                    float spread = (5.2f - 0.6f * ring) * (1f - gather * 0.25f);
                    float pulse = 0.6f + 0.4f * Mth.sin(time * 0.5f + ring * 2f);
                    Matrix4f shifted = new Matrix4f(last).translate(0, y, 0);
                    GlowDraw.band(consumer, shifted, spread, 0.25f + gather * 0.2f, 48,
                            color[0], color[1], color[2], gather * pulse * 0.3f);
                }
                // A swelling core as the charge builds.
                GlowDraw.glowSphere(consumer, last, 1.4f * gather, -Mth.HALF_PI, Mth.HALF_PI, 16, 8,
                        GOLD[0], GOLD[1], GOLD[2], (dx, dy, dz) -> 0.25f * gather);
            });
        }

        // The release effect spans the 14 ticks from time 240.
        float since = time - 240f;
        if (since < 0 || since > 14) {
            return;
        }
        // Expanding gold shock ring with a thin white seam, a widening purple band to match,
        // and a brief starburst flash at the release.
        float progress = since / 14f;
        float expand = Easing.outCubic(progress);
        // fadeOut drops quadratically to 0 while reach eases out from 2 to 18.
        float fadeOut = (1f - progress) * (1f - progress);
        GlowBatch.add(ModRenderTypes.GLOW, pose, (consumer, last, normal) -> {
            float reach = 2f + expand * 16f;
            GlowDraw.ring(consumer, last, 0.1f, Math.max(0, reach - 2.5f), reach, 64,
                    GOLD[0], GOLD[1], GOLD[2], 0f, fadeOut * 0.8f);
            GlowDraw.ring(consumer, last, 0.1f, reach, reach + 0.5f, 64,
                    1f, 1f, 1f, fadeOut * 0.8f, 0f);
            GlowDraw.band(consumer, last, reach * 0.95f, 1.2f * fadeOut, 64,
                    PURPLE[0], PURPLE[1], PURPLE[2], fadeOut * 0.5f);
        });
        // The flash lasts the first 6 ticks; its strength falls from 1 to 0 while the gold burst's
        // radius grows from 3 to 9.
        if (since < 6) {
            float flash = 1f - since / 6f;
            pose.pushPose();
            pose.translate(0, 1.5f, 0);
            pose.mulPose(entityRenderDispatcher.cameraOrientation());
            GlowBatch.add(ModRenderTypes.GLOW, pose, (consumer, last, normal) -> {
                GlowDraw.starburst(consumer, last, 6f * (1.5f - flash), 0.25f,
                        GOLD[0], GOLD[1], GOLD[2], flash);
                GlowDraw.starburst(consumer, last, 2.5f, 0.4f, 1f, 1f, 1f, flash);
            });
            pose.popPose();
        }
    }

    /**
     * Per-channel linear blend: t 0 returns a's values and t 1 returns b's.
     */
    private static float[] mix(float[] a, float[] b, float t) {
        return new float[]{Mth.lerp(t, a[0], b[0]), Mth.lerp(t, a[1], b[1]), Mth.lerp(t, a[2], b[2])};
    }

    private static void pageVertex(VertexConsumer sheets, Matrix4f matrix, PoseStack.Pose flat,
                                   float x, float y, float u, float v) {
        // The colour is white and the light is a fixed packed value rather than packedLight, so
        // the pages keep the same brightness whatever the world light.
        sheets.addVertex(matrix, x, y, 0).setColor(1f, 1f, 1f, 1f).setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY).setLight(15728880)
                .setNormal(flat, 0, 1, 0);
    }

    @Override
    public ResourceLocation getTextureLocation(PageStormEntity entity) {
        // The page sheet is also the texture reported for the entity.
        return PAGE;
    }
}
