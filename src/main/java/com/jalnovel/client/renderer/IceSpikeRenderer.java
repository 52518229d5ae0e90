package com.jalnovel.client.renderer;

import com.jalnovel.JalnoVel;
import com.jalnovel.entity.IceSpikeEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.LightTexture;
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
 * Draws a {@link IceSpikeEntity}: a cluster of faceted crystals — one tall primary crystal plus
 * a few smaller shards angled around it — that slides up out of the ground as it rises, then sinks and
 * crumbles as it shatters. A faint ring is drawn on the ground around the base (via {@link GlowBatch}).
 *
 * <p>The crystals are procedural: each is a hexagonal column tapering from a jittered base ring through
 * a narrower "shoulder" ring up to an off-axis point, with flat-shaded faces, so the spikes read as
 * crystalline rather than as smooth cones. Drawn with the entity translucent render type.
 */
public class IceSpikeRenderer extends EntityRenderer<IceSpikeEntity> {

    private static final ResourceLocation TEXTURE = JalnoVel.id("textures/entity/ice_spike.png");

    private static final int SIDES = 6;       // hexagonal facets — crisp crystal shard, not a smooth taper
    /**
     * Floor on block light (0–15 scale). Block light never drops below 8, while sky light passes
     * through unchanged.
     */
    private static final int MIN_BLOCK_LIGHT = 8;

