/*
 * Renders the hellhound with the vanilla wolf model, baked from the hound's own layer, and a
 * texture of its own. createLayer supplies that layer's mesh, which has to be registered under
 * LAYER before the renderer bakes it.
 */
package com.jalnovel.client.renderer;

import com.jalnovel.JalnoVel;
import com.jalnovel.entity.HellhoundEntity;

import net.minecraft.client.model.WolfModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

/** The hellhound: a wolf's body in its own skin. */
public class HellhoundRenderer extends MobRenderer<HellhoundEntity, WolfModel<HellhoundEntity>> {
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(JalnoVel.id("hellhound"), "main");
    private static final ResourceLocation TEXTURE = JalnoVel.id("textures/entity/hellhound.png");

    public HellhoundRenderer(EntityRendererProvider.Context context) {
        // 0.5 is the shadow radius.
        super(context, new WolfModel<>(context.bakeLayer(LAYER)), 0.5f);
    }

    /** The wolf's mesh. */
    public static LayerDefinition createLayer() {
        // 64 by 32 is the texture size that the wolf mesh's UVs are laid out for.
        return LayerDefinition.create(WolfModel.createMeshDefinition(CubeDeformation.NONE), 64, 32);
    }

    @Override
    public ResourceLocation getTextureLocation(HellhoundEntity hound) {
        return TEXTURE;
    }
}
