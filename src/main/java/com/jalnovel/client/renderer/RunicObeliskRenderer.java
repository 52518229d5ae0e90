package com.jalnovel.client.renderer;

import com.jalnovel.JalnoVel;
import com.jalnovel.amulet.AmuletItem;
import com.jalnovel.client.ClientClock;
import com.jalnovel.obelisk.ObeliskRite;
import com.jalnovel.obelisk.RunicObeliskBlock;
import com.jalnovel.obelisk.RunicObeliskBlockEntity;
import com.jalnovel.util.Easing;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Renders the runic obelisk: the amulets on their pegs, the rune glow on
 * the shaft, and during the rite its circles, rift, beam and core. All
 * rite timings are in ticks of rite age.
 */
public class RunicObeliskRenderer implements BlockEntityRenderer<RunicObeliskBlockEntity> {

    private static final ResourceLocation CIRCLE = JalnoVel.id("textures/misc/fusion_circle.png");
    private static final ResourceLocation RUNES =
            JalnoVel.id("textures/misc/runic_obelisk_glow.png");
    // Rune rows: local y in sixteenths, and the shaft segment each sits on.
    // The top row lights first.
    private static final int[][] RUNE_ROWS = {{6, 0}, {12, 0}, {20, 1}, {26, 1}, {34, 2}, {40, 2}};
    // Half-width of each shaft segment, so a rune sits just proud of its face.
    private static final int[] SEGMENT_HALF_WIDTH = {6, 5, 4};
    /**
     * 6 x 3 cells hold one glyph for each face and row.
     */
    private static final int GLOW_COLUMNS = 6;
    private static final int GLOW_ROWS = 3;
    private static final int FACES = 3;

    // Item anchors, in sixteenths.
    private static final Vector3f HANG = new Vector3f(8f, 15.3f, 8f);
    /**
     * At rest an amulet hangs from near its top. In flight and at the core it is held by its
     * middle.
     */
    private static final Vector3f MIDDLE = new Vector3f(8f, 8.5f, 8f);
    private static final float NICHE_SCALE = 0.38f;
    private static final float CIRCLE_SIZE = 0.95f;
    private static final float CROWN_SIZE = 1.9f;

    // The rift window is drawn at this scale.
    private static final float RIFT_SCALE = 3f;
    private static final float RIFT_MID = 1.6f; // scaled-space y of the rift outline centre
    private static final float[] VIOLET = {0.62f, 0.38f, 1.0f};
    private static final float[] PALE = {0.88f, 0.78f, 1.0f};
    private static final float[] RUNE = {0.72f, 0.45f, 1.0f};

    private record Disc(Vector3f at, Vector3f facing, float size, float spin,
                        float r, float g, float b) {
    }

    private final ItemRenderer itemRenderer;

    public RunicObeliskRenderer(BlockEntityRendererProvider.Context ctx) {
        this.itemRenderer = ctx.getItemRenderer();
    }

    @Override
    public boolean shouldRenderOffScreen(RunicObeliskBlockEntity be) {
        return be.riteUnderway();
    }

    public int getViewDistance() {
        return 128;
    }

    /** The model's turn about vertical, about its centre. */
    private static float turn(Direction facing) {
        return 180f - facing.toYRot();
    }

    /** A model-space point, as a world position for an obelisk at base turned to facing. */
    public static Vec3 toWorld(BlockPos base, Direction facing, Vector3f at) {
        // Rotates about the block centre in x and z only, the same turn render applies to the
        // pose, so a point from flight or peg lands where it is drawn. For NORTH, toYRot is 180
        // and the turn is 0; for SOUTH the turn is 180.
        Vector3f turned = new Vector3f(at).sub(0.5f, 0f, 0.5f)
                .rotateY(turn(facing) * (float) (Math.PI / 180)).add(0.5f, 0f, 0.5f);
        return new Vec3(base.getX() + turned.x, base.getY() + turned.y, base.getZ() + turned.z);
    }

    /** The camera, in the block's own model space. */
    private static Vector3f camera(BlockPos base, Direction facing) {
        Vec3 cam = Minecraft.getInstance().gameRenderer.getMainCamera().getPosition();
        // This is the inverse of toWorld: it undoes the turn, so camera-facing ribbons and beams
        // built in model space face the real camera. It must stay in step with turn and with the
        // pose set up in render.
        return new Vector3f(
                (float) (cam.x - base.getX()) - 0.5f,
                (float) (cam.y - base.getY()),
                (float) (cam.z - base.getZ()) - 0.5f)
                .rotateY(-turn(facing) * (float) (Math.PI / 180)).add(0.5f, 0f, 0.5f);
    }

    /** The niche's peg, in block units. */
    public static Vector3f peg(int niche) {
        float[] p = ObeliskRite.PEGS[niche];
        return new Vector3f(p[0] / 16f, p[1] / 16f, p[2] / 16f);
    }

    /** The core's centre, in block units. */
    public static Vector3f core() {
        // Its height must match the translate in core() and the flight end point. The ground ring
        // there at -4.6025 sits 0.06 above the base.
        return new Vector3f(0.5f, 4.6625f, 0.5f);
    }

