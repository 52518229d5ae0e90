/*
 * Draws a shadow entity as a player model wearing the skin of the player whose UUID it carries.
 * Each frame picks the slim or wide model to match that skin and sets both arm poses from the held
 * items and any item in use. It then hands off to the humanoid renderer, which also draws armour
 * through the added layer. The skin comes from the client connection's player list. It falls back
 * to the default skin chosen from the UUID, then to the game's default texture when there is no
 * UUID.
 */
package com.jalnovel.client.renderer;

import com.jalnovel.entity.ShadowPlayerEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidArmorModel;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.UseAnim;

import org.jetbrains.annotations.Nullable;

public class ShadowPlayerRenderer extends HumanoidMobRenderer<ShadowPlayerEntity, PlayerModel<ShadowPlayerEntity>> {

    private final PlayerModel<ShadowPlayerEntity> wide;
    private final PlayerModel<ShadowPlayerEntity> slim;

    public ShadowPlayerRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new PlayerModel<>(ctx.bakeLayer(ModelLayers.PLAYER), false), 0.5f);
        // The model passed to the superclass is the wide one. Keeping it here lets render switch
        // back to it after a slim frame, since render reassigns the shared model field on every
        // call.
        this.wide = this.model;
        this.slim = new PlayerModel<>(ctx.bakeLayer(ModelLayers.PLAYER_SLIM), true);
        this.addLayer(new HumanoidArmorLayer<>(this,
                new HumanoidArmorModel<>(ctx.bakeLayer(ModelLayers.PLAYER_INNER_ARMOR)),
                new HumanoidArmorModel<>(ctx.bakeLayer(ModelLayers.PLAYER_OUTER_ARMOR)),
                ctx.getModelManager()));
    }

    @Override
    public void render(ShadowPlayerEntity entity, float entityYaw, float partialTick,
                       PoseStack poseStack, MultiBufferSource buffers, int packedLight) {
        UUID victim = entity.victimId();
        PlayerInfo info = playerInfo(victim);
        PlayerSkin skin = info != null ? info.getSkin()
                : ((victim != null) ? DefaultPlayerSkin.get(victim) : null);
        // With no player info and no UUID, skin is null and the wide model is used.
        this.model = (skin != null && skin.model() == PlayerSkin.Model.SLIM) ? this.slim : this.wide;

        HumanoidModel.ArmPose mainPose = armPose(entity, InteractionHand.MAIN_HAND);
        HumanoidModel.ArmPose offPose = armPose(entity, InteractionHand.OFF_HAND);
        // A two-handed main-hand pose, such as drawing a bow, limits the off hand to EMPTY or
        // ITEM. An off-hand shield being raised is then drawn as a plain held item.
        if (mainPose.isTwoHanded()) {
            offPose = entity.getOffhandItem().isEmpty() ? HumanoidModel.ArmPose.EMPTY : HumanoidModel.ArmPose.ITEM;
        }
        // Poses are worked out per hand but stored per arm side, so a left-handed shadow gets its
        // main-hand pose on the left arm.
        boolean mainRight = entity.getMainArm() == HumanoidArm.RIGHT;
        this.model.rightArmPose = mainRight ? mainPose : offPose;
        this.model.leftArmPose = mainRight ? offPose : mainPose;

        super.render(entity, entityYaw, partialTick, poseStack, buffers, packedLight);
    }

    private static HumanoidModel.ArmPose armPose(ShadowPlayerEntity e, InteractionHand hand) {
        ItemStack stack = e.getItemInHand(hand);
        if (stack.isEmpty()) return HumanoidModel.ArmPose.EMPTY;
        // Only the hand in active use, with ticks still remaining, gets a use pose. Other use
        // animations, such as eating, fall through to ITEM.
        if (e.getUsedItemHand() == hand && e.getUseItemRemainingTicks() > 0) {
            UseAnim anim = stack.getUseAnimation();
            if (anim == UseAnim.BOW) return HumanoidModel.ArmPose.BOW_AND_ARROW;
            if (anim == UseAnim.CROSSBOW) return HumanoidModel.ArmPose.CROSSBOW_CHARGE;
            if (anim == UseAnim.BLOCK) return HumanoidModel.ArmPose.BLOCK;
        } else if (!e.swinging && stack.getItem() instanceof CrossbowItem && CrossbowItem.isCharged(stack)) {
            return HumanoidModel.ArmPose.CROSSBOW_HOLD;
        }
        return HumanoidModel.ArmPose.ITEM;
    }

    @Nullable
    private static PlayerInfo playerInfo(@Nullable UUID victim) {
        ClientPacketListener connection = Minecraft.getInstance().getConnection();
        // Yields null when there is no UUID, no connection, or no list entry for that UUID.
        // Callers then fall back to default skins.
        return victim != null && connection != null ? connection.getPlayerInfo(victim) : null;
    }

    @Override
    public ResourceLocation getTextureLocation(ShadowPlayerEntity entity) {
        UUID victim = entity.victimId();
        PlayerInfo info = playerInfo(victim);
        if (info != null) return info.getSkin().texture();
        if (victim != null) return DefaultPlayerSkin.get(victim).texture();
        return DefaultPlayerSkin.getDefaultTexture();
    }

    @Override
    protected void scale(ShadowPlayerEntity entity, PoseStack poseStack, float partialTickTime) {
        // Shrinks the model evenly on every axis to 15/16 of its size.
        poseStack.scale(0.9375f, 0.9375f, 0.9375f);
    }
}
