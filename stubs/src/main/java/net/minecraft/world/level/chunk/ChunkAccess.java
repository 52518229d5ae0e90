// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.chunk.ChunkAccess: plain, for running JalnoVel here.
package net.minecraft.world.level.chunk;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

public abstract class ChunkAccess {
    protected final ChunkPos chunkPos;
    protected ChunkAccess(ChunkPos pos) { this.chunkPos = pos; }
    public ChunkPos getPos() { return chunkPos; }
    public abstract BlockState getBlockState(BlockPos pos);
    /** The y of the column's top block of the heightmap's kind; x and z are taken within the chunk. */
    public abstract int getHeight(Heightmap.Types type, int x, int z);
}
