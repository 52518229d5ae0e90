// Stand-in for Minecraft 1.21.1's net.minecraft.network.chat.contents.KeybindContents: plain, for running JalnoVel here.
package net.minecraft.network.chat.contents;

import net.minecraft.network.chat.ComponentContents;
import net.minecraft.network.chat.KeybindResolver;

public record KeybindContents(String name) implements ComponentContents {
    /**
     * Asks the resolver on every call; Minecraft keeps the first supplier it got.
     */
    @Override public String resolve() { return KeybindResolver.resolve(name).get().getString(); }
}
