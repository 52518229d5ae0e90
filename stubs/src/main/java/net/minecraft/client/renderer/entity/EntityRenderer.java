// Stand-in for Minecraft 1.21.1's net.minecraft.client.renderer.entity.EntityRenderer.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public abstract class EntityRenderer<T extends Entity> {
    protected final EntityRenderDispatcher entityRenderDispatcher;

    protected EntityRenderer(EntityRendererProvider.Context context) {
        this.entityRenderDispatcher = context.getEntityRenderDispatcher();
    }

    public final int getPackedLightCoords(T entity, float partialTick) {
        // Unlike Minecraft, which samples at the entity's light probe position, this samples at
        // its interpolated position.
        BlockPos pos = BlockPos.containing(entity.getPosition(partialTick));
        return LightTexture.pack(getBlockLightLevel(entity, pos), getSkyLightLevel(entity, pos));
    }
    /**
     * Sky light here comes from the LevelRenderer stub: 15 under open sky, else 0. Block light
     * counts only the block at pos itself, not light spread from nearby sources.
     */
    protected int getSkyLightLevel(T entity, BlockPos pos) { return LightTexture.sky(LevelRenderer.getLightColor(entity.level(), pos)); }
    protected int getBlockLightLevel(T entity, BlockPos pos) {
        return entity.isOnFire() ? 15 : LightTexture.block(LevelRenderer.getLightColor(entity.level(), pos));
    }

    public boolean shouldRender(T entity, Frustum frustum, double camX, double camY, double camZ) {
        if (!entity.shouldRenderAtSqrDistance(entity.distanceToSqr(camX, camY, camZ))) return false;
        // Unlike Minecraft, a leash holder never makes an off-screen entity render, and empty
        // boxes are not widened.
        return entity.noCulling || frustum.isVisible(entity.getBoundingBox().inflate(0.5));
    }
    public Vec3 getRenderOffset(T entity, float partialTick) { return Vec3.ZERO; }

    /**
     * Draws nothing, where Minecraft's base render draws the name tag when one should show.
     */
    public void render(T entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource buffers, int packedLight) {}
    public abstract ResourceLocation getTextureLocation(T entity);
}
