// Stand-in for Minecraft 1.21.1's net.minecraft.util.StringRepresentable: plain, for running JalnoVel here.
package net.minecraft.util;

public interface StringRepresentable {
    String getSerializedName();
}
