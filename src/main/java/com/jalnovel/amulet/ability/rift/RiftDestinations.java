package com.jalnovel.amulet.ability.rift;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Where a gate goes, and how to land without materialising in lava or a wall.
 */
public final class RiftDestinations {

    /** Blocks to search sideways for ground. */
    private static final int SEARCH_RADIUS = 16;

    /** Offsets of the search grid, closest first -- so the landing is near the target point. */
    private static final List<int[]> SEARCH_ORDER = new ArrayList<>();
    static {
        // The grid is 33 by 33, which gives 1089 offsets, with the target column at (0, 0).
        for (int x = -SEARCH_RADIUS; x <= SEARCH_RADIUS; x++) {
            for (int z = -SEARCH_RADIUS; z <= SEARCH_RADIUS; z++) {
                SEARCH_ORDER.add(new int[]{x, z});
            }
        }
        // Sorted by squared distance. The sort is stable, so offsets at equal distance keep their
        // x-then-z order.
        SEARCH_ORDER.sort(Comparator.comparingInt(o -> o[0] * o[0] + o[1] * o[1]));
    }

    private RiftDestinations() {}

    /**
     * The level a gate of this kind leads to, or {@code null} when that dimension is missing
     * or not enabled on this server.
     */
    @Nullable
    public static ServerLevel targetLevel(MinecraftServer server, RiftKind kind) {
        ServerLevel level = server.getLevel(kind.dimension());
        // Both a missing level and a disabled level read as null, and callers treat that as a
        // sealed gate.
        return level != null && server.isLevelEnabled(level) ? level : null;
    }

    /**
     * A safe, standable point in {@code target} for {@code player}, who stands in some other
     * dimension. Call only once {@link #targetLevel} has confirmed the dimension.
     *
     * <p>The position is scaled by the dimension pair, the same mapping vanilla uses for a
     * portal, and clamped into the target's world border. The End always lands on its spawn
     * platform.
     */
    public static Vec3 arrival(ServerPlayer player, ServerLevel target) {
        // The End ignores where the player comes from and always lands on the spawn platform.
        if (target.dimension() == Level.END) {
            return Vec3.atBottomCenterOf(ServerLevel.END_SPAWN_POINT);
        }
        // From the Overworld or the Nether the player's own position is carried over. From any
        // other dimension the Overworld respawn point (or the world spawn) is used instead.
        ServerLevel from = player.serverLevel();
        DimensionType fromType;
        Vec3 origin;
        if (from.dimension() == Level.OVERWORLD || from.dimension() == Level.NETHER) {
            origin = player.position();
            fromType = from.dimensionType();
        } else {
            ServerLevel overworld = player.server.overworld();
            // The respawn point is used only when it lies in the Overworld; otherwise the shared
            // world spawn is used.
            BlockPos leashed = player.getRespawnDimension() == Level.OVERWORLD
                    ? player.getRespawnPosition() : null;
            origin = Vec3.atBottomCenterOf(leashed != null ? leashed : overworld.getSharedSpawnPos());
            fromType = overworld.dimensionType();
        }
        // This is the source's coordinate scale divided by the target's. Going from the Overworld
        // to the Nether, x = 800 becomes 100; going back, it is multiplied by 8.
        double scale = DimensionType.getTeleportationScale(fromType, target.dimensionType());
        double x = origin.x * scale;
        double z = origin.z * scale;
        // Y is carried over unscaled and only matters as the preferred height in a cavern search.
        BlockPos aim = target.getWorldBorder().clampToBounds(x, origin.y, z);

        return target.dimensionType().hasCeiling()
                ? findInCavern(target, aim)
                : findOnSurface(target, aim);
    }

    // ---- dimensions with a sky: land on the surface ---------------------------------------

