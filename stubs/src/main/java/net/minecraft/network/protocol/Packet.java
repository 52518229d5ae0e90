// Stand-in for Minecraft 1.21.1's net.minecraft.network.protocol.Packet: plain, for running JalnoVel here.
package net.minecraft.network.protocol;

import net.minecraft.network.PacketListener;

public interface Packet<T extends PacketListener> {
    void handle(T handler);
}
