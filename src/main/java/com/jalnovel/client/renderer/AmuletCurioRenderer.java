package com.jalnovel.client.renderer;

import com.jalnovel.amulet.AmuletItem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.joml.Vector3f;

import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.client.ICurioRenderer;

/**
 * Renders equipped amulets through the Curios slot API, anchored to the wearer's body model.
 *
 * <p>The figure is the tier's worn chain model with the amulet's pendant model hanging below
 * it.</p>
 */
public class AmuletCurioRenderer implements ICurioRenderer {

    /**
     * Stateless, so this one shared instance serves every wearer; the constructor is private.
     */
    public static final AmuletCurioRenderer INSTANCE = new AmuletCurioRenderer();

    /** The chain model's point, in pixels, that lands on the body's pivot. */
    private static final Vector3f CHAIN_NECK = new Vector3f(8.0f, 16.0f, 8.0f);

    /** The pendant model's bail, in pixels: the point that hangs from the chain. */
    private static final Vector3f PENDANT_BAIL = new Vector3f(8.0f, 8.25f, 8.0f);

    /** Where the pendant's bail is placed relative to the body's pivot, in pixels. */
    private static final Vector3f PENDANT_HANG = new Vector3f(0.0f, -4.25f, 3.0f);

    /** The pendant model is shrunk to hang at the chain's scale. */
    private static final float PENDANT_SCALE = 0.42f;

    private AmuletCurioRenderer() {
    }

    @Override
    public <T extends LivingEntity, M extends EntityModel<T>> void render(ItemStack stack, SlotContext slotContext,
            PoseStack poseStack, RenderLayerParent<T, M> renderLayerParent, MultiBufferSource buffers, int light,
            float limbSwing, float limbSwingAmount, float partialTicks, float ageInTicks, float netHeadYaw,
            float headPitch) {
        // Only amulets on a humanoid body are drawn, since the anchor is that model's body part.
        if (!(stack.getItem() instanceof AmuletItem amulet) || !(renderLayerParent.getModel() instanceof HumanoidModel<?> humanoid)) {
            return;
        }
        // A worn chestplate hides the amulet, so the chain doesn't poke through the armour.
        LivingEntity wearer = slotContext.entity();
        // Only an ArmorItem in the chest slot hides it; any other chest item leaves the amulet
        // drawn.
        if (wearer.getItemBySlot(EquipmentSlot.CHEST).getItem() instanceof ArmorItem) {
            return;
        }

        ModelManager models = Minecraft.getInstance().getModelManager();
        BakedModel pendant = models.getModel(AmuletModels.pendant(amulet));
        // A missing resource must not inject the pink/black missing-model in front of the player.
        if (pendant == models.getMissingModel()) {
            return;
        }
        BakedModel chain = models.getModel(AmuletModels.wornChain(amulet.definition().tier()));

        // Every early return above comes before this push, so pushPose and popPose stay paired and
        // the body transform never reaches later layers.
        poseStack.pushPose();
        // Follow the animated torso.
        humanoid.body.translateAndRotate(poseStack);
        // Turn the body's space upside down so the item models stand upright.
        poseStack.mulPose(Axis.XP.rotationDegrees(180.0f));

        draw(stack, chain, CHAIN_NECK, new Vector3f(), 1.0f, poseStack, buffers, light);
        // The pendant's bail sits 4.25 px down and 3 px along z from the pivot in the flipped
        // space, at 0.42 scale.
        draw(stack, pendant, PENDANT_BAIL, PENDANT_HANG, PENDANT_SCALE, poseStack, buffers, light);

        poseStack.popPose();
    }

    /**
     * Draws {@code model} so that its authored point {@code pivot} (in pixels) lands at
     * {@code anchor} (in pixels), scaled about that pivot.
     */
    private static void draw(ItemStack stack, BakedModel model, Vector3f pivot, Vector3f anchor, float scale,
            PoseStack poseStack, MultiBufferSource buffers, int light) {
        poseStack.pushPose();
        // Order matters: the anchor is placed in unscaled pixels, then scaling happens about the
        // pivot. Example, chain: pivot (8, 16, 8) at scale 1 gives an offset of (0, -0.5, 0)
        // blocks.
        poseStack.translate(anchor.x() / 16.0f, anchor.y() / 16.0f, anchor.z() / 16.0f);
        poseStack.scale(scale, scale, scale);
        // The 0.5 cancels the half-block centring shift the item renderer applies before drawing,
        // so the pivot lands exactly on the anchor.
        poseStack.translate(0.5f - pivot.x() / 16.0f, 0.5f - pivot.y() / 16.0f, 0.5f - pivot.z() / 16.0f);
        Minecraft.getInstance().getItemRenderer().render(stack, ItemDisplayContext.NONE, false, poseStack, buffers,
                light, OverlayTexture.NO_OVERLAY, model);
        poseStack.popPose();
    }
}
