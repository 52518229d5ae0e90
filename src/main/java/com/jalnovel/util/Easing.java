/*
 * Maps a progress value to an eased value; each public method clamps its input to the range 0 to 1
 * first. cubicBezier first finds the curve parameter whose x matches the progress using bezier and
 * bezierSlope, then returns y at that parameter, with both endpoints fixed at 0 and 1.
 */
package com.jalnovel.util;

import net.minecraft.util.Mth;

/** Small nonlinear easing curves. */
public final class Easing {
    private Easing() {}

    /** Overshooting ease-out. */
    public static float outBack(float progress) {
        float overshoot = 1.70158F;
        float shifted = overshoot + 1.0F;
        float t = Mth.clamp(progress, 0.0F, 1.0F) - 1.0F;
        // At progress 0, t is -1: 1 - 2.70158 + 1.70158 = 0; at progress 1, t is 0, giving 1.
        return 1.0F + shifted * t * t * t + overshoot * t * t;
    }

    /** Fast-start, gently-landing curve. */
    public static float outCubic(float progress) {
        float remaining = 1.0F - Mth.clamp(progress, 0.0F, 1.0F);
        return 1.0F - remaining * remaining * remaining;
    }

    /** Evaluates a two-handled timing curve the same way CSS transitions do. */
    public static float cubicBezier(float x1, float y1, float x2, float y2, float progress) {
        float target = Mth.clamp(progress, 0.0F, 1.0F);
        float curveProgress = target;
        // Runs up to eight Newton steps from t = progress, stopping once x is close enough or the
        // slope is too flat to divide by.
        for (int i = 0; i < 8; i++) {
            float error = bezier(x1, x2, curveProgress) - target;
            float slope = bezierSlope(x1, x2, curveProgress);
            if (Math.abs(error) < 0.00001F || Math.abs(slope) < 0.000001F) break;
            curveProgress = Mth.clamp(curveProgress - error / slope, 0.0F, 1.0F);
        }
        return bezier(y1, y2, curveProgress);
    }

    private static float bezier(float firstHandle, float secondHandle, float t) {
        float inverse = 1.0F - t;
        return 3.0F * inverse * inverse * t * firstHandle
                + 3.0F * inverse * t * t * secondHandle
                + t * t * t;
    }

    private static float bezierSlope(float firstHandle, float secondHandle, float t) {
        float inverse = 1.0F - t;
        return 3.0F * inverse * inverse * firstHandle
                + 6.0F * inverse * t * (secondHandle - firstHandle)
                + 3.0F * t * t * (1.0F - secondHandle);
    }

    /** GLSL-style smooth interpolation between two edges. */
    public static float smoothstep(float edge0, float edge1, float value) {
        // With edges 0 and 10 and a value of 5, progress is 0.5, which gives 0.5 * 0.5 * (3 - 1) =
        // 0.5.
        float progress = Mth.clamp((value - edge0) / (edge1 - edge0), 0.0F, 1.0F);
        return progress * progress * (3.0F - 2.0F * progress);
    }
}
