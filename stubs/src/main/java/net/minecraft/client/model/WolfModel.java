// Stand-in for Minecraft 1.21.1's net.minecraft.client.model.WolfModel: head, body, mane, legs and tail.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.animal.Wolf;

public class WolfModel<T extends Wolf> extends HierarchicalModel<T> {
    private final ModelPart root, head, rightHindLeg, leftHindLeg, rightFrontLeg, leftFrontLeg, tail;

    public WolfModel(ModelPart root) {
        this.root = root;
        head = root.getChild("head");
        rightHindLeg = root.getChild("right_hind_leg"); leftHindLeg = root.getChild("left_hind_leg");
        rightFrontLeg = root.getChild("right_front_leg"); leftFrontLeg = root.getChild("left_front_leg");
        tail = root.getChild("tail");
    }
    public static MeshDefinition createMeshDefinition(CubeDeformation d) {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition r = mesh.getRoot();
        PartDefinition head = r.addOrReplaceChild("head", CubeListBuilder.create(), PartPose.offset(-1, 13.5F, -7));
        head.addOrReplaceChild("real_head", CubeListBuilder.create().texOffs(0, 0).addBox(-2, -3, -2, 6, 6, 4, d)
                .texOffs(16, 14).addBox(-2, -5, 0, 2, 2, 1, d).texOffs(16, 14).addBox(2, -5, 0, 2, 2, 1, d)
                .texOffs(0, 10).addBox(-0.5F, -0.001F, -5, 3, 3, 4, d), PartPose.ZERO);
        r.addOrReplaceChild("body", CubeListBuilder.create().texOffs(18, 14).addBox(-3, -2, -3, 6, 9, 6, d),
                PartPose.offsetAndRotation(0, 14, 2, (float) Math.PI / 2F, 0, 0));
        r.addOrReplaceChild("upper_body", CubeListBuilder.create().texOffs(21, 0).addBox(-3, -3, -3, 8, 6, 7, d),
                PartPose.offsetAndRotation(-1, 14, -3, (float) Math.PI / 2F, 0, 0));
        CubeListBuilder leg = CubeListBuilder.create().texOffs(0, 18).addBox(0, 0, -1, 2, 8, 2, d);
        r.addOrReplaceChild("right_hind_leg", leg, PartPose.offset(-2.5F, 16, 7));
        r.addOrReplaceChild("left_hind_leg", leg, PartPose.offset(0.5F, 16, 7));
        r.addOrReplaceChild("right_front_leg", leg, PartPose.offset(-2.5F, 16, -4));
        r.addOrReplaceChild("left_front_leg", leg, PartPose.offset(0.5F, 16, -4));
        PartDefinition tail = r.addOrReplaceChild("tail", CubeListBuilder.create(), PartPose.offsetAndRotation(-1, 12, 8, (float) Math.PI / 5F, 0, 0));
        tail.addOrReplaceChild("real_tail", CubeListBuilder.create().texOffs(9, 18).addBox(0, 0, -1, 2, 8, 2, d), PartPose.ZERO);
        return mesh;
    }
    @Override public ModelPart root() { return root; }
    /**
     * Minecraft's wolf model also poses a sitting wolf, rolls the head when begging or shaking,
     * holds the tail still when angry and raises it by the wolf's tail angle; this stub does none
     * of these, so only walking moves the legs and tail.
     */
    @Override public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        head.xRot = headPitch * ((float) Math.PI / 180F);
        head.yRot = netHeadYaw * ((float) Math.PI / 180F);
        rightHindLeg.xRot = leftFrontLeg.xRot = Mth.cos(limbSwing * 0.6662F) * 1.4F * limbSwingAmount;
        leftHindLeg.xRot = rightFrontLeg.xRot = Mth.cos(limbSwing * 0.6662F + (float) Math.PI) * 1.4F * limbSwingAmount;
        tail.yRot = Mth.cos(limbSwing * 0.6662F) * 1.4F * limbSwingAmount;
    }
}
