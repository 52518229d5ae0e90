package com.jalnovel.client;

import com.jalnovel.JalnoVel;
import com.jalnovel.amulet.ability.librarian.PageLook;
import com.jalnovel.client.renderer.GlowDraw;
import com.jalnovel.client.renderer.ModRenderTypes;
import com.jalnovel.client.renderer.SealRenderer;
import com.jalnovel.client.renderer.UnderworldHandRenderer;
import com.jalnovel.network.FxPacket;
import com.jalnovel.util.Easing;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Client side of ability effects. {@link #play} turns one server cue either into a screen
 * effect, or into a particle burst, a camera shake and a drawn effect that stays active for
 * a few ticks.
 *
 * <p>Active effects are drawn by {@link #onRenderLevelStage} after the particles: a shade
 * pass, a glow pass and two textured circle passes. Screen vignettes are drawn by
 * {@link #onRenderGui} before the GUI.
 */
@EventBusSubscriber(modid = "jalnovel", value = Dist.CLIENT)
public final class ClientFx {

    private static final ResourceLocation VIGNETTE =
            ResourceLocation.fromNamespaceAndPath("minecraft", "textures/misc/vignette.png");
    private static final Vector3f GOLD = new Vector3f(1.0F, 0.82F, 0.3F);
    private static final Vector3f VIOLET = new Vector3f(0.45F, 0.15F, 0.75F);
    private static final Vector3f DEEP_VIOLET = new Vector3f(0.25F, 0.05F, 0.45F);
    /** Texture of the two spinning circles under a shadow extraction. */
    private static final ResourceLocation EXTRACT_CIRCLE =
            JalnoVel.id("textures/misc/binding_circle.png");
    /** Lightning colours for the extraction arcs. */
    private static final float[] VIOLET_HALO = {0.55F, 0.20F, 1.00F};
    private static final float[] VIOLET_CORE = {0.90F, 0.75F, 1.00F};
    /** Default lightning colours: blue halo, near-white core. */
    private static final float[] BLUE_HALO = {0.40F, 0.60F, 1.00F};
    private static final float[] BLUE_CORE = {0.90F, 0.95F, 1.00F};

    /**
     * The meaning of size depends on the kind: height, radius, strength or page id. The seed is
     * fixed per cast. entity is a killer's id, or -1 for none.
     */
    private record Active(
            FxPacket.Kind kind, Vec3 at, Vec3 to, float size, long start, long seed, int entity) {}

    /**
     * Ticks a kind stays active. {@code 0} means the kind is a screen effect only and is
     * never tracked.
     */
    private static int duration(FxPacket.Kind kind) {
        // Each value must cover the last age its drawing uses, or the effect is cut off early. For
        // example, SHADOW_EXTRACT's 48 is land 38 plus the 10-tick arrival, and its circle fade
        // ends at 46.
        return switch (kind) {
            case BOLT -> 7;
            case DASH -> 10;
            case HOUND_SUMMON, MONARCH_CALL -> 26;
            case KNELL -> 40;
            case ARISE -> 32;
            case METEOR_BLAST -> 16;
            case PAGE_CUT -> 6;
            case FIREBALL -> 10;
            case SEAL_RELEASE -> 24;
            case SHADOW_EXTRACT -> 48;
            case SHADOW_POOL -> 44;
            case SHADOW_REVEAL -> 14;
            case SHADOW_DISSOLVE -> 22;
            case SHADOW_VANISH -> 12;
            default -> 0;
        };
    }

    private ClientFx() {}

    public static void play(FxPacket.Kind kind, Vec3 at, Vec3 to, float size) {
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null) return;

        /* Screen effects, which are not tracked afterwards */
        switch (kind) {
            case HELL_VIGNETTE -> startVignette(HELL);
            case SHOCK_VIGNETTE -> startVignette(SHOCK);
            case SHADOW_VIGNETTE -> startVignette(SHADOW);
            case METEOR_LOCK -> startVignette(METEOR_LOCK);
            case METEOR_IMPACT -> meteorImpact(size);
            case METEOR_HIT -> meteorHit(at, size);
            case SEAL_FLASH -> {
                ImpactFrames.flash(1.0F);
                ImpactFrames.punch(-0.08F);
                CameraShake.quake(1.6F, 14, 0);
            }
            case SEAL_VIGNETTE -> {
                startVignette(SEALED);
                ImpactFrames.flash(0.5F);
                ImpactFrames.punch(0.06F);
            }
            default -> {}
        }
        // Kinds with duration 0 end here, which also keeps every kind in ACTIVE at a nonzero
        // duration for the divisions by duration() in the render passes.
        if (duration(kind) <= 0) return;

        RandomSource random = level.random;
        int entity = -1;
        if (kind == FxPacket.Kind.SHADOW_EXTRACT) {
            // The killer is taken as the nearest player within 3 blocks of to. When there is none,
            // entity stays -1 and the arc and burst fall back to the to point.
            Player killer = level.getNearestPlayer(to.x, to.y, to.z, 3.0, false);
            if (killer != null) entity = killer.getId();
        }
        // The seed is drawn once per cast. Every later shape derived from it (cracks, bolts, page
        // roll) is reproducible across frames and passes of that cast.
        ACTIVE.add(new Active(kind, at, to, size, ClientClock.ticks(), random.nextLong(), entity));

        switch (kind) {
            case FIREBALL -> CameraShake.from(at, 0.6F, 12.0, 6);
            case HOUND_SUMMON -> CameraShake.from(at, 0.7F, 14.0, 8);
            case MONARCH_CALL -> {
                for (int i = 0; i < 40; i++) {
                    double angle = random.nextDouble() * Mth.TWO_PI;
                    double reach = 0.8 + random.nextDouble() * 2.5;
                    level.addParticle(new DustParticleOptions(GOLD, 0.8F),
                            at.x + Math.cos(angle) * reach,
                            at.y + random.nextDouble() * 2.0,
                            at.z + Math.sin(angle) * reach,
                            0.0, 0.0, 0.0);
                }
                for (int i = 0; i < 12; i++) {
                    level.addParticle(ParticleTypes.CHERRY_LEAVES,
                            at.x + random.nextGaussian() * 2.0,
                            at.y + 2.5 + random.nextDouble(),
                            at.z + random.nextGaussian() * 2.0,
                            0.0, 0.0, 0.0);
                }
            }
            case KNELL -> {
                CameraShake.from(at, 1.4F, 24.0, 24);
                for (int i = 0; i < 48; i++) {
                    double angle = i * Mth.TWO_PI / 48.0;
                    level.addParticle(ParticleTypes.SOUL_FIRE_FLAME,
                            at.x + Math.cos(angle) * 1.5, at.y + 0.1, at.z + Math.sin(angle) * 1.5,
                            Math.cos(angle) * 0.35, 0.02, Math.sin(angle) * 0.35);
                }
            }
            case BOLT -> CameraShake.from(to, 0.5F, 14.0, 4);
            case DASH -> CameraShake.from(to, 0.4F, 8.0, 4);
            case SHADOW_VANISH -> {
                for (int i = 0; i < 24; i++) {
                    double angle = random.nextDouble() * Mth.TWO_PI;
                    double reach = 0.9 + random.nextDouble() * 0.6;
                    double ox = Math.cos(angle) * reach;
                    double oz = Math.sin(angle) * reach;
                    double oy = random.nextDouble() * size;
                    level.addParticle(new DustParticleOptions(VIOLET, 1.0F),
                            at.x + ox, at.y + oy, at.z + oz, 0.0, 0.0, 0.0);
                    /* Velocity points inward, toward the vanish point */
                    level.addParticle(ParticleTypes.REVERSE_PORTAL,
                            at.x + ox, at.y + oy, at.z + oz,
                            -ox * 0.08, 0.0, -oz * 0.08);
                }
            }
            case SHADOW_REVEAL -> {
                for (int i = 0; i < 20; i++) {
                    double angle = random.nextDouble() * Mth.TWO_PI;
                    level.addParticle(ParticleTypes.SMOKE,
                            at.x, at.y + random.nextDouble() * size, at.z,
                            Math.cos(angle) * 0.08, 0.01, Math.sin(angle) * 0.08);
                    level.addParticle(new DustParticleOptions(VIOLET, 1.0F),
                            at.x + Math.cos(angle) * 0.3, at.y + random.nextDouble() * size,
                            at.z + Math.sin(angle) * 0.3, 0.0, 0.0, 0.0);
                }
            }
            case SHADOW_EXTRACT -> {
                double radius = extractRadius(size);
                /* Smoke off the victim and a ring of dust on the ground around it */
                for (int i = 0; i < 16; i++) {
                    level.addParticle(ParticleTypes.SMOKE,
                            at.x + random.nextGaussian() * 0.25, at.y + size * (0.3 + random.nextDouble() * 0.5),
                            at.z + random.nextGaussian() * 0.25, 0.0, 0.04, 0.0);
                    double angle = i * Mth.TWO_PI / 16.0;
                    level.addParticle(new DustParticleOptions(VIOLET, 1.2F),
                            at.x + Math.cos(angle) * radius, at.y + 0.1, at.z + Math.sin(angle) * radius,
                            0.0, 0.0, 0.0);
                }
            }
            case SHADOW_POOL -> {
                // Same radius rule as poolRadius at full size.
                double radius = Math.max(0.7, size * 0.9 + 0.3);
                for (int i = 0; i < 20; i++) {
                    double angle = random.nextDouble() * Mth.TWO_PI;
                    // The square root spreads the particles evenly over the disc's area instead of
                    // crowding the centre.
                    double reach = radius * Math.sqrt(random.nextDouble());
                    level.addParticle(ParticleTypes.SQUID_INK,
                            at.x + Math.cos(angle) * reach, at.y + 0.05, at.z + Math.sin(angle) * reach,
                            0.0, 0.03 + random.nextDouble() * 0.05, 0.0);
                }
            }
            case SHADOW_DISSOLVE -> {
                for (int i = 0; i < 26; i++) {
                    double angle = random.nextDouble() * Mth.TWO_PI;
                    double oy = random.nextDouble() * size;
                    level.addParticle(ParticleTypes.LARGE_SMOKE,
                            at.x + Math.cos(angle) * 0.3, at.y + oy, at.z + Math.sin(angle) * 0.3,
                            Math.cos(angle) * 0.03, 0.05, Math.sin(angle) * 0.03);
                    level.addParticle(new DustParticleOptions(VIOLET, 1.3F),
                            at.x + Math.cos(angle) * 0.4, at.y + oy, at.z + Math.sin(angle) * 0.4,
                            0.0, 0.0, 0.0);
                }
            }
            case ARISE -> {
                CameraShake.from(at, 1.1F, 20.0, 16);
                /* A ring of reverse portal particles spreading outward */
                for (int i = 0; i < 60; i++) {
                    double angle = i * Mth.TWO_PI / 60.0;
                    level.addParticle(ParticleTypes.REVERSE_PORTAL,
                            at.x + Math.cos(angle) * 1.2, at.y + 0.1, at.z + Math.sin(angle) * 1.2,
                            Math.cos(angle) * 0.4, 0.02, Math.sin(angle) * 0.4);
                }
            }
            case METEOR_BLAST -> meteorBlast(level, random, at, size);
            case SEAL_RELEASE -> {
                /* Light escaping from the seal's centre in all directions */
                CameraShake.from(at, 0.8F, 14.0, 8);
                for (int i = 0; i < 28; i++) {
                    Vec3 out = new Vec3(random.nextGaussian(),
                            random.nextGaussian() * 0.6, random.nextGaussian()).normalize();
                    level.addParticle(ParticleTypes.END_ROD,
                            at.x, at.y + size * 0.5, at.z,
                            out.x * 0.16, out.y * 0.16, out.z * 0.16);
                }
            }
            default -> {}
        }
    }

    /** Particle burst of a meteor landing: explosion, flames, lava and smoke. */
    private static void meteorBlast(ClientLevel level, RandomSource random, Vec3 at, float radius) {
        CameraShake.from(at, 1.8F, 28.0, 10);
        for (int i = 0; i < 3; i++) {
            level.addParticle(ParticleTypes.EXPLOSION, true,
                    at.x + random.nextGaussian() * 0.4, at.y + random.nextGaussian() * 0.3,
                    at.z + random.nextGaussian() * 0.4, 0.0, 0.0, 0.0);
        }
        for (int i = 0; i < 40; i++) {
            /* Upward-biased */
            Vec3 out = new Vec3(random.nextGaussian(), Math.abs(random.nextGaussian()) * 0.8,
                    random.nextGaussian()).normalize();
            // Scales with the radius. A radius of 2.5 gives speeds from 0.12 to 0.42.
            double speed = (0.12 + random.nextDouble() * 0.3) * radius / 2.5;
            level.addParticle(i % 3 == 0 ? ParticleTypes.SMALL_FLAME : ParticleTypes.FLAME,
                    i < 12, at.x + out.x * 0.3, at.y + out.y * 0.3, at.z + out.z * 0.3,
                    out.x * speed, out.y * speed, out.z * speed);
        }
        for (int i = 0; i < 8; i++) {
            level.addParticle(ParticleTypes.LAVA, true, at.x, at.y, at.z, 0.0, 0.0, 0.0);
        }
        for (int i = 0; i < 12; i++) {
            double angle = random.nextDouble() * Mth.TWO_PI;
            double reach = radius * 0.5 * random.nextDouble();
            level.addParticle(ParticleTypes.LARGE_SMOKE,
                    at.x + Math.cos(angle) * reach, at.y + random.nextDouble() * 0.5,
                    at.z + Math.sin(angle) * reach,
                    Math.cos(angle) * 0.06, 0.04 + random.nextDouble() * 0.04, Math.sin(angle) * 0.06);
        }
        level.addParticle(ParticleTypes.CAMPFIRE_COSY_SMOKE, true,
                at.x, at.y + 0.3, at.z, 0.0, 0.04, 0.0);
    }

    /**
     * The glowing ball of a meteor landing and the shockwave on the ground. The ball swells
     * fast and fades slowly.
     */
    private static void meteorBlastGlow(VertexConsumer glow, PoseStack poseStack,
                                        Camera camera, float radius,
                                        float age, float t) {
        Matrix4f pose = poseStack.last().pose();
        // Reaches full size at age 5.
        float swell = Easing.outCubic(Mth.clamp(age / 5.0F, 0.0F, 1.0F));
        float fade = (1.0F - t) * (1.0F - t);
        /* The hot core: bright for a handful of ticks, then gone */
        float core = 1.0F - Easing.smoothstep(0.0F, 6.0F, age);
        float top = -0.5f * (float) Math.PI;
        float topHalf = 0.5f * (float) Math.PI;
        /* Outer bloom first, hot core after it */
        GlowDraw.glowSphere(glow, pose, radius * (0.3F + 0.6F * swell), top, topHalf, 16, 8,
                1.00F, 0.38F, 0.07F, (nx, ny, nz) -> 0.60F * fade);
        GlowDraw.glowSphere(glow, pose, radius * (0.15F + 0.30F * swell), top, topHalf, 12, 6,
                1.00F, 0.85F, 0.55F, (nx, ny, nz) -> 0.95F * core);

        /* A camera-facing starburst for the first five ticks */
        if (age < 5.0F) {
            // Falls from 1 to 0 over ticks 0 to 5.
            float star = 1.0F - age / 5.0F;
            poseStack.pushPose();
            poseStack.mulPose(camera.rotation());
            poseStack.mulPose(Axis.ZP.rotationDegrees(22.5F));
            GlowDraw.starburst(glow, poseStack.last().pose(), radius * (1.1F + 0.9F * (1.0F - star)),
                    0.28F, 1.00F, 0.8F, 0.5F, star);
            GlowDraw.starburst(glow, poseStack.last().pose(), radius * 0.55F,
                    0.40F, 1.00F, 0.95F, 0.85F, star);
            poseStack.popPose();
        }

        /* Shockwave: a dim fire-coloured front rolling out at the ground, behind a bright lip */
        float reach = radius * (0.3F + 1.9F * Easing.outCubic(t));
        float wave = 0.7F * (1.0F - t);
        float top2 = Math.max(0.0F, reach - 0.9F);
        GlowDraw.ring(glow, pose, 0.05F, top2, reach, 48, 1.00F, 0.32F, 0.06F, 0.0F, wave);
        GlowDraw.ring(glow, pose, 0.05F, reach, reach + 0.25F, 48, 1.00F, 0.70F, 0.35F, wave, 0.0F);
        /* A standing band of heat that thins as the front passes */
        GlowDraw.band(glow, pose, reach * 0.92F, 0.7F * (1.0F - t), 48,
                1.00F, 0.40F, 0.10F, wave * 0.45F);
    }

    /**
     * The seal opening: the edges of a box spring open around the seal and fade, a ring
     * rolls out over the ground, and a flash marks the first ticks.
     */
    private static void sealRelease(VertexConsumer glow, PoseStack poseStack, Camera camera,
                                    Vector3f eye, float height, float age, float t) {
        Matrix4f pose = poseStack.last().pose();
        float[] seal = SealRenderer.GLOW;
        float[] pale = SealRenderer.PALE;

        /* The box opens early, then fades; its centre stays at half the height */
        float open = Easing.outCubic(Mth.clamp(age / 9.0F, 0.0F, 1.0F));
        float fade = 1.0F - Easing.smoothstep(5.0F, 16.0F, age);
        float closeHeight = height * 0.5F + 0.5F;
        float w = Mth.lerp(open, 0.2F, 0.9F + height * 0.15F);
        float h = Mth.lerp(open, 0.2F, closeHeight);
        // The beams are skipped once the box has faded out.
        if (fade > 0.0F) {
            Vector3f[] corners = new Vector3f[8];
            // Bit 0 picks x, bit 1 picks z and bit 2 picks y. BOX_EDGES pairs corners that differ
            // in exactly one bit.
            for (int i = 0; i < 8; i++) {
                corners[i] = new Vector3f(
                        (i & 1) == 0 ? -w : w,
                        height * 0.5F + ((i & 4) == 0 ? -h : h),
                        (i & 2) == 0 ? -w : w);
            }
            for (int[] edge : BOX_EDGES) {
                /* Camera-facing beams, so the edges keep their width */
                GlowDraw.beam(glow, pose, corners[edge[0]], corners[edge[1]], eye,
                        0.09F, 4, seal[0], seal[1], seal[2], 0.60F * fade);
                GlowDraw.beam(glow, pose, corners[edge[0]], corners[edge[1]], eye,
                        0.03F, 4, pale[0], pale[1], pale[2], 1.0F * fade);
            }
        }

        /* The ring rolling out over the ground */
        float ring = 0.4F + 2.4F * Easing.outCubic(t);
        float ringFade = 0.7F * (1.0F - t);
        GlowDraw.ring(glow, pose, 0.06F, Math.max(0.0F, ring - 0.9F), ring, 40,
                seal[0], seal[1], seal[2], 0.0F, ringFade);
        GlowDraw.ring(glow, pose, 0.06F, ring, ring + 0.2F, 40, pale[0], pale[1], pale[2], ringFade, 0.0F);
        GlowDraw.band(glow, pose, ring, 0.6F * (1.0F - t), 40, seal[0], seal[1], seal[2], ringFade * 0.4F);

        /* The flash at the instant of opening: a glow sphere and a camera-facing starburst */
        float flash = Math.max(0.0F, 1.0F - age / 6.0F);
        // The flash is over after 6 ticks. This return ends the method, so any drawing added below
        // would stop there too.
        if (flash <= 0.0F) return;
        poseStack.pushPose();
        poseStack.translate(0.0F, height * 0.5F, 0.0F);
        GlowDraw.glowSphere(glow, poseStack.last().pose(), 0.3F + 1.1F * (1.0F - flash),
                -0.5F * (float) Math.PI, 0.5F * (float) Math.PI, 14, 7,
                pale[0], pale[1], pale[2], (nx, ny, nz) -> 0.7F * flash * flash);
        // Rotated after the sphere, so only the starbursts face the camera.
        poseStack.mulPose(camera.rotation());
        poseStack.mulPose(Axis.ZP.rotationDegrees(22.5F));
        GlowDraw.starburst(glow, poseStack.last().pose(), 1.4F + 1.2F * (1.0F - flash),
                0.30F, seal[0], seal[1], seal[2], flash);
        GlowDraw.starburst(glow, poseStack.last().pose(), 0.7F,
                0.40F, pale[0], pale[1], pale[2], flash);
        poseStack.popPose();
    }

    /**
     * The cut a page makes: two mirrored arcs across the line from {@code at} to {@code to},
     * coloured by the page's look. The seed turns the arcs about that line, so strikes do not
     * all land the same way up.
     */
    private static void pageCut(VertexConsumer glow, Matrix4f pose, Vector3f eye, Active fx, float t) {
        Vec3 away = fx.to().subtract(fx.at());
        // A zero-length strike falls back to +z, so normalize never sees a zero vector.
        Vec3 fwd = away.lengthSqr() < 1.0E-6 ? new Vec3(0.0, 0.0, 1.0) : away.normalize();
        Vec3 right = fwd.cross(new Vec3(0.0, 1.0, 0.0));
        // For a vertical strike, the cross with y is near zero, so x is used as the side.
        if (right.lengthSqr() < 1.0E-4) right = new Vec3(1.0, 0.0, 0.0);
        right = right.normalize();
        Vec3 up = fwd.cross(right);
        /* Per-cast tilt about the strike line */
        double roll = (fx.seed() & 1023L) / 1023.0 * Math.PI;
        Vec3 side = right.scale(Math.cos(roll)).add(up.scale(Math.sin(roll)));
        Vec3 liftDir = fwd.cross(side);
        // For PAGE_CUT, size carries the page look's id, not a size.
        PageLook look = PageLook.byId((int) fx.size());
        float reach = 0.55F * (0.55F + 0.45F * Easing.outCubic(t));
        float fade = (1.0F - t) * (1.0F - t);
        /* Two halves, mirrored about the strike line */
        for (int stroke = -1; stroke <= 1; stroke += 2) {
            Vector3f[] points = new Vector3f[7];
            for (int i = 0; i < points.length; i++) {
                // Seven points sweep from 0 to ±1.15 rad, and stroke picks the mirrored half.
                double angle = stroke * (i / (points.length - 1.0)) * 1.15;
                Vec3 point = side.scale(Math.sin(angle) * reach)
                        .add(liftDir.scale((1.0 - Math.cos(angle)) * reach * 0.6));
                points[i] = point.toVector3f();
            }
            /* Coloured body, then a thinner white core */
            GlowDraw.taperedRibbon(glow, pose, points, eye, 0.13F * fade + 0.02F,
                    look.r(), look.g(), look.b(), 0.75F * fade);
            GlowDraw.taperedRibbon(glow, pose, points, eye, 0.05F * fade + 0.01F,
                    1.0F, 1.0F, 1.0F, 0.90F * fade);
        }
    }

    /**
     * A meteor landing near the player: punch, flash, quake and a burn vignette, all scaled
     * by strength.
     */
    private static void meteorImpact(float strength) {
        ImpactFrames.punch(0.03F + 0.10F * strength);
        ImpactFrames.flash(0.35F + 0.5F * strength);
        CameraShake.quake(1.2F + 2.2F * strength, 10, 0);
        float s = 0.5F + 0.5F * strength;
        // At strength 0, half the burn loss is used. At strength 1, the full loss is used.
        startVignette(new Vignette(BURN_LOSS[0] * s, BURN_LOSS[1] * s, BURN_LOSS[2] * s, 1, 3, 18));
    }

    /**
     * A meteor landing elsewhere: a small punch and quake, plus a quiet explosion sound when
     * the player is more than 24 blocks away.
     */
    private static void meteorHit(Vec3 at, float strength) {
        ImpactFrames.punch(0.020F + 0.035F * strength);
        CameraShake.quake(0.4F + 0.5F * strength, 6, 0);
        Player player = Minecraft.getInstance().player;
        // Nearby hits get no sound here. Only listeners beyond 24 blocks hear the quiet explosion.
        if (player == null || player.position().distanceTo(at) <= 24.0) return;
        Minecraft.getInstance().getSoundManager().play(SimpleSoundInstance.forUI(
                SoundEvents.GENERIC_EXPLODE.value(), 0.6F, 0.15F + 0.2F * strength));
    }

    /*
     * Screen vignettes. Each loss value is how much of that colour channel is removed at full
     * strength; rise, hold and fall are in ticks.
     */
    private record Vignette(float lossR, float lossG, float lossB, int rise, int hold, int fall) {}

    private static final Vignette HELL = new Vignette(0.25F, 0.95F, 0.95F, 6, 14, 50);
    private static final Vignette SHOCK = new Vignette(0.85F, 0.55F, 0.05F, 2, 2, 12);
    private static final Vignette SHADOW = new Vignette(0.60F, 0.95F, 0.40F, 3, 6, 24);
    private static final Vignette METEOR_LOCK = new Vignette(0.12F, 0.60F, 0.70F, 4, 6, 26);
    private static final Vignette SEALED = new Vignette(0.10F, 0.92F, 0.55F, 4, 16, 44);
    /** The twelve edges of a box, as pairs of corner indices. */
    private static final int[][] BOX_EDGES = {
            {0, 1}, {1, 3}, {3, 2}, {2, 0},
            {4, 5}, {5, 7}, {7, 6}, {6, 4},
            {0, 4}, {1, 5}, {2, 6}, {3, 7}
    };
    /** Channel loss of the meteor impact vignette at full strength. */
    private static final float[] BURN_LOSS = {0.10F, 0.55F, 0.90F};
    private static final List<Active> ACTIVE = new ArrayList<>();
    private static Vignette vignette = HELL;
    /**
     * -1 means no vignette is showing. The HELL default above is never drawn on its own.
     */
    private static int vignetteAge = -1;

    private static void startVignette(Vignette kind) {
        // A new vignette replaces any running one and restarts from age 0.
        vignette = kind;
        vignetteAge = 0;
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        // While paused, effects neither age out nor spawn tick particles.
        if (minecraft.isPaused()) return;
        // Without a level, nothing can be drawn, so tracked effects and the vignette are dropped.
        if (minecraft.level == null) {
            ACTIVE.clear();
            vignetteAge = -1;
            return;
        }
        long now = ClientClock.ticks();
        // Only tracked kinds are here, so duration is never 0 for them. An effect lives from age 0
        // through age duration inclusive, so drawing at its final tick still runs.
        ACTIVE.removeIf(fx -> now - fx.start() > duration(fx.kind()));

        for (Active fx : ACTIVE) {
            if (fx.kind() == FxPacket.Kind.SHADOW_EXTRACT) {
                extractionTick(minecraft, fx, (int) (now - fx.start()));
            }
        }

        if (vignetteAge >= 0) {
            vignetteAge++;
            // A vignette lasts rise + hold + fall ticks. For example, HELL lasts 6 + 14 + 50 = 70,
            // after which the age returns to -1.
            if (vignetteAge > vignette.rise() + vignette.hold() + vignette.fall()) vignetteAge = -1;
        }
    }

    @SubscribeEvent
    public static void onRenderLevelStage(RenderLevelStageEvent event) {
        ClientLevel level = Minecraft.getInstance().level;
        // Checked first: this handler is called for every stage, and only the stage after
        // particles draws.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) return;
        if (level == null || ACTIVE.isEmpty()) return;

        float partialTick = event.getPartialTick().getGameTimeDeltaPartialTick(false);
        Camera camera = event.getCamera();
        Vec3 view = camera.getPosition();
        PoseStack poseStack = event.getPoseStack();
        MultiBufferSource.BufferSource buffers = Minecraft.getInstance().renderBuffers().bufferSource();

        /* Shade pass first */
        VertexConsumer shade = buffers.getBuffer(ModRenderTypes.SHADE_FLAT);
        for (Active fx : ACTIVE) {
            if (fx.kind() != FxPacket.Kind.SHADOW_POOL && fx.kind() != FxPacket.Kind.ARISE
                    && fx.kind() != FxPacket.Kind.SHADOW_EXTRACT) continue;
            float age = ClientClock.since(fx.start(), partialTick);
            poseStack.pushPose();
            poseStack.translate(fx.at().x - view.x, fx.at().y - view.y, fx.at().z - view.z);
            Matrix4f pose = poseStack.last().pose();
            if (fx.kind() == FxPacket.Kind.SHADOW_EXTRACT) {
                extractionShade(shade, pose, fx, age);
                poseStack.popPose();
                continue;
            }
            if (fx.kind() == FxPacket.Kind.SHADOW_POOL) {
                /* The pool darkens the floor, then thins out */
                float radius = poolRadius(fx.size(), age);
                // The pool fades out between ticks 30 and 44, the SHADOW_POOL duration.
                float a = 0.85F * (1.0F - Easing.smoothstep(30.0F, 44.0F, age));
                GlowDraw.ring(shade, pose, 0.03F, 0.0F, radius, 28, 0.02F, 0.0F, 0.05F, a, a);
                /* A soft edge fading out past the pool's radius */
                GlowDraw.ring(shade, pose, 0.03F, radius, radius * 1.35F, 28, 0.02F, 0.0F, 0.05F, a, 0.0F);
            } else {
                // This branch is ARISE only, whose nonzero duration keeps the division defined.
                float t = Mth.clamp(age / duration(fx.kind()), 0.0F, 1.0F);
                float reach = fx.size() * Easing.outCubic(t);
                float a = 0.55F * (1.0F - t);
                /* A dark band trailing the expanding front */
                GlowDraw.ring(shade, pose, 0.04F, Math.max(0.0F, reach - 3.0F), reach, 64,
                        0.02F, 0.0F, 0.05F, 0.0F, a);
                GlowDraw.ring(shade, pose, 0.04F, reach, reach + 0.6F, 64,
                        0.02F, 0.0F, 0.05F, a, 0.0F);
            }
            poseStack.popPose();
        }
        // Each pass is flushed with its own render type before the next buffer is taken.
        buffers.endBatch(ModRenderTypes.SHADE_FLAT);

        VertexConsumer glow = buffers.getBuffer(ModRenderTypes.GLOW);
        for (Active fx : ACTIVE) {
            float age = ClientClock.since(fx.start(), partialTick);
            float t = Mth.clamp(age / duration(fx.kind()), 0.0F, 1.0F);
            poseStack.pushPose();
            poseStack.translate(fx.at().x - view.x, fx.at().y - view.y, fx.at().z - view.z);
            Matrix4f pose = poseStack.last().pose();
            /* Camera position relative to the effect, for camera-facing ribbons */
            Vector3f eye = view.subtract(fx.at()).toVector3f();
            switch (fx.kind()) {
                case FIREBALL -> {
                    float fade = (1.0F - t) * (1.0F - t);
                    float radius = fx.size() * (0.4F + 1.4F * Easing.outCubic(t));
                    GlowDraw.glowSphere(glow, pose, radius, -0.5F * (float) Math.PI, 0.5F * (float) Math.PI,
                            16, 8, 1.00F, 0.45F, 0.10F, (nx, ny, nz) -> 0.5F * fade);
                    GlowDraw.glowSphere(glow, pose, radius * 0.55F, -0.5F * (float) Math.PI, 0.5F * (float) Math.PI,
                            12, 6, 1.00F, 0.85F, 0.45F, (nx, ny, nz) -> 0.7F * fade * (1.0F - t));
                    /* Fading ring below the ball */
                    GlowDraw.ring(glow, pose, -0.4F, radius * 0.8F, radius * 1.6F, 32,
                            1.00F, 0.40F, 0.10F, 0.5F * fade, 0.0F);
                }
                case HOUND_SUMMON -> {
                    /* Opens over six ticks, closes from tick 18 */
                    float open = Easing.outBack(Mth.clamp(age / 6.0F, 0.0F, 1.0F))
                            * (1.0F - Mth.clamp((age - 18.0F) / 8.0F, 0.0F, 1.0F));
                    /* Two bands rising and swelling with the opening */
                    poseStack.translate(0.0F, 0.8F * open, 0.0F);
                    GlowDraw.band(glow, poseStack.last().pose(), 0.7F * open, 0.9F * open, 24,
                            1.00F, 0.35F, 0.05F, 0.6F * open);
                    GlowDraw.band(glow, poseStack.last().pose(), 0.35F * open, 1.2F * open, 16,
                            1.00F, 0.70F, 0.20F, 0.5F * open);
                }
                case MONARCH_CALL -> {
                    /* Two gold rings, five ticks apart */
                    for (int wave = 0; wave < 2; wave++) {
                        // The divisor is 21 for MONARCH_CALL. The first ring runs over ticks 0 to
                        // 21 and the second over 5 to 26, ending with the effect.
                        float waveT = Mth.clamp((age - wave * 5.0F) / (duration(fx.kind()) - 5.0F), 0.0F, 1.0F);
                        if (waveT <= 0.0F) continue;
                        float radius = fx.size() * Easing.outCubic(waveT);
                        float a = 0.55F * (1.0F - waveT);
                        GlowDraw.ring(glow, pose, 0.15F, Math.max(0.0F, radius - 1.4F), radius, 64,
                                1.00F, 0.80F, 0.30F, 0.0F, a);
                        GlowDraw.ring(glow, pose, 0.15F, radius, radius + 0.3F, 64,
                                1.00F, 0.90F, 0.50F, a, 0.0F);
                    }
                }
                case KNELL -> {
                    float radius = fx.size() * Easing.outCubic(t);
                    float a = 0.6F * (1.0F - t);
                    GlowDraw.ring(glow, pose, 0.10F, Math.max(0.0F, radius - 2.0F), radius, 72,
                            0.90F, 0.08F, 0.04F, 0.0F, a);
                    GlowDraw.ring(glow, pose, 0.10F, radius, radius + 0.4F, 72,
                            1.00F, 0.30F, 0.10F, a, 0.0F);
                    GlowDraw.band(glow, pose, radius, 0.8F * (1.0F - t), 72,
                            0.90F, 0.10F, 0.05F, a * 0.6F);
                }
                case BOLT -> {
                    /* The bolt re-rolls its shape every two ticks */
                    float fade = 1.0F - t * t;
                    // Adding age/2 to the seed keeps the same shape for two ticks across all
                    // frames in between, then changes it.
                    lightning(glow, pose, eye, fx.to().subtract(fx.at()), fx.seed() + (long) (age / 2.0F),
                            1.0F, 0.26F, fade);
                    /* A dim glow at the source */
                    GlowDraw.glowSphere(glow, pose, 1.4F, -0.5F * (float) Math.PI, 0.5F * (float) Math.PI,
                            12, 6, 0.60F, 0.75F, 1.00F, (nx, ny, nz) -> 0.35F * (1.0F - t));
                    /* A short flash at the point of impact */
                    poseStack.pushPose();
                    Vec3 hit = fx.to().subtract(fx.at());
                    poseStack.translate(hit.x, hit.y, hit.z);
                    float flash = Mth.clamp(1.0F - age / 4.0F, 0.0F, 1.0F);
                    GlowDraw.glowSphere(glow, poseStack.last().pose(), 0.4F + 0.6F * (1.0F - flash),
                            -0.5F * (float) Math.PI, 0.5F * (float) Math.PI, 12, 6,
                            0.80F, 0.90F, 1.00F, (nx, ny, nz) -> 0.8F * flash);
                    poseStack.popPose();
                }
                case DASH -> {
                    /* Two strands of lightning along the dash path */
                    float fade = (1.0F - t) * (1.0F - t);
                    lightning(glow, pose, eye, fx.to().subtract(fx.at()), fx.seed() + (long) (age / 2.0F),
                            0.45F, 0.30F, fade);
                    // The second strand uses a different seed stream and a slower step of 3 ticks,
                    // so it never matches the first.
                    lightning(glow, pose, eye, fx.to().subtract(fx.at()), fx.seed() * 31L + (long) (age / 3.0F),
                            0.80F, 0.12F, fade * 0.6F);
                }
                case SHADOW_VANISH -> shadowWisps(glow, pose, eye, fx.size(), age,
                        1.2F * (1.0F - Easing.outCubic(t)) + 0.1F, 0.6F * (1.0F - t * t), true);
                case SHADOW_REVEAL -> shadowWisps(glow, pose, eye, fx.size(), age,
                        0.15F + 1.1F * Easing.outCubic(t), 0.6F * Mth.sin(t * Mth.PI), false);
                case SHADOW_EXTRACT -> extractionGlow(glow, poseStack, eye, fx, age, partialTick, level);
                case SHADOW_POOL -> {
                    float radius = poolRadius(fx.size(), age);
                    /* A glowing rim around the pool */
                    float a = 0.5F * (1.0F - Easing.smoothstep(26.0F, 44.0F, age));
                    GlowDraw.ring(glow, pose, 0.05F, radius * 0.85F, radius, 28,
                            0.45F, 0.15F, 0.85F, 0.0F, a);
                    GlowDraw.ring(glow, pose, 0.05F, radius, radius * 1.12F, 28,
                            0.45F, 0.15F, 0.85F, a, 0.0F);
                    /* Wisps rising off it for the first 30 ticks */
                    if (age < 30.0F) {
                        shadowWisps(glow, pose, eye, fx.size() * 2.2F, age, radius * 0.7F,
                                0.35F * (1.0F - age / 30.0F), false);
                    }
                }
                case SHADOW_DISSOLVE -> shadowWisps(glow, pose, eye, fx.size(), age,
                        0.2F + 1.0F * Easing.outCubic(t), 0.55F * (1.0F - t), false);
                case ARISE -> {
                    float reach = fx.size() * Easing.outCubic(t);
                    float a = 0.6F * (1.0F - t);
                    GlowDraw.ring(glow, pose, 0.08F, Math.max(0.0F, reach - 0.8F), reach, 64,
                            0.50F, 0.15F, 0.95F, 0.0F, a);
                    GlowDraw.ring(glow, pose, 0.08F, reach, reach + 0.3F, 64,
                            0.70F, 0.40F, 1.00F, a, 0.0F);
                    /* A standing band at the front */
                    GlowDraw.band(glow, pose, reach, 0.9F * (1.0F - t), 64,
                            0.45F, 0.12F, 0.85F, a * 0.5F);
                }
                case METEOR_BLAST -> meteorBlastGlow(glow, poseStack, camera, fx.size(), age, t);
                case PAGE_CUT -> pageCut(glow, pose, eye, fx, t);
                case SEAL_RELEASE -> sealRelease(glow, poseStack, camera, eye, fx.size(), age, t);
                default -> {}
            }
            poseStack.popPose();
        }
        buffers.endBatch(ModRenderTypes.GLOW);

        /* Textured circles on the ground under hound summons and knells */
        RenderType circles = ModRenderTypes.glowTextured(UnderworldHandRenderer.HELL_CIRCLE);
        VertexConsumer circle = buffers.getBuffer(circles);
        for (Active fx : ACTIVE) {
            float age = ClientClock.since(fx.start(), partialTick);
            float radius, fade;
            if (fx.kind() == FxPacket.Kind.HOUND_SUMMON) {
                radius = 1.4F * Easing.outBack(Mth.clamp(age / 6.0F, 0.0F, 1.0F));
                // The fade ends at 26, the HOUND_SUMMON duration. The KNELL fade below likewise
                // ends at its 40.
                fade = 1.0F - Mth.clamp((age - 16.0F) / 10.0F, 0.0F, 1.0F);
            } else if (fx.kind() == FxPacket.Kind.KNELL) {
                radius = 3.5F * Easing.outBack(Mth.clamp(age / 8.0F, 0.0F, 1.0F));
                fade = 1.0F - Mth.clamp((age - 24.0F) / 16.0F, 0.0F, 1.0F);
            } else {
                continue;
            }
            poseStack.pushPose();
            // The quad is lifted 0.04 so it sits just above the ground at the effect's position.
            poseStack.translate(fx.at().x - view.x, fx.at().y - view.y + 0.04, fx.at().z - view.z);
            // Spins at 3 degrees per tick.
            poseStack.mulPose(Axis.YP.rotationDegrees(age * 3.0F));
            Matrix4f pose = poseStack.last().pose();
            PoseStack.Pose normal = poseStack.last();
            float r = 1.0F * fade;
            float g = (fx.kind() == FxPacket.Kind.KNELL ? 0.15F : 0.40F) * fade;
            float b = 0.06F * fade;
            GlowDraw.texVertex(circle, pose, normal, -radius, 0.0F, -radius, r, g, b, 0.0F, 0.0F);
            GlowDraw.texVertex(circle, pose, normal, -radius, 0.0F, radius, r, g, b, 0.0F, 1.0F);
            GlowDraw.texVertex(circle, pose, normal, radius, 0.0F, radius, r, g, b, 1.0F, 1.0F);
            GlowDraw.texVertex(circle, pose, normal, radius, 0.0F, -radius, r, g, b, 1.0F, 0.0F);
            poseStack.popPose();
        }
        buffers.endBatch(circles);

        /* The extraction circle: two counter-rotating rings, scaled by the opening and
         * brightened while charging */
        RenderType runes = ModRenderTypes.glowTextured(EXTRACT_CIRCLE);
        VertexConsumer rune = buffers.getBuffer(runes);
        for (Active fx : ACTIVE) {
            if (fx.kind() != FxPacket.Kind.SHADOW_EXTRACT) continue;
            float age = ClientClock.since(fx.start(), partialTick);
            float open = Easing.outBack(Mth.clamp(age / 7.0F, 0.0F, 1.0F));
            float fade = 1.0F - Easing.smoothstep(30.0F, 46.0F, age);
            // The base brightness is 0.75, rising to 1.1 between ticks 8 and 20, then falling back
            // by 26.
            float charge = 0.75F + 0.35F * Easing.smoothstep(3.0F, 8.0F, age)
                    * (1.0F - Easing.smoothstep(20.0F, 26.0F, age));
            float radius = extractRadius(fx.size()) * open;
            for (int ring = 0; ring < 2; ring++) {
                float size = ring == 0 ? radius : radius * 0.62F;
                float spin = age * (ring == 0 ? 4.0F : -7.0F);
                float bright = fade * charge * (ring == 0 ? 1.0F : 0.8F);
                poseStack.pushPose();
                // The inner ring is raised a further 0.01 so the two quads do not share a plane.
                poseStack.translate(fx.at().x - view.x, fx.at().y - view.y + 0.05 + ring * 0.01, fx.at().z - view.z);
                poseStack.mulPose(Axis.YP.rotationDegrees(spin));
                Matrix4f pose = poseStack.last().pose();
                PoseStack.Pose normal = poseStack.last();
                float r = 0.62F * bright, g = 0.28F * bright, b = 1.0F * bright;
                GlowDraw.texVertex(rune, pose, normal, -size, 0.0F, -size, r, g, b, 0.0F, 0.0F);
                GlowDraw.texVertex(rune, pose, normal, -size, 0.0F, size, r, g, b, 0.0F, 1.0F);
                GlowDraw.texVertex(rune, pose, normal, size, 0.0F, size, r, g, b, 1.0F, 1.0F);
                GlowDraw.texVertex(rune, pose, normal, size, 0.0F, -size, r, g, b, 1.0F, 0.0F);
                poseStack.popPose();
            }
        }
        buffers.endBatch(runes);
    }

    /**
     * One bolt of lightning plus two forks: a jagged main path toward {@code to}, drawn as a
     * halo ribbon plus a core ribbon.
     */
    private static void lightning(VertexConsumer consumer, Matrix4f pose, Vector3f eye, Vec3 to,
                                  long seed, float jitter, float width, float alpha) {
        lightning(consumer, pose, eye, to, seed, jitter, width, alpha, BLUE_HALO, BLUE_CORE);
    }

    /** The same bolt with given halo and core colours. */
    private static void lightning(VertexConsumer consumer, Matrix4f pose, Vector3f eye, Vec3 to,
                                  long seed, float jitter, float width, float alpha,
                                  float[] halo, float[] core) {
        RandomSource random = RandomSource.create(seed);
        Vector3f[] main = jagged(random, new Vector3f(), to.toVector3f(), jitter);
        strand(consumer, pose, eye, main, width, alpha, halo, core);
        // Forks start at an interior point only: the index runs from 1 to length - 2, never an
        // end.
        for (int fork = 0; fork < 2 && main.length > 3; fork++) {
            Vector3f from = main[1 + random.nextInt(main.length - 2)];
            Vector3f direction = to.toVector3f().normalize()
                    .add(random.nextFloat() - 0.5F, random.nextFloat() - 0.5F, random.nextFloat() - 0.5F);
            // Each fork is 15 to 35% of the main bolt's length, in a jittered copy of its
            // direction.
            Vector3f end = new Vector3f(direction).normalize((float) to.length()
                    * (0.15F + random.nextFloat() * 0.2F)).add(from);
            strand(consumer, pose, eye, jagged(random, from, end, jitter), width * 0.5F, alpha * 0.7F,
                    halo, core);
        }
    }

    private static void strand(VertexConsumer consumer, Matrix4f pose, Vector3f eye,
                               Vector3f[] points, float width, float alpha,
                               float[] halo, float[] core) {
        GlowDraw.ribbon(consumer, pose, points, eye, width, halo[0], halo[1], halo[2], 0.55F * alpha);
        GlowDraw.ribbon(consumer, pose, points, eye, width * 0.3F, core[0], core[1], core[2], alpha);
    }

    /**
     * Path from {@code from} to {@code to} with random sideways jitter, largest in the middle
     * and zero at both ends.
     */
    private static Vector3f[] jagged(RandomSource random, Vector3f from, Vector3f to, float jitter) {
        Vector3f span = new Vector3f(to).sub(from);
        float length = span.length();
        // There is at least 4 segments, otherwise about one per 0.7 blocks. For example, a length
        // of 7 gives 10 segments and 11 points.
        int segments = Math.max(4, (int) (length / 0.7F));
        /* Two axes perpendicular to the span: the path swings only sideways */
        Vector3f direction = new Vector3f(span).normalize();
        // The helper axis switches to x for near-vertical spans, where a cross with y would be
        // close to zero.
        Vector3f side = Math.abs(direction.y) > 0.9F ? new Vector3f(1.0F, 0.0F, 0.0F)
                : new Vector3f(0.0F, 1.0F, 0.0F);
        side.cross(direction).normalize();
        Vector3f other = new Vector3f(direction).cross(side).normalize();
        // For example, a length of 10 with jitter 1 gives 0.7. Lengths above about 17 are capped
        // at 1.2.
        float amplitude = Math.min(1.2F, length * 0.07F) * jitter;
        Vector3f[] points = new Vector3f[segments + 1];
        for (int i = 0; i <= segments; i++) {
            float k = (float) i / segments;
            // The sine envelope is 0 at k = 0 and k = 1, so the path starts and ends exactly at
            // from and to.
            float envelope = Mth.sin(k * Mth.PI) * amplitude;
            points[i] = new Vector3f(span).mul(k).add(from)
                    .add(new Vector3f(side).mul((random.nextFloat() - 0.5F) * 2.0F * envelope))
                    .add(new Vector3f(other).mul((random.nextFloat() - 0.5F) * 2.0F * envelope));
        }
        return points;
    }

    /** The pool's radius at an age: grows over six ticks, then shrinks to 40% from tick 30. */
    private static float poolRadius(float width, float age) {
        float full = Math.max(0.7F, width * 0.9F + 0.3F);
        // full has a floor of 0.7. For example, a width of 1 gives 1.2, and any width up to 0.44
        // gives 0.7.
        return full * Easing.outCubic(age / 6.0F) * (1.0F - 0.6F * Easing.smoothstep(30.0F, 44.0F, age));
    }

    /** Radius of the extraction circle for a victim of the given height. */
    private static float extractRadius(float height) {
        // For example, a height of 1.8 gives 1.51, and a height of 0.5 gives 0.925, raised to 1.3.
        // Heights from about 7.3 are capped at 4.0.
        return Mth.clamp(0.70F + height * 0.45F, 1.3F, 4.0F);
    }

    /** Height of the soul above the victim's feet: rises from mid-body to above the head. */
    private static float soulHeight(float height, float age) {
        // For example, a height of 1.8 rises from 0.9 to 2.7 between ticks 10 and 22.
        return Mth.lerp(Easing.smoothstep(10.0F, 22.0F, age), height * 0.5F, height + 0.9F);
    }

    /**
     * The killer's chest as an offset from the effect's position. Falls back to {@code to}
     * when the killer is unknown or not loaded.
     */
    private static Vector3f killerChest(Active fx, float partialTick, ClientLevel level) {
        Entity killer = fx.entity() < 0 ? null : level.getEntity(fx.entity());
        // Interpolated with partialTick for smooth frames. extractionTick uses the plain position
        // instead, since it runs once per tick.
        Vec3 chest = killer == null ? fx.to()
                : killer.getPosition(partialTick).add(0.0, killer.getBbHeight() * 0.6, 0.0);
        return chest.subtract(fx.at()).toVector3f();
    }

    /**
     * Ground cracks around the extraction circle: seven cracks, each with one fork. The seed
     * makes the shape the same in every pass and every frame of one cast.
     */
    private static Vector3f[][] cracks(Active fx) {
        // Seeded only from the cast, so the shade and glow passes rebuild identical cracks every
        // frame. The order of random draws below fixes the shape, so reordering them changes every
        // crack.
        RandomSource random = RandomSource.create(fx.seed());
        float radius = extractRadius(fx.size());
        // Even slots hold the main cracks, odd slots hold their forks.
        Vector3f[][] cracks = new Vector3f[14][];
        for (int i = 0; i < 7; i++) {
            float angle = (i + random.nextFloat() * 0.6F) * Mth.TWO_PI / 7.0F;
            float length = radius * (1.1F + random.nextFloat() * 0.9F);
            cracks[i * 2] = crack(random, angle, radius * 0.25F, length, 7);
            /* Every crack forks once, from its third point */
            Vector3f tip = cracks[i * 2][2];
            float fork = (float) Math.atan2(tip.z, tip.x) + (random.nextBoolean() ? 0.6F : -0.6F);
            // The fork starts at the tip's distance from the centre and turns 0.6 rad to one side
            // of the tip's bearing.
            cracks[i * 2 + 1] = crack(random, fork, (float) Math.sqrt(tip.x * tip.x + tip.z * tip.z),
                    length * 0.45F, 4);
        }
        return cracks;
    }

    private static Vector3f[] crack(RandomSource random, float angle, float from, float length, int segments) {
        Vector3f[] points = new Vector3f[segments + 1];
        for (int i = 0; i <= segments; i++) {
            float r = from + length * i / segments;
            points[i] = new Vector3f(Mth.cos(angle) * r, 0.06F, Mth.sin(angle) * r);
            /* Small random bends */
            angle += (random.nextFloat() - 0.5F) * 0.55F;
        }
        return points;
    }

    /**
     * A crack as a flat strip on the ground: bright along the poly-line, fading to both
     * sides, tapered to nothing at the tip, and cut off {@code grown} of the way along its
     * length. The last shown segment is cut at a fraction, so growth is smooth.
     */
    private static void groundStrip(VertexConsumer consumer, Matrix4f pose, Vector3f[] points,
                                    float grown, float halfWidth, float r, float g, float b, float alpha) {
        // For example, grown 0.5 on 8 points gives reach 3.5 and last 4. Points 0 to 3 are kept
        // whole, and point 4 becomes halfway between points 3 and 4. At grown 0, last is 0 and
        // nothing is drawn.
        float reach = grown * (points.length - 1);
        int last = Math.min(points.length - 1, (int) Math.ceil(reach));
        if (last < 1 || alpha <= 0.0F) return;
        /* Build the visible polyline: whole points, then one interpolated tip */
        Vector3f[] shown = new Vector3f[last + 1];
        for (int i = 0; i <= last; i++) {
            // When reach is a whole number, the lerp factor is 1 and the tip equals the stored
            // point exactly.
            shown[i] = i < reach ? points[i]
                    : new Vector3f(points[i - 1]).lerp(points[i], reach - (i - 1));
        }
        for (int i = 0; i < last; i++) {
            Vector3f p0 = shown[i], p1 = shown[i + 1];
            float dx = p1.x - p0.x, dz = p1.z - p0.z;
            // The floor stops coincident points from dividing by zero.
            float length = Math.max(1.0E-4F, Mth.sqrt(dx * dx + dz * dz));
            // The taper uses the index in the full crack, not the shown part, so the width at each
            // point stays fixed while the crack grows.
            float w0 = halfWidth * (1.0F - (float) i / (points.length - 1));
            float w1 = halfWidth * (1.0F - (float) (i + 1) / (points.length - 1));
            // Unit perpendicular to the segment in the ground plane.
            float sx = -dz / length, sz = dx / length;
            // One quad on each side: opaque along the centre line, alpha 0 at the outer edge.
            for (float side : new float[]{-1.0F, 1.0F}) {
                GlowDraw.vertex(consumer, pose, p0.x, p0.y, p0.z, r, g, b, alpha);
                GlowDraw.vertex(consumer, pose, p1.x, p1.y, p1.z, r, g, b, alpha);
                GlowDraw.vertex(consumer, pose, p1.x + sx * w1 * side, p1.y, p1.z + sz * w1 * side, r, g, b, 0.0F);
                GlowDraw.vertex(consumer, pose, p0.x + sx * w0 * side, p0.y, p0.z + sz * w0 * side, r, g, b, 0.0F);
            }
        }
    }

    /** The cracks' growth and fade, shared by the shade and glow passes. */
    private static float cracksGrown(float age) {
        return Easing.outCubic(Mth.clamp((age - 2.0F) / 12.0F, 0.0F, 1.0F));
    }

    private static float cracksFade(float age) {
        return 1.0F - Easing.smoothstep(28.0F, 44.0F, age);
    }

    /** The shade pass of the extraction: a dark disc around the victim and the dark cracks. */
    private static void extractionShade(VertexConsumer shade, Matrix4f pose, Active fx, float age) {
        float radius = extractRadius(fx.size()) * Easing.outCubic(Mth.clamp(age / 7.0F, 0.0F, 1.0F));
        float a = 0.7F * (1.0F - Easing.smoothstep(30.0F, 46.0F, age));
        GlowDraw.ring(shade, pose, 0.04F, 0.0F, radius, 32, 0.02F, 0.0F, 0.04F, a, a * 0.8F);
        GlowDraw.ring(shade, pose, 0.04F, radius, radius * 1.25F, 32, 0.02F, 0.0F, 0.04F, a * 0.8F, 0.0F);
        /* Dark strips under the glowing cracks */
        float grown = cracksGrown(age), fade = cracksFade(age);
        for (Vector3f[] strip : cracks(fx)) {
            groundStrip(shade, pose, strip, grown, 0.20F, 0.01F, 0.0F, 0.02F, 0.9F * fade);
        }
    }

    /**
     * The glow pass of the extraction: glowing cracks and arcs around the victim, a pillar
     * while the soul gathers above the body, the soul flying along an arc to the killer's
     * chest from tick 22, and a ring and flare at the killer from tick 38. The killer is
     * looked up through the level each frame, so the arc follows them.
     */
    private static void extractionGlow(VertexConsumer glow, PoseStack poseStack, Vector3f eye,
                                       Active fx, float age, float partialTick, ClientLevel level) {
        Matrix4f pose = poseStack.last().pose();
        float height = fx.size();
        float radius = extractRadius(height);
        /* Ticks at which the soul leaves and arrives */
        int carOn = 22, land = 38;
        float grown = cracksGrown(age), fade = cracksFade(age);
        Vector3f[][] cracks = cracks(fx);
        for (int i = 0; i < cracks.length; i++) {
            float flicker = 0.75F + 0.25F * Mth.sin(age * 1.7F + i * 2.3F);
            groundStrip(glow, pose, cracks[i], grown, 0.09F, 0.60F, 0.20F, 1.0F, 0.9F * fade * flicker);
        }

        /* Arcs from the circle's edge, re-rolled every two ticks until the soul leaves */
        if (age >= 4.0F && age < carOn + 2.0F) {
            // Seeding per two-tick step keeps the arcs steady between frames of one step.
            long step = (long) (age / 2.0F);
            RandomSource random = RandomSource.create(fx.seed() * 31L + step);
            float liveness = 1.0F - Easing.smoothstep(carOn - 4.0F, carOn + 2.0F, age);
            for (int bolt = 0; bolt < 3; bolt++) {
                // Each of the three arcs is skipped with a chance of about one in five.
                if (random.nextFloat() > 0.8F) continue;
                float angle = random.nextFloat() * Mth.TWO_PI;
                Vector3f from = new Vector3f(Mth.cos(angle) * radius * 0.9F, 0.08F, Mth.sin(angle) * radius * 0.9F);
                Vector3f to;
                if (bolt < 2) {
                    /* Up into the body */
                    to = new Vector3f((random.nextFloat() - 0.5F) * 0.4F,
                            height * (0.3F + random.nextFloat() * 0.5F),
                            (random.nextFloat() - 0.5F) * 0.4F);
                } else {
                    /* Across the ground to another point of the circle */
                    to = new Vector3f(Mth.cos(angle + 2.2F) * radius * 0.9F, 0.08F, Mth.sin(angle + 2.2F) * radius * 0.9F);
                }
                poseStack.pushPose();
                poseStack.translate(from.x, from.y, from.z);
                // Eye and target are given relative to the arc's start, to match the translation
                // above.
                lightning(glow, poseStack.last().pose(), new Vector3f(eye).sub(from),
                        new Vec3(to.sub(from, new Vector3f())), random.nextLong(), 0.9F, 0.16F, liveness,
                        VIOLET_HALO, VIOLET_CORE);
                poseStack.popPose();
            }
        }

        /* A pillar around the body while the soul gathers, fading as it leaves */
        float pillar = Easing.smoothstep(6.0F, 12.0F, age)
                * (1.0F - Easing.smoothstep(carOn - 2.0F, carOn + 4.0F, age));
        if (pillar > 0.0F) {
            poseStack.pushPose();
            poseStack.translate(0.0F, height * 0.5F, 0.0F);
            GlowDraw.band(glow, poseStack.last().pose(), radius * 0.35F, height * 0.7F + 0.6F, 32,
                    0.50F, 0.15F, 0.95F, 0.35F * pillar);
            poseStack.popPose();
            /* Wisps spiralling inward as the soul rises */
            shadowWisps(glow, pose, eye, height + 0.9F, age,
                    0.15F + radius * 0.3F * (1.0F - Easing.smoothstep(10.0F, 22.0F, age)),
                    0.5F * pillar, true);
        }

        Vector3f soul = new Vector3f(0.0F, soulHeight(height, age), 0.0F);

        /* The soul: gathers above the body, then flies to the killer */
        if (age >= 8.0F && age < land) {
            float gather = Easing.smoothstep(8.0F, 20.0F, age);
            float size = (0.10F + 0.22F * gather) * (1.0F + 0.12F * Mth.sin(age * 2.1F));

            /* Along an arc from the soul's position to the killer's chest, with a trail */
            if (age >= carOn) {
                // The flight takes land - carOn = 16 ticks, eased at both ends.
                float t = Easing.smoothstep(0.0F, 1.0F, (age - carOn) / (land - carOn));
                Vector3f beachhead = killerChest(fx, partialTick, level);
                Vector3f wp0 = new Vector3f(soul);
                Vector3f wp2 = beachhead;
                // The control point is lifted 2 blocks plus 15% of the distance above the
                // midpoint. For example, a 10-block flight peaks about 3.5 above the midpoint of
                // the control line.
                Vector3f wp1 = new Vector3f(wp0).lerp(wp2, 0.5F).add(0.0F, 2.0F + wp0.distance(wp2) * 0.15F, 0.0F);
                Vector3f[] path = new Vector3f[14];
                /* The trail covers the last 0.3 of the arc behind the soul */
                float startT = Math.max(0.0F, t - 0.3F);
                for (int i = 0; i < path.length; i++) {
                    path[i] = bezier(wp0, wp1, wp2, Mth.lerp((float) i / (path.length - 1), startT, t));
                }
                GlowDraw.ribbon(glow, pose, path, eye, 0.22F, 0.45F, 0.12F, 0.90F, 0.7F);
                GlowDraw.ribbon(glow, pose, path, eye, 0.07F, 0.85F, 0.70F, 1.00F, 0.95F);
                // The soul is drawn at the head of the trail, replacing its rising position.
                soul = path[path.length - 1];
            }
            poseStack.pushPose();
            poseStack.translate(soul.x, soul.y, soul.z);
            GlowDraw.glowSphere(glow, poseStack.last().pose(), size * 2.2F,
                    -0.5F * (float) Math.PI, 0.5F * (float) Math.PI, 12, 6,
                    0.45F, 0.12F, 0.90F, (nx, ny, nz) -> 0.35F * gather);
            GlowDraw.glowSphere(glow, poseStack.last().pose(), size,
                    -0.5F * (float) Math.PI, 0.5F * (float) Math.PI, 10, 5,
                    0.90F, 0.75F, 1.00F, (nx, ny, nz) -> 0.9F * gather);
            poseStack.popPose();
        }

        /* Arrival: a ring at the killer's feet and a flare at the chest */
        if (age >= land) {
            // Arrival lasts 10 ticks, ending at 48, which is the kind's duration.
            float t = Mth.clamp((age - land) / 10.0F, 0.0F, 1.0F);
            Vector3f chest = killerChest(fx, partialTick, level);
            Entity killer = fx.entity() < 0 ? null : level.getEntity(fx.entity());
            // With no killer, the feet are guessed as 1.1 below the fallback chest point.
            float floor = killer == null ? chest.y - 1.1F : chest.y - killer.getBbHeight() * 0.6F;
            poseStack.pushPose();
            poseStack.translate(chest.x, floor, chest.z);
            Matrix4f at = poseStack.last().pose();
            float ring = 0.3F + 1.6F * Easing.outCubic(t);
            float a = 0.7F * (1.0F - t);
            GlowDraw.ring(glow, at, 0.08F, Math.max(0.0F, ring - 0.6F), ring, 32,
                    0.50F, 0.15F, 0.95F, 0.0F, a);
            GlowDraw.ring(glow, at, 0.08F, ring, ring + 0.2F, 32,
                    0.75F, 0.50F, 1.00F, a, 0.0F);
            GlowDraw.band(glow, at, ring * 0.8F, 1.2F * (1.0F - t), 32, 0.50F, 0.15F, 0.95F, 0.3F * (1.0F - t));
            poseStack.popPose();

            /* The flare on the killer's chest, hidden from the killer's own first-person view */
            if (killer == Minecraft.getInstance().getCameraEntity()
                    && Minecraft.getInstance().options.getCameraType().isFirstPerson()) {
                return;
            }
            poseStack.pushPose();
            poseStack.translate(chest.x, chest.y, chest.z);
            GlowDraw.glowSphere(glow, poseStack.last().pose(), 0.3F + 0.5F * t,
                    -0.5F * (float) Math.PI, 0.5F * (float) Math.PI, 12, 6,
                    0.8F, 0.6F, 1.0F, (nx, ny, nz) -> 0.6F * (1.0F - t) * (1.0F - t));
            poseStack.popPose();
        }
    }

    /** Quadratic bezier from {@code a} over {@code b} to {@code c}. */
    private static Vector3f bezier(Vector3f a, Vector3f b, Vector3f c, float t) {
        float s = 1.0F - t;
        // The standard quadratic form s²a + 2stb + t²c. At t = 0 it returns a, and at t = 1 it
        // returns c.
        return new Vector3f(a).mul(s * s).add(new Vector3f(b).mul(2.0F * s * t)).add(new Vector3f(c).mul(t * t));
    }

    /** Particles of the extraction, run each client tick, and the shake when the soul arrives. */
    private static void extractionTick(Minecraft minecraft, Active fx, int age) {
        ClientLevel level = minecraft.level;
        RandomSource random = level.random;
        Vec3 at = fx.at();
        float radius = extractRadius(fx.size());

        if (age >= 2 && age <= 12) {
            for (int i = 0; i < 3; i++) {
                double angle = random.nextDouble() * Mth.TWO_PI;
                double r = radius * (0.4 + random.nextDouble() * 1.2);
                level.addParticle(new DustParticleOptions(DEEP_VIOLET, 0.9F),
                        at.x + Math.cos(angle) * r, at.y + 0.1, at.z + Math.sin(angle) * r, 0.0, 0.0, 0.0);
                level.addParticle(ParticleTypes.SMOKE,
                        at.x + Math.cos(angle) * r, at.y + 0.05, at.z + Math.sin(angle) * r,
                        0.0, 0.03, 0.0);
            }
        }
        if (age >= 8 && age < 22) {
            double y = at.y + soulHeight(fx.size(), age);
            for (int i = 0; i < 3; i++) {
                double angle = random.nextDouble() * Mth.TWO_PI;
                double dx = Math.cos(angle) * 1.2, dz = Math.sin(angle) * 1.2;
                double dy = (random.nextDouble() - 0.5) * 1.2;
                /* Velocity points toward the soul */
                level.addParticle(ParticleTypes.REVERSE_PORTAL,
                        at.x + dx, y + dy, at.z + dz, -dx * 0.12, -dy * 0.12, -dz * 0.12);
            }
        }
        // Fires on exactly one client tick per cast. It must match land in extractionGlow (38), so
        // the particle burst and the shake line up with the drawn arrival. If a tick ever skipped
        // age 38, the burst would be lost for that cast.
        if (age != 38) return;

        Entity killer = fx.entity() < 0 ? null : level.getEntity(fx.entity());
        Vec3 chest = killer == null
                ? fx.to() : killer.position().add(0.0, killer.getBbHeight() * 0.6, 0.0);
        /* The soul arriving: particles burst from the killer's chest */
        for (int i = 0; i < 24; i++) {
            double angle = random.nextDouble() * Mth.TWO_PI;
            level.addParticle(ParticleTypes.REVERSE_PORTAL,
                    chest.x, chest.y + (random.nextDouble() - 0.5), chest.z,
                    Math.cos(angle) * 0.3, 0.05, Math.sin(angle) * 0.3);
            level.addParticle(new DustParticleOptions(VIOLET, 1.1F),
                    chest.x + Math.cos(angle) * 0.6, chest.y + (random.nextDouble() - 0.5) * 1.2,
                    chest.z + Math.sin(angle) * 0.6, 0.0, 0.0, 0.0);
        }
        /* The killer, if it is this player, feels it */
        if (killer != null && killer == minecraft.player) {
            CameraShake.quake(0.8F, 8, 0);
            startVignette(SHADOW);
        }
    }

    /**
     * Five wisps of shadow spiralling up around a point, plus a ring at their base. They
     * turn one way when {@code inward} and the other way otherwise.
     */
    private static void shadowWisps(VertexConsumer consumer, Matrix4f pose, Vector3f eye,
                                    float height, float age, float radius, float alpha, boolean inward) {
        if (alpha <= 0.0F) return;
        for (int wisp = 0; wisp < 5; wisp++) {
            Vector3f[] points = new Vector3f[10];
            for (int i = 0; i < points.length; i++) {
                float k = (float) i / (points.length - 1);
                // Five wisps spaced 72 degrees apart, each twisting 2.4 rad from base to top.
                float angle = wisp * Mth.TWO_PI / 5.0F
                        + age * (inward ? 0.35F : -0.3F) + k * 2.4F;
                float r = radius * (0.7F + 0.3F * k);
                // The top reaches 1.1 times the given height.
                points[i] = new Vector3f(Mth.cos(angle) * r, k * height * 1.1F, Mth.sin(angle) * r);
            }
            GlowDraw.ribbon(consumer, pose, points, eye, 0.12F, 0.45F, 0.12F, 0.8F, alpha);
        }
        /* Ring at the base */
        GlowDraw.ring(consumer, pose, 0.05F, Math.max(0.0F, radius - 0.5F), radius, 32,
                0.40F, 0.10F, 0.70F, 0.0F, alpha * 0.8F);
        GlowDraw.ring(consumer, pose, 0.05F, radius, radius + 0.2F, 32,
                0.40F, 0.10F, 0.70F, alpha * 0.8F, 0.0F);
    }

    @SubscribeEvent
    public static void onRenderGui(RenderGuiEvent.Pre event) {
        if (vignetteAge < 0) return;
        Vignette kind = vignette;
        // Adding partialTick keeps the fade smooth between ticks.
        float now = vignetteAge + event.getPartialTick().getGameTimeDeltaPartialTick(false);
        /* Smoothstep both ways: in over rise, held, out over fall */
        float strength = Easing.smoothstep(0.0F, 1.0F, Mth.clamp(now / kind.rise(), 0.0F, 1.0F))
                * (1.0F - Easing.smoothstep(0.0F, 1.0F,
                Mth.clamp((now - kind.rise() - kind.hold()) / kind.fall(), 0.0F, 1.0F)));
        if (strength <= 0.0F) return;

        GuiGraphics graphics = event.getGuiGraphics();
        int width = graphics.guiWidth();
        int height = graphics.guiHeight();
        RenderSystem.disableDepthTest();
        RenderSystem.depthMask(false);
        RenderSystem.enableBlend();
        /* Multiplicative darkening: result = dst * (1 - src) per channel, so each loss value
         * is how much of that channel is removed where the vignette texture is bright. */
        RenderSystem.blendFuncSeparate(GlStateManager.SourceFactor.ZERO,
                GlStateManager.DestFactor.ONE_MINUS_SRC_COLOR,
                GlStateManager.SourceFactor.ONE, GlStateManager.DestFactor.ZERO);
        float r = kind.lossR() * strength;
        float g = kind.lossG() * strength;
        float b = kind.lossB() * strength;
        // The colour tints the vignette texture, which sets how much of each channel is removed.
        // It is reset below, since it carries over to later GUI draws.
        graphics.setColor(r, g, b, 1.0F);
        graphics.blit(VIGNETTE, 0, 0, -90, 0.0F, 0.0F, width, height, width, height);
        graphics.setColor(1.0F, 1.0F, 1.0F, 1.0F);

        // Restores the blend and depth state that the GUI drawn after this expects.
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableBlend();
        RenderSystem.depthMask(true);
        RenderSystem.enableDepthTest();
    }

    @SubscribeEvent
    public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        // Clears everything so effects from one world do not show in the next.
        ACTIVE.clear();
        vignetteAge = -1;
    }
}
