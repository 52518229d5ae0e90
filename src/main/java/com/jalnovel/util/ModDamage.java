/*
 * Declares resource keys for the mod's damage types and builds damage sources from them. source
 * looks up a key in the level's damage-type registry each time it is called, and throws if the
 * type is not registered.
 */
package com.jalnovel.util;

import com.jalnovel.JalnoVel;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/** The mod's damage-type keys and a helper to build sources from them. */
public final class ModDamage {
    public static final ResourceKey<DamageType> GOD_STRIKE = key("god_strike");
    public static final ResourceKey<DamageType> PETAL = key("petal");
    public static final ResourceKey<DamageType> MONARCH_STING = key("monarch_sting");
    public static final ResourceKey<DamageType> HELLHOUND = key("hellhound");
    public static final ResourceKey<DamageType> UNDERWORLD = key("underworld");
    public static final ResourceKey<DamageType> STORM = key("storm");
    public static final ResourceKey<DamageType> SHOCK = key("shock");
    public static final ResourceKey<DamageType> SHORT_CIRCUIT = key("short_circuit");
    public static final ResourceKey<DamageType> SEISMIC = key("seismic");
    public static final ResourceKey<DamageType> METEOR = key("meteor");

    public static final ResourceKey<DamageType> PAGE = key("page");

    public static final ResourceKey<DamageType> PIERCING_PAGE = key("piercing_page");

    private ModDamage() {}

    /**
     * The key pairs the damage-type registry with the location that JalnoVel.id builds from the
     * path.
     */
    private static ResourceKey<DamageType> key(String path) {
        return ResourceKey.create(Registries.DAMAGE_TYPE, JalnoVel.id(path));
    }

    /**
     * Builds a damage source of the given type from the level's damage-type registry.
     */
    public static DamageSource source(Level level, ResourceKey<DamageType> type,
            @Nullable Entity direct, @Nullable Entity attributed) {
        // direct is the entity that lands the hit, and attributed is the one credited with it;
        // either may be null. registryOrThrow and getHolderOrThrow throw instead of returning an
        // empty holder.
        return new DamageSource(
                level.registryAccess().registryOrThrow(Registries.DAMAGE_TYPE)
                        .getHolderOrThrow(type),
                direct, attributed);
    }
}