    /**
     * Where a niche's amulet is at rite age [t]: it drops and draws
     * forward, then once launched spirals out and back in to the core.
     */
    public static Vector3f flight(int index, float t) {
        Vector3f start = peg(index).add(0f, -0.22f, 0f);
        // From tick 262 to 292 the amulet lifts 0.12 and draws 0.55 toward -z. Before 262, clutch
        // is 0 and it sits 0.22 below its peg.
        float clutch = Easing.outCubic(Mth.clamp((t - 262f) / 30f, 0f, 1f));
        Vector3f grip = start.add(0f, 0.12f * clutch, -0.55f * clutch);
        float launch = 292f;
        if (t <= launch) {
            return grip;
        }
        // u runs 0 to 1 over the 128 ticks from 292 to 420. At u = 0 the radius is r0, the angle
        // is a0 and the height is grip.y, so the spiral starts exactly where the grip left off.
        float u = Mth.clamp((t - launch) / (420f - launch), 0f, 1f);
        // Widen out, wind round, then close in on the core.
        float dx = grip.x - 0.5f;
        float dz = grip.z - 0.5f;
        float r0 = Mth.sqrt(dx * dx + dz * dz);
        float a0 = (float) Mth.atan2(dz, dx);
        // The radius widens from r0 to 1.7 by u = 0.25 and shrinks to 0 between u = 0.35 and 1. At
        // u = 1 the amulet is at the core's x and z, and h has reached core().y.
        float r = (r0 + (1.7f - r0) * Easing.smoothstep(0f, 0.25f, u))
                * (1f - Easing.smoothstep(0.35f, 1f, u));
        // Each amulet is fanned 120 degrees further round than the one before over the first 0.3
        // of u, on top of 1.5 shared turns weighted by u to the power 1.6.
        float a = a0 + index * Mth.TWO_PI / 3f * Easing.smoothstep(0f, 0.3f, u)
                + 3f * (float) Math.PI * (float) Math.pow(u, 1.6);
        float h = Mth.lerp(Easing.smoothstep(0.1f, 1f, u), grip.y, core().y);
        return new Vector3f(0.5f + r * Mth.cos(a), h, 0.5f + r * Mth.sin(a));
    }

    /**
     * Centre of orbiting circle [k] at rite age [t]: the orbit speeds up
     * and draws in as the rite charges.
     */
    public static Vector3f circleCenter(int k, float t) {
        // The angle is in degrees and its rate grows with t. At t = 200, circle 0 is at 0.35 * 200
        // + 0.0045 * 40000 = 250 degrees.
        float angle = (k * 60f + 0.35f * t + 0.0045f * t * t) * ((float) Math.PI / 180f);
        // The radius shrinks from 4.2 to 4.2 * 0.82, about 3.44, between ticks 262 and 420.
        float radius = 4.2f * (1f - 0.18f * Easing.smoothstep(262f, 420f, t));
        return new Vector3f(0.5f + radius * Mth.cos(angle),
                1.9f + 0.15f * Mth.sin(t * 0.06f + k * 1.1f),
                0.5f + radius * Mth.sin(angle));
    }

    /** Charge-up, from the strikes to tick 420. */
    private static float charge(float t) {
        return Easing.smoothstep(ObeliskRite.strikes(), 420f, t);
    }

    @Override
    public AABB getRenderBoundingBox(RunicObeliskBlockEntity be) {
        return be.renderBounds();
    }

    @Override
    public void render(RunicObeliskBlockEntity be, float partialTick, PoseStack pose,
                       MultiBufferSource buffers, int light, int overlay) {
        Level level = be.getLevel();
        if (level == null) {
            return;
        }
        Direction facing = be.getBlockState().getValue(RunicObeliskBlock.FACING);
        float t = be.riteAge(partialTick);
        float age = ClientClock.time(partialTick);
        pose.pushPose();
        // Turns the model about the block centre, matching toWorld and camera. A negative t means
        // no rite is underway.
        pose.translate(0.5f, 0f, 0.5f);
        pose.mulPose(Axis.YP.rotationDegrees(turn(facing)));
        pose.translate(-0.5f, 0f, -0.5f);
        Vector3f cam = camera(be.getBlockPos(), facing);
        amulets(be, level, t, pose, buffers, light, cam);
        runes(be, t, age, pose);
        // Amulets and runes read t below 0 as the idle state, so only they run outside the rite.
        if (t >= 0) {
            circles(t, pose, cam);
            rift(t, pose, buffers, cam);
            beam(t, pose, cam);
            core(t, pose, facing);
        }
        pose.popPose();
    }

