// Stand-in for Minecraft 1.21.1's net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket: plain, for running JalnoVel here.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public class ClientboundSetTitlesAnimationPacket implements Packet<ClientGamePacketListener> {
    public ClientboundSetTitlesAnimationPacket(int fadeIn, int stay, int fadeOut) {}

    @Override public void handle(ClientGamePacketListener handler) { handler.setTitlesAnimation(this); }
}
