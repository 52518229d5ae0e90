// Stand-in for Minecraft 1.21.1's net.minecraft.server.level.ServerLevel: plain, for running JalnoVel here.
// One tick: scheduled block ticks, block-entity tickers, then each entity (EntityTickEvent, and PlayerTickEvent for players).
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import org.jetbrains.annotations.Nullable;

public class ServerLevel extends Level implements ServerLevelAccessor {
    public static final BlockPos END_SPAWN_POINT = new BlockPos(100, 50, 0);

    /** A block tick waiting for its game time. */
    public record ScheduledTick(BlockPos pos, Block block, long triggerTick, long order) {}

    private final MinecraftServer server;
    private final ServerChunkCache chunkSource;
    private final List<ScheduledTick> blockTicks = new ArrayList<>();
    private long tickOrder;
    private BlockPos sharedSpawnPos = new BlockPos(0, 64, 0);
    private float sharedSpawnAngle;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, Holder<DimensionType> dimensionType) {
        super(dimension, server.registryAccess(), dimensionType, false);
        this.server = server;
        this.chunkSource = new ServerChunkCache(this);
    }

    @Override public MinecraftServer getServer() { return server; }
    @Override public RecipeManager getRecipeManager() { return server.getRecipeManager(); }
    public ServerChunkCache getChunkSource() { return chunkSource; }
    public DimensionDataStorage getDataStorage() { return chunkSource.getDataStorage(); }
    public BlockPos getSharedSpawnPos() { return sharedSpawnPos; }
    public float getSharedSpawnAngle() { return sharedSpawnAngle; }
    public void setDefaultSpawnPos(BlockPos pos, float angle) { sharedSpawnPos = pos.immutable(); sharedSpawnAngle = angle; }

    // ---- particles (not shown) ----
    public <T extends ParticleOptions> int sendParticles(T type, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        // Nothing is sent here and every player of the level counts; Minecraft counts only players
        // near enough to get the packet.
        return players().size();
    }
    public <T extends ParticleOptions> boolean sendParticles(ServerPlayer player, T type, boolean longDistance, double x, double y, double z,
                                                             int count, double dx, double dy, double dz, double speed) {
        // Nothing is sent and distance isn't checked here; Minecraft also needs the player within
        // range.
        return player.level() == this;
    }

    /** The block entity's update packet, if it has one, goes to the players of this level (their clients read blocks through). */
    @Override public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
        BlockEntity be = getBlockEntity(pos);
        Packet<ClientGamePacketListener> packet = be == null ? null : be.getUpdatePacket();
        if (packet != null) for (ServerPlayer player : players()) player.connection.send(packet);
    }

    // ---- entities ----
    @Nullable public Entity getEntity(UUID uuid) {
        Entity e = entitiesByUuid.get(uuid);
        return e == null || e.isRemoved() ? null : e;
    }
    @Override public List<ServerPlayer> players() {
        List<ServerPlayer> list = new ArrayList<>();
        for (Entity e : entitiesById.values()) if (e instanceof ServerPlayer p && !p.isRemoved()) list.add(p);
        return list;
    }
    public boolean tryAddFreshEntityWithPassengers(Entity entity) {
        if (entity.getSelfAndPassengers().anyMatch(e -> getEntity(e.getUUID()) != null)) return false;
        entity.getSelfAndPassengers().forEach(this::addFreshEntity);
        return true;
    }
    /** The level's other players hear of the entity at once, as the game's spawn packet tells them. */
    @Override public boolean addFreshEntity(Entity entity) {
        if (!super.addFreshEntity(entity)) return false;
        for (ServerPlayer player : players()) if (player != entity) player.connection.send((Packet<ClientGamePacketListener>) client -> client.handleAddEntity(entity));
        return true;
    }
    /** Adds an entity that moved here from another level (the copy made by changeDimension). */
    public void addDuplicateEntity(Entity entity) { addFreshEntity(entity); }
    public void addNewPlayer(ServerPlayer player) { addFreshEntity(player); }
    public void addRespawnedPlayer(ServerPlayer player) { addFreshEntity(player); }
    public void addDuplicatePlayer(ServerPlayer player) { addFreshEntity(player); }
    /** Takes a player out of this level at once (it keeps living in another level). */
    public void removePlayerImmediately(ServerPlayer player, Entity.RemovalReason reason) { forgetEntity(player); }
    public Iterable<Entity> getAllEntities() { return entities(); }

    // ---- block ticks ----
    public void scheduleTick(BlockPos pos, Block block, int delay) {
        // A repeat for the same position and block is queued again here; Minecraft keeps one
        // pending tick per position and block.
        blockTicks.add(new ScheduledTick(pos.immutable(), block, getGameTime() + delay, tickOrder++));
    }

    /** One game tick of this level (called by MinecraftServer#tickServer between LevelTickEvent.Pre and .Post). */
    public void tick(BooleanSupplier hasTime) {
        gameTime++;
        // The doDaylightCycle game rule is not consulted here.
        if (!dimensionType().hasFixedTime()) dayTime++;
        tickRateManager().tick();
        List<ScheduledTick> due = blockTicks.stream().filter(t -> t.triggerTick <= gameTime)
                .sorted(Comparator.comparingLong(ScheduledTick::triggerTick).thenComparingLong(ScheduledTick::order)).toList();
        blockTicks.removeAll(due);
        for (ScheduledTick t : due) {
            BlockState state = getBlockState(t.pos);
            if (state.is(t.block)) state.tick(this, t.pos, random);
        }
        // Block entities tick before entities here; Minecraft ticks them after the entities.
        tickBlockEntities();
        for (Entity entity : entities()) {
            if (entity.isRemoved() || entity.isPassenger()) continue;
            tickNonPassenger(entity);
        }
        for (Entity entity : entities()) if (entity.isRemoved()) forgetEntity(entity);
    }
    private void tickNonPassenger(Entity entity) {
        entity.setOldPosAndRot();
        entity.tickCount++;
        tickOne(entity, false);
        for (Entity passenger : List.copyOf(entity.getPassengers())) tickPassenger(entity, passenger);
    }
    private void tickPassenger(Entity vehicle, Entity passenger) {
        if (passenger.isRemoved() || passenger.getVehicle() != vehicle) { passenger.stopRiding(); return; }
        passenger.setOldPosAndRot();
        passenger.tickCount++;
        tickOne(passenger, true);
        for (Entity p : List.copyOf(passenger.getPassengers())) tickPassenger(passenger, p);
    }
    private void tickOne(Entity entity, boolean riding) {
        if (NeoForge.EVENT_BUS.post(new EntityTickEvent.Pre(entity)).isCanceled()) return;
        if (entity instanceof Player player) NeoForge.EVENT_BUS.post(new PlayerTickEvent.Pre(player));
        if (riding) entity.rideTick(); else entity.tick();
        if (entity instanceof Player player) NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(player));
        NeoForge.EVENT_BUS.post(new EntityTickEvent.Post(entity));
    }
    @Override public String toString() { return "ServerLevel[" + dimension().location() + "]"; }
}
