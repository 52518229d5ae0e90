// Stand-in for Minecraft 1.21.1's net.minecraft.network.codec.StreamMemberEncoder: plain, for running JalnoVel here.
package net.minecraft.network.codec;

@FunctionalInterface
public interface StreamMemberEncoder<O, T> {
    void encode(T value, O buffer);
}
