/*
 * Tracks summoned soldiers by entity id, together with the client tick at which their rise began,
 * and replaces their normal rendering. The pre-render event is cancelled and the same renderer
 * draws the entity again through tinted buffers, shifted below ground while it rises. Eye glows
 * and two flame layers are then queued into GlowBatch. The static rendering flag stops that nested
 * render call from re-entering the handler. Entries are dropped when an entity leaves a client
 * level, and all are cleared on logout.
 */
package com.jalnovel.client;

import com.jalnovel.client.renderer.AuraDraw;
import com.jalnovel.client.renderer.GlowBatch;
import com.jalnovel.client.renderer.GlowDraw;
import com.jalnovel.client.renderer.ModRenderTypes;
import com.jalnovel.client.renderer.TintedBuffers;
import com.jalnovel.mixin.client.LivingEntityRendererInvoker;
import com.jalnovel.util.Easing;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.IllagerModel;
import net.minecraft.client.model.VillagerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.RenderLivingEvent;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Renders shadow soldiers with a dark tinted body, purple accents and glowing
 * eyes. Freshly summoned soldiers rise out of the ground while a column of
 * shadow-flame burns around them.
 */
@EventBusSubscriber(modid = "jalnovel", value = Dist.CLIENT)
public final class ShadowSoldierClient {
    /**
     * RGB triples: the first two go to TintedBuffers, the others colour the eye quads and their
     * halos.
     */
    private static final float[] BODY = {0.10F, 0.08F, 0.17F};
    private static final float[] GLOWING = {0.70F, 0.50F, 1.00F};
    private static final float[] EYE = {0.60F, 0.70F, 1.00F};
    private static final float[] EYE_HALO = {0.45F, 0.25F, 1.00F};

    /** Entity id to the client tick it started rising at. */
    private static final Map<Integer, Long> SOLDIERS = new HashMap<>();
    /**
     * True only while the nested renderer.render call runs.
     */
    private static boolean rendering;

    private ShadowSoldierClient() {
    }

    /**
     * Subtracting age backdates the start so a soldier first seen late is already partly risen: at
     * tick 1000 with age 10 it stores 990. The call is ignored while no level is loaded.
     */
    public static void add(int entityId, int age) {
        if (Minecraft.getInstance().level != null) {
            SOLDIERS.put(entityId, ClientClock.ticks() - age);
        }
    }

    @SubscribeEvent
    public static void onRenderLiving(RenderLivingEvent.Pre<?, ?> event) {
        // Re-entrancy guard: renderer.render() runs its own pre-event.
        if (rendering || SOLDIERS.isEmpty()) {
            return;
        }
        LivingEntity soldier = event.getEntity();
        Long rosedAt = SOLDIERS.get(soldier.getId());
        ClientLevel level = Minecraft.getInstance().level;
        if (rosedAt == null || level == null) {
            return;
        }

        // Cancelling suppresses the normal draw; everything below replaces it.
        event.setCanceled(true);
        float partialTick = event.getPartialTick();
        float risen = ClientClock.since(rosedAt, partialTick);
        // risen is in ticks, so rise reaches 1 at 24 ticks after the stored start.
        float rise = Easing.outCubic(risen / 24.0F);
        PoseStack pose = event.getPoseStack();
        LivingEntityRenderer<LivingEntity, EntityModel<LivingEntity>> renderer = (LivingEntityRenderer) event.getRenderer();

        // The push/pop brackets only the sinking offset and the eyes; the flames are drawn after
        // popPose so they stay at ground level.
        pose.pushPose();
        // Still below the soil while fresh, clawing through it as the rise eases out.
        pose.translate(0.0F, -(1.0F - rise) * (soldier.getBbHeight() + 0.1F), 0.0F);

        rendering = true;
        try {
            renderer.render(soldier, Mth.lerp(partialTick, soldier.yRotO, soldier.getYRot()), partialTick,
                    pose, new TintedBuffers(event.getMultiBufferSource(), BODY, GLOWING), event.getPackedLight());
            // Babies and invisible soldiers get the tinted body but no eye glow.
            if (!soldier.isBaby() && !soldier.isInvisible()) {
                eyes(renderer, soldier, pose, partialTick, rise);
            }
        } finally {
            // Clearing the flag in finally keeps a throwing render from blocking this handler on
            // every later frame.
            rendering = false;
        }
        pose.popPose();

        flames(soldier, pose, partialTick, ClientClock.time(partialTick), rise);
    }

