// Stand-in for Minecraft 1.21.1's net.minecraft.nbt.FloatTag: plain, for running JalnoVel here.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class FloatTag extends NumericTag {
    private final float data;

    FloatTag(float data) { this.data = data; }

    public static FloatTag valueOf(float data) { return new FloatTag(data); }

    @Override public byte getId() { return TAG_FLOAT; }
    /**
     * Boxed equality: NaN matches NaN and -0.0f differs from 0.0f, unlike Minecraft's ==.
     */
    @Override public Number getAsNumber() { return data; }
    @Override public void write(DataOutput out) throws IOException { out.writeFloat(data); }
    @Override public String toString() { return data + "f"; }
}
