// Stand-in for Minecraft 1.21.1's net.minecraft.network.chat.ComponentContents: plain, for running JalnoVel here.
package net.minecraft.network.chat;

public interface ComponentContents {
    /** The text these contents show (a translation resolved through the loaded language). */
    String resolve();
}
