// Stand-in for NeoForge 21.1's net.neoforged.neoforge.common.util.INBTSerializable: plain, for running JalnoVel here.
package net.neoforged.neoforge.common.util;

import net.minecraft.nbt.Tag;

public interface INBTSerializable<T extends Tag> {
}
