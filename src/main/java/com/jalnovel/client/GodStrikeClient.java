/*
 * Plays a timed strike effect on the client. A packet handed to start stores a Strike under its id
 * for the current level. Each unpaused client tick advances every strike's age by one, fires
 * sounds and camera shakes at fixed ages, spawns particles near the player, and drops the strike
 * after age 700. The AFTER_PARTICLES render stage draws the rift, circles, beam and ground effects
 * using age plus the partial tick. The static STRIKES, level and flash state is cleared whenever
 * the client level changes or the player logs out.
 */
package com.jalnovel.client;

import com.jalnovel.JalnoVel;
import com.jalnovel.amulet.ability.rift.RiftKind;
import com.jalnovel.amulet.ability.strike.StrikeTimeline;
import com.jalnovel.client.renderer.GlowDraw;
import com.jalnovel.client.renderer.ModRenderTypes;
import com.jalnovel.client.renderer.RiftRenderer;
import com.jalnovel.network.GodStrikePacket;
import com.jalnovel.util.Easing;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Registered on the NeoForge event bus for the client dist only, so every handler below runs on
 * the client thread and all state is static.
 */
@EventBusSubscriber(modid = "jalnovel", value = Dist.CLIENT)
public final class GodStrikeClient {
    private GodStrikeClient() {
    }

    /**
     * Circles are drawn by index, so StrikeTimeline.CIRCLE_OFFSETS and CIRCLE_RADII must have at
     * least as many entries as these three textures.
     */
    private static final ResourceLocation[] CIRCLES = {
            JalnoVel.id("textures/misc/strike_circle_outer.png"),
            JalnoVel.id("textures/misc/strike_circle_middle.png"),
            JalnoVel.id("textures/misc/strike_circle_inner.png")
    };
    private static final ResourceLocation RETICLE = JalnoVel.id("textures/misc/strike_reticle.png");

    /**
     * RGB per circle, in the same order as CIRCLES. renderCircles multiplies these by a glow
     * factor that can reach 2.5, and texturedQuad clamps each channel to 1.
     */
    private static final float[][] CIRCLE_COLORS = {
            {0.70f, 0.38f, 1.00f},
            {1.00f, 0.45f, 0.92f},
            {0.90f, 0.80f, 1.00f}
    };
    private static final float[] CORE = {1.00f, 0.95f, 1.00f};
    private static final float[] MAGENTA = {1.00f, 0.42f, 0.95f};
    private static final float[] VIOLET = {0.60f, 0.25f, 1.00f};

    /**
     * Uniform scale applied to the rift outline after it is rotated to face the line of fire.
     */
    private static final float RIFT_SCALE = 5.5F;

    /**
     * Compared squared against the player's squared distance, so no square root is taken per tick.
     */
    private static final double PARTICLE_RANGE = 256.0;
    /**
     * Beyond this many blocks from the impact, closeness in impact is zero or less and no quake
     * starts.
     */
    private static final double QUAKE_RANGE = 500.0;
    /**
     * The quake peak runs from QUAKE_EDGE_DEGREES at the range limit up to this value at the
     * impact point.
     */
    private static final float QUAKE_MAX_DEGREES = 12.0F;
    private static final float QUAKE_EDGE_DEGREES = 0.5F;
    /**
     * The ground shockwave is drawn from age 304 to 330 inclusive.
     */
    private static final int SHOCKWAVE_TICKS = 26;

    /**
     * Per-strike client state. Only age changes after construction. It starts from the packet's
     * age, so a strike received late joins the timeline partway through and skips earlier one-shot
     * cues.
     */
    private static final class Strike {
        final int id;
        final Vec3 target;
        final Vec3 lineOfFire;
        final float radius;
        final Quaternionf facing;
        final Vector3f across;
        final Vector3f up;
        int age;

        Strike(GodStrikePacket strike) {
            this.id = strike.id();
            this.target = strike.target();
            this.lineOfFire = strike.lineOfFire();
            this.radius = strike.radius();
            this.age = strike.age();

            // Orthonormal basis with the line of fire as the forward axis
            Vector3f forward = lineOfFire.toVector3f().normalize();
            Vector3f worldUp = new Vector3f(0.0F, 1.0F, 0.0F);
            // Removes forward's component from world up, since dot(worldUp, forward) is forward.y.
            // For forward (0, 0.6, 0.8), subtracting (0, 0.36, 0.48) gives (0, 0.64, -0.48), which
            // normalises to (0, 0.8, -0.6). Note that sub changes worldUp in place.
            up = worldUp.sub(new Vector3f(forward).mul(forward.y())).normalize();
            // Continuing the example, up (0, 0.8, -0.6) crossed with forward (0, 0.6, 0.8) gives
            // across (1, 0, 0), completing the right-handed basis.
            across = new Vector3f(up).cross(forward).normalize();
            // JOML's Matrix3f constructor takes columns, so across, up and forward become the
            // images of local X, Y and Z. Anything drawn in the local XY plane after
            // mulPose(facing) therefore faces along the line of fire.
            facing = new Quaternionf().setFromNormalized(new Matrix3f(
                    across.x(), across.y(), across.z(),
                    up.x(), up.y(), up.z(),
                    forward.x(), forward.y(), forward.z()));
        }