    public IceSpikeRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
    }

    @Override
    public void render(IceSpikeEntity spike, float entityYaw, float partialTick, PoseStack pose,
                       MultiBufferSource buffer, int packedLight) {
        float shatter = spike.shatter(partialTick);   // 0 intact → 1 shattered (gone)
        if (shatter >= 1f) return;                    // fully crumbled — nothing left to draw
        float rise = spike.rise(partialTick);          // 0 buried → 1 fully risen
        float height = spike.spikeHeight();
        // Width shrinks quadratically and height only linearly to half. Shatter 0.5 gives scaleXZ
        // 0.75 and scaleY 0.75; shatter 0.9 gives 0.19 and 0.55.
        float scaleXZ = 1f - shatter * shatter;        // narrow as it shatters
        float scaleY  = 1f - shatter * 0.5f;

        // Deterministic per-spike randomness so the cluster's shape is stable frame to frame.
        RandomSource rng = RandomSource.create(spike.getId() * -7046029254386353131L);

        int light = LightTexture.pack(Math.max(LightTexture.block(packedLight), MIN_BLOCK_LIGHT),
                LightTexture.sky(packedLight));
        VertexConsumer vc = buffer.getBuffer(RenderType.entityTranslucent(TEXTURE));

        // Popped before the ground ring is added, so the ring gets the entity's base pose: level,
        // not raised or sunk, and not scaled.
        pose.pushPose();
        // Slide the whole cluster up out of the ground as it rises (×1.05 keeps it fully buried at rise 0),
        // and sink it a little as it shatters.
        pose.translate(0, -(1f - rise) * height * 1.05f - shatter * 0.4f, 0);
        // Tilt the axis about Y by the horizontal orientation, then pitch about the resulting X.
        pose.mulPose(Axis.YP.rotationDegrees(-spike.tiltYaw()));
        // Order matters. Yaw comes first, then pitch, then the random spin about the
        // already-tilted axis. Scale goes last so it acts along the crystal's own axes.
        pose.mulPose(Axis.XP.rotationDegrees(spike.tilt()));
        // This is the first draw from rng. The sequence of rng calls from here on is part of each
        // spike's shape, so adding or reordering one changes how every spike looks.
        pose.mulPose(Axis.YP.rotationDegrees(rng.nextFloat() * 360f));   // random spin per spike
        pose.scale(scaleXZ, scaleY, scaleXZ);

        // Example: height 2 gives 0.4.
        float baseRadius = 0.26f + 0.07f * height;     // primary shard's base radius

        // Primary tall crystal
        shard(pose, vc, light, baseRadius, height, rng);

        // A cluster of smaller shards angled around the primary
        int shards = 2 + rng.nextInt(3);
        // nextInt(3) yields 0..2, so there are 2 to 4 side shards.
        for (int i = 0; i < shards; i++) {
            // Even spacing plus up to 0.6 of a slot of jitter. With 3 shards, the second lands
            // between 120° and 192°.
            float ang = (i + rng.nextFloat() * 0.6f) * 360f / shards;
            // Each shard gets its own push/pop so offsets and tilts don't build up from one shard
            // to the next.
            pose.pushPose();
            pose.mulPose(Axis.YP.rotationDegrees(ang));
            pose.translate(0, 0, baseRadius * (0.6f + rng.nextFloat() * 0.5f));   // offset off-centre
            pose.mulPose(Axis.XP.rotationDegrees(22f + rng.nextFloat() * 22f));   // angle outward
            // Side shards are 0.4–0.65 of the base radius and 0.3–0.6 of the full height.
            shard(pose, vc, light, baseRadius * (0.4f + rng.nextFloat() * 0.25f),
                    height * (0.3f + rng.nextFloat() * 0.3f), rng);
            pose.popPose();
        }
        pose.popPose();

        // Faint ring on the ground around the base, fading in with `rise` and out with `shatter`.
        float rising = rise * (1f - shatter);
        float discR = 0.55f, discG = 0.85f, discB = 1f;   // cold cyan-blue
        float discA = 0.35f * rising;
        // Example: height 2 gives 0.79. The inner radius is 0.15 and the outer alpha 0, so the
        // ring fades outward.
        float diamR = 0.55f + height * 0.12f;     // outer radius of the ring
        GlowBatch.add(ModRenderTypes.GLOW, pose,
                (v, m, eye) -> GlowDraw.ring(v, m, 0.03f, 0.15f, diamR, 20, discR, discG, discB, discA, 0f));

        super.render(spike, entityYaw, partialTick, pose, buffer, packedLight);
    }

    /**
     * One faceted crystal: a jittered hexagonal base ring, a narrower, slightly twisted {@code shoulder}
     * ring partway up, and an off-axis {@code tip}. Each side gets a lower facet (base → shoulder) and an
     * upper facet (shoulder → tip).
     */
    private static void shard(PoseStack pose, VertexConsumer vc, int light,
                              float radius, float height, RandomSource rng) {
        // Read after the caller's transforms, so every vertex of this shard uses them.
        Matrix4f m = pose.last().pose();
        PoseStack.Pose eye = pose.last();

        // Shoulder sits at 0.5–0.7 of the height, with 0.65–0.8 of the base radius.
        float shoulderY = height * (0.5f + rng.nextFloat() * 0.2f);   // where the taper narrows + kinks
        float shoulderR = radius * (0.65f + rng.nextFloat() * 0.15f);
        float lean = 0.5f;
        // The tip is offset within ±0.25·radius on x and z.
        Vector3f tip = new Vector3f((rng.nextFloat() - 0.5f) * radius * lean, height,
                (rng.nextFloat() - 0.5f) * radius * lean);
        float twist = rng.nextFloat() * Mth.TWO_PI;

        Vector3f[] bottoms = new Vector3f[SIDES];
        Vector3f[] shoulders = new Vector3f[SIDES];
        for (int s = 0; s < SIDES; s++) {
            float ang = twist + s * Mth.TWO_PI / SIDES;
            // One jitter per corner, shared by its base and shoulder points so each edge keeps its
            // slope.
            float jitter = 0.85f + rng.nextFloat() * 0.3f;
            // The base sits 0.3 below the origin, so the foot stays sunk below the entity's base
            // height.
            bottoms[s] = new Vector3f(Mth.cos(ang) * radius * jitter, -0.3f, Mth.sin(ang) * radius * jitter);
            // Shoulder corners are turned 0.15 rad further, giving the slight twist.
            shoulders[s] = new Vector3f(Mth.cos(ang + 0.15f) * shoulderR * jitter, shoulderY,
                    Mth.sin(ang + 0.15f) * shoulderR * jitter);
        }
        for (int s = 0; s < SIDES; s++) {
            // Wraps the last side back to the first to close the column.
            int n = (s + 1) % SIDES;
            // u spans 0..1 around the column: with 6 sides, side 2 covers 0.333..0.5. Lower facets
            // run v from 1 down to 1 − shoulderY/height and upper facets from there to 0, so a
            // shoulder at 0.6·height puts the seam at v 0.4.
            float u0 = s / (float) SIDES, u1 = ((s + 1) / (float) SIDES);
            // lower facet (bottom ring → shoulder ring)
            face(vc, m, eye, light, bottoms[s], bottoms[n], shoulders[n], shoulders[s], u0, u1,
                    1f, 1f - shoulderY / height);
            // upper facet (shoulder ring → off-axis tip)
            face(vc, m, eye, light, shoulders[s], shoulders[n], tip, tip, u0, u1,
                    1f - shoulderY / height, 0f);
        }
    }

    /** One flat-shaded quad (or triangle when {@code d==c}) of a facet, with a per-facet face normal. */
    private static void face(VertexConsumer vc, Matrix4f m, PoseStack.Pose eye, int light,
                             Vector3f a, Vector3f b, Vector3f c, Vector3f d,
                             float u0, float u1, float vBottom, float vTop) {
        // For upper facets c and d are both the tip, making a triangle. Because shard orders the
        // rings by increasing angle, this normal points out of the column.
        Vector3f n = new Vector3f(d).sub(a).cross(new Vector3f(b).sub(a));   // face normal = (d−a)×(b−a)
        // A collapsed facet would normalize a zero vector into NaN, so it falls back to straight
        // up.
        if (n.lengthSquared() < 1e-8f) n.set(0, 1, 0);
        n.normalize();
        vertex(vc, m, eye, light, a, u0, vBottom, n);
        vertex(vc, m, eye, light, b, u1, vBottom, n);
        vertex(vc, m, eye, light, c, u1, vTop, n);
        vertex(vc, m, eye, light, d, u0, vTop, n);
    }

    private static void vertex(VertexConsumer vc, Matrix4f m, PoseStack.Pose eye, int light,
                               Vector3f p, float u, float v, Vector3f n) {
        // Fixed white color with alpha 0.85, so the crystals are always partly see-through and
        // their tint comes only from the texture.
        vc.addVertex(m, p.x(), p.y(), p.z()).setColor(1f, 1f, 1f, 0.85f)
                .setUv(u, v).setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(light).setNormal(eye, n.x(), n.y(), n.z());
    }

    @Override
    public ResourceLocation getTextureLocation(IceSpikeEntity spike) {
        return TEXTURE;
    }
}
