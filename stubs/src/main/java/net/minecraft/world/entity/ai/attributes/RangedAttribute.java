// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.ai.attributes.RangedAttribute: plain, for running JalnoVel here.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.util.Mth;

public class RangedAttribute extends Attribute {
    private final double minValue, maxValue;

    /**
     * Unlike Minecraft, accepts min above max or default outside them.
     */
    public RangedAttribute(String descriptionId, double defaultValue, double min, double max) {
        super(descriptionId, defaultValue);
        this.minValue = min; this.maxValue = max;
    }
    @Override public double sanitizeValue(double v) { return Double.isNaN(v) ? minValue : Mth.clamp(v, minValue, maxValue); }
}
