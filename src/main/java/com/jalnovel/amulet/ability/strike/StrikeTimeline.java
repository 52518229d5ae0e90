package com.jalnovel.amulet.ability.strike;

import com.jalnovel.util.Easing;

import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/**
 * Timings (in ticks since launch) and geometry of a god strike.
 */
public final class StrikeTimeline {

    // ── The circles ────────────────────────────────────────────────────

    public static final int CIRCLES_START = 10;
    public static final int CIRCLE_STAGGER = 20;
    public static final int CIRCLE_OPEN_TICKS = 34;

    public static final int CIRCLES_CLOSE_START = 372;
    public static final int CIRCLE_CLOSE_TICKS = 18;

    // ── The rift ───────────────────────────────────────────────────────

    public static final int RIFT_SEAM = 82;
    public static final int RIFT_TEAR = 94;
    public static final int RIFT_OPEN_TICKS = 16;

    // ── The charge ─────────────────────────────────────────────────────

    public static final int BEAM_START = 104;
    public static final int BEAM_REACH_TICKS = 8;
    public static final int PULL_START = 240;
    /**
     * The pull lasts the 64 ticks from PULL_START up to this tick.
     */
    public static final int IMPACT = 304;

    // ── Closing ────────────────────────────────────────────────────────

    public static final int BEAM_FADE_START = 350;
    public static final int BEAM_FADE_TICKS = 18;
    public static final int RIFT_CLOSE = 362;
    public static final int RIFT_CLOSE_TICKS = 16;

    /**
     * Comes after every closing step: the beam fades by 368, the rift shuts by 378, and the
     * circles by 402.
     */
    public static final int END = 420;

    public static final int AFTERMATH_END = 700;

    // ── Geometry ───────────────────────────────────────────────────────

    public static final double SOURCE_DISTANCE = 130.0;
    /** Angle of the line of fire above the horizontal. */
    public static final float ELEVATION_DEGREES = 60.0f;

    /**
     * Indexed the same way as CIRCLE_OFFSETS and as the index in circleOpen. Their length also
     * sets the closing order.
     */
    public static final float[] CIRCLE_RADII = { 30.0f, 20.0f, 12.5f };

    public static final float[] CIRCLE_OFFSETS = { -1.5f, 11.0f, 20.0f };

    private StrikeTimeline() {}

    /**
     * Unit vector pointing up and out to one side of the caster's facing, at
     * {@link #ELEVATION_DEGREES} above the horizontal.
     */
    public static Vec3 lineOfFire(float casterYaw, boolean fromRight) {
        // Pitch 0 keeps the facing horizontal.
        Vec3 facing = Vec3.directionFromRotation(0.0f, casterYaw);
        // Rotates the facing 90° in the horizontal plane. fromRight picks the opposite side.
        Vec3 side = new Vec3(-facing.z, 0.0, facing.x).scale(fromRight ? -1.0 : 1.0);

        float elevation = (float) Math.toRadians(ELEVATION_DEGREES);

        // 0.5 outward and about 0.866 up, already unit length. The normalise only absorbs float
        // error.
        return side.scale(Mth.cos(elevation)).add(0.0, Mth.sin(elevation), 0.0).normalize();
    }

    /** Single source of truth for every circle's opening curve. */
    public static float circleOpen(int index, float age) {
        // Circle i starts opening at 10 + 20·i. For example, circle 2 opens from age 50 to age 84.
        float opening = (age - CIRCLES_START - index * CIRCLE_STAGGER) / (float) CIRCLE_OPEN_TICKS;

        if (opening <= 0.0f) return 0.0f;

        float open = Easing.cubicBezier(0.7f, 0.0f, 0.25f, 1.25f, opening);

        // Circles close in reverse order of opening, six ticks apart.
        float closing = (age - CIRCLES_CLOSE_START - (CIRCLE_RADII.length - 1 - index) * 6) / (float) CIRCLE_CLOSE_TICKS;

        if (closing > 0.0f) open *= 1.0f - Easing.cubicBezier(0.6f, 0.0f, 0.9f, 0.6f, closing);

        // The result is never negative.
        return Math.max(0.0f, open);
    }

    /** Charge progress from {@link #BEAM_START} to {@link #IMPACT}, clamped to [0, 1]. */
    public static float charge(float age) {
        // For example, age 204 gives 0.5.
        return Mth.clamp((age - BEAM_START) / (float) (IMPACT - BEAM_START), 0.0f, 1.0f);
    }
}
