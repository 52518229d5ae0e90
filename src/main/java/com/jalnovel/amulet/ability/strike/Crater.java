package com.jalnovel.amulet.ability.strike;

import com.jalnovel.entity.BarrierEntity;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.level.block.BaseFireBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.BlockEvent;

import org.jetbrains.annotations.Nullable;

/**
 * Carves an impact crater column by column, nearest columns first.
 *
 * <p>Inside the radius the ground is dug out into a lined bowl, just past it a raised rim is built,
 * and further out the surface is scorched. Noise keeps the shape from being a clean disc, and fire is
 * scattered over the result.
 *
 * <p>Each call to {@link #carve} stops once {@link #BUDGET} block changes have been made and resumes
 * from the same column on the next call.
 *
 * <p>Unbreakable blocks are never changed, a player owner's changes go through
 * {@code BlockEvent.BreakEvent}, and the inside of a shelter dome and the ground below it are left
 * alone (see {@link #sheltered(int, int, int)}).
 */
final class Crater {

    /** Block changes per call to {@link #carve(ServerPlayer)}. */
    private static final int BUDGET = 6000;

    /** Relative radius where the rim ends and the scorch begins. */
    private static final double RIM_END = 1.32;

    /** Relative radius where the scorch ends. */
    private static final double SCORCH_END = 1.85;

    /** Cap on blocks thrown as falling debris per crater. */
    private static final int MAX_DEBRIS = 70;

    /** Fraction of the shelter radius the pillar below a dome keeps at full crater depth. */
    private static final double PILLAR_BASE = 0.66;

    /** Send to clients and skip neighbour shape updates. */
    private static final int FLAGS = 18;

    private final ServerLevel level;
    private final double centerX;
    private final double centerY;
    private final double centerZ;
    private final double radius;
    private final double depth;
    private final double rimHeight;

    private final RandomSource random;
    private final int seed;
    private final double[] rimPhases;

    /** A dome whose inside, and the ground below it, the crater leaves untouched. */
    private record Shelter(Vec3 center, double radius) {}

    private final List<Shelter> shelters = new ArrayList<>();

    /** Every column in the patch, near columns first: the detonation starts in the middle. */
    private final List<int[]> columns = new ArrayList<>();
    private final BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
    private int next;
    private int changes;

    /** Blocks thrown as debris so far. */
    private int debris;

    /** The owner passed to the current {@link #carve(ServerPlayer)} call. */
    @Nullable
    private ServerPlayer owner;

    /** How far out {@link #carve(ServerPlayer)} will reach, past the energy radius. */
    static double extent(double radius) {
        // With radius 20 the reach is 20 * 1.85 * 1.15 = 42.55, and the constructor rounds it up
        // to a 43-block disc of columns.
        return radius * SCORCH_END * 1.15;
    }

    Crater(ServerLevel level, Vec3 center, double radius, List<BarrierEntity> domes) {
        this.level = level;
        this.centerX = center.x;
        this.centerY = center.y;
        this.centerZ = center.z;
        this.radius = radius;
        // With radius 20 the bowl is 7.2 deep and the rim peaks near 2.4.
        this.depth = radius * 0.36;
        this.rimHeight = radius * 0.12;

        random = level.random;
        seed = random.nextInt();
        rimPhases = new double[] {
                random.nextDouble() * Mth.TWO_PI, random.nextDouble() * Mth.TWO_PI, random.nextDouble() * Mth.TWO_PI,
        };

        for (BarrierEntity dome : domes) {
            shelters.add(new Shelter(dome.center(), dome.radius()));
        }

        int reach = Mth.ceil(extent(radius));
        for (int dx = -reach; dx <= reach; dx++) {
            for (int dz = -reach; dz <= reach; dz++) {
                if (dx * dx + dz * dz <= reach * reach) {
                    columns.add(new int[] {dx, dz});
                }
            }
        }
        // Columns are sorted by squared distance, so each budget slice eats outward from the
        // middle. List.sort is stable, so columns at equal distance keep their row-by-row
        // insertion order.
        columns.sort(Comparator.comparingInt(c -> c[0] * c[0] + c[1] * c[1]));
    }

