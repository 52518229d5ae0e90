// Stand-in for Minecraft 1.21.1's net.minecraft.server.network.ServerGamePacketListenerImpl: plain, for running JalnoVel here.
// The server end of a player's connection: packets go to the in-process Connection (if any); teleports move the player
// and tell its client.
package net.minecraft.server.network;

import java.util.Set;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.RelativeMovement;
import org.jetbrains.annotations.Nullable;

public class ServerGamePacketListenerImpl {
    public ServerPlayer player;
    @Nullable public final Connection connection;

    public ServerGamePacketListenerImpl(MinecraftServer server, @Nullable Connection connection, ServerPlayer player) {
        this.connection = connection; this.player = player;
    }
    public void send(Packet<?> packet) { if (connection != null) connection.send(packet); }
    public void teleport(double x, double y, double z, float yRot, float xRot) { teleport(x, y, z, yRot, xRot, Set.of()); }
    public void teleport(double x, double y, double z, float yRot, float xRot, Set<RelativeMovement> relative) {
        player.moveTo(x, y, z, yRot, xRot);
        send((Packet<ClientGamePacketListener>) client -> client.handleMovePlayer(x, y, z, yRot, xRot)); // the player-position packet
    }
}
