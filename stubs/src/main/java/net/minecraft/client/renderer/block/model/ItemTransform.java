// Stand-in for Minecraft 1.21.1's net.minecraft.client.renderer.block.model.ItemTransform: rotation, translation, scale.
package net.minecraft.client.renderer.block.model;

import com.mojang.blaze3d.vertex.PoseStack;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public class ItemTransform {
    public static final ItemTransform NO_TRANSFORM = new ItemTransform(new Vector3f(), new Vector3f(), new Vector3f(1, 1, 1));
    public final Vector3f rotation, translation, scale;
    public ItemTransform(Vector3f rotation, Vector3f translation, Vector3f scale) {
        this.rotation = rotation; this.translation = translation; this.scale = scale;
    }
    public void apply(boolean leftHand, PoseStack pose) {
        if (this == NO_TRANSFORM) return;
        float s = leftHand ? -1 : 1;
        pose.translate(s * translation.x(), translation.y(), translation.z());
        float d = (float) Math.PI / 180F;
        pose.mulPose(new Quaternionf().rotationXYZ(rotation.x() * d, s * rotation.y() * d, s * rotation.z() * d));
        pose.scale(scale.x(), scale.y(), scale.z());
    }
}
