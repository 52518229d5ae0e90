// Stand-in for Minecraft 1.21.1's net.minecraft.nbt.Tag: plain, for running JalnoVel here.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public interface Tag {
    /**
     * No TAG_LONG_ARRAY (12), which Minecraft defines.
     */
    int TAG_END = 0, TAG_BYTE = 1, TAG_SHORT = 2, TAG_INT = 3, TAG_LONG = 4, TAG_FLOAT = 5, TAG_DOUBLE = 6,
            TAG_BYTE_ARRAY = 7, TAG_STRING = 8, TAG_LIST = 9, TAG_COMPOUND = 10, TAG_INT_ARRAY = 11,
            TAG_ANY_NUMERIC = 99;

    byte getId();
    Tag copy();
    /** Writes the payload (without id or name) in the game's binary NBT format. */
    void write(DataOutput out) throws IOException;

    default String getAsString() { return toString(); }
}
