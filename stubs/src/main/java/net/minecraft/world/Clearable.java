// Stand-in for Minecraft 1.21.1's net.minecraft.world.Clearable: plain, for running JalnoVel here.
package net.minecraft.world;

public interface Clearable {
}
