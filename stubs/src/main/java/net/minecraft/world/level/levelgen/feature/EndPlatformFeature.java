// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.levelgen.feature.EndPlatformFeature: plain, for running JalnoVel here.
package net.minecraft.world.level.levelgen.feature;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class EndPlatformFeature {
    /** A 5x5 obsidian floor under {@code pos} with three blocks of air above it. */
    public static void createEndPlatform(ServerLevelAccessor level, BlockPos pos, boolean dropBlocks) {
        for (int dx = -2; dx <= 2; dx++) for (int dz = -2; dz <= 2; dz++) for (int dy = -1; dy < 3; dy++) {
            BlockPos at = pos.offset(dx, dy, dz);
            BlockState want = dy == -1 ? Blocks.OBSIDIAN.defaultBlockState() : Blocks.AIR.defaultBlockState();
            if (level.getBlockState(at).is(want.getBlock())) continue;
            if (dropBlocks && !level.getBlockState(at).isAir()) level.destroyBlock(at, true, null, 512);
            level.setBlock(at, want, Block.UPDATE_ALL);
        }
    }
}