    private static Vec3 findOnSurface(ServerLevel level, BlockPos aim) {
        for (int[] o : SEARCH_ORDER) {
            int x = aim.getX() + o[0];
            int z = aim.getZ() + o[1];
            // Ignore leaves so the landing is on the ground under a canopy.
            int y = surfaceHeight(level, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
            BlockPos feet = new BlockPos(x, y, z);
            // Rejects a landing at the very bottom of the world, even when the ground there would
            // pass isSafe.
            if (feet.getY() > level.getMinBuildHeight() && isSafe(level, feet)) {
                return Vec3.atBottomCenterOf(feet);
            }
        }
        // Nothing safe within reach (open water, a cliff field): drop them on the surface anyway.
        int y = surfaceHeight(level, Heightmap.Types.MOTION_BLOCKING, aim.getX(), aim.getZ());
        // The fallback uses MOTION_BLOCKING, which counts leaves and fluids, and keeps the feet at
        // least one block above the world's bottom.
        return Vec3.atBottomCenterOf(new BlockPos(aim.getX(), Math.max(y, level.getMinBuildHeight() + 1), aim.getZ()));
    }

    private static int surfaceHeight(ServerLevel level, Heightmap.Types type, int x, int z) {
        // Loads the chunk holding (x, z). The +1 turns the highest matching block into the feet
        // position above it, which isSafe expects.
        return level.getChunk(x >> 4, z >> 4).getHeight(type, x & 15, z & 15) + 1;
    }

    // ---- dimensions with a ceiling: find an air pocket ------------------------------------

    /**
     * Under a ceiling the surface heightmap is the roof, so search the column for a pocket
     * instead, starting at the preferred height and moving up and down. If none is found
     * nearby, a small room with an obsidian floor is carved at the preferred height.
     */
    private static Vec3 findInCavern(ServerLevel level, BlockPos aim) {
        // Floor leaves room below for the carved obsidian floor; ceiling keeps the landing 4
        // blocks under the logical top.
        final int floor = level.getMinBuildHeight() + 2;
        final int ceiling = level.getMinBuildHeight() + level.getLogicalHeight() - 4;
        // In the Nether (min 0, logical height 128), floor is 2, ceiling is 124 and preferred lies
        // in 32..94. This requires a logical height of at least 66, or the clamp bounds cross.
        int preferred = Mth.clamp(aim.getY(), floor + 30, ceiling - 30);
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();

        for (int[] o : SEARCH_ORDER) {
            int x = aim.getX() + o[0];
            int z = aim.getZ() + o[1];
            // Heights are tried alternately above and below the preferred one, nearest first. dy 0
            // is tested only once.
            for (int dy = 0; dy <= ceiling - floor; dy++) {
                int up = preferred + dy;
                if (up <= ceiling && isSafe(level, p.set(x, up, z))) return Vec3.atBottomCenterOf(p);
                int down = preferred - dy;
                if (dy > 0 && down >= floor && isSafe(level, p.set(x, down, z))) return Vec3.atBottomCenterOf(p);
            }
        }

        // Nothing roomy anywhere near: carve a 3x3, three-high space on an obsidian floor.
        BlockPos base = new BlockPos(aim.getX(), preferred, aim.getZ());
        // Replaces whatever is there, lava included. The floor goes at preferred - 1 and the air
        // at preferred..preferred+2.
        for (int x = -1; x <= 1; x++) {
            for (int z = -1; z <= 1; z++) {
                level.setBlockAndUpdate(base.offset(x, -1, z), Blocks.OBSIDIAN.defaultBlockState());
                for (int y = 0; y < 3; y++) {
                    level.setBlockAndUpdate(base.offset(x, y, z), Blocks.AIR.defaultBlockState());
                }
            }
        }
        return Vec3.atBottomCenterOf(base);
    }

    // ---- safety ---------------------------------------------------------------------------

    /** Solid, dry ground that is not magma, with two open blocks above it to stand in. */
    private static boolean isSafe(ServerLevel level, BlockPos feet) {
        BlockPos ground = feet.below();
        BlockState below = level.getBlockState(ground);
        // The ground must have a full top face. A slab's top face counts, but a carpet or a fence
        // post does not.
        if (!below.isFaceSturdy(level, ground, Direction.UP)) return false;
        if (!below.getFluidState().isEmpty()) return false;
        if (below.is(Blocks.MAGMA_BLOCK)) return false;
        return isOpen(level, feet) && isOpen(level, feet.above());
    }

    private static boolean isOpen(ServerLevel level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        // Fire and powder snow are refused by name, whatever their collision shape.
        return state.getCollisionShape(level, pos).isEmpty()
                && state.getFluidState().isEmpty()
                && !state.is(BlockTags.FIRE)
                && !state.is(Blocks.POWDER_SNOW);
    }
}
