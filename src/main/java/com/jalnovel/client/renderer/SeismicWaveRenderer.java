package com.jalnovel.client.renderer;

import com.jalnovel.entity.SeismicWaveEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.client.model.data.ModelData;

import org.joml.Vector3f;

/** Draws the seismic wave. The debris is the wave's own blocks, lifted off the ground and
 *  tipped toward where the shockwave is travelling. */
public class SeismicWaveRenderer extends EntityRenderer<SeismicWaveEntity> {

    /** Below this lift a column draws nothing. */
    private static final float MIN_LIFT = 0.03f;

    private final BlockRenderDispatcher blocks;

    public SeismicWaveRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        blocks = ctx.getBlockRenderDispatcher();
    }

    @Override
    public void render(SeismicWaveEntity entity, float yaw, float partialTick,
                       PoseStack pose, MultiBufferSource buffers, int packedLight) {

        float age = entity.tickCount + partialTick;
        double ox = entity.getX(), oy = entity.getY(), oz = entity.getZ();

        for (SeismicWaveEntity.Column c : entity.columns()) {
            float lift = entity.lift(c.distance(), age);
            // Columns barely off the ground are skipped, not drawn flat.
            if (lift < MIN_LIFT) continue;

            BlockPos p = c.pos();
            // Position is relative to the entity.
            float x = (float) (p.getX() + 0.5 - ox);
            float z = (float) (p.getZ() + 0.5 - oz);

            // Tip the piece toward where the shockwave is heading. Rotating about the horizontal
            // axis perpendicular to the travel direction makes it lean forward as it is thrown.
            float dist = Math.max(0.01f, c.distance());
            // The outward direction (x, z) turned 90° in the horizontal plane gives the tipping
            // axis.
            float perpX = -z / dist, perpZ = x / dist;
            // A column 1 block behind the front with lift 0.5 tips 11°. Columns ahead of the front
            // tip the other way.
            float tilt = (c.distance() - entity.front(age)) * lift * -22.0f;

            pose.pushPose();
            // Rotate about the block centre, then shift back half a block, because the block model
            // spans 0..1.
            pose.translate(x, p.getY() - oy + lift + 0.5, z);
            pose.mulPose(Axis.of(new Vector3f(perpX, 0, perpZ)).rotationDegrees(tilt));
            pose.translate(-0.5f, -0.5f, -0.5f);

            blocks.renderSingleBlock(c.state(), pose, buffers, c.light(), OverlayTexture.NO_OVERLAY,
                    ModelData.EMPTY, null);
            pose.popPose();
        }

        super.render(entity, yaw, partialTick, pose, buffers, packedLight);
    }

    @Override
    public boolean shouldRender(SeismicWaveEntity e, Frustum f, double x, double y, double z) {
        // Columns are culled together with the entity's culling box.
        return f.isVisible(e.getBoundingBoxForCulling());
    }

    @Override
    public ResourceLocation getTextureLocation(SeismicWaveEntity e) {
        return TextureAtlas.LOCATION_BLOCKS;
    }
}
