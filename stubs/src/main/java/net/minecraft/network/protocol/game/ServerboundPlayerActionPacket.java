// Stand-in for Minecraft 1.21.1's net.minecraft.network.protocol.game.ServerboundPlayerActionPacket: plain, for running JalnoVel here.
// Only its action kinds, which ServerPlayerGameMode.handleBlockBreakAction takes.
package net.minecraft.network.protocol.game;

public class ServerboundPlayerActionPacket {
    public enum Action { START_DESTROY_BLOCK, ABORT_DESTROY_BLOCK, STOP_DESTROY_BLOCK }
}
