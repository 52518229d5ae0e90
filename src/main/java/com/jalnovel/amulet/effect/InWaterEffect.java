/*
 * Gates a wrapped amulet effect on the wearer being in water or a bubble column, as reported by
 * isInWaterOrBubble. While submerged, each tick forwards to the inner effect and adds ambience:
 * cloud and bubble particles every 8 ticks on the server and an extinguish sound every 50 ticks.
 * On dry land the tick calls the inner onUnequip instead. Each event hook repeats the water check
 * when its event fires, and the tooltip and drawback flag come from the inner effect.
 */
package com.jalnovel.amulet.effect;

import com.jalnovel.amulet.AmuletEffect;
import com.jalnovel.util.Sounds;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.event.entity.ProjectileImpactEvent;
import net.neoforged.neoforge.event.entity.living.EnderManAngerEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingFallEvent;
import net.neoforged.neoforge.event.entity.living.LivingHealEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

/**
 * Wraps another effect so it only applies while the wearer is in water or a bubble column —
 * the water sibling of {@link InBiomeEffect} and {@link InDimensionEffect}. Like
 * {@code in_dimension}, the inner effect is only <em>inert</em> on dry land: when you
 * step out, {@link AmuletEffect#onUnequip} tears down whatever the inner effect applied.
 */
public record InWaterEffect(AmuletEffect inner) implements AmuletEffect {
    @Override
    public Component description() {
        // The inner effect's own description is passed as the translation argument, so nested
        // wrappers build nested tooltip text.
        return Component.translatable("tooltip.jalnovel.effect.in_water", inner.description());
    }

    @Override
    public void onWearerTick(LivingEntity wearer, ItemStack stack) {
        // This branch runs on every dry tick, so the inner teardown repeats for as long as the
        // wearer stays out of the water.
        if (!wearer.isInWaterOrBubble()) {
            inner.onUnequip(wearer, stack); // undo cleanly when out of the water
            return;
        }
        inner.onWearerTick(wearer, stack);
        // Ambience: clouds and rising bubbles, with an occasional hiss.
        if (wearer.tickCount % 8 == 0 && wearer.level() instanceof ServerLevel level) {
            // Clouds start at 60% of the bounding-box height, about chest level: two particles
            // spread 0.3 on each axis.
            level.sendParticles(ParticleTypes.CLOUD, wearer.getX(), wearer.getY() + wearer.getBbHeight() * 0.6,
                    wearer.getZ(), 2, 0.3, 0.3, 0.3, 0.02);
            // Bubbles start 0.4 blocks above the feet, three per burst, with extra vertical spread
            // (0.4) and a higher speed value (0.05) than the clouds.
            level.sendParticles(ParticleTypes.BUBBLE_COLUMN_UP, wearer.getX(), wearer.getY() + 0.4, wearer.getZ(),
                    3, 0.3, 0.4, 0.3, 0.05);
        }
        // This check sits outside the server-only branch and uses its own period: tick 100 plays
        // the hiss, tick 101 does not.
        if (wearer.tickCount % 50 == 0) {
            Sounds.play(wearer.level(), wearer.position(), SoundEvents.FIRE_EXTINGUISH, 0.35F, 1.4F);
        }
    }

    @Override
    public void onUnequip(LivingEntity wearer, ItemStack stack) {
        inner.onUnequip(wearer, stack);
    }

    @Override
    public void onWearerFall(LivingFallEvent event, LivingEntity wearer, ItemStack stack) {
        // The water state is read when the event fires, so a fall or hit taken on the first dry
        // tick is not passed on even before the tick teardown runs.
        if (wearer.isInWaterOrBubble()) inner.onWearerFall(event, wearer, stack);
    }

    @Override
    public void onWearerHurt(LivingIncomingDamageEvent event, LivingEntity wearer, ItemStack stack) {
        if (wearer.isInWaterOrBubble()) inner.onWearerHurt(event, wearer, stack);
    }

    @Override
    public void onWearerHitByProjectile(ProjectileImpactEvent event, LivingEntity wearer, ItemStack stack) {
        if (wearer.isInWaterOrBubble()) inner.onWearerHitByProjectile(event, wearer, stack);
    }

    @Override
    public void onWearerDeath(LivingDeathEvent event, LivingEntity wearer, ItemStack stack) {
        if (wearer.isInWaterOrBubble()) inner.onWearerDeath(event, wearer, stack);
    }

    @Override
    public void onWearerHeal(LivingHealEvent event, LivingEntity wearer, ItemStack stack) {
        if (wearer.isInWaterOrBubble()) inner.onWearerHeal(event, wearer, stack);
    }

    @Override
    public void onEndermanStare(EnderManAngerEvent event, Player wearer, ItemStack stack) {
        if (wearer.isInWaterOrBubble()) inner.onEndermanStare(event, wearer, stack);
    }

    @Override
    public boolean isDrawback() {
        // A wrapped drawback stays a drawback even while it is inert on land.
        return inner.isDrawback();
    }
}
