package com.jalnovel.amulet.ability.seal;

import com.jalnovel.amulet.ability.sovereign.AuraSight;

import net.minecraft.util.Mth;

/**
 * The mechanical seal-caster rank: a player's {@link AuraSight aura} power
 * grading mapped to how long a seal lasts and how far it reaches. Rank is not
 * gated -- E can cast, S holds longer -- so the unlock is numbers, not access.
 */
public final class SealRank {
    private SealRank() {
    }

    /** Rank letter index A.. S.. (S is the top-out rank here). */
    private static final int RANK_A = 4;
    private static final int RANK_S = 5;

    /** How long a seal holds for this power, interpolated from A (shortest) to S (longest). */
    public static int sealTicks(float power, int shortestTicks, int longestTicks) {
        float curtain = AuraSight.rankThreshold(RANK_A);
        float atTop = AuraSight.rankThreshold(RANK_S);
        // t is 0 at or below the A threshold (150) and 1 at or above S (250). Power 200 gives t =
        // 0.5, so 200..600 ticks yields 400.
        float t = Mth.clamp((power - curtain) / (atTop - curtain), 0f, 1f);
        return Math.round(Mth.lerp(t, shortestTicks, longestTicks));
    }

    /** The contain-ability reach for this power, scaled by rank up to the full reach at S. */
    public static float containReach(float power, float farthestReach) {
        // Rank plus one, capped at 6. Rank 0 still gets a sixth of the reach, and ranks 5 to 7 all
        // get full reach. Power 100 is rank 3, so 4/6.
        int r = Math.min(AuraSight.rank(power) + 1, RANK_S + 1);
        return farthestReach * r / (RANK_S + 1);
    }
}