    private static void eyes(LivingEntityRenderer<LivingEntity, EntityModel<LivingEntity>> renderer,
            LivingEntity soldier, PoseStack pose, float partialTick, float rise) {
        EntityModel<LivingEntity> model = renderer.getModel();
        ModelPart head;
        float y;
        // y is the eye height in head-local model pixels: -3.6 for humanoid heads, -5.4 for
        // illager and villager heads.
        if (model instanceof HumanoidModel<?> humanoid) {
            head = humanoid.head;
            y = -3.6F;
        } else if ((Object) model instanceof IllagerModel<?> illager) {
            head = illager.getHead();
            y = -5.4F;
        } else if ((Object) model instanceof VillagerModel<?> villager) {
            head = villager.getHead();
            y = -5.4F;
        } else {
            // Other models get the tint and flames but no eyes.
            return;
        }
        if (!head.visible) {
            return;
        }

        // Rebuilds the transforms that vanilla LivingEntityRenderer.render applies before drawing
        // its model, in the same order, so the eye quads follow the head part's position and
        // rotation.
        LivingEntityRendererInvoker invoker = (LivingEntityRendererInvoker) (Object) renderer;
        float bodyRot = Mth.rotLerp(partialTick, soldier.yBodyRotO, soldier.yBodyRot);
        float scale = soldier.getScale();
        pose.pushPose();
        pose.scale(scale, scale, scale);
        invoker.jalnovel$setupRotations(soldier, pose, invoker.jalnovel$getBob(soldier, partialTick), bodyRot, partialTick, scale);
        pose.scale(-1.0F, -1.0F, 1.0F);
        invoker.jalnovel$scale(soldier, pose, partialTick);
        pose.translate(0.0F, -1.501F, 0.0F);
        head.translateAndRotate(pose);

        // flicker runs between 0.7 and 1.0 before being scaled by rise, so the eyes fade in with
        // the rise; adding the entity id offsets the phase so soldiers do not blink in step.
        float flicker = (0.85F + 0.15F * Mth.sin((soldier.tickCount + partialTick) * 0.4F + soldier.getId())) * rise;
        GlowBatch.add(ModRenderTypes.GLOW, pose, (consumer, matrix, normal) -> {
            // Eyes sit at ±2 pixels (±0.125 blocks) from the head centre, on the plane -0.255,
            // just beyond a front face at -4/16 = -0.25; each halo sits 0.005 further out.
            for (float side : new float[] {-2.0F, 2.0F}) {
                float cx = side / 16.0F;
                float cy = y / 16.0F;
                float plane = -0.255F;
                // Each eye is a 0.1 by 0.0625 quad.
                eyeQuad(consumer, matrix, cx, cy, plane, 0.05F, 0.03125F,
                        EYE[0], EYE[1], EYE[2], flicker);
                poseHalo(consumer, matrix, cx, cy, plane - 0.005F, 0.15F, flicker * 0.60F);
            }
        });
        pose.popPose();
    }

    private static void eyeQuad(VertexConsumer consumer, Matrix4f pose, float cx, float cy, float z,
            float halfW, float halfH, float r, float g, float b, float a) {
        GlowDraw.vertex(consumer, pose, cx - halfW, cy - halfH, z, r, g, b, a);
        GlowDraw.vertex(consumer, pose, cx + halfW, cy - halfH, z, r, g, b, a);
        GlowDraw.vertex(consumer, pose, cx + halfW, cy + halfH, z, r, g, b, a);
        GlowDraw.vertex(consumer, pose, cx - halfW, cy + halfH, z, r, g, b, a);
    }

    /** Starburst centred on (cx, cy, z), drawn through a translated copy of the pose. */
    private static void poseHalo(VertexConsumer consumer, Matrix4f pose, float cx, float cy, float z,
            float radius, float alpha) {
        // Working on a new Matrix4f leaves the caller's matrix unchanged for the next eye.
        Matrix4f centred = new Matrix4f(pose).translate(cx, cy, z);
        GlowDraw.starburst(consumer, centred, radius, 0.55F, EYE_HALO[0], EYE_HALO[1], EYE_HALO[2], alpha);
    }

    /**
     * Two layers of shadow-flame around the soldier that grow as it rises:
     * a smoke layer and a glowing shadow layer.
     */
    private static void flames(LivingEntity soldier, PoseStack pose, float partialTick, float time, float rise) {
        // Invisible soldiers get no flames.
        if (soldier.isInvisible()) {
            return;
        }
        Vec3 camera = Minecraft.getInstance().gameRenderer.getMainCamera().getPosition();
        // Vector from the soldier's feet to the camera, passed to AuraDraw as the viewing
        // direction.
        Vector3f eye = camera.subtract(soldier.getPosition(partialTick)).toVector3f();
        float width = soldier.getBbWidth();
        // Flame height grows from 40% to 90% of the bounding-box height as rise goes from 0 to 1.
        float height = soldier.getBbHeight() * (0.4F + 0.5F * rise);
        int seed = soldier.getId();
        // A 0.6-wide soldier gets 5 + 2 = 7 tongues; widths of 1.5 or more reach the cap of 11.
        int tongues = 5 + Math.min(6, (int) (width * 4.0F));

        GlowBatch.add(ModRenderTypes.shade(AuraDraw.FLAME), pose, (consumer, matrix, normal) ->
                AuraDraw.flames(consumer, matrix, eye, width * 0.8F, height * 0.85F, 0.08F, time,
                        seed, tongues, 6, 0.75F * rise, AuraDraw.SMOKE, 0.5F, false));
        // The glow layer uses a different seed, a faster clock and two fewer tongues, so its
        // tongues do not line up with the smoke layer.
        GlowBatch.add(ModRenderTypes.skyGlow(AuraDraw.FLAME), pose, (consumer, matrix, normal) ->
                AuraDraw.flames(consumer, matrix, eye, width * 0.9F, height * 0.9F, 0.10F, time * 1.15F,
                        seed * 31 + 7, tongues - 2, 6, 0.40F * rise, AuraDraw.SHADOW, 0.6F, true));
    }

    @SubscribeEvent
    public static void onEntityLeave(EntityLeaveLevelEvent event) {
        if (event.getLevel().isClientSide) {
            // Removing the id on leave stops a later entity that reuses the id from being drawn as
            // a soldier.
            SOLDIERS.remove(event.getEntity().getId());
        }
    }

    @SubscribeEvent
    public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        SOLDIERS.clear();
    }
}
