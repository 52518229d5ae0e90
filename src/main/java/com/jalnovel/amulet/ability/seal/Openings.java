package com.jalnovel.amulet.ability.seal;

import com.jalnovel.seal.SealBarrierBlock;

import java.util.Arrays;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Finds and measures the enclosed opening the player is looking at: a flat set of open
 * cells in one plane, bounded on every side by solid blocks.
 */
public final class Openings {
    /** Most cells an opening may have. */
    public static final int MAX_CELLS = 1024;
    /** Farthest a cell may lie from the anchor along either in-plane axis. */
    public static final int MAX_REACH = 32;
    /** The local search grid is {@code (2·MAX_REACH + 1)} cells across. */
    private static final int SPAN = 2 * MAX_REACH + 1;

    /**
     * The opening: where it faces, and its cells, measured in blocks from {@code anchor}
     * along the opening's two in-plane axes.
     *
     * @param us     each cell's offset along {@link #uAxis(Direction.Axis)}
     * @param vs     each cell's offset along {@link #vAxis(Direction.Axis)}
     * @param depths each cell's step distance from {@link #anchor} (which is 0)
     */
    public record Opening(Direction facing, BlockPos anchor, int[] us, int[] vs, int[] depths) {
        public int size() { return us.length; }
    }

    private Openings() {}

    /** The opening's first in-plane axis for a given normal axis. */
    public static Direction.Axis uAxis(Direction.Axis plane) {
        // Normal X gives u = Z and v = Y; normal Y gives u = X and v = Z; normal Z gives u = X and
        // v = Y. Neither u nor v is ever the normal axis.
        return plane == Direction.Axis.X ? Direction.Axis.Z : Direction.Axis.X;
    }

    /** The opening's second in-plane axis for a given normal axis. */
    public static Direction.Axis vAxis(Direction.Axis plane) {
        return plane == Direction.Axis.Y ? Direction.Axis.Z : Direction.Axis.Y;
    }

    /** The block {@code (u, v)} cells out from {@code anchor}. */
    public static BlockPos cell(BlockPos anchor, Direction.Axis plane, int u, int v) {
        return anchor.relative(uAxis(plane), u).relative(vAxis(plane), v);
    }

