// Stand-in for Minecraft 1.21.1's net.minecraft.client.renderer.culling.Frustum: a view box around the camera.
package net.minecraft.client.renderer.culling;

import net.minecraft.world.phys.AABB;

public class Frustum {
    private double camX, camY, camZ;
    private final double range;
    public Frustum(double range) { this.range = range; }
    public void prepare(double x, double y, double z) { camX = x; camY = y; camZ = z; }
    /**
     * The view direction is ignored here. A box passes if it overlaps the cube of half-width range
     * around the camera, unlike Minecraft's plane test.
     */
    public boolean isVisible(AABB box) {
        return box.maxX >= camX - range && box.minX <= camX + range && box.maxY >= camY - range
                && box.minY <= camY + range && box.maxZ >= camZ - range && box.minZ <= camZ + range;
    }
}
