// Stand-in for Minecraft 1.21.1's net.minecraft.server.level.ServerChunkCache: plain, for running JalnoVel here.
// All of a level's blocks are always present; chunk tickets are kept as a list (a test can read them) and expire by their type's timeout.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class ServerChunkCache {
    public record Ticket(TicketType<?> type, ChunkPos pos, int distance, Object value, long createdAt) {}

    public final ServerLevel level;
    private final DimensionDataStorage dataStorage;
    private final List<Ticket> tickets = new ArrayList<>();

    public ServerChunkCache(ServerLevel level) {
        this.level = level;
        this.dataStorage = new DimensionDataStorage(level.registryAccess());
    }
    public DimensionDataStorage getDataStorage() { return dataStorage; }
    public LevelChunk getChunk(int x, int z, boolean load) { return level.getChunk(x, z); }
    public <T> void addRegionTicket(TicketType<T> type, ChunkPos pos, int distance, T value) {
        tickets.add(new Ticket(type, pos, distance, value, level.getGameTime()));
    }
    public <T> void addRegionTicket(TicketType<T> type, ChunkPos pos, int distance, T value, boolean forceTicks) { addRegionTicket(type, pos, distance, value); }
    public <T> void removeRegionTicket(TicketType<T> type, ChunkPos pos, int distance, T value) {
        tickets.removeIf(t -> t.type == type && t.pos.equals(pos) && t.distance == distance && java.util.Objects.equals(t.value, value));
    }
    public List<Ticket> tickets() { return List.copyOf(tickets); }
    public void tick() {
        long now = level.getGameTime();
        tickets.removeIf(t -> t.type.timeout() > 0 && now - t.createdAt >= t.type.timeout());
    }
}
