// Stand-in for Minecraft 1.21.1's net.minecraft.client.multiplayer.ClientPacketListener: the client's side of the connection (tab list).
package net.minecraft.client.multiplayer;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import net.minecraft.core.RegistryAccess;
import net.minecraft.server.level.ServerPlayer;
import org.jetbrains.annotations.Nullable;

public class ClientPacketListener {
    private final Map<UUID, PlayerInfo> playerInfoMap = new LinkedHashMap<>();
    private final RegistryAccess registryAccess;
    public ClientPacketListener(RegistryAccess registryAccess) { this.registryAccess = registryAccess; }

    @Nullable public PlayerInfo getPlayerInfo(UUID id) { return playerInfoMap.get(id); }
    @Nullable public PlayerInfo getPlayerInfo(String name) {
        for (PlayerInfo info : playerInfoMap.values()) if (info.getProfile().getName().equals(name)) return info;
        return null;
    }
    public Collection<PlayerInfo> getOnlinePlayers() { return playerInfoMap.values(); }
    public Collection<UUID> getOnlinePlayerIds() { return playerInfoMap.keySet(); }
    public RegistryAccess registryAccess() { return registryAccess; }

    /** Keeps the tab list equal to the server's players, as the player-info packets do. */
    public void updatePlayers(Collection<ServerPlayer> players) {
        playerInfoMap.keySet().removeIf(id -> players.stream().noneMatch(p -> p.getUUID().equals(id)));
        for (ServerPlayer p : players) {
            playerInfoMap.computeIfAbsent(p.getUUID(), id -> new PlayerInfo(p.getGameProfile()))
                    .setGameMode(p.gameMode.getGameModeForPlayer());
        }
    }
}
