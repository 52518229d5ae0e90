/*
 * Defines a drawback effect that damages the wearer on a fixed tick interval while they are in
 * water, rain or a bubble column. Each hit plays sparks and two sounds at the wearer.
 */
package com.jalnovel.amulet.effect;

import com.jalnovel.amulet.AmuletEffect;
import com.jalnovel.util.ModDamage;
import com.jalnovel.util.Sounds;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

/** Water and lightning don't mix: while wet (water, rain or a bubble column) the wearer is shocked every interval. */
public record ShortCircuitEffect(float damage, int interval) implements AmuletEffect {
    @Override
    public Component description() {
        // The interval is shown in whole seconds by integer division, so 30 ticks shows as 1.
        return Component.translatable("tooltip.jalnovel.effect.short_circuit", Math.round(damage), interval / 20)
                .withStyle(ChatFormatting.RED);
    }

    @Override
    public void onWearerTick(LivingEntity wearer, ItemStack stack) {
        // The interval counts on the wearer's own tickCount, so with 40 a shock lands only if the
        // wearer is wet on tick 40, 80 and so on. Being wet in between does nothing. Any interval
        // of 0 or less becomes 1, a shock every tick.
        if (!wearer.isInWaterRainOrBubble() || wearer.tickCount % Math.max(1, interval) != 0) return;
        ServerLevel level = (ServerLevel) wearer.level();
        // The source is built with null for both entity arguments, so no entity is credited with
        // the damage.
        wearer.hurt(ModDamage.source(level, ModDamage.SHORT_CIRCUIT, null, null), damage);
        level.sendParticles(ParticleTypes.ELECTRIC_SPARK, wearer.getX(), wearer.getY() + wearer.getBbHeight() * 0.5,
                wearer.getZ(), 20, 0.3, 0.5, 0.3, 0.4);
        Sounds.play(level, wearer.position(), SoundEvents.LIGHTNING_BOLT_IMPACT, 0.3F, 2.0F);
        Sounds.play(level, wearer.position(), SoundEvents.FIRE_EXTINGUISH, 0.6F, 1.2F);
    }

    @Override
    public boolean isDrawback() {
        // This effect is always a drawback, whatever its damage or interval.
        return true;
    }
}
