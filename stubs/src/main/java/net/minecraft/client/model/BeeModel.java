// Stand-in for Minecraft 1.21.1's net.minecraft.client.model.BeeModel: body, stinger and wings.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;

public class BeeModel<T extends LivingEntity> extends HierarchicalModel<T> {
    private final ModelPart root, rightWing, leftWing;
    public BeeModel(ModelPart root) {
        this.root = root;
        ModelPart body = root.getChild("bone").getChild("body");
        rightWing = body.getChild("right_wing"); leftWing = body.getChild("left_wing");
    }
    /**
     * This layer has no legs or antennae, and the stinger is a box of the body rather than its own
     * part.
     */
    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition bone = mesh.getRoot().addOrReplaceChild("bone", CubeListBuilder.create(), PartPose.offset(0, 19, 0));
        PartDefinition body = bone.addOrReplaceChild("body", CubeListBuilder.create().texOffs(0, 0).addBox(-3.5F, -4, -5, 7, 7, 10)
                .texOffs(26, 7).addBox(0, -1, 5, 0, 1, 2), PartPose.ZERO);
        body.addOrReplaceChild("right_wing", CubeListBuilder.create().texOffs(0, 18).addBox(-9, 0, 0, 9, 0, 6), PartPose.offset(-1.5F, -4, -3));
        body.addOrReplaceChild("left_wing", CubeListBuilder.create().texOffs(0, 18).mirror().addBox(0, 0, 0, 9, 0, 6), PartPose.offset(1.5F, -4, -3));
        return LayerDefinition.create(mesh, 64, 64);
    }
    @Override public ModelPart root() { return root; }
    /**
     * Only the wings move here, while Minecraft also animates legs and body.
     */
    @Override public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        float flap = Mth.cos(ageInTicks * 120.32113F * ((float) Math.PI / 180F)) * (float) Math.PI * 0.15F;
        rightWing.zRot = flap; leftWing.zRot = -flap;
    }
}
