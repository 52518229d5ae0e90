/*
 * Client-side store of the entities the server reveals, plus the render hook that draws their
 * auras. update replaces the whole id-to-power map on each call, and logging out clears it. Every
 * living-entity render looks its id up, and only listed entities get glow geometry queued in
 * GlowBatch. Size, colour and tongue count all come from a 0-to-1 strength derived from the
 * power's rank.
 */
package com.jalnovel.client;

import com.jalnovel.amulet.ability.sovereign.AuraSight;
import com.jalnovel.client.renderer.AuraDraw;
import com.jalnovel.client.renderer.GlowBatch;
import com.jalnovel.client.renderer.ModRenderTypes;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.RenderLivingEvent;

import org.joml.Vector3f;

/**
 * Aura Sight on the client: the entities the server revealed, each with its power, drawn wrapped
 * in an aura that grows with the power's rank: a ground pool, aurora-coloured flame tongues and,
 * for the strongest, curtains of light.
 */
@EventBusSubscriber(modid = "jalnovel", value = Dist.CLIENT)
public final class AuraVisionClient {
    /** Revealed entity id to its power. */
    private static final Map<Integer, Float> REVEALED = new HashMap<>();
    private static final int TOP_RANK = 7;

    private AuraVisionClient() {
    }

    /**
     * Each call replaces the whole set, and an inactive call leaves it empty. ids and powers are
     * read in step, so powers must be at least as long as ids.
     */
    public static void update(boolean active, int[] ids, float[] powers) {
        REVEALED.clear();
        if (active) {
            for (int i = 0; i < ids.length; i++) {
                REVEALED.put(ids[i], powers[i]);
            }
        }
    }

    /** 0..1: the rank, plus how far the power is toward the next one. */
    private static float strength(float power) {
        // Strength is the rank plus the fraction reached toward the next threshold, divided by
        // TOP_RANK. For example, rank 3 with thresholds of 100 and 200 and a power of 150 gives (3
        // + 0.5) / 7 = 0.5. Rank 7 or above counts as full strength.
        int rank = AuraSight.rank(power);
        if (rank >= TOP_RANK) {
            return 1.0F;
        }
        float from = AuraSight.rankThreshold(rank);
        float to = AuraSight.rankThreshold(rank + 1);
        return Mth.clamp((rank + (power - from) / (to - from)) / TOP_RANK, 0.0F, 1.0F);
    }

    @SubscribeEvent
    public static void onRenderLiving(RenderLivingEvent.Post<?, ?> event) {
        LivingEntity entity = event.getEntity();
        Float power = REVEALED.get(entity.getId());
        if (power == null) {
            return;
        }
        float partialTick = event.getPartialTick();
        float strength = strength(power);
        float time = ClientClock.time(partialTick);
        // The entity id seeds colour phase and shape, so each aura differs from the others yet
        // stays steady from frame to frame.
        int seed = entity.getId();
        float width = entity.getBbWidth();
        float height = entity.getBbHeight();
        Vec3 camera = Minecraft.getInstance().gameRenderer.getMainCamera().getPosition();
        // The camera's offset from the entity's interpolated position is handed to the flame
        // drawing.
        Vector3f eye = camera.subtract(entity.getPosition(partialTick)).toVector3f();
        // 4 tongues, plus up to 10 for strength, plus up to 6 for width. A 0.6-wide entity at
        // strength 0.5 gets 4 + 5 + 1 = 10.
        int tongues = 4 + (int) (strength * 10.0F) + Math.min(6, (int) (width * 3.0F));
        float[] pool = new float[3];
        AuraDraw.palette(AuraDraw.AURORA, time * 0.01F + seed, pool);
        // Pool brightness rises from 0.25 at zero strength to 0.6 at full strength.
        float glow = 0.25F + 0.35F * strength;
        float poolRadius = AuraDraw.baseRadius(width, strength) * 1.2F;

        PoseStack pose = event.getPoseStack();
        // Both batches capture the current pose. The glow pass draws the pool and curtains, and
        // the flame pass draws the tongues.
        GlowBatch.add(ModRenderTypes.skyGlow(AuraDraw.GLOW), pose, (consumer, matrix, normal) -> {
            AuraDraw.pool(consumer, matrix, poolRadius, pool[0] * glow, pool[1] * glow, pool[2] * glow);
            AuraDraw.curtains(consumer, matrix, width, height, strength, time, seed, 0.8F, AuraDraw.AURORA);
        });
        GlowBatch.add(ModRenderTypes.skyGlow(AuraDraw.FLAME), pose, (consumer, matrix, normal) ->
                AuraDraw.flames(consumer, matrix, eye, width, height, strength, time, seed, tongues, 8,
                        0.55F + 0.45F * strength, AuraDraw.AURORA, 1.5F, true));
    }

    @SubscribeEvent
    public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        REVEALED.clear();
    }
}