    /** The three amulets and the paragon, at rest or in the rite. */
    private void amulets(RunicObeliskBlockEntity be, Level level, float t, PoseStack pose,
                         MultiBufferSource buffers, int light, Vector3f cam) {
        boolean rite = t >= 0;
        for (int n = 0; n < 3; n++) {
            ItemStack stack = be.displayed(n);
            if (stack.isEmpty()) {
                continue;
            }
            // From tick 420 on, flight has put every amulet at the core, and it is no longer
            // drawn.
            if (rite && t >= 420f) {
                continue; // merged into the core by now
            }
            if (rite && t >= 262f) {
                float launch = 292f;
                // Between ticks 262 and 292, u is 0, so the scale stays at NICHE_SCALE and there
                // is no jump from the resting size. It swells to 0.55 at u = 0.3 and ends at 0.28.
                float u = Mth.clamp((t - launch) / (420f - launch), 0f, 1f);
                // Swell as it is thrown, then shrink into the core
                float scale = u < 0.3f ? Mth.lerp(u / 0.3f, NICHE_SCALE, 0.55f)
                        : Mth.lerp((u - 0.3f) / 0.7f, 0.55f, 0.28f);
                // That is 2.2 turns, 792 degrees, at u = 1.
                float spin = t <= launch ? 0f : 2.2f * 360f * (float) Math.pow(u, 1.5);
                item(pose, buffers, level, stack, flight(n, t), MIDDLE, spin, scale, light);
                if (t > launch) {
                    trail(n, stack, t, launch, pose, cam);
                }
            } else {
                item(pose, buffers, level, stack, peg(n), HANG, 0f, NICHE_SCALE, light);
            }
        }
        // 368.8 = 292 + 0.6 * 128, the point where the intensity ramp in arcs leaves zero.
        if (rite && t > 368.8f && t < 420f) {
            arcs(t, pose, cam);
        }
        ItemStack paragon = be.displayed(3);
        if (paragon.isEmpty()) {
            return;
        }
        Vector3f rest = peg(1);
        // Step aside while niche 1's amulet still hangs there
        if (!be.displayed(1).isEmpty() && !rite) {
            rest.add(0f, 0f, -0.4f);
        }
        if (!rite || t >= 516f) {
            item(pose, buffers, level, paragon, rest, HANG, 0f, NICHE_SCALE, light);
            return;
        }
        if (t < 450f) {
            return; // not yet born
        }
        // At tick 450 the scale is 0 and item skips it. It pops to full size with an overshoot
        // over 10 ticks.
        float born = Easing.outBack(Mth.clamp((t - 450f) / 10f, 0f, 1f));
        float fly = Easing.smoothstep(472f, 516f, t);
        Vector3f from = core().add(0f, 0.25f, 0f);
        Vector3f at = from.lerp(rest, fly);
        // The spin decays to 0 as fly reaches 1, so at tick 516 it hands over to the resting draw
        // with no jump.
        float spin = (t - 450f) * 5f * (1f - fly);
        item(pose, buffers, level, paragon, at, HANG, spin,
                Mth.lerp(fly, 0.55f * born, NICHE_SCALE), light);
    }

    /** Draws an item at a model-space point, hung from its anchor (in sixteenths). */
    private void item(PoseStack pose, MultiBufferSource buffers, Level level, ItemStack stack,
                      Vector3f at, Vector3f anchor, float spin, float scale, int light) {
        // Skips a zero scale, such as the paragon at its first tick.
        if (scale <= 0.001f) {
            return;
        }
        pose.pushPose();
        pose.translate(at.x, at.y, at.z);
        pose.mulPose(Axis.YP.rotationDegrees(180f + spin));
        pose.scale(scale, scale, scale);
        // Applied after the scale, so the offset is in item units. It moves the model so that its
        // anchor point, not its centre, lands on at, and the spin and scale pivot there.
        pose.translate(0.5f - anchor.x / 16f, 0.5f - anchor.y / 16f, 0.5f - anchor.z / 16f);
        itemRenderer.render(stack, ItemDisplayContext.NONE, false, pose, buffers, light,
                OverlayTexture.NO_OVERLAY, itemRenderer.getModel(stack, level, null, 0));
        pose.popPose();
    }

    /**
     * The thrown amulet's wake: a tapered ribbon in its metal colour,
     * sampled backward along its own flight path.
     */
    private static void trail(int index, ItemStack stack, float t, float launch,
                              PoseStack pose, Vector3f cam) {
        // The colour is packed as 0xRRGGBB. A stack that is not an amulet trails white.
        int color = stack.getItem() instanceof AmuletItem amulet
                ? amulet.definition(stack).tier().metalColor() : 0xFFFFFF;
        float r = ((color >> 16) & 0xFF) / 255f;
        float g = ((color >> 8) & 0xFF) / 255f;
        float b = (color & 0xFF) / 255f;
        int samples = 14;
        Vector3f[] bone = new Vector3f[samples];
        for (int i = 0; i < samples; i++) {
            // Samples lie 1.3 ticks apart, about 17 ticks back. Times before launch are clamped,
            // so just after launch the tail bunches at the grip point.
            bone[i] = flight(index, Math.max(launch, t - i * 1.3f));
        }
        float fade = 0.6f * Easing.smoothstep(launch, launch + 20f, t);
        GlowBatch.add(ModRenderTypes.GLOW, pose,
                (e, m, n) -> GlowDraw.taperedRibbon(e, m, bone, cam, 0.13f, r, g, b, fade));
    }

