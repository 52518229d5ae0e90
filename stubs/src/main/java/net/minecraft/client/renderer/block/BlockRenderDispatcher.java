// Stand-in for Minecraft 1.21.1's net.minecraft.client.renderer.block.BlockRenderDispatcher: a block drawn from its model (a full cube if it has none).
package net.minecraft.client.renderer.block;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.block.model.ItemTransforms;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.client.resources.model.SimpleBakedModel;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.model.data.ModelData;
import org.jetbrains.annotations.Nullable;

public class BlockRenderDispatcher {
    private final ModelManager models;
    private final Map<Block, BakedModel> blockModels = new HashMap<>();

    public BlockRenderDispatcher(ModelManager models) { this.models = models; }

    public BakedModel getBlockModel(BlockState state) {
        // Unlike Minecraft's per-state models, models are cached per block, so every state of a
        // block shares one model. Vanilla blocks always get a full cube textured from the block
        // atlas.
        return blockModels.computeIfAbsent(state.getBlock(), block -> {
            ResourceLocation id = BuiltInRegistries.BLOCK.getKey(block);
            BakedModel baked = "minecraft".equals(id.getNamespace()) ? null
                    : models.bake(ResourceLocation.fromNamespaceAndPath(id.getNamespace(), "block/" + id.getPath()));
            if (baked != null) return baked;
            var sprite = models.getAtlas(TextureAtlas.LOCATION_BLOCKS).getSprite(ResourceLocation.fromNamespaceAndPath(id.getNamespace(), "block/" + id.getPath()));
            List<BakedQuad> cube = new ArrayList<>();
            for (Direction d : Direction.values()) cube.add(ModelManager.quad(new float[] {0, 0, 0}, new float[] {16, 16, 16}, d, 0, sprite));
            return new SimpleBakedModel(List.copyOf(cube), true, true, sprite, ItemTransforms.NO_TRANSFORMS);
        });
    }

    public void renderSingleBlock(BlockState state, PoseStack pose, MultiBufferSource buffers, int light, int overlay,
                                  ModelData modelData, @Nullable RenderType renderType) {
        // Minecraft also draws ENTITYBLOCK_ANIMATED shapes through its item renderer; this stub
        // draws nothing for them.
        if (state.getRenderShape() != RenderShape.MODEL) return;
        BakedModel model = getBlockModel(state);
        VertexConsumer buffer = buffers.getBuffer(renderType != null ? renderType : RenderType.entityCutout(TextureAtlas.LOCATION_BLOCKS));
        RandomSource random = RandomSource.create(42L);
        List<BakedQuad> quads = new ArrayList<>(model.getQuads(state, null, random));
        for (Direction d : Direction.values()) quads.addAll(model.getQuads(state, d, random));
        for (BakedQuad quad : quads) {
            buffer.putBulkData(pose.last(), quad, 1.0F, 1.0F, 1.0F, 1.0F, light, overlay);
        }
    }
}
