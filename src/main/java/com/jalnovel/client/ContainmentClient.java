package com.jalnovel.client;

import com.jalnovel.entity.ContainmentEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Client side of the containment walls. Draws sparks on the nearby wall faces and, once the local
 * player has been caught inside, pushes the player's root vehicle back inside the box and cancels
 * its velocity along the corrected axes.
 */
public final class ContainmentClient {

    /** Sparks are only spawned on faces within this distance of the player's eyes. */
    private static final double SPARK_RANGE = 14;
    /**
     * Game time of the last thud. It is static, so every set of walls shares the eight-tick limit.
     */
    private static long lastThud;

    private ContainmentClient() {}

    public static void tick(ContainmentEntity walls) {
        Minecraft minecraft = Minecraft.getInstance();
        LocalPlayer player = minecraft.player;
        if (player == null) return;
        if (!walls.isHolding()) {
            // Reset so that the next hold has to catch the player again.
            walls.holdsLocalPlayer = false;
            return;
        }
        AABB box = walls.walls(0f);
        // Sparks are drawn before the spectator check, so spectators still see them.
        sparks(walls, box, player);
        // Spectators are never held.
        if (player.isSpectator()) {
            walls.holdsLocalPlayer = false;
            return;
        }
        // The player is caught once their bounding box centre is inside the walls.
        if (!walls.holdsLocalPlayer) {
            // Until caught, the player moves freely. Once caught, the player is kept inside even
            // if the centre later leaves the box.
            if (!box.contains(player.getBoundingBox().getCenter())) return;
            walls.holdsLocalPlayer = true;
        }
        Vec3 push = ContainmentEntity.correction(player.getBoundingBox(), box);
        // Pushes shorter than 1.0e-4 blocks (squared length below 1.0e-8) are ignored.
        if (push.lengthSqr() < 1.0e-8) return;
        // The root vehicle is moved, so a mount carries the rider back inside with it.
        Entity steered = player.getRootVehicle();
        steered.setPos(steered.getX() + push.x, steered.getY() + push.y, steered.getZ() + push.z);
        // Cancel velocity on each axis that was corrected.
        Vec3 velocity = steered.getDeltaMovement();
        steered.setDeltaMovement(push.x != 0 ? 0 : velocity.x, push.y != 0 ? 0 : velocity.y,
                push.z != 0 ? 0 : velocity.z);
        // At most one local thud every eight ticks.
        long now = player.level().getGameTime();
        if (now - lastThud >= 8) {
            lastThud = now;
            player.level().playLocalSound(player.getX(), player.getY(), player.getZ(),
                    SoundEvents.AMETHYST_BLOCK_HIT, SoundSource.PLAYERS, 0.7f, 0.6f, false);
        }
    }

    /** Spawns sparks at random points on the wall faces near the player. */
    private static void sparks(ContainmentEntity walls, AABB box, LocalPlayer player) {
        RandomSource random = player.getRandom();
        Vec3 eye = player.getEyePosition();
        double[] min = {box.minX, box.minY, box.minZ};
        double[] max = {box.maxX, box.maxY, box.maxZ};
        double[] looker = {eye.x, eye.y, eye.z};
        for (int axis = 0; axis < 3; axis++) {
            for (int side = 0; side < 2; side++) {
                double plane = side == 0 ? min[axis] : max[axis];
                // A face is skipped when the eye is more than SPARK_RANGE from its plane along
                // that axis.
                if (Math.abs(looker[axis] - plane) > SPARK_RANGE) continue;
                // Every tick while spreading, otherwise one in three.
                if (random.nextInt(walls.isSpreading() ? 1 : 3) != 0) continue;
                double[] point = new double[3];
                boolean clear = true;
                for (int other = 0; other < 3; other++) {
                    point[other] = other == axis ? plane
                            : looker[other] + (random.nextDouble() * 2.0 - 1) * SPARK_RANGE;
                    if (other != axis && (point[other] < min[other] || point[other] > max[other])) clear = false;
                }
                if (!clear) continue;
                player.level().addParticle(random.nextInt(4) == 0
                        ? ParticleTypes.END_ROD : ParticleTypes.ENCHANT, point[0], point[1], point[2], 0, 0, 0);
            }
        }
    }
}
