/*
 * Defines an advancement criterion that advancement JSON names by a feat string. The codec decodes
 * each criterion's conditions into a TriggerInstance. Game code then calls trigger with a player
 * and a feat, which completes that player's listening criteria whose feat matches.
 */
package com.jalnovel.advancement;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;

import net.minecraft.advancements.critereon.ContextAwarePredicate;
import net.minecraft.advancements.critereon.EntityPredicate;
import net.minecraft.advancements.critereon.SimpleCriterionTrigger;
import net.minecraft.server.level.ServerPlayer;

/**
 * The {@code jalnovel:feat} criterion: met when a player performs the named feat, e.g.
 * {@code "conditions": {"feat": "borrowed_time"}}.
 */
public class FeatTrigger extends SimpleCriterionTrigger<FeatTrigger.TriggerInstance> {
    @Override
    public Codec<TriggerInstance> codec() {
        return TriggerInstance.CODEC;
    }

    /** Completes the player's criteria that name {@code feat}. */
    public void trigger(ServerPlayer player, String feat) {
        // The match is exact and case-sensitive string equality. The inherited trigger also checks
        // each instance's optional player predicate before the criterion counts as met.
        trigger(player, instance -> instance.feat().equals(feat));
    }

    public record TriggerInstance(Optional<ContextAwarePredicate> player, String feat)
            implements SimpleCriterionTrigger.SimpleInstance {
        /**
         * "player" may be left out, but "feat" is required, so a criterion without it fails to
         * decode.
         */
        public static final Codec<TriggerInstance> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                EntityPredicate.ADVANCEMENT_CODEC.optionalFieldOf("player").forGetter(TriggerInstance::player),
                Codec.STRING.fieldOf("feat").forGetter(TriggerInstance::feat)
        ).apply(instance, TriggerInstance::new));
    }
}
