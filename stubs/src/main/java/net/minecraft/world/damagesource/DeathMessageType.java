// Stand-in for Minecraft 1.21.1's net.minecraft.world.damagesource.DeathMessageType: plain, for running JalnoVel here.
package net.minecraft.world.damagesource;

public enum DeathMessageType {
    DEFAULT("default"), FALL_VARIANTS("fall_variants"), INTENTIONAL_GAME_DESIGN("intentional_game_design");
    private final String id;
    DeathMessageType(String id) { this.id = id; }
    public String getSerializedName() { return id; }
    /**
     * Throws on an unknown name, where vanilla's enum codec gives a decode error.
     */
    public static DeathMessageType byName(String s) { for (DeathMessageType d : values()) if (d.id.equals(s)) return d; throw new IllegalArgumentException(s); }
}
