package com.jalnovel.client.renderer;

import com.jalnovel.JalnoVel;
import com.jalnovel.entity.UnderworldHandEntity;
import com.jalnovel.util.Easing;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FastColor;
import net.minecraft.util.Mth;

import org.joml.Matrix4f;

/**
 * Draws, bottom to top: the pit on the ground, a spinning glowing circle above it, a glowing band around the
 * pit's edge, and then the hand rising out of the pit with its glowing veins drawn as a second, full-bright pass.
 */
public class UnderworldHandRenderer extends EntityRenderer<UnderworldHandEntity> {
    private static final ResourceLocation SKIN = JalnoVel.id("textures/entity/underworld_hand.png");
    private static final ResourceLocation VEINS = JalnoVel.id("textures/entity/underworld_hand_glow.png");
    public static final ResourceLocation HELL_CIRCLE = JalnoVel.id("textures/misc/hell_circle.png");
    public static final ResourceLocation HELL_PIT = JalnoVel.id("textures/misc/hell_pit.png");

    private final UnderworldHandModel model;

    public UnderworldHandRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.model = new UnderworldHandModel(context.bakeLayer(UnderworldHandModel.LAYER));
    }

    @Override
    public void render(UnderworldHandEntity entity, float entityYaw, float partialTick, PoseStack poseStack,
                       MultiBufferSource buffer, int packedLight) {
        float age = entity.tickCount + partialTick;
        float pose = entity.scale();
        float pit = entity.pitRadius();
        // Grows with an overshoot over the first 8 ticks and is scaled away between ticks 50 and
        // 64.
        float life = Easing.outBack(Mth.clamp(age / 8.0f, 0.0f, 1.0f))
                * (1.0f - Easing.smoothstep(0.0f, 1.0f,
                Mth.clamp((age - 50.0f) / 14.0f, 0.0f, 1.0f)));
        // Also returns at tick 0, where the growth factor starts from zero.
        if (life <= 0.0f) return;

        // ── the pit: a flat disc on the ground.
        poseStack.pushPose();
        // Layering is pit at 0.02, circle at 0.05, then the band. The small height steps keep the
        // flat layers from z-fighting.
        poseStack.translate(0.0f, 0.02f, 0.0f);   // just above the ground, below the circle
        disc(buffer.getBuffer(RenderType.entityTranslucent(HELL_PIT)), poseStack, pit * life, 1.0f, 1.0f, 1.0f);
        poseStack.popPose();

        // ── the circle: a flat glowing quad spun about the vertical axis, flaring briefly around tick 22.
        float pulse = 1.0f + 0.8f * Mth.clamp(1.0f - Math.abs(age - 22.0f) / 6.0f, 0.0f, 1.0f);
        float sigil = pit * 1.45f * life;
        float spin = age * 2.5f;
        poseStack.pushPose();
        poseStack.translate(0.0f, 0.05f, 0.0f);
        poseStack.mulPose(Axis.YP.rotationDegrees(spin));
        GlowBatch.add(ModRenderTypes.glowTextured(HELL_CIRCLE), poseStack, (buf, pose2, normal) ->
                flat(buf, pose2, normal, sigil, 1.0f * pulse, 0.32f * pulse, 0.08f * pulse));
        poseStack.popPose();

        // ── a glowing band around the pit's edge.
        GlowBatch.add(ModRenderTypes.GLOW, poseStack, (buf, pose2, normal) ->
                GlowDraw.band(buf, pose2, pit * life, 0.6f * life, 32, 1.0f, 0.3f, 0.05f, 0.35f * pulse));

        if (age < 6.0f) return;   // the hand hasn't started rising yet

        // ── how far the hand is sunk below the ground: rising out at first, then dragged back down.
        float drag = UnderworldHandEntity.drag(age);
        // Hand height in blocks; for example, a scale of 2 gives 4.
        float height = UnderworldHandModel.HAND_HEIGHT * pose / 16.0f;
        float emerge = Easing.outBack(Mth.clamp(
                (age - 6.0f) / 10.0f, 0.0f, 1.0f));
        // Negative means below ground. For example, with height 4, emerge 0.5 and no drag, this is
        // -2.2. Drag adds further sinking on top of that.
        float rise = -(1.0f - emerge) * (height + 0.4f) - drag * (height + 0.6f);
        float grip = UnderworldHandEntity.clamp(age);
        // Adds a small tremble only while the grip is fully closed and before the tick-50 fade
        // begins.
        float flex = grip >= 1.0f && age < 50.0f
                ? Mth.sin(age * 2.3f) * 0.03f : 0.0f;

        // ── the hand: turned to face its victim, set just outside the victim's half-width, and scaled.
        poseStack.pushPose();
        // The rotation comes before the translation, so -Z points toward the victim. The palm's
        // front face then lands 0.1 beyond the victim's half-width.
        poseStack.mulPose(Axis.YP.rotationDegrees(entity.facing()));
        poseStack.translate(0.0f, rise - 2.0f * pose / 16.0f,
                -(entity.victimWidth() * 0.5f + 0.1f) - UnderworldHandModel.PALM_FRONT * pose / 16.0f);
        // The scale is applied after the translation, so the offsets above stay in blocks.
        poseStack.scale(pose, pose, pose);
        model.pose(grip, flex);
        model.renderToBuffer(poseStack, buffer.getBuffer(model.renderType(SKIN)), packedLight,
                OverlayTexture.NO_OVERLAY);

        // the veins: a second full-bright pass with a pulsing tint
        float glA = 0.75f + 0.25f * Mth.sin(age * 0.4f);
        // 0xF000F0 is full block and sky light, which makes the veins unaffected by world
        // lighting.
        model.renderToBuffer(poseStack, buffer.getBuffer(RenderType.eyes(VEINS)), 0xF000F0,
                OverlayTexture.NO_OVERLAY, FastColor.ARGB32.colorFromFloat(1.0f, glA, glA, glA));
        poseStack.popPose();

        super.render(entity, entityYaw, partialTick, poseStack, buffer, packedLight);
    }

    /** A flat, fully lit textured square on the ground plane. */
    private static void disc(VertexConsumer buf, PoseStack poseStack, float radius, float red, float grn, float blu) {
        // Fully lit with an upward normal, so the pit ignores world lighting.
        Matrix4f pose = poseStack.last().pose();
        PoseStack.Pose normal = poseStack.last();
        corner(buf, pose, normal, -radius, -radius, 0.0f, 0.0f, red, grn, blu);
        corner(buf, pose, normal, -radius,  radius, 0.0f, 1.0f, red, grn, blu);
        corner(buf, pose, normal,  radius,  radius, 1.0f, 1.0f, red, grn, blu);
        corner(buf, pose, normal,  radius, -radius, 1.0f, 0.0f, red, grn, blu);
    }

    private static void corner(VertexConsumer buf, Matrix4f pose, PoseStack.Pose normal, float x, float z,
                               float u, float v, float red, float grn, float blu) {
        buf.addVertex(pose, x, 0.0f, z).setColor(red, grn, blu, 1.0f).setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY).setLight(0xF000F0).setNormal(normal, 0.0f, 1.0f, 0.0f);
    }

    /** A flat textured square on the ground plane, with half-size {@code k}, for the glow batch. */
    static void flat(VertexConsumer buf, Matrix4f pose, PoseStack.Pose normal, float k,
                     float red, float grn, float blu) {
        GlowDraw.texVertex(buf, pose, normal, -k, 0.0f, -k, red, grn, blu, 0.0f, 0.0f);
        GlowDraw.texVertex(buf, pose, normal, -k, 0.0f,  k, red, grn, blu, 0.0f, 1.0f);
        GlowDraw.texVertex(buf, pose, normal,  k, 0.0f,  k, red, grn, blu, 1.0f, 1.0f);
        GlowDraw.texVertex(buf, pose, normal,  k, 0.0f, -k, red, grn, blu, 1.0f, 0.0f);
    }

    @Override
    public ResourceLocation getTextureLocation(UnderworldHandEntity entity) {
        return SKIN;
    }
}
