// Stand-in for Minecraft 1.21.1's net.minecraft.world.damagesource.DamageScaling: plain, for running JalnoVel here.
package net.minecraft.world.damagesource;

public enum DamageScaling {
    NEVER("never"), WHEN_CAUSED_BY_LIVING_NON_PLAYER("when_caused_by_living_non_player"), ALWAYS("always");
    private final String id;
    DamageScaling(String id) { this.id = id; }
    public String getSerializedName() { return id; }
    /**
     * Throws on an unknown name, where vanilla's enum codec gives a decode error.
     */
    public static DamageScaling byName(String s) { for (DamageScaling d : values()) if (d.id.equals(s)) return d; throw new IllegalArgumentException(s); }
}
