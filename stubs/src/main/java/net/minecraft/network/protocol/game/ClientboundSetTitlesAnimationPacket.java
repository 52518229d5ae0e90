// Stand-in for Minecraft 1.21.1's net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket: plain, for running JalnoVel here.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public class ClientboundSetTitlesAnimationPacket implements Packet<ClientGamePacketListener> {
    private final int fadeIn, stay, fadeOut;

    public ClientboundSetTitlesAnimationPacket(int fadeIn, int stay, int fadeOut) { this.fadeIn = fadeIn; this.stay = stay; this.fadeOut = fadeOut; }

    @Override public void handle(ClientGamePacketListener handler) { handler.setTitlesAnimation(this); }
}
