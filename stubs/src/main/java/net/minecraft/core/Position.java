// Stand-in for Minecraft 1.21.1's net.minecraft.core.Position: plain, for running JalnoVel here.
package net.minecraft.core;

public interface Position {
    double x();
    double y();
    double z();
}
