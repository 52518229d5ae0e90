// Stand-in for Minecraft 1.21.1's com.mojang.blaze3d.platform.InputConstants: key codes and keys, plain.
package com.mojang.blaze3d.platform;

import java.util.HashMap;
import java.util.Map;

public class InputConstants {
    public static final int KEY_B = 66, KEY_M = 77, KEY_N = 78;

    public static final class Key {
        private final String name;
        private final Type type;
        private final int value;
        Key(String name, Type type, int value) { this.name = name; this.type = type; this.value = value; }
        /** A printed keyboard key shows its letter, as GLFW names it; any other key its translated name. */
        public net.minecraft.network.chat.Component getDisplayName() {
            // The letter comes straight from the key code here; the game asks GLFW, so another
            // keyboard layout can show a different letter.
            return type == Type.KEYSYM && value > 32 && value < 127
                    ? net.minecraft.network.chat.Component.literal(String.valueOf((char) value).toUpperCase())
                    : net.minecraft.network.chat.Component.translatable(name);
        }
        @Override public String toString() { return name; }
    }

    public enum Type {
        KEYSYM("key.keyboard"), SCANCODE("scancode"), MOUSE("key.mouse");
        private final Map<Integer, Key> keys = new HashMap<>();
        private final String prefix;
        Type(String prefix) { this.prefix = prefix; }
        public Key getOrCreate(int code) {
            return keys.computeIfAbsent(code, c -> new Key(prefix + "." + (c >= 32 && c < 127 ? String.valueOf((char) (int) c).toLowerCase() : c), this, c));
        }
    }
}