    boolean isDone() {
        return next >= columns.size();
    }

    /**
     * Remodels up to {@link #BUDGET} block changes' worth of terrain, then stops for the tick.
     *
     * @param owner whoever pressed the button, so protection mods rule on their behalf; null skips that check
     */
    void carve(@Nullable ServerPlayer owner) {
        this.owner = owner;
        changes = 0;
        // The budget is checked only between columns, so one deep column can push a call past
        // BUDGET. The count restarts at zero on every call.
        while (next < columns.size() && changes < BUDGET) {
            int[] column = columns.get(next++);
            column(Mth.floor(centerX) + column[0], Mth.floor(centerZ) + column[1], column[0], column[1], owner);
        }
    }

    private void column(int x, int z, int dx, int dz, @Nullable ServerPlayer owner) {
        // Angular wobble plus lateral noise, so the outline is not a perfect circle.
        double angle = Math.atan2(dz, dx);
        double wobble = 1.0
                + 0.08 * Math.sin(3.0 * angle + rimPhases[0])
                + 0.05 * Math.sin(7.0 * angle + rimPhases[1])
                + 0.03 * Math.sin(13.0 * angle + rimPhases[2])
                + 0.08 * (noise(x * 0.07, z * 0.07, 1) - 0.5);

        // The wobble terms sum to at most ±0.20, so the effective radius swings between about 0.8
        // and 1.2 times the radius. d is distance over that radius, so 1.0 is the bowl edge and
        // SCORCH_END is the outer limit.
        double d = Math.sqrt(dx * dx + dz * dz) / (radius * wobble);
        if (d >= SCORCH_END) {
            return;
        }

        // The chunk heightmap gives the topmost non-air block. An empty column reports just below
        // the build limit, and the next check relies on that.
        int top = level.getChunk(x >> 4, z >> 4).getHeight(Heightmap.Types.WORLD_SURFACE, x & 15, z & 15);
        if (top <= level.getMinBuildHeight()) {
            // Empty column: nothing to carve.
            return;
        }
        int ground = groundBelow(x, top, z);

        // Low-frequency height wobble for the floor and rim.
        double rough = noise(x * 0.16, z * 0.16, 2) - 0.5;

        if (d < 1.0) {
            bowl(x, z, d, top, ground, rough, owner);
        } else if (d < RIM_END) {
            rim(x, z, d, top, ground, rough, owner);
        } else {
            scorch(x, z, d, top, ground, owner);
        }
    }

    /** Inside the radius: digs the column down to the bowl floor and lines it. */
    private void bowl(int x, int z, double d, int top, int ground, double rough, @Nullable ServerPlayer owner) {
        // Bowl depth falls from the full depth at the centre to zero at the edge. With radius 20
        // the depth is 7.2, and at d = 0.5 the bowl is 7.2 * 0.75^0.8 ≈ 5.7 deep.
        double bowl = depth * Math.pow(1.0 - d * d, 0.8);
        // A small raised peak at the centre.
        double pane = depth * 0.28 * Math.exp(-(d / 0.13) * (d / 0.13));
        // Taking the min with the ground means the bowl only ever lowers terrain. rough * 3 moves
        // the floor by up to ±1.5 blocks.
        int floor = Mth.floor(Math.min(ground, centerY - bowl + pane + rough * 3.0));
        // This keeps floor - 1 inside the world for the second lining layer.
        floor = Math.max(floor, level.getMinBuildHeight() + 1);

        for (int y = top; y > floor; y--) {
            remove(x, y, z, floor, owner);
        }

        // Line the floor and the block below it; lava gets an obsidian bed.
        double cluster = noise(x * 0.21, z * 0.21, 3);
        BlockState lining = lining(d, cluster);
        boolean lava = lining.is(Blocks.LAVA);
        set(x, floor, z, lining, owner);
        set(x, floor - 1, z,
                lava ? Blocks.OBSIDIAN.defaultBlockState() : lining(d, noise(x * 0.3, z * 0.3, 4)), owner);

        // Fire is likelier near the centre.
        if (!lava && random.nextDouble() < (d < 0.55 ? 0.30 : 0.16)) {
            ignite(x, floor + 1, z);
        }
    }

