// Stand-in for Minecraft 1.21.1's net.minecraft.nbt.ByteArrayTag: plain, for running JalnoVel here.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;

public class ByteArrayTag implements Tag {
    private final byte[] data;

    public ByteArrayTag(byte[] data) { this.data = data; }

    public byte[] getAsByteArray() { return data; }

    @Override public byte getId() { return TAG_BYTE_ARRAY; }
    @Override public Tag copy() { return new ByteArrayTag(data.clone()); }
    @Override public void write(DataOutput out) throws IOException { out.writeInt(data.length); out.write(data); }
    /**
     * Prints as [B;1, 2] with spaces and bare numbers; Minecraft's SNBT writes [B;1B,2B].
     */
    @Override public String toString() { return "[B;" + Arrays.toString(data).substring(1); }
    @Override public boolean equals(Object o) { return o instanceof ByteArrayTag t && Arrays.equals(t.data, data); }
    @Override public int hashCode() { return Arrays.hashCode(data); }
}
