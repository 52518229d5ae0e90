// Stand-in for Minecraft 1.21.1's net.minecraft.client.renderer.entity.ItemRenderer: draws an item's baked model with its colours.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.color.item.ItemColors;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import org.jetbrains.annotations.Nullable;

/**
 * A model flagged as a custom renderer draws nothing in this stub; the game passes such items to
 * its own special item renderer.
 */
public class ItemRenderer {
    private final ModelManager models;
    private final ItemColors itemColors;

    public ItemRenderer(ModelManager models, ItemColors itemColors) { this.models = models; this.itemColors = itemColors; }

    public BakedModel getModel(ItemStack stack, @Nullable Level level, @Nullable LivingEntity entity, int seed) {
        BakedModel model = models.getModel(ModelResourceLocation.inventory(BuiltInRegistries.ITEM.getKey(stack.getItem())));
        BakedModel resolved = model.getOverrides().resolve(model, stack, level instanceof ClientLevel c ? c : null, entity, seed);
        return resolved == null ? models.getMissingModel() : resolved;
    }

    public void render(ItemStack stack, ItemDisplayContext context, boolean leftHand, PoseStack pose, MultiBufferSource buffers,
                       int light, int overlay, BakedModel model) {
        if (stack.isEmpty()) return;
        pose.pushPose();
        model = model.applyTransform(context, pose, leftHand);
        pose.translate(-0.5F, -0.5F, -0.5F);
        if (!model.isCustomRenderer()) {
            // Every item here uses the translucent entity render type on the block atlas, while
            // the game chooses the render type per item.
            VertexConsumer buffer = getFoilBufferDirect(buffers, RenderType.entityTranslucent(TextureAtlas.LOCATION_BLOCKS), true, stack.hasFoil());
            RandomSource random = RandomSource.create();
            for (Direction side : Direction.values()) renderQuads(pose, buffer, model.getQuads(null, side, random), stack, light, overlay);
            renderQuads(pose, buffer, model.getQuads(null, null, random), stack, light, overlay);
        }
        pose.popPose();
    }
    private void renderQuads(PoseStack pose, VertexConsumer buffer, java.util.List<BakedQuad> quads, ItemStack stack, int light, int overlay) {
        for (BakedQuad quad : quads) {
            int color = quad.isTinted() ? itemColors.getColor(stack, quad.getTintIndex()) : -1;
            buffer.putBulkData(pose.last(), quad, (color >> 16 & 255) / 255F, (color >> 8 & 255) / 255F, (color & 255) / 255F,
                    (color >>> 24) / 255F, light, overlay);
        }
    }
    /**
     * This stub ignores noEntity and foil, so enchanted items get no glint layer, unlike the game.
     */
    public static VertexConsumer getFoilBufferDirect(MultiBufferSource buffers, RenderType type, boolean noEntity, boolean foil) {
        return buffers.getBuffer(type);
    }
}
