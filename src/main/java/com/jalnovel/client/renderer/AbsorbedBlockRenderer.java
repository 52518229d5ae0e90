/*
 * An entity renderer that draws an absorbed-block entity as a spinning, scaled copy of the block
 * state it carries, using the block render dispatcher taken from the renderer context. Nothing is
 * drawn for air or for a near-zero scale.
 */
package com.jalnovel.client.renderer;

import com.jalnovel.entity.AbsorbedBlockEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.model.data.ModelData;

/** Draws an absorbed block as it flies to its target, tumbling and shrinking to its visual scale. */
public class AbsorbedBlockRenderer extends EntityRenderer<AbsorbedBlockEntity> {

    private final BlockRenderDispatcher blocks;

    public AbsorbedBlockRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.blocks = context.getBlockRenderDispatcher();
    }

    @Override
    public void render(AbsorbedBlockEntity entity, float yaw, float partialTick, PoseStack pose,
                       MultiBufferSource buffers, int light) {
        BlockState state = entity.getBlockState();
        float scale = entity.visualScale();
        // Drawing is skipped for air and for scales of 0.01 or less.
        if (state.isAir() || scale <= 0.01f) return;

        float age = entity.tickCount + partialTick;
        pose.pushPose();
        // The entity stands at the block's centre; spin about that centre.
        pose.mulPose(Axis.YP.rotationDegrees(age * 14f + entity.getId() * 37f));
        pose.mulPose(Axis.XP.rotationDegrees(age * 9f));
        pose.scale(scale, scale, scale);
        // The shift comes after the scale, so it is half a scaled block. That centres the 0-to-1
        // block model on the entity at any scale.
        pose.translate(-0.5f, -0.5f, -0.5f);
        blocks.renderSingleBlock(state, pose, buffers, light, OverlayTexture.NO_OVERLAY, ModelData.EMPTY, null);
        pose.popPose();

        // super draws the base renderer's extras, such as a name tag.
        super.render(entity, yaw, partialTick, pose, buffers, light);
    }

    @Override
    public ResourceLocation getTextureLocation(AbsorbedBlockEntity entity) {
        // Points to the block atlas, where block model textures live.
        return TextureAtlas.LOCATION_BLOCKS;
    }
}
