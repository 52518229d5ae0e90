// Stand-in for Minecraft 1.21.1's net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher.
package net.minecraft.client.renderer.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.Map;
import net.minecraft.client.Camera;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.phys.Vec3;
import org.jetbrains.annotations.Nullable;

public class BlockEntityRenderDispatcher {
    private Map<BlockEntityType<?>, BlockEntityRenderer<?>> renderers = Map.of();
    public Camera camera;

    public void onResourceManagerReload(BlockEntityRendererProvider.Context context) {
        renderers = BlockEntityRenderers.createEntityRenderers(context);
    }
    public void prepare(Camera camera) { this.camera = camera; }

    @SuppressWarnings("unchecked")
    @Nullable public <E extends BlockEntity> BlockEntityRenderer<E> getRenderer(E blockEntity) {
        return (BlockEntityRenderer<E>) renderers.get(blockEntity.getType());
    }
    /** Draws the block entity relative to the camera, if it has a renderer and is in view. */
    public <E extends BlockEntity> boolean render(E blockEntity, float partialTick, PoseStack pose, MultiBufferSource buffers) {
        BlockEntityRenderer<E> renderer = getRenderer(blockEntity);
        if (renderer == null || blockEntity.getLevel() == null) return false;
        Vec3 cam = camera.getPosition();
        // This stub skips the distance check for off-screen renderers, while the game's dispatcher
        // tests only shouldRender and also checks the type is valid for the block state.
        if (!renderer.shouldRenderOffScreen(blockEntity) && !renderer.shouldRender(blockEntity, cam)) return false;
        pose.pushPose();
        // This stub moves to camera-relative coordinates itself and returns whether it drew, while
        // in the game the level renderer translates first and this method returns nothing.
        pose.translate(blockEntity.getBlockPos().getX() - cam.x, blockEntity.getBlockPos().getY() - cam.y, blockEntity.getBlockPos().getZ() - cam.z);
        renderer.render(blockEntity, partialTick, pose, buffers, LevelRenderer.getLightColor(blockEntity.getLevel(), blockEntity.getBlockPos()),
                OverlayTexture.NO_OVERLAY);
        pose.popPose();
        return true;
    }
}
