package com.jalnovel.mixin;

import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Exposes the damage amount of the entity's last hurt. */
@Mixin(LivingEntity.class)
public interface LivingEntityAccessor {
    /**
     * The string must name the field on LivingEntity exactly. The jalnovel$ prefix keeps the
     * generated method from clashing with other members mixed into that class.
     */
    @Accessor("lastHurt")
    float jalnovel$lastHurt();
}
