// Stand-in for Minecraft 1.21.1's net.minecraft.client.model.HumanoidArmorModel.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.world.entity.LivingEntity;

public class HumanoidArmorModel<T extends LivingEntity> extends HumanoidModel<T> {
    public HumanoidArmorModel(ModelPart root) { super(root); }
    /**
     * Legs keep createMesh's boxes; Minecraft shrinks them by 0.1.
     */
    public static MeshDefinition createBodyLayer(CubeDeformation d) { return HumanoidModel.createMesh(d, 0.0F); }
}
