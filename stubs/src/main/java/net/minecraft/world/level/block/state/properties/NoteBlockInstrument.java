// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.block.state.properties.NoteBlockInstrument: plain, for running JalnoVel here.
package net.minecraft.world.level.block.state.properties;

import net.minecraft.util.StringRepresentable;

public enum NoteBlockInstrument implements StringRepresentable {
    HARP, BASEDRUM, SNARE, HAT, BASS;
    @Override public String getSerializedName() { return name().toLowerCase(java.util.Locale.ROOT); }
}
