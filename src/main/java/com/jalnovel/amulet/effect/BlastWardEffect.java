/*
 * Reduces explosion damage through the incoming-damage hook, and offers a static helper that other
 * code calls to shrink a knockback value by the factors of the blast wards the wearer has
 * equipped.
 */
package com.jalnovel.amulet.effect;

import com.jalnovel.amulet.AmuletEffect;
import com.jalnovel.amulet.AmuletItem;
import com.jalnovel.amulet.Amulets;

import net.minecraft.network.chat.Component;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

import top.theillusivec4.curios.api.SlotResult;

/** Explosions hurt less and throw the wearer less. Both multipliers are fractions to scale by (0.4 = 40%). */
public record BlastWardEffect(float damageMultiplier, float knockbackMultiplier) implements AmuletEffect {
    @Override
    public Component description() {
        // The tooltip shows reductions, not multipliers: a damageMultiplier of 0.4 displays as 60,
        // rounded to a whole percent.
        return Component.translatable("tooltip.jalnovel.effect.blast_ward",
                Math.round((1 - damageMultiplier) * 100), Math.round((1 - knockbackMultiplier) * 100));
    }

    @Override
    public void onWearerHurt(LivingIncomingDamageEvent event, LivingEntity wearer, ItemStack stack) {
        // Only sources tagged as explosions are scaled; all other damage passes through unchanged.
        if (event.getSource().is(DamageTypeTags.IS_EXPLOSION)) {
            event.setAmount(event.getAmount() * damageMultiplier);
        }
    }

    /** Scales a knockback impulse by every equipped blast ward's knockback multiplier. */
    public static double dampenKnockback(LivingEntity wearer, double knockback) {
        // Factors compound. Two equipped wards at 0.5 turn a knockback of 1.0 into 0.25, and with
        // none equipped the input is returned as is. Only effects listed directly in a definition
        // are matched, so a ward nested inside a wrapper effect does not count here. The cast
        // assumes each found stack holds an AmuletItem.
        for (SlotResult found : Amulets.equipped(wearer)) {
            for (AmuletEffect effect : ((AmuletItem) found.stack().getItem()).definition(found.stack()).effects()) {
                if (effect instanceof BlastWardEffect blast) knockback *= blast.knockbackMultiplier();
            }
        }
        return knockback;
    }
}
