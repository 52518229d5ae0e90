package com.jalnovel.amulet.ability.librarian;

import com.jalnovel.amulet.ability.Summons;
import com.jalnovel.amulet.ability.glacial.Frost;
import com.jalnovel.util.Aim;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Where a thrown page goes, and which target it wants.
 *
 * <p>First the living thing under the crosshair; otherwise the best-aligned visible body within a
 * few degrees of the look. With no target it lands at the block looked at, or at the end of the range.</p>
 */
public record PageAim(@Nullable LivingEntity target, Vec3 point) {

    /** Widest cone at which a body still counts as the thing you aimed at, in radians. */
    private static final double CONE = Math.toRadians(8.0);
    /** Sideways slack in blocks, which widens the cone for nearby bodies. */
    private static final double NEAR_SLACK = 1.5;
    /** How many of the best-aligned candidates are checked for line of sight. */
    private static final int SIGHT_CHECKS = 4;

    public static PageAim of(ServerPlayer thrower, double range) {
        Vec3 eye = thrower.getEyePosition();
        Vec3 dir = thrower.getViewVector(1.0f);
        HitResult wall = thrower.pick(range, 1.0f, false);
        boolean open = wall.getType() == HitResult.Type.MISS;
        // Distance to the block looked at. It caps how far the sticky search reaches, so nothing
        // behind that block is picked.
        double len = open ? range : wall.getLocation().distanceTo(eye);

        LivingEntity hit = Aim.lookedAt(thrower, range, e -> canTarget(thrower, e));
        // Only when nothing lies exactly under the crosshair is the wider cone tried.
        if (hit == null) hit = sticky(thrower, eye, dir, len);
        // A hit aims at the body's middle, not the point where the look struck it.
        if (hit != null) return new PageAim(hit, middle(hit));
        // A miss lands where it was pointing.
        return new PageAim(null, open ? eye.add(dir.scale(range)) : wall.getLocation());
    }

    /**
     * The visible body closest in angle to the look, within {@link #CONE} (or the slack near by),
     * and no further than the wall.
     */
    @Nullable
    private static LivingEntity sticky(ServerPlayer thrower, Vec3 eye, Vec3 dir, double len) {
        /** One body and how far off the look it is. */
        record Candidate(LivingEntity living, double angle) {}
        // Padded by the same slack the cone gives at range, so the box cannot be narrower than the cone it stands in for.
        AABB sweep = new AABB(eye, eye.add(dir.scale(len)))
                .inflate(len * Math.tan(CONE) + NEAR_SLACK + 1.0);
        List<Candidate> candidates = new ArrayList<>();
        for (LivingEntity e : thrower.level().getEntitiesOfClass(LivingEntity.class, sweep, c -> canTarget(thrower, c))) {
            Vec3 to = middle(e).subtract(eye);
            double d = to.length();
            // Skip bodies right on top of you and those past the wall.
            if (d < 0.5 || d > len + e.getBbWidth() + 0.5) continue;
            // Near bodies get the wider of the cone and the fixed sideways slack.
            double limit = Math.max(CONE, Math.atan(NEAR_SLACK / d));
            // Clamped because rounding can push the dot product past ±1, and acos would then give
            // NaN.
            double ang = Math.acos(Mth.clamp(dir.dot(to.scale(1.0 / d)), -1, 1));
            if (ang <= limit) candidates.add(new Candidate(e, ang));
        }
        candidates.sort(Comparator.comparingDouble(Candidate::angle));
        // Only the best-aligned few are checked for line of sight.
        for (int i = 0; i < candidates.size() && i < SIGHT_CHECKS; i++) {
            if (thrower.hasLineOfSight(candidates.get(i).living())) return candidates.get(i).living();
        }
        return null;
    }

    private static boolean canTarget(ServerPlayer thrower, LivingEntity e) {
        // Excludes the thrower's own summons and creative players, as well as players the thrower
        // may not harm.
        return Frost.canHarm(e, thrower) && !Summons.isSummonedBy(e, thrower) && !e.isInvisibleTo(thrower)
                && !(e instanceof Player p && (p.isCreative() || !thrower.canHarmPlayer(p)));
    }

    /** A target's middle, halfway up its bounding box. */
    private static Vec3 middle(LivingEntity e) {
        return e.position().add(0, e.getBbHeight() * 0.5, 0);
    }
}
