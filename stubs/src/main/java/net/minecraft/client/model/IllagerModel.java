// Stand-in for Minecraft 1.21.1's net.minecraft.client.model.IllagerModel: head, body, arms and legs from one root.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.LivingEntity;

public class IllagerModel<T extends LivingEntity> extends HierarchicalModel<T> implements HeadedModel {
    private final ModelPart root, head;
    public IllagerModel(ModelPart root) { this.root = root; this.head = root.getChild("head"); }
    @Override public ModelPart root() { return root; }
    public ModelPart getHead() { return head; }
    /**
     * Only the head turns here, while Minecraft also poses arms and legs by illager pose.
     */
    @Override public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        head.yRot = netHeadYaw * ((float) Math.PI / 180F);
        head.xRot = headPitch * ((float) Math.PI / 180F);
    }
}