        /**
         * The rift sits 130 times lineOfFire away from the target. render uses the same factor of
         * 130 in target-relative space.
         */
        Vec3 source() {
            return target.add(lineOfFire.scale(130.0));
        }
    }

    /**
     * Keyed by strike id. Insertion order fixes the tick and draw order, and putIfAbsent in start
     * means a repeated packet for a live id neither resets nor duplicates it.
     */
    private static final Map<Integer, Strike> STRIKES = new LinkedHashMap<>();
    @Nullable
    private static ClientLevel level;
    /**
     * Screen-flash strength in the range 0 to 1. impact raises it, each unpaused tick lowers it,
     * and onRenderGui draws it.
     */
    private static float flash;

    /**
     * Ignores packets when no level is loaded or the packet's dimension differs. The level check
     * here also clears stale strikes when a packet arrives before the next tick has noticed the
     * world change.
     */
    public static void start(GodStrikePacket strike) {
        ClientLevel current = Minecraft.getInstance().level;
        if (current == null || current.dimension() != strike.dimension()) {
            return;
        }
        if (current != level) {
            STRIKES.clear();
            level = current;
        }
        STRIKES.putIfAbsent(strike.id(), new Strike(strike));
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        // Any change of level, including to null, discards all strikes and the flash before
        // anything else runs.
        if (mc.level != level) {
            STRIKES.clear();
            level = mc.level;
            flash = 0.0F;
        }
        // While paused, ages stay frozen and the flash does not fade, so the timeline resumes
        // exactly where it stopped.
        if (level == null || mc.isPaused()) {
            return;
        }
        // At 0.035 per tick, a full flash of 1.0 fades to zero in 29 ticks.
        flash = Math.max(0.0F, flash - 0.035F);

        // An explicit iterator is used so finished strikes can be removed during the loop without
        // a ConcurrentModificationException.
        Iterator<Strike> iterator = STRIKES.values().iterator();
        while (iterator.hasNext()) {
            Strike strike = iterator.next();
            strike.age++;
            cues(strike);
            particles(strike, level);
            // The strike is removed at age 701, after its cues and particles ran for that tick. By
            // then the aftermath life value in particles is negative and spawns nothing.
            if (strike.age > 700) {
                iterator.remove();
            }
        }
    }

    /**
     * One-shot cues use exact age matches, so each fires once because age rises by exactly one per
     * tick. Cue ages: 1 for the charge, 10/30/50 for the circles, 82 for the seam, 94 for the rift
     * opening, 112 for the beam landing, 112–294 for the charging loop, 254 for the warning, 304
     * for the impact, and 362/372 for the close.
     */
    private static void cues(Strike strike) {
        int age = strike.age;
        Vec3 source = strike.source();
        Vec3 target = strike.target;

        if (age == 1) {
            sound(source, SoundEvents.WARDEN_SONIC_CHARGE, 1.0F, 0.50F, 0);
            sound(source, SoundEvents.BELL_BLOCK, 1.0F, 0.50F, 0);
            sound(target, SoundEvents.BEACON_ACTIVATE, 0.8F, 0.50F, 0);
        }

        // Circle i appears at age 10 + 20·i, with rising pitches. For i = 2 this happens at age
        // 50, with pitches 0.8, 0.9 and 1.0.
        for (int i = 0; i < StrikeTimeline.CIRCLE_RADII.length; i++) {
            if (age == 10 + i * 20) {
                sound(source, SoundEvents.BEACON_POWER_SELECT, 1.0F, 0.5F + 0.15F * i, 0);
                sound(source, SoundEvents.AMETHYST_BLOCK_RESONATE, 1.0F, 0.5F + 0.20F * i, 0);
                sound(source, SoundEvents.ILLUSIONER_PREPARE_MIRROR, 0.8F, 0.6F + 0.2F * i, 0);
                CameraShake.from(target, 0.5F, 220.0, 12);
            }
        }

        if (age == 82) {
            sound(source, SoundEvents.PORTAL_TRIGGER, 1.0F, 0.50F, 0);
        }
        if (age == 94) {
            sound(source, SoundEvents.END_PORTAL_SPAWN, 1.0F, 0.70F, 0);
            sound(source, SoundEvents.GLASS_BREAK, 1.0F, 0.40F, 0);
            sound(source, SoundEvents.ENDER_DRAGON_GROWL, 0.6F, 0.50F, 0);
            CameraShake.from(target, 1.4F, 250.0, 18);
        }
        if (age == 112) {
            sound(target, SoundEvents.LIGHTNING_BOLT_IMPACT, 1.0F, 0.50F, 0);
            sound(target, SoundEvents.BEACON_ACTIVATE, 1.0F, 0.70F, 0);
            CameraShake.from(target, 1.2F, 200.0, 16);
        }

        // All three periodic cues fire together on multiples of 40. For example, age 120 plays
        // both charging sounds and a shake. Pitch and shake strength grow with
        // StrikeTimeline.charge.
        if (age > 112 && age < 294) {
            float charge = StrikeTimeline.charge(age);
            if (age % 20 == 0) {
                sound(target, SoundEvents.BEACON_AMBIENT, 1.0F, 0.5F + 1.2F * charge, 0);
            }
            if (age % 40 == 0) {
                sound(target, SoundEvents.RESPAWN_ANCHOR_CHARGE, 1.0F, 0.5F + charge, 0);
            }
            if (age % 10 == 0) {
                CameraShake.from(target, 0.3F + 1.2F * charge, 160.0, 14);
            }
        }

        if (age == 254) {
            sound(target, SoundEvents.WARDEN_SONIC_CHARGE, 1.0F, 0.90F, 0);
        }

        // impact runs on the same tick that particles emits the impact burst at age 304.
        if (age == 304) {
            impact(strike);
        }
        if (age == 362) {
            sound(source, SoundEvents.BEACON_DEACTIVATE, 1.0F, 0.50F, 0);
            sound(source, SoundEvents.CHORUS_FRUIT_TELEPORT, 1.0F, 0.40F, 0);
        }
        if (age == 372) {
            sound(source, SoundEvents.AMETHYST_BLOCK_CHIME, 1.0F, 0.50F, 0);
        }
    }

