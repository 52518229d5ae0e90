// Stand-in for Minecraft 1.21.1's net.minecraft.server.level.ClientInformation: plain, for running JalnoVel here.
package net.minecraft.server.level;

public record ClientInformation() {
    public static ClientInformation createDefault() { return new ClientInformation(); }
}
