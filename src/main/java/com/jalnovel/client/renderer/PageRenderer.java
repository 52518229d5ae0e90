package com.jalnovel.client.renderer;

import com.jalnovel.JalnoVel;
import com.jalnovel.amulet.ability.librarian.PageLook;
import com.jalnovel.entity.PageEntity;
import com.jalnovel.util.Easing;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Draws a page. Held, its face turns to the thrower's eye. In flight it leans off its
 * travel direction with a per-slot roll and leaves a short fading ribbon behind. The page
 * look colours the glow and the ribbon.
 */
public class PageRenderer extends EntityRenderer<PageEntity> {

    private static final ResourceLocation PAGE = JalnoVel.id("textures/entity/page.png");

    private static final float HALF_WIDTH = 0.20F;
    private static final float HALF_HEIGHT = 0.27F;
    /**
     * Only the middle three quarters of the texture width is sampled.
     */
    private static final float U0 = 0.125F;
    private static final float U1 = 0.875F;

    /** Spin while held, degrees per tick. */
    private static final float HOLD_SPIN = 34.0F;
    /** Spin in flight, degrees per tick. */
    private static final float FLIGHT_SPIN = 55.0F;
    /** How far the face tilts off the travel direction, radians. */
    private static final float LEAN = Mth.PI * 0.25F;
    /** Largest roll around the travel axis across the slots, radians. */
    private static final float ROLL = 0.6981317F;

    /** Flight ticks over which the held facing turns into the flight attitude. */
    private static final float TURN_TICKS = 3.0F;

    private static final Vector3f FORWARD = new Vector3f(0, 0, 1);
    private static final Vec3 UP = new Vec3(0, 1, 0);

    public PageRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public void render(PageEntity page, float yaw, float partialTicks, PoseStack pose, MultiBufferSource buffers, int light) {
        float age = page.tickCount + partialTicks;
        int slot = page.slot();
        int volley = page.volley();
        Entity thrower = page.thrower();

        // Where the page is drawn this frame: the lerped entity position, or the hand.
        Vec3 visTarget = page.getPosition(partialTicks);
        Vec3 pos;
        Vector3f facing;
        float spinRate;
        if (!page.isFlying()) {
            if (thrower == null) {
                return; // no thrower to hold it
            }
            pos = PageEntity.holdPosition(thrower, slot, volley, partialTicks);
            facing = towards(pos, thrower.getEyePosition(partialTicks));
            spinRate = HOLD_SPIN;
        } else {
            Vec3 deviation = page.flingOffset(partialTicks);
            pos = visTarget.add(deviation);
            facing = flightFacing(page, slot, volley);
            // Turn from facing the thrower into the flight attitude over the first ticks.
            float turn = Mth.clamp((age - page.flungAt()) / TURN_TICKS, 0.0F, 1.0F);
            if (turn < 1.0F && thrower != null) {
                facing = towards(pos, thrower.getEyePosition(partialTicks))
                        .lerp(facing, Easing.outCubic(turn)).normalize();
            }
            spinRate = FLIGHT_SPIN;
        }

        // The slot offset of 60 degrees keeps pages in one volley from spinning in step.
        float roll = (age * spinRate + slot * 60.0F) * Mth.DEG_TO_RAD;
        // Birth reaches 1 three ticks after the slot's appearance tick. Before that, scale stays
        // near zero and the page is skipped.
        float birth = Easing.outBack(Mth.clamp((age - PageEntity.appearsAt(slot, volley)) / 3.0F, 0.0F, 1.0F));
        // One flash peaks at tick 3.5 and another at the fling tick. A negative flungAt means the
        // page has not been flung.
        float decay = Math.max(pulse(age, 3.5F, 2.5F),
                page.flungAt() < 0 ? 0.0F : pulse(age, page.flungAt(), 2.0F));
        // During a flash the page grows by up to 20%.
        float scale = Math.max(0.0F, birth) * (1.0F + 0.2F * decay);
        if (scale <= 0.01F) {
            return;
        }

        PageLook look = page.look();
        // The pose stack starts at the lerped entity position, so everything is drawn relative to
        // visTarget. Off moves the drawing to the hand, or to the flung position with its
        // deviation.
        Vec3 off = pos.subtract(visTarget);

        pose.pushPose();
        pose.translate(off.x, off.y, off.z);
        // This is copied before the spin and scale, so the quad's normal does not turn with the
        // page.
        PoseStack.Pose normal = pose.last().copy();

        // The page quad.
        pose.pushPose();
        pose.mulPose(new Quaternionf().rotationTo(FORWARD, facing).rotateZ(roll));
        pose.scale(scale, scale, scale);
        VertexConsumer sheet = ItemRenderer.getFoilBufferDirect(buffers,
                RenderType.entityCutoutNoCull(PAGE), false, look.glints());
        // The quad uses a no-cull render type, so it shows from both sides.
        Matrix4f m = pose.last().pose();
        vertex(sheet, m, normal, -HALF_WIDTH, -HALF_HEIGHT, U0, 1);
        vertex(sheet, m, normal, HALF_WIDTH, -HALF_HEIGHT, U1, 1);
        vertex(sheet, m, normal, HALF_WIDTH, HALF_HEIGHT, U1, 0);
        vertex(sheet, m, normal, -HALF_WIDTH, HALF_HEIGHT, U0, 0);
        pose.popPose();

        // Pulsing glow around the page while held.
        if (!page.isFlying()) {
            // Intensity swings between 0.14 and 0.30, phase-shifted by slot.
            float pulseIntensity = 0.22F + 0.08F * Mth.sin(age * 0.6F + slot);
            float r = 0.34F * scale;
            GlowBatch.add(ModRenderTypes.GLOW, pose,
                    (b, p, n) -> GlowDraw.glowSphere(b, p, r, -Mth.HALF_PI, Mth.HALF_PI, 10, 5,
                            look.r(), look.g(), look.b(), (dx, dy, dz) -> pulseIntensity));
        }

        // Camera-facing starburst on the early flash and at the fling.
        if (decay > 0.0F) {
            pose.pushPose();
            pose.mulPose(entityRenderDispatcher.cameraOrientation());
            float s = 0.75F * decay;
            GlowBatch.add(ModRenderTypes.GLOW, pose, (b, p, n) -> {
                // Accent burst first, warm core over it.
                GlowDraw.starburst(b, p, s, 0.30F, look.r(), look.g(), look.b(), 0.8F * decay);
                GlowDraw.starburst(b, p, s * 0.5F, 0.45F, 1.0F, 0.97F, 0.88F, decay);
            });
            pose.popPose();
        }

        pose.popPose();

        // The trail: where the page has come from, fading behind it.
        if (page.isFlying()) {
            int len = 1;
            // This counts leading non-null trail entries, reading at most trail[0..4]. Len ends as
            // that count plus one, for the page itself.
            while (len <= 5 && page.trail[len - 1] != null) {
                len++;
            }
            // A ribbon needs the page plus at least two trail points. With fewer, no trail is
            // drawn.
            if (len > 2) {
                Vector3f[] pts = new Vector3f[len];
                pts[0] = off.toVector3f();
                for (int i = 1; i < len; i++) {
                    // Trail points are made relative to visTarget because the pose has been popped
                    // back to that origin.
                    pts[i] = page.trail[i - 1].subtract(visTarget).toVector3f();
                }
                Vector3f toEye = entityRenderDispatcher.camera.getPosition().subtract(visTarget).toVector3f();
                // The plain look gets a fainter trail.
                float trailAlpha = look == PageLook.PLAIN ? 0.30F : 0.5F;
                GlowBatch.add(ModRenderTypes.GLOW, pose,
                        (b, p, n) -> GlowDraw.taperedRibbon(b, p, pts, toEye, 0.1F,
                                look.r(), look.g(), look.b(), trailAlpha));
            }
        }

        super.render(page, yaw, partialTicks, pose, buffers, light);
    }

