// Stand-in for Minecraft 1.21.1's net.minecraft.client.Camera: at the camera entity's eyes, turned as it looks.
package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public class Camera {
    private Vec3 position = Vec3.ZERO;
    private final Quaternionf rotation = new Quaternionf();
    private float xRot, yRot, roll;
    private Entity entity;
    private boolean detached;

    public void setup(Entity entity, boolean detached, boolean mirror, float partialTick) {
        this.entity = entity; this.detached = detached;
        setRotation(entity.getViewYRot(partialTick) + (mirror ? 180.0F : 0.0F), entity.getViewXRot(partialTick) * (mirror ? -1 : 1), 0.0F);
        Vec3 eye = entity.getEyePosition(partialTick);
        Vector3f look = getLookVector();
        // The detached camera is pulled back a fixed 4 blocks with no check against blocks in this
        // stub, unlike Minecraft, which shortens that distance where blocks are in the way.
        position = detached ? eye.subtract(look.x * 4.0, look.y * 4.0, look.z * 4.0) : eye;
    }
    public void setRotation(float yRot, float xRot, float roll) {
        this.yRot = yRot; this.xRot = xRot; this.roll = roll;
        rotation.rotationYXZ((float) Math.PI - yRot * ((float) Math.PI / 180F), -xRot * ((float) Math.PI / 180F), -roll * ((float) Math.PI / 180F));
    }
    public Vec3 getPosition() { return position; }
    public Quaternionf rotation() { return rotation; }
    public float getXRot() { return xRot; }
    public float getYRot() { return yRot; }
    public float getRoll() { return roll; }
    public Entity getEntity() { return entity; }
    public boolean isDetached() { return detached; }
    public Vector3f getLookVector() { return new Vector3f(0.0F, 0.0F, -1.0F).rotate(rotation); }
}
