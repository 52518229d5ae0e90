package com.jalnovel.client.renderer;

import com.jalnovel.JalnoVel;
import com.jalnovel.entity.BarrierEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/**
 * Renders {@link BarrierEntity} as a gold shield: a hex-textured dome in dome
 * mode, or a full bubble around the owner otherwise. Impacts send a brightness
 * ripple across the surface.
 */
public class BarrierRenderer extends EntityRenderer<BarrierEntity> {

    private static final ResourceLocation HEX = JalnoVel.id("textures/entity/aegis_hex.png");

    /** How long an impact ripple travels across the surface (ticks). */
    private static final float RIPPLE_TICKS = 18f;

    // Base tint of the dome surface (warm gold).
    private static final float R = 0.62f;
    private static final float G = 0.46f;
    private static final float B = 0.20f;

    public BarrierRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    private static void band(VertexConsumer c, Matrix4f pose, float r0, float r1,
                             float r, float g, float b, float a) {
        GlowDraw.ring(c, pose, 0.04f, r0, r1, 48, r, g, b, a, a);
    }

    @Override
    public void render(BarrierEntity shield, float entityYaw, float partialTick,
                       PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        float fade = shield.fade(partialTick);
        float radius = shield.radius() * shield.scale(partialTick);
        // Nothing is drawn once the shield has almost faded or shrunk. This also skips the owner
        // lookup below.
        if (fade <= 0.01f || radius <= 0.05f) {
            return;
        }
        boolean dome = shield.mode() == BarrierEntity.Mode.DOME;

        // The bubble follows its owner's live position, lifted to mid-body;
        // the dome stays at the entity's own position.
        Vec3 basePos = shield.getPosition(partialTick);
        Vec3 offset;
        if (!dome) {
            Entity owner = shield.level().getEntity(shield.ownerEntityId());
            Vec3 livePos = owner != null ? owner.getPosition(partialTick) : basePos;
            // If the owner is not loaded on this client, the bubble sits at its own position,
            // still lifted by 0.95.
            offset = livePos.subtract(basePos).add(0, 0.95f, 0);
        } else {
            offset = new Vec3(0, 0, 0);
        }
        // This is the camera relative to the sphere's center, the same frame as the surface points
        // nx * radius that the shader builds.
        Vec3 cam = this.entityRenderDispatcher.camera.getPosition()
                .subtract(basePos.add(offset));
        float t = shield.tickCount + partialTick;
        float since = shield.sinceImpact(partialTick);
        Vec3 impact = shield.impactDirection();
        // Ripple strength falls linearly from 1 at impact to 0 after RIPPLE_TICKS. Nine ticks in,
        // it is 0.5.
        final float ripple = since < RIPPLE_TICKS ? 1f - since / RIPPLE_TICKS : 0f;
        // Speed scales with radius, so the ring crosses a large dome in the same time. Radius 5
        // gives 0.8 blocks per tick.
        final float rippleAngle = since * radius * 0.16f; // arc distance the ring has travelled
        // The ring is never narrower than 0.35 blocks. Past radius 4.375 it is 8% of the radius.
        final float rippleWidth = Math.max(0.35f, radius * 0.08f);

        // Surface shader: the rim glows brighter than the face turned to the
        // camera, a faint drift adds life, and an impact sends a ripple that
        // races across the surface plus a flash at the point of impact.
        final float cx = (float) cam.x, cy = (float) cam.y, cz = (float) cam.z;
        final float ix = (float) impact.x, iy = (float) impact.y, iz = (float) impact.z;
        final GlowDraw.SphereShader shader = (nx, ny, nz) -> {
            float vx = cx - nx * radius, vy = cy - ny * radius, vz = cz - nz * radius;
            float len = Mth.sqrt(vx * vx + vy * vy + vz * vz);
            // The absolute value lets the far wall seen from inside shade like the near wall. A
            // camera on the surface counts as facing.
            float facing = len < 1e-4f ? 1f : Math.abs(nx * vx + ny * vy + nz * vz) / len;
            float rim = 1f - facing;
            // Brightness runs from 0.30 on the face toward the camera to 1.40 at the silhouette.
            float fres = 0.30f + 1.10f * rim * rim;
            fres *= 0.9f + 0.1f * Mth.sin(t * 0.2f + ny * 6f);
            if (ripple > 0f) {
                // Clamped because rounding can push the dot product just past ±1, where acos
                // returns NaN.
                float theta = (float) Math.acos(Mth.clamp(nx * ix + ny * iy + nz * iz, -1f, 1f));
                float arc = theta * radius;
                float band = (arc - rippleAngle) / rippleWidth;
                fres += 2.2f * ripple * (float) Math.exp(-band * band);
                // The flash at the impact point lasts only the first 5 ticks.
                float tap = Math.max(0f, 1f - since / 5f);
                fres += 2.5f * tap * (float) Math.exp(-arc * arc / (0.25f * radius));
            }
            return fres * fade;
        };

        poseStack.pushPose();
        poseStack.translate(offset.x, offset.y, offset.z);

        // Hex surface: one textured sphere whose lattice drifts in UV space,
        // scrolling at slightly different rates on each axis.
        float thetaLo = dome ? -0.18f : -(float) (Math.PI / 2);
        int meridians = dome ? 56 : 28;
        int parallels = dome ? 20 : 16;
        // Dome tiling grows with radius so hexes keep roughly one size. Radius 10 gives 17 by 6
        // tiles.
        float uTileCount = dome ? Math.max(8f, Math.round(radius * 1.7f)) : 7f;
        float vTileCount = dome ? Math.max(3f, Math.round(radius * 0.6f)) : 5f;
        GlowBatch.add(ModRenderTypes.glowTextured(HEX), poseStack, (consumer, pose, normal) ->
                GlowDraw.sphere(consumer, pose, normal, radius, thetaLo,
                        (float) (Math.PI / 2), meridians, parallels, uTileCount, vTileCount,
                        t * 0.004f, -t * 0.003f, R, G, B, shader));
        if (dome) {
            // Pulsing warm bands around the base of the dome, brightest at the
            // wall and fading outward.
            float intensity = 0.8f + 0.2f * Mth.sin(t * 0.3f);
            float iF = fade * intensity;
            GlowBatch.add(ModRenderTypes.GLOW, poseStack, (consumer, pose, normal) -> {
                // Widths are in sixteenths of a block. The brightest band straddles the wall at
                // radius.
                band(consumer, pose, radius - 3f / 16f, radius - 1f / 16f, 1f, 0.85f, 0.50f, 0.30f * iF);
                band(consumer, pose, radius - 1f / 16f, radius + 1f / 16f, 1f, 0.90f, 0.60f, 0.95f * iF);
                band(consumer, pose, radius + 1f / 16f, radius + 4f / 16f, 1f, 0.75f, 0.35f, 0.45f * iF);
                band(consumer, pose, radius + 4f / 16f, radius + 8f / 16f, 1f, 0.75f, 0.35f, 0.18f * iF);
            });
        }

        poseStack.popPose();
        super.render(shield, entityYaw, partialTick, poseStack, buffer, packedLight);
    }

    @Override
    public ResourceLocation getTextureLocation(BarrierEntity shield) {
        return HEX;
    }
}
