package com.jalnovel.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;

/**
 * A buffer source that tints everything drawn through it: vertex colours are multiplied by
 * {@code body}, or by {@code glowing} for the emissive types (eyes and emissive layers).
 */
public class TintedBuffers implements MultiBufferSource {
    private final MultiBufferSource buffers;
    private final float[] body;
    private final float[] glowing;

    public TintedBuffers(MultiBufferSource buffers, float[] body, float[] glowing) {
        this.buffers = buffers;
        this.body = body;
        this.glowing = glowing;
    }

    @Override
    public VertexConsumer getBuffer(RenderType type) {
        String name = type.toString();
        boolean emissive = name.contains("eyes") || name.contains("emissive");
        return new Tinted(buffers.getBuffer(type), emissive ? glowing : body);
    }

    /** Passes every vertex on, its colour multiplied by the tint. */
    private record Tinted(VertexConsumer inner, float[] tint) implements VertexConsumer {
        @Override public VertexConsumer addVertex(float x, float y, float z) {
            inner.addVertex(x, y, z);
            return this;
        }

        @Override public VertexConsumer setColor(int r, int g, int b, int a) {
            inner.setColor((int) (r * tint[0]), (int) (g * tint[1]), (int) (b * tint[2]), a);
            return this;
        }

        @Override public VertexConsumer setUv(float u, float v) {
            inner.setUv(u, v);
            return this;
        }

        @Override public VertexConsumer setUv1(int u, int v) {
            inner.setUv1(u, v);
            return this;
        }

        @Override public VertexConsumer setUv2(int u, int v) {
            inner.setUv2(u, v);
            return this;
        }

        @Override public VertexConsumer setNormal(float x, float y, float z) {
            inner.setNormal(x, y, z);
            return this;
        }
    }
}
