// Stand-in for Minecraft 1.21.1's net.minecraft.client.model.VillagerModel: head and body from one root.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.Entity;

public class VillagerModel<T extends Entity> extends HierarchicalModel<T> implements HeadedModel {
    private final ModelPart root, head;
    public VillagerModel(ModelPart root) { this.root = root; this.head = root.getChild("head"); }
    @Override public ModelPart root() { return root; }
    public ModelPart getHead() { return head; }
    /**
     * Unlike Minecraft's model, this stub never swings the legs or shakes an unhappy villager's
     * head.
     */
    @Override public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        head.yRot = netHeadYaw * ((float) Math.PI / 180F);
        head.xRot = headPitch * ((float) Math.PI / 180F);
    }
}
