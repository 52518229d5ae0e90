// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.chunk.ChunkAccess: plain, for running JalnoVel here.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.ChunkPos;

public abstract class ChunkAccess {
    protected final ChunkPos chunkPos;
    protected ChunkAccess(ChunkPos pos) { this.chunkPos = pos; }
}