    /** Lightning between the three amulets as they close on the core. */
    private static void arcs(float t, PoseStack pose, Vector3f cam) {
        float intensity = Easing.smoothstep(0.6f, 1f, (t - 262f - 30f) / 128f);
        List<Vector3f[]> bolts = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            Vector3f a = flight(i, t);
            Vector3f b = flight((i + 1) % 3, t);
            // Re-seeded every two ticks, so the arc jitters
            bolts.add(jagged(a, b, 7, 0.12f, (int) (t / 2f) * 7 + i));
        }
        float alpha = 0.8f * intensity;
        GlowBatch.add(ModRenderTypes.GLOW, pose, (e, m, n) -> {
            for (Vector3f[] bolt : bolts) {
                GlowDraw.ribbon(e, m, bolt, cam, 0.05f, PALE[0], PALE[1], PALE[2], alpha);
            }
        });
    }

    /**
     * The rune glow on the shaft: a faint idle breath while amulets are
     * displayed, then lit row by row from the top once the strikes begin,
     * fading after the flash.
     */
    private static void runes(RunicObeliskBlockEntity be, float t, float age, PoseStack pose) {
        boolean waiting = !be.displayed(0).isEmpty() || !be.displayed(1).isEmpty()
                || !be.displayed(2).isEmpty();
        boolean paragon = !be.displayed(3).isEmpty();
        if (t < 0 && !waiting && !paragon) {
            return;
        }
        float[] level = new float[RUNE_ROWS.length];
        boolean any = false;
        for (int row = 0; row < RUNE_ROWS.length; row++) {
            level[row] = runeLevel(t, row, age, waiting);
            any |= level[row] > 0.01f;
        }
        if (!any) {
            return;
        }
        GlowBatch.add(ModRenderTypes.glowTextured(RUNES), pose, (e, m, n) -> {
            // Three of the shaft's faces carry runes
            for (int face = 0; face < FACES; face++) {
                for (int row = 0; row < RUNE_ROWS.length; row++) {
                    glyph(e, m, n, face, row, level[row]);
                }
            }
        });
    }

    /**
     * One rune row's light at age [t]: a flicker that grows toward the
     * strikes, then lit in turn from the top down, pulsing with the
     * charge, overdriven at the flash and then dimmed.
     */
    private static float runeLevel(float t, int row, float age, boolean waiting) {
        if (t < 0) {
            return (waiting ? 0.16f : 0.1f) * (0.7f + 0.3f * Mth.sin(age * 0.05f + row * 0.7f));
        }
        // Rows are listed bottom up, so the last row, at y 40, lights at the strikes. Each row
        // below follows 3 ticks later, and row 0 lights 15 ticks after the strikes.
        int fromTop = RUNE_ROWS.length - 1 - row;
        float lit = t - (ObeliskRite.strikes() + fromTop * 3);
        if (lit < 0) {
            // Flicker, brightening as the strikes approach
            float stir = 0.6f + 0.4f * Mth.sin(t * 0.9f + row * 2.3f) * Mth.sin(t * 0.37f + row);
            return (0.1f + 0.2f * Easing.smoothstep(0, ObeliskRite.strikes(), t)) * stir;
        }
        // A burst as the row ignites
        float ignite = Math.max(0f, 1f - lit / 8f) * 0.9f;
        // A bright wave travelling up the shaft
        float wave = Math.max(0f, Mth.sin(t * 0.22f - row * 0.9f));
        // Once lit, the level is at least 0.8 and can reach about 2.3 with the burst, wave and
        // full charge. Past 1, glyph whitens it.
        float level = 0.8f + 0.25f * wave + 0.35f * charge(t) + ignite;
        if (t >= 450f) {
            // Overdrive at the flash, then fade to a dim glow
            float blown = Math.max(0f, 1f - (t - 450f) / 6f) * 1.2f;
            // Eases from the overdriven level down to 0.14 by tick 540.
            level = Mth.lerp(Easing.smoothstep(450f, 540f, t),
                    level + blown, 0.14f);
        }
        return level;
    }

    private static void glyph(VertexConsumer e, Matrix4f m, PoseStack.Pose n, int face,
                              int row, float level) {
        // FACES * RUNE_ROWS.length cells, 18, exactly fill the GLOW_COLUMNS by GLOW_ROWS atlas.
        // Adding faces or rows needs a larger atlas. For example, face 2, row 3 gives index 15:
        // column 3, atlas row 2, u0 0.5, v0 2/3.
        int index = face * RUNE_ROWS.length + row;
        float u0 = (index % GLOW_COLUMNS) / (float) GLOW_COLUMNS;
        float u1 = u0 + 1f / GLOW_COLUMNS;
        float v0 = (index / GLOW_COLUMNS) / (float) GLOW_ROWS;
        float v1 = v0 + 1f / GLOW_ROWS;
        // Past 1.0 the colour whitens
        float white = Mth.clamp((level - 1f) * 0.5f, 0f, 1f);
        float r = Mth.lerp(white, RUNE[0], 1f) * level;
        float g = Mth.lerp(white, RUNE[1], 1f) * level;
        float b = Mth.lerp(white, RUNE[2], 1f) * level;
        // 0.03 sixteenths proud of the segment face, so the quad clears the shaft. For segment 0
        // this is 14.03 / 16.
        float inset = (8 + SEGMENT_HALF_WIDTH[RUNE_ROWS[row][1]] + 0.03f) / 16f;
        // Each glyph is six sixteenths tall, from y - 1 to y + 5, and six wide, from a to c.
        float top = (RUNE_ROWS[row][0] + 5f) / 16f;
        float bottom = (RUNE_ROWS[row][0] - 1f) / 16f;
        float a = 0.3125f;
        float c = 0.6875f;
        // Face 0 sits at +x, face 1 at +z and the last at -x. The corner order pairs with the uv
        // order below, so change both together.
        float[][] corners = switch (face) {
            case 0 -> new float[][]{{inset, top, c}, {inset, top, a}, {inset, bottom, a}, {inset, bottom, c}};
            case 1 -> new float[][]{{a, top, inset}, {c, top, inset}, {c, bottom, inset}, {a, bottom, inset}};
            default -> new float[][]{{1f - inset, top, a}, {1f - inset, top, c},
                    {1f - inset, bottom, c}, {1f - inset, bottom, a}};
        };
        float[][] uv = {{u0, v0}, {u1, v0}, {u1, v1}, {u0, v1}};
        for (int i = 0; i < 4; i++) {
            GlowDraw.texVertex(e, m, n, corners[i][0], corners[i][1], corners[i][2],
                    r, g, b, uv[i][0], uv[i][1]);
        }
    }

    /**
     * The six orbiting circles, each facing the heart of the cage, and
     * the crown above the tower, with lightning to the central column
     * during the strikes; all burst away at the flash.
     */
    private static void circles(float t, PoseStack pose, Vector3f cam) {
        float charge = charge(t);
        // The flash runs from tick 450 to 462. After that the circles are gone.
        float flash = Mth.clamp((t - 450f) / 12f, 0f, 1f);
        if (flash >= 1f) {
            return;
        }
        // hot is 1 at tick 450 and falls to 0 with the flash, pushing the colour toward white in
        // addDisc.
        float hot = t >= 450f ? 1f - flash : 0f;
        List<Disc> drawn = new ArrayList<>();
        List<Vector3f[]> tendrils = new ArrayList<>();
        Vector3f heart = new Vector3f(0.5f, 2.8f, 0.5f);
        for (int small = 0; small < 6; small++) {
            int index = small;
            // Each circle grows in over 10 ticks from its own opening tick, overshooting slightly.
            float grown = (t - ObeliskRite.circleOpens(index)) / 10f;
            if (grown <= 0f) {
                continue;
            }
            float size = CIRCLE_SIZE * Easing.outBack(Math.min(1f, grown))
                    * (1f + flash * 0.8f);
            Vector3f at = circleCenter(index, t);
            Vector3f facing = new Vector3f(heart).sub(at).normalize();
            // Even circles spin one way and odd circles the other, faster as t grows.
            float spin = (index % 2 == 0 ? 1f : -1f)
                    * (t * (2.5f + t * 0.02f))
                    * (float) (Math.PI / 180);
            float shimmer = 0.7f + 0.15f * Mth.sin(t * 0.3f + index);
            float bright = shimmer * (0.6f + 0.4f * charge) * (1f - flash) + hot;
            addDisc(drawn, at, facing, size, spin, bright, charge, hot);
            if (t >= ObeliskRite.strikes() && t < 420f) {
                // Lightning from each circle to the central column
                tendrils.add(jagged(at, new Vector3f(0.5f, at.y + 0.2f, 0.5f), 8, 0.25f,
                        (int) (t / 2f) * 13 + index));
            }
        }
        // The crown opens at tick 112 and grows over 14 ticks.
        float grown = (t - 112f) / 14f;
        if (grown > 0f) {
            // The crown, facing down from above the tower
            float size = CROWN_SIZE * Easing.outBack(Math.min(1f, grown)) * (1f + flash * 0.6f);
            float shimmer = 0.8f + 0.2f * Mth.sin(t * 0.2f);
            float bright = shimmer * (0.7f + 0.5f * charge) * (1f - flash) + hot;
            addDisc(drawn, new Vector3f(0.5f, 5.7625f, 0.5f),
                    new Vector3f(0f, -1f, 0f), size, t * 1.2f * (float) (Math.PI / 180),
                    bright, charge, hot);
        }
        if (drawn.isEmpty()) {
            return;
        }
        GlowBatch.add(ModRenderTypes.skyGlow(CIRCLE), pose, (e, m, n) -> {
            for (Disc disc : drawn) {
                // Faint halo, the circle itself, and a smaller counter-spinning inner circle
                GlowDraw.disc(e, m, disc.at, disc.facing, disc.size * 1.3f,
                        -disc.spin * 0.3f, disc.r * 0.3f, disc.g * 0.3f, disc.b * 0.3f);
                GlowDraw.disc(e, m, disc.at, disc.facing, disc.size,
                        disc.spin, disc.r, disc.g, disc.b);
                // Lifted 0.03 along the facing so it does not share a plane with the main circle.
                Vector3f raised = new Vector3f(disc.facing).mul(0.03f).add(disc.at);
                GlowDraw.disc(e, m, raised, disc.facing, disc.size * 0.5f,
                        -disc.spin * 1.8f, disc.r * 0.85f, disc.g * 0.85f, disc.b * 0.85f);
            }
        });
        // A glowing bead at each circle's centre, and the tendrils
        float breathing = 0.45f + 0.25f * Mth.sin(t * 0.5f);
        GlowBatch.add(ModRenderTypes.GLOW, pose, (e, m, n) -> {
            for (Disc disc : drawn) {
                Matrix4f sphere = new Matrix4f(m).translate(disc.at);
                GlowDraw.glowSphere(e, sphere, 0.18f + 0.12f * charge,
                        -Mth.HALF_PI, Mth.HALF_PI, 10, 5,
                        PALE[0], PALE[1], PALE[2], (lat, lon, level) -> 0.35f * Math.min(1f, disc.r));
            }
            for (Vector3f[] tendril : tendrils) {
                GlowDraw.ribbon(e, m, tendril, cam, 0.035f, PALE[0], PALE[1], PALE[2], breathing);
            }
        });
    }

    private static void addDisc(List<Disc> into, Vector3f at, Vector3f facing,
                                float size, float spin, float bright, float charge, float hot) {
        // The colour goes from violet to pale with charge, then toward white with hot, all scaled
        // by brightness.
        float r = Mth.lerp(hot, Mth.lerp(charge, VIOLET[0], PALE[0]), 1f) * bright;
        float g = Mth.lerp(hot, Mth.lerp(charge, VIOLET[1], PALE[1]), 1f) * bright;
        float b = Mth.lerp(hot, Mth.lerp(charge, VIOLET[2], PALE[2]), 1f) * bright;
        into.add(new Disc(at, facing, size, spin, r, g, b));
    }

    /**
     * The rift overhead: its window, a halo, a glowing rim, and cracks
     * running out from the rim while it is open.
     */
    private static void rift(float t, PoseStack pose, MultiBufferSource buffers, Vector3f cam) {
        // The rift fades in from tick 140 to 152 and out from 458 to 466. It opens from 148 to 172
        // and shuts from 450 to 459.
        float dawn = Easing.smoothstep(140f, 152f, t)
                * (1f - Easing.smoothstep(458f, 466f, t));
        if (dawn <= 0.001f) {
            return;
        }
        float open = Easing.smoothstep(148f, 172f, t)
                * (1f - Easing.smoothstep(450f, 459f, t))
                * (1f + 0.04f * Mth.sin(t * 0.2f));
        float[] ring = RiftRenderer.outline(17, Math.max(open, 0.03f), dawn, t);
        if (open > 0.01f) {
            pose.pushPose();
            pose.translate(0.5f, 16.5625f, 0.5f);
            // The X turn maps the outline's local y onto +z. With the scale and the -RIFT_MID
            // shift, local (x, y) lands at (0.5 + 3x, 16.5625, 0.5 + 3(y - 1.6)). The rim below
            // repeats this mapping and must stay in step.
            pose.mulPose(Axis.XP.rotationDegrees(90f));
            pose.scale(RIFT_SCALE, RIFT_SCALE, RIFT_SCALE);
            pose.translate(0f, -RIFT_MID, 0f);
            RiftRenderer.endWindow(buffers, pose.last().pose(), pose.last(), ring);
            pose.popPose();
        }
        // The rim, closed, in model space
        int segments = ring.length / 2;
        // One extra point repeats the first, so the ribbon closes the loop. The ring holds x, y
        // pairs.
        Vector3f[] rim = new Vector3f[segments + 1];
        for (int i = 0; i <= segments; i++) {
            int k = i % segments;
            rim[i] = new Vector3f(0.5f + ring[2 * k] * RIFT_SCALE, 16.5625f,
                    0.5f + (ring[2 * k + 1] - RIFT_MID) * RIFT_SCALE);
        }
        // Cracks running outward from seeded points on the rim
        List<Vector3f[]> cracks = new ArrayList<>();
        float reach = 5.5f * open;
        if (reach > 0.2f) {
            for (int i = 0; i < 9; i++) {
                // hash is below 1, so the index stays below segments. The lean is up to 0.4
                // radians either way.
                float ang = hash(i * 31 + 5) * segments;
                Vector3f from = rim[(int) ang];
                Vector3f out = new Vector3f(from).sub(0.5f, 16.5625f, 0.5f).normalize();
                float lean = (hash(i * 17 + 3) - 0.5f) * 0.8f;
                Vector3f to = new Vector3f(out).rotateY(lean).mul(reach * (0.5f + hash(i * 7 + 1))).add(from);
                // Reseeded every 4 ticks, so the cracks shift slowly.
                cracks.add(jagged(from, to, 6, 0.4f, i * 97 + (int) (t / 4f)));
            }
        }
        float bright = 0.85f + 0.15f * Mth.sin(t * 0.8f);
        GlowBatch.add(ModRenderTypes.GLOW, pose, (e, m, n) -> {
            Matrix4f floor = new Matrix4f(m).translate(0.5f, 0f, 0.5f);
            // A faint halo just under the rift
            GlowDraw.ring(e, floor, 16.5125f, 0f, 9f * Math.max(open, 0.2f),
                    48, VIOLET[0], VIOLET[1], VIOLET[2], 0.3f * dawn, 0f);
            GlowDraw.ribbon(e, m, rim, cam, 0.8f, VIOLET[0], VIOLET[1], VIOLET[2], 0.35f * dawn);
            GlowDraw.ribbon(e, m, rim, cam, 0.2f, PALE[0], PALE[1], PALE[2], 0.95f * dawn * bright);
            for (Vector3f[] crack : cracks) {
                GlowDraw.taperedRibbon(e, m, crack, cam, 0.12f, PALE[0], PALE[1], PALE[2], 0.7f * open);
            }
        });
    }

    /**
     * The beam dropping from the rift onto the tower, with a double helix
     * about it and a glow at its tip; it thins and flickers after tick 420,
     * and is gone at the flash.
     */
    private static void beam(float t, PoseStack pose, Vector3f cam) {
        if (t < 190f || t >= 450f) {
            return;
        }
        // Over 5 ticks the beam extends 13 blocks, from the rift at 16.5625 down to 3.5625.
        float birth = Mth.clamp((t - 190f) / 5f, 0f, 1f);
        Vector3f from = new Vector3f(0.5f, 16.5625f, 0.5f);
        Vector3f to = new Vector3f(0.5f, Mth.lerp(birth, 16.5625f, 3.5625f), 0.5f);
        float charge = charge(t);
        // After tick 420 the beam thins to between 0.15 and 0.45 of its width.
        float flick = t >= 420f
                ? 0.3f + 0.15f * Mth.sin(t * 2.3f) : 1f;
        // Two uneven frequencies, so the pulse rarely repeats
        float bright = (1f + 0.12f * Mth.sin(t * 0.7f) + 0.06f * Mth.sin(t * 1.9f)) * flick
                * (0.85f + 0.35f * charge);
        // A burst at the tip as the strikes begin
        float storm = Mth.clamp((t - ObeliskRite.strikes()) / 10f, 0f, 1f);
        List<Vector3f[]> helix = new ArrayList<>();
        if (birth >= 1f) {
            for (int h = 0; h < 2; h++) {
                int bones = 40;
                Vector3f[] bone = new Vector3f[bones];
                for (int i = 0; i < bones; i++) {
                    float f = i / (float) (bones - 1);
                    // The two strands are half a turn apart. 14 radians along the length is about
                    // 2.2 turns, scrolling at 0.35 radians per tick.
                    float a = h * (float) Math.PI + f * 14f - t * 0.35f;
                    float r = 0.38f * flick;
                    bone[i] = new Vector3f(0.5f + r * Mth.cos(a), Mth.lerp(f, 16.5625f, 3.5625f),
                            0.5f + r * Mth.sin(a));
                }
                helix.add(bone);
            }
        }
        GlowBatch.add(ModRenderTypes.GLOW, pose, (e, m, n) -> {
            GlowDraw.beam(e, m, from, to, cam, 1f * bright, 12, VIOLET[0], VIOLET[1], VIOLET[2], 0.14f);
            GlowDraw.beam(e, m, from, to, cam, 0.45f * bright, 12, PALE[0], PALE[1], PALE[2], 0.4f);
            GlowDraw.beam(e, m, from, to, cam, 0.14f * bright, 12, 1f, 1f, 1f, 0.95f);
            for (Vector3f[] bone : helix) {
                GlowDraw.ribbon(e, m, bone, cam, 0.06f, PALE[0], PALE[1], PALE[2], 0.5f * flick);
            }
            if (birth >= 1f) {
                Matrix4f tip = new Matrix4f(m).translate(0.5f, 3.5625f, 0.5f);
                GlowDraw.glowSphere(e, tip, 0.3f + 0.06f * Mth.sin(t * 1.3f),
                        -Mth.HALF_PI, Mth.HALF_PI, 12, 6, 1f, 0.9f, 1f, (lat, lon, level) -> 0.55f * flick);
                // Before the strikes, storm is 0, so this is a steady sphere of 0.3 at 0.9. After
                // the strikes it grows to 2.7 and fades over 10 ticks.
                if (storm < 1f) {
                    GlowDraw.glowSphere(e, tip, 0.3f + 2.4f * Easing.outCubic(storm),
                            -Mth.HALF_PI, Mth.HALF_PI, 16, 8, PALE[0], PALE[1], PALE[2],
                            (lat, lon, level) -> 0.9f * (1f - storm));
                }
            }
        });
    }

    /**
     * The core: it swells, flashes and implodes, then bursts into a
     * sphere and shockwave rings as the paragon is born, under a
     * camera-facing starburst.
     */
    private static void core(float t, PoseStack pose, Direction facing) {
        if (t < 380f || t > 476f) {
            return;
        }
        // Swell, flash, implode
        float fill = Easing.smoothstep(380f, 420f, t);
        float flash = Math.max(0f, 1f - Math.abs(t - 420f) / 6f);
        float pinch = Easing.smoothstep(420f, 448f, t);
        // At tick 420 the radius is 0.52 + 0.9 = 1.42. By 448 the pinch has cut it to about 0.1,
        // and after 450 it is 0.
        float radius = t < 450f
                ? (0.12f + 0.4f * fill) * (1f - 0.8f * pinch) + 0.9f * flash : 0f;
        // Ticks since the burst, or -1 before it
        float born = t >= 450f ? t - 450f : -1f;
        Camera cam = Minecraft.getInstance().gameRenderer.getMainCamera();
        pose.pushPose();
        pose.translate(0.5f, 4.6625f, 0.5f);
        GlowBatch.add(ModRenderTypes.GLOW, pose, (e, m, n) -> {
            if (radius > 0f) {
                GlowDraw.glowSphere(e, m, radius, -Mth.HALF_PI, Mth.HALF_PI, 14, 7, 1f, 0.95f, 1f,
                        (lat, lon, level) -> 0.8f);
                GlowDraw.glowSphere(e, m, radius * 2.2f, -Mth.HALF_PI, Mth.HALF_PI, 14, 7,
                        VIOLET[0], VIOLET[1], VIOLET[2], (lat, lon, level) -> 0.25f);
            }
            if (born >= 0 && born < 10f) {
                GlowDraw.glowSphere(e, m, 0.3f + 3.5f * Easing.outCubic(born / 10f),
                        -Mth.HALF_PI, Mth.HALF_PI, 18, 9, 1f, 0.95f, 1f,
                        (lat, lon, level) -> 0.9f * (1f - born / 10f));
            }
            // A shockwave ring at the core's height
            if (born >= 0 && born < 14f) {
                float ring = 9f * Easing.outCubic(born / 14f);
                GlowDraw.ring(e, m, 0f, ring - 0.8f, ring, 64, PALE[0], PALE[1], PALE[2],
                        0f, 0.9f * (1f - born / 14f));
            }
            if (born >= 0 && born < 26f) {
                float clear = 13f * Easing.outCubic(born / 26f);
                float alpha = 0.8f * (1f - born / 26f);
                // A wider ring down near the ground
                GlowDraw.ring(e, m, -4.6025f, Math.max(0f, clear - 1f), clear - 0.3f,
                        64, PALE[0], PALE[1], PALE[2], 0f, alpha);
                GlowDraw.ring(e, m, -4.6025f, clear - 0.3f, clear, 64,
                        PALE[0], PALE[1], PALE[2], alpha, 0f);
            }
        });
        float star = t < 450f
                ? (0.6f + 1.4f * fill) * (1f - 0.6f * pinch) + 2f * flash
                : 2.2f * Math.max(0f, 1f - born / 30f);
        if (star > 0.01f) {
            // The pose already carries the block's turn, so it is undone before the camera's world
            // rotation makes the starburst face the viewer.
            pose.mulPose(Axis.YP.rotationDegrees(-turn(facing)));
            pose.mulPose(cam.rotation());
            pose.mulPose(Axis.ZP.rotationDegrees(t * 2f));
            GlowBatch.add(ModRenderTypes.GLOW, pose,
                    (e, m, n) -> GlowDraw.starburst(e, m, star, 0.35f, PALE[0], PALE[1], PALE[2], 0.85f));
        }
        pose.popPose();
    }

    // ---------------------------------------------------------------
    // Shared geometry helpers
    // ---------------------------------------------------------------

    /** A straight span between two points, broken at seeded joints. */
    private static Vector3f[] jagged(Vector3f a, Vector3f b, int joints, float amount, int seed) {
        // Needs at least one joint. The ends stay exactly on a and b, and inner joints move up to
        // amount / 2 on each axis. The same seed gives the same shape on every frame.
        Vector3f[] out = new Vector3f[joints + 1];
        for (int i = 0; i <= joints; i++) {
            Vector3f p = new Vector3f(a).lerp(b, i / (float) joints);
            if (i > 0 && i < joints) {
                p.add((hash(seed * 131 + i * 3) - 0.5f) * amount,
                        (hash(seed * 131 + i * 3 + 1) - 0.5f) * amount,
                        (hash(seed * 131 + i * 3 + 2) - 0.5f) * amount);
            }
            out[i] = p;
        }
        return out;
    }

    /** A little integer hash, standing in for a noise texture. */
    private static float hash(int n) {
        n = (n ^ 61) ^ (n >>> 16);
        n *= 9;
        n ^= n >>> 4;
        n *= 668265261;
        n ^= n >>> 15;
        // The low 24 bits over 2^24 give a value in [0, 1).
        return (n & 0xFFFFFF) / (float) 0x1000000;
    }
}