    private static void impact(Strike strike) {
        LocalPlayer player = Minecraft.getInstance().player;
        if (player == null) {
            return;
        }
        Vec3 target = strike.target;
        double distance = player.position().distanceTo(target);
        // The blast is heard later the farther the player is from the impact
        int delay = (int) (distance / 34.0);

        sound(target, SoundEvents.LIGHTNING_BOLT_IMPACT, 1.0F, 0.70F, 0);
        sound(target, SoundEvents.GENERIC_EXPLODE.value(), 1.0F, 0.45F, delay);
        sound(target, SoundEvents.LIGHTNING_BOLT_THUNDER, 1.0F, 0.50F, delay);
        sound(target, SoundEvents.WARDEN_SONIC_BOOM, 1.0F, 0.60F, delay);
        sound(target, SoundEvents.DRAGON_FIREBALL_EXPLODE, 1.0F, 0.50F, delay);
        sound(target, SoundEvents.GENERIC_EXPLODE.value(), 1.0F, 0.30F, delay + 10);

        // Full flash within 60 blocks, falling linearly to zero at 440. At 250 blocks it is 1 −
        // 190/380 = 0.5. Math.max keeps a stronger flash from an overlapping strike.
        flash = Math.max(flash, (float) Mth.clamp(1.0 - (distance - 60.0) / 380.0, 0.0, 1.0));

        double closeness = 1.0 - distance / QUAKE_RANGE;
        if (closeness <= 0.0) {
            return;
        }
        // At 250 blocks closeness is 0.5, and 0.5^1.3 ≈ 0.406, so the peak is 0.5 + 11.5·0.406 ≈
        // 5.2 degrees. The duration on the next lines is 30 + 35 = 65 ticks.
        float peak = (float) (QUAKE_EDGE_DEGREES
                + (QUAKE_MAX_DEGREES - QUAKE_EDGE_DEGREES) * Math.pow(closeness, 1.3));
        // A short, weaker shake starts at once. The main quake gets the same delay as the delayed
        // impact sounds.
        CameraShake.quake(peak * 0.35F, 6, 0);
        int duration = (int) (30.0 + 70.0 * closeness);
        CameraShake.quake(peak, duration, delay);
    }

