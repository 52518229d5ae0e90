// Stand-in for Minecraft 1.21.1's net.minecraft.client.model.BookModel: the enchanting-table book, opened and paged.
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.util.Mth;

public class BookModel extends Model {
    private final ModelPart root, leftLid, rightLid, leftPages, rightPages, flipPage1, flipPage2;

    public BookModel(ModelPart root) {
        super(RenderType::entitySolid);
        this.root = root;
        leftLid = root.getChild("left_lid"); rightLid = root.getChild("right_lid");
        leftPages = root.getChild("left_pages"); rightPages = root.getChild("right_pages");
        flipPage1 = root.getChild("flip_page1"); flipPage2 = root.getChild("flip_page2");
    }
    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition r = mesh.getRoot();
        r.addOrReplaceChild("left_lid", CubeListBuilder.create().texOffs(0, 0).addBox(-6, -5, -0.005F, 6, 10, 0.005F), PartPose.offset(0, 0, -1));
        r.addOrReplaceChild("right_lid", CubeListBuilder.create().texOffs(16, 0).addBox(0, -5, -0.005F, 6, 10, 0.005F), PartPose.offset(0, 0, 1));
        r.addOrReplaceChild("seam", CubeListBuilder.create().texOffs(12, 0).addBox(-1, -5, 0, 2, 10, 0.005F), PartPose.rotation(0, (float) Math.PI / 2F, 0));
        r.addOrReplaceChild("left_pages", CubeListBuilder.create().texOffs(0, 10).addBox(0, -4, -0.99F, 5, 8, 1), PartPose.ZERO);
        r.addOrReplaceChild("right_pages", CubeListBuilder.create().texOffs(12, 10).addBox(0, -4, -0.01F, 5, 8, 1), PartPose.ZERO);
        CubeListBuilder page = CubeListBuilder.create().texOffs(24, 10).addBox(0, -4, 0, 5, 8, 0.005F);
        r.addOrReplaceChild("flip_page1", page, PartPose.ZERO);
        r.addOrReplaceChild("flip_page2", page, PartPose.ZERO);
        return LayerDefinition.create(mesh, 64, 32);
    }
    @Override public void renderToBuffer(PoseStack pose, VertexConsumer buffer, int light, int overlay, int color) {
        root.render(pose, buffer, light, overlay, color);
    }

    public void setupAnim(float time, float rightPageFlip, float leftPageFlip, float open) {
        float angle = (Mth.sin(time * 0.02F) * 0.1F + 1.25F) * open;
        leftLid.yRot = (float) Math.PI + angle;
        rightLid.yRot = -angle;
        leftPages.yRot = angle;
        rightPages.yRot = -angle;
        flipPage1.yRot = angle - angle * 2.0F * rightPageFlip;
        flipPage2.yRot = angle - angle * 2.0F * leftPageFlip;
        leftPages.x = rightPages.x = flipPage1.x = flipPage2.x = Mth.sin(angle);
    }
}
