// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.LevelReader: plain, for running JalnoVel here.
package net.minecraft.world.level;

public interface LevelReader extends BlockGetter {
}
