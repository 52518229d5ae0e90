// Stand-in for Minecraft 1.21.1's net.minecraft.world.damagesource.DamageType: plain, for running JalnoVel here.
package net.minecraft.world.damagesource;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

/** A damage type as read from {@code data/<ns>/damage_type/<name>.json}. */
public record DamageType(String msgId, DamageScaling scaling, float exhaustion, DamageEffects effects, DeathMessageType deathMessageType) {
    /**
     * An unknown scaling, effects or death_message_type name throws IllegalArgumentException from
     * byName during decoding, not an error result as in vanilla.
     */
    public static final Codec<DamageType> DIRECT_CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.STRING.fieldOf("message_id").forGetter(DamageType::msgId),
            Codec.STRING.xmap(DamageScaling::byName, DamageScaling::getSerializedName).fieldOf("scaling").forGetter(DamageType::scaling),
            Codec.FLOAT.fieldOf("exhaustion").forGetter(DamageType::exhaustion),
            Codec.STRING.xmap(DamageEffects::byName, DamageEffects::getSerializedName).optionalFieldOf("effects", DamageEffects.HURT).forGetter(DamageType::effects),
            Codec.STRING.xmap(DeathMessageType::byName, DeathMessageType::getSerializedName).optionalFieldOf("death_message_type", DeathMessageType.DEFAULT).forGetter(DamageType::deathMessageType)
    ).apply(i, DamageType::new));
}
