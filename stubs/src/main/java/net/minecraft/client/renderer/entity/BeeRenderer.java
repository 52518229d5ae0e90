// Stand-in for Minecraft 1.21.1's net.minecraft.client.renderer.entity.BeeRenderer.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.BeeModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.animal.Bee;

public class BeeRenderer extends MobRenderer<Bee, BeeModel<Bee>> {
    private static final ResourceLocation BEE = ResourceLocation.withDefaultNamespace("textures/entity/bee/bee.png");
    private static final ResourceLocation ANGRY = ResourceLocation.withDefaultNamespace("textures/entity/bee/bee_angry.png");
    public BeeRenderer(EntityRendererProvider.Context context) { super(context, new BeeModel<>(context.bakeLayer(ModelLayers.BEE)), 0.4F); }
    /**
     * Unlike Minecraft, nectar is ignored, so there are no nectar texture variants.
     */
    @Override public ResourceLocation getTextureLocation(Bee bee) { return bee.isAngry() ? ANGRY : BEE; }
}
