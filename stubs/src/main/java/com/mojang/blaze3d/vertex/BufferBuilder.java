// Stand-in for Minecraft 1.21.1's com.mojang.blaze3d.vertex.BufferBuilder: keeps the vertices it is given as a list.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

public class BufferBuilder implements VertexConsumer {
    /** One vertex: x, y, z, r, g, b, a (0-255), u, v, overlay, light, nx, ny, nz. */
    public record Vertex(float x, float y, float z, int r, int g, int b, int a, float u, float v,
                         int overlay, int light, float nx, float ny, float nz) {}

    private final List<float[]> raw = new ArrayList<>();
    private float[] current;

    public BufferBuilder() {}

    @Override public VertexConsumer addVertex(float x, float y, float z) {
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

    public int vertexCount() { return raw.size(); }
    public List<Vertex> vertices() {
        List<Vertex> out = new ArrayList<>(raw.size());
        for (float[] f : raw) out.add(new Vertex(f[0], f[1], f[2], (int) f[3], (int) f[4], (int) f[5], (int) f[6],
                f[7], f[8], (int) f[9], (int) f[10], f[11], f[12], f[13]));
        return out;
    }
    public void clear() { raw.clear(); current = null; }
}
