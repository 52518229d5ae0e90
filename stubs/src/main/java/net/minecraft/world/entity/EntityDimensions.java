// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.EntityDimensions: plain, for running JalnoVel here.
package net.minecraft.world.entity;

import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Unlike the 1.21.1 record, this one has no attachments component, so no attachment points pass
 * through withEyeHeight or scale.
 */
public record EntityDimensions(float width, float height, float eyeHeight, boolean fixed) {
    public static EntityDimensions scalable(float w, float h) { return new EntityDimensions(w, h, h * 0.85f, false); }
    public EntityDimensions withEyeHeight(float eye) { return new EntityDimensions(width, height, eye, fixed); }
    public EntityDimensions scale(float f) { return scale(f, f); }
    public EntityDimensions scale(float w, float h) {
        return fixed || w == 1.0f && h == 1.0f ? this : new EntityDimensions(width * w, height * h, eyeHeight * h, false);
    }
    public AABB makeBoundingBox(Vec3 pos) { return makeBoundingBox(pos.x, pos.y, pos.z); }
    public AABB makeBoundingBox(double x, double y, double z) {
        float r = width / 2.0f;
        return new AABB(x - r, y, z - r, x + r, y + height, z + r);
    }
}
