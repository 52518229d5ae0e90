// Stand-in for Minecraft 1.21.1's net.minecraft.world.BossEvent: plain, for running JalnoVel here.
package net.minecraft.world;

import java.util.UUID;
import net.minecraft.network.chat.Component;

public abstract class BossEvent {
    public enum BossBarColor { PINK, BLUE, RED, GREEN, YELLOW, PURPLE, WHITE }
    public enum BossBarOverlay { PROGRESS, NOTCHED_6, NOTCHED_10, NOTCHED_12, NOTCHED_20 }

    protected Component name;
    protected float progress = 1f;

    /**
     * The id, colour and overlay are dropped here; Minecraft keeps them.
     */
    public BossEvent(UUID id, Component name, BossBarColor color, BossBarOverlay overlay) {
        this.name = name;
    }
    public void setName(Component name) { this.name = name; }
    public void setProgress(float progress) { this.progress = progress; }
}
