// Stand-in for Minecraft 1.21.1's net.minecraft.network.chat.KeybindResolver: plain, for running JalnoVel here.
package net.minecraft.network.chat;

import java.util.function.Function;
import java.util.function.Supplier;

public final class KeybindResolver {
    private static Function<String, Supplier<Component>> resolver = name -> () -> Component.translatable(name);

    private KeybindResolver() {}

    /** The client sets this so a keybind component shows the key bound to the mapping. */
    public static void setKeyResolver(Function<String, Supplier<Component>> keyResolver) { resolver = keyResolver; }

    public static Supplier<Component> resolve(String name) { return resolver.apply(name); }
}
