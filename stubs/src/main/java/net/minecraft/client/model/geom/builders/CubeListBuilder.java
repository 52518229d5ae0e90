// Stand-in for Minecraft 1.21.1's net.minecraft.client.model.geom.builders.CubeListBuilder: boxes with their texture offsets.
package net.minecraft.client.model.geom.builders;

import java.util.ArrayList;
import java.util.List;

public class CubeListBuilder {
    record CubeDefinition(int u, int v, float x, float y, float z, float dx, float dy, float dz, CubeDeformation grow, boolean mirror) {}

    final List<CubeDefinition> cubes = new ArrayList<>();
    private int xTexOffs, yTexOffs;
    private boolean mirror;

    public static CubeListBuilder create() { return new CubeListBuilder(); }
    public CubeListBuilder texOffs(int u, int v) { xTexOffs = u; yTexOffs = v; return this; }
    public CubeListBuilder mirror() { return mirror(true); }
    public CubeListBuilder mirror(boolean mirror) { this.mirror = mirror; return this; }
    public CubeListBuilder addBox(float x, float y, float z, float dx, float dy, float dz) {
        return addBox(x, y, z, dx, dy, dz, CubeDeformation.NONE);
    }
    public CubeListBuilder addBox(float x, float y, float z, float dx, float dy, float dz, CubeDeformation grow) {
        cubes.add(new CubeDefinition(xTexOffs, yTexOffs, x, y, z, dx, dy, dz, grow, mirror));
        return this;
    }
}
