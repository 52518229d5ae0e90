/*
 * Each frame reads the interpolated age, origin, caster eye and aim once, draws the CIRCLES fire
 * circles from the entity's timing functions, then the target reticle. Positions become offsets
 * from the entity's origin because the pose stack sits there. Each circle's size, colour and spin
 * come from its own index and the shared age.
 */
package com.jalnovel.client.renderer;

import com.jalnovel.JalnoVel;
import com.jalnovel.entity.MeteorVolleyEntity;
import com.jalnovel.util.Easing;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * Draws the meteor volley: five fire circles that open one after another around the caster's line
 * of sight, each flaring as its meteor leaves and then collapsing (early and grey when the cast is
 * broken), and the mark on the target, a reticle that closes in while something is locked on.
 */
public class MeteorVolleyRenderer extends EntityRenderer<MeteorVolleyEntity> {
    private static final ResourceLocation RETICLE = JalnoVel.id("textures/misc/strike_reticle.png");

    public MeteorVolleyRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public void render(MeteorVolleyEntity volley, float yaw, float partialTick, PoseStack pose,
                       MultiBufferSource buffers, int light) {
        float age = volley.tickCount + partialTick;
        Vec3 origin = volley.getPosition(partialTick);
        Vec3 eye = volley.eye(partialTick);
        Vec3 aim = volley.aim(partialTick);

        for (int k = 0; k < MeteorVolleyEntity.CIRCLES; k++) {
            circle(volley, k, age, eye, aim, origin, pose);
        }
        mark(volley, age, partialTick, aim, origin, pose);
        super.render(volley, yaw, partialTick, pose, buffers, light);
    }

    private static void circle(MeteorVolleyEntity volley, int k, float age, Vec3 eye, Vec3 aim, Vec3 origin,
                               PoseStack pose) {
        // Zero until opensAt(k), then eased up to 1 over APPEAR_TICKS.
        float open = Easing.outCubic(Mth.clamp((age - MeteorVolleyEntity.opensAt(k))
                / MeteorVolleyEntity.APPEAR_TICKS, 0.0F, 1.0F));
        int closes = volley.closesAt(k);
        // Rises linearly from 0 to 1 over CLOSE_TICKS after closesAt(k); it is squared below, so
        // shrinking starts slowly: close 0.5 still leaves 75% of the size.
        float close = Mth.clamp((age - closes) / MeteorVolleyEntity.CLOSE_TICKS, 0.0F, 1.0F);
        float size = MeteorVolleyEntity.CIRCLE_SIZE * open * (1.0F - close * close);
        // Below 0.01 the circle has not opened yet or has fully collapsed, so nothing is queued.
        if (size <= 0.01F) {
            return;
        }
        // The flare is a triangle peaking at 1 at firesAt(k) and gone 3 ticks either side, e.g.
        // 1.5 ticks off gives 0.5; an unfired circle's heat instead falls to 0.3 as it closes.
        boolean fired = volley.fired(k);
        // A flare as the meteor leaves; a broken circle gutters out dull and grey instead.
        float flare = fired ? Mth.clamp(1.0F - Math.abs(age - MeteorVolleyEntity.firesAt(k)) / 3.0F, 0.0F, 1.0F) : 0.0F;
        float heat = fired ? 1.0F : 1.0F - 0.7F * close;
        float r = heat + flare, g = (fired ? 0.35F : 0.25F) * heat + 0.5F * flare, b = 0.08F * heat + 0.3F * flare;

        Vec3 center = MeteorVolleyEntity.circleCenter(k, eye, aim);
        Vector3f at = center.subtract(origin).toVector3f();
        Vector3f facing = aim.subtract(center).normalize().toVector3f();
        // Neighbouring circles turn opposite ways, 0.15 degrees per tick.
        float spin = age * 0.15F * (k % 2 == 0 ? 1.0F : -1.0F);
        // Peak flare widens the circle by a quarter.
        float radius = size * (1.0F + 0.25F * flare);
        GlowBatch.add(ModRenderTypes.skyGlow(UnderworldHandRenderer.HELL_CIRCLE), pose, (vc, m, n) ->
                GlowDraw.disc(vc, m, at, facing, radius, spin, r, g, b));
        // The inner disc is 60% as wide, turns the other way 1.7 times as fast and is a fifth
        // dimmer.
        GlowBatch.add(ModRenderTypes.skyGlow(UnderworldHandRenderer.HELL_CIRCLE), pose, (vc, m, n) ->
                GlowDraw.disc(vc, m, at, facing, radius * 0.6F, -spin * 1.7F, r * 0.8F, g * 0.8F, b * 0.8F));
    }

    /** The reticle on the mark: wide and faint when first set, tight and bright while locked. */
    private void mark(MeteorVolleyEntity volley, float age, float partialTick, Vec3 aim, Vec3 origin,
                      PoseStack pose) {
        // Blends reticleBefore toward reticle by partialTick.
        float lock = Mth.lerp(partialTick, volley.reticleBefore, volley.reticle);
        float show = Mth.clamp(age / MeteorVolleyEntity.APPEAR_TICKS, 0.0F, 1.0F) * lock;
        // && binds first: the reticle hides when barely visible, or once the cast has fizzled
        // unless a target is still locked.
        if (show <= 0.02F || volley.fizzledAt() >= 0 && !volley.isLocked()) {
            return;
        }
        Vec3 at = aim.subtract(origin);
        // Shrinks as the lock firms: for a target 0.6 wide, lock 0 gives 0.48 + 0.3 + 1.2 = 1.98
        // and lock 1 gives 0.78.
        float radius = volley.targetWidth() * 0.8F + 0.3F + (1.0F - lock) * 1.2F;
        float pulse = 0.75F + 0.25F * Mth.sin(age * 0.3F);
        pose.pushPose();
        pose.translate(at.x, at.y, at.z);
        pose.mulPose(entityRenderDispatcher.cameraOrientation());
        pose.mulPose(Axis.ZP.rotationDegrees(age * 4.0F));
        // The xray type shows the reticle through walls; the disc lies in the XY plane facing +Z,
        // which the camera rotation turns toward the viewer.
        GlowBatch.add(ModRenderTypes.skyGlowXray(RETICLE), pose, (vc, m, n) ->
                GlowDraw.disc(vc, m, new Vector3f(), new Vector3f(0.0F, 0.0F, 1.0F), radius, 0.0F,
                        pulse * show, 0.3F * pulse * show, 0.1F * show));
        pose.popPose();
    }

    @Override
    public ResourceLocation getTextureLocation(MeteorVolleyEntity volley) {
        // The circles and reticle bring their textures through their own render types.
        return TextureAtlas.LOCATION_BLOCKS;
    }
}
