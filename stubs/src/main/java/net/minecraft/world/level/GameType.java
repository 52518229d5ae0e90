// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.GameType: plain, for running JalnoVel here.
package net.minecraft.world.level;

import net.minecraft.network.chat.Component;
import net.minecraft.util.StringRepresentable;

public enum GameType implements StringRepresentable {
    SURVIVAL(0, "survival"), CREATIVE(1, "creative"), ADVENTURE(2, "adventure"), SPECTATOR(3, "spectator");
    public static final GameType DEFAULT_MODE = SURVIVAL;
    private final int id;
    private final String name;
    GameType(int id, String name) { this.id = id; this.name = name; }
    public int getId() { return id; }
    @Override public String getSerializedName() { return name; }
    public boolean isBlockPlacingRestricted() { return this == ADVENTURE || this == SPECTATOR; }
    public boolean isCreative() { return this == CREATIVE; }
    public static GameType byId(int id) { for (GameType t : values()) if (t.id == id) return t; return DEFAULT_MODE; }
}
