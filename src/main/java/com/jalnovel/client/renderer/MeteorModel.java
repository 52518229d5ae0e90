package com.jalnovel.client.renderer;

import com.jalnovel.JalnoVel;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.Model;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.renderer.RenderType;

/**
 * The meteor: a rough lump of rock, a core block with smaller boulders pushed out of each face,
 * centred on the origin. Sized in pixels; {@link #SIZE} across.
 */
public class MeteorModel extends Model {
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(JalnoVel.id("meteor"), "main");

    /** Width of the core, in pixels. */
    public static final float SIZE = 10.0F;

    private final ModelPart root;

    public MeteorModel(ModelPart root) {
        super(RenderType::entityCutoutNoCull);
        this.root = root;
    }

    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        mesh.getRoot().addOrReplaceChild("rock", CubeListBuilder.create()
                .texOffs(0, 0).addBox(-5.0F, -5.0F, -5.0F, 10.0F, 10.0F, 10.0F)  // core
                .texOffs(0, 20).addBox(-3.0F, -7.0F, -3.5F, 6.0F, 2.0F, 6.0F)    // top
                .texOffs(0, 20).addBox(-3.5F, 5.0F, -2.5F, 6.0F, 2.0F, 6.0F)     // bottom
                .texOffs(24, 20).addBox(-7.0F, -2.5F, -3.0F, 2.0F, 6.0F, 5.0F)   // west
                .texOffs(24, 20).addBox(5.0F, -3.5F, -2.0F, 2.0F, 5.0F, 6.0F)    // east
                .texOffs(40, 0).addBox(-2.5F, -3.0F, -7.0F, 5.0F, 5.0F, 2.0F)    // north
                .texOffs(40, 0).addBox(-2.0F, -2.0F, 5.0F, 5.0F, 6.0F, 2.0F),    // south
                PartPose.ZERO);
        return LayerDefinition.create(mesh, 64, 32);
    }

    public void renderToBuffer(PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay, int color) {
        root.render(poseStack, buffer, packedLight, packedOverlay, color);
    }
}