    /** The bowl lining: distance picks the palette, the noise value picks the block. */
    private static BlockState lining(double d, double n) {
        // A ring around the centre can pool lava.
        if (d < 0.30 && d > 0.10 && n < 0.34) {
            return Blocks.LAVA.defaultBlockState();
        }
        if (d < 0.30) {
            return (n < 0.55 ? Blocks.MAGMA_BLOCK : n < 0.87 ? Blocks.OBSIDIAN : Blocks.CRYING_OBSIDIAN)
                    .defaultBlockState();
        }
        if (d < 0.60) {
            return (n < 0.22 ? Blocks.OBSIDIAN
                    : n < 0.40 ? Blocks.MAGMA_BLOCK
                    : n < 0.70 ? Blocks.BLACKSTONE
                    : n < 0.88 ? Blocks.BASALT
                    : Blocks.NETHERRACK).defaultBlockState();
        }
        return (n < 0.14 ? Blocks.OBSIDIAN
                : n < 0.36 ? Blocks.BLACKSTONE
                : n < 0.58 ? Blocks.COBBLESTONE
                : n < 0.78 ? Blocks.TUFF
                : n < 0.93 ? Blocks.COBBLED_DEEPSLATE
                : Blocks.MAGMA_BLOCK).defaultBlockState();
    }

    /** The raised rim just past the radius, topped with scorched blocks. */
    private void rim(int x, int z, double d, int top, int ground, double rough, @Nullable ServerPlayer owner) {
        // Rim height peaks just past the radius and falls off to both sides.
        double fromLip = (d - 1.02) / 0.11;
        // The Gaussian centred at d = 1.02 peaks at rimHeight; rough adds up to ±0.8. Height can
        // round to zero or below, which skips the loop, hence the max() when placing fire.
        int height = (int) Math.round(rimHeight * Math.exp(-fromLip * fromLip) + rough * 1.6);

        // The rim is partly built from the local ground, unless it is grass or not a plain full block.
        BlockState surface = level.getBlockState(cursor.set(x, ground, z));
        BlockState local = (surface.isCollisionShapeFullBlock(level, cursor) && !surface.hasBlockEntity()
                        && !surface.is(Blocks.GRASS_BLOCK))
                ? surface : Blocks.DIRT.defaultBlockState();

        for (int i = 1; i <= height; i++) {
            // place() only fills replaceable blocks, so the rim never overwrites anything solid
            // already standing there.
            place(x, ground + i, z,
                    i == height
                            ? scorched(noise(x * 0.4, z * 0.4, 5))
                            : ejecta(noise(x * 0.25, z * 0.25 + i, 6), local));
        }

        // Clear plants above the new rim.
        clearPlants(x, ground + height + 1, top, z);
        if (random.nextDouble() < 0.14) {
            ignite(x, ground + Math.max(height, 0) + 1, z);
        }
        if (top > ground + height && random.nextDouble() < 0.20) {
            ignite(x, top + 1, z);
        }
    }

    /** Rim composition below its top layer. */
    private static BlockState ejecta(double n, BlockState local) {
        if (n < 0.20) {
            return Blocks.COBBLESTONE.defaultBlockState();
        }
        if (n < 0.34) {
            return Blocks.GRAVEL.defaultBlockState();
        }
        if (n < 0.48) {
            return Blocks.TUFF.defaultBlockState();
        }
        if (n < 0.60) {
            return Blocks.BLACKSTONE.defaultBlockState();
        }
        if (n < 0.76) {
            return Blocks.COARSE_DIRT.defaultBlockState();
        }
        if (n < 0.93) {
            return local;
        }
        return Blocks.OBSIDIAN.defaultBlockState();
    }

