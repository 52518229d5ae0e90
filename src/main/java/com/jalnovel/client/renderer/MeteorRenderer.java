/*
 * Each frame the rock is spun about two axes from an interpolated age, scaled to the hitbox width
 * and drawn at full brightness, then a two-layer halo is queued into GlowBatch under the camera's
 * orientation. Seeking meteors get a second pass once the pose stack is back at the entity origin:
 * their stored trail and aim point become offsets from the interpolated position and are queued as
 * ribbons and a spinning burst. Every push has a matching pop, so the pose handed to the base
 * render is unchanged.
 */
package com.jalnovel.client.renderer;

import com.jalnovel.JalnoVel;
import com.jalnovel.entity.MeteorEntity;
import com.jalnovel.entity.SeekingMeteorEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * Draws a meteor: the tumbling rock, full bright, inside a flickering halo. A seeking meteor also
 * drags a tapered fire trail through its past positions and, while guided, marks the point it
 * steers toward.
 */
public class MeteorRenderer extends EntityRenderer<MeteorEntity> {
    private static final ResourceLocation TEXTURE = JalnoVel.id("textures/entity/meteor.png");

    private final MeteorModel model;

    public MeteorRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.model = new MeteorModel(context.bakeLayer(MeteorModel.LAYER));
    }

    @Override
    public void render(MeteorEntity meteor, float yaw, float partialTick, PoseStack pose,
                       MultiBufferSource buffers, int light) {
        float age = meteor.tickCount + partialTick;
        float middle = meteor.getBbHeight() * 0.5F;
        // MeteorModel.SIZE is in model pixels, so SIZE / 16 is the model's width in blocks;
        // dividing the hitbox width by it makes the drawn rock as wide as the hitbox, e.g. SIZE 8
        // and width 1.0 give scale 2.
        float scale = meteor.getBbWidth() / (MeteorModel.SIZE / 16.0F);
        // Swings between 0.6 and 1.0; adding the entity id shifts the phase, so meteors side by
        // side do not pulse together.
        float flicker = 0.8F + 0.2F * Mth.sin(age * 1.7F + meteor.getId());

        // The outer push keeps the mid-height offset for both rock and halo; the inner one keeps
        // the spin and scale off the halo.
        pose.pushPose();
        pose.translate(0.0F, middle, 0.0F);
        pose.pushPose();
        pose.mulPose(Axis.YP.rotationDegrees(age * 9.0F));
        pose.mulPose(Axis.XP.rotationDegrees(age * 13.0F));
        pose.scale(scale, scale, scale);
        // FULL_BRIGHT ignores the world light passed in, so the rock glows in the dark.
        model.renderToBuffer(pose, buffers.getBuffer(model.renderType(TEXTURE)), LightTexture.FULL_BRIGHT,
                OverlayTexture.NO_OVERLAY);
        pose.popPose();

        // The halo faces the camera.
        pose.pushPose();
        pose.mulPose(entityRenderDispatcher.cameraOrientation());
        float halo = meteor.getBbWidth() * 1.6F;
        GlowBatch.add(ModRenderTypes.GLOW, pose, (vc, m, n) -> {
            GlowDraw.starburst(vc, m, halo * flicker, 0.6F, 1.0F, 0.45F, 0.1F, 0.8F);
            GlowDraw.starburst(vc, m, halo * 0.5F, 0.8F, 1.0F, 0.85F, 0.5F, 0.9F * flicker);
        });
        pose.popPose();
        pose.popPose();

        // Drawn after both pops, so the pose is at the entity's feet again; that is why the
        // trail's first point is lifted by half the height.
        if (meteor instanceof SeekingMeteorEntity seeking) {
            seeking(seeking, partialTick, pose);
        }
        super.render(meteor, yaw, partialTick, pose, buffers, light);
    }

    /** The trail through the past positions, and the aim while the meteor is guided. */
    private void seeking(SeekingMeteorEntity meteor, float partialTick, PoseStack pose) {
        Vec3 origin = meteor.getPosition(partialTick);
        Vec3 camera = entityRenderDispatcher.camera.getPosition().subtract(origin);
        Vector3f eye = camera.toVector3f();
        boolean guided = meteor.isGuided();
        float r = 1.0F, g = guided ? 0.5F : 0.3F, b = guided ? 0.12F : 0.05F;

        List<Vector3f> points = new ArrayList<>();
        points.add(new Vector3f(0.0F, meteor.getBbHeight() * 0.5F, 0.0F));
        // The trail is read up to its first null; since the head point is the meteor's centre, a
        // single past position already gives the two points a ribbon needs.
        for (Vec3 past : meteor.trail) {
            if (past == null) {
                break;
            }
            points.add(past.subtract(origin).toVector3f());
        }
        if (points.size() >= 2) {
            Vector3f[] trail = points.toArray(new Vector3f[0]);
            float width = meteor.getBbWidth() * 0.6F;
            GlowBatch.add(ModRenderTypes.GLOW, pose, (vc, m, n) -> {
                GlowDraw.taperedRibbon(vc, m, trail, eye, width, r, g, b, 0.7F);
                GlowDraw.taperedRibbon(vc, m, trail, eye, width * 0.4F, 1.0F, 0.9F, 0.6F, 0.8F);
            });
        }

        if (guided) {
            Vec3 aim = meteor.aim().subtract(origin);
            // Six degrees per tick, one full turn every 60 ticks.
            float spin = (meteor.tickCount + partialTick) * 6.0F;
            pose.pushPose();
            pose.translate(aim.x, aim.y, aim.z);
            pose.mulPose(entityRenderDispatcher.cameraOrientation());
            pose.mulPose(Axis.ZP.rotationDegrees(spin));
            GlowBatch.add(ModRenderTypes.GLOW, pose, (vc, m, n) ->
                    GlowDraw.starburst(vc, m, 0.45F, 0.3F, 1.0F, 0.35F, 0.1F, 0.6F));
            pose.popPose();
        }
    }

    @Override
    public ResourceLocation getTextureLocation(MeteorEntity meteor) {
        return TEXTURE;
    }
}
