// Stand-in for Minecraft 1.21.1's net.minecraft.client.renderer.MultiBufferSource: BufferSource records the vertices per RenderType.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType type);

    class BufferSource implements MultiBufferSource {
        private final Map<RenderType, BufferBuilder> building = new LinkedHashMap<>();
        private final Map<RenderType, List<BufferBuilder.Vertex>> drawn = new LinkedHashMap<>();

        public BufferSource() {}

        @Override public VertexConsumer getBuffer(RenderType type) {
            // Unlike Minecraft, getBuffer also checks the type's texture, logging a mod texture
            // that the classpath lacks.
            type.checkTexture();
            return building.computeIfAbsent(type, t -> new BufferBuilder());
        }
        /**
         * Unlike Minecraft, which uploads and draws the batch's mesh, this only runs the type's
         * setup and clear around copying its vertices into the drawn map. That map keeps growing
         * until reset.
         */
        public void endBatch(RenderType type) {
            BufferBuilder b = building.remove(type);
            if (b == null) return;
            type.setupRenderState();
            drawn.computeIfAbsent(type, t -> new ArrayList<>()).addAll(b.vertices());
            type.clearRenderState();
        }
        public void endBatch() { for (RenderType t : new ArrayList<>(building.keySet())) endBatch(t); }

        /** What was drawn since the last {@link #reset()}: vertices per render type. */
        public Map<RenderType, List<BufferBuilder.Vertex>> drawn() { return drawn; }
        public int vertexCount(RenderType type) { List<?> l = drawn.get(type); return l == null ? 0 : l.size(); }
        public void reset() { building.clear(); drawn.clear(); }
    }
}
