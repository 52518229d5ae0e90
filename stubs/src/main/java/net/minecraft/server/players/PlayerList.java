// Stand-in for Minecraft 1.21.1's net.minecraft.server.players.PlayerList: plain, for running JalnoVel here.
package net.minecraft.server.players;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.level.portal.DimensionTransition;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.EventHooks;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import org.jetbrains.annotations.Nullable;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Set<UUID> ops = new HashSet<>();

    public PlayerList(MinecraftServer server) { this.server = server; }

    /** Makes a player for the profile and puts it in the overworld at the shared spawn (the host's local player). */
    public ServerPlayer placeNewPlayer(GameProfile profile) {
        ServerLevel level = server.overworld();
        ServerPlayer player = new ServerPlayer(server, level, profile, ClientInformation.createDefault());
        net.minecraft.core.BlockPos spawn = level.getSharedSpawnPos();
        player.moveTo(spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5, level.getSharedSpawnAngle(), 0f);
        placeNewPlayer(player);
        return player;
    }
    /** Adds a made player to the list and its level, posting PlayerLoggedInEvent. */
    public void placeNewPlayer(ServerPlayer player) {
        if (player.connection == null) player.connection = new ServerGamePacketListenerImpl(server, null, player);
        players.add(player);
        player.serverLevel().addNewPlayer(player);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }
    /** The dead (or End-leaving, {@code keepAll}) player comes back as a new ServerPlayer at its respawn point
     *  (restoreFrom posts PlayerEvent.Clone), added to that level; posts PlayerRespawnEvent. */
    public ServerPlayer respawn(ServerPlayer player, boolean keepAll) {
        players.remove(player);
        player.serverLevel().removePlayerImmediately(player, net.minecraft.world.entity.Entity.RemovalReason.DISCARDED);
        DimensionTransition t = player.findRespawnPositionAndUseSpawnBlock(keepAll, DimensionTransition.DO_NOTHING);
        ServerLevel level = t.newLevel();
        ServerPlayer fresh = new ServerPlayer(server, level, player.getGameProfile(), ClientInformation.createDefault());
        fresh.connection = player.connection;
        fresh.connection.player = fresh;
        fresh.restoreFrom(player, keepAll);
        fresh.setId(player.getId());
        if (t.missingRespawnBlock()) fresh.setRespawnPosition(net.minecraft.world.level.Level.OVERWORLD, null, 0f, false, false);
        for (String tag : player.getTags()) fresh.addTag(tag);
        fresh.moveTo(t.pos().x, t.pos().y, t.pos().z, t.yRot(), t.xRot());
        // Unlike Minecraft, no respawn packet, position packet or missing-respawn-block notice
        // goes to the client here; the new player is only put in its level and in the list.
        level.addRespawnedPlayer(fresh);
        players.add(fresh);
        EventHooks.firePlayerRespawnEvent(fresh, keepAll);
        return fresh;
    }
    public void remove(ServerPlayer player) {
        // Unlike Minecraft, the player's data is not saved and the other players get no packet
        // removing it from their player info.
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        player.serverLevel().removePlayerImmediately(player, net.minecraft.world.entity.Entity.RemovalReason.UNLOADED_WITH_PLAYER);
        players.remove(player);
    }
    public void removeAll() { for (ServerPlayer p : List.copyOf(players)) remove(p); }
    public List<ServerPlayer> getPlayers() { return players; }
    @Nullable public ServerPlayer getPlayer(UUID uuid) {
        for (ServerPlayer p : players) if (p.getUUID().equals(uuid)) return p;
        return null;
    }
    @Nullable public ServerPlayer getPlayerByName(String name) {
        for (ServerPlayer p : players) if (p.getGameProfile().getName().equalsIgnoreCase(name)) return p;
        return null;
    }
    /**
     * Ops live only in memory, keyed by profile id; Minecraft also writes them to its ops list
     * file and sends the player its new permission level.
     */
    public void op(GameProfile profile) { ops.add(profile.getId()); }
    public boolean isOp(GameProfile profile) { return ops.contains(profile.getId()); }
}
