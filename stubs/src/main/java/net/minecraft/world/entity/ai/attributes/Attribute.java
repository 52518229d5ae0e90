// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.ai.attributes.Attribute: plain, for running JalnoVel here.
package net.minecraft.world.entity.ai.attributes;

public class Attribute {
    private final double defaultValue;
    private boolean syncable;

    /**
     * descriptionId is dropped here, though Minecraft keeps it.
     */
    protected Attribute(String descriptionId, double defaultValue) { this.defaultValue = defaultValue; }
    public double getDefaultValue() { return defaultValue; }
    public Attribute setSyncable(boolean b) { syncable = b; return this; }
    public double sanitizeValue(double v) { return v; }
}
