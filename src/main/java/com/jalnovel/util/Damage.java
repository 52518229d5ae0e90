package com.jalnovel.util;

import com.jalnovel.mixin.LivingEntityAccessor;

import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

/** Shared helpers for damage decisions that mimic vanilla's invulnerability frames. */
public final class Damage {

    private Damage() {}

    /**
     * Whether a hit actually lands past the target's invulnerability frames.
     *
     * <p>It lands when the frames are at most half over, when the source bypasses the cooldown, or
     * when it is stronger than the last hit taken.
     */
    public static boolean landing(LivingIncomingDamageEvent event) {
        LivingEntity target = event.getEntity();
        // The comparison is strict: a hit equal to the last one, taken during the second half of
        // the frames, does not land.
        return target.invulnerableTime <= 10
                || event.getSource().is(DamageTypeTags.BYPASSES_COOLDOWN)
                || event.getAmount() > ((LivingEntityAccessor) target).jalnovel$lastHurt();
    }
}
