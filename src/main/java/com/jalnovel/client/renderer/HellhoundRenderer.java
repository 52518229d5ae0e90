package com.jalnovel.client.renderer;

import com.jalnovel.JalnoVel;
import com.jalnovel.entity.HellhoundEntity;

import net.minecraft.client.model.WolfModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;

/** The hellhound: a wolf's body with a pair of horns, in its own skin, lit by its own fire. */
public class HellhoundRenderer extends MobRenderer<HellhoundEntity, WolfModel<HellhoundEntity>> {
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(JalnoVel.id("hellhound"), "main");
    private static final ResourceLocation TEXTURE = JalnoVel.id("textures/entity/hellhound.png");

    public HellhoundRenderer(EntityRendererProvider.Context context) {
        super(context, new WolfModel<>(context.bakeLayer(LAYER)), 0.5f);
    }

    /** The wolf's mesh with two short horns behind the ears. */
    public static LayerDefinition createLayer() {
        MeshDefinition mesh = WolfModel.createMeshDefinition(CubeDeformation.NONE);
        mesh.getRoot().getChild("head").getChild("real_head").addOrReplaceChild("horns", CubeListBuilder.create()
                .texOffs(16, 14).addBox(-2.5f, -6.0f, 1.5f, 1.0f, 3.0f, 1.0f)
                .texOffs(16, 14).addBox(3.5f, -6.0f, 1.5f, 1.0f, 3.0f, 1.0f), PartPose.ZERO);
        return LayerDefinition.create(mesh, 64, 32);
    }

    @Override
    protected int getBlockLightLevel(HellhoundEntity hound, BlockPos pos) {
        return 15; // it burns
    }

    @Override
    public ResourceLocation getTextureLocation(HellhoundEntity hound) {
        return TEXTURE;
    }
}
