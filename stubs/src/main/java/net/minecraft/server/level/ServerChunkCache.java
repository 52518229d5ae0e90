// Stand-in for Minecraft 1.21.1's net.minecraft.server.level.ServerChunkCache: plain, for running JalnoVel here.
// All of a level's blocks are always present, so a chunk ticket has nothing to keep loaded.
package net.minecraft.server.level;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class ServerChunkCache {
    private final DimensionDataStorage dataStorage;

    public ServerChunkCache(ServerLevel level) {
        this.dataStorage = new DimensionDataStorage(level.registryAccess());
    }
    public DimensionDataStorage getDataStorage() { return dataStorage; }
    /**
     * Ignores every argument; Minecraft's ticket keeps the chunks near pos loaded.
     */
    public <T> void addRegionTicket(TicketType<T> type, ChunkPos pos, int distance, T value) {}
}