    /**
     * Plays at a fixed world position with Attenuation.NONE, so the engine applies no distance
     * falloff. The scaling below is the only falloff applied.
     */
    private static void sound(Vec3 position, SoundEvent sound, float volume, float pitch, int delay) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        if (player == null) {
            return;
        }
        double d = player.position().distanceTo(position);
        // Full volume within 120 blocks, falling linearly to a floor of 0.25 reached at 720
        // blocks. At 520 blocks the factor is 1 − 400/800 = 0.5.
        volume *= (float) Mth.clamp(1.0 - (d - 120.0) / 800.0, 0.25, 1.0);
        SimpleSoundInstance instance = new SimpleSoundInstance(sound.getLocation(), SoundSource.PLAYERS, volume,
                pitch, RandomSource.create(), false, 0,
                SoundInstance.Attenuation.NONE, position.x, position.y, position.z, false);
        // playDelayed takes the delay in ticks.
        if (delay > 0) {
            mc.getSoundManager().playDelayed(instance, delay);
        } else {
            mc.getSoundManager().play(instance);
        }
    }

    private static void particles(Strike strike, ClientLevel level) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        // Only players within 256 blocks of the target see particles.
        if (player == null || player.position().distanceToSqr(strike.target) > PARTICLE_RANGE * PARTICLE_RANGE) {
            return;
        }
        RandomSource random = level.random;
        Vec3 target = strike.target;
        int age = strike.age;

        // The charging particle window runs up to 304, ten ticks past the charging sound window.
        // The per-loop count is 1 + (int)(4·charge), so a charge of 0.5 gives 3 of each ring
        // particle.
        if (age > 112 && age < 304) {
            float charge = StrikeTimeline.charge(age);
            int count = 1 + (int) (charge * 4.0F);
            for (int i = 0; i < count; i++) {
                Vec3 from = ringPoint(random, target, 1.0 + random.nextDouble() * 8.0, 0.1);
                particle(level, ParticleTypes.REVERSE_PORTAL, from, 0.0, 0.12 + 0.25 * charge, 0.0);
                Vec3 start = ringPoint(random, target, 4.0 + random.nextDouble() * 8.0, random.nextDouble() * 5.0);
                // Scaling the offset by 0.06 sends each END_ROD particle inward toward the target.
                Vec3 velocity = target.subtract(start).scale(0.06);
                particle(level, ParticleTypes.END_ROD, start, velocity.x, velocity.y, velocity.z);
            }
            for (int i = 0; i < 2; i++) {
                particle(level, ParticleTypes.ELECTRIC_SPARK, target.add(0.0, 0.2, 0.0),
                        random.nextGaussian() * 0.35, random.nextDouble() * 0.4, random.nextGaussian() * 0.35);
            }
            // Samples the block half a block below the target. Air and blocks with an invisible
            // render shape are skipped, and the random coin flip limits block debris to about half
            // the ticks.
            BlockState on = level.getBlockState(BlockPos.containing(target.x, target.y - 0.5, target.z));
            if (random.nextBoolean() && !on.isAir() && on.getRenderShape() != RenderShape.INVISIBLE) {
                particle(level, new BlockParticleOption(ParticleTypes.BLOCK, on),
                        ringPoint(random, target, random.nextDouble() * 3.0, 0.1), 0.0, 0.3 + 0.4 * charge, 0.0);
            }
        }

        // This single-tick burst fires only when the exact age 304 is reached.
        if (age == 304) {
            for (int i = 0; i < 4; i++) {
                particle(level, ParticleTypes.FLASH, ringPoint(random, target, random.nextDouble() * 6.0, 2.0), 0.0, 0.0, 0.0);
            }
            for (int i = 0; i < 8; i++) {
                particle(level, ParticleTypes.EXPLOSION_EMITTER,
                        ringPoint(random, target, random.nextDouble() * strike.radius * 0.6, 1.0), 0.0, 0.0, 0.0);
            }
            // Each of the 150 iterations picks one horizontal direction and spawns smoke 2 blocks
            // out and flame 1 block out, both moving outward at speeds between 0.8 and 1.8 times
            // the base.
            for (int i = 0; i < 150; i++) {
                double angle = random.nextDouble() * ((float) Math.PI * 2.0F);
                double spread = 0.8 + random.nextDouble();
                Vec3 outward = new Vec3(Math.cos(angle), 0.0, Math.sin(angle));
                Vec3 pos = target.add(outward.scale(2.0)).add(0.0, 1.0, 0.0);
                particle(level, ParticleTypes.LARGE_SMOKE, pos, outward.x * spread, 0.05, outward.z * spread);
                particle(level, ParticleTypes.FLAME, target.add(outward).add(0.0, 0.5, 0.0),
                        outward.x * spread * 0.8, 0.2, outward.z * spread * 0.8);
            }
            for (int i = 0; i < 120; i++) {
                particle(level, ParticleTypes.LAVA, ringPoint(random, target, random.nextDouble() * 5.0, 0.5), 0.0, 0.0, 0.0);
            }
            for (int i = 0; i < 40; i++) {
                particle(level, ParticleTypes.CAMPFIRE_SIGNAL_SMOKE,
                        ringPoint(random, target, random.nextDouble() * 4.0, 1.0), 0.0, 0.1 + random.nextDouble() * 0.2, 0.0);
            }
        }

        if (age > 304) {
            // Life falls linearly from 1 at age 304 to 0 at age 700. At age 502 it is 0.5, giving
            // a certain smoke puff (chance 2·life), 5 ash, a 30% lava chance and 1 flame.
            float life = 1.0F - (age - 304) / 396.0F;
            double r = strike.radius;
            if (random.nextFloat() < life * 2.0F) {
                particle(level, ParticleTypes.CAMPFIRE_SIGNAL_SMOKE,
                        ringPoint(random, target, random.nextDouble() * r * 0.5, -random.nextDouble() * r * 0.25),
                        0.0, 0.08, 0.0);
            }
            int ash = (int) (10.0F * life);
            for (int i = 0; i < ash; i++) {
                particle(level, ParticleTypes.ASH,
                        ringPoint(random, target, random.nextDouble() * 50.0, 5.0 + random.nextDouble() * 25.0), 0.0, 0.0, 0.0);
            }
            if (random.nextFloat() < life * 0.6F) {
                particle(level, ParticleTypes.LAVA, ringPoint(random, target, random.nextDouble() * r * 0.3, -r * 0.3), 0.0, 0.0, 0.0);
            }
            for (int i = 0; i < (int) (3.0F * life); i++) {
                particle(level, ParticleTypes.FLAME, ringPoint(random, target, random.nextDouble() * r * 0.6, -random.nextDouble() * r * 0.2), 0.0, 0.03, 0.0);
            }
        }
    }

    /**
     * Picks a random point on a horizontal circle of the given radius around center, raised by
     * height. When callers pass a random radius, points cluster toward the middle rather than
     * filling the disc evenly.
     */
    private static Vec3 ringPoint(RandomSource random, Vec3 center, double radius, double height) {
        double angle = random.nextDouble() * ((float) Math.PI * 2.0F);
        return center.add(Math.cos(angle) * radius, height, Math.sin(angle) * radius);
    }

    private static void particle(ClientLevel level, ParticleOptions options, Vec3 pos,
                                 double vx, double vy, double vz) {
        // The true argument is the force flag, which lets these particles spawn far from the
        // camera and not only close by. The 256-block range depends on this.
        level.addParticle(options, true, pos.x, pos.y, pos.z, vx, vy, vz);
    }

    @SubscribeEvent
    public static void onRenderLevelStage(RenderLevelStageEvent event) {
        // Strikes are drawn once per frame, after particles.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES || STRIKES.isEmpty()) {
            return;
        }
        float partial = event.getPartialTick().getGameTimeDeltaPartialTick(false);
        MultiBufferSource.BufferSource buffers = Minecraft.getInstance().renderBuffers().bufferSource();
        for (Strike strike : STRIKES.values()) {
            float age = strike.age + partial;
            // Drawing stops at age 420 although ticking continues to 700, because only particles
            // remain after that.
            if (age > 420.0F) {
                continue;
            }
            render(strike, age, event.getPoseStack(), event.getCamera(), buffers);
        }
    }

    private static void render(Strike strike, float age, PoseStack pose, Camera camera,
                               MultiBufferSource.BufferSource buffers) {
        Vec3 cam = camera.getPosition();
        Vec3 target = strike.target;
        // The pose is translated so the target is the origin. eye is the camera position in that
        // same target-relative frame, and source is the rift centre.
        Vector3f eye = new Vector3f((float) (cam.x - target.x), (float) (cam.y - target.y), (float) (cam.z - target.z));
        Vector3f source = strike.lineOfFire.toVector3f().mul(130.0F);

        pose.pushPose();
        pose.translate(target.x - cam.x, target.y - cam.y, target.z - cam.z);

        // Each sub-render ends its own batches, so the draw order below is also the blending
        // order.
        renderRift(strike, age, pose, buffers, source);
        renderCircles(strike, age, pose, buffers);
        renderBeam(strike, age, pose, buffers, camera, source, eye);
        renderGround(strike, age, pose, buffers, camera, eye);

        pose.popPose();
    }

    private static void renderRift(Strike strike, float age, PoseStack pose, MultiBufferSource.BufferSource buffers,
                                   Vector3f source) {
        float seam = riftSeam(age);
        float open = riftOpen(age);
        if (seam <= 0.001F && open <= 0.001F) {
            return;
        }
        // The seed comes only from the strike id, so the rift's shape stays the same from frame to
        // frame.
        int seed = strike.id * 7919;

        pose.pushPose();
        pose.translate(source.x(), source.y(), source.z());
        pose.mulPose(strike.facing);
        pose.scale(RIFT_SCALE, RIFT_SCALE, RIFT_SCALE);
        // This shift is in scaled local space, so it lowers the rift by 1.6·5.5 = 8.8 blocks along
        // the strike's up axis.
        pose.translate(0.0F, -1.6F, 0.0F);

        float[] outline = RiftRenderer.outline(seed, open, seam, age);
        Matrix4f matrix = pose.last().pose();

        // The end window is drawn and flushed before the glow batch, and only once the rift has
        // opened past 0.01.
        if (open > 0.01F) {
            RiftRenderer.endWindow(buffers, matrix, pose.last(), outline);
            RiftRenderer.flushEndWindow(buffers);
        }

        VertexConsumer glow = buffers.getBuffer(ModRenderTypes.GLOW);
        RiftRenderer.light(glow, matrix,
                RiftKind.END, outline, open, seam, age, age - 94.0F, seed);
        buffers.endBatch(ModRenderTypes.GLOW);
        pose.popPose();
    }

    /**
     * Seam strength is 0 before age 82 and eases to full over ages 82 to 94. From 362 a 16-tick
     * close window starts, but the 0.55 lower edge keeps the fade in its later part, ending around
     * age 378.
     */
    private static float riftSeam(float age) {
        if (age < 82.0F) {
            return 0.0F;
        }
        float close = (age - 362.0F) / 16.0F;
        if (close > 0.0F) {
            return 1.0F - Easing.smoothstep(0.55F, 1.0F, close);
        }
        return Easing.smoothstep(0.0F, 1.0F, (age - 82.0F) / 12.0F);
    }

    /**
     * Opening starts at age 94 and takes 16 ticks. outBack is applied only while the value is
     * below 1, then the value is pinned to exactly 1. Closing uses the first 65% of the same
     * 16-tick window, so the opening shuts around age 372.4, before the seam fades.
     */
    private static float riftOpen(float age) {
        float open = (age - 94.0F) / 16.0F;
        if (open <= 0.0F) {
            return 0.0F;
        }
        open = open >= 1.0F ? 1.0F : Easing.outBack(open);
        float close = (age - 362.0F) / 16.0F;
        return close <= 0.0F ? open : open * (1.0F - Easing.smoothstep(0.0F, 0.65F, close));
    }

    private static void renderCircles(Strike strike, float age, PoseStack pose, MultiBufferSource.BufferSource buffers) {
        // For 30 ticks after impact, circle brightness is multiplied by a factor falling from 2.5
        // to 1. At age 319 it is 1 + 1.5·0.5 = 1.75.
        float flare = age > 304.0F && age < 334.0F
                ? 1.0F + 1.5F * (1.0F - (age - 304.0F) / 30.0F) : 1.0F;

        for (int i = 0; i < CIRCLES.length; i++) {
            float open = StrikeTimeline.circleOpen(i, age);
            if (open <= 0.002F) {
                continue;
            }
            // Circle i sits CIRCLE_OFFSETS[i] short of the rift along the line of fire, measured
            // from the target.
            float distance = 130.0F - StrikeTimeline.CIRCLE_OFFSETS[i];
            // Even-indexed circles turn one way and odd ones the other, with later circles turning
            // faster. The 240·(1 − open) term adds extra winding that unwinds as a circle opens.
            float spin = (i % 2 == 0 ? 1.0F : -1.0F) * (age * (0.5F + 0.35F * i) + 240.0F * (1.0F - Math.min(open, 1.0F)));
            float pulse = 0.80F + 0.20F * Mth.sin(age * 0.12F + i * 2.0F);
            float glow = Math.min(open, 1.0F) * pulse * flare;
            float[] color = CIRCLE_COLORS[i];
            // The size uses the raw open value, so an open above 1 enlarges the circle, while
            // brightness uses open capped at 1.
            float size = StrikeTimeline.CIRCLE_RADII[i] * open;

            pose.pushPose();
            pose.translate(strike.lineOfFire.x * distance, strike.lineOfFire.y * distance, strike.lineOfFire.z * distance);
            pose.mulPose(strike.facing);
            pose.mulPose(Axis.ZP.rotationDegrees(spin));
            // Each circle has its own texture-bound render type, so its batch is ended before the
            // next circle is drawn.
            RenderType type = ModRenderTypes.skyGlow(CIRCLES[i]);
            VertexConsumer rune = buffers.getBuffer(type);
            texturedQuad(rune, pose.last().pose(), size, false,
                    color[0] * glow, color[1] * glow, color[2] * glow);
            buffers.endBatch(type);
            pose.popPose();
        }
    }

    private static void renderBeam(Strike strike, float age, PoseStack pose, MultiBufferSource.BufferSource buffers,
                                   Camera camera, Vector3f source, Vector3f eye) {
        // The beam exists from age 104 to 368.
        if (age < 104.0F || age > 368.0F) {
            return;
        }
        Matrix4f matrix = pose.last().pose();
        Vector3f ground = new Vector3f();
        VertexConsumer buffer = buffers.getBuffer(ModRenderTypes.GLOW);

        if (age < 304.0F) {
            // The beam's tip travels from the rift to the target over ages 104–112, landing on the
            // tick of the age-112 impact cue. At age 108 it is halfway down.
            float descend = Mth.clamp((age - 104.0F) / 8.0F, 0.0F, 1.0F);
            Vector3f end = new Vector3f(source).lerp(ground, descend);
            float charge = StrikeTimeline.charge(age);
            float core = 0.22F + 0.90F * charge + 0.07F * Mth.sin(age * 1.7F);
            float shimmer = 0.85F + 0.15F * Mth.sin(age * 3.1F);
            // Three nested beams share a centre line, at widths core, 3·core and 9·core, with
            // opacity dropping as width grows.
            GlowDraw.beam(buffer, matrix, source, end, eye, core, 40, CORE[0], CORE[1], CORE[2], shimmer);
            GlowDraw.beam(buffer, matrix, source, end, eye, core * 3.0F, 40, MAGENTA[0], MAGENTA[1], MAGENTA[2], 0.50F * shimmer);
            GlowDraw.beam(buffer, matrix, source, end, eye, core * 9.0F, 40, VIOLET[0], VIOLET[1], VIOLET[2], 0.16F * shimmer);

            // The ground starburst appears only once the beam has fully landed. It is turned to
            // face the camera.
            if (descend >= 1.0F) {
                billboard(pose, camera, 0.0F, () -> {
                    Matrix4f m = pose.last().pose();
                    GlowDraw.starburst(buffer, m, 2.0F + 6.0F * charge, 0.12F, CORE[0], CORE[1], CORE[2], 0.80F * shimmer);
                    GlowDraw.starburst(buffer, m, 3.0F + 5.0F * charge, 0.80F, MAGENTA[0], MAGENTA[1], MAGENTA[2], 0.35F * shimmer);
                });
            }
        } else {
            // After impact, life holds until age 350 and then fades out by 368. The 0.35 +
            // 0.65·life term shrinks the width to 35% as it fades.
            float life = 1.0F - Easing.smoothstep(350.0F, 368.0F, age);
            float bloom = Easing.outBack((age - 304.0F) / 5.0F);
            float width = 7.5F * bloom * (1.0F + 0.06F * Mth.sin(age * 2.1F)) * (0.35F + 0.65F * life);

            GlowDraw.beam(buffer, matrix, source, ground, eye, width * 0.45F, 40, CORE[0], CORE[1], CORE[2], life);
            GlowDraw.beam(buffer, matrix, source, ground, eye, width, 40, MAGENTA[0], MAGENTA[1], MAGENTA[2], 0.80F * life);
            GlowDraw.beam(buffer, matrix, source, ground, eye, width * 2.1F, 40, VIOLET[0], VIOLET[1], VIOLET[2], 0.35F * life);
            GlowDraw.beam(buffer, matrix, source, ground, eye, width * 4.2F, 40, VIOLET[0], VIOLET[1], VIOLET[2], 0.12F * life);

            // Two helices offset by π radians wind around the beam on opposite sides.
            for (int helix = 0; helix < 2; helix++) {
                Vector3f[] path = helix(strike, source, width * 0.8F, age * 0.6F + helix * (float) Math.PI);
                GlowDraw.ribbon(buffer, matrix, path, eye, 0.5F + width * 0.05F, CORE[0], CORE[1], CORE[2], 0.70F * life);
            }
        }
        buffers.endBatch(ModRenderTypes.GLOW);
    }

    /**
     * Returns 121 points running from the rift (t = 0) to the target origin (t = 1), circling in
     * the across/up plane, which is perpendicular to the line of fire. The total sweep is length/5
     * radians; for a 130-block beam that is 26 radians, about 4.1 turns.
     */
    private static Vector3f[] helix(Strike strike, Vector3f source, float radius, float phase) {
        int steps = 120;
        float turns = source.length() / 5.0F;
        Vector3f[] points = new Vector3f[steps + 1];
        for (int i = 0; i <= steps; i++) {
            float t = (float) i / steps;
            float angle = t * turns + phase;
            Vector3f center = new Vector3f(source).mul(1.0F - t);
            Vector3f offset = new Vector3f(strike.across).mul(Mth.cos(angle) * radius)
                    .add(new Vector3f(strike.up).mul(Mth.sin(angle) * radius));
            points[i] = center.add(offset);
        }
        return points;
    }

    private static void renderGround(Strike strike, float age, PoseStack pose, MultiBufferSource.BufferSource buffers,
                                     Camera camera, Vector3f eye) {
        // The reticle shows from age 94 to 308. It sits 0.15 above the target, turns 1.8 degrees
        // per tick, and uses flat mode so it lies in the horizontal plane.
        if (age > 94.0F && age < 308.0F) {
            float charge = StrikeTimeline.charge(age);
            float open = Mth.clamp((age - 94.0F) / 20.0F, 0.0F, 1.0F);
            float glow = open * (0.7F + 0.3F * Mth.sin(age * 0.4F)) * (0.6F + 0.8F * charge);
            pose.pushPose();
            pose.translate(0.0F, 0.15F, 0.0F);
            pose.mulPose(Axis.YP.rotationDegrees(age * 1.8F));
            RenderType type = ModRenderTypes.skyGlow(RETICLE);
            VertexConsumer reticle = buffers.getBuffer(type);
            texturedQuad(reticle, pose.last().pose(), (5.0F + 11.0F * charge) * Easing.outBack(open), true,
                    1.0F * glow, 0.4F * glow, 0.9F * glow);
            buffers.endBatch(type);
            pose.popPose();
        }

        // The shockwave runs for ages 304–330, with progress going from 0 to 1.
        float shock = age - 304.0F;
        if (shock < 0.0F || shock > SHOCKWAVE_TICKS) {
            return;
        }
        float extent = strike.radius;
        float progress = shock / SHOCKWAVE_TICKS;
        VertexConsumer buffer = buffers.getBuffer(ModRenderTypes.GLOW);
        Matrix4f matrix = pose.last().pose();

        // The ring's outer edge eases out to 2.1 times the strike radius while its band narrows
        // from 4 to 1 blocks. Inside the edge a magenta band fades inward, and outside it a core
        // band fades outward.
        float radius = extent * 2.1F * Easing.outCubic(progress);
        float alpha = 0.9F * (1.0F - progress);
        float ringWidth = Mth.lerp(progress, 4.0F, 1.0F);
        GlowDraw.ring(buffer, matrix, 0.6F, Math.max(0.0F, radius - ringWidth), radius, 96,
                MAGENTA[0], MAGENTA[1], MAGENTA[2], 0.0F, alpha);
        GlowDraw.ring(buffer, matrix, 0.6F, radius, radius + ringWidth * 0.5F, 96,
                CORE[0], CORE[1], CORE[2], alpha, 0.0F);

        if (shock < 16.0F) {
            // The dome is a hemisphere, with polar angles from 0 to π/2, drawn for the first 16
            // ticks.
            float domeRadius = extent * 0.85F * Easing.outCubic(shock / 9.0F);
            float fade = 0.6F * (1.0F - shock / 16.0F);
            final float fx = eye.x(), fy = eye.y(), fz = eye.z();
            // Dome is brighter at its silhouette than where it faces the camera
            GlowDraw.glowSphere(buffer, matrix, domeRadius, 0.0F, (float) Math.PI / 2.0F, 40, 12,
                    MAGENTA[0], MAGENTA[1], MAGENTA[2], (nx, ny, nz) -> {
                        float toX = fx - nx * domeRadius, toY = fy - ny * domeRadius, toZ = fz - nz * domeRadius;
                        float len = Mth.sqrt(toX * toX + toY * toY + toZ * toZ);
                        // facing is the absolute cosine between a surface normal and the direction
                        // to the eye. It is 0 edge-on, giving fade·1.0, and 1 head-on, giving
                        // fade·0.25. The length guard covers an eye sitting on the surface.
                        float facing = len < 1.0e-4F ? 1.0F : Math.abs((nx * toX + ny * toY + nz * toZ) / len);
                        return fade * (0.25F + 0.75F * (1.0F - facing));
                    });
        }

        if (shock < 12.0F) {
            // This local flash shadows the static field. It falls from 1 to 0 over 12 ticks while
            // both starbursts grow, the first from 12 to 82 and the second from 20 to 60.
            float flash = 1.0F - shock / 12.0F;
            billboard(pose, camera, 2.0F, () -> {
                Matrix4f m = pose.last().pose();
                GlowDraw.starburst(buffer, m, 12.0F + 70.0F * (1.0F - flash), 0.06F, CORE[0], CORE[1], CORE[2], flash);
                GlowDraw.starburst(buffer, m, 20.0F + 40.0F * (1.0F - flash), 0.90F, MAGENTA[0], MAGENTA[1], MAGENTA[2], 0.6F * flash);
            });
        }
        buffers.endBatch(ModRenderTypes.GLOW);
    }

    /**
     * Pushes the pose, lifts it by height and rotates it by the camera rotation so the local XY
     * plane faces the camera for draw. The pose is popped again afterwards.
     */
    private static void billboard(PoseStack pose, Camera camera, float height, Runnable draw) {
        pose.pushPose();
        pose.translate(0.0F, height, 0.0F);
        pose.mulPose(camera.rotation());
        draw.run();
        pose.popPose();
    }

    /**
     * Emits four corners at ±size with UVs from 0 to 1, in the XY plane, or in the XZ plane when
     * flat. Colours are clamped to 1 because callers pass brightness-scaled values, and alpha is
     * always 1.
     */
    private static void texturedQuad(VertexConsumer buffer, Matrix4f matrix, float size, boolean flat,
                                     float r, float g, float b) {
        float[][] corners = {{-1.0F, -1.0F, 0.0F, 0.0F}, {-1.0F, 1.0F, 0.0F, 1.0F},
                {1.0F, 1.0F, 1.0F, 1.0F}, {1.0F, -1.0F, 1.0F, 0.0F}};
        for (float[] c : corners) {
            float x = c[0] * size;
            float y = c[1] * size;
            buffer.addVertex(matrix, x, flat ? 0.0F : y, flat ? y : 0.0F)
                    .setUv(c[2], c[3])
                    .setColor(Mth.clamp(r, 0.0F, 1.0F), Mth.clamp(g, 0.0F, 1.0F), Mth.clamp(b, 0.0F, 1.0F), 1.0F);
        }
    }

    @SubscribeEvent
    public static void onRenderGui(RenderGuiEvent.Post event) {
        if (flash <= 0.001F) {
            return;
        }
        GuiGraphics graphics = event.getGuiGraphics();
        // Squaring makes the overlay drop off quickly at the end of the fade. A flash of 0.5 gives
        // alpha 58, and the maximum is 235. The alpha goes into the top byte over a fixed colour.
        int alpha = (int) (flash * flash * 235.0F);
        graphics.fill(0, 0, graphics.guiWidth(), graphics.guiHeight(), (alpha << 24) | 0x00F6EEFF);
    }

    @SubscribeEvent
    public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        STRIKES.clear();
        level = null;
        flash = 0.0F;
    }
}
