/*
 * A drawback amulet effect that weakens every heal the wearer receives. The heal hook multiplies
 * the event's amount by the factor, and the tooltip shows the share that is lost as a red
 * percentage.
 */
package com.jalnovel.amulet.effect;

import com.jalnovel.amulet.AmuletEffect;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.event.entity.living.LivingHealEvent;

/** Every heal the wearer receives is scaled by {@code factor} (0.5 = half). */
public record SlowHealingEffect(float factor) implements AmuletEffect {
    @Override
    public Component description() {
        // The percentage shown is the share removed: a factor of 0.5 shows round(0.5 * 100) = 50,
        // and a factor of 0.25 shows 75.
        return Component.translatable("tooltip.jalnovel.effect.slow_healing", Math.round((1 - factor) * 100))
                .withStyle(ChatFormatting.RED);
    }

    @Override
    public void onWearerHeal(LivingHealEvent event, LivingEntity wearer, ItemStack stack) {
        event.setAmount(event.getAmount() * factor);
    }

    @Override
    public boolean isDrawback() {
        return true;
    }
}
