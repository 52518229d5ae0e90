package com.jalnovel.client.renderer;

import com.jalnovel.entity.RockShellEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.List;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.model.data.ModelData;

/**
 * Draws the rocks of a forming shell in flight, tumbling from their sources to the owner.
 */
public class RockShellRenderer extends EntityRenderer<RockShellEntity> {

    /** Scale of each rock while in flight. */
    private static final float ROCK_SIZE = 0.22f;

    private final BlockRenderDispatcher blocks;

    public RockShellRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.blocks = context.getBlockRenderDispatcher();
    }

    @Override
    public void render(RockShellEntity shell, float yaw, float pt, PoseStack poseStack,
            MultiBufferSource buffers, int light) {
        Entity victim = shell.owner();
        List<RockShellEntity.Source> sources = shell.sources();
        float age = shell.tickCount + pt;

        // This guard also protects the modulo on sources.size() below from an empty list.
        if (victim == null || sources.isEmpty()) return;
        // Nothing left in flight once the last piece has formed.
        if (age > RockShellEntity.formsAt(RockShellEntity.PIECES - 1)) return;

        // Interpolated positions keep the rocks in step with the owner between ticks.
        Vec3 victimAt = victim.getPosition(pt);
        // Flight positions are in world space; subtract the shell's own position so every piece is
        // drawn relative to the entity's origin.
        Vec3 self = shell.getPosition(pt);
        // Living owners use body yaw blended between the previous and current tick; other entities
        // use their plain yaw.
        float bodyYaw = victim instanceof LivingEntity living
                ? Mth.rotLerp(pt, living.yBodyRotO, living.yBodyRot)
                : victim.getYRot();

        for (int i = 0; i < RockShellEntity.PIECES; i++) {
            // Each rock flies for 14 ticks from its launch time; e.g. launchAt 5, age 12 gives t =
            // 0.5.
            float t = (age - RockShellEntity.launchAt(i)) / 14f;
            if (t <= 0f || t >= 1f) continue; // not launched yet, or already landed

            // Sources repeat when there are fewer sources than pieces.
            RockShellEntity.Source source = sources.get(i % sources.size());
            Vec3 at = RockShellEntity.flightPosition(source, i, age, victimAt, bodyYaw).subtract(self);

            poseStack.pushPose();
            poseStack.translate(at.x, at.y, at.z);
            // Tumble rather than slide: it is a chunk of rock, and the spin is what makes the
            // launch read as thrown weight instead of a blinking marker.
            poseStack.mulPose(Axis.YP.rotationDegrees(age * 25f + i * 40f));
            // The second axis spins at 18 degrees per tick, so the tumble is not a flat turntable
            // spin.
            poseStack.mulPose(Axis.XP.rotationDegrees(age * 18f));
            poseStack.scale(ROCK_SIZE, ROCK_SIZE, ROCK_SIZE);
            // Centres the unit block on the flight point after scaling.
            poseStack.translate(-0.5f, -0.5f, -0.5f);
            blocks.renderSingleBlock(source.state(), poseStack, buffers, light,
                    OverlayTexture.NO_OVERLAY, ModelData.EMPTY, null);
            poseStack.popPose();
        }

        super.render(shell, yaw, pt, poseStack, buffers, light);
    }

    @Override
    public boolean shouldRender(RockShellEntity shell, Frustum frustum,
                                double camX, double camY, double camZ) {
        // Nothing to draw without an owner.
        return shell.owner() != null && super.shouldRender(shell, frustum, camX, camY, camZ);
    }

    @Override
    public ResourceLocation getTextureLocation(RockShellEntity shell) {
        // Rocks are drawn as block models, so the texture is the block atlas.
        return TextureAtlas.LOCATION_BLOCKS;
    }
}
