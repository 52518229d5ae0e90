// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.ai.memory.MemoryStatus: plain, for running JalnoVel here.
package net.minecraft.world.entity.ai.memory;

public enum MemoryStatus { VALUE_PRESENT, VALUE_ABSENT, REGISTERED }