    private static Vector3f towards(Vec3 from, Vec3 to) {
        Vec3 d = to.subtract(from);
        return d.lengthSqr() < 1.0e-6 ? new Vector3f(0, 1, 0) : d.normalize().toVector3f();
    }

    /**
     * The flight attitude: the travel direction tilted by the lean toward an up axis that is
     * rolled per slot around the travel axis. Falls back to the last trail step, then to world
     * up, when there is no motion.
     */
    private static Vector3f flightFacing(PageEntity page, int slot, int volley) {
        Vec3 v = page.getDeltaMovement();
        if (v.lengthSqr() < 1.0e-6) {
            v = page.trail[0] != null ? page.position().subtract(page.trail[0]) : UP;
        }
        if (v.lengthSqr() < 1.0e-6) {
            v = UP;
        }
        v = v.normalize();
        // World up made perpendicular to the travel direction.
        Vec3 face = UP.subtract(v.scale(UP.dot(v)));
        // When travel is nearly vertical, the projected up vanishes, so the x axis stands in.
        face = face.lengthSqr() < 1.0e-4 ? new Vec3(1, 0, 0) : face.normalize();
        Vec3 side = v.cross(face);
        // The roll spreads evenly across slots. In a volley of 3, slot 0 gets +ROLL, slot 1 gets 0
        // and slot 2 gets -ROLL. A single page gets no roll, which also avoids dividing by zero.
        float roll = volley <= 1 ? 0.0F : Mth.lerp((float) slot / (volley - 1), ROLL, -ROLL);
        Vec3 edge = face.scale(Mth.cos(roll)).add(side.scale(Mth.sin(roll)));
        // With LEAN at a quarter turn, cos equals sin, so the face sits 45 degrees between travel
        // and the rolled edge.
        return v.scale(Mth.cos(LEAN)).add(edge.scale(Mth.sin(LEAN))).normalize().toVector3f();
    }

    /** A 0..1 peak at {@code at}, falling to zero within {@code width} ticks either side. */
    private static float pulse(float age, float at, float width) {
        return Math.max(0.0F, 1.0F - Math.abs(age - at) / width);
    }

    private static void vertex(VertexConsumer consumer, Matrix4f m, PoseStack.Pose pose,
                               float x, float y, float u, float v) {
        consumer.addVertex(m, x, y, 0.0F)
                .setColor(1.0F, 1.0F, 1.0F, 1.0F)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(15728880)
                .setNormal(pose, 0.0F, 1.0F, 0.0F);
    }

    @Override
    public ResourceLocation getTextureLocation(PageEntity entity) {
        return PAGE;
    }
}
