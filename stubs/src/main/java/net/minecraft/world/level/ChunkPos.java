// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.ChunkPos: plain, for running JalnoVel here.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

public class ChunkPos {
    public final int x, z;
    public ChunkPos(int x, int z) { this.x = x; this.z = z; }
    public ChunkPos(BlockPos pos) { this(pos.getX() >> 4, pos.getZ() >> 4); }
    /** The pair as one key: x in the high 32 bits, z in the low 32, so each (x, z) has its own. */
    public static long asLong(int x, int z) { return (long) x << 32 | (z & 0xFFFFFFFFL); }
    public long toLong() { return asLong(x, z); }
    public int getMinBlockX() { return x << 4; }
    public int getMinBlockZ() { return z << 4; }
    @Override public boolean equals(Object o) { return o instanceof ChunkPos c && c.x == x && c.z == z; }
    @Override public int hashCode() { return 31 * x + z; }
    @Override public String toString() { return "[" + x + ", " + z + "]"; }
}
