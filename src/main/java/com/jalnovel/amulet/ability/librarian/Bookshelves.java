/*
 * Searches a cube of blocks around a centre and keeps only the bookshelves that lie inside a
 * sphere of the given radius. It returns them sorted by distance, nearest first.
 */
package com.jalnovel.amulet.ability.librarian;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;

/** Finds the bookshelves around a spot. */
public final class Bookshelves {
    private Bookshelves() {}

    /** The bookshelves within {@code radius} blocks (a sphere) of {@code center}, nearest first. */
    public static List<BlockPos> within(ServerLevel level, BlockPos center, int radius) {
        List<BlockPos> found = new ArrayList<>();
        // Squared distances are compared, so no square root is needed. With radius 3 the reach is
        // 9, so offset (2,2,1) at 9 is kept and (2,2,2) at 12 is not.
        double reach = (double) radius * radius;
        // The cube holds (2r+1)^3 positions, so the cost grows with the cube of the radius.
        for (BlockPos pos : BlockPos.betweenClosed(center.offset(-radius, -radius, -radius),
                center.offset(radius, radius, radius))) {
            if (pos.distSqr(center) <= reach && level.getBlockState(pos).is(Blocks.BOOKSHELF)) {
                // The iterator reuses one mutable position, so each kept position must be copied.
                found.add(pos.immutable());
            }
        }
        found.sort(Comparator.comparingDouble(pos -> pos.distSqr(center)));
        return found;
    }
}
