// Stand-in for Minecraft 1.21.1's net.minecraft.network.PacketListener: plain, for running JalnoVel here.
package net.minecraft.network;

public interface PacketListener {
}
