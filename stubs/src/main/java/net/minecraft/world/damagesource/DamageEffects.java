// Stand-in for Minecraft 1.21.1's net.minecraft.world.damagesource.DamageEffects: plain, for running JalnoVel here.
package net.minecraft.world.damagesource;

public enum DamageEffects {
    HURT("hurt"), THORNS("thorns"), DROWNING("drowning"), BURNING("burning"), POKING("poking"), FREEZING("freezing");
    private final String id;
    DamageEffects(String id) { this.id = id; }
    public String getSerializedName() { return id; }
    /**
     * Throws on an unknown name, where vanilla's enum codec gives a decode error.
     */
    public static DamageEffects byName(String s) { for (DamageEffects d : values()) if (d.id.equals(s)) return d; throw new IllegalArgumentException(s); }
}
