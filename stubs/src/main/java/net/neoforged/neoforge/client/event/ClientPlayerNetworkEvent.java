// Stand-in for NeoForge 21.1's net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent: the local player joins or leaves.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.neoforged.bus.api.Event;

public abstract class ClientPlayerNetworkEvent extends Event {
    private final MultiPlayerGameMode gameMode;
    private final LocalPlayer player;
    private final ClientPacketListener connection;
    protected ClientPlayerNetworkEvent(MultiPlayerGameMode gameMode, LocalPlayer player, ClientPacketListener connection) {
        this.gameMode = gameMode; this.player = player; this.connection = connection;
    }
    public MultiPlayerGameMode getMultiPlayerGameMode() { return gameMode; }
    public LocalPlayer getPlayer() { return player; }
    public ClientPacketListener getConnection() { return connection; }

    public static class LoggingIn extends ClientPlayerNetworkEvent {
        public LoggingIn(MultiPlayerGameMode g, LocalPlayer p, ClientPacketListener c) { super(g, p, c); }
    }
    public static class LoggingOut extends ClientPlayerNetworkEvent {
        public LoggingOut(MultiPlayerGameMode g, LocalPlayer p, ClientPacketListener c) { super(g, p, c); }
    }
    public static class Clone extends ClientPlayerNetworkEvent {
        private final LocalPlayer oldPlayer;
        public Clone(MultiPlayerGameMode g, LocalPlayer oldPlayer, LocalPlayer newPlayer, ClientPacketListener c) { super(g, newPlayer, c); this.oldPlayer = oldPlayer; }
        public LocalPlayer getOldPlayer() { return oldPlayer; }
        public LocalPlayer getNewPlayer() { return getPlayer(); }
    }
}
