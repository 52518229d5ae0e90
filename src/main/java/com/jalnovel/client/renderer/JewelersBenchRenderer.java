/*
 * A block entity renderer that draws the bench's displayed chain and amulet at the stand point of
 * the turned model. It repeats modelPoint's transform as pose steps: centre, turn by 180 minus the
 * facing yaw, then offset to the stand in pixels. Each item is then drawn by a helper with its own
 * lift, spin and scale, and the amulet bobs and spins on the shared client clock.
 */
package com.jalnovel.client.renderer;

import com.jalnovel.bench.JewelersBenchBlock;
import com.jalnovel.bench.JewelersBenchBlockEntity;
import com.jalnovel.client.ClientClock;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Draws what is on the bench's stand: the chain being worked on, hung from the stand, and a
 * finished amulet turning slowly just above it.
 */
public class JewelersBenchRenderer implements BlockEntityRenderer<JewelersBenchBlockEntity> {
    /** The stand, in pixels of the north-facing model (as JewelersBenchBlock.modelPoint takes them). */
    private static final float STAND_X = 8f, STAND_Y = 19f, STAND_Z = 8.75f;
    private static final float SCALE = 0.45f;

    private final ItemRenderer itemRenderer;

    public JewelersBenchRenderer(BlockEntityRendererProvider.Context ctx) {
        this.itemRenderer = ctx.getItemRenderer();
    }

    @Override
    public void render(JewelersBenchBlockEntity be, float partialTick, PoseStack pose, MultiBufferSource buffers,
                       int light, int overlay) {
        Level level = be.getLevel();
        // Nothing is drawn until the block entity has a level.
        if (level == null) {
            return;
        }
        Direction facing = be.getBlockState().getValue(JewelersBenchBlock.FACING);
        pose.pushPose();
        // These are the same steps as JewelersBenchBlock.modelPoint: move to the block centre,
        // turn, then offset to the stand. That keeps the items on the stand for every facing.
        pose.translate(0.5f, 0f, 0.5f);
        pose.mulPose(Axis.YP.rotationDegrees(180f - facing.toYRot()));
        pose.translate(STAND_X / 16f - 0.5f, STAND_Y / 16f, STAND_Z / 16f - 0.5f);

        ItemStack chain = be.displayedChain();
        ItemStack amulet = be.displayedAmulet();
        if (!chain.isEmpty()) {
            // The chain hangs 0.12 blocks below the stand point and does not spin.
            item(pose, buffers, level, chain, 0f, -0.12f, light);
        }
        if (!amulet.isEmpty()) {
            float time = ClientClock.time(partialTick);
            // The amulet turns 2 degrees per clock unit and bobs between 0.07 and 0.13 blocks
            // above the stand.
            item(pose, buffers, level, amulet, time * 2f, 0.1f + 0.03f * Mth.sin(time * 0.1f), light);
        }
        pose.popPose();
    }

    private void item(PoseStack pose, MultiBufferSource buffers, Level level, ItemStack stack, float spin,
                      float lift, int light) {
        pose.pushPose();
        pose.translate(0f, lift, 0f);
        pose.mulPose(Axis.YP.rotationDegrees(180f + spin));
        // The scale comes after the lift, so the lift stays in block units while the item shrinks
        // to 0.45 of its FIXED size.
        pose.scale(SCALE, SCALE, SCALE);
        itemRenderer.render(stack, ItemDisplayContext.FIXED, false, pose, buffers, light,
                OverlayTexture.NO_OVERLAY, itemRenderer.getModel(stack, level, null, 0));
        pose.popPose();
    }
}
