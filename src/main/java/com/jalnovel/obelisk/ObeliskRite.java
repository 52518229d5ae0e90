package com.jalnovel.obelisk;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;

/** Timing and geometry of the obelisk's rite, shared by server and client.
 *  Tick values are offsets from the rite's start. */
public final class ObeliskRite {

    private ObeliskRite() {
    }

    /** Blocks above the obelisk that must be free for the rite to begin. */
    public static final int CLEARANCE = 15;

    public static final int CIRCLES = 6;

    /** Tick at which the first circle opens. */
    public static final int FIRST_CIRCLE = 20;

    /** Ticks between circles. */
    public static final int CIRCLE_GAP = 14;

    public static final int CROWN = 112;

    /**
     * Resolves to 140: CROWN (112) plus 28.
     */
    public static final int RIFT = CROWN + 28;

    /** Ticks the rift takes to open. */
    public static final int RIFT_OPENING = 32;

    /**
     * Resolves to 190: RIFT (140) plus 50.
     */
    public static final int BEAM = RIFT + 50;

    public static final int BEAM_FALL = 5;

    public static final int RUNE_GAP = 3;

    public static int strikes() {
        return 195;
    }

    public static final int RISE = 262;

    /** Ticks the rise takes. */
    public static final int RISE_TICKS = 30;

    public static final int SHATTER = 420;

    /** Tick at which the Paragon is created. */
    public static final int BIRTH = SHATTER + 30;

    /**
     * With SHATTER at 420, BIRTH is 450 and SETTLE 472, all before END at 540.
     */
    public static final int SETTLE = BIRTH + 22;

    public static final int SETTLE_TICKS = 44;

    /** Tick at which the rite ends. */
    public static final int END = 540;

    /** Tick at which the given circle opens. */
    public static int circleOpens(int circle) {
        // Circle 0 opens at 20 and circle 5, the last of CIRCLES, at 20 + 5 * 14 = 90.
        return FIRST_CIRCLE + circle * CIRCLE_GAP;
    }

    public static final float TIP_Y = 3.5625F;

    public static final float CORE_Y = 4.6625F;

    public static final float CROWN_Y = 5.7625F;

    public static final float RIFT_Y = 16.5625F;

    public static final float CIRCLE_Y = 1.9F;

    public static final float CIRCLE_RADIUS = 4.2F;

    public static final float[][] PEGS = {
        {8, 41.5F, 5.3F},
        {8, 27.5F, 4.3F},
        {8, 13.5F, 3.3F}
    };

    public static final int PARAGON_NICHE = 1;

    /**
     * Whether the blocks above the obelisk's top are free of collision shapes
     * and fluids.
     */
    public static boolean skyClear(BlockGetter level, BlockPos base) {
        // Starting at dy 3 skips the obelisk's own three blocks (heights 0 to 2), so with
        // CLEARANCE 15 this checks base+3 through base+17.
        for (int dy = 3; dy < 3 + CLEARANCE; dy++) {
            BlockPos at = base.above(dy);
            if (!level.getBlockState(at).getCollisionShape(level, at).isEmpty()
                    || !level.getFluidState(at).isEmpty()) {
                return false;
            }
        }
        return true;
    }
}
