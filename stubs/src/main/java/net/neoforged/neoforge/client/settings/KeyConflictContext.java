// Stand-in for NeoForge 21.1's net.neoforged.neoforge.client.settings.KeyConflictContext: IN_GAME is active with no screen open.
package net.neoforged.neoforge.client.settings;

import net.minecraft.client.Minecraft;

public enum KeyConflictContext implements IKeyConflictContext {
    UNIVERSAL {
        @Override public boolean isActive() { return true; }
    },
    GUI {
        @Override public boolean isActive() { Minecraft mc = Minecraft.getInstance(); return mc != null && mc.screen != null; }
    },
    IN_GAME {
        @Override public boolean isActive() { Minecraft mc = Minecraft.getInstance(); return mc == null || mc.screen == null; }
    }
}
