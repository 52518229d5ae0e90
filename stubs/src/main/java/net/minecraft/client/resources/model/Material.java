// Stand-in for Minecraft 1.21.1's net.minecraft.client.resources.model.Material: a sprite in an atlas.
package net.minecraft.client.resources.model;

import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.function.Function;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

public record Material(ResourceLocation atlasLocation) {
    public VertexConsumer buffer(MultiBufferSource buffers, Function<ResourceLocation, RenderType> type) {
        // Unlike Minecraft, no sprite is named or wrapped around the buffer.
        return buffers.getBuffer(type.apply(atlasLocation));
    }
}