    private static BlockState scorched(double n) {
        return (n < 0.45 ? Blocks.COARSE_DIRT
                : n < 0.80 ? Blocks.BLACKSTONE
                : n < 0.92 ? Blocks.MAGMA_BLOCK : Blocks.OBSIDIAN).defaultBlockState();
    }

    /** The burn scar: grass gives way to dirt, sand to glass, fading with distance. */
    private void scorch(int x, int z, double d, int top, int ground, @Nullable ServerPlayer owner) {
        // Heat falls linearly from 1 at RIM_END to 0 at SCORCH_END; for example d = 1.585 gives
        // 0.5.
        double heat = 1.0 - (d - RIM_END) / (SCORCH_END - RIM_END);

        // Burn the surface, with occasional obsidian or magma flecks that thin out with distance.
        BlockState surface = level.getBlockState(cursor.set(x, ground, z));
        BlockState burnt = burnt(surface, heat);
        // Magma is rolled only when the obsidian roll misses.
        if (random.nextDouble() < heat * 0.035) {
            burnt = Blocks.OBSIDIAN.defaultBlockState();
        } else if (random.nextDouble() < heat * 0.02) {
            burnt = Blocks.MAGMA_BLOCK.defaultBlockState();
        }
        // Block states are shared instances, so the identity check skips surfaces the heat left
        // unchanged.
        if (burnt != surface && random.nextDouble() < heat * 0.95) {
            set(x, ground, z, burnt, owner);
        }

        if (random.nextDouble() < heat) {
            clearPlants(x, ground + 1, Math.min(top, ground + 2), z);
        }
        if (random.nextDouble() < heat * 0.12) {
            ignite(x, ground + 1, z);
        }
        if (top > ground + 2 && random.nextDouble() < heat * 0.25) {
            ignite(x, top + 1, z);
        }
    }

    /** What the heat turns a surface into: grassy ground to dirt, sand to glass, snow to dirt. */
    private BlockState burnt(BlockState surface, double heat) {
        if (surface.is(Blocks.GRASS_BLOCK) || surface.is(Blocks.PODZOL) || surface.is(Blocks.MYCELIUM)
                || surface.is(Blocks.MOSS_BLOCK) || surface.is(Blocks.DIRT_PATH)) {
            return random.nextDouble() < 0.7 ? Blocks.COARSE_DIRT.defaultBlockState() : Blocks.DIRT.defaultBlockState();
        }
        if (surface.is(Blocks.SAND) && random.nextDouble() < heat * 0.4) {
            return Blocks.GLASS.defaultBlockState();
        }
        if (surface.is(Blocks.RED_SAND) && random.nextDouble() < heat * 0.4) {
            return Blocks.ORANGE_STAINED_GLASS.defaultBlockState();
        }
        if (surface.is(Blocks.SNOW_BLOCK)) {
            return Blocks.DIRT.defaultBlockState();
        }
        return surface;
    }

    // --- column plumbing ---------------------------------------------------------------------------

    private int groundBelow(int x, int top, int z) {
        // Walk down from the surface, at most 48 blocks, past logs, leaves and replaceable blocks to the
        // ground; if none is found, the surface itself counts.
        cursor.set(x, top, z);
        // Water and other replaceable blocks are walked through as well. The walk also stops at
        // the bottom of the world.
        for (int i = 0; i < 48 && cursor.getY() > level.getMinBuildHeight(); i++) {
            BlockState state = level.getBlockState(cursor);
            if (!state.is(BlockTags.LOGS) && !state.is(BlockTags.LEAVES) && !state.canBeReplaced()) {
                return cursor.getY();
            }
            cursor.move(Direction.DOWN);
        }
        return top;
    }

