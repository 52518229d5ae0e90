package com.jalnovel.mixin.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/** Invokes the model-setup steps of {@code LivingEntityRenderer} ({@code setupRotations},
 *  {@code scale}, {@code getBob}) so the amulet module can reuse them. */
@Mixin(LivingEntityRenderer.class)
public interface LivingEntityRendererInvoker {

    /**
     * Each parameter list must match the target method's signature exactly, or the invoker cannot
     * bind when the mixin is applied.
     */
    @Invoker("setupRotations")
    void jalnovel$setupRotations(LivingEntity entity, PoseStack poseStack, float bob, float bodyRot,
                                   float partialTick, float baseScale);

    /**
     * Parameter order matters here too: entity, pose stack, then partial tick.
     */
    @Invoker("scale")
    void jalnovel$scale(LivingEntity entity, PoseStack poseStack, float partialTick);

    /**
     * The value returned here is the bob argument that jalnovel$setupRotations expects.
     */
    @Invoker("getBob")
    float jalnovel$getBob(LivingEntity entity, float partialTick);
}
