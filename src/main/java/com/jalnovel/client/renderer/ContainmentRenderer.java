package com.jalnovel.client.renderer;

import com.jalnovel.JalnoVel;
import com.jalnovel.entity.ContainmentEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public class ContainmentRenderer extends EntityRenderer<ContainmentEntity> {
    private static final ResourceLocation LATTICE =
            JalnoVel.id("textures/misc/seal_lattice.png");
    /** Wall texture tiles once every 4 blocks of extent. */
    private static final float TILE = 4.0f;
    /** Target spacing of the face grid, in blocks. */
    private static final float GRID = 5f;
    /** Cap on grid cells per axis. */
    private static final int MAX_GRID = 20;

    /** Falloff distance of the extra glow around the viewer. */
    private static final float NEAR = 16f;
    /** Age units over which a fresh ripple spreads then fades. */
    private static final float RIPPLE_TICKS = 26f;

    public ContainmentRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public void render(ContainmentEntity walls, float yaw, float partialTick, PoseStack poseStack,
                       MultiBufferSource buffers, int packedLight) {
        float fall = walls.fall(partialTick);
        // Once the fall is complete nothing is drawn, not even the base entity render at the end.
        if (fall >= 1f) return;

        float age = walls.tickCount + partialTick;
        float R = walls.reach(partialTick);

        // Camera position relative to the cube's centre.
        Vec3 rel = entityRenderDispatcher.camera.getPosition().subtract(walls.getPosition(partialTick));
        Vector3f eye = rel.toVector3f();

        // Brief brightening once the walls have finished spreading...
        boolean spreading = walls.isSpreading();
        // Only after spreading has stopped: full brightness boost of 1 when set, fading linearly
        // to 0 over 16 age units.
        float ripple = spreading ? 0f
                : Math.max(0f, 1f - walls.sinceSet(partialTick) / 16f);
        // ...and a ring expanding from the last impact point, fading out.
        float since = walls.sinceImpact(partialTick);
        // Linear from 1 at the moment of impact to 0 after RIPPLE_TICKS; afterwards the ring term
        // is skipped.
        float mark = since < RIPPLE_TICKS ? 1f - since / RIPPLE_TICKS : 0f;
        Vector3f impact = walls.impactPoint();
        // Fade out while falling, with a brief flare at the start of the fall.
        float dead = 1f - fall;
        // Until the fall starts the multiplier is 1. Just after it starts it is about 4, easing
        // back to plain fade at fall = 1/3; e.g. fall 0.1 gives 0.9 * 3.1 = 2.79.
        float flare = dead * (1f + (fall > 0f ? 3f * Math.max(0f, 1f - fall * 3f) : 0f));

        // Base brightness, higher while spreading.
        float wallBase = spreading ? 0.30f : 0.10f;
        float[] main = SealRenderer.GLOW;
        float[] near = SealRenderer.PALE;

        // 1) The six faces, subdivided into a grid so the lighting varies per vertex.
        float intHalf = R;
        // Cells per face axis, about one per GRID blocks. For example, R = 12 gives ceil(24/5) =
        // 5, and the result is never below 2x2 or above 20x20.
        int grid = Mth.clamp(Mth.ceil(R * 2f / GRID), 2, MAX_GRID);
        float drift = age * 0.002f;
        // The painter runs later, at flush time, with the values captured here for this frame.
        GlowBatch.add(ModRenderTypes.glowTextured(LATTICE), poseStack, (vc, pose, normal) -> {
            float[] p = new float[3];
            for (int plane = 0; plane < 3; plane++) {
                for (float side = -1f; side <= 1f; side += 2f) {
                    for (int a = 0; a < grid; a++) {
                        for (int b = 0; b < grid; b++) {
                            for (int c = 0; c < 4; c++) {
                                // Corners in order (0,0), (1,0), (1,1), (0,1), so every quad is
                                // wound the same way.
                                int ca = (c == 1 || c == 2) ? 1 : 0;
                                int cb = (c >= 2) ? 1 : 0;
                                float v1 = -R + 2f * R * (a + ca) / grid;
                                float v2 = -R + 2f * R * (b + cb) / grid;
                                // The fixed axis sits at ±R; the other two axes cycle, so each
                                // plane covers one opposite pair of faces.
                                p[plane] = side * intHalf;
                                p[(plane + 1) % 3] = v1;
                                p[(plane + 2) % 3] = v2;
                                // Brighter close to the viewer; the brightest parts shift towards the pale colour.
                                float dx = p[0] - eye.x(), dy = p[1] - eye.y(), dz = p[2] - eye.z();
                                // Here e is 1 at the eye and 1/e at NEAR blocks away. The eye and
                                // vertices share the cube-centred frame.
                                float e = (float) Math.exp(
                                        -(dx * dx + dy * dy + dz * dz) / (NEAR * NEAR));
                                float glow = wallBase + 0.9f * e + ripple;
                                if (mark > 0f) {
                                    float ix = p[0] - impact.x(), iy = p[1] - impact.y(), iz = p[2] - impact.z();
                                    // The ring radius grows 1.1 blocks per age unit; 1.6 sets its
                                    // width.
                                    float ring = (Mth.sqrt(ix * ix + iy * iy + iz * iz)
                                            - since * 1.1f) / 1.6f;
                                    glow += 1.8f * mark * (float) Math.exp(-ring * ring);
                                }
                                glow *= 0.85f + 0.15f * Mth.sin(age * 0.1f + (p[0] + p[1] + p[2]) * 0.15f);
                                glow *= flare;
                                // The pale tint starts only above 0.9 and is complete at 1.9.
                                float ce = Mth.clamp(glow - 0.9f, 0f, 1f);
                                // Dividing by TILE repeats the texture every 4 blocks; the two UV
                                // axes drift in opposite directions.
                                GlowDraw.texVertex(vc, pose, normal, p[0], p[1], p[2],
                                        Mth.lerp(ce, main[0], near[0]) * glow,
                                        Mth.lerp(ce, main[1], near[1]) * glow,
                                        Mth.lerp(ce, main[2], near[2]) * glow,
                                        v1 / TILE + drift, v2 / TILE - drift);
                            }
                        }
                    }
                }
            }
        });

        // 2) The twelve edges, drawn as beams that stay visible from afar:
        //    aquamarine bloom plus a pale core.
        float edgeHeat = (0.55f + ripple + (spreading ? 0.30f : 0f)) * flare;
        GlowBatch.add(ModRenderTypes.GLOW, poseStack, (vc, pose, normal) -> {
            // About one segment per 4 blocks of half-extent, clamped to 2..16.
            int seg = Mth.clamp(Mth.ceil(R / 4f), 2, 16);
            for (int axis = 0; axis < 3; axis++) {
                for (float a = -1f; a <= 1f; a += 2f) {
                    for (float b = -1f; b <= 1f; b += 2f) {
                        Vector3f s = new Vector3f();
                        Vector3f t = new Vector3f();
                        // The two ends lie on opposite faces along the axis; a and b pick one of
                        // the four parallel edges.
                        s.setComponent(axis, -R).setComponent((axis + 1) % 3, a * R)
                                .setComponent((axis + 2) % 3, b * R);
                        t.setComponent(axis, R).setComponent((axis + 1) % 3, a * R)
                                .setComponent((axis + 2) % 3, b * R);
                        // Aquamarine bloom, then the pale core.
                        GlowDraw.farBeam(vc, pose, s, t, eye, seg, 0.012f, 0.10f, 1.2f,
                                main[0], main[1], main[2], 0.6f * edgeHeat);
                        GlowDraw.farBeam(vc, pose, s, t, eye, seg, 0.004f, 0.035f, 0.4f,
                                near[0], near[1], near[2], edgeHeat);
                    }
                }
            }
        });

        // 3) Two counter-rotating seal circles lying flat just below the centre.
        float disc = Math.min(4f, R * 0.8f);
        float discB = (0.7f + 0.2f * Mth.sin(age * 0.2f) + ripple) * flare;
        GlowBatch.add(ModRenderTypes.glowTextured(SealRenderer.CIRCLE), poseStack, (vc, pose, normal) -> {
            Vector3f at = new Vector3f(0f, -0.95f, 0f);
            Vector3f ax = new Vector3f(1f, 0f, 0f);
            Vector3f az = new Vector3f(0f, 0f, -1f);
            GlowDraw.stamp(vc, pose, normal, at, ax, az, disc, age * 0.02f,
                    main[0] * discB, main[1] * discB, main[2] * discB);
            // The inner circle is 0.62 of the size and turns the other way, faster.
            GlowDraw.stamp(vc, pose, normal, at, ax, az, disc * 0.62f, -age * 0.045f,
                    main[0] * discB, main[1] * discB, main[2] * discB);
        });

        super.render(walls, yaw, partialTick, poseStack, buffers, packedLight);
    }

    @Override
    public ResourceLocation getTextureLocation(ContainmentEntity walls) {
        return LATTICE;
    }
}
