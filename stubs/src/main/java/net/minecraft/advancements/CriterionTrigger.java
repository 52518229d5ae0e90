// Stand-in for Minecraft 1.21.1's net.minecraft.advancements.CriterionTrigger: plain, for running JalnoVel here.
package net.minecraft.advancements;

import com.mojang.serialization.Codec;

public interface CriterionTrigger<T extends CriterionTriggerInstance> {
    Codec<T> codec();
}
