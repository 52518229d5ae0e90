// Stand-in for Minecraft 1.21.1's net.minecraft.client.model.HumanoidModel: the six-part body with plain walking and looking.
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.List;
import java.util.function.Function;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;

public class HumanoidModel<T extends LivingEntity> extends EntityModel<T> implements HeadedModel {
    public final ModelPart head, hat, body, rightArm, leftArm, rightLeg, leftLeg;
    public ArmPose leftArmPose = ArmPose.EMPTY, rightArmPose = ArmPose.EMPTY;
    public boolean crouching;
    public float swimAmount;

    public HumanoidModel(ModelPart root) { this(root, RenderType::entityCutoutNoCull); }
    public HumanoidModel(ModelPart root, Function<ResourceLocation, RenderType> renderType) {
        super(renderType);
        head = root.getChild("head"); hat = root.getChild("hat"); body = root.getChild("body");
        rightArm = root.getChild("right_arm"); leftArm = root.getChild("left_arm");
        rightLeg = root.getChild("right_leg"); leftLeg = root.getChild("left_leg");
    }

    public static MeshDefinition createMesh(CubeDeformation d, float yOffset) {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        root.addOrReplaceChild("head", CubeListBuilder.create().texOffs(0, 0).addBox(-4, -8, -4, 8, 8, 8, d), PartPose.offset(0, yOffset, 0));
        root.addOrReplaceChild("hat", CubeListBuilder.create().texOffs(32, 0).addBox(-4, -8, -4, 8, 8, 8, d.extend(0.5F)), PartPose.offset(0, yOffset, 0));
        root.addOrReplaceChild("body", CubeListBuilder.create().texOffs(16, 16).addBox(-4, 0, -2, 8, 12, 4, d), PartPose.offset(0, yOffset, 0));
        root.addOrReplaceChild("right_arm", CubeListBuilder.create().texOffs(40, 16).addBox(-3, -2, -2, 4, 12, 4, d), PartPose.offset(-5, 2 + yOffset, 0));
        root.addOrReplaceChild("left_arm", CubeListBuilder.create().texOffs(40, 16).mirror().addBox(-1, -2, -2, 4, 12, 4, d), PartPose.offset(5, 2 + yOffset, 0));
        root.addOrReplaceChild("right_leg", CubeListBuilder.create().texOffs(0, 16).addBox(-2, 0, -2, 4, 12, 4, d), PartPose.offset(-1.9F, 12 + yOffset, 0));
        root.addOrReplaceChild("left_leg", CubeListBuilder.create().texOffs(0, 16).mirror().addBox(-2, 0, -2, 4, 12, 4, d), PartPose.offset(1.9F, 12 + yOffset, 0));
        return mesh;
    }

    protected Iterable<ModelPart> headParts() { return List.of(head); }
    protected Iterable<ModelPart> bodyParts() { return List.of(body, rightArm, leftArm, rightLeg, leftLeg, hat); }

    /**
     * Parts render at full size whatever the entity's age, while Minecraft shrinks and lowers them
     * for a baby.
     */
    @Override public void renderToBuffer(PoseStack pose, VertexConsumer buffer, int light, int overlay, int color) {
        for (ModelPart p : headParts()) p.render(pose, buffer, light, overlay, color);
        for (ModelPart p : bodyParts()) p.render(pose, buffer, light, overlay, color);
    }

    @Override public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        head.yRot = netHeadYaw * ((float) Math.PI / 180F);
        head.xRot = headPitch * ((float) Math.PI / 180F);
        hat.copyFrom(head);
        rightArm.xRot = Mth.cos(limbSwing * 0.6662F + (float) Math.PI) * 2.0F * limbSwingAmount * 0.5F;
        leftArm.xRot = Mth.cos(limbSwing * 0.6662F) * 2.0F * limbSwingAmount * 0.5F;
        rightArm.zRot = 0; leftArm.zRot = 0;
        rightLeg.xRot = Mth.cos(limbSwing * 0.6662F) * 1.4F * limbSwingAmount;
        leftLeg.xRot = Mth.cos(limbSwing * 0.6662F + (float) Math.PI) * 1.4F * limbSwingAmount;
        rightLeg.yRot = leftLeg.yRot = 0;
        // Every non-empty pose gets the tilt Minecraft gives ITEM, while Minecraft sets other
        // angles for poses such as BLOCK, spyglass and horn.
        if (rightArmPose != ArmPose.EMPTY) rightArm.xRot = rightArm.xRot * 0.5F - (float) Math.PI / 10F;
        if (leftArmPose != ArmPose.EMPTY) leftArm.xRot = leftArm.xRot * 0.5F - (float) Math.PI / 10F;
        if (rightArmPose.isTwoHanded() || leftArmPose.isTwoHanded()) {
            rightArm.xRot = leftArm.xRot = head.xRot - (float) Math.PI / 2F;
        }
        // The attack swing only lowers the right arm here, while Minecraft also turns the body and
        // picks the arm from the attacking hand.
        if (attackTime > 0.0F) rightArm.xRot -= Mth.sin(attackTime * (float) Math.PI) * 1.2F;
        // Crouching here leaves the legs and the arm heights unchanged, while Minecraft also moves
        // the legs back and lowers the arms.
        if (crouching) { body.xRot = 0.5F; rightArm.xRot += 0.4F; leftArm.xRot += 0.4F; head.y = 4.2F; body.y = 3.2F; }
        else { body.xRot = 0.0F; head.y = 0.0F; body.y = 0.0F; }
        hat.copyFrom(head);
    }

    public void copyPropertiesTo(HumanoidModel<T> other) {
        super.copyPropertiesTo(other);
        other.leftArmPose = leftArmPose; other.rightArmPose = rightArmPose; other.crouching = crouching;
        other.head.copyFrom(head); other.hat.copyFrom(hat); other.body.copyFrom(body);
        other.rightArm.copyFrom(rightArm); other.leftArm.copyFrom(leftArm);
        other.rightLeg.copyFrom(rightLeg); other.leftLeg.copyFrom(leftLeg);
    }
    public void setAllVisible(boolean visible) {
        head.visible = hat.visible = body.visible = rightArm.visible = leftArm.visible = rightLeg.visible = leftLeg.visible = visible;
    }

    public enum ArmPose {
        EMPTY(false), ITEM(false), BLOCK(false), BOW_AND_ARROW(true), THROW_SPEAR(false), CROSSBOW_CHARGE(true),
        CROSSBOW_HOLD(true), SPYGLASS(false), TOOT_HORN(false), BRUSH(false);
        private final boolean twoHanded;
        ArmPose(boolean twoHanded) { this.twoHanded = twoHanded; }
        public boolean isTwoHanded() { return twoHanded; }
    }
}
