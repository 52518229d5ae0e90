// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.ServerLevelAccessor: plain, for running JalnoVel here.
package net.minecraft.world.level;

public interface ServerLevelAccessor extends LevelAccessor {
}
