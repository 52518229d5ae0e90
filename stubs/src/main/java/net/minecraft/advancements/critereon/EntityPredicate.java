// Stand-in for Minecraft 1.21.1's net.minecraft.advancements.critereon.EntityPredicate: plain, for running JalnoVel here.
package net.minecraft.advancements.critereon;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

public class EntityPredicate {
    public static final Codec<ContextAwarePredicate> ADVANCEMENT_CODEC =
            Codec.of(json -> DataResult.success(new ContextAwarePredicate(json)), p -> DataResult.success(p.json()));
}
