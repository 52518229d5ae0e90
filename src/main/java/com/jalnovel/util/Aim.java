package com.jalnovel.util;

import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Cursor-directed targeting shared by every active that picks a single entity.
 *
 * <p>The line is drawn to the block the cursor rests on (capped at the given range) and the
 * nearest body it cuts through is the one chosen.
 */
public final class Aim {
    /**
     * How far outside an entity's hitbox a miss is still forgiven.
     */
    private static final double SLACK = 0.4;

    private Aim() {}

    /**
     * The living entity the player's cursor is on, measured to the block in the way — or {@code null}.
     */
    @Nullable
    public static LivingEntity lookedAt(ServerPlayer player, double range,
            Predicate<LivingEntity> eligible) {
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getViewVector(1.0F);

        HitResult block = player.pick(range, 1.0F, false);
        // On a miss the line runs the full range; otherwise it stops at the block, so entities
        // behind a wall are never picked.
        double reach = block.getType() == HitResult.Type.MISS
                ? range
                : block.getLocation().distanceTo(eye);
        Vec3 end = eye.add(look.scale(reach));

        // Skip the player itself; only living, non-spectator entities that pass the filter count.
        LivingEntity best = null;
        double bestT = Double.MAX_VALUE;
        // The extra 1.0 beyond SLACK widens the broad search so entities near the line, whose
        // inflated boxes may still cross it, are included.
        AABB search = new AABB(eye, end).inflate(SLACK + 1.0);
        for (Entity candidate : player.level().getEntities(player, search,
                e -> e instanceof LivingEntity l && !e.isSpectator() && eligible.test(l))) {
            AABB box = candidate.getBoundingBox().inflate(SLACK + candidate.getPickRadius());
            // If the eye is already inside a box, that entity is at distance zero and wins.
            Optional<Vec3> hit = box.contains(eye) ? Optional.of(eye) : box.clip(eye, end);
            // bestT holds a squared distance; both sides of the comparison are squared.
            if (hit.isPresent() && hit.get().distanceToSqr(eye) < bestT) {
                bestT = hit.get().distanceToSqr(eye);
                best = (LivingEntity) candidate;
            }
        }
        return best;
    }
}