    /**
     * The opening the player is looking at, or {@code null} when there is none within
     * {@code range}.
     *
     * <p>Walks the block planes perpendicular to the dominant look axis, nearest first, up to
     * the first block the look hits, and returns the first plane that holds an enclosed
     * opening where the look crosses it.
     */
    @Nullable
    public static Opening find(ServerLevel level, ServerPlayer player, double range) {
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getViewVector(1.0F);
        HitResult hit = level.clip(new ClipContext(eye, eye.add(look.scale(range)),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        // The walk over planes stops at this distance, the first block the look hits or the full
        // range.
        double met = hit.getType() == HitResult.Type.MISS ? range : hit.getLocation().distanceTo(eye);
        Direction.Axis plane = Direction.getNearest(look.x, look.y, look.z).getAxis();
        double gazedDown = look.get(plane);
        if (Math.abs(gazedDown) < 1.0E-4) return null; // looking along the plane: no depth to walk
        int step = gazedDown > 0 ? 1 : -1;
        // The opening faces back toward the player, opposite the walking direction.
        Direction normal = Direction.fromAxisAndDirection(plane,
                step > 0 ? Direction.AxisDirection.NEGATIVE : Direction.AxisDirection.POSITIVE);

        // Start at the first plane just outside the player's bounding box.
        AABB box = player.getBoundingBox();
        // This is the first block layer wholly outside the box. The 1.0E-4 nudge keeps a box edge
        // lying exactly on a block boundary from claiming the layer it only touches: a max of 10.6
        // or 11.0 both give 11.
        int plank = step > 0 ? Mth.floor(box.max(plane) - 1.0E-4) + 1
                              : Mth.floor(box.min(plane) + 1.0E-4) - 1;
        // 65 × 65 = 4225 flags. They are shared by every plane tried and cleared in fill only once
        // the quick check passes.
        boolean[] seen = new boolean[SPAN * SPAN];
        BlockPos.MutableBlockPos spot = new BlockPos.MutableBlockPos();
        for (;;) {
            // This is the look distance at which the plane's near face is reached. Each plane is
            // farther than the last, and met is finite, so the loop always ends.
            double enters = ((step > 0 ? plank : plank + 1) - eye.get(plane)) / gazedDown;
            if (enters >= met) return null;
            double lookedAt = (plank + 0.5 - eye.get(plane)) / gazedDown;
            // Where the look passes through this plane, kept within the part of the look that
            // crosses it and short of what was hit.
            Vec3 board = eye.add(look.scale(Mth.clamp(lookedAt, Math.max(0.0, enters) + 0.001, met - 0.001)));
            // The plane coordinate is forced so that rounding at a block edge cannot put the
            // anchor in the neighbouring layer.
            BlockPos anchor = withAxis(BlockPos.containing(board), plane, plank);
            Opening opening = fill(level, anchor, plane, normal, seen, spot);
            if (opening != null) return opening;
            plank += step;
        }
    }

    private static BlockPos withAxis(BlockPos pos, Direction.Axis axis, int value) {
        return switch (axis) {
            case X -> new BlockPos(value, pos.getY(), pos.getZ());
            case Y -> new BlockPos(pos.getX(), value, pos.getZ());
            case Z -> new BlockPos(pos.getX(), pos.getY(), value);
        };
    }

    /**
     * Whether a cell counts as open: no collision, and not a seal barrier.
     * <p>{@code null} when the cell cannot be judged -- outside the build height, or in a
     * chunk that is not loaded.
     */
    @Nullable
    private static Boolean open(ServerLevel level, BlockPos pos) {
        if (level.isOutsideBuildHeight(pos) || !level.isLoaded(pos)) return null;
        BlockState state = level.getBlockState(pos);
        return !state.is(SealBarrierBlock.block()) && state.getCollisionShape(level, pos).isEmpty();
    }

    /**
     * The opening containing {@code anchor}, or {@code null} when it is not enclosed within
     * {@link #MAX_REACH} cells, has more than {@link #MAX_CELLS} cells, or touches an
     * unloaded or out-of-height cell.
     */
    @Nullable
    private static Opening fill(ServerLevel level, BlockPos anchor, Direction.Axis plane,
                                Direction normal, boolean[] seen, BlockPos.MutableBlockPos spot) {
        // Compared with TRUE, so both an unjudgeable anchor (null) and a closed one return null.
        if (open(level, anchor) != Boolean.TRUE) return null;
        Direction.Axis uAxis = uAxis(plane);
        Direction.Axis vAxis = vAxis(plane);
        int x0 = anchor.getX(), y0 = anchor.getY(), z0 = anchor.getZ();
        int ux = uAxis == Direction.Axis.X ? 1 : 0, uy = uAxis == Direction.Axis.Y ? 1 : 0, uz = uAxis == Direction.Axis.Z ? 1 : 0;
        int vx = vAxis == Direction.Axis.X ? 1 : 0, vy = vAxis == Direction.Axis.Y ? 1 : 0, vz = vAxis == Direction.Axis.Z ? 1 : 0;
        int[][] around = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}};

        // Quick check before the flood fill: in each of the four directions a closed cell must
        // be met within MAX_REACH + 1 cells.
        for (int[] direction : around) {
            int out;
            for (out = 1; out <= MAX_REACH + 1; out++) {
                int du = direction[0] * out, dv = direction[1] * out;
                Boolean open = open(level, spot.set(x0 + ux * du + vx * dv, y0 + uy * du + vy * dv, z0 + uz * du + vz * dv));
                if (open == null) return null;
                if (!open) break;
            }
            if (out > MAX_REACH + 1) return null;
        }

        Arrays.fill(seen, false);
        int[] us = new int[MAX_CELLS], vs = new int[MAX_CELLS], depths = new int[MAX_CELLS];
        int size = 0;
        // The grid index of (0, 0) is MAX_REACH × SPAN + MAX_REACH = 32 × 65 + 32 = 2112.
        seen[SPAN * MAX_REACH + MAX_REACH] = true; // the anchor, at (0,0) and depth 0
        us[size] = 0; vs[size] = 0; depths[size] = 0; size++;
        // A breadth-first flood. Cells are appended as found, so depths are step counts from the
        // anchor, and front walks the growing list.
        for (int front = 0; front < size; front++) {
            for (int[] direction : around) {
                int u = us[front] + direction[0], v = vs[front] + direction[1];
                // This test runs before the neighbour is looked at. Any open cell at offset
                // ±MAX_REACH therefore ends the search, even if walls lie just past it.
                if (Math.abs(u) > MAX_REACH || Math.abs(v) > MAX_REACH) {
                    return null; // reached the grid's edge without meeting a wall
                }
                int cell = (v + MAX_REACH) * SPAN + (u + MAX_REACH);
                if (seen[cell]) continue;
                seen[cell] = true;
                Boolean open = open(level, spot.set(x0 + ux * u + vx * v, y0 + uy * u + vy * v, z0 + uz * u + vz * v));
                if (open == null) return null; // a chunk not loaded: an opening not measured
                if (!open) continue;           // a wall: the opening's edge
                // Reaching the 1025th open cell rejects the whole opening; a partial result is
                // never returned.
                if (size >= MAX_CELLS) {
                    return null; // too many cells
                }
                us[size] = u; vs[size] = v; depths[size] = depths[front] + 1; size++;
            }
        }
        // The arrays are cut to the cells found, so size() equals the cell count.
        return new Opening(normal, anchor, Arrays.copyOf(us, size), Arrays.copyOf(vs, size), Arrays.copyOf(depths, size));
    }
}