    private void remove(int x, int y, int z, int floor, @Nullable ServerPlayer owner) {
        BlockPos pos = cursor.set(x, y, z);
        BlockState state = level.getBlockState(pos);
        // Sheltered blocks are rejected before a break event is ever posted for them.
        if (state.isAir() || sheltered(x, y, z) || !mayChange(pos, state, owner)) {
            return;
        }

        // Now and then a solid block well above the floor is thrown outward as falling debris instead
        // of being removed.
        if (debris < MAX_DEBRIS && y > floor + 3 && !state.hasBlockEntity() && state.getFluidState().isEmpty()
                && state.isCollisionShapeFullBlock(level, pos) && random.nextInt(140) == 0) {
            debris++;
            // fall() takes the block out of the world itself, so no setBlock is needed here, and
            // the throw still counts as one change.
            FallingBlockEntity chunk = FallingBlockEntity.fall(level, pos.immutable(), state);
            Vec3 away = new Vec3(x - centerX, 0.0, z - centerZ);
            // The centre column has no outward direction; rather than normalising a zero vector,
            // it throws along +X.
            away = away.lengthSqr() < 1.0e-4 ? new Vec3(1.0, 0.0, 0.0) : away.normalize();
            double speed = 0.8 + random.nextDouble() * 1.0;
            chunk.setDeltaMovement(away.x * speed, 0.9 + random.nextDouble() * 0.7, away.z * speed);
            // Debris that fails to land vanishes instead of dropping an item.
            chunk.dropItem = false;
            chunk.hasImpulse = true;
        } else {
            level.setBlock(pos, Blocks.AIR.defaultBlockState(), FLAGS);
        }
        changes++;
    }

    private void set(int x, int y, int z, BlockState state, @Nullable ServerPlayer owner) {
        BlockPos pos = cursor.set(x, y, z);
        // The floor - 1 and top + 1 positions can fall outside the build height.
        if (!level.isInWorldBounds(pos)) {
            return;
        }
        BlockState current = level.getBlockState(pos);
        // Writes that would change nothing are skipped and do not count against the budget.
        if (current != state && !sheltered(x, y, z) && mayChange(pos, current, owner)) {
            level.setBlock(pos, state, FLAGS);
            changes++;
        }
    }

    private void place(int x, int y, int z, BlockState state) {
        BlockPos pos = cursor.set(x, y, z);
        if (level.isInWorldBounds(pos) && level.getBlockState(pos).canBeReplaced() && !sheltered(x, y, z)
                && mayChange(pos, level.getBlockState(pos), owner)) {
            level.setBlock(pos, state, FLAGS);
            changes++;
        }
    }

    private void clearPlants(int x, int from, int to, int z) {
        for (int y = from; y <= to; y++) {
            BlockState state = level.getBlockState(cursor.set(x, y, z));
            // Air and fluids are left alone, so water above the ground is not drained.
            if (!state.isAir() && state.canBeReplaced() && state.getFluidState().isEmpty() && !sheltered(x, y, z)
                    && mayChange(cursor, state, owner)) {
                level.setBlock(cursor, Blocks.AIR.defaultBlockState(), FLAGS);
                changes++;
            }
        }
    }

    private void ignite(int x, int y, int z) {
        BlockPos pos = cursor.set(x, y, z);
        if (!level.isInWorldBounds(pos) || !level.getBlockState(pos).isAir() || sheltered(x, y, z)
                || !mayChange(pos, level.getBlockState(pos), owner)) {
            return;
        }
        // The fire block that suits this spot, placed only if it can stay there.
        BlockState fire = BaseFireBlock.getState(level, pos);
        if (fire.canSurvive(level, pos)) {
            level.setBlock(pos, fire, FLAGS);
            changes++;
        }
    }

    /**
     * Unbreakable blocks are never changed, and with an owner the change must pass a break event that
     * nothing cancels.
     */
    private boolean mayChange(BlockPos pos, BlockState state, @Nullable ServerPlayer owner) {
        // A negative destroy speed marks an unbreakable block.
        if (state.getDestroySpeed(level, pos) < 0.0F) {
            return false;
        }
        // One event is posted per changed block. The cursor is mutable and reused, so the event
        // gets an immutable copy.
        return owner == null || !NeoForge.EVENT_BUS
                .post(new BlockEvent.BreakEvent(level, pos.immutable(), state, owner))
                .isCanceled();
    }

