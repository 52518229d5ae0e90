package com.jalnovel.amulet.effect;

import com.jalnovel.amulet.AmuletEffect;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

/**
 * Keeps a mob effect on the wearer at the given amplifier for as long as the amulet is worn. The amulet's
 * own instance is infinite; on unequip only an infinite instance at its amplifier is taken off, so only
 * stronger potions of the same effect survive.
 */
public record PermanentMobEffect(Holder<MobEffect> effect, int amplifier) implements AmuletEffect {
    @Override
    public Component description() {
        MutableComponent text = Component.translatable("tooltip.jalnovel.effect.permanent_mob_effect",
                effect.value().getDisplayName(), Component.translatable("enchantment.level." + (amplifier + 1)));
        return isDrawback() ? text.withStyle(ChatFormatting.RED) : text;
    }

    @Override
    public void onWearerTick(LivingEntity wearer, ItemStack stack) {
        MobEffectInstance current = wearer.getEffect(effect);
        // Refresh unless a stronger effect, or our own infinite one, is already active.
        if (current == null || current.getAmplifier() < amplifier
                || (current.getAmplifier() == amplifier && !current.isInfiniteDuration())) {
            wearer.addEffect(new MobEffectInstance(effect, MobEffectInstance.INFINITE_DURATION, amplifier,
                    true, false, true));
        }
    }

    @Override
    public void onUnequip(LivingEntity wearer, ItemStack stack) {
        MobEffectInstance current = wearer.getEffect(effect);
        if (current != null && current.isInfiniteDuration()
                && current.getAmplifier() == amplifier) {
            wearer.removeEffect(effect);
        }
    }

    /** Drawback if the applied effect is harmful. */
    @Override
    public boolean isDrawback() {
        return effect.value().getCategory() == MobEffectCategory.HARMFUL;
    }
}
