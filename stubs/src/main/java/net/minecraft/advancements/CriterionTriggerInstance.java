// Stand-in for Minecraft 1.21.1's net.minecraft.advancements.CriterionTriggerInstance: plain, for running JalnoVel here.
package net.minecraft.advancements;

public interface CriterionTriggerInstance {}
