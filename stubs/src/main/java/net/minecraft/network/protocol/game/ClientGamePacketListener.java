// Stand-in for Minecraft 1.21.1's net.minecraft.network.protocol.game.ClientGamePacketListener: plain, for running JalnoVel here.
// The client's side of the game packets the mod sends; the client overrides what it shows.
package net.minecraft.network.protocol.game;

import net.minecraft.network.PacketListener;

public interface ClientGamePacketListener extends PacketListener {
    default void handleBlockEntityData(ClientboundBlockEntityDataPacket packet) {}
    default void setTitleText(ClientboundSetTitleTextPacket packet) {}
    default void setTitlesAnimation(ClientboundSetTitlesAnimationPacket packet) {}
}
