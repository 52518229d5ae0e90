/*
 * Keeps a client-side table of petal swarms keyed by entity id, each with five slots holding a
 * packed RGB color, a petal count and the game time that slot's bloom began. update writes the
 * table, the client tick scatters falling dust around each occupied slot, and the after-entities
 * render stage draws each slot's petals as textured quads plus a glow starburst. All positions
 * come from PetalOrbit, so particles and quads follow the same orbit for a given time. The table
 * is emptied when a client level unloads or the player logs out.
 */
package com.jalnovel.client;

import com.jalnovel.JalnoVel;
import com.jalnovel.amulet.ability.sylvan.PetalOrbit;
import com.jalnovel.amulet.ability.sylvan.PetalSwarms;
import com.jalnovel.client.renderer.GlowBatch;
import com.jalnovel.client.renderer.GlowDraw;
import com.jalnovel.client.renderer.ModRenderTypes;
import com.jalnovel.util.Easing;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.event.level.LevelEvent;

import org.joml.Matrix4f;

@EventBusSubscriber(modid = "jalnovel", value = Dist.CLIENT)
public final class PetalOrbitClient {

    public static final ResourceLocation PETAL =
            JalnoVel.id("textures/entity/petal.png");

    /**
     * Length of the bloom-in animation in game ticks; six ticks after a slot opens, the easing
     * input is 6 / 12 = 0.5.
     */
    private static final int BLOOM_TICKS = 12;

    /**
     * Petal geometry in blocks at full bloom: a petal starts 0.03 from the blossom center, ends at
     * 0.03 + 0.30 = 0.33 and is 2 × 0.09 = 0.18 wide; all three scale with the bloom factor.
     */
    private static final float PETAL_BASE = 0.03F;
    private static final float PETAL_LENGTH = 0.30F;
    private static final float PETAL_HALF_WIDTH = 0.09F;

    /**
     * Index 0..4 in each array is one slot; a petal count of zero marks an empty slot, which every
     * handler skips.
     */
    private static final class Swarm {
        final int[] colors = new int[5];
        final int[] petals = new int[5];
        final long[] bloomStart = new long[5];
    }

    /**
     * Once update returns, an entry exists only if at least one of its slots has petals.
     */
    private static final Int2ObjectMap<Swarm> SWARMS = new Int2ObjectOpenHashMap<>();

    private PetalOrbitClient() {}

