// Stand-in for Minecraft 1.21.1's com.mojang.blaze3d.vertex.BufferBuilder: keeps the vertices it is given as a list.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

public class BufferBuilder implements VertexConsumer {
    /** One vertex: x, y, z, r, g, b (0-255). */
    public record Vertex(float x, float y, float z, int r, int g, int b) {}

    private final List<float[]> raw = new ArrayList<>();
    private float[] current;

    public BufferBuilder() {}

    @Override public VertexConsumer addVertex(float x, float y, float z) {
        // Unset elements keep these defaults (opaque white, normal 0, 1, 0); Minecraft's
        // BufferBuilder has none and throws when a vertex misses its format's elements.
        current = new float[] {x, y, z, 255, 255, 255, 255, 0, 0, 0, 0, 0, 1, 0};
        raw.add(current);
        return this;
    }
    private BufferBuilder set(int i, float... values) {
        if (current == null) throw new IllegalStateException("Not building a vertex");
        System.arraycopy(values, 0, current, i, values.length);
        return this;
    }
    @Override public VertexConsumer setColor(int r, int g, int b, int a) { return set(3, r, g, b, a); }
    @Override public VertexConsumer setUv(float u, float v) { return set(7, u, v); }
    @Override public VertexConsumer setUv1(int u, int v) { return set(9, u | v << 16); }
    @Override public VertexConsumer setUv2(int u, int v) { return set(10, u | v << 16); }
    @Override public VertexConsumer setNormal(float x, float y, float z) { return set(11, x, y, z); }

    public List<Vertex> vertices() {
        List<Vertex> out = new ArrayList<>(raw.size());
        for (float[] f : raw) out.add(new Vertex(f[0], f[1], f[2], (int) f[3], (int) f[4], (int) f[5]));
        return out;
    }
}