    /**
     * True inside a shelter dome, or inside the pillar of ground below its centre, so the ground a dome
     * stands on is kept while the crater is dug around it.
     */
    private boolean sheltered(int x, int y, int z) {
        for (Shelter shelter : shelters) {
            double dx = x + 0.5 - shelter.center.x;
            double dy = y + 0.5 - shelter.center.y;
            double dz = z + 0.5 - shelter.center.z;
            double across = dx * dx + dz * dz;
            // Pillar noise adds at most 1.3 to the dome radius, so this +2 margin rejects columns
            // that neither the dome nor its pillar can reach.
            double reach = shelter.radius + 2.0;
            if (across >= reach * reach) {
                continue;
            }
            if (across + dy * dy < shelter.radius * shelter.radius) {
                return true; // inside the dome
            }
            if (dy < 0.0) {
                // Below the dome's centre: inside the pillar that holds it up.
                double pillar = pillarRadius(shelter, -dy, x, y, z);
                if (pillar > 0.0 && across < pillar * pillar) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Radius of the pillar at this depth below the dome's centre: it narrows with depth, is roughened
     * by noise and gouged in places, and may come out negative.
     */
    private double pillarRadius(Shelter shelter, double below, int x, int y, int z) {
        // t runs from 0 at the dome centre to 1 at crater depth and stays there, so below that
        // depth the pillar keeps PILLAR_BASE of the radius all the way down. For a shelter of
        // radius 8 under a depth of 7.2, at 3.6 below centre the width is 8 * (1 - 0.34 * 0.5) =
        // 6.64.
        double t = Math.min(below / depth, 1.0);
        double width = shelter.radius * (1.0 - (1.0 - PILLAR_BASE) * t);
        double chips = (noise3(x * 0.35, y * 0.35, z * 0.35, 7) - 0.5) * (1.0 + 1.6 * t);
        // Scattered deeper bites out of the pillar wall.
        double gouges = Math.max(0.0, noise3(x * 0.13, y * 0.20, z * 0.13, 8) - 0.62) * 7.0;
        return width + chips - gouges;
    }

    private double noise3(double x, double y, double z, int channel) {
        int y0 = Mth.floor(y);
        double t = y - y0;
        t = t * t * (3.0 - 2.0 * t);
        // Each integer y gets its own 2D noise layer through a distinct channel, and the value is
        // smoothly blended between the layers above and below.
        return Mth.lerp(t, noise(x, z, channel * 1031 + y0), noise(x, z, channel * 1031 + y0 + 1));
    }

    /** Smooth value noise in [0, 1), off a seed this crater invented. */
    private double noise(double x, double z, int channel) {
        int x0 = Mth.floor(x);
        int z0 = Mth.floor(z);
        double fx = x - x0;
        double fz = z - z0;
        fx = fx * fx * (3.0 - 2.0 * fx);
        fz = fz * fz * (3.0 - 2.0 * fz);
        double a = hash(x0, z0, channel);
        double b = hash(x0 + 1, z0, channel);
        double c = hash(x0, z0 + 1, channel);
        double e = hash(x0 + 1, z0 + 1, channel);
        return Mth.lerp(fz, Mth.lerp(fx, a, b), Mth.lerp(fx, c, e));
    }

    private double hash(int x, int z, int channel) {
        // Int overflow wraps in Java, which the mixing depends on. The per-crater seed keeps two
        // craters from sharing a shape.
        int h = x * 374761393 + z * 668265263 + channel * 1274126177 + seed;
        h = (h ^ (h >>> 13)) * 1274126177;
        h ^= h >>> 16;
        // The low 24 bits divided by 2^24 land in [0, 1), and the bilinear blend in noise() keeps
        // results in that range.
        return (h & 0xFFFFFF) / 16_777_216.0;
    }
}
