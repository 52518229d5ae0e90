package com.jalnovel.amulet.effect;

import com.jalnovel.amulet.AmuletEffect;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

/**
 * Keeps a mob effect on the wearer at the given amplifier, refreshing it to
 * {@code lingerTicks} before it runs low, so it lingers for a while after removal.
 */
public record LingeringMobEffect(Holder<MobEffect> effect, int amplifier, int lingerTicks)
        implements AmuletEffect {

    /**
     * With lingerTicks 200, the effect is reapplied once remaining time drops to 180, about once a
     * second instead of every tick.
     */
    private static final int REFRESH_SLACK = 20;

    @Override
    public Component description() {
        // Amplifier 0 uses enchantment.level.1, so the shown level is one above the amplifier.
        return Component.translatable("tooltip.jalnovel.effect.lingering_mob_effect",
                        effect.value().getDisplayName(),
                        Component.translatable("enchantment.level." + (amplifier + 1)),
                        lingerTicks / 20)
                .withStyle(ChatFormatting.RED);
    }

    @Override
    public void onWearerTick(LivingEntity wearer, ItemStack stack) {
        MobEffectInstance current = wearer.getEffect(effect);
        // Refresh unless a stronger, infinite, or still-fresh instance is already active.
        if (current == null || (current.getAmplifier() <= amplifier && !current.isInfiniteDuration()
                && (current.getAmplifier() != amplifier || current.getDuration() <= lingerTicks - REFRESH_SLACK))) {
            // Not ambient, with particles and icon shown.
            wearer.addEffect(new MobEffectInstance(effect, lingerTicks, amplifier, false, true, true));
        }
    }

    /** Drawback if the applied effect is harmful. */
    @Override
    public boolean isDrawback() {
        // Harmful categories count as a drawback; beneficial and neutral ones do not.
        return effect.value().getCategory() == MobEffectCategory.HARMFUL;
    }
}
