// Stand-in for Minecraft 1.21.1's net.minecraft.commands.CommandSource: plain, for running JalnoVel here.
package net.minecraft.commands;

import net.minecraft.network.chat.Component;

public interface CommandSource {
    void sendSystemMessage(Component message);

    default boolean acceptsSuccess() { return true; }
    default boolean acceptsFailure() { return true; }
}
