// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.pathfinder.PathComputationType: plain, for running JalnoVel here.
package net.minecraft.world.level.pathfinder;

public enum PathComputationType { LAND, WATER, AIR }