    /**
     * Both arrays must hold at least five entries; with no client level loaded the update is
     * dropped.
     */
    public static void update(int entityId, int[] colors, int[] petals) {
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null) return;
        Swarm swarm = SWARMS.computeIfAbsent(entityId, id -> new Swarm());
        boolean any = false;
        for (int slot = 0; slot < 5; slot++) {
            // Bloom restarts only when a slot goes from zero petals to some, so later count
            // changes on an open slot don't replay the animation.
            if (swarm.petals[slot] == 0 && petals[slot] > 0) {
                swarm.bloomStart[slot] = level.getGameTime();
            }
            swarm.colors[slot] = colors[slot];
            swarm.petals[slot] = petals[slot];
            any |= petals[slot] > 0;
        }
        // An update with every count at zero removes the swarm entirely.
        if (!any) SWARMS.remove(entityId);
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        // While paused nothing spawns; entries whose entity isn't loaded or is invisible stay in
        // the table but emit nothing.
        if (level == null || mc.isPaused() || SWARMS.isEmpty()) return;
        double time = level.getGameTime();
        for (Int2ObjectMap.Entry<Swarm> entry : SWARMS.int2ObjectEntrySet()) {
            Entity owner = level.getEntity(entry.getIntKey());
            if (owner == null || owner.isInvisible()) continue;
            Vec3 center = PetalOrbit.center(owner,
                    owner.getX(), owner.getY(), owner.getZ());
            Swarm swarm = entry.getValue();
            for (int slot = 0; slot < 5; slot++) {
                // Each occupied slot has a 1-in-8 chance per tick to drop one dust mote, jittered
                // by a Gaussian of 0.12 blocks per axis and drifting down at 0.02 blocks per tick.
                if (swarm.petals[slot] > 0 && level.random.nextInt(8) == 0) {
                    Vec3 at = PetalOrbit.blossom(center, slot, time);
                    level.addParticle(
                            new DustParticleOptions(PetalSwarms.rgb(swarm.colors[slot]), 0.5F),
                            at.x + level.random.nextGaussian() * 0.12,
                            at.y + level.random.nextGaussian() * 0.12,
                            at.z + level.random.nextGaussian() * 0.12,
                            0.0, -0.02, 0.0);
                }
            }
        }
    }

    @SubscribeEvent
    public static void onRenderLevelStage(RenderLevelStageEvent event) {
        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES
                || level == null || SWARMS.isEmpty()) {
            return;
        }
        // Time includes the partial tick so orbit positions and bloom progress move smoothly
        // between ticks.
        float partialTick = event.getPartialTick().getGameTimeDeltaPartialTick(false);
        double time = level.getGameTime() + partialTick;
        Camera camera = event.getCamera();
        Vec3 view = camera.getPosition();
        PoseStack pose = event.getPoseStack();
        MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();
        RenderType type = RenderType.entityCutoutNoCull(PETAL);
        VertexConsumer consumer = buffers.getBuffer(type);
        Player localPlayer = mc.player;

        for (Int2ObjectMap.Entry<Swarm> entry : SWARMS.int2ObjectEntrySet()) {
            Entity owner = level.getEntity(entry.getIntKey());
            if (owner == null) continue;
            // Invisibility is tested against the local player here, whereas the tick handler uses
            // plain isInvisible.
            if (localPlayer != null && owner.isInvisibleTo(localPlayer)) continue;

            Vec3 feet = owner.getPosition(partialTick);
            Vec3 center = PetalOrbit.center(owner, feet.x, feet.y, feet.z);
            Swarm swarm = entry.getValue();
            for (int slot = 0; slot < 5; slot++) {
                if (swarm.petals[slot] <= 0) continue;
                // Elapsed ticks over BLOOM_TICKS, clamped to 0..1 before easing; 3 ticks after the
                // start gives 0.25, and from 12 ticks on the input stays 1.
                float bloom = Easing.outBack(Mth.clamp(
                        (float) (time - swarm.bloomStart[slot]) / BLOOM_TICKS, 0.0F, 1.0F));
                int color = swarm.colors[slot];
                // Color is unpacked as 0xRRGGBB into 0..1 channels; 0xFF8000 gives r = 1, g ≈ 0.5,
                // b = 0.
                float r = ((color >> 16) & 0xFF) / 255.0F;
                float g = ((color >> 8) & 0xFF) / 255.0F;
                float b = (color & 0xFF) / 255.0F;

                Vec3 eye = PetalOrbit.blossom(center, slot, time);
                Vec3 normal = PetalOrbit.normal(slot, time);
                pose.pushPose();
                // Translation is camera-relative because positions are given relative to the
                // camera view at this stage.
                pose.translate(eye.x - view.x, eye.y - view.y, eye.z - view.z);
                // Captured before the camera rotation below, so the petals keep their orbit
                // orientation while only the glow is turned toward the camera.
                Matrix4f matrix = pose.last().pose();
                PoseStack.Pose normalPose = pose.last();
                for (int i = 0; i < swarm.petals[slot]; i++) {
                    Vec3 direction = PetalOrbit.petalDirection(slot, i, time);
                    petal(consumer, matrix, normalPose, direction, normal, bloom, r, g, b);
                }
                // Glow size follows bloom clamped to 0..1, so at full bloom it equals
                // PETAL_LENGTH, 0.30.
                float blend = PETAL_LENGTH * Mth.clamp(bloom, 0.0F, 1.0F);
                // Applied after the petal quads are written and inside this push/pop, so it
                // affects only the glow queued next.
                pose.mulPose(camera.rotation());
                GlowBatch.add(ModRenderTypes.GLOW, pose,
                        (buffer, matrices, normals) -> GlowDraw.starburst(
                                buffer, matrices, 0.55F, 0.45F, r, g, b, blend));
                pose.popPose();
            }
        }
        // Flushes only the petal render type; the glow is queued through GlowBatch instead.
        buffers.endBatch(type);
    }

    private static void petal(VertexConsumer consumer, Matrix4f matrix, PoseStack.Pose normalPose,
                              Vec3 along, Vec3 normal, float bloom, float r, float g, float b) {
        // side is perpendicular to both normal and along, so the quad spans along × side; at bloom
        // 0.5 it runs from 0.015 to 0.165 with a half width of 0.045.
        Vec3 side = normal.cross(along).scale(PETAL_HALF_WIDTH * bloom);
        Vec3 base = along.scale(PETAL_BASE * bloom);
        Vec3 tip = along.scale((PETAL_BASE + PETAL_LENGTH) * bloom);
        float nx = (float) normal.x, ny = (float) normal.y, nz = (float) normal.z;
        // Corners go base-left, base-right, tip-right, tip-left, mapping v = 1 at the base and v =
        // 0 at the tip.
        vertex(consumer, matrix, normalPose, base.subtract(side), 0.0F, 1.0F, r, g, b, nx, ny, nz);
        vertex(consumer, matrix, normalPose, base.add(side), 1.0F, 1.0F, r, g, b, nx, ny, nz);
        vertex(consumer, matrix, normalPose, tip.add(side), 1.0F, 0.0F, r, g, b, nx, ny, nz);
        vertex(consumer, matrix, normalPose, tip.subtract(side), 0.0F, 0.0F, r, g, b, nx, ny, nz);
    }

    private static void vertex(VertexConsumer consumer, Matrix4f matrix, PoseStack.Pose normalPose,
                               Vec3 at, float u, float v, float r, float g, float b,
                               float nx, float ny, float nz) {
        // Opaque color and full-bright light, so petals ignore world lighting.
        consumer.addVertex(matrix, (float) at.x, (float) at.y, (float) at.z)
                .setColor(r, g, b, 1.0F)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(0xF000F0)
                .setNormal(normalPose, nx, ny, nz);
    }

    @SubscribeEvent
    public static void onLevelUnload(LevelEvent.Unload event) {
        // Server-side level unloads, which share this event, leave the table alone.
        if (event.getLevel().isClientSide()) SWARMS.clear();
    }

    @SubscribeEvent
    public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        SWARMS.clear();
    }
}
